/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps), which needs Google Play
 * services to draw and cannot run here. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map on its view: a camera, markers as child views placed by the projection, and the
 * listeners the app sets. Camera updates apply at once.
 */
public final class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final FrameLayout view;
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera;
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	/**
	 * The last fix from the location source, where a real map draws its location dot.
	 */
	private Location myLocation;

	private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
		}
	};

	/**
	 * A click on a marker's view is a tap on the marker.
	 */
	private final View.OnClickListener markerClick = new View.OnClickListener() {
		@Override
		public void onClick(View markerView) {
			if (markerClickListener != null) {
				markerClickListener.onMarkerClick((Marker) markerView.getTag());
			}
		}
	};

	GoogleMap(FrameLayout view, CameraPosition camera) {
		this.view = view;
		this.camera = camera;
		// A new size shows another region, which the map reports as a camera change once laid out.
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
					GoogleMap.this.view.post(new Runnable() {
						@Override
						public void run() {
							cameraChanged();
						}
					});
				}
			}
		});
	}

	private void place(View markerView, Projection projection) {
		PointF point = projection.toScreenLocation(((Marker) markerView.getTag()).getPosition());
		markerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		markerView.setX(point.x - markerView.getMeasuredWidth() / 2f);
		markerView.setY(point.y - markerView.getMeasuredHeight());
	}

	private void cameraChanged() {
		Projection projection = getProjection();
		for (int i = 0; i < view.getChildCount(); i++) {
			place(view.getChildAt(i), projection);
		}
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
		}
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight());
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		ImageView markerView = new ImageView(view.getContext());
		Marker marker = new Marker(markerView, options);
		markerView.setOnClickListener(markerClick);
		view.addView(markerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		place(markerView, getProjection());
		return marker;
	}

	public void clear() {
		view.removeAllViews();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.applyTo(camera);
		cameraChanged();
	}

	/**
	 * Nothing is animated: the camera moves at once, as in moveCamera.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setLocationSource(LocationSource source) {
		if (myLocationEnabled && locationSource != null) {
			locationSource.deactivate();
		}
		locationSource = source;
		if (myLocationEnabled && locationSource != null) {
			locationSource.activate(locationListener);
		}
	}

	/**
	 * While enabled, the location source is active and feeds the map its fixes.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled != myLocationEnabled && locationSource != null) {
			if (enabled) {
				locationSource.activate(locationListener);
			} else {
				locationSource.deactivate();
			}
		}
		myLocationEnabled = enabled;
	}
}
