package com.jaldeno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/** What the tests share: a fresh Global as at a process start, the app's AsyncTasks run to the end, helpers. */
@RunWith(Ejecutor.class)
@Config(shadows = PruebaApp.WebViewPost.class)
public abstract class PruebaApp {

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

	/** Clicks the view that shows this text, as a finger would. */
	static void pulsar(Activity actividad, String texto) {
		ArrayList<View> vistas = new ArrayList<>();
		actividad.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
		vistas.get(0).performClick();
	}

	static Intent siguiente(Activity actividad) {
		return shadowOf(actividad).getNextStartedActivity();
	}

	static String dialogo() {
		ShadowAlertDialog d = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		return d.getTitle() + ": " + d.getMessage();
	}

	/** Robolectric's WebView keeps no trace of postUrl: this one keeps the last url and what it posted. */
	@org.robolectric.annotation.Implements(android.webkit.WebView.class)
	public static class WebViewPost extends ShadowWebView {
		String url, datos;

		@org.robolectric.annotation.Implementation
		protected void postUrl(String url, byte[] postData) {
			this.url = url;
			this.datos = new String(postData);
		}
	}
}
