/*
 * Location listener whose only effect is to copy each new fix's latitude and longitude into
 * Global's shared fields.
 */
package com.jaldeno;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

// Guarda en Global cada nueva posición del móvil
public class Localizador implements LocationListener {

	@Override
	public void onLocationChanged(Location loc) {
		Global.latitud = loc.getLatitude();
		Global.longitud = loc.getLongitude();
	}

	/**
	 * Provider and status events change nothing, so Global keeps the last fix.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
}
