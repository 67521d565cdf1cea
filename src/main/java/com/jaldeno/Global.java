package com.jaldeno;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class Global {

	static final String prefs = "prefs";
	
	// direcciones del servidor web
	static final String web = "https://www.promoapp.example/";
	static final String web_app = "https://www.promoapp.example/app/";

	
	static String  version ="";   		// version de la app movil
	public static String tel_whatsapp ="";
	public static String error_app ="",conexion ="";	// mensajes de error si los hay.
	public static int retardo=2000;                    // retardo para pedir datos
	
	public static long ultimo_login=0;					// marca de tiempo (secs) con la ultima vez que se logueo
	public static String usuario=""; 					// nombre del usuario
	public static String clave="";					// clave del usuario
	public static String token="";					// identificador de usuario para el login
	public static String referer="";					// Referente original de llamada

	public static String email="";
	public static String google_ad_id="";											// id google advertising client
	public static String google_ad_id_limited_tracking_enabled="";					// true o no limit tracking
	public static String nombre="", apellidos="";									// nombre y apellidos
	public static String linea1="";                                                 // linea1 de la dirección
	public static String linea2="";												// linea2 de la dirección		
	public static int saldo=0;														// saldo del usuario en su cuenta.
	
	
	// variables de ubicacion e id del móvil
    public static double longitud=0.0,latitud=0.0; 			// longitud y latitud	
	public static String pais=""; 								// pais (ES...)
	public static String cp=""; 								// codigo postal
	public static String id_Android=""; 						// id android


	// parametros globales de configuración
	public static int http_timeout=10*1000;					// timeout http en millis. Disable con 0
	

	// Variables globales
	public static String accion="promos"; 					// accion que se lanza (promos, promo...)
	public static String idp="";								// promo ID
	public static String idd="";								// id recibido junto a la promo
	

	public static long   tiempo_login=60;				// tiempo (secs) en reloguear la app
	public static int    primera_notif=10*1000;                            // tiempo (millis) primera notificacion
	public static int    intervalo_notif=15*60*1000;                      // tiempo (millis) entre notificaciones
	
	public static boolean login(){
		long ahora=new Date().getTime()/1000;
		return (ahora-ultimo_login < tiempo_login);
	}
	
	public static void setLogin() { ultimo_login=(new Date()).getTime()/1000; }
	public static void unsetLogin() {ultimo_login=0; }
	
	public static void cargarPreferencias(Context c){
	    SharedPreferences prefs = c.getSharedPreferences(Global.prefs,Context.MODE_PRIVATE);
	  	Global.token=prefs.getString("token","");
	  	Global.pais=prefs.getString("pais","");
	  	Global.cp=prefs.getString("cp","");
		Global.referer=prefs.getString("referer","");
	}

	public static void guardarPreferencias(Context c){
	    SharedPreferences prefs = c.getSharedPreferences(Global.prefs,Context.MODE_PRIVATE);
	  	SharedPreferences.Editor editor = prefs.edit();
	  	editor.putString("token", Global.token);
	  	editor.putString("cp", Global.cp);
		editor.putString("pais", Global.pais);
	  	editor.putString("referer", Global.referer);
	  	editor.apply();
	}




}
