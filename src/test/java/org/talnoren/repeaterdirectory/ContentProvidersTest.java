/*
 * Queries the app's three content providers through a ContentResolver and checks the rows each URI
 * path returns, how the filter preferences narrow them, and that projections, selections,
 * selection arguments, sort orders and unknown paths are refused. Each test first creates the main
 * activity, whose start sets the band choices the expected ids rely on.
 */
package org.talnoren.repeaterdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ContentProvidersTest {
	private static final String LATLON = "content://org.talnoren.repeaterdirectory.latlonsearch/";
	private static final String CITYSTATE = "content://org.talnoren.repeaterdirectory.citystate/";
	private static final String TOWERS = "content://org.talnoren.repeaterdirectory.towers/Towers";
	private ContentResolver resolver;

	@Before
	public void setUp() {
		// the start turns the premium bands off and band 4 on
		resolver = Robolectric.buildActivity(RepeaterDirectoryActivity.class).create().get().getContentResolver();
	}

	/**
	 * Reads one column of every row as strings in the provider's order, so each assert checks
	 * order as well as content.
	 */
	private List<String> column(String uri, int column) {
		List<String> values = new ArrayList<String>();
		Cursor cursor = resolver.query(Uri.parse(uri), null, null, null, null);
		while (cursor.moveToNext()) {
			values.add(cursor.getString(column));
		}
		cursor.close();
		return values;
	}

	/**
	 * commit() writes before it returns, so the very next query in the test already runs under the
	 * changed filter.
	 */
	private void filter(String key, boolean on) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean(key, on).commit();
	}

	@Test
	public void latLonSearchGivesActiveOpenRepeatersByPath() {
		// Path parts are latitude then longitude; a further segment limits the row count, so /2
		// keeps only the first two of these seven ids.
		assertEquals(List.of("1", "2", "4", "6", "9", "8", "13"), column(LATLON + "ProximityTowers/39.76/-84.19", 0));
		assertEquals(List.of("1", "2"), column(LATLON + "ProximityTowers/39.76/-84.19/2", 0));
		assertEquals(List.of("KD8MOB"), column(LATLON + "ProximityTowers/0/0", 1));
		// Column 1 of a site row joins the ids sharing that site with commas, as "1,2" shows, so
		// seven repeaters fit into six sites.
		List<String> sites = column(LATLON + "ProximityTowerLocations/39.76/-84.19", 1);
		assertEquals(6, sites.size());
		assertEquals("1,2", sites.get(0));
		assertEquals(List.of("4"), column(LATLON + "ExactTowersByLatLon/39.6895/-84.1688", 0));
		assertEquals(List.of("1", "2"), column(LATLON + "ExactTowersById/2", 0));
	}

	@Test
	public void filtersNarrowEveryRepeaterQuery() {
		filter("filter_open", false);
		// Turning filter_open off brings repeater 5 into both the proximity and Towers results, so
		// that filter is what hides it.
		assertTrue(column(LATLON + "ProximityTowers/39.76/-84.19", 0).contains("5"));
		assertTrue(column(TOWERS, 0).contains("5"));
		filter("filter_open", true);
		// With the weather filter on, each of the three query paths narrows to repeater 4 alone.
		filter("filter_weather", true);
		assertEquals(List.of("4"), column(LATLON + "ProximityTowers/39.76/-84.19", 0));
		assertEquals(List.of("4"), column(LATLON + "ExactTowersByLatLon/39.6895/-84.1688", 0));
		assertEquals(List.of("4"), column(TOWERS, 0));
		filter("filter_weather", false);
		filter("filter_linked", true);
		// filter_linked cuts the id lookup from the 1 and 2 of the unfiltered case down to 2, and
		// the site list down to 2 and 13.
		assertEquals(List.of("2"), column(LATLON + "ExactTowersById/1", 0));
		assertEquals(List.of("2", "13"), column(LATLON + "ProximityTowerLocations/39.76/-84.19", 1));
		filter("filter_linked", false);
		filter("filter_aresraces", true);
		assertEquals(List.of("1", "6"), column(LATLON + "ProximityTowers/39.76/-84.19", 0));
	}

	@Test
	public void cityStateAndTowersByPath() {
		assertEquals(List.of("Ohio", "Indiana"), column(CITYSTATE + "States", 1));
		assertEquals(List.of("Indiana"), column(CITYSTATE + "States/IN", 1));
		assertEquals(5, column(CITYSTATE + "Cities", 1).size());
		assertEquals(List.of("Indianapolis", "Richmond"), column(CITYSTATE + "Cities/IN", 1));
		assertEquals(List.of("10", "9", "4", "1", "13", "6", "8"), column(TOWERS, 0));
		// Column 1 holds "2" only for id 1, the one Towers row whose repeater shares its site with
		// another.
		assertEquals(List.of("1", "1", "1", "2", "1", "1", "1"), column(TOWERS, 1));
	}

	@Test
	public void argumentsAndUnknownPathsAreRefused() {
		for (String uri : new String[] {LATLON + "ProximityTowers/39.76/-84.19", CITYSTATE + "States", TOWERS}) {
			String base = uri.substring(0, uri.indexOf('/', "content://".length()) + 1);
			// Each row sets exactly one of projection, selection, selection arguments or sort
			// order, or names an unknown path; every one must throw UnsupportedOperationException.
			Object[][] queries = {
					{uri, new String[] {"_id"}, null, null, null}, {uri, null, "_id = 1", null, null},
					{uri, null, null, new String[] {"1"}, null}, {uri, null, null, null, "_id"},
					{base + "Nowhere", null, null, null, null}};
			for (Object[] query : queries) {
				try {
					resolver.query(Uri.parse((String) query[0]), (String[]) query[1], (String) query[2], (String[]) query[3], (String) query[4]);
					fail("accepted " + java.util.Arrays.deepToString(query));
				} catch (UnsupportedOperationException expected) {
				}
			}
		}
	}
}
