/*
 * Tests for Acerca, VerPagina and Contacto. Each activity is built straight from an intent with
 * Robolectric and checked through the URL its WebView last loaded, the intents it started, its
 * dialogs and whether it finishes. verPagina passes a page name and an email, and cargada reads
 * back the loaded URL.
 */
package com.jaldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** About, the page viewer and the contact page. */
public class PaginasTest extends PruebaApp {

	/**
	 * The email contains + and @, so the Pruebalo URL shows that both are percent-encoded.
	 */
	static VerPagina verPagina(String pagina) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VerPagina.class)
				.putExtra("Pagina", pagina).putExtra("email", "yo+1@correo.example");
		return Robolectric.buildActivity(VerPagina.class, i).setup().get();
	}

	static String cargada(Activity pantalla) {
		// Contacto's layout also holds webViewVerP, so this helper serves it too.
		return shadowOf((WebView) pantalla.findViewById(R.id.webViewVerP)).getLastLoadedUrl();
	}

	@Test
	public void acercaMuestraLaVersionYAbreCadaPagina() {
		Principal p = entrar().get();
		pulsar(p, "Acerca de");
		Acerca acerca = Robolectric.buildActivity(Acerca.class, ultima()).setup().get();
		assertEquals("Versión 1.0", ((TextView) acerca.findViewById(R.id.txtVer)).getText().toString());
		// Each label sends the page of the same name, and Web and Contacto also go through
		// VerPagina.
		for (String[] boton : new String[][] { { "FAQ", "FAQ" }, { "Condiciones", "Condiciones" },
				{ "Privacidad", "Privacidad" }, { "Web", "Web" }, { "Contacto", "Contacto" } }) {
			pulsar(acerca, boton[0]);
			Intent i = ultima();
			assertEquals(VerPagina.class.getName(), i.getComponent().getClassName());
			assertEquals(boton[1], i.getStringExtra("Pagina"));
		}
		pulsar(acerca, "Volver");
		assertTrue(acerca.isFinishing());
	}

	@Test
	public void verPaginaCargaLaPaginaPedida() {
		String app = "https://www.portal.example/app/";
		assertEquals(app + "faq.php", cargada(verPagina("FAQ")));
		assertEquals(app + "condiciones.php", cargada(verPagina("Condiciones")));
		assertEquals(app + "privacidad.php", cargada(verPagina("Privacidad")));
		assertEquals(app + "acceder.php", cargada(verPagina("Acceder")));
		assertEquals(app + "pruebalo.php?email=yo%2B1%40correo.example", cargada(verPagina("Pruebalo")));
		assertEquals(app + "contacto.php", cargada(verPagina("Contacto")));
		// An unknown page name falls back to faq.php.
		assertEquals(app + "faq.php", cargada(verPagina("Otra")));

		// Web loads nothing: it opens the portal root in an outside intent and finishes VerPagina.
		VerPagina web = verPagina("Web");
		assertEquals("https://www.portal.example/", ultima().getDataString());
		assertTrue(web.isFinishing());
	}

	@Test
	public void verPaginaSacaLosEnlacesDeFueraAvisaDeErroresYVuelve() {
		VerPagina v = verPagina("FAQ");
		WebView w = v.findViewById(R.id.webViewVerP);
		WebViewClient cliente = shadowOf(w).getWebViewClient();
		// A link on the portal returns false and stays in the WebView; another host returns true
		// and is opened by a started VIEW intent.
		assertFalse(cliente.shouldOverrideUrlLoading(w, "https://www.portal.example/app/privacidad.php"));
		assertTrue(cliente.shouldOverrideUrlLoading(w, "https://otra.example/"));
		assertEquals("https://otra.example/", ultima().getDataString());

		// A load error shows an Error de red dialog, and its negative button closes VerPagina.
		cliente.onReceivedError(w, WebViewClient.ERROR_CONNECT, "sin red", "https://www.portal.example/app/faq.php");
		assertTrue(dialogo().startsWith("Error de red"));
		responder(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(v.isFinishing());

		VerPagina otra = verPagina("Privacidad");
		pulsar(otra, "Volver");
		assertTrue(otra.isFinishing());
	}

	@Test
	public void losBotonesDeVerPaginaLlevanAPrincipalEnSuPestana() {
		ActivityController<Principal> ppal = entrar();
		// Each button sends an intent to Principal, and volver delivers it to the running
		// instance, which must show that tab's page.
		pulsar(verPagina("FAQ"), "Mensajes");
		enPestana(volver(ppal), "mensajes.php", R.id.item_mensajes);
		pulsar(verPagina("FAQ"), "Invitar");
		enPestana(volver(ppal), "invitar.php", R.id.item_invitar);
		pulsar(verPagina("FAQ"), "Promos");
		enPestana(volver(ppal), "promos.php", R.id.item_promos);
	}

	@Test
	public void contactoMuestraLaPaginaDeContactoYVuelve() {
		Contacto c = Robolectric.buildActivity(Contacto.class).setup().get();
		// Contacto loads from the promo domain, not from the portal that VerPagina uses.
		assertEquals("https://www.promoapp.example/app/contacto.php", cargada(c));
		pulsar(c, "Volver");
		assertTrue(c.isFinishing());
	}
}
