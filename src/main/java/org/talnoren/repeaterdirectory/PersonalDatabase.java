package org.talnoren.repeaterdirectory;

import android.content.Context;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Singleton class for the 'personal' database.  This database is encrypted
 * and stores the registration keys for unlocking premium bands.
 */
public final class PersonalDatabase {

	/**
	 * Created on first use. The first caller's context is kept, and contexts passed later are
	 * ignored.
	 */
	private static PersonalDatabase instance;
	
	private Context context;
	private SQLiteDatabase database;
	
	/**
	 * Constructor. Accessed via getInstance.
	 */
	private PersonalDatabase(Context context) {
		this.context = context;
	}
	
	/**
	 * Gets the single instance of PersonalDatabase
	 * 
	 * @return The single instance of PersonalDatabase
	 */
	public static PersonalDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new PersonalDatabase(context);
		}
		
		return instance;
	}
	
	/**
	 * Gets a reference to the personal database.  Creates the database
	 * if it does not already exist.
	 */
	public SQLiteDatabase getDatabase() {
		// The key is derived at runtime. It must stay exactly the same, or the existing encrypted
		// file cannot be opened.
		String password = "personal".substring(3) + Math.sin(129);
		
		if (database == null) {
			// The native libraries must be loaded before any open call.
			SQLiteDatabase.loadLibs(context);
			File databaseFile = context.getDatabasePath("personal");
			int version;
			
			if (databaseFile.exists()) {
				database = SQLiteDatabase.openOrCreateDatabase(databaseFile, password, null);
				version = database.getVersion();
				
				// Any other stored version is overwritten with 2 without migration, and the table
				// is assumed to exist.
				if (version != 2) {
					database.setVersion(2);
				}
			} else {
				// For a new file the version is set to 2 and registration_keys is created. The
				// expires column holds epoch milliseconds.
				database = SQLiteDatabase.openOrCreateDatabase(databaseFile, password, null);
				database.setVersion(2);
				// Create the registration keys table
				database.execSQL("CREATE TABLE registration_keys(_id INTEGER PRIMARY KEY, registration_key STRING, expires LONG)");
			}
		}
		
		return database;
	}
	
	@Override
	public void finalize() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}
	
}
