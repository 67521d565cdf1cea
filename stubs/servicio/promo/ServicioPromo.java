// Stand-in for the promo service's web backend (https://www.promoapp.example/app/ and the thumbnails of
// http://www.miniaturas.example/), which can't be had here. It answers login.php, notif.php,
// track_instalacion.php and miniatura.php as the app's callers need, on 127.0.0.1:443 (https) and :80,
// with the accounts of cuentas.json and the notifications of notificaciones.json, kept in memory.
// The https key store is the test trust store that the build makes (javax.net.ssl.trustStore).
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicioPromo {

	private static boolean arrancado;
	/** While true the service is down: every call gets 503, as from a proxy in front of it. */
	public static volatile boolean caido;

	private final JSONArray cuentas;
	private final JSONArray notificaciones;
	private final Map<String, Integer> enviadas = new HashMap<>();	// token -> notificaciones ya enviadas
	private final SecureRandom azar = new SecureRandom();

	ServicioPromo(String carpeta) throws Exception {
		cuentas = new JSONArray(Files.readString(Paths.get(carpeta, "cuentas.json")));
		notificaciones = new JSONArray(Files.readString(Paths.get(carpeta, "notificaciones.json")));
	}

	/** Starts the service once per JVM, on 127.0.0.1:443 (https) and 127.0.0.1:80 (http). */
	public static synchronized void arrancar() throws Exception {
		if (arrancado) return;
		ServicioPromo servicio = new ServicioPromo("stubs/servicio");

		char[] clave = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore almacen = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			almacen.load(in, clave);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(almacen, clave);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		ssl.createSSLEngine();	// sets up the JDK's TLS before Robolectric installs Conscrypt as the first provider

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		for (HttpServer server : new HttpServer[] { https, http }) {
			server.createContext("/", servicio::atender);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		arrancado = true;
	}

	private void atender(HttpExchange ex) throws java.io.IOException {
		byte[] cuerpo;
		String tipo = "application/json";
		int codigo = 200;
		if (caido) {
			ex.sendResponseHeaders(503, -1);
			ex.close();
			return;
		}
		try {
			Map<String, String> datos = formulario(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			datos.putAll(formulario(ex.getRequestURI().getRawQuery()));
			switch (ex.getRequestURI().getPath()) {
			case "/app/login.php": cuerpo = bytes(login(datos)); break;
			case "/app/notif.php": cuerpo = bytes(notif(datos)); break;
			case "/app/track_instalacion.php": cuerpo = bytes(instalacion(datos)); break;
			case "/miniatura.php":
				// octet-stream: URL.getContent() would turn an image/* answer into an ImageProducer
				tipo = "application/octet-stream";
				cuerpo = miniatura(Integer.parseInt(datos.get("w")), datos.getOrDefault("idp", ""));
				break;
			default: codigo = 404; cuerpo = "{\"status\":\"NOT_FOUND\"}".getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			codigo = 500;
			cuerpo = "{\"status\":\"ERROR\"}".getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, cuerpo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(cuerpo);
		}
	}

	private static Map<String, String> formulario(String texto) {
		Map<String, String> datos = new HashMap<>();
		if (texto == null || texto.isEmpty()) return datos;
		for (String par : texto.split("&")) {
			int igual = par.indexOf('=');
			String nombre = igual < 0 ? par : par.substring(0, igual);
			String valor = igual < 0 ? "" : par.substring(igual + 1);
			datos.put(URLDecoder.decode(nombre, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
		}
		return datos;
	}

	private static byte[] bytes(JSONObject json) {
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** params: Base64 of the JSON that the app sends; null where it can't be read. */
	private static JSONObject parametros(Map<String, String> datos) {
		try {
			return new JSONObject(new String(Base64.getMimeDecoder().decode(datos.get("params")), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}

	private synchronized JSONObject cuenta(String campo, String valor) throws Exception {
		for (int i = 0; i < cuentas.length(); i++) {
			if (cuentas.getJSONObject(i).getString(campo).equals(valor)) return cuentas.getJSONObject(i);
		}
		return null;
	}

	synchronized JSONObject login(Map<String, String> datos) throws Exception {
		JSONObject p = parametros(datos);
		if (p == null) return new JSONObject().put("status", "PARAMS");

		String user = p.optString("user"), pass = p.optString("pass"), token = p.optString("token");
		JSONObject cuenta = null;
		if (!user.isEmpty() && !pass.isEmpty()) {
			cuenta = cuenta("email", user);
			if (cuenta != null && !cuenta.getString("pass").equals(pass)) cuenta = null;
		} else if (p.optString("accion").equals("registro")) {
			// a new account without user or password: token "<code>.<secret>"
			String codigo = String.valueOf(1001 + cuentas.length());
			String email = p.optString("email");
			cuenta = new JSONObject().put("email", email).put("pass", "")
					.put("token", codigo + "." + Long.toHexString(azar.nextLong() & Long.MAX_VALUE))
					.put("nombre", "").put("apellidos", "").put("linea1", email).put("linea2", "")
					.put("saldo", 0).put("referer", p.optString("referer"));
			cuentas.put(cuenta);
		} else if (!token.isEmpty()) {
			cuenta = cuenta("token", token);
		}
		JSONObject respuesta = new JSONObject().put("status", "OK");
		if (cuenta == null) return respuesta.put("token", "");
		for (String campo : new String[] { "token", "email", "nombre", "apellidos", "linea1", "linea2", "saldo" })
			respuesta.put(campo, cuenta.get(campo));
		return respuesta;
	}

	synchronized JSONObject notif(Map<String, String> datos) throws Exception {
		String token = datos.getOrDefault("token", "");
		if (token.isEmpty() || cuenta("token", token) == null) return new JSONObject().put("status", "TOKEN");
		int siguiente = enviadas.getOrDefault(token, 0);
		if (siguiente >= notificaciones.length()) return new JSONObject().put("status", "OK").put("tipo", "ninguna");
		enviadas.put(token, siguiente + 1);
		return new JSONObject(notificaciones.getJSONObject(siguiente).toString()).put("status", "OK");
	}

	synchronized JSONObject instalacion(Map<String, String> datos) throws Exception {
		JSONObject p = parametros(datos);
		if (p == null) return new JSONObject().put("status", "PARAMS");
		return new JSONObject().put("status", "OK").put("instalacion", p);
	}

	/** A w×w image of one colour, chosen by the promo. */
	static byte[] miniatura(int w, String idp) throws java.io.IOException {
		BufferedImage imagen = new BufferedImage(w, w, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = imagen.createGraphics();
		g.setColor(new Color(idp.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, w, w);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(imagen, "png", out);
		return out.toByteArray();
	}
}
