package com.jaldeno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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

	/** The last activity started since the previous call. */
	static Intent ultima() {
		Intent i, ultima = null;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) ultima = i;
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
