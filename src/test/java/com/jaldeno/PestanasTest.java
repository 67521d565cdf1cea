/*
 * Tests of Principal's four tabs. tocar clicks a tab and idles the looper, then enPestana checks
 * the posted page, that the body starts with the token and that only that tab has the active
 * colour.
 */
package com.jaldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;

/** The tabs, a single promo, the back key, links and a page that fails to load. */
public class PestanasTest extends PruebaApp {

	static void tocar(Principal p, int pestana) {
		p.findViewById(pestana).performClick();
		esperar();
	}

	@Test
	public void cadaPestanaPideSuPaginaYAtrasVuelveHastaPromos() {
		Global.accion = "login";	// the wait screen first, then the promos
		Principal p = entrar().get();
		enPestana(p, "promos.php", R.id.item_promos);
		tocar(p, R.id.item_mensajes);
		enPestana(p, "mensajes.php", R.id.item_mensajes);
		tocar(p, R.id.item_promos);
		enPestana(p, "promos.php", R.id.item_promos);
		tocar(p, R.id.item_invitar);
		enPestana(p, "invitar.php", R.id.item_invitar);
		tocar(p, R.id.item_ajustes);
		enPestana(p, "ajustes.php", R.id.item_ajustes);

		// Back from invitar goes to mensajes, not to the promos visited in between, so a tab
		// visited twice is not kept as two history steps.
		p.onBackPressed();
		esperar();
		enPestana(p, "invitar.php", R.id.item_invitar);
		p.onBackPressed();
		esperar();
		enPestana(p, "mensajes.php", R.id.item_mensajes);
		p.onBackPressed();
		esperar();
		enPestana(p, "promos.php", R.id.item_promos);
	}

	@Test
	public void unaPromoVaAPromoPhpYConIddAPromosPhp() {
		Principal p = entrar().get();
		// Actualizar reloads with the current Global: a single promo posts to promo.php with idp
		// after the token.
		Global.accion = "promo";
		Global.idp = "17";
		pulsar(p, "Actualizar");
		enPestana(p, "promo.php", R.id.item_promos);
		assertEquals("token=" + Global.token + "&idp=17", web(p).datos);

		// idp is still 17 from the step above, so with idd 9 both go into the body.
		Global.accion = "promos";
		Global.idd = "9";
		pulsar(p, "Actualizar");
		assertEquals("token=" + Global.token + "&idp=17&idd=9", web(p).datos);
	}

	@Test
	public void losEnlacesDeFueraSalenDelWebViewYUnErrorDeRedVuelveAPromos() {
		Principal p = entrar().get();
		tocar(p, R.id.item_mensajes);
		WebView w = p.findViewById(R.id.webViewPpal);
		WebViewClient cliente = web(p).getWebViewClient();
		assertFalse(cliente.shouldOverrideUrlLoading(w, Global.web_app + "promo.php?idp=3"));
		assertTrue(cliente.shouldOverrideUrlLoading(w, "https://otra.example/oferta"));
		assertEquals("https://otra.example/oferta", ultima().getDataString());
		assertTrue(cliente.shouldOverrideUrlLoading(w, "jaldeno://acerca"));
		assertEquals("jaldeno://acerca", ultima().getDataString());

		// A load error hides the WebView, and the dialog's negative button brings back the promos
		// tab.
		cliente.onReceivedError(w, WebViewClient.ERROR_CONNECT, "sin red", Global.web_app + "mensajes.php");
		assertEquals(View.GONE, w.getVisibility());
		assertTrue(dialogo().startsWith("Error de red"));
		responder(DialogInterface.BUTTON_NEGATIVE);
		enPestana(p, "promos.php", R.id.item_promos);
	}
}
