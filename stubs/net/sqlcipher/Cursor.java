/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native library is built for Android
 * devices and cannot load in a JVM. Every call is handed on to android.database.sqlite.
 */
package net.sqlcipher;

import android.database.CursorWrapper;

/**
 * A cursor of the stand-in database: the platform cursor it wraps.
 */
public class Cursor extends CursorWrapper {

	public Cursor(android.database.Cursor cursor) {
		super(cursor);
	}
}
