/*
 * Opens the detail screen for two repeaters by id, checks its title and fields, then the result it
 * returns for OK and for view-on-map. Handing the view-on-map result to the main activity under
 * request code 2001 must switch to the map tab and centre the camera on that repeater.
 */
package org.talnoren.repeaterdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class RepeaterDetailDialogActivityTest {

	/**
	 * Passes the repeater id in the "id" extra and runs setup so the views are filled before they
	 * are read.
	 */
	private static RepeaterDetailDialogActivity detail(Activity caller, int id) {
		Intent intent = new Intent(caller, RepeaterDetailDialogActivity.class).putExtra("id", id);
		return Robolectric.buildActivity(RepeaterDetailDialogActivity.class, intent).setup().get();
	}

	@Test
	public void detailShowsRepeaterAndViewOnMapShowsItOnTheMapTab() {
		ActivityController<RepeaterDirectoryActivity> main = TestUtil.startMain();

		RepeaterDetailDialogActivity mobile = detail(main.get(), 10);
		assertEquals("KD8MOB Details", mobile.getTitle().toString());
		assertEquals("146.85", TestUtil.text(mobile, R.id.value_output_frequency));
		// For repeater 10 the input field holds the word Simplex instead of a frequency.
		assertEquals("Simplex", TestUtil.text(mobile, R.id.value_input_frequency));
		mobile.findViewById(R.id.button_ok).performClick();
		assertTrue(mobile.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mobile).getResultCode());
		// OK finishes with RESULT_OK and the map extra false.
		assertFalse(shadowOf(mobile).getResultIntent().getBooleanExtra("map", false));

		RepeaterDetailDialogActivity kettering = detail(main.get(), 4);
		assertEquals("K8KET Details", kettering.getTitle().toString());
		String[] values = {"2 m", "Kettering", "145.35", "144.75", "Kettering ARC", "Weather net nightly", "118.8"};
		int[] views = {R.id.value_band, R.id.value_location, R.id.value_output_frequency, R.id.value_input_frequency,
				R.id.value_sponsor, R.id.value_repeater_notes, R.id.value_ctcss_tones};
		for (int i = 0; i < views.length; i++) {
			assertEquals(values[i], TestUtil.text(kettering, views[i]));
		}
		kettering.findViewById(R.id.button_view_map).performClick();
		Intent result = shadowOf(kettering).getResultIntent();
		assertTrue(result.getBooleanExtra("map", false));
		// View on map sets map true and returns the same id, and this intent is what the main
		// activity receives below.
		assertEquals(4, result.getIntExtra("id", 0));

		main.pause();
		shadowOf(main.get()).callOnActivityResult(2001, Activity.RESULT_OK, result);
		main.resume();
		assertEquals("map", ((TabHost) main.get().findViewById(android.R.id.tabhost)).getCurrentTabTag());
		TowerMapFragment map = (TowerMapFragment) main.get().getSupportFragmentManager().findFragmentByTag("map");
		// The camera target equals the coordinates that ExactTowersByLatLon matches to repeater 4
		// in ContentProvidersTest.
		assertEquals(new LatLng(39.6895, -84.1688), map.getMap().getCameraPosition().target);
	}
}
