/*
 * Prints the result of a launcher start instead of checking it. Principal is built from an
 * ACTION_MAIN intent in the launcher category. The test then prints, in this order of priority, a
 * showing dialog, else what Principal started, else its two header lines and the page posted to
 * its WebView.
 */
package com.jaldeno;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The README's start command: Principal launched as the launcher does, then what the screen shows. */
public class Inicio extends PruebaApp {

	@Test
	public void pantalla() {
		Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), Principal.class);
		Principal p = Robolectric.buildActivity(Principal.class, lanzador).setup().get();
		// It is read once, because ultima clears the started-activity list it reads.
		Intent abierta = ultima();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		TextView linea1 = p.findViewById(R.id.textoLinea1), linea2 = p.findViewById(R.id.textoLinea2);
		if (d != null && d.isShowing())
			System.out.println("Diálogo: " + dialogo());
		else if (abierta != null)
			System.out.println("Abre: " + (abierta.getComponent() != null ? abierta.getComponent().getShortClassName()
					: abierta.getAction() + " " + abierta.getDataString()));
		else if (linea1 != null)
			System.out.println("Principal: " + linea1.getText() + " / " + linea2.getText() + "\nPágina: "
					+ web(p).url + " (POST " + web(p).datos + ")");
	}
}
