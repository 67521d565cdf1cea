/*
 * Keeps the device awake from the hand-off of work until the subclass's doWakefulWork ends.
 * enviarTrabajo acquires one shared partial wake lock and starts the service, and onHandleIntent
 * releases that lock in a finally, even if the work throws.
 */
package com.jaldeno;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

// IntentService que mantiene el móvil despierto desde que el receptor le pasa el trabajo hasta que doWakefulWork acaba
abstract public class WakefulIntentService extends IntentService {

	private static PowerManager.WakeLock bloqueo = null;

	abstract protected void doWakefulWork(Intent intent);

	synchronized private static PowerManager.WakeLock getBloqueo(Context context) {
		if (bloqueo == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			bloqueo = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "jaldeno:notificaciones");
		}
		return bloqueo;
	}

	public static void enviarTrabajo(Context context, Class<? extends WakefulIntentService> servicio) {
		// The lock is taken before startService, so the CPU cannot sleep between the broadcast
		// ending and the worker thread starting.
		getBloqueo(context).acquire();
		context.startService(new Intent(context, servicio));
	}

	public WakefulIntentService(String name) {
		super(name);
	}

	@Override
	final protected void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock lock = getBloqueo(this);
			if (lock.isHeld()) lock.release();
		}
	}
}
