/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps), which needs Google Play
 * services to draw and cannot run here. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator: at zoom z the world is 256 * 2^z pixels wide, and the camera's target is the
 * centre of a view of the given size.
 */
public final class Projection {
	private final double worldSize;
	private final double centerX;
	private final double centerY;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.worldSize = 256.0 * Math.pow(2.0, camera.zoom);
		this.centerX = worldX(camera.target.longitude);
		this.centerY = worldY(camera.target.latitude);
		this.width = width;
		this.height = height;
	}

	private double worldX(double longitude) {
		return (longitude + 180.0) / 360.0 * worldSize;
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * worldSize;
	}

	private LatLng fromWorld(double x, double y) {
		double longitude = x / worldSize * 360.0 - 180.0;
		// wrap into [-180, 180)
		longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / worldSize))));
		return new LatLng(latitude, longitude);
	}

	PointF toScreenLocation(LatLng location) {
		return new PointF((float) (worldX(location.longitude) - centerX + width / 2.0),
				(float) (worldY(location.latitude) - centerY + height / 2.0));
	}

	public VisibleRegion getVisibleRegion() {
		LatLng southwest, northeast;
		if (width >= worldSize) {
			southwest = new LatLng(fromWorld(0, centerY + height / 2.0).latitude, -180.0);
			northeast = new LatLng(fromWorld(0, centerY - height / 2.0).latitude, 180.0);
		} else {
			southwest = fromWorld(centerX - width / 2.0, centerY + height / 2.0);
			northeast = fromWorld(centerX + width / 2.0, centerY - height / 2.0);
		}
		return new VisibleRegion(new LatLngBounds(southwest, northeast));
	}
}
