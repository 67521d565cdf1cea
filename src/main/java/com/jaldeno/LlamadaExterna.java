/*
 * Handles a URI that opened the app and acts on its host part. It launches a share or messaging
 * intent, shows a logout confirmation, or writes the requested action, promo IDs or credentials
 * into Global and then brings up Principal, VerPagina or Acerca. Principal receives these values
 * only through the Global fields, which is why they are set before startActivity. Most branches
 * finish this activity right after starting the next one; the logout branch stays open behind its
 * dialog.
 */
package com.jaldeno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class LlamadaExterna extends Activity {
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Log.i("LlamadaExterna","LlamadaExterna: usuario="+Global.usuario+". Intent: "+intent.toString());

		// Host "w" sends to Global.tel_whatsapp through an smsto: URI that setPackage limits to
		// one messaging app. If that app is missing, startActivity throws, the error is logged and
		// the activity still finishes.
		if (intent.getData().getHost().equals("w")) {
			Log.i("LlamadaExterna","Intentando lanzar WhatsApp");
			try {
				Uri uri= Uri.parse("smsto:"+Global.tel_whatsapp);
				Intent i = new Intent(Intent.ACTION_SENDTO,uri);
				i.putExtra("sms_body", "Contacto");
				i.setPackage("com.whatsapp");
				startActivity(i);
			} catch (Exception e) { Log.i("LlamadaExterna","No ha sido posible lanzar WhtatsApp"); }
			
			this.finish();
		}
		else if (intent.getData().getHost().equals("mensaje")) {
			Log.i("LlamadaExterna","Intentando lanzar mensaje");
			// Holds the decoded texto parameter, or null when the URI has none.
			String mensaje=intent.getData().getQueryParameter("texto");
			try {
				// ACTION_SEND with text/plain and no package lets the system choose the receiving
				// app; the compartir branch below does the same thing.
				Intent i = new Intent(Intent.ACTION_SEND);
		        i.setAction(Intent.ACTION_SEND);
		        i.putExtra(Intent.EXTRA_TEXT, mensaje);
		        i.setType("text/plain");
				startActivity(i);
			} catch (Exception e) { Log.i("LlamadaExterna","No ha sido posible lanzar Mensaje"); }
			
			this.finish();
		}
		else if (intent.getData().getHost().equals("compartir")) {
			String mensaje=intent.getData().getQueryParameter("texto");
			try {
				Intent i = new Intent(Intent.ACTION_SEND);
		        i.setAction(Intent.ACTION_SEND);
		        i.putExtra(Intent.EXTRA_TEXT, mensaje);
		        i.setType("text/plain");
				startActivity(i);
			} catch (Exception e) { Log.i("LlamadaExterna","No ha sido posible lanzar Mensaje"); }
			
			this.finish();
		}
		else if (intent.getData().getHost().equals("logout")) {
			// The portada layout gives the dialog a screen behind it; this branch does not finish
			// the activity.
			setContentView(R.layout.portada);
			String mensaje;
			// An empty usuario gets the stronger warning about losing the accumulated money; a
			// known usuario is told they can log back in with email and password.
			if (Global.usuario.equals("")) {
				mensaje="Atención: Si desconectas perderás el dinero acumulado.\n¿Quieres continuar con la desconexión?";
			} else {
				mensaje="Has solicitado desconectar. Podrás volver a conectar con tu email/clave desde esta app o desde la web.\n¿Quieres continuar con la desconexión?";				
			}
			// setCancelable(false) stops back presses and outside taps from dismissing the dialog,
			// so one of the two buttons always runs, and both lead to Principal.
			new AlertDialog.Builder(this)
		    .setTitle("Desconectar")
		    .setMessage(mensaje)
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	// Token, clave and usuario are cleared and ultimo_login is zeroed before
		        	// saving, so the empty token is written to preferences and later
		        	// cargarPreferencias calls also load it empty.
		        	Global.token="";
		        	Global.clave="";
		        	Global.usuario="";
		        	Global.unsetLogin();
		        	Global.guardarPreferencias(getBaseContext());
		
		        	// accion is reset so Principal opens on the promo list rather than on an
		        	// action chosen earlier.
		        	Global.accion="promos";
					LlamadaExterna.this.startActivity(new Intent(LlamadaExterna.this,Principal.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		    	} })
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					LlamadaExterna.this.startActivity(new Intent(LlamadaExterna.this,Principal.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				}}) 
			.setCancelable(false)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .show();
		}
		else if (intent.getData().getHost().equals("contacto")) {
		  	Intent act = new Intent(this,VerPagina.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        act.putExtra("Pagina","Contacto");
	        startActivity(act); 
	        this.finish();
	    }
		else if (intent.getData().getHost().equals("app")) {
			// A missing accion parameter falls back to promos; any other string is passed on to
			// Principal as is.
			String accion=intent.getData().getQueryParameter("accion");
		  	if (accion == null) accion="promos";
		  	Global.accion=accion;
		  	Intent act = new Intent(this,Principal.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(act); 
	        this.finish();
	    }
		else if (intent.getData().getHost().equals("acerca")) {
		  	Intent act = new Intent(this,Acerca.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(act); 
	        this.finish();
	    }
		else if (intent.getData().getHost().equals("login")) {
			// The credentials from the URI go into Global, and unsetLogin makes Global.login()
			// return false until setLogin is called again.
			Global.usuario=intent.getData().getQueryParameter("usuario");
			Global.clave=intent.getData().getQueryParameter("clave");
			Global.accion="promos";
	        Global.unsetLogin();
			startActivity(new Intent(this,Principal.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	        this.finish();
	    }
		else if (intent.getData().getHost().equals("promo")) {
			// When idp is present, accion becomes promo; otherwise it falls back to the list. idd
			// may still be null and is stored as is.
			Global.idp=intent.getData().getQueryParameter("idp");
			Global.idd=intent.getData().getQueryParameter("idd");
			if (Global.idp!=null) Global.accion="promo";
			else Global.accion="promos";				// no deberia pasar
			startActivity(new Intent(this,Principal.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			Log.i("LlamadaExterna","Lanzamos promo "+Global.idp);
	        this.finish();
	    }
		else {
			// Unrecognised hosts open Principal with whatever accion Global already holds.
			startActivity(new Intent(this,Principal.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		}
	}
	
}
