package com.jaldeno;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import promo.ServicioPromo;

/**
 * The runner of every Robolectric class here: it starts the web service's stand-in once per JVM, and
 * keeps the sandbox off org.apache.http so that httpclient 4.5 serves it, not android-all's old copy.
 */
public class Ejecutor extends RobolectricTestRunner {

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
}
