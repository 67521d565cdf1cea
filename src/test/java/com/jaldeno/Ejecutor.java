package com.jaldeno;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import promo.ServicioPromo;

/**
 * The runner of every Robolectric class here: it starts the web service's stand-in once per JVM, takes
 * it down for a test marked @ServicioCaido, and keeps the sandbox off org.apache.http so that
 * httpclient 4.5 serves it, not android-all's old copy.
 */
public class Ejecutor extends RobolectricTestRunner {

	@Retention(RetentionPolicy.RUNTIME)
	public @interface ServicioCaido {}

	public Ejecutor(Class<?> clase) throws InitializationError {
		super(clase);
		try {
			ServicioPromo.arrancar();
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.build();
	}

	@Override
	protected Statement methodBlock(FrameworkMethod method) {
		Statement prueba = super.methodBlock(method);
		if (method.getAnnotation(ServicioCaido.class) == null) return prueba;
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				ServicioPromo.caido = true;
				try {
					prueba.evaluate();
				} finally {
					ServicioPromo.caido = false;
				}
			}
		};
	}
}
