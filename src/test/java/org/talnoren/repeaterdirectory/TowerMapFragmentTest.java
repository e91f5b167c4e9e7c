/*
 * Drives the map tab: setUp starts the main screen, selects "map", takes the fragment's GoogleMap
 * and waits for markers to appear. Markers are image views inside the fragment view's first child,
 * each titled "a,b" in its content description. sitesInView queries the towers provider and keeps
 * the rows whose coordinates fall inside the camera's visible bounds, so shown markers can be
 * compared with the sites that should be shown. The tests cover the zoom limits, redrawing on
 * camera moves, recentring on GPS fixes, and a marker tap through the list and detail dialogs back
 * to a red marker.
 */
package org.talnoren.repeaterdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class TowerMapFragmentTest {
	private ActivityController<RepeaterDirectoryActivity> controller;
	private RepeaterDirectoryActivity activity;
	private GoogleMap map;

	@Before
	public void setUp() {
		controller = TestUtil.startMain();
		activity = controller.get();
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("map");
		map = ((TowerMapFragment) activity.getSupportFragmentManager().findFragmentByTag("map")).getMap();
		// Markers are added after a load on another thread, so the looper is pumped until the
		// first one exists.
		TestUtil.idleUntil("markers", () -> markerView().getChildCount() > 0);
	}

	private ViewGroup markerView() {
		return (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("map").getView()).getChildAt(0);
	}

	/**
	 * The markers on the map by title.
	 */
	private Map<String, View> markers() {
		// TreeMap keys come out sorted, so keySet compares equal to sitesInView's TreeSet by
		// content.
		Map<String, View> markers = new TreeMap<String, View>();
		for (int i = 0; i < markerView().getChildCount(); i++) {
			markers.put(markerView().getChildAt(i).getContentDescription().toString(), markerView().getChildAt(i));
		}
		return markers;
	}

	private Set<String> sitesInView() {
		LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
		Set<String> titles = new TreeSet<String>();
		// Columns 0 and 1 make the title, and columns 2 and 3 are latitude and longitude.
		Cursor sites = activity.getContentResolver().query(Uri.parse("content://org.talnoren.repeaterdirectory.towers/Towers"), null, null, null, null);
		while (sites.moveToNext()) {
			if (bounds.contains(new LatLng(sites.getDouble(2), sites.getDouble(3)))) {
				titles.add(sites.getInt(0) + "," + sites.getInt(1));
			}
		}
		sites.close();
		return titles;
	}

	private int icon(String title) {
		// The drawable resource id the marker image came from tells tower_red from tower.
		return shadowOf(((ImageView) markers().get(title)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void markersShowSitesInViewUntilZoomedOut() {
		// The start camera is at zoom 8 over this point. Site "1,2" lies in view and "8,1" does
		// not, and exactly the in-view sites get markers.
		assertEquals(new LatLng(39.7589, -84.1917), map.getCameraPosition().target);
		assertEquals(8.0F, map.getCameraPosition().zoom, 0.0F);
		assertTrue(markers().containsKey("1,2"));
		assertFalse(markers().containsKey("8,1"));
		assertEquals(sitesInView(), markers().keySet());

		// At zoom 5 every marker is removed and a toast explains why.
		map.moveCamera(CameraUpdateFactory.zoomTo(5.0F));
		assertEquals(0, markerView().getChildCount());
		assertEquals("Zoomed out too far to show repeaters. Zoom in to see them.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraMoveRedrawsAndZoomIsClampedTo13() {
		// A pan east redraws at once: "8,1" appears and "1,2" goes, and the markers still match
		// the visible sites.
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(39.9612, -82.9988)));
		assertTrue(markers().containsKey("8,1"));
		assertFalse(markers().containsKey("1,2"));
		assertEquals(sitesInView(), markers().keySet());

		// Asking for 15 leaves the camera at 13.
		map.moveCamera(CameraUpdateFactory.zoomTo(15.0F));
		assertEquals(13.0F, map.getCameraPosition().zoom, 0.0F);
	}

	@Test
	public void fixFarAwayRecentresUnlessUserJustPanned() {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// A fix away from the centre moves the camera target onto it.
		shadowOf(locationManager).simulateLocation(TestUtil.fix(40.0395, -84.2033));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new LatLng(40.0395, -84.2033), map.getCameraPosition().target);

		// After a pan and ten seconds of looper time, a later fix still leaves the camera on the
		// panned point.
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(39.9612, -82.9988)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		shadowOf(locationManager).simulateLocation(TestUtil.fix(39.9242, -83.8088));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new LatLng(39.9612, -82.9988), map.getCameraPosition().target);

	}

	@Test
	public void siteOfSeveralListsThemAndViewOnMapDrawsItRed() {
		// A site with one repeater opens the detail dialog straight away, with request 2001 and id
		// 4.
		markers().get("4,1").performClick();
		ShadowActivity.IntentForResult single = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RepeaterDetailDialogActivity.class.getName(), single.intent.getComponent().getClassName());
		assertEquals(2001, single.requestCode);
		assertEquals(4, single.intent.getIntExtra("id", 0));

		// Site "1,2" holds several repeaters, so it opens the list dialog with request 2002. That
		// dialog is built from the same intent and shows two rows.
		markers().get("1,2").performClick();
		ShadowActivity.IntentForResult several = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2002, several.requestCode);
		RepeaterListDialogActivity list = Robolectric.buildActivity(RepeaterListDialogActivity.class, several.intent).setup().get();
		final android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.listview_results);
		TestUtil.idleUntil("site list", () -> rows.getAdapter().getCount() == 2);
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, rows.getAdapter().getItemId(1));
		ShadowActivity.IntentForResult detailRequest = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(2, detailRequest.intent.getIntExtra("id", 0));

		RepeaterDetailDialogActivity detail = Robolectric.buildActivity(RepeaterDetailDialogActivity.class, detailRequest.intent).setup().get();
		detail.findViewById(R.id.button_view_map).performClick();
		// Passing the detail result back to the list makes it finish and carry that result on.
		shadowOf(list).receiveResult(detailRequest.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertTrue(list.isFinishing());
		Intent result = shadowOf(list).getResultIntent();

		// The result is delivered while the main screen is paused. After resume it centres on
		// 39.76,-84.19 and draws "1,2" red while the others keep the normal icon.
		controller.pause();
		shadowOf(activity).receiveResult(several.intent, Activity.RESULT_OK, result);
		controller.resume();
		TestUtil.idleUntil("red marker", () -> markerView().getChildCount() > 0);
		assertEquals(new LatLng(39.76, -84.19), map.getCameraPosition().target);
		assertEquals(R.drawable.tower_red, icon("1,2"));
		assertEquals(R.drawable.tower, icon("4,1"));
	}
}
