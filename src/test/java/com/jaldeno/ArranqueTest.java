/*
 * Robolectric tests of Principal's start. Each test builds the activity with PruebaApp's helpers
 * and drives it with deep links, cover buttons or dialog answers. It then checks Global, the prefs
 * shared preferences, the started intents and the page posted to the WebView. nuevoProceso empties
 * Global as a new process would, so between starts only prefs carry state.
 */
package com.jaldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start, the session check against login.php, and the cover for a new user. */
public class ArranqueTest extends PruebaApp {

	@Test
	public void elArranqueProgramaLaAlarmaLocalizaYEligeElCorreoDeGoogle() {
		Context c = RuntimeEnvironment.getApplication();
		// Only the middle account is of type com.google, so the check fails if Principal merely
		// takes the first or the last account.
		shadowOf(AccountManager.get(c)).addAccount(new Account("yo@correo.example", "com.android.email"));
		shadowOf(AccountManager.get(c)).addAccount(new Account("yo@gmail.example", "com.google"));
		shadowOf(AccountManager.get(c)).addAccount(new Account("otro@correo.example", "com.android.email"));
		Principal p = arrancar().get();

		assertEquals("yo@gmail.example", Global.email);
		assertEquals(ReceptorAlarma.class.getName(), shadowOf(shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		// The fix is built for the provider Principal picks with its own criteria, so it reaches
		// the listener Principal registered; esperar lets the looper deliver it.
		Location aqui = new Location(p.mlocManager.getBestProvider(p.criterio, true));
		aqui.setLatitude(40.4);
		aqui.setLongitude(-3.7);
		shadowOf(p.mlocManager).simulateLocation(aqui);
		esperar();
		assertEquals(40.4, Global.latitud, 0);
		assertEquals(-3.7, Global.longitud, 0);
		// No user, password or token is set, so the start ends on the cover.
		assertEquals(Presentacion.class.getName(), ultima().getComponent().getClassName());
	}

	@Test
	public void pruebaloRegistraYElSiguienteArranqueEntraConElTokenGuardado() {
		Global.email = "nuevo@correo.example";
		ActivityController<Principal> ppal = arrancar();
		Presentacion portada = Robolectric.buildActivity(Presentacion.class, ultima()).setup().get();
		pulsar(portada, "Acceder");
		assertEquals("Acceder", ultima().getStringExtra("Pagina"));
		// Pruébalo starts Principal with accion registro, and volver delivers that intent to the
		// running instance, which then registers.
		pulsar(portada, "Pruébalo");
		volver(ppal);

		String token = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).getString("token", "");
		// The token is digits, a dot and word characters, and its part before the dot is sent as
		// u; for example 1004.ab12 gives setref.php?u=1004.
		assertTrue(token.matches("\\d+\\.\\w+"));
		assertEquals("https://www.promoapp.example/app/setref.php?u=" + token.split("\\.")[0], ultima().getDataString());

		// Global is emptied again here, so the second start can log in only with the token left in
		// prefs.
		nuevoProceso();
		Principal p = arrancar().get();
		assertEquals("nuevo@correo.example", ((TextView) p.findViewById(R.id.textoLinea1)).getText().toString());
		assertEquals("https://www.promoapp.example/app/promos.php", web(p).url);
		assertTrue(web(p).datos.startsWith("token=" + token + "&"));
	}

	@Test
	public void elEnlaceDeAccesoEntraConLaClaveBuenaYNoConLaMala() {
		ActivityController<Principal> ppal = arrancar();
		enlace("jaldeno://login?usuario=" + ANA + "&clave=" + CLAVE_ANA);
		Principal p = volver(ppal);
		assertEquals("Calle Mayor 12", ((TextView) p.findViewById(R.id.textoLinea1)).getText().toString());
		assertEquals("28013 Madrid", ((TextView) p.findViewById(R.id.textoLinea2)).getText().toString());
		enPestana(p, "promos.php", R.id.item_promos);

		enlace("jaldeno://login?usuario=" + ANA + "&clave=mala");
		volver(ppal);
		// A wrong password gives a Usuario no encontrado dialog, and its positive button leads
		// back to the cover.
		assertTrue(dialogo().startsWith("Usuario no encontrado"));
		responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Presentacion.class.getName(), ultima().getComponent().getClassName());
	}

	@Test
	@Ejecutor.ServicioCaido
	public void sinServidorOSinRedAvisaYReintenta() {
		ActivityController<Principal> ppal = entrar();
		assertTrue(dialogo().contains("Error al acceder al servidor"));

		ConnectivityManager cm = (ConnectivityManager) ppal.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		// With no active network the retry shows the no-connection message, and after the network
		// is restored it shows the server error again, so the network is checked on every retry.
		shadowOf(cm).setActiveNetworkInfo(null);
		responder(DialogInterface.BUTTON_POSITIVE);
		assertTrue(dialogo().contains("No hay conexi\u00f3n a Internet"));

		shadowOf(cm).setActiveNetworkInfo(red);
		responder(DialogInterface.BUTTON_POSITIVE);
		assertTrue(dialogo().contains("Error al acceder al servidor"));
	}
}
