/*
 * Builds the band-filter settings screen: it loads the static preferences from XML, then adds one
 * checkbox per row of the bands table and locks premium bands when no valid registration exists.
 * On every onCreate, each checkbox's stored value is overwritten from the database. onPause passes
 * the database and this context to RepeaterDatabase.syncBandPreferences and warns the user when
 * that call returns zero.
 */
package org.talnoren.repeaterdirectory;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import net.sqlcipher.database.SQLiteDatabase;

public class FilterPreferenceActivity extends SherlockPreferenceActivity {
	private SQLiteDatabase database;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		
		// Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.filter_preferences);
		
		// Check registration status
		RegistrationStore registrationStore = new RegistrationStore(this);
		boolean validRegistration = registrationStore.hasValidRegistration();
		
		// Read the bands from the database
		database = RepeaterDatabase.getInstance(this).getDatabase();
		Cursor cursor = database.query("bands", new String[] {"_id", "Band_Label", "Band_Premium", "Band_Active"}, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			PreferenceCategory category = (PreferenceCategory)findPreference("category_filter_bands");
			do {
				CheckBoxPreference bandPref = new CheckBoxPreference(this);
				// The key is "band_" plus the band _id, for example band_3, and the checkbox's
				// value is stored under that name.
				bandPref.setKey("band_" + cursor.getInt(0));
				// Column 2 is Band_Premium; only a value of exactly 1 marks a band as premium.
				if (!validRegistration && cursor.getInt(2) == 1) {
					// Premium band not accessible
					bandPref.setEnabled(false);
					// False is committed before the checkbox is added, so a locked band is
					// unchecked in storage as well as on screen.
					category.getEditor().putBoolean(bandPref.getKey(), false).commit();
					bandPref.setChecked(false);
					bandPref.setTitle(cursor.getString(1) + " (" + getString(R.string.title_registered) + ")");
				} else {					
					// Band accessible
					bandPref.setEnabled(true);
					// Seeds the stored value from Band_Active (column 3), so every checkbox starts
					// from the database state, not from a previously saved choice.
					category.getEditor().putBoolean(bandPref.getKey(), cursor.getInt(3) == 1).commit();
					bandPref.setChecked(cursor.getInt(3) == 1);
					bandPref.setTitle(cursor.getString(1));
				}
				category.addPreference(bandPref);
			} while(cursor.moveToNext());
		}
		cursor.close();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Runs on every pause; the toast appears only when the returned count is 0.
		int bandCount = RepeaterDatabase.syncBandPreferences(database, this);
		if (bandCount == 0) {
			Toast.makeText(this, R.string.message_no_bands, Toast.LENGTH_LONG).show();
		}
	}
}
