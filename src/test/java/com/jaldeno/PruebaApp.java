package com.jaldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/** What the tests share: a fresh Global as at a process start, the app's AsyncTasks run to their end, helpers. */
@RunWith(Ejecutor.class)
@Config(shadows = PruebaApp.WebViewPost.class)
public abstract class PruebaApp {

	// an account of stubs/servicio/cuentas.json
	static final String ANA = "ana@correo.example", CLAVE_ANA = "secreta";

	@Before
	public void nuevoProceso() {
		Global.accion = "promos";
		Global.usuario = Global.clave = Global.token = Global.referer = Global.email = "";
		Global.error_app = Global.idp = Global.idd = Global.google_ad_id = Global.linea1 = Global.linea2 = "";
		Global.unsetLogin();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static ActivityController<Principal> arrancar() {
		return Robolectric.buildActivity(Principal.class).setup();
	}

	/** Principal after a log-in with Ana's user and password. */
	static ActivityController<Principal> entrar() {
		Global.usuario = ANA;
		Global.clave = CLAVE_ANA;
		return arrancar();
	}

	/** Principal brought back to the front by the intent just started for it (CLEAR_TOP | SINGLE_TOP). */
	static Principal volver(ActivityController<Principal> ppal) {
		Intent intent = ultima();
		assertEquals(Principal.class.getName(), intent.getComponent().getClassName());
		ppal.pause().newIntent(intent).resume();
		esperar();
		return ppal.get();
	}

	static void esperar() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view that shows this text, as a finger would. */
	static void pulsar(Activity actividad, String texto) {
		ArrayList<View> vistas = new ArrayList<>();
		actividad.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
		vistas.get(0).performClick();
		esperar();
	}

	/** The last activity started since the previous call (Robolectric hands them newest first). */
	static Intent ultima() {
		Intent ultima = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return ultima;
	}

	static String dialogo() {
		ShadowAlertDialog d = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		return d.getTitle() + ": " + d.getMessage();
	}

	static void responder(int boton) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(boton).performClick();
		esperar();
	}

	/** A deep link, opened as the browser would. */
	static LlamadaExterna enlace(String uri) {
		return Robolectric.buildActivity(LlamadaExterna.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
	}

	/** Principal shows this page of the app, posted with the token, and only this tab is active. */
	static void enPestana(Principal p, String pagina, int pestana) {
		assertEquals(Global.web_app + pagina, web(p).url);
		assertTrue(web(p).datos.startsWith("token=" + Global.token));
		int activo = p.getResources().getColor(R.color.sc_fondo_activo, null);
		for (int id : new int[] { R.id.item_promos, R.id.item_mensajes, R.id.item_invitar, R.id.item_ajustes })
			assertEquals(id == pestana, ((ColorDrawable) p.findViewById(id).getBackground()).getColor() == activo);
	}

	static WebViewPost web(Activity actividad) {
		return Shadow.extract(actividad.findViewById(R.id.webViewPpal));
	}

	/** Robolectric's WebView keeps no trace of postUrl: this one keeps the last url and what it posted. */
	@Implements(android.webkit.WebView.class)
	public static class WebViewPost extends ShadowWebView {
		String url, datos;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			this.url = url;
			this.datos = new String(postData);
		}
	}
}
