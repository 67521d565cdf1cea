/*
 * Hosts the app's main screen: a WebView whose page is chosen by the shared Global.accion value
 * and loaded by POST with the session token. onCreate does the one-time setup: an alarm for
 * ReceptorAlarma, location updates, the Android ID and the account e-mail. Every navigation method
 * sets Global.accion and calls onResume, which starts a fresh inicialSetup task. That task's
 * background step logs in against the server when needed and fills Global fields. Its UI steps
 * highlight the active tab, then either load the page, open the presentation screen or show an
 * error dialog. Nearly all state lives in static Global fields, which ReceptorInstalacion also
 * writes.
 */
package com.jaldeno;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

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
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Principal extends Activity {

	/**
	 * Coarse-accuracy criterion, used once in onCreate to pick the location provider for updates.
	 */
	Criteria criterio;
	
	/**
	 * Kept as a field because doInBackground later reads the last known network location from it.
	 */
	LocationManager mlocManager;
	Localizador mlocListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // A lookup failure is ignored and leaves Global.version at its previous value, which is
	    // still sent to the server as version_app.
	    try {
		    Global.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {}
		// Preferences are loaded before anything reads Global's credentials, token or notification
		// timings.
		Global.cargarPreferencias(getBaseContext());
		
		// Schedules ReceptorAlarma to fire first after Global.primera_notif ms of elapsed time,
		// then every Global.intervalo_notif ms, waking the device. The PendingIntent matches the
		// one ReceptorBoot builds (same request code 0 and target), so each call replaces the
		// existing alarm rather than adding another.
		AlarmManager mgr=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent i=new Intent(this, ReceptorAlarma.class);
		PendingIntent pi=PendingIntent.getBroadcast(this, 0, i, 0);
        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                         SystemClock.elapsedRealtime() + Global.primera_notif,
                         Global.intervalo_notif, pi);

        
        
        mlocManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        mlocListener = new Localizador();
        criterio = new Criteria();
        criterio.setAccuracy(Criteria.ACCURACY_COARSE);
        // Updates come from the best enabled provider matching the coarse criterion, no more often
        // than Global.intervalo_notif ms, with no minimum distance.
        mlocManager.requestLocationUpdates(mlocManager.getBestProvider(criterio, true), Global.intervalo_notif, 0, mlocListener);
        
		// The Android ID is kept in Global and sent with every login request and with the install
		// tracking call.
		Global.id_Android = android.provider.Settings.Secure.getString(getBaseContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        Log.i("Info", "ID_ANDROID: " + Global.id_Android);
		
		// Get e-mail from android
		AccountManager am = AccountManager.get(this);		
		String type = "com.google";				// or com.android.email
		Account[] accounts = am.getAccounts();
		Account cuenta_email = null;
		// A Google account may replace an e-mail one but never the reverse: for [email A, google
		// B] the loop ends with B, and for [google B, email A] it keeps B. Among several Google
		// accounts the first one wins.
		for (Account account : accounts) {
		    if (account.type.equals(type) || account.type.equals("com.android.email"))
		    {
		    	// Prefer Google email over default account
		    	if (cuenta_email == null || cuenta_email.type.equals("com.android.email"))
		    		cuenta_email = account;
		    }
		}
		
		// With no matching account, Global.email keeps its previous value.
		if (cuenta_email != null)
		{
			Global.email = cuenta_email.name;
		}
	}

	/**
	 * Walks back through the tabs instead of leaving the screen: ajustes goes to invitar, invitar
	 * to mensajes, mensajes to promos, and promo, promos or any other value go to promos. Pressing
	 * back on promos therefore just reloads promos. Each branch reruns onResume to rebuild the
	 * view.
	 */
	@Override
	public void onBackPressed() {

		if (Global.accion.equals("ajustes"))
		{
			Global.accion = "invitar";
			onResume();
		} else if (Global.accion.equals("invitar"))
		{
			Global.accion = "mensajes";
			onResume();			
		} else if (Global.accion.equals("mensajes"))
		{
			Global.accion = "promos";
			onResume();						
		} else if (Global.accion.equals("promo"))
		{
			Global.accion = "promos";
			onResume();						
		} else {
			Global.accion = "promos";
			onResume();										
		}
	}
	
	@Override
    protected void onResume() {
	    super.onResume(); // Always call the superclass method first
	    
	    // The textoLinea1 view only exists once the principal layout is inflated, hence the null
	    // check before hiding the keyboard it may have opened.
	    TextView textv = findViewById(R.id.textoLinea1);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (textv != null)
			imm.hideSoftInputFromWindow(textv.getWindowToken(), 0);

	    // A new task starts on every resume and every tab change, so each one repeats the login
	    // check and the page load.
	    new inicialSetup().execute();
	    
    }

	public void lanzarPrincipal(View view) {
		onResume();
	}
	
	/**
	 * CLEAR_TOP with SINGLE_TOP reuses an existing presentation screen on the back stack instead
	 * of stacking a new one.
	 */
	public void lanzarPresentacion() {
		Intent act = new Intent(this, Presentacion.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(act);
	}

	public void lanzarAcerca(View view) {
		Intent act = new Intent(this, Acerca.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);		
		startActivity(act);
	}
	
	public void lanzarMensajes(View view) {
		Global.accion="mensajes";
		onResume();
	}
	
	public void lanzarPromos(View view) {
		Global.accion="promos";
		onResume();		
	}
	
	public void lanzarInvitar(View view)
	{
		Global.accion="invitar";
		onResume();
	}
	
	public void lanzarAjustes(View view)
	{
		Global.accion = "ajustes";
		onResume();
	}
	
	/**
	 * The login state is cleared first, so the next doInBackground contacts the server with accion
	 * registro, which the login request allows even without credentials.
	 */
	public void lanzarRegistro(View view)
	{
		Global.unsetLogin();
		Global.accion = "registro";
		onResume();
	}
	
	/**
	 * Opens VerPagina with the Pagina extra Acceder, without changing Global.accion.
	 */
	public void lanzarLogin(View view)
	{
		Intent act = new Intent(this, VerPagina.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);		
		act.putExtra("Pagina", "Acceder");
		startActivity(act);				
	}
	
	
	// Inicializaci\u00f3n
	private class inicialSetup extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Loading panel and WebView of the current layout. onPostExecute reassigns both after
		 * inflating principal, and the WebViewClient callbacks read cargando.
		 */
		LinearLayout cargando;
		WebView w;
		
		@Override
		protected void onPreExecute() {
			
			// accion login is a one-shot request: the espera layout is shown while the task runs,
			// then accion becomes promos.
			if (Global.accion.equals("login")) {
				setContentView(R.layout.espera);
				Global.accion = "promos";
			}
			
		    // These views may be missing under the espera layout, so each one is null-checked. All
		    // tabs are reset, then only the active one is highlighted, with promo and unknown
		    // values highlighting promos.
		    LinearLayout lm = findViewById(R.id.item_mensajes); 
		    LinearLayout li = findViewById(R.id.item_invitar); 
		    LinearLayout la = findViewById(R.id.item_ajustes); 
		    LinearLayout lp = findViewById(R.id.item_promos);
		    if (lm != null )
		    	lm.setBackgroundResource(R.color.sc_noactivo); 
		    if (li != null )
		    	li.setBackgroundResource(R.color.sc_noactivo); 
		    if (la != null )		    	
		    	la.setBackgroundResource(R.color.sc_noactivo); 
		    if (lp != null )		    
		    	lp.setBackgroundResource(R.color.sc_noactivo); 
		    switch (Global.accion)
		    {
		    case "mensajes":
		    	if (lm != null )		    	
		    		lm.setBackgroundResource(R.color.sc_fondo_activo); 
		    	break;
		    case "invitar":
		    	if (li != null )		    	
		    		li.setBackgroundResource(R.color.sc_fondo_activo); 
		    	break;
		    case "ajustes":
		    	if (la != null )		    	
		    		la.setBackgroundResource(R.color.sc_fondo_activo); 
		    	break;	    
		    case "promo":
		    	if (lp != null )		    	
		    		lp.setBackgroundResource(R.color.sc_fondo_activo); 
		    	break;	    	    
		    case "promos":
		    default:
		    	if (lp != null )		    	
		    		lp.setBackgroundResource(R.color.sc_fondo_activo); 		    	
		    	break;
		    
		    }
		    
			// Without a login, the loading panel replaces the WebView until onPostExecute decides
			// what to show.
			if (!Global.login())
			{
				cargando = findViewById(R.id.cargandoPpal);
				w = findViewById(R.id.webViewPpal);

				if (cargando != null )		    	
					cargando.setVisibility(View.VISIBLE);
				
				if (w != null)					
					w.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Decides from Global state set by doInBackground: a non-empty error_app gives the error
		 * dialog, otherwise Global.login() chooses between loading a section and the not-logged-in
		 * handling.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
						
			if (Global.error_app.equals(""))
			{  
				if (Global.login())
				{
					// After a registration with no recorded install referer, the browser opens
					// setref with the token's text before the first dot: token abc.def gives
					// u=abc. accion is set to promos first, so the next resume loads promos.
					if (Global.accion.equals("registro") && Global.referer.equals(""))
					{
				    	StringTokenizer st = new StringTokenizer(Global.token, ".");
				        String codep = st.nextToken();
				        
				        
				    	Intent intent = new Intent(Intent.ACTION_VIEW);
				    	intent.setData(Uri.parse("https://www.promoapp.example/app/setref.php?u=" + codep));
						
				    	Global.accion = "promos";
				    	
				    	startActivity(intent);				    	
						
					} else {
					
										
					// Inflating principal replaces the espera or previous layout, so the WebView,
					// panel and tabs are looked up again.
					setContentView(R.layout.principal);
					
					w = findViewById(R.id.webViewPpal);					
					cargando = findViewById(R.id.cargandoPpal);					
					w.setBackgroundColor(Color.TRANSPARENT);
					w.getSettings().setJavaScriptEnabled(true);
					CookieManager.getInstance().setAcceptCookie(true);				
					w.setWebChromeClient(new WebChromeClient());
					
				    // The error flag belongs to this client: onPageStarted clears it and
				    // onReceivedError sets it. onPageFinished reveals the page only if the flag is
				    // still clear, so a failed load keeps the page and the loading panel hidden
				    // behind the dialog.
				    w.setWebViewClient(new WebViewClient() {
				    	private boolean error;
				    	
				        @Override
				        public void onPageStarted(WebView view, String url, Bitmap favicon) {
				            super.onPageStarted(view, url, favicon);
				            view.setVisibility(View.GONE);
				            cargando.setVisibility(View.VISIBLE);
				            error = false;
				        }
				        
				        @Override
				        public boolean shouldOverrideUrlLoading(WebView view, String url) {
				        	boolean r = false;
				        	
				        	if (url != null) {
				        		// Links with the jaldeno scheme, or outside the app's own path,
				        		// are handed to another app and skipped by the WebView, while
				        		// links under that path load in place. If no app can open the
				        		// link, the stack trace is printed and the link is still consumed.
				        		if (url.startsWith("jaldeno://") || ( url.startsWith("https://www.promoapp.example/app/") == false ) )
				        		{
					        		Context context = view.getContext();
					                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));				         
					                try {
					                	context.startActivity(intent);
					                } catch (ActivityNotFoundException e) { e.printStackTrace(); }
					                r=true;
				        		}
				        	}
				        	return r;
				        }
				  
				        @Override
				        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {				        
				        	error = true;
				        	view.setVisibility(View.GONE);
				        	cargando.setVisibility(View.GONE);				        	
				        	new AlertDialog.Builder(Principal.this)
				            .setTitle("Error de red")
				            .setMessage("Ha ocurrido un error al acceder a la informaci\u00f3n.\n\n\u00bfQuieres volver a intentarlo?")
				            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) { 
				            	    // Retry reruns the whole setup with the same accion.
				            	    Principal.this.onResume(); 				                
				                }
				             })
				            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) { 
				            	   // An empty accion falls to the default case of the switch
				            	   // below, so declining loads promos instead of the failed page.
				            	   Global.accion = "";
				            	   Principal.this.onResume(); 				                				            	    
				                }
				             })
				            .setIcon(android.R.drawable.ic_dialog_alert)
				     .setCancelable(false)				     
				     .show();
				        }
				        
				        @Override
				        public void onPageFinished(WebView view, String url) {
				        	if (!error)
				        	{
				        		view.setVisibility(View.VISIBLE);
				        		cargando.setVisibility(View.GONE);
				        	}
				        }
				    });
				    
				    TextView txtL1 = findViewById(R.id.textoLinea1);
				    TextView txtL2 = findViewById(R.id.textoLinea2);
				    txtL1.setText(Global.linea1);
				    txtL2.setText(Global.linea2);
				    

					// setInitialScale takes a percentage, so a current scale of 1.0 gives 110 and
					// pages start at 110 percent. The promo case resets it to 100.
					w.stopLoading();
					w.setInitialScale((int)(110.0F*w.getScale()));					
					
				    // Unlike in onPreExecute, these lookups are not null-checked; the principal
				    // layout just inflated is relied on to contain all four tabs.
				    LinearLayout lm = findViewById(R.id.item_mensajes); 
				    LinearLayout li = findViewById(R.id.item_invitar); 
				    LinearLayout la = findViewById(R.id.item_ajustes); 
				    LinearLayout lp = findViewById(R.id.item_promos);
				    
					lm.setBackgroundResource(R.color.sc_noactivo);
					li.setBackgroundResource(R.color.sc_noactivo);
					la.setBackgroundResource(R.color.sc_noactivo);
					lp.setBackgroundResource(R.color.sc_noactivo);

					
					w.setWebChromeClient(new WebChromeClient());
					String postData;
					String url;
					
					// Each section POSTs the token as a form body to its own page. promo adds idp,
					// and the default (promos or any unknown value) adds idp, plus idd when idd is
					// set, for example token=T&idp=P&idd=D.
					switch (Global.accion)
					{
					case "mensajes":
							lm.setBackgroundResource(R.color.sc_fondo_activo); 							
							url = "https://www.promoapp.example/app/mensajes.php";
							postData = "token=" + Global.token;
							w.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));	
						break;
						
					case "invitar":
							li.setBackgroundResource(R.color.sc_fondo_activo); 
							url = "https://www.promoapp.example/app/invitar.php";
							postData = "token=" + Global.token;
							w.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));							
							
						break;
						
					case "ajustes":
							la.setBackgroundResource(R.color.sc_fondo_activo); 							
							url = "https://www.promoapp.example/app/ajustes.php";
							postData = "token=" + Global.token;
							w.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));
						break;
					case "promo":
						lp.setBackgroundResource(R.color.sc_fondo_activo); 							
						w.setInitialScale(100);
						url = "https://www.promoapp.example/app/promo.php";
						postData = "token=" + Global.token + "&idp=" + Global.idp;
						w.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));							
					break;						
						
					case "promos":
					default:
							lp.setBackgroundResource(R.color.sc_fondo_activo);
							url = "https://www.promoapp.example/app/promos.php";
							if (Global.idd != null)
								postData = "token=" + Global.token + "&idp=" + Global.idp + "&idd=" + Global.idd;
							else 
								postData = "token=" + Global.token + "&idp=" + Global.idp;									
							w.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));							
						break;
					}
					} // if registro
					
				} else {

					// When nothing is stored to log in with, the user goes to the presentation
					// screen. Otherwise the stored credentials were refused, so they are wiped and
					// saved before the dialog is shown.
					if (Global.usuario.equals("") && Global.token.equals(""))
					{
						lanzarPresentacion();
					} else {
						
						Global.clave = "";
						Global.usuario = "";
						Global.token = "";
						Global.guardarPreferencias(getBaseContext());
						
						new AlertDialog.Builder(Principal.this)
			            .setTitle("Usuario no encontrado")
			            .setMessage("El usuario o la contrase\u00f1a no son correctos. Por favor, int\u00e9ntalo de nuevo.\nSi no tienes una cuenta, puedes probar la aplicaci\u00f3n sin registrarte.")
			            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) { 
			                	lanzarPresentacion();
			                }
			             })
			            
			            
			            .setCancelable(false)
			            .setIcon(android.R.drawable.ic_dialog_alert)
			     .show();
					}
					
				}
			} else {
				 	
				// Retry reruns the setup; declining finishes the activity and ends the process.
				new AlertDialog.Builder(Principal.this)
				            .setTitle("Ha ocurrido un error ")
				            .setMessage("Ha ocurrido un error: \n" + Global.error_app +  "\n\u00bfQuieres volver a intentarlo?")
				            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) { 
				            	    onResume(); 				                
				                }
				             })
				            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) { 
				            	    Principal.this.finish(); 
				            	    System.exit(0);				                
				                }
				             })
				            .setCancelable(false)
				            .setIcon(android.R.drawable.ic_dialog_alert)
				     .show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			
	        // Stays true unless a network or server step fails; onPostExecute acts on the
	        // Global.error_app and login state set here.
	        Boolean b = true;
	        
        	try {
				// The advertising ID is fetched only while Global.google_ad_id is empty. A failure
				// is logged and leaves it empty, and the login still goes ahead.
				if (Global.google_ad_id.equals(""))
				{
					Global.google_ad_id =
							AdvertisingIdClient.getAdvertisingIdInfo(getBaseContext()).getId();
	                
					if (AdvertisingIdClient.getAdvertisingIdInfo(getBaseContext()).isLimitAdTrackingEnabled())
						Global.google_ad_id_limited_tracking_enabled = "true";
					else 
						Global.google_ad_id_limited_tracking_enabled = "false";							
						
				}
			} catch (Exception e) {
				Log.w("Excepci\u00f3n", e.toString());
			}

			
	        // The server is contacted only when not logged in, or when going to promos. Other tab
	        // changes with a valid login skip the network and return true.
	        if ( (!Global.login()) || (Global.accion.equals("promos")) )
	        {
		        // Cleared at the start, so an earlier failure does not bring the error dialog
		        // back.
		        Global.error_app = "";
			    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			    NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		        if (activeInfo != null && activeInfo.isConnected()) {
		        	
		            // Connection types other than Wi-Fi or mobile leave Global.conexion at its old
		            // value.
		            if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
		            	Global.conexion = "WIFI";
		            }            
		            if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
		            	Global.conexion = "MOBILE";
		            }
		
					// Se valida en el servidor con usuario y clave, con token o al registrarse
					if ( (!Global.usuario.equals("") && !Global.clave.equals("")) ||
						 !Global.token.equals("") ||
						 Global.accion.equals("registro") )
					{
	
							// The connect and read timeouts both use Global.http_timeout ms. The
							// client is shut down after the request, whether or not it succeeded.
							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(httpParameters, Global.http_timeout);
							HttpConnectionParams.setSoTimeout(httpParameters, Global.http_timeout);
							HttpConnectionParams.setTcpNoDelay(httpParameters, true);
							HttpClient cliente = new DefaultHttpClient(httpParameters);

							try {
								// Reads the last fix of the network provider, not the listener's
								// provider. With no fix, the null location throws and the catch
								// leaves all four location fields unchanged. If the geocoder finds
								// no address, get(0) throws after latitude and longitude are
								// already updated, so only cp and pais stay stale.
								String provider = LocationManager.NETWORK_PROVIDER;
								Location loc = mlocManager.getLastKnownLocation(provider);								
								Global.latitud = loc.getLatitude();
								Global.longitud = loc.getLongitude();
			        			
								Geocoder geocoder = new Geocoder(getBaseContext(), getResources().getConfiguration().locale);
								Address ad = geocoder.getFromLocation(Global.latitud, Global.longitud, 1).get(0);
	
								Global.cp = ad.getPostalCode();
								Global.pais = ad.getCountryCode();
							} catch (Exception e) {}
							
							HttpPost post = new HttpPost("https://www.promoapp.example/app/login.php");
							
							// The JSON is Base64-encoded (the DEFAULT flag inserts line breaks)
							// and sent as the single form field params.
							try {
								JSONObject parametros = new JSONObject();
								parametros.put("user", Global.usuario);
								parametros.put("pass", Global.clave);
								parametros.put("token", Global.token);								
								parametros.put("id_android", Global.id_Android);
								parametros.put("google_ad_id", Global.google_ad_id);								
								parametros.put("google_ad_id_limited_tracking_enabled", Global.google_ad_id_limited_tracking_enabled);								
								parametros.put("accion", Global.accion);
								parametros.put("version_app", Global.version);
								parametros.put("pais", Global.pais);
								parametros.put("cp", Global.cp);
								parametros.put("email", Global.email);
								parametros.put("modelo", android.os.Build.MODEL);
								parametros.put("version_android", android.os.Build.VERSION.RELEASE);
								// referer is sent only with a password login or a registration.
								if ( (!Global.clave.equals("")) || (Global.accion.equals("registro")) )
								{
									parametros.put("referer", Global.referer); 
								}
								
								List<NameValuePair> nvp = new ArrayList<NameValuePair>(2);
								nvp.add(new BasicNameValuePair("params", android.util.Base64.encodeToString(parametros.toString().getBytes(), android.util.Base64.DEFAULT)));
								post.setEntity(new UrlEncodedFormEntity(nvp));
								
								HttpResponse respuesta = cliente.execute(post);
					            String respStr = EntityUtils.toString(respuesta.getEntity());
	
					            JSONObject mensaje = new JSONObject(respStr);
					            
					            // A status other than OK is thrown into the catch below and
					            // reported like a connection failure. An OK with an empty token
					            // unsets the login but leaves error_app empty, which sends
					            // onPostExecute to its not-logged-in branch.
					            if (mensaje.getString("status").equals("OK"))
					            {
						            if (mensaje.getString("token").equals(""))
						            {
						            	b = false;
						            	Global.unsetLogin();
						            } else {						            
						            	Global.usuario = mensaje.getString("email");
						            	Global.nombre = mensaje.getString("nombre");
						            	Global.apellidos = mensaje.getString("apellidos");
						            	Global.linea1 = mensaje.getString("linea1");
						            	Global.linea2 = mensaje.getString("linea2");						            	
							            Global.saldo = mensaje.getInt("saldo");
						            	// On success, the server's token replaces the password:
						            	// clave is cleared before saving, so later logins go by
						            	// token.
						            	Global.token = mensaje.getString("token");								            	
						            	Global.setLogin();
								            Global.clave = "";
								        Global.guardarPreferencias(getBaseContext());						            	
						            }
					            } else	{
					            	throw new Exception("Status no ha llegado OK");
					            }
						        
							} catch (Exception e) {
								// Any network, parsing or status failure ends here. It sets a
								// generic message and unsets the login, so onPostExecute shows the
								// retry dialog.
								Global.error_app = "Error al acceder al servidor";
								Global.unsetLogin();								
								b = false;
							}
							cliente.getConnectionManager().shutdown();
						
					}
		            
		        } else {
		        	// With no active connection the request is skipped, and this message is shown
		        	// by onPostExecute.
		        	Global.error_app = "No hay conexi\u00f3n a Internet";	        	
		        	b = false;
		        }
	        } else {
	        	b = true;
	        }
	                	
        return b;
		}
	}
}
