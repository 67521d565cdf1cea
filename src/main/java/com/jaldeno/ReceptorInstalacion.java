/*
 * Records the string delivered in the broadcast's referrer extra and reports it to the server.
 * onReceive loads preferences, stores the referrer and the Android ID in Global and saves them,
 * and tries to get the advertising ID. It then starts enviaReferer, whose background step POSTs
 * these values. Principal reads the saved Global.referer later: a registration with an empty
 * referer opens setref, and password or registration logins send it.
 */
package com.jaldeno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ReceptorInstalacion extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String datos = intent.getStringExtra("referrer");
		// Preferences are loaded first, so the save below starts from the stored state rather than
		// from Global's current fields.
		Global.cargarPreferencias(context);
		
		Global.referer = datos;
		
		Global.id_Android = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		
		Global.guardarPreferencias(context);
			
	    Log.i("ReceptorInstalacion", "Data: " + Global.referer);
	    
	   try {
		   
		   // Any failure while getting the advertising ID is ignored; google_ad_id then stays
		   // empty and is posted empty.
		   if (Global.google_ad_id.equals(""))
		   {
			   Global.google_ad_id =			   
				   AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		   
			   if (AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled())
			   {
				   Global.google_ad_id_limited_tracking_enabled = "true";
			   } else {
				   Global.google_ad_id_limited_tracking_enabled = "false";				   
			   }
		   }
		   
			
	    } catch (Exception e) {}
	   	   
	   // The request runs in an AsyncTask, away from the main thread.
	   new enviaReferer().execute();            

	}
	
	private class enviaReferer extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
	        Boolean b = true;
            
				// No timeouts are set on this client. As in Principal's login, the JSON goes
				// Base64-encoded in the params field. The response is only logged, and the
				// returned flag just reports whether the request finished without an exception.
				HttpParams httpParameters = new BasicHttpParams();
				HttpClient cliente = new DefaultHttpClient(httpParameters);
				
				HttpPost post = new HttpPost("https://www.promoapp.example/app/track_instalacion.php");
				
				try {
					JSONObject parametros = new JSONObject();
					parametros.put("id_android", Global.id_Android);
					parametros.put("google_ad_id", Global.google_ad_id);
					parametros.put("modelo", android.os.Build.MODEL);
					parametros.put("version_android", android.os.Build.VERSION.RELEASE);
					parametros.put("version_app", Global.version);	
					parametros.put("referer_app", Global.referer);					
					
					List<NameValuePair> nvp = new ArrayList<NameValuePair>(2);
					nvp.add(new BasicNameValuePair("params", android.util.Base64.encodeToString(parametros.toString().getBytes(), android.util.Base64.DEFAULT)));
					post.setEntity(new UrlEncodedFormEntity(nvp));
					
		            HttpResponse respuesta = cliente.execute(post);
		            String respStr = EntityUtils.toString(respuesta.getEntity());
		            Log.i("Principal", "Respuesta login: " + respStr);

				} catch (Exception e) {
					b = false;
				}
			return b;

		}
	}
}
