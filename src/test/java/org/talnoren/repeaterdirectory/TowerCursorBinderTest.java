/*
 * Checks TowerCursorBinder's text formatting by binding one-row MatrixCursors to a TextView whose
 * id picks the format. With text1, the first three columns give a call sign line of output and
 * input frequency. With textview_distance, the five columns give a heading sector and miles. A
 * cursor of another shape must be refused.
 */
package org.talnoren.repeaterdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.location.Location;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class TowerCursorBinderTest {
	private final TowerCursorBinder binder = new TowerCursorBinder();

	/**
	 * Binding always starts at column 0 and must be accepted (true) for either id.
	 */
	private TextView bind(int viewId, Object... row) {
		MatrixCursor cursor = new MatrixCursor(new String[] {"a", "b", "c", "d", "e"});
		cursor.addRow(row);
		cursor.moveToFirst();
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		view.setId(viewId);
		assertTrue(binder.setViewValue(view, cursor, 0));
		return view;
	}

	private String callSign(Object output, Object input) {
		// Output and input are the second and third columns, and the last two are unused here.
		return bind(android.R.id.text1, "W8X", output, input, null, null).getText().toString();
	}

	@Test
	public void frequenciesShowTwoToFourDecimalsTextAsStoredAndNoZeroOrNull() {
		// "146.5" is padded to 146.50 and "147.31523" is kept to four decimals, 147.3152. Words
		// stay as stored, an input of "0" drops the bracketed part, nulls leave the call sign
		// alone, and a null call sign gives empty text.
		assertEquals("W8X 146.50 (147.3152)", callSign("146.5", "147.31523"));
		assertEquals("W8X Varies (Simplex)", callSign("Varies", "Simplex"));
		assertEquals("W8X 146.94", callSign("146.94", "0"));
		assertEquals("W8X", callSign(null, null));
		assertEquals("", bind(android.R.id.text1, null, "146.5", null, null, null).getText().toString());
	}

	@Test
	public void distanceShowsHeadingSectorOrFallsBackToCosine() {
		// Offsets of 0.1 degree around 39.76,-84.19 in eight directions. Southward points 0.01
		// east or west still read S.
		Object[][] points = {
				{0.1, 0.0, "N"}, {0.1, 0.1, "NE"}, {0.0, 0.1, "E"}, {-0.1, 0.1, "SE"}, {-0.1, 0.01, "S"},
				{-0.1, -0.01, "S"}, {-0.1, -0.1, "SW"}, {0.0, -0.1, "W"}, {0.1, -0.1, "NW"}};
		for (Object[] point : points) {
			double lat = 39.76 + (Double) point[0];
			double lon = -84.19 + (Double) point[1];
			float[] results = new float[2];
			Location.distanceBetween(39.76, -84.19, lat, lon, results);
			// The expected miles come from Location.distanceBetween metres times 0.621371, shown
			// to one decimal, e.g. "3.5".
			String miles = new java.text.DecimalFormat("0.0").format(results[0] / 1000 * 0.621371);
			assertEquals(point[2] + " " + miles + " mi",
					bind(R.id.textview_distance, 0.5, 39.76, -84.19, lat, lon).getText().toString());
		}
		// With no origin there is no heading, only miles. A null first column blanks the text.
		assertEquals("560.3 mi", bind(R.id.textview_distance, 0.99, null, null, 0.0, 0.0).getText().toString());
		assertEquals("", bind(R.id.textview_distance, null, 39.76, -84.19, 39.8, -84.1).getText().toString());

		MatrixCursor other = new MatrixCursor(new String[] {"a"});
		other.addRow(new Object[] {"x"});
		other.moveToFirst();
		// A one-column cursor on a view with neither id is not handled.
		assertFalse(binder.setViewValue(new TextView(RuntimeEnvironment.getApplication()), other, 0));
	}
}
