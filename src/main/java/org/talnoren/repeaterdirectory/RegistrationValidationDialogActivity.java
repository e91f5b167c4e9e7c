/*
 * Lets the user submit a registration key and reacts to the answer. Tapping Validate restarts
 * loader 1. Its creation shows a green loading message and returns a RegistrationLoader built with
 * the window's decor view, and the result arrives in onLoadFinished as a JSONObject or null. A
 * successful response with a parsable expiry is stored with the typed key through
 * RegistrationStore, and the activity then finishes with RESULT_OK. Any other outcome shows a red
 * message and keeps the dialog open for another try, while Cancel finishes with RESULT_CANCELED.
 */
package org.talnoren.repeaterdirectory;

import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Validates registration keys against web services
 */
public class RegistrationValidationDialogActivity extends SherlockFragmentActivity implements LoaderCallbacks<Object>, OnClickListener {
	@Override
	public final Loader<Object> onCreateLoader(int id, Bundle args) {
		// Runs whenever the loader is created or restarted, so the instructions switch to the
		// loading text before the load begins; 0xff00ff00 is opaque green.
		TextView textInstructions = (TextView)findViewById(R.id.text_validation_instructions);
		textInstructions.setTextColor(0xff00ff00);
		textInstructions.setText(R.string.text_validation_instructions_loading);
		return new RegistrationLoader(this, getWindow().getDecorView());
	}
	
	@Override
	public final void onLoaderReset(Loader<Object> loader) {
	}
	
	@Override
	public final void onLoadFinished(Loader<Object> loader, Object data) {
		// The cast expects the loader to deliver a JSONObject or null; null is handled as a failed
		// request in the final else.
		JSONObject response = (JSONObject)data;
		if (response != null) {
			if (response.optBoolean("Success", false)) {
				//
				// Registration successful. Store the new registration locally.
				//
				Date expires = null;
				try {
					// Expects the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone. A
					// missing Expires becomes "", which fails to parse, so expires stays null and
					// the date-failure message is shown.
					expires = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(response.optString("Expires", ""));
				} catch (ParseException e) {
					Log.e(getClass().getName(), "Error parsing date from web service");
				}
				if (expires != null) {
					EditText edittextRegistrationKey = (EditText)findViewById(R.id.edittext_registration_key);
					RegistrationStore registrationStore = new RegistrationStore(this);
					// The key is read from the edit text at this moment and saved with the parsed
					// expiry.
					registrationStore.insertRegistrationKey(edittextRegistrationKey.getText().toString(), expires);
					setResult(RESULT_OK, getIntent());
					finish();
				} else {
					TextView textInstructions = (TextView)findViewById(R.id.text_validation_instructions);
					textInstructions.setTextColor(0xffff0000);
					textInstructions.setText(R.string.text_validation_instructions_date_failure);
				}
			} else {
				//
				// Registration unsuccessful
				//
				TextView textInstructions = (TextView)findViewById(R.id.text_validation_instructions);
				// The server's ErrorMessage is shown when present, otherwise the generic failure
				// string; 0xffff0000 is opaque red.
				String errorMessage = response.optString("ErrorMessage", getString(R.string.text_validation_instructions_failure));
				textInstructions.setTextColor(0xffff0000);
				textInstructions.setText(errorMessage);
			}
		} else {
			TextView textInstructions = (TextView)findViewById(R.id.text_validation_instructions);
			textInstructions.setTextColor(0xffff0000);
			textInstructions.setText(R.string.text_validation_instructions_failure);
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_cancel) {
			setResult(RESULT_CANCELED, getIntent());
			finish();
		} else if (view.getId() == R.id.button_validate) {
			// restartLoader discards any existing loader with id 1, so each tap starts a new
			// validation instead of redelivering a cached result.
			getSupportLoaderManager().restartLoader(1, null, this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.registrationvalidationdialog);
		
		setTitle(R.string.title_registrationvalidation);
			
		findViewById(R.id.button_cancel).setOnClickListener(this);
		findViewById(R.id.button_validate).setOnClickListener(this);
	}
}
