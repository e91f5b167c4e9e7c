/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps), which needs Google Play
 * services to draw and cannot run here. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.location.Location;

/**
 * Gives the map its location fixes once the map activates it.
 */
public interface LocationSource {

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
