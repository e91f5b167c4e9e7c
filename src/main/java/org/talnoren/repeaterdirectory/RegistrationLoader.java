/*
 * Submits the registration form in the background. It gathers the typed key, the contact fields,
 * the product id, the Android device id and the newest stored key, and posts them as form pairs to
 * a JSON endpoint. Every start of the loader forces a fresh post. The result is the parsed reply,
 * or null after a JSON or IO failure.
 */
package org.talnoren.repeaterdirectory;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class RegistrationLoader extends android.support.v4.content.AsyncTaskLoader {

	/**
	 * Form layout whose EditText fields are read when the post is built; it must contain every
	 * field id looked up below.
	 */
	private View view;
	
	public RegistrationLoader(Context context, View view) {
		super(context);
		
		this.view = view;
	}

	private JSONObject submitRegistration() {
		// Set up parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		RegistrationStore registrationStore = new RegistrationStore(getContext());
		
		// Newest stored key by expiry, sent so the server sees which unlock came before; it is
		// null on a first registration, and then the pair is left out.
		String previousUnlock = registrationStore.getLatestRegistrationKey();
		
		if (previousUnlock != null) {
			nameValuePairs.add(new BasicNameValuePair("previous_unlock", previousUnlock));
		}

		// The endpoint can be overridden through the registration.url system property.
		JsonHttpClient jsonClient = new JsonHttpClient(System.getProperty("registration.url", "https://registration.example/authenticate"));
		JSONObject json;
		
		String unlock = ((EditText) view.findViewById(R.id.edittext_registration_key))
				.getText().toString();
		if (unlock != null) {
			nameValuePairs.add(new BasicNameValuePair("unlock", unlock));
		}
		
		String product_id = getContext().getString(R.string.product_id);
		if (product_id != null) {
			nameValuePairs.add(new BasicNameValuePair("product_id", product_id));
		}
		
		String device_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		if (device_id != null) {
			nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
		}
		
		String email = ((EditText)view.findViewById(R.id.edittext_email)).getText().toString();
		if (email != null) {
			nameValuePairs.add(new BasicNameValuePair("email", email));
		}	
		
		String call_sign = ((EditText)view.findViewById(R.id.edittext_personal_callsign)).getText().toString();
		if (call_sign != null) {
			nameValuePairs.add(new BasicNameValuePair("callsign", call_sign));
		}

		String result = ((EditText)view.findViewById(R.id.edittext_first_name)).getText().toString();
		if (email != null) {
			nameValuePairs.add(new BasicNameValuePair("first_name", result));
		}	

		String lastName = ((EditText)view.findViewById(R.id.edittext_last_name)).getText().toString();
		if (email != null) {
			nameValuePairs.add(new BasicNameValuePair("last_name", lastName));
		}
		
		// A failed or unparsable request is logged and gives null rather than throwing, so the
		// caller must check for null.
		try {
			json = jsonClient.post(nameValuePairs);
		} catch (JSONException e) {
			Log.e(getClass().getName(), "JSON Error: " + e.getMessage());
			json = null;
		} catch (IOException e) {
			Log.e(getClass().getName(), "IO Error: " + e.getMessage());
			json = null;
		}
		
		return json;
	}
	@Override
	public final Object loadInBackground() {
		return submitRegistration();
	}

	@Override
	protected final void onStartLoading() {
		// No result is cached here, so each start of the loader posts the form again.
		forceLoad();
	}

}
