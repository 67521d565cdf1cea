package com.jaldeno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ArranqueTest extends PruebaApp {

	@Test
	public void unUsuarioNuevoVaALaPortada() {
		Context c = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(c)).addAccount(new Account("yo@correo.example", "com.android.email"));
		shadowOf(AccountManager.get(c)).addAccount(new Account("yo@gmail.example", "com.google"));
		Principal p = arrancar().get();

		assertEquals("yo@gmail.example", Global.email);
		assertEquals(ReceptorAlarma.class.getName(), shadowOf(shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		assertEquals(Presentacion.class.getName(), siguiente(p).getComponent().getClassName());
	}
}
