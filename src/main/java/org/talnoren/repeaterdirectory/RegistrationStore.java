/*
 * Keeps registration state in two stores. Unlock keys and their expiry times live in the encrypted
 * personal database. Band on/off state is kept both in the bands table and in default shared
 * preferences under keys band_<id>. The validity and expiry queries read the key with the latest
 * expiry. The band methods change the table and the preferences inside one bands-database
 * transaction, so a failure rolls back the table and leaves the preferences uncommitted.
 */
package org.talnoren.repeaterdirectory;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Class for managing registrations as they relate to the locally stored
 * databases and preferences.  Provides convenience methods for adding
 * registration keys and disabling premium bands.
 */
public final class RegistrationStore {

	private SQLiteDatabase personalDatabase;
	private SQLiteDatabase bandsDatabase;
	private SharedPreferences preferences;
	
	/**
	 * Constructs an instance of RegistrationStore
	 */
	public RegistrationStore(Context context) {
		// Both databases come from static singletons, so every store instance shares the same open
		// connections.
		personalDatabase = PersonalDatabase.getInstance(context).getDatabase();
		bandsDatabase = RepeaterDatabase.getInstance(context).getDatabase();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public void insertRegistrationKey(String registrationKey, Date expiration) {
		ContentValues row = new ContentValues();
		row.put("registration_key", registrationKey);
		// Expiry is stored as epoch milliseconds, to match the millisecond comparison in
		// hasValidRegistration.
		row.put("expires", expiration.getTime());
		
		personalDatabase.insert("registration_keys", null, row);
	}
	/**
	 * True when at least one key expires now or later; strftime('%s','now') gives seconds, so it
	 * is multiplied by 1000 to compare with the stored milliseconds.
	 */
	public boolean hasValidRegistration() {
		boolean hasValidRegistration = false;
		
		Cursor cursor = personalDatabase.query("registration_keys r", new String[] {
				"r._id",
				"r.expires"
		}, "r.expires >= strftime('%s','now')*1000", null, null, null, null);
		
		if (cursor != null) {
			hasValidRegistration = cursor.moveToFirst();
		}
		
		if (cursor != null) {
			cursor.close();
		}

		return hasValidRegistration;
	}
	
	/**
	 * Returns the key of the row with the latest expiry, even if that expiry has passed; null when
	 * no key is stored.
	 */
	public String getLatestRegistrationKey() {
		String registrationKey = null;
		
		Cursor cursor = personalDatabase.query("registration_keys r", new String[] {
			"r._id",
			"r.registration_key"
		}, null, null, null, null, "r.expires DESC");
		
		if (cursor != null && cursor.moveToFirst()) {
			// Column 1 is registration_key, since the projection puts _id first.
			registrationKey = cursor.getString(1);
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return registrationKey;
	}

	public Date getLatestExpiry() {
		Date expiryDate = null;
		
		Cursor cursor = personalDatabase.query("registration_keys r", new String[] {
			"r._id",
			"r.expires"
		}, null, null, null, null, "r.expires DESC");
		
		if (cursor != null && cursor.moveToFirst()) {
			expiryDate = new Date(cursor.getLong(1));
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return expiryDate;
	}

	/**
	 * Whole days left on the latest key, truncated: 36 hours left gives 129600000 / 86400000 = 1.
	 * No key, or an expired key, gives 0.
	 */
	public long getDaysRemaining() {
		long daysRemaining = 0;
		Date expiryDate =  getLatestExpiry();
		
		if (expiryDate != null) {
			daysRemaining = (expiryDate.getTime() - System.currentTimeMillis()) / 86400000L;
			
			if (daysRemaining < 0) {
				daysRemaining = 0;
			}
		}
		
		return daysRemaining;
	}
	
	/**
	 * Disable any bands that require registration.
	 */
	public void disablePremiumBands() {
		bandsDatabase.beginTransaction();
		SharedPreferences.Editor editor = preferences.edit();
		
		try {
			SQLiteStatement disableBand = bandsDatabase.compileStatement(
					"UPDATE Bands SET Band_Active = 0 WHERE _id = ?");
			Cursor cursor = bandsDatabase.query("bands", new String[] {
					"_id"
			}, "Band_Premium=1", null, null, null, null);
			
			// Each premium band is switched off in the table and its preference flag is set false,
			// keeping the two in step.
			while (cursor.moveToNext()) {
				disableBand.bindLong(1, cursor.getInt(0));
				disableBand.execute();
				
				editor.putBoolean("band_" + 
						cursor.getInt(0), false);
			}
			
			cursor.close();
			disableBand.close();

			// Preferences are committed only after the transaction is marked successful, so an
			// earlier exception skips both and endTransaction rolls back the table updates.
			bandsDatabase.setTransactionSuccessful();
			editor.commit();
		} finally {
			bandsDatabase.endTransaction();
		}
	}
	
	/**
	 * Activates a default band when no band is active, depending on the
	 * user's registration.
	 */
	public void resetBandsToDefaults() {
		bandsDatabase.beginTransaction();
		SharedPreferences.Editor editor = preferences.edit();
		
		try {
			SQLiteStatement activateBand = bandsDatabase.compileStatement(
					"UPDATE Bands SET Band_Active = 1 WHERE _id = ?");
			Cursor cursor = bandsDatabase.query("bands", new String[] {
					"_id"
			}, "Band_Active=1", null, null, null, null);
			
			// Defaults apply only when no band is active; with at least one active band, nothing
			// changes.
			if (!cursor.moveToFirst()) {
				Log.i("RepeaterDirectory", "No active bands.  Resetting to defaults.");
				
				// Registered users get band 3 switched on and unregistered users get band 4, each
				// with the matching preference flag.
				if (hasValidRegistration()) {
					// Default band for registered users
					activateBand.bindLong(1, 3);
					activateBand.execute();
					
					editor.putBoolean("band_3", true);
				} else {
					// Default band for unregistered users
					activateBand.bindLong(1, 4);
					activateBand.execute();
					
					editor.putBoolean("band_4", true);
				}
				
			}
			
			cursor.close();

			bandsDatabase.setTransactionSuccessful();
			editor.commit();
		} finally {
			bandsDatabase.endTransaction();
		}
	}
}
