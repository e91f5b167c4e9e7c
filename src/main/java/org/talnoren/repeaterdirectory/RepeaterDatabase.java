package org.talnoren.repeaterdirectory;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Process-wide holder for the encrypted repeater database, opened lazily by getDatabase.
 */
public final class RepeaterDatabase {
	
	private static RepeaterDatabase instance;
	private Context context;
	private SQLiteDatabase database;
	
	/**
	 * Private constructor; use getInstance() to grab instance of database.
	 * @param context
	 */
	private RepeaterDatabase(Context context) {
		this.context = context;
	}
	
	/**
	 * Sync band preferences to database.
	 * 
	 * @param database
	 * @param context
	 * @return number of active bands
	 */
	public static int syncBandPreferences(SQLiteDatabase database, Context context) {
		// Counts preferences that are switched on, not rows updated; a band_ key with no matching
		// row still counts.
		int rowCount = 0;
		database.beginTransaction();
		try {
			SQLiteStatement update = database.compileStatement("UPDATE Bands SET Band_Active = ? WHERE _id = ?");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The text after "band_" is the band _id, so "band_3" updates row 3. A suffix that is
			// not a number throws, and the transaction is rolled back.
			for (String key : prefs.getAll().keySet()) {
				if (key.startsWith("band_")) {
					// increment if selected
					if (prefs.getBoolean(key, true)) rowCount++;
					
					// be sure preference is are synced up with the DB
					update.bindLong(1, prefs.getBoolean(key, true) ? 1 : 0);
					update.bindLong(2, Long.valueOf(key.substring(5)));
					update.execute();
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return rowCount;
	}
	
	public static RepeaterDatabase getInstance(Context context) {
		// The first caller's context is kept; contexts passed in later calls are ignored.
		if (instance == null) {
			instance = new RepeaterDatabase(context);
		}
		return instance;
	}
	
	/**
	 * we copy the encrypted db from the asset folder.
	 * @throws IOException
	 */
	private void copyDatabaseFile(File destinationDatabase) throws IOException {
		AssetManager assetManager = context.getAssets();
		InputStream inputDatabase = assetManager.open("repeaters");
		// mkdirs makes the parent directories, plus a directory at the file path itself; delete
		// then removes that directory or the old file.
		destinationDatabase.mkdirs();
		destinationDatabase.delete();
		OutputStream outputDatabase = new FileOutputStream(destinationDatabase);
		try {
			if (inputDatabase != null) {
				byte[] buffer = new byte[1024];
				int length;
				// The loop stops when read returns -1 at end of stream, and also when it returns 0.
				while ( (length = inputDatabase.read(buffer)) > 0 ) {
					outputDatabase.write(buffer, 0, length);
				}
				
				outputDatabase.flush();
			}
		} finally {
			// Close the streams, also when a read or write fails
			outputDatabase.close();
			if (inputDatabase != null) inputDatabase.close();
		}
	}
	
	/**
	 * get instance of the encrypted database, copying it from the assets
	 * if it doesn't exist or has the wrong version.
	 * 
	 * band active state is synced with the current preferences
	 * whenever the database file is freshly copied.
	 * 
	 * @return instance of SQLiteDatabase for read/write access.
	 */
	public final SQLiteDatabase getDatabase() {
		// Opens once per instance; later calls return the same handle.
		if (database == null) {
			// The native libraries must be loaded before any open call.
			SQLiteDatabase.loadLibs(context);
			final File destinationDatabase = this.context.getDatabasePath("repeaters");
			String databasePassword = "repeaters" + Character.toChars(0xA9)[0] + "2131361824";
			// open existing database, delete it if it can't be opened or has the wrong version
			if (destinationDatabase.exists()) {
				try {
					database = SQLiteDatabase.openOrCreateDatabase(destinationDatabase, databasePassword, null);
				} catch (Exception e) {
					Log.e("RepeaterDirectory", "Cannot open database...");
				}
				// Version 6 marks a completed copy. A file that fails to open or has another
				// version is deleted and copied again; this check and setVersion below must use
				// the same number.
				if (database == null || database.getVersion() != 6) {
					Log.i("RepeaterDirectory", "Deleting existing database...");
					// The handle to the file being deleted is closed and dropped.
					if (database != null) database.close();
					database = null;
					destinationDatabase.delete();
				}
			}
			
			// copy sql file if doesn't exist
			if (!destinationDatabase.exists()) {
				Log.i("RepeaterDirectory", "Copying encrypted database file...");
				try {
					copyDatabaseFile(destinationDatabase);
				} catch (IOException e) {
					Log.e(this.getClass().getName(), "Cannot copy database!");
					// The database field stays null, so the next call tries the copy again.
					return null;
				}
				database = SQLiteDatabase.openOrCreateDatabase(destinationDatabase, databasePassword, null);
				Log.i("RepeaterDirectory", "Setting database version to 6...");
				// Setting the version right after the copy lets the next start keep this file.
				database.setVersion(6);
				Log.i("RepeaterDirectory", "Syncing band preferences...");
				// Band flags in the copied file are matched to stored preferences, and only after
				// a fresh copy.
				syncBandPreferences(database, context);
			}
		}
		return database;
	}
	
	@Override
	public final void finalize() {
		// close database if it's open
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

}
