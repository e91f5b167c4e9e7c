/*
 * Shows the current registration state and lets the user either start key validation or close the
 * dialog. updateRegistrationText builds a new RegistrationStore on every call; it runs on creation
 * and again after the validation activity reports success. The OK button returns RESULT_OK with
 * the launching intent.
 */
package org.talnoren.repeaterdirectory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.text.DateFormat;
import java.util.Date;

/**
 * Displays info about registration, expiry dates and ways to register
 */
public class RegistrationDialogActivity extends SherlockActivity implements OnClickListener {
	/**
	 * Checks four states in order: valid with at most 15 days left (renew prompt), valid, not
	 * valid but with a known expiry (expired), or never registered. For example, a valid
	 * registration with 10 days left gets the renew title and text filled with 10 and the expiry
	 * date. The unregistered branch leaves the upgrade button's layout label unchanged.
	 */
	private void updateRegistrationText() {
		TextView textRegistration = (TextView)findViewById(R.id.text_registration);
		RegistrationStore registrationStore = new RegistrationStore(this);
		boolean validRegistration = registrationStore.hasValidRegistration();
		Date latestExpiry = registrationStore.getLatestExpiry();
		long daysRemaining = registrationStore.getDaysRemaining();
		// Exactly 15 days still counts as a renewal; 16 falls through to the plain registered
		// branch.
		if (validRegistration && daysRemaining <= 15) {
			setTitle(getString(R.string.title_renew));
			// Formatting here needs getLatestExpiry to be non-null whenever the registration is
			// valid.
			String formattedDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(latestExpiry);
			// text_renew receives the day count first and then the formatted date, matching the
			// argument order passed to String.format.
			textRegistration.setText(String.format(getString(R.string.text_renew), daysRemaining, formattedDate));
			Button upgradeButton = (Button)findViewById(R.id.button_upgrade);
			upgradeButton.setText(R.string.label_button_renew);
		} else if (validRegistration) {
			setTitle(getString(R.string.title_registered));
			String formattedDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(latestExpiry);
			textRegistration.setText(String.format(getString(R.string.text_registered), daysRemaining, formattedDate));
			Button upgradeButton = (Button)findViewById(R.id.button_upgrade);
			upgradeButton.setText(R.string.label_button_renew);
		} else if (latestExpiry != null){
			setTitle(getString(R.string.title_expired));
			String formattedDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(latestExpiry);
			// The expired text takes only the date, with no day count.
			textRegistration.setText(String.format(getString(R.string.text_expired), formattedDate));
			Button upgradeButton = (Button)findViewById(R.id.button_upgrade);
			upgradeButton.setText(R.string.label_button_renew);
		} else {
			setTitle(getString(R.string.title_unregistered));
			textRegistration.setText(getString(R.string.text_unregistered));
		}
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK refreshes the text and hides the upgrade button; the request code is not
		// checked, so any activity result that arrives with RESULT_OK triggers this.
		if (resultCode == RESULT_OK) {
			updateRegistrationText();
			findViewById(R.id.button_upgrade).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_upgrade) {
			// Request code 2000; onActivityResult does not compare it.
			startActivityForResult(new Intent(this, RegistrationValidationDialogActivity.class), 2000);
		} else if (view.getId() == R.id.button_ok) {
			setResult(RESULT_OK, getIntent());
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.registrationdialog);
			
		findViewById(R.id.button_upgrade).setOnClickListener(this);
		findViewById(R.id.button_ok).setOnClickListener(this);
			
		//
		// Set status text
		//
		
		updateRegistrationText();
	}
}
