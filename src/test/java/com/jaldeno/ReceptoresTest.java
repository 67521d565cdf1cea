/*
 * Tests of the broadcast receivers and of GestorNotificaciones. They are driven through
 * Application.sendBroadcast, and Robolectric's shadows read back the scheduled alarm, the wake
 * lock, the started service, the notifications and the log. The notification service counts what
 * it has sent per token, so successive alarms for one token fetch successive notifications.
 */
package com.jaldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/** The notifications that the alarm brings, the boot and the install referrer. */
public class ReceptoresTest extends PruebaApp {

	final Application app = RuntimeEnvironment.getApplication();

	/** The alarm fires; the service it wakes runs under a wake lock; its notification with this id. */
	Notification alarma(int id) {
		// ReceptorAlarma only calls WakefulIntentService.enviarTrabajo, so the work should appear
		// as a started GestorNotificaciones with the lock held.
		app.sendBroadcast(new Intent(app, ReceptorAlarma.class));
		esperar();
		Intent trabajo = shadowOf(app).getNextStartedService();
		assertEquals(GestorNotificaciones.class.getName(), trabajo.getComponent().getClassName());
		PowerManager.WakeLock bloqueo = ShadowPowerManager.getLatestWakeLock();
		assertTrue(bloqueo.isHeld());
		// Robolectric records started services without running them, so the test builds the
		// service and calls onHandleIntent, after which the finally must have released the lock.
		Robolectric.buildService(GestorNotificaciones.class, trabajo).create().get().onHandleIntent(trabajo);
		assertFalse(bloqueo.isHeld());
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void laAlarmaTraeUnaPromoConMiniaturaYLuegoUnAvisoDeLaApp() {
		// notif.php returns a TOKEN status for an empty or unknown token, so a known token is
		// stored first for the service to send.
		app.getSharedPreferences("prefs", 0).edit().putString("token", "1002.c41d08b7e3").commit();
		Notification promo = alarma(2);
		assertEquals("Nueva promo", promo.extras.getString(Notification.EXTRA_TITLE));
		assertNotNull(promo.getLargeIcon());
		assertEquals("jaldeno://promo?idp=17", shadowOf(promo.contentIntent).getSavedIntent().getDataString());

		Notification aviso = alarma(3);
		assertEquals("Tienes mensajes", aviso.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("jaldeno://app?accion=mensajes", shadowOf(aviso.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void alArrancarElMovilSeProgramaLaAlarma() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		esperar();
		ShadowAlarmManager.ScheduledAlarm alarma =
				shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarma.getType());
		assertEquals(Global.intervalo_notif, alarma.getIntervalMs());
		assertEquals(ReceptorAlarma.class.getName(), shadowOf(alarma.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void elReferenteDeLaInstalacionSeGuardaYSeEnvia() {
		// The referrer is stored in prefs under referer, and the service's reply to the install
		// call echoes the sent params, so referer_app in the logged reply shows it was sent.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=amigo_1001"));
		esperar();
		assertEquals("utm_source=amigo_1001", app.getSharedPreferences("prefs", 0).getString("referer", ""));
		String respuesta = ShadowLog.getLogsForTag("Principal").get(0).msg;
		assertTrue(respuesta, respuesta.contains("\"status\":\"OK\"") && respuesta.contains("\"referer_app\":\"utm_source=amigo_1001\""));
	}
}
