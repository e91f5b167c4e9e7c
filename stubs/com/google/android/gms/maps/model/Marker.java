/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps), which needs Google Play
 * services to draw and cannot run here. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A marker is an image view on the map's view, with its icon and its title as content
 * description; the map places it at its position.
 */
public final class Marker {
	private final ImageView view;
	private final LatLng position;
	private final String title;

	public Marker(ImageView view, MarkerOptions options) {
		this.view = view;
		this.position = options.position;
		this.title = options.title;
		if (options.icon != null) {
			view.setImageResource(options.icon.resourceId);
		}
		view.setContentDescription(title);
		view.setTag(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void remove() {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
