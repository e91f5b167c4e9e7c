/*
 * Read-only content provider that returns repeater rows joined with the bands table, using one of
 * four query shapes chosen by the first URI path segment. Later segments carry the parameters: a
 * repeater id, or a latitude and a longitude, followed by an optional row limit that defaults to
 * 150. Every shape keeps only bands whose Band_Active is 1. All shapes except the listing of
 * unlocated repeaters also apply the Open, Weather, Linked and AresRaces filters, read from the
 * default shared preferences at query time. Insert, update, delete and getType all throw.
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

/**
 * Provides repeaters based on the QTH lat/lon passed in. Can return entries sorted by proximity, proximity locations, or exact locations only.
 */
public class LatLonContentProvider extends ContentProvider {
	private SQLiteDatabase database;
	/**
	 * Read on every query rather than cached as values, so a changed filter takes effect on the
	 * next query.
	 */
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
		database = RepeaterDatabase.getInstance(getContext()).getDatabase();
		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// As in the city/state provider, callers cannot pass their own projection, selection or
		// ordering; everything comes from the path.
		if (projection != null || selection != null || selectionArgs != null || sortOrder != null) {
			throw new UnsupportedOperationException("Not supported by this provider");
		}
		
		List<String> segments = uri.getPathSegments();
		String type = segments.get(0);
		
		net.sqlcipher.Cursor cursor;
		if (type.equals("ExactTowersById")) {
			//
			// Repeaters at the same location as the given repeater
			//
			int id = 0;
			// The id defaults to 0 when absent; a non-numeric segment makes Integer.valueOf throw
			// NumberFormatException, and the same holds for the limit.
			if (segments.size() >= 2) {
				id = Integer.valueOf(segments.get(1));
			}
			int limit = 150;
			if (segments.size() >= 3) {
				limit = Integer.valueOf(segments.get(2));
			}
			// This is a self-join. r1 is the reference repeater chosen by id, and r matches every
			// repeater at identical coordinates, r1 included. A coordinate of 0.0 is excluded as
			// unknown.
			String whereClause = "r.Lat <> 0.0 AND r.Lon <> 0.0 AND r1._id = ? AND r.Lat = r1.Lat AND r.Lon = r1.Lon AND b._id = r.Band AND b.Band_Active = 1";
			// filter_open defaults to true, so results are open-only unless the user turned it
			// off; the other three filters default to false.
			if (preferences.getBoolean("filter_open", true)) {
				whereClause += " AND r.Open = 1";
			}
			if (preferences.getBoolean("filter_weather", false)) {
				whereClause += " AND r.Weather = 1";
			}
			if (preferences.getBoolean("filter_linked", false)) {
				whereClause += " AND r.Linked = 1";
			}
			if (preferences.getBoolean("filter_aresraces", false)) {
				whereClause += " AND r.AresRaces = 1";
			}
			// mylat and mylon come from the reference repeater, and distance is NULL because every
			// row shares one location.
			cursor = database.query("repeaters r, repeaters r1, bands b", 
					new String[] {"r._id", "r.Call_Sign", "r.Output_Frequency", "r.Input_Frequency", "r.Location || ' ' || r.Repeater_Notes text2",
						"NULL distance", "r1.lat mylat", "r1.lon mylon", "r.Lat lat", "r.Lon lon"},
					whereClause, new String[] {Long.toString(id)}, null, null, null,
					String.valueOf(limit));
		} else {
			// A missing latitude or longitude stays 0.0, which the ProximityTowers branch reads as
			// "no location given".
			double qthLat = 0.0;
			double qthLon = 0.0;
			if (segments.size() >= 2) {
				qthLat = Double.valueOf(segments.get(1));
			}
			if (segments.size() >= 3) {
				qthLon = Double.valueOf(segments.get(2));
			}
			int limit = 150;
			if (segments.size() >= 4) {
				limit = Integer.valueOf(segments.get(3));
			}
			
			if (type.equals("ProximityTowers")) {
				//
				// Repeaters sorted by proximity
				//
				if(qthLat == 0.0 && qthLon == 0.0) {
					cursor = database.query("repeaters r, bands b", 
							new String[] {"r._id", "r.Call_Sign", "r.Output_Frequency", "r.Input_Frequency", "r.Location || ' ' || r.Repeater_Notes text2", "0.0 distance", qthLat + " mylat", qthLon + " mylon", "r.Lat lat", "r.Lon lon"},
							"r.Lat = 0.0 AND r.Lon = 0.0 AND b._id = r.Band AND b.Band_Active = 1", null, null, null, "r.Call_Sign", null);
				} else {
					// The trig terms are computed once here, so SQL only combines them with the
					// stored r.CosLat, r.SinLat, r.CosLon and r.SinLon columns. The expression is
					// cosLat1·cosLat2·cos(lon2−lon1)+sinLat1·sinLat2, with cos(lon2−lon1) expanded
					// as CosLon·cosLon1+SinLon·sinLon1, which is the cosine of the angle between
					// the two points.
					double cosLat1 = Math.cos(Math.toRadians(qthLat));
					double sinLat1 = Math.sin(Math.toRadians(qthLat));
					double cosLon1 = Math.cos(Math.toRadians(qthLon));
					double sinLon1 = Math.sin(Math.toRadians(qthLon));
					
					String whereClause = "r.Lat <> 0.0 AND r.Lon <> 0.0 AND b._id = r.Band AND b.Band_Active = 1";
					if (preferences.getBoolean("filter_open", true)) {
						whereClause += " AND r.Open = 1";
					}
					if (preferences.getBoolean("filter_weather", false)) {
						whereClause += " AND r.Weather = 1";
					}
					if (preferences.getBoolean("filter_linked", false)) {
						whereClause += " AND r.Linked = 1";
					}
					if (preferences.getBoolean("filter_aresraces", false)) {
						whereClause += " AND r.AresRaces = 1";
					}
					// The distance column is a cosine: 1.0 for the same spot, falling toward −1.0
					// for the opposite side of the globe. Sorting it DESC therefore puts the
					// nearest repeaters first, and the doubles are written into the SQL text with
					// Java's default number formatting.
					cursor = database.query("repeaters r, bands b", 
							new String[] {"r._id", "r.Call_Sign", "r.Output_Frequency", "r.Input_Frequency", "r.Location || ' ' || r.Repeater_Notes text2",
								"(" + cosLat1 + "*r.CosLat*(r.CosLon*" + cosLon1 + "+r.SinLon*" + sinLon1 + ")+" + sinLat1 + "*r.SinLat) distance",
								qthLat + " mylat", qthLon + " mylon", "r.Lat lat", "r.Lon lon"},
							whereClause, null, null, null, "distance DESC",
							String.valueOf(limit));
				}
			} else if (type.equals("ProximityTowerLocations")) {
				//
				// Repeater locations sorted by proximity
				//
				double cosLat1 = Math.cos(Math.toRadians(qthLat));
				double sinLat1 = Math.sin(Math.toRadians(qthLat));
				double cosLon1 = Math.cos(Math.toRadians(qthLon));
				double sinLon1 = Math.sin(Math.toRadians(qthLon));
				
				String whereClause = "r.Lat <> 0.0 AND r.Lon <> 0.0 AND b._id = r.Band AND b.Band_Active = 1";
				if (preferences.getBoolean("filter_open", true)) {
					whereClause += " AND r.Open = 1";
				}
				if (preferences.getBoolean("filter_weather", false)) {
					whereClause += " AND r.Weather = 1";
				}
				if (preferences.getBoolean("filter_linked", false)) {
					whereClause += " AND r.Linked = 1";
				}
				if (preferences.getBoolean("filter_aresraces", false)) {
					whereClause += " AND r.AresRaces = 1";
				}
				// Rows are grouped by identical lat/lon, so each result row is one location. It
				// carries MIN(r._id) as a representative and GROUP_CONCAT listing all ids, the
				// limit counts locations rather than repeaters, and this branch applies no special
				// case for a 0,0 QTH.
				cursor = database.query("repeaters r, bands b", 
						new String[] {"MIN(r._id)", "GROUP_CONCAT(r._id) ids",
							"(" + cosLat1 + "*r.CosLat*(r.CosLon*" + cosLon1 + "+r.SinLon*" + sinLon1 + ")+" + sinLat1 + "*r.SinLat) distance",
							"r.Lat lat", "r.Lon lon"},
						whereClause, null, "lat, lon", null, "MIN(distance) DESC",
						String.valueOf(limit));
			} else if (type.equals("ExactTowersByLatLon")) {
				//
				// Repeaters for the exact QTH
				//
				String whereClause = "r.Lat <> 0.0 AND r.Lon <> 0.0 AND r.Lat = ? AND r.Lon = ? AND b._id = r.Band AND b.Band_Active = 1";
				if (preferences.getBoolean("filter_open", true)) {
					whereClause += " AND r.Open = 1";
				}
				if (preferences.getBoolean("filter_weather", false)) {
					whereClause += " AND r.Weather = 1";
				}
				if (preferences.getBoolean("filter_linked", false)) {
					whereClause += " AND r.Linked = 1";
				}
				if (preferences.getBoolean("filter_aresraces", false)) {
					whereClause += " AND r.AresRaces = 1";
				}
				cursor = database.query("repeaters r, bands b", 
						new String[] {"r._id", "r.Call_Sign", "r.Output_Frequency", "r.Input_Frequency", "r.Location || ' ' || r.Repeater_Notes text2",
							"NULL distance", qthLat + " mylat", qthLon + " mylon", "r.Lat lat", "r.Lon lon"},
						whereClause, new String[] {Double.toString(qthLat), Double.toString(qthLon)}, null, null, null,
						String.valueOf(limit));
			} else {
				// Latitude, longitude and limit are parsed before this point, so a malformed
				// number throws NumberFormatException even when the type is unknown.
				throw new UnsupportedOperationException("Not supported by this provider");
			}
		}
		
		return cursor;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}
}
