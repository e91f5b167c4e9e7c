/*
 * Drives the search tab under Robolectric and checks the first row of the results list for each
 * way of searching. Each test starts the main screen and opens the tab that holds the spinners and
 * coordinate fields. firstResultAfter records the list's first item, runs an action, then pumps
 * the main looper until a different item object is first, because loaders deliver their results
 * from other threads. The tests also check that the chosen state is saved to default preferences
 * and restored, and that bad numbers only raise a toast.
 */
package org.talnoren.repeaterdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SearchFragmentTest {
	private RepeaterDirectoryActivity activity;
	private TabHost tabHost;

	@Before
	public void setUp() {
		activity = TestUtil.startMain().get();
		tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		// The second tab must be showing before any test looks up the spinners, fields or results
		// list it holds.
		tabHost.getTabWidget().getChildTabViewAt(1).performClick();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String firstResultAfter(Runnable action) {
		final ListView results = (ListView) view(R.id.listview_results);
		// With an empty list, before is null, so the wait ends on the first row of any load.
		// Otherwise it needs a different object, so a list still showing the previous load does
		// not pass.
		final Object before = results.getAdapter().getCount() > 0 ? results.getAdapter().getItem(0) : null;
		action.run();
		TestUtil.idleUntil("results", () -> results.getAdapter().getCount() > 0
				&& results.getAdapter().getItem(0) != before);
		// A row view is built fresh at position 0, and its text1 holds the call sign with
		// frequencies, e.g. "W8DAY 146.64 (146.04)".
		return TestUtil.text(results.getAdapter().getView(0, null, results), android.R.id.text1);
	}

	private static String selected(Spinner spinner, String column) {
		// Spinner items are cursor rows, and getColumnIndexOrThrow fails the test if the named
		// column is missing.
		android.database.Cursor row = (android.database.Cursor) spinner.getSelectedItem();
		return row.getString(row.getColumnIndexOrThrow(column));
	}

	@Test
	public void cityModeSearchesNearTheChosenCityOfTheChosenState() {
		final Spinner states = (Spinner) view(R.id.spinner_state);
		final Spinner cities = (Spinner) view(R.id.spinner_city);
		// An empty action just waits for the first load.
		assertEquals("W8DAY 146.64 (146.04)", firstResultAfter(() -> { }));
		assertEquals("Ohio", selected(states, "State_Name"));
		assertEquals("Dayton", selected(cities, "City"));

		// Picking state position 1 reloads the cities, selects Indianapolis and reruns the search,
		// and the position is stored under "previous_state".
		assertEquals("W9IND 146.88 (146.28)", firstResultAfter(() -> states.setSelection(1)));
		assertEquals("Indianapolis", selected(cities, "City"));
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("previous_state", 0));

		// Leaving the tab and returning rebuilds the search views. Waiting for position 1 rather
		// than 0 proves the saved state is applied again.
		tabHost.setCurrentTabByTag("nearby");
		tabHost.setCurrentTabByTag("search");
		TestUtil.idleUntil("restored state", () -> ((Spinner) view(R.id.spinner_state)).getSelectedItemPosition() == 1);
	}

	@Test
	public void latLonModeSearchesEachPointAnew() {
		view(R.id.radio_latlon).performClick();
		assertEquals(View.GONE, view(R.id.spinner_state).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.tablelayout_latlon).getVisibility());

		// Each new point must replace the first row, so the second search cannot pass on the first
		// one's results.
		assertEquals("W8DAY 146.64 (146.04)", firstResultAfter(() -> search("39.76", "-84.19")));
		assertEquals("W8SPF 146.94", firstResultAfter(() -> search("39.92", "-83.81")));
	}

	@Test
	public void badNumberShowsToastAndSearchesNothing() {
		view(R.id.radio_latlon).performClick();
		// A good search first makes loader 1 exist. Its object is kept to show that the bad inputs
		// below start no new load.
		search("39.76", "-84.19");
		shadowOf(Looper.getMainLooper()).idle();
		SearchFragment fragment = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("search");
		Object search = fragment.getLoaderManager().getLoader(1);
		for (String[] fields : new String[][] {{"", "-84.19"}, {"39.76", "abc"}}) {
			// Cleared so the toast read below comes from this input alone.
			ShadowToast.reset();
			search(fields[0], fields[1]);
			assertEquals("Incorrect Number Format", ShadowToast.getTextOfLatestToast());
			assertSame(search, fragment.getLoaderManager().getLoader(1));
		}
	}

	/**
	 * Only fills the fields and clicks, and callers pump the looper as they need.
	 */
	private void search(String lat, String lon) {
		((EditText) view(R.id.edittext_lat)).setText(lat);
		((EditText) view(R.id.edittext_lon)).setText(lon);
		view(R.id.button_search).performClick();
	}
}
