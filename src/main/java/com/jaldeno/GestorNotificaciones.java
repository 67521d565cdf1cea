/*
 * Runs as a wakeful background job that asks the server whether there is a notification to show,
 * then posts it. doWakefulWork reloads the token from preferences when it is empty, fills
 * Global.cp and Global.pais by reverse-geocoding Global.latitud and Global.longitud, and reads the
 * Android ID. It then POSTs these values with the version strings to notif.php. A JSON reply with
 * status OK and tipo "promo" or "app" goes to the matching builder method; any failure along the
 * way, and any other tipo, ends the job silently. Both builders post a notification that opens a
 * URL when tapped; the promo builder also fetches a thumbnail and uses a different notification
 * ID.
 */
package com.jaldeno;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GestorNotificaciones extends WakefulIntentService {


	/**
	 * The string is passed up to the base service as its name.
	 */
	public GestorNotificaciones() {
		super("AppService");
	}
	
	/**
	 * Each step writes into Global, so the cp, pais and id_Android values found here stay visible
	 * to the rest of the app after the job ends.
	 */
	@Override
	protected void doWakefulWork(Intent intent) {

	    // recargamos preferencias. Al menos el token tiene que estar correcto para enviar una notificación
		if (Global.token.equals("")) Global.cargarPreferencias(this);

	    // Averiguamos datos de ubicación
		try {
			// The locale comes from the current configuration. If geocoding fails or returns an
			// empty list, get(0) throws and the catch leaves Global.cp and Global.pais as they
			// were, whether loaded from preferences or set by an earlier run.
			Geocoder geocoder = new Geocoder(getBaseContext(),getResources().getConfiguration().locale);
			Address ad = geocoder.getFromLocation(Global.latitud, Global.longitud, 1).get(0);
			Global.cp = ad.getPostalCode(); 
			Global.pais = ad.getCountryCode(); 
		}
		catch (Exception e){  }

		Global.id_Android = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		// enviamos peticion http al servidor y recibimos la respuesta 
		HttpParams httpParameters = new BasicHttpParams();
		// With the default of 10*1000 in Global, a dead server costs up to 10 s to connect plus 10
		// s of silence between reads before execute throws into the catch below; 0 means no
		// timeout for this client.
		HttpConnectionParams.setConnectionTimeout(httpParameters, Global.http_timeout);	// timeout de conexion
		HttpConnectionParams.setSoTimeout(httpParameters, Global.http_timeout);   		// timeout para la lectura de los datos.
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);   					// true : para evitar procesos de grupos (overhead) e ir mas rapido.

		HttpClient cliente = new DefaultHttpClient(httpParameters);  
		HttpPost post = new HttpPost(Global.web_app+"notif.php");    
		HttpResponse respuesta;     
		String respStr;

		try {
			// Añadimos nuestros datos
			List<NameValuePair> nvp = new ArrayList<NameValuePair>(2);
			nvp.add(new BasicNameValuePair("token", Global.token)); 						// estoy logueado como?
			nvp.add(new BasicNameValuePair("id_android",Global.id_Android));				// id androide
			nvp.add(new BasicNameValuePair("pais",Global.pais));							// pais (es ES...)
			nvp.add(new BasicNameValuePair("cp",Global.cp));								// código postal
			nvp.add(new BasicNameValuePair("version_app",Global.version));	    			// version de la aplicación movil
			nvp.add(new BasicNameValuePair("version_android",Build.VERSION.RELEASE));	// version de android
			post.setEntity(new UrlEncodedFormEntity(nvp));							
			
			// Runs synchronously; a timeout or network error jumps to the catch at the end and no
			// notification is posted.
			respuesta = cliente.execute(post);									// enviar peticion al servidor web
			respStr = EntityUtils.toString(respuesta.getEntity());				// sacamos los datos en JSon

			// The expected reply is an object with status and tipo, plus titulo, texto, subtexto
			// and url, and also idp for promo. getString throws when a key is missing, so a
			// partial reply posts nothing.
			JSONObject mensaje=new JSONObject(respStr);

			// A status other than OK is turned into an exception so that it leaves through the
			// same silent catch as network and parse errors.
			if (! mensaje.getString("status").equals("OK")) throw new Exception("Status no ha llegado OK");

			String tipoNotificacion = mensaje.getString("tipo");
			// A tipo other than promo or app matches no case, so the job ends without a
			// notification.
			switch (tipoNotificacion) {
			
				case "promo":
					{  // se bracea para poder usar la etiquetas locales como si fuesen en la case global
						String titulo = mensaje.getString("titulo");
						String texto = mensaje.getString("texto");
						String subtexto = mensaje.getString("subtexto");
						String idp = mensaje.getString("idp");
						String url= mensaje.getString("url");
						enviaNotificacionPromo(titulo,texto,subtexto,idp,url);
					}
					break;
				case "app":  
					{ // se bracea para poder usar la etiquetas locales como si fuesen en la case global
						String titulo = mensaje.getString("titulo");
						String texto = mensaje.getString("texto");
						String subtexto = mensaje.getString("subtexto");
						String url= mensaje.getString("url");
						enviaNotificacionApp(titulo,texto,subtexto,url);
					}
					break;
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Builds and posts the promo notification. Tapping it fires ACTION_VIEW for url, so whichever
	 * app handles that URI opens it, and auto-cancel removes the notification on tap.
	 */
	@SuppressWarnings("deprecation")
	public void enviaNotificacionPromo (String titulo,String texto,String subtexto,String idp,String url)
	{
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));    // Intent a lanzar
		PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,0);
		// The one-argument Builder constructor is deprecated, which is why the method carries
		// SuppressWarnings.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	
		builder.setSmallIcon(R.mipmap.sc_launcher);
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		builder.setSound(uri);

		Bitmap bitmap = null;
		try { 
			// The thumbnail is fetched synchronously on the job's thread, with idp and a width of
			// 200 in the query. A MalformedURLException or IOException is printed and the
			// notification still goes out; the bitmap is left null if the failure came before
			// decoding.
			InputStream miniatura = (InputStream)new URL("http://www.miniaturas.example/miniatura.php?w=200&idp="+idp).getContent();
			bitmap = BitmapFactory.decodeStream(miniatura);
			miniatura.close();
			Resources res = this.getResources();
			// getDimension returns pixels for the platform's large-icon size. Scaling to width by
			// height does not keep the aspect ratio, and filter=false skips smoothing.
			int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
			int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
		} catch (MalformedURLException e) {  e.printStackTrace(); }
		catch (IOException e) {  e.printStackTrace(); }
		
		builder.setLargeIcon(bitmap);
		
		builder.setContentTitle(titulo);
		builder.setContentText(texto);
		builder.setSubText(subtexto);
			
		// Final
		NotificationManager nm = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
		// The fixed ID 2 makes a newer promo notification replace the one already shown instead of
		// stacking. App notifications use 3, so one of each kind can be visible at the same time.
		final int NOTIFICATION_ID=2;
		nm.notify(NOTIFICATION_ID,builder.build());
	}

	
	/**
	 * Same as the promo builder but without a large icon, so no network fetch happens here.
	 */
	@SuppressWarnings("deprecation")
	public void enviaNotificacionApp (String titulo,String texto,String subtexto,String url)
	{
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));    // Intent a lanzar
		PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	
		builder.setSmallIcon(R.mipmap.sc_launcher);
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		builder.setSound(uri);

		builder.setContentTitle(titulo);
		builder.setContentText(texto);
		builder.setSubText(subtexto);
		
		// Final
		NotificationManager nm = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
		final int NOTIFICATION_ID=3;
		nm.notify(NOTIFICATION_ID,builder.build());
	}
	
}
