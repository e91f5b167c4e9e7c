/*
 * Dialog activity that shows one repeater's details, found by its "id" extra in the shared
 * encrypted database. It joins the repeater row with its band and fills the text views. It then
 * puts id, lat and lon on its launching intent, and both buttons return that intent as the result.
 * The map button also adds "map"=true so the caller can switch to the map. The id is kept across
 * recreation through the saved state.
 */
package org.talnoren.repeaterdirectory;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.text.DecimalFormat;

import net.sqlcipher.database.SQLiteDatabase;

public class RepeaterDetailDialogActivity extends SherlockActivity implements View.OnClickListener {
	
	/**
	 * Formats frequencies with at least two and at most four decimals, so 146.9 is shown as
	 * "146.90".
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("0.00##");
	
	private SQLiteDatabase database;
	private int repeaterId;
	
	@Override
	public void onClick(View view) {
		// The result is the launching intent itself, carrying the extras added in onCreate plus
		// the map flag.
		if (view.getId() == R.id.button_view_map) {
			Intent intent = getIntent();
			intent.putExtra("map", true);
			setResult(RESULT_OK, intent);
			finish();
        } else if (view.getId() == R.id.button_ok) {
        	setResult(RESULT_OK, getIntent());
			finish();
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.database = RepeaterDatabase.getInstance(this).getDatabase();
		setContentView(R.layout.detaildialog);
		
		findViewById(R.id.button_view_map).setOnClickListener(this);
		findViewById(R.id.button_ok).setOnClickListener(this);
		
		if (savedInstanceState != null) {
			// After recreation the saved id is used; on the first launch it comes from the intent
			// extras.
			repeaterId = savedInstanceState.getInt("id");
		} else {
			repeaterId = getIntent().getExtras().getInt("id");
		}
		
		// Implicit join in which the band table supplies the label and the id is bound as a
		// parameter. The column indexes read below follow this projection order, for example 7 is
		// the call sign, 9 is lat and 10 is lon.
		Cursor data = database.query(
				"repeaters r, bands b",
				new String[] { "r._id", "b.Band_Label", "r.Location", "r.Output_Frequency", "r.Input_Frequency", "r.Sponsor", "r.Repeater_Notes", "r.Call_Sign", "r.CTCSS_Tones", "r.Lat", "r.Lon" },
				"b._id = r.Band AND r._id=?",
				new String[] { String.valueOf(repeaterId) },
				null, null, null); 
		data.moveToFirst();
		
		// An unknown id yields an empty cursor; the views then keep their layout defaults and no
		// location extras are added.
		if (!data.isAfterLast()) {
			setTitle(data.getString(7) + " Details");
						
			((TextView)findViewById(R.id.value_band)).setText(data.getString(1));
			((TextView)findViewById(R.id.value_location)).setText(data.getString(2));
			
			TextView outputTextView = (TextView)findViewById(R.id.value_output_frequency);
			String outputFrequency = data.getString(3);
			// Only values that contain a digit are parsed as numbers, and a zero or negative value
			// leaves the view empty. Text without digits is shown as it is.
			if (outputFrequency != null && outputFrequency.matches(".*[0-9].*")) {
				if (Double.valueOf(outputFrequency) > 0) {
					outputTextView.setText(decimalFormat.format(Double.valueOf(outputFrequency)));
				}
			} else if (outputFrequency != null) {
				outputTextView.setText(outputFrequency);
			}
			
			TextView inputTextView = (TextView)findViewById(R.id.value_input_frequency);
			String inputFrequency = data.getString(4);
			if (inputFrequency != null && inputFrequency.matches(".*[0-9].*")) {
				if (Double.valueOf(inputFrequency) > 0) {
					inputTextView.setText(decimalFormat.format(Double.valueOf(inputFrequency)));
				}
			} else if (inputFrequency != null) {
				inputTextView.setText(inputFrequency);
			}

			((TextView)findViewById(R.id.value_sponsor)).setText(data.getString(5));
			((TextView)findViewById(R.id.value_repeater_notes)).setText(data.getString(6));
			((TextView)findViewById(R.id.value_ctcss_tones)).setText(data.getString(8));
			
			// These extras let a caller that receives the result place the selected repeater on
			// the map.
			Intent intent = getIntent();
			intent.putExtra("id", repeaterId);
			intent.putExtra("lat", data.getDouble(9));
			intent.putExtra("lon", data.getDouble(10));
		}
		
		data.close();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("id", repeaterId);
	}

}
