/*
 * Lists repeater towers near the device's current position. Resuming registers network and GPS
 * updates and arms a 60-second timeout. A fix dismisses the dialog and cancels the timeout. If the
 * fix has moved more than 500 m and is better than the last one, it restarts loader 0 with its
 * latitude and longitude. The loader queries a proximity URI built from those values. The finished
 * cursor is swapped into an adapter whose rows are formatted by TowerCursorBinder.
 */
package org.talnoren.repeaterdirectory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class RepeaterListFragment extends ListFragment implements LocationListener,
		LoaderCallbacks<Cursor> {
	/**
	 * Static, so it is shared by every instance; removeCallbacksAndMessages(null) on it cancels
	 * anything posted through it, not only this fragment's timeout.
	 */
	private static Handler handler = new Handler();

	private SimpleCursorAdapter adapter;
	private LocationManager locationManager;
	private Location lastLocation;
	/**
	 * Holds either the waiting-for-location progress dialog or the last error dialog, so a later
	 * fix or error dismisses whichever one is on screen.
	 */
	private Dialog progressDialog;

	/**
	 * Requests location updates from the LocationManager
	 */
	private void requestLocationUpdates() {

		if (locationManager != null) {
			boolean gpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// Clears any earlier registration, so only the providers enabled now deliver to this
			// listener.
			locationManager.removeUpdates(this);

			if (networkEnabled) {
				// Asks for updates at most every 60 seconds or 500 m, matching the 500 m reload
				// threshold in onLocationChanged.
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER,
						60000L,
						500.0F, this);
			}

			if (gpsEnabled) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER,
						60000L,
						500.0F, this);
			}

			if (gpsEnabled || networkEnabled) {
				// Show a timeout error if no location arrives in time
				LocationTimeoutTask timeoutTask = new LocationTimeoutTask(this);
				// Each call posts another timeout; onLocationChanged and onPause remove all
				// pending ones.
				handler.postDelayed(timeoutTask,
						60000L);
			} else {
				// With neither provider enabled, the error replaces the progress dialog and no
				// updates stay registered.
				showErrorDialog(R.string.message_location_unavailable);
				locationManager.removeUpdates(this);
			}
		}
	}

	/**
	 * Show an error dialog with the specified message
	 */
	void showErrorDialog(int message) {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		AlertDialog dialog = builder.create();
		dialog.setTitle(getString(R.string.title_location_unavailable));
		dialog.setMessage(getString(message));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.label_ok), new DismissDialogListener());
		dialog.show();

		// Stored in progressDialog so that a later location fix also dismisses this error.
		progressDialog = dialog;
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Example: lat 40.5 and lon -74.25 give .../ProximityTowers/40.5/-74.25; args must carry
		// both keys, as onLocationChanged puts them.
		StringBuilder uriBuilder = new StringBuilder(
				"content://org.talnoren.repeaterdirectory.latlonsearch/ProximityTowers");

		// Append the latitude and longitude
		uriBuilder.append("/").append(args.getDouble("lat")).append("/")
				.append(args.getDouble("lon"));

		// Create the cursor loader
		return new CursorLoader(getActivity(), Uri.parse(uriBuilder.toString()), null, null, null, null);
	}

	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);

		((SherlockFragmentActivity) getActivity())
				.setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Create an empty adapter we will use to display the loaded data.
		adapter = new SimpleCursorAdapter(getActivity(), R.layout.listitem, null,
				new String[] { "Call_Sign", "text2", "distance" }, new int[] {
						android.R.id.text1, android.R.id.text2,
						R.id.textview_distance }, 0);

		adapter.setViewBinder(new TowerCursorBinder());
		setListAdapter(adapter);

		// Null makes the first fix after creation always trigger a load.
		lastLocation = null;

		// Show a progress dialog while waiting for a location
		progressDialog = ProgressDialog.show(getActivity(), null,
				getString(R.string.message_progress_location), true, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		// Get a reference to the LocationManager
		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
	}

	/**
	 * Handle the user clicking on an item in the list
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Only positive row ids open the detail screen; the result returns to the activity under
		// request code 2001.
		if (id > 0) {
			Intent dialogIntent = new Intent(getActivity(),
					RepeaterDetailDialogActivity.class);

			dialogIntent.putExtra("id",
					(int) id);
			getActivity().startActivityForResult(dialogIntent,
					2001);
		}
	}

	/**
	 * Handle a location change notification from the LocationManager
	 */
	@Override
	public void onLocationChanged(Location location) {

		// Dispose the progress dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Cancel the location request timeout handler
		handler.removeCallbacksAndMessages(null);

		// Reloads only on the first fix, or after moving more than 500 m, and only when
		// LocationUtils rates the fix better than the last one used.
		if ((lastLocation == null || location.distanceTo(lastLocation) > 500)
				&& LocationUtils.isBetterLocation(location, lastLocation)) {
			lastLocation = location;

			// Get nearby towers
			Bundle args = new Bundle();
			args.putDouble("lat", location.getLatitude());
			args.putDouble("lon", location.getLongitude());

			((SherlockFragmentActivity) getActivity())
					.setSupportProgressBarIndeterminateVisibility(true);
			// restartLoader rather than initLoader, so the new coordinates replace those of any
			// existing loader.
			getLoaderManager().restartLoader(0, args, this);
		}
	}

	@Override
	public void onPause() {

		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}

		// Cancel the location request timeout handler
		handler.removeCallbacksAndMessages(null);

		super.onPause();
	}

	@Override
	public void onProviderDisabled(String provider) {
		requestLocationUpdates();
	}

	@Override
	public void onProviderEnabled(String provider) {
		requestLocationUpdates();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (((RepeaterDirectoryActivity) getActivity())
				.consumeFilterChanged()) {
			// A changed filter clears the last location, so the next fix reloads even without
			// movement.
			lastLocation = null;
		}

		requestLocationUpdates();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
