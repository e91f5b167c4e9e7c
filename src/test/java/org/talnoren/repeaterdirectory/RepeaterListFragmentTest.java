/*
 * Checks the Nearby list: a progress dialog waits for a fix, a fix fills the list nearest first
 * with direction and distance, and a row starts the detail screen for result. A second fix close
 * to the first keeps the running search until the filter screen returns, and missing providers or
 * a missing fix end in error dialogs. Fixes are fed through Robolectric's shadow location manager;
 * start() launches the main activity and takes the fragment by its "nearby" tag.
 */
package org.talnoren.repeaterdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(AppTestRunner.class)
public class RepeaterListFragmentTest {
	private ActivityController<RepeaterDirectoryActivity> controller;
	private RepeaterListFragment fragment;
	private ShadowLocationManager locationManager;
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Taking the shadow before any start lets a test turn providers off before the fragment
		// asks for location.
		locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	}

	private void start() {
		controller = TestUtil.startMain();
		fragment = (RepeaterListFragment) controller.get().getSupportFragmentManager().findFragmentByTag("nearby");
	}

	/**
	 * The adapter is fetched before the fix and must itself gain rows, so the fragment fills this
	 * same adapter rather than setting a new one.
	 */
	private ListAdapter listAfterFix(double lat, double lon) {
		final ListAdapter adapter = fragment.getListAdapter();
		locationManager.simulateLocation(TestUtil.fix(lat, lon));
		TestUtil.idleUntil("nearby list", () -> adapter.getCount() > 0);
		return adapter;
	}

	@Test
	public void fixListsRepeatersNearestFirstAndRowOpensDetail() {
		start();
		// Before any fix the latest dialog is the progress dialog, and it closes once rows arrive.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		ListAdapter adapter = listAfterFix(39.76, -84.19);
		assertFalse(progress.isShowing());
		ListView list = fragment.getListView();
		View first = adapter.getView(0, null, list);
		assertEquals("W8DAY 146.64 (146.04)", TestUtil.text(first, android.R.id.text1));
		assertEquals("Dayton Downtown", TestUtil.text(first, android.R.id.text2));
		// A row reads callsign, output frequency and input in parentheses; the distance view holds
		// a direction letter and miles to one decimal, e.g. S 5.0 mi for the third row.
		assertEquals("N 0.0 mi", TestUtil.text(first, R.id.textview_distance));
		assertEquals("W8DAY 147.015 (147.615)", TestUtil.text(adapter.getView(1, null, list), android.R.id.text1));
		View third = adapter.getView(2, null, list);
		assertEquals("K8KET 145.35 (144.75)", TestUtil.text(third, android.R.id.text1));
		assertEquals("S 5.0 mi", TestUtil.text(third, R.id.textview_distance));

		// Clicking the third row starts the detail screen with request code 2001 and its repeater
		// id 4 in the "id" extra.
		list.performItemClick(third, 2, adapter.getItemId(2));
		ShadowActivity.IntentForResult detail = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(RepeaterDetailDialogActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(2001, detail.requestCode);
		assertEquals(4, detail.intent.getIntExtra("id", 0));
	}

	@Test
	public void nearFixKeepsListUntilFilterChanges() {
		start();
		listAfterFix(39.76, -84.19);
		Loader search = fragment.getLoaderManager().getLoader(0);

		// the location manager holds back fixes within 500 m; the fragment's own rule is met directly
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 0.003 degrees of latitude is about 333 m, inside 500 m; getting back the same loader
		// object shows no new search started.
		fragment.onLocationChanged(TestUtil.fix(39.763, -84.19));
		assertSame(search, fragment.getLoaderManager().getLoader(0));

		controller.pause();
		// Returning from the filter screen (2000, RESULT_OK) makes the same near fix start a new
		// search, so a filter change forces one without any movement.
		shadowOf(controller.get()).callOnActivityResult(2000, Activity.RESULT_OK, null);
		controller.resume();
		fragment.onLocationChanged(TestUtil.fix(39.763, -84.19));
		assertNotSame(search, fragment.getLoaderManager().getLoader(0));
	}

	@Test
	public void noProviderFailsAtOnceAndNoFixTimesOut() {
		// With both providers off the error shows at once during the start, with no waiting for a
		// fix.
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		start();
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.message_location_unavailable), shadowOf(error).getMessage().toString());
		controller.pause().stop().destroy();

		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		start();
		// At 59 s the progress dialog is still the latest and one more second brings the timeout
		// error, so the timeout falls between 59 and 60 s after the start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.message_location_timeout), shadowOf(error).getMessage().toString());
	}
}
