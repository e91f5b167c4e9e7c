/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps), which needs Google Play
 * services to draw and cannot run here. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A fragment holding one map. The map and its view are made with the fragment's first view and
 * kept, with camera and markers, while the fragment is detached and attached again.
 */
public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (map == null) {
			GoogleMapOptions options = getArguments() != null ? (GoogleMapOptions) getArguments().getParcelable("MapOptions") : null;
			CameraPosition camera = options != null && options.getCamera() != null
					? options.getCamera() : new CameraPosition(new LatLng(0, 0), 2.0F, 0, 0);
			map = new GoogleMap(new FrameLayout(getActivity()), camera);
		} else if (map.view.getParent() != null) {
			((ViewGroup) map.view.getParent()).removeView(map.view);
		}
		return map.view;
	}

	/**
	 * Null until the fragment's view exists.
	 */
	public final GoogleMap getMap() {
		return map;
	}
}
