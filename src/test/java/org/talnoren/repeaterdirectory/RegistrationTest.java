/*
 * Runs the registration screens against a local RegistrationServer started with port 0, whose
 * address reaches the app through the registration.url system property. The tests cover the status
 * dialog with no key and with an expired key, the fields the validation form posts, a refusal, a
 * retry carrying a stored key, an unreachable server, and the store's choice among several keys.
 * tearDown stops the server and clears the property before the next test.
 */
package org.talnoren.repeaterdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import registration.RegistrationServer;

@RunWith(AppTestRunner.class)
public class RegistrationTest {
	/**
	 * One day in milliseconds, used to place expiry dates in the past.
	 */
	private static final long DAY = 86400000L;
	private RegistrationServer server;
	private RegistrationStore store;

	@Before
	public void setUp() throws Exception {
		server = RegistrationServer.start(0);
		System.setProperty("registration.url", server.url());
		// Built on the application context, so keys inserted here are the ones the screens read,
		// as the expired-key case shows.
		store = new RegistrationStore(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("registration.url");
	}

	@Test
	public void statusShowsUnregisteredThenExpired() {
		RegistrationDialogActivity dialog = Robolectric.setupActivity(RegistrationDialogActivity.class);
		assertEquals("Unregistered version", dialog.getTitle().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_unregistered), TestUtil.text(dialog, R.id.text_registration));
		// Upgrade starts the validation form for result with request code 2000.
		dialog.findViewById(R.id.button_upgrade).performClick();
		ShadowActivity.IntentForResult upgrade = shadowOf(dialog).getNextStartedActivityForResult();
		assertEquals(RegistrationValidationDialogActivity.class.getName(), upgrade.intent.getComponent().getClassName());
		assertEquals(2000, upgrade.requestCode);
		dialog.findViewById(R.id.button_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

		// An expiry three days back switches the title and text to the expired wording, with the
		// date in the default medium format and the button relabelled Renew.
		Date expired = new Date(System.currentTimeMillis() - 3 * DAY);
		store.insertRegistrationKey("OLD-KEY", expired);
		dialog = Robolectric.setupActivity(RegistrationDialogActivity.class);
		assertEquals("Registration expired", dialog.getTitle().toString());
		assertEquals("Your registration expired on " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(expired)
				+ ". Premium bands stay off until you renew it.", TestUtil.text(dialog, R.id.text_registration));
		assertEquals("Renew", TestUtil.text(dialog, R.id.button_upgrade));
	}

	/**
	 * Submits the form and checks the in-progress text and colour at once, then idles until the
	 * text colour changes to the one shown with an answer; all three calls below end in that
	 * colour, whether the key is refused or the server is gone.
	 */
	private static void validate(RegistrationValidationDialogActivity form) {
		final TextView instructions = (TextView) form.findViewById(R.id.text_validation_instructions);
		form.findViewById(R.id.button_validate).performClick();
		assertEquals(0xff00ff00, instructions.getCurrentTextColor());
		assertEquals("Validating your key…", instructions.getText().toString());
		TestUtil.idleUntil("answer", () -> instructions.getCurrentTextColor() == 0xffff0000);
	}

	@Test
	public void validationShowsTheRefusalAndStoresNothing() {
		// A known ANDROID_ID lets the posted device_id be checked.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "d3v1ce");
		RegistrationValidationDialogActivity form = Robolectric.setupActivity(RegistrationValidationDialogActivity.class);
		int[] fields = {R.id.edittext_registration_key, R.id.edittext_email, R.id.edittext_personal_callsign,
				R.id.edittext_first_name, R.id.edittext_last_name};
		String[] values = {"ABC-123", "ham@example.org", "W8ABC", "Ann", "Smith"};
		for (int i = 0; i < fields.length; i++) {
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		}
		validate(form);
		assertEquals("The registration key \"ABC-123\" is not valid.", TestUtil.text(form, R.id.text_validation_instructions));
		// lastForm holds the fields of the latest request; the five typed values arrive as unlock,
		// email, callsign, first_name and last_name.
		Map<String, String> posted = server.lastForm();
		String[] names = {"unlock", "email", "callsign", "first_name", "last_name"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(values[i], posted.get(names[i]));
		}
		assertEquals("org.talnoren.repeaterdirectory", posted.get("product_id"));
		assertEquals("d3v1ce", posted.get("device_id"));
		// With no stored key the post has no previous_unlock, and the refusal stores nothing and
		// leaves the form open.
		assertFalse(posted.containsKey("previous_unlock"));
		assertNull(store.getLatestRegistrationKey());
		assertFalse(form.isFinishing());

		// A key that expired a day ago is posted as previous_unlock on the next try, and the
		// refusal leaves it as the latest key.
		store.insertRegistrationKey("OLD-KEY", new Date(System.currentTimeMillis() - DAY));
		validate(form);
		assertEquals("OLD-KEY", server.lastForm().get("previous_unlock"));
		assertEquals("OLD-KEY", store.getLatestRegistrationKey());

		// Once the server is stopped the same submit shows the unreachable message instead of a
		// refusal.
		server.stop();
		validate(form);
		assertEquals("The registration server could not be reached. Try again later.", TestUtil.text(form, R.id.text_validation_instructions));
		form.findViewById(R.id.button_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
	}

	@Test
	public void storeRulesTakeTheLatestExpiryAndNeverCountAnExpiredKey() {
		assertEquals(0, store.getDaysRemaining());
		assertNull(store.getLatestExpiry());
		Date fiveDaysAgo = new Date(System.currentTimeMillis() - 5 * DAY);
		store.insertRegistrationKey("NEWER", fiveDaysAgo);
		// OLDER is inserted after NEWER, so the latest key is chosen by expiry date, not insertion
		// order; both dates are past, so days remaining stays 0 and no registration counts as
		// valid.
		store.insertRegistrationKey("OLDER", new Date(System.currentTimeMillis() - 10 * DAY));
		assertEquals("NEWER", store.getLatestRegistrationKey());
		assertEquals(fiveDaysAgo, store.getLatestExpiry());
		assertEquals(0, store.getDaysRemaining());
		assertFalse(store.hasValidRegistration());
	}
}
