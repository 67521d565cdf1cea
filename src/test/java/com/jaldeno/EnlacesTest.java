package com.jaldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The jaldeno:// deep links (login is in ArranqueTest). */
public class EnlacesTest extends PruebaApp {

	/**
	 * Checks both where the link went and what action it left for Principal.
	 */
	static void aPrincipal(String accion) {
		assertEquals(Principal.class.getName(), ultima().getComponent().getClassName());
		assertEquals(accion, Global.accion);
	}

	@Test
	public void cadaEnlaceLlevaASuSitio() {
		Global.tel_whatsapp = "600111222";
		assertTrue(enlace("jaldeno://w").isFinishing());
		Intent i = ultima();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("smsto:600111222", i.getDataString());
		assertEquals("com.whatsapp", i.getPackage());

		for (String host : new String[] { "mensaje", "compartir" }) {
			// The %20 escapes in texto are decoded before the text becomes EXTRA_TEXT.
			assertTrue(enlace("jaldeno://" + host + "?texto=Mira%20esta%20promo").isFinishing());
			i = ultima();
			assertEquals(Intent.ACTION_SEND, i.getAction());
			assertEquals("text/plain", i.getType());
			assertEquals("Mira esta promo", i.getStringExtra(Intent.EXTRA_TEXT));
		}

		enlace("jaldeno://contacto");
		assertEquals("Contacto", ultima().getStringExtra("Pagina"));
		enlace("jaldeno://acerca");
		assertEquals(Acerca.class.getName(), ultima().getComponent().getClassName());

		enlace("jaldeno://app?accion=invitar");
		aPrincipal("invitar");
		// With no accion, app falls back to promos, and so does promo with no idp; an unknown host
		// keeps whatever action Global already holds, here ajustes.
		enlace("jaldeno://app");
		aPrincipal("promos");
		enlace("jaldeno://promo?idp=17&idd=9");
		aPrincipal("promo");
		assertEquals("17", Global.idp);
		assertEquals("9", Global.idd);
		enlace("jaldeno://promo");
		aPrincipal("promos");
		Global.accion = "ajustes";
		enlace("jaldeno://otra");
		aPrincipal("ajustes");
	}

	@Test
	public void desconectarPideConfirmacionYOlvidaLasCredenciales() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
		prefs.edit().putString("token", "1001.7f3a9c2e51").commit();
		Global.token = "1001.7f3a9c2e51";
		// With a token and no user set, the dialog is only a warning, and the negative button
		// keeps the token.
		enlace("jaldeno://logout");
		assertTrue(dialogo().startsWith("Desconectar: Atención"));
		responder(DialogInterface.BUTTON_NEGATIVE);
		aPrincipal("promos");
		assertEquals("1001.7f3a9c2e51", Global.token);

		// Once a user is set, the dialog asks for confirmation; the positive button empties the
		// token, the user and the stored token, and goes to promos even though accion was ajustes.
		Global.usuario = ANA;
		Global.accion = "ajustes";
		enlace("jaldeno://logout");
		assertTrue(dialogo().startsWith("Desconectar: Has solicitado desconectar"));
		responder(DialogInterface.BUTTON_POSITIVE);
		aPrincipal("promos");
		assertEquals("", Global.token + Global.usuario + prefs.getString("token", ""));
	}
}
