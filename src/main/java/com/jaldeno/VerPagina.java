/*
 * Shows one of a fixed set of site pages inside an embedded WebView, chosen by the "Pagina" intent
 * extra. onResume installs a fresh client and loads the URL, so the page reloads each time the
 * screen returns and each time the user retries after an error. The client's error flag links
 * onPageStarted, onReceivedError and onPageFinished, hiding the page behind a loading panel until
 * it loads without error. The "Web" choice opens the site in an outside app and closes this
 * screen. The bottom handlers set Global.accion and jump back to Principal.
 */
package com.jaldeno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class VerPagina extends Activity {

    /**
     * Both views are looked up in onCreate and read by onResume and the client callbacks, so they
     * are set before any page loads.
     */
    WebView webview;
    LinearLayout cargando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ver_pagina);

        webview = findViewById(R.id.webViewVerP);
        cargando = findViewById(R.id.cargandoVerP);
    }

    @Override
    protected void onResume() {
        super.onResume();

        super.onResume();

        // Both start hidden; onPageStarted then shows the loading panel.
        cargando.setVisibility(View.GONE);
        webview.setVisibility(View.GONE);
        webview.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient() {
            // Set by onReceivedError and cleared at each page start, so onPageFinished knows
            // whether this load failed.
            private boolean error;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){
                super.onPageStarted(view, url, favicon);
                view.setVisibility(View.GONE);
                cargando.setVisibility(View.VISIBLE);
                error = false;
            }
            // Links outside the app pages are handed to an external viewer
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView handle the load itself.
                if(url == null) return false;
                if (url.startsWith("portalapp://") || !url.startsWith("https://www.portal.example/app/")) {
                    try {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    // True keeps the WebView from loading the URL, even when no app could open it
                    // and the exception was only logged.
                    return true;
                }
                return false;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                error = true;
                view.setVisibility(View.GONE);
                cargando.setVisibility(View.GONE);
                AlertDialog.Builder dialog = new AlertDialog.Builder(VerPagina.this)
                        .setTitle("Error de red")
                        .setMessage("Ha ocurrido un error al acceder a la información.\n\n¿Quieres volver a intentarlo?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry calls onResume directly, which installs a new client and
                                // reloads the same page from the same intent.
                                onResume();
                            }

                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Global.accion = "";
                                // Declining closes this screen, as the back button does.
                                finish();
                            }

                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false);
                dialog.show();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // A failed load keeps the page hidden, leaving only the dialog visible.
                if(! error) {
                    view.setVisibility(View.VISIBLE);
                    cargando.setVisibility(View.GONE);
                }
            }
        });

        String url = "", email;
        Intent intent = getIntent();
        String pagina = intent.getStringExtra("Pagina");
        email = intent.getStringExtra("email");
        switch(pagina) {
            case "FAQ": url = "https://www.portal.example/app/faq.php"; break;
            case "Condiciones": url = "https://www.portal.example/app/condiciones.php"; break;
            case "Privacidad": url = "https://www.portal.example/app/privacidad.php"; break;
            case "Acceder": url = "https://www.portal.example/app/acceder.php"; break;
            case "Pruebalo": url = "https://www.portal.example/app/pruebalo.php?email=" + Uri.encode(email); break;
            case "Contacto": url = "https://www.portal.example/app/contacto.php"; break;
            case "Web":
            {
                // On success, finish and return skip loadUrl; if no app can open the site, the
                // exception is logged and the FAQ page is loaded instead.
                try {
                    Uri webpage = Uri.parse("https://www.portal.example/");
                    Intent i = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(i);
                    finish();
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                url = "https://www.portal.example/app/faq.php";
            } break;
            // Any other page name falls back to the FAQ.
            default: url = "https://www.portal.example/app/faq.php"; break;
        }
        webview.loadUrl(url);
    }

    /**
     * Closes this screen and returns to the activity below it.
     */
    public void volver(View v) {
        finish();
    }

    public void lanzarMensajes(View v) {
        // CLEAR_TOP with SINGLE_TOP reuses the existing Principal instance and drops the
        // activities above it, including this one; Principal shows the tab that Global.accion names.
        Global.accion = "mensajes";
        Intent i = new Intent(this, Principal.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }
    /**
     * Same as lanzarMensajes, but asks Principal for the promos tab.
     */
    public void lanzarPromos(View v) {
        Global.accion = "promos";
        Intent i = new Intent(this, Principal.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }
    /**
     * Same as lanzarMensajes, but asks Principal for the invite tab.
     */
    public void lanzarInvitar(View v) {
        Global.accion = "invitar";
        Intent i = new Intent(this, Principal.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

}
