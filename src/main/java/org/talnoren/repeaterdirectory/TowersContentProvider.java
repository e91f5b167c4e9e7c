/*
 * Read-only content provider over the encrypted repeater database. Only query works, only for
 * paths whose first segment is "Towers" and only when every other argument is null. It builds a
 * WHERE clause from the filter preferences and returns one row per distinct lat/lon pair, holding
 * the lowest repeater id and the number of repeaters there. The write methods and getType all
 * throw.
 */
package org.talnoren.repeaterdirectory;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class TowersContentProvider extends ContentProvider {

	private SQLiteDatabase database;
	private SharedPreferences preferences;
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public boolean onCreate() {
		// Gets the shared database when the provider is created; RepeaterDatabase copies the file
		// from the assets first if needed.
		this.database = RepeaterDatabase.getInstance(getContext()).getDatabase();
		this.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Callers cannot shape the query; any projection, selection, arguments or sort order is
		// rejected.
		if (projection != null 
				|| selection != null
				|| selectionArgs != null
				|| sortOrder != null) {
			throw new UnsupportedOperationException("Not supported by this provider");
		}

		List<String> segments = uri.getPathSegments();
		if (!segments.get(0).equals("Towers")) {
			throw new UnsupportedOperationException("Not supported by this provider");
		}

		// Limits results to repeaters in active bands, whose flags RepeaterDatabase syncs from the
		// band preferences.
		String selectedCondition = "b._id = r.Band AND b.Band_Active = 1";

		// narrow the results to open repeaters if requested
		if (preferences.getBoolean("filter_open", true)) {
			selectedCondition += " AND r.Open = 1";
		}
		
		// these always limit the selection
		if (preferences.getBoolean("filter_weather", false)) {
			selectedCondition += " AND r.Weather = 1";
		}
		if (preferences.getBoolean("filter_linked", false)) {
			selectedCondition += " AND r.Linked = 1";
		}
		if (preferences.getBoolean("filter_aresraces", false)) {
			selectedCondition += " AND r.AresRaces = 1";
		}
		
		// Grouping by lat, lon means three repeaters at one site with ids 12, 15 and 40 give a
		// single row with _id 12 and count 3.
		return database.query("repeaters r, bands b",
				new String[] { "MIN(r._id) _id", "COUNT(r._id) count", "r.Lat lat", "r.Lon lon" },
				selectedCondition,
				null,
				"lat, lon",
				null, null);
	}

	
	
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}
		
}
