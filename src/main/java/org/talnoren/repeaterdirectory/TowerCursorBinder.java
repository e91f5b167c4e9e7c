/*
 * Formats two views of each tower row. The title joins the call sign with the output and input
 * channels from the next two columns. The distance view shows a compass heading and miles. Any
 * other view returns false and keeps the adapter's default binding.
 */
package org.talnoren.repeaterdirectory;

import android.database.Cursor;
import android.location.Location;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

public final class TowerCursorBinder implements SimpleCursorAdapter.ViewBinder {

	/**
	 * Shows at least two and at most four decimals: 146.5 becomes 146.50, and 146.5125 stays
	 * 146.5125.
	 */
	private static final DecimalFormat numberFormat = new DecimalFormat("0.00##");
	private static final DecimalFormat milesFormat = new DecimalFormat("0.0");
	
	@Override
	public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean handled;
		
		if (view.getId() == android.R.id.text1) {
			if (!cursor.isNull(columnIndex)) {
				String call_sign = cursor.getString(columnIndex);
				// Relies on the output and input frequency columns right after the call sign.
				String output_channel = cursor.getString(columnIndex + 1);
				
				// A channel with no digit is appended as text; a numeric one is appended only when
				// positive. Example: output 146.94 and input 146.34 give "<call> 146.94 (146.34)".
				if (output_channel == null || !output_channel.matches(".*[0-9].*")) {
					if (output_channel != null) {
						call_sign += " " + output_channel;
					}
				} else if (Double.valueOf(output_channel) > 0) {
					call_sign += " " + numberFormat.format(Double.valueOf(output_channel));
				}
				
				String input_channel = cursor.getString(columnIndex + 2);

				if (input_channel == null || !input_channel.matches(".*[0-9].*")) {
					if (input_channel != null) {
						call_sign += " (" + input_channel + ")";
					}
				} else if (Double.valueOf(input_channel) > 0) {
					call_sign += " (" + numberFormat.format(Double.valueOf(input_channel)) + ")";
				}
				
				((TextView) view).setText(call_sign);
			}
			
			handled = true;
		} else if (view.getId() == R.id.textview_distance) {
			if (!cursor.isNull(columnIndex)) {
				// When both coordinate columns are present, the distance and bearing come from the
				// two lat/lon pairs in the four columns after distance.
				if (!cursor.isNull(columnIndex + 1) && !cursor.isNull(columnIndex + 2)) {
					double lat1 = cursor.getDouble(columnIndex + 1);
					double lon1 = cursor.getDouble(columnIndex + 2);
					double lat2 = cursor.getDouble(columnIndex + 3);
					double lon2 = cursor.getDouble(columnIndex + 4);
					
					float[] results = new float[4];
					// results[0] is the distance in metres; for example, 16093 m / 1000 * 0.621371
					// shows as 10.0 mi.
					Location.distanceBetween(lat1, lon1, lat2, lon2, results);
					
					String heading;
					
					// results[1] is the initial bearing in degrees, from -180 to 180. The sectors
					// are 45° wide around each compass point; beyond ±157.5 is S, and within ±22.5
					// is N.
					if (results[1] >= 22.5 && results[1] < 67.5) {
						// Example: a bearing of 30 gives NE, -170 gives S, and 10 falls through to
						// N.
						heading = "NE";
					} else if (results[1] >= 67.5 && results[1] < 112.5) {
						heading = "E";
					} else if (results[1] >= 112.5 && results[1] < 157.5) {
						heading = "SE";
					} else if (results[1] >= 157.5 && results[1] <= 180) {
						heading = "S";
					} else if (results[1] <= -22.5 && results[1] > -67.5) {
						heading = "NW";
					} else if (results[1] <= -67.5 && results[1] > -112.5) {
						heading = "W";
					} else if (results[1] <= -112.5 && results[1] > -157.5) {
						heading = "SW";
					} else if (results[1] <= -157.5 && results[1] >= -180) {
						heading = "S";
					} else {
						heading = "N";
					}
					
					((TextView) view).setText(heading + " "  + milesFormat.format(results[0] / 1000 * 0.621371) + " mi");
				} else {
					// Otherwise the distance column is read as the cosine of the central angle.
					// acos gives radians, which are multiplied by the Earth's mean radius of 6371
					// km and then by 0.621371 for miles. For example, 0.9999 gives about 0.01414
					// rad, 90.1 km and 56.0 mi.
					double angle = cursor.getDouble(columnIndex);
					
					angle = Math.acos(angle);
					angle *= 6371.0;
					angle *= 0.621371;
					
					((TextView)view).setText(milesFormat.format(angle) + " mi");
				}
			} else {
				// A recycled row view must not keep the previous row's distance.
				((TextView) view).setText("");
			}
			
			handled = true;
		} else {
			handled = false;
		}
		
		return handled;
	}

}
