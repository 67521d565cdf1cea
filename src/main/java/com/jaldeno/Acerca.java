/*
 * Shows the about screen with the app version and offers click handlers that either close the
 * screen or open VerPagina with a "Pagina" extra naming the page to show (FAQ, Condiciones,
 * Privacidad, Web or Contacto). Each handler takes a View, which is the signature Android expects
 * for click handlers declared in a layout.
 */
package com.jaldeno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class Acerca extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acerca);
		
		// Global.version is a shared static; if nothing has set it yet it is still empty and the
		// label reads just "Versión ".
		TextView txtVer = findViewById(R.id.txtVer);
		txtVer.setText("Versión "+Global.version);
		
	}

	public void volver(View v) {
		this.finish();
	}
	
	public void verFAQ(View v) {
	  	// CLEAR_TOP together with SINGLE_TOP reuses a VerPagina already on the back stack and
	  	// drops the activities above it, instead of stacking a new copy; the handlers below use
	  	// the same flags.
	  	Intent act = new Intent(this,VerPagina.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        act.putExtra("Pagina","FAQ");
        startActivity(act); 
	}

	public void verCondiciones(View v) {
	  	Intent act = new Intent(this,VerPagina.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        act.putExtra("Pagina","Condiciones");
        startActivity(act); 
	}

	public void verPrivacidad(View v) {
	  	Intent act = new Intent(this,VerPagina.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        act.putExtra("Pagina","Privacidad");
        startActivity(act); 
	}

	public void verVersionWeb(View v) {
	  	Intent act = new Intent(this,VerPagina.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        act.putExtra("Pagina","Web");
        startActivity(act); 
	}
	
	public void verContacto(View v) {
	  	Intent act = new Intent(this,VerPagina.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        act.putExtra("Pagina","Contacto");
        startActivity(act); 
	}

}
