/*
 * Takes the filter screen through one round trip: the map tab is loaded first, the screen shows
 * the default filter and band choices, changed band boxes reach the bands table when the screen
 * pauses, and handing its result back to the main activity reloads the map. A second pass that
 * clears the last band checks that an empty choice is still stored and a message toast appears.
 */
package org.talnoren.repeaterdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FilterPreferenceActivityTest {

	/**
	 * Reads active band ids straight from the bands table in _id order, so the asserts compare
	 * against what pause wrote.
	 */
	private static List<Integer> activeBands(Activity activity) {
		List<Integer> bands = new ArrayList<Integer>();
		Cursor cursor = RepeaterDatabase.getInstance(activity).getDatabase()
				.query("bands", new String[] {"_id"}, "Band_Active = 1", null, null, null, "_id");
		while (cursor.moveToNext()) {
			bands.add(cursor.getInt(0));
		}
		cursor.close();
		return bands;
	}

	private static CheckBoxPreference band(FilterPreferenceActivity filter, int id) {
		return (CheckBoxPreference) filter.findPreference("band_" + id);
	}

	@Test
	public void bandChoicesAreWrittenOnLeavingAndTheMapLoadsThemAgain() {
		ActivityController<RepeaterDirectoryActivity> main = TestUtil.startMain();
		((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("map");
		final ViewGroup map = (ViewGroup) ((ViewGroup) main.get().getSupportFragmentManager().findFragmentByTag("map").getView()).getChildAt(0);
		// The first map load must finish here, so the single view at the end comes from the reload
		// and not from an unfinished first load.
		TestUtil.idleUntil("markers", () -> map.getChildCount() > 1);

		main.pause();
		ActivityController<FilterPreferenceActivity> controller = Robolectric.buildActivity(FilterPreferenceActivity.class).setup();
		FilterPreferenceActivity filter = controller.get();
		assertTrue(((CheckBoxPreference) filter.findPreference("filter_open")).isChecked());
		assertFalse(((CheckBoxPreference) filter.findPreference("filter_weather")).isChecked());
		// Band 3 is shown disabled and unchecked, with the registered-version suffix in its title.
		CheckBoxPreference premium = band(filter, 3);
		assertFalse(premium.isEnabled());
		assertFalse(premium.isChecked());
		assertEquals("70 cm (Registered version)", premium.getTitle().toString());
		assertTrue(band(filter, 4).isEnabled());
		assertTrue(band(filter, 4).isChecked());
		assertEquals("2 m", band(filter, 4).getTitle().toString());

		band(filter, 4).setChecked(false);
		band(filter, 5).setChecked(true);
		// Clicking the boxes writes nothing yet; the choices reach the database only when the
		// screen pauses.
		controller.pause();
		assertEquals(List.of(5), activeBands(filter));

		// 2000 is the request code the menu uses for the filter screen; delivering RESULT_OK
		// between pause and resume is what makes the main activity load the map again.
		shadowOf(main.get()).callOnActivityResult(2000, Activity.RESULT_OK, null);
		main.resume();
		// With only band 5 active the map holds a single view, described "11,1".
		TestUtil.idleUntil("10 m sites", () -> map.getChildCount() == 1
				&& map.getChildAt(0).getContentDescription().toString().equals("11,1"));

		ActivityController<FilterPreferenceActivity> again = Robolectric.buildActivity(FilterPreferenceActivity.class).setup();
		band(again.get(), 5).setChecked(false);
		again.pause();
		// Clearing the only active band still writes an empty set rather than keeping the old one.
		assertEquals(List.of(), activeBands(again.get()));
		assertEquals(filter.getString(R.string.message_no_bands), ShadowToast.getTextOfLatestToast());
	}
}
