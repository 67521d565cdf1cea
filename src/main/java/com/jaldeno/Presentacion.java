/*
 * Cover activity with two actions: one clears any login and sends Principal into registration, the
 * other opens VerPagina on the Acceder page.
 */
package com.jaldeno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

// Portada para quien aún no tiene usuario: probar la app sin cuenta o acceder
public class Presentacion extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portada);
	}

	public void lanzarRegistro(View view)
	{
		// CLEAR_TOP with SINGLE_TOP hands the intent to a running Principal through its new-intent
		// path, so no second copy is stacked.
		Global.unsetLogin();
		Global.accion = "registro";
		Intent act = new Intent(this, Principal.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(act);
	}

	public void lanzarLogin(View view)
	{
		Intent act = new Intent(this, VerPagina.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		act.putExtra("Pagina", "Acceder");
		startActivity(act);
	}
}
