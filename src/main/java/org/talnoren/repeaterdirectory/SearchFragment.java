/*
 * Lets the user find repeaters either by picking a state and city from two spinners or by typing a
 * latitude and longitude, and shows matching towers in a list. Three loaders feed three cursor
 * adapters: id 2 loads states, id 3 loads the cities of one state, and id 1 loads towers near a
 * coordinate pair. Choosing a state restarts the city loader, and choosing a city restarts the
 * tower loader with that city's coordinates, so data flows states → cities → results. The chosen
 * spinner positions are saved in shared preferences under "previous_state" and "previous_city" and
 * restored when loads finish and on resume. Each restart turns the activity's progress indicator
 * on, and onLoadFinished turns it off.
 */
package org.talnoren.repeaterdirectory;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class SearchFragment
		extends Fragment
		implements LoaderManager.LoaderCallbacks<Cursor>, OnClickListener, OnItemClickListener, OnItemSelectedListener {

	/**
	 * resultsAdapter backs the result list (loader 1), stateAdapter the state spinner (loader 2)
	 * and cityAdapter the city spinner (loader 3); all start with no cursor and get data only
	 * through onLoadFinished.
	 */
	private SimpleCursorAdapter resultsAdapter, stateAdapter, cityAdapter;
	private View rootView;
	private SharedPreferences prefs;

	/**
	 * Any exception while reading or parsing either field, such as empty text or "abc", shows a
	 * toast and returns before the progress indicator or a load is started.
	 */
	private void searchByLatLon() {
		double lat, lon;

		try {
			lat = Double.parseDouble(((EditText) rootView.findViewById(R.id.edittext_lat)).getText().toString());
			lon = Double.parseDouble(((EditText) rootView.findViewById(R.id.edittext_lon)).getText().toString());
		} catch (Exception e) {

			Toast.makeText(getActivity(), "Incorrect Number Format", Toast.LENGTH_LONG).show();

			return;
		}

		((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);

		Bundle args = new Bundle();

		args.putDouble("lat", lat);
		args.putDouble("lon", lon);

		// restartLoader rather than initLoader, so a new coordinate pair discards the earlier
		// query instead of returning its cached cursor.
		getLoaderManager().restartLoader(1, args, this);
	}

	private void showCityFields() {
		rootView.findViewById(R.id.spinner_city).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.spinner_state).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.tablelayout_latlon).setVisibility(View.GONE);
	}

	private void showLatLonFields() {
		rootView.findViewById(R.id.spinner_city).setVisibility(View.GONE);
		rootView.findViewById(R.id.spinner_state).setVisibility(View.GONE);
		rootView.findViewById(R.id.tablelayout_latlon).setVisibility(View.VISIBLE);
	}

	/**
	 * Maps each loader id to a content URI and returns a loader with no projection, selection or
	 * sort order, so column order is whatever the provider returns.
	 */
	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String uri = null;

		switch (id) {
			case 1:
				double lat = args.getDouble("lat");
				double lon = args.getDouble("lon");

				// The doubles are appended with Java's string conversion, e.g. lat 32.0 and lon
				// -117.5 give ".../ProximityTowers/32.0/-117.5".
				uri = "content://org.talnoren.repeaterdirectory.latlonsearch/ProximityTowers/" + lat + "/" + lon;

				break;

			case 2:
				uri = "content://org.talnoren.repeaterdirectory.citystate/States";

				break;

			case 3:
				// The state value comes from column 2 of the state cursor row chosen in
				// onItemSelected.
				uri = "content://org.talnoren.repeaterdirectory.citystate/Cities/" + args.getString("state");

				break;
		}

		return new CursorLoader(getActivity(), Uri.parse(uri), null, null, null, null);
	}

	/**
	 * Drops each adapter's reference to a cursor the loader is about to release, picking the
	 * adapter by the same ids used in onCreateLoader.
	 */
	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
			case 1:
				resultsAdapter.swapCursor(null);

				break;

			case 2:
				stateAdapter.swapCursor(null);

				break;

			case 3:
				cityAdapter.swapCursor(null);

				break;
		}
	}

	/**
	 * The saved spinner position is applied only after the new cursor is swapped in, because a
	 * spinner can select only rows its adapter already has; that selection is what leads on to the
	 * next load in the chain.
	 */
	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
			case 1:
				resultsAdapter.swapCursor(data);

				break;

			case 2:
				stateAdapter.swapCursor(data);
				((Spinner) rootView.findViewById(R.id.spinner_state)).setSelection(prefs.getInt("previous_state", 0));

				break;

			case 3:
				cityAdapter.swapCursor(data);
				((Spinner) rootView.findViewById(R.id.spinner_city)).setSelection(prefs.getInt("previous_city", 0));

				break;
		}

		((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Only the state list is loaded up front; city and tower loads begin from spinner selections
	 * or a search.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getLoaderManager().initLoader(2, null, this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.radio_city) {
			showCityFields();
		} else if (v.getId() == R.id.radio_latlon) {
			showLatLonFields();
		} else if (v.getId() == R.id.button_search) {
			searchByLatLon();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps this fragment instance, with its prefs and adapter fields, across activity
		// recreation.
		setRetainInstance(true);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Columns "Call_Sign", "text2" and "distance" must exist in the tower cursor; flag 0
		// registers no content observer, since fresh data arrives through the loader.
		resultsAdapter = new SimpleCursorAdapter(getActivity(), R.layout.listitem, null, new String[]{"Call_Sign", "text2", "distance"}, new int[]{android.R.id.text1, android.R.id.text2, R.id.textview_distance}, 0);

		resultsAdapter.setViewBinder(new TowerCursorBinder());

		stateAdapter = new SimpleCursorAdapter(getActivity(), R.layout.sherlock_spinner_dropdown_item, null, new String[]{"State_Name"}, new int[]{android.R.id.text1}, 0);

		cityAdapter = new SimpleCursorAdapter(getActivity(), R.layout.sherlock_spinner_dropdown_item, null, new String[]{"City"}, new int[]{android.R.id.text1}, 0);

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_search, container, false);

		rootView.findViewById(R.id.radio_city).setOnClickListener(this);
		rootView.findViewById(R.id.radio_latlon).setOnClickListener(this);
		rootView.findViewById(R.id.button_search).setOnClickListener(this);

		ListView lv = (ListView) rootView.findViewById(R.id.listview_results);

		lv.setAdapter(resultsAdapter);
		lv.setOnItemClickListener(this);

		// Both spinners share this fragment as listener; onItemSelected tells them apart by view
		// id.
		Spinner s = (Spinner) rootView.findViewById(R.id.spinner_state);

		s.setAdapter(stateAdapter);
		s.setOnItemSelectedListener(this);

		s = (Spinner) rootView.findViewById(R.id.spinner_city);

		s.setAdapter(cityAdapter);
		s.setOnItemSelectedListener(this);

		return rootView;
	}

	/**
	 * Only rows with a positive id open the detail screen; the id is narrowed to int for the "id"
	 * extra, and because the activity starts it, request code 2001 returns to the activity's
	 * result handler.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (id > 0) {
			Intent i = new Intent(getActivity(), RepeaterDetailDialogActivity.class);

			i.putExtra("id", (int) id);

			getActivity().startActivityForResult(i, 2001);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		Spinner s = (Spinner) parent;

		if (s.getId() == R.id.spinner_state) {
			Cursor c = stateAdapter.getCursor();

			// Positions the cursor on the selected row so the column reads below return that row's
			// values.
			c.moveToPosition(pos);

			// A new state index resets the saved city to 0, since the old city index belonged to
			// the previous state's list; reselecting the same state leaves the saved city alone so
			// it can be restored.
			if (prefs.getInt("previous_state", 0) != pos) {
				prefs.edit().putInt("previous_state", pos).commit();

				prefs.edit().putInt("previous_city", 0).commit();
			}

			((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);

			Bundle args = new Bundle();

			// Column 2 of the state row becomes the path segment of the cities URI.
			args.putString("state", c.getString(2));

			getLoaderManager().restartLoader(3, args, this);
		} else if (s.getId() == R.id.spinner_city) {
			Cursor c = cityAdapter.getCursor();

			c.moveToPosition(pos);

			if (prefs.getInt("previous_city", 0) != pos) {
				prefs.edit().putInt("previous_city", pos).commit();
			}

			((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);

			Bundle args = new Bundle();

			// Columns 2 and 3 of the city row are read as latitude and longitude, feeding the same
			// tower loader as a typed search.
			args.putDouble("lat", c.getDouble(2));
			args.putDouble("lon", c.getDouble(3));

			getLoaderManager().restartLoader(1, args, this);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Restores the mode shown by the radio buttons; in lat/lon mode it searches again with the
	 * fields' current text, which shows the format toast if they are empty.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (((RadioButton) rootView.findViewById(R.id.radio_latlon)).isChecked()) {
			showLatLonFields();

			searchByLatLon();
		} else {
			showCityFields();

			((Spinner) rootView.findViewById(R.id.spinner_state)).setSelection(prefs.getInt("previous_state", 0));

			Spinner s = (Spinner) rootView.findViewById(R.id.spinner_city);

			s.setSelection(prefs.getInt("previous_city", 0));

			// re-run the city search when the activity reports a change
			if (((RepeaterDirectoryActivity) getActivity()).consumeFilterChanged()) {
				// The spinner itself is passed as parent so the city branch runs and restarts
				// loader 1 for the current city, even though the selection did not change.
				onItemSelected(s, s.getSelectedView(), s.getSelectedItemPosition(), s.getSelectedItemId());
			}
		}
	}
}
