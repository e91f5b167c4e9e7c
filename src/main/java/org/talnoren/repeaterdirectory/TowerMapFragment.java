/*
 * Shows towers from the towers content URI as map markers, keeping only those inside the visible
 * region. Each camera change re-attaches loader 0 with initLoader, which re-delivers the existing
 * cursor so updateMarkers checks it against the new bounds. The fragment is also the map's
 * location source, forwarding fixes to the my-location layer and recentring unless the camera was
 * moved in the last 30 seconds. A location selected in the activity becomes the search centre and
 * is drawn with a red icon.
 */
package org.talnoren.repeaterdirectory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class TowerMapFragment extends SupportMapFragment implements LocationListener, 
		LoaderCallbacks<Cursor>, OnCameraChangeListener, OnMarkerClickListener, LocationSource {
	private LocationManager locationManager;
	/**
	 * Time of the last camera move away from the device's position, whether by the user or by
	 * code; onLocationChanged does not recentre within 30 seconds of it, and 0 means no move yet.
	 */
	private long lastMoveTime;
	/**
	 * Listener handed over by the map in activate; it is null after deactivate, and then fixes are
	 * not forwarded.
	 */
	private LocationSource.OnLocationChangedListener mapListener;
	
	/**
	 * Last fix the camera was centred on; it changes only when a recentre happens, so both the 500
	 * m check and isBetterLocation compare against it.
	 */
	private Location lastLocation;
	private Toast zoomToast;
	/**
	 * Markers are keyed by cursor position, not tower id, so the map must be cleared whenever a
	 * different cursor may be delivered.
	 */
	private SparseArray<Marker> markers = new SparseArray<Marker>();
	
	/**
	 * Location selected in the activity; a tower at exactly this point gets the red icon and keeps
	 * its marker even outside the visible region.
	 */
	private LatLng lastSearchCenter;
	
	private void updateMarkers(Cursor cursor) {
		GoogleMap map = getMap();
		RepeaterDirectoryActivity activity = (RepeaterDirectoryActivity)getActivity();
		
		// Below zoom 6.5, all markers are cleared and zoomToast is shown instead.
		if (map != null && map.getCameraPosition().zoom >= 6.5F) {
			if (zoomToast.getView().isShown()) {
				zoomToast.cancel();
			}
			
			// A null, closed or empty cursor, as on loader reset, clears all markers.
			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
				
				while (true) {
					// Columns 2 and 3 are latitude and longitude; columns 0 and 1 go into the
					// title as id,count for onMarkerClick.
					LatLng location = new LatLng(cursor.getDouble(2), cursor.getDouble(3));
					int cursorPosition = cursor.getPosition();
					Marker marker = markers.get(cursorPosition);
					
					if (bounds.contains(location) && !location.equals(lastSearchCenter)) {

						// An existing marker is left as it is, so its icon does not change until
						// the map is cleared.
						if (marker == null) {
							MarkerOptions markerOptions = new MarkerOptions()
									.position(location)
									.title(cursor.getInt(0) + "," + cursor.getInt(1))
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.tower));
	
							markers.put(cursorPosition, map.addMarker(markerOptions));
						}
					} else if (location.equals(lastSearchCenter)) {

						if (marker == null) {
							MarkerOptions markerOptions = new MarkerOptions()
									.position(location)
									.title(cursor.getInt(0) + "," + cursor.getInt(1))
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.tower_red));
	
							markers.put(cursorPosition, map.addMarker(markerOptions));
						}
					} else if (marker != null) {
						marker.remove();
						markers.delete(cursorPosition);
					}
					
					if (!cursor.moveToNext()) {
						break;
					}
				}
			} else {
				clearMarkers(map);
			}
		} else if (map != null) {
			zoomToast.show();
			clearMarkers(map);
		}
		
		activity.setSupportProgressBarIndeterminateVisibility(false);
	}
	
	private void clearMarkers(GoogleMap map) {
		map.clear();
		markers.clear();
	}

	/**
	 * Requests location updates from the LocationManager
	 */
	private void startLocationUpdates() {

		if (locationManager != null) {
			boolean gpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			locationManager.removeUpdates(this);

			// Updates every 2 seconds or 10 m keep the my-location dot current; recentring is
			// still limited by the 500 m and 30-second checks.
			if (networkEnabled) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER,
						2000L,
						10.0F, this);
			}

			if (gpsEnabled) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER,
						2000L,
						10.0F, this);
			}
		}
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), Uri.parse("content://org.talnoren.repeaterdirectory.towers/Towers"), null, null, null, null);
	}

	@Override
	public final void deactivate() {
		mapListener = null;
	}
	
	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
		updateMarkers(null);
	}

	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		updateMarkers(data);
		
	}

	@Override
	public final void activate(LocationSource.OnLocationChangedListener listener) {
		mapListener = listener;
	}
	
	/**
	 * Handle movement of the map camera
	 */
	@Override
	public final void onCameraChange(CameraPosition position) {
		GoogleMap map = getMap();
		
		if (map != null) {
			// Caps zoom at 13: a pinch to 15 is moved back to 13, which raises another camera
			// change.
			if (position.zoom > 13.0F) {
				map.moveCamera(CameraUpdateFactory.zoomTo(13.0F));
			}

			if (lastLocation != null) {
				float[] results = new float[4];
				Location.distanceBetween(position.target.latitude, 
						position.target.longitude, 
						lastLocation.getLatitude(), 
						lastLocation.getLongitude(), results);
				
				// Moving the view more than 500 m from the last centred fix counts as a camera
				// move and pauses recentring for 30 seconds.
				if (results[0] > 500.0F) {
					lastMoveTime = System.currentTimeMillis();
				}
			}
			
			// initLoader reuses the existing loader and, once the loader has data, delivers it
			// again, so the markers are refreshed for the new bounds.
			getLoaderManager().initLoader(0, null, this);
		}
	}
	
	/**
	 * Handle a user clicking on a marker
	 */
	@Override
	public final boolean onMarkerClick(Marker marker) {
		String[] values = marker.getTitle().split(",");

		// The title is id,count: a count above 1, as in 12,3, opens the list dialog for tower 12
		// with request code 2002; otherwise the detail dialog opens with 2001.
		if (Integer.valueOf(values[1]) > 1) {
			Intent dialogIntent = new Intent(getActivity(), RepeaterListDialogActivity.class);
			
			dialogIntent.putExtra("id", Integer.valueOf(values[0]));
			getActivity().startActivityForResult(dialogIntent, 2002);
		} else {
			Intent dialogIntent = new Intent(getActivity(), RepeaterDetailDialogActivity.class);
			
			dialogIntent.putExtra("id", Integer.valueOf(values[0]));
			getActivity().startActivityForResult(dialogIntent, 2001);
		}
		
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		((RepeaterDirectoryActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);
		// restartLoader forces a fresh query when the activity is created; the spinner just shown
		// is hidden at the end of updateMarkers.
		getLoaderManager().restartLoader(0, null, this);
	}

	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		// Get a reference to the LocationManager
		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);

		zoomToast = Toast.makeText(getActivity().getApplicationContext(), R.string.message_zoomed_out, Toast.LENGTH_LONG);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (mapListener != null) {
			GoogleMap map = getMap();
			
			// Every better fix updates the my-location layer, but the camera only follows after
			// 500 m of movement and when the camera has not been moved in the last 30 seconds.
			if (map != null && LocationUtils.isBetterLocation(location, lastLocation)) {
				mapListener.onLocationChanged(location);
				
				if ((lastLocation == null || location.distanceTo(lastLocation) > 500.0F) 
						&& (lastMoveTime == 0L || System.currentTimeMillis() - lastMoveTime 
							> 30000L)) {
					
					lastLocation = location;
					map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
				}
			}
		}
	}

	@Override
	public void onPause() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}

		super.onPause();
	}

	@Override
	public void onProviderDisabled(String provider) {
		startLocationUpdates();
	}

	@Override
	public void onProviderEnabled(String provider) {
		startLocationUpdates();
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleMap map = getMap();
		RepeaterDirectoryActivity activity = (RepeaterDirectoryActivity)getActivity();
		LatLng selectedLocation = activity.getSelectedLocation();
		
		if (selectedLocation != null) {
			lastSearchCenter = selectedLocation;
			activity.resetSelection();
			
			if (map != null) {
				// When both latitude and longitude are 0 the camera stays put, but the search centre,
				// clearing and reload still take effect.
				if (selectedLocation.latitude != 0 || selectedLocation.longitude != 0) {
					map.animateCamera(CameraUpdateFactory.newLatLng(selectedLocation));
					lastMoveTime = System.currentTimeMillis();
				}
			
				// Clearing forces every marker, including the new centre's red one, to be
				// recreated when initLoader re-delivers the cursor.
				clearMarkers(map);
			}
			getLoaderManager().initLoader(0, null, this);
		} else if (activity.consumeFilterChanged()) {
			activity.setSupportProgressBarIndeterminateVisibility(true);
			
			if (map != null) {
				clearMarkers(map);
			}
			// A changed filter needs new rows, so the loader is restarted rather than reused; old
			// markers are cleared first because their position keys would no longer match.
			getLoaderManager().restartLoader(0, null, this);
		}
			
		if (map != null) {
			// The listeners and the location source are set on every resume; my-location is
			// enabled only when a location manager was obtained.
			map.setOnMarkerClickListener(this);
			map.setOnCameraChangeListener(this);
			map.setLocationSource(this);
			
			if (locationManager != null) {
				map.setMyLocationEnabled(true);
				map.getUiSettings().setMyLocationButtonEnabled(true);
				startLocationUpdates();
			}
		}
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
