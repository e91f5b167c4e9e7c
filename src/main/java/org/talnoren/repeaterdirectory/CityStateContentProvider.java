/*
 * Read-only content provider that answers queries for state and city rows from the shared repeater
 * database. onCreate takes the database handle from the RepeaterDatabase singleton. query picks
 * the table from the first URI path segment and can narrow it by an optional second segment that
 * holds a state value. Every other provider operation throws UnsupportedOperationException.
 */
package org.talnoren.repeaterdirectory;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Provides states and cities
 */
public class CityStateContentProvider extends ContentProvider {
	/**
	 * Set once in onCreate and reused by every query, so query depends on onCreate having run
	 * first.
	 */
	private SQLiteDatabase database;
	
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
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Callers cannot shape the result. Any projection, selection, arguments or sort order is
		// rejected, so the columns and the filter come only from the URI path.
		if (projection != null || selection != null || selectionArgs != null || sortOrder != null) {
			throw new UnsupportedOperationException("Not supported by this provider");
		}
		List<String> segments = uri.getPathSegments();
		String stateParam = null;
		// The second segment is optional. Without it no WHERE clause is built and the whole table
		// is returned; a path like States/XY keeps only rows whose State equals "XY".
		if (segments.size() >= 2) {
			stateParam = segments.get(1);
		}
		// A URI with no path segments makes get(0) throw IndexOutOfBoundsException, and any first
		// segment other than States or Cities falls through to the final throw.
		String type = segments.get(0);
		if (type.equals("States")) {
			//
			// States
			//
			String sqlWhere = null;
			String[] sqlWhereArgs = null;
			if (stateParam != null) {
				sqlWhere = "State = ?";
				// The segment is bound as an argument rather than concatenated, so it is matched
				// as a literal value.
				sqlWhereArgs = new String[] {stateParam};
			}
			return database.query("states", new String[] {"_id", "State_Name", "State"}, sqlWhere, sqlWhereArgs, null, null, null);
		} else if (type.equals("Cities")) {
			//
			// Cities
			//
			String sqlWhere = null;
			String[] sqlWhereArgs = null;
			if (stateParam != null) {
				sqlWhere = "State = ?";
				sqlWhereArgs = new String[] {stateParam};
			}
			// Cities are filtered on their own State column, so one path segment serves both
			// tables; neither query sets a sort order.
			return database.query("cities", new String[] {"_id", "City", "Lat", "Lon"}, sqlWhere, sqlWhereArgs, null, null, null);
		} else {
			throw new UnsupportedOperationException("Not supported by this provider");
		}
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}
}
