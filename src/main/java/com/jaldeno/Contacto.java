/*
 * Loads the contact page from the app's web server into the WebView of the shared page layout, and
 * offers a handler that closes the screen.
 */
package com.jaldeno;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class Contacto extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ver_pagina);
		
		WebView web = findViewById(R.id.webViewVerP);

        web.loadUrl("https://www.promoapp.example/app/contacto.php");

	}

	public void volver(View v) {
		finish();
	}


}
