package com.jaldeno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Lo disparan las alarmas de Principal y ReceptorBoot: pasa el trabajo a GestorNotificaciones
public class ReceptorAlarma extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		WakefulIntentService.enviarTrabajo(context, GestorNotificaciones.class);
	}
}
