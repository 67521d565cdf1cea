/*
 * Re-creates the repeating ReceptorAlarma alarm on every broadcast it receives, with the same
 * timings and PendingIntent that Principal.onCreate uses.
 */
package com.jaldeno;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class ReceptorBoot extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		AlarmManager mgr=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i=new Intent(context, ReceptorAlarma.class);
		PendingIntent pi=PendingIntent.getBroadcast(context, 0, i, 0);
        // Reads Global.primera_notif and Global.intervalo_notif without calling
        // Global.cargarPreferencias first.
        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                         SystemClock.elapsedRealtime() + Global.primera_notif,
                         Global.intervalo_notif, pi);
	}
}
