/*
 * Checks the main activity's first start and its options menu. A fresh start shows three tabs with
 * nearby selected and a RepeaterListFragment, starts the registration dialog for result with
 * request code 2003, and leaves only band 4 active in the copied database. The menu test builds
 * the options menu into a RoboMenu, checks that item ids 2010 to 2013 carry the four labels, that
 * Filter and Registration start their screens for result, and that About and Key each show an
 * AboutDialogFragment.
 */
package org.talnoren.repeaterdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

@RunWith(AppTestRunner.class)
public class RepeaterDirectoryActivityTest {

	@Test
	public void firstStartShowsTabsCopiesDatabaseAndOpensRegistration() {
		// setup() takes the activity through create, start and resume, so the registration prompt
		// has already been started when it is checked.
		RepeaterDirectoryActivity activity = Robolectric.buildActivity(RepeaterDirectoryActivity.class).setup().get();

		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		String[] titles = {"Nearby", "Search", "Map"};
		assertEquals(3, tabHost.getTabWidget().getTabCount());
		for (int i = 0; i < titles.length; i++) {
			TextView title = (TextView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(titles[i], title.getText().toString());
		}
		assertEquals("nearby", tabHost.getCurrentTabTag());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("nearby") instanceof RepeaterListFragment);

		ShadowActivity.IntentForResult registration = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RegistrationDialogActivity.class.getName(), registration.intent.getComponent().getClassName());
		assertEquals(2003, registration.requestCode);

		Cursor active = RepeaterDatabase.getInstance(activity).getDatabase()
				.query("bands", new String[] {"_id"}, "Band_Active = 1", null, null, null, null);
		assertEquals(1, active.getCount());
		active.moveToFirst();
		assertEquals(4, active.getInt(0));
		active.close();
	}

	@Test
	public void menuItemsOpenTheirScreens() {
		RepeaterDirectoryActivity activity = TestUtil.startMain().get();
		ShadowActivity shadow = shadowOf(activity);
		// Idling the main looper lets work posted during the start finish before the menu is
		// built.
		shadowOf(Looper.getMainLooper()).idle();
		String[] labels = {"Filter", "About", "Registration", "Key"};
		RoboMenu menu = new RoboMenu(activity);
		// Calling onCreatePanelMenu directly fills the RoboMenu the way the options panel would be
		// filled.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], menu.findItem(2010 + i).getTitle().toString());
		}

		Class<?>[] screens = {FilterPreferenceActivity.class, RegistrationDialogActivity.class};
		// Items, screens and request codes pair by position: 2010 opens the filter screen with
		// 2000, 2012 opens registration with 2003.
		int[] items = {2010, 2012};
		int[] requests = {2000, 2003};
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadow.clickMenuItem(items[i]));
			ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
			assertEquals(requests[i], started.requestCode);
		}

		// Each row is menu item id, fragment tag and the page argument that fragment must hold;
		// the click only queues the dialog, so pending transactions are run before the lookup.
		String[][] dialogs = {{"2011", "about_dialog", "about.html"}, {"2013", "key_dialog", "key.html"}};
		for (String[] dialog : dialogs) {
			shadow.clickMenuItem(Integer.parseInt(dialog[0]));
			activity.getSupportFragmentManager().executePendingTransactions();
			AboutDialogFragment fragment = (AboutDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialog[1]);
			assertTrue(fragment.getDialog().isShowing());
			assertEquals(dialog[2], fragment.getArguments().getString("page"));
		}
	}
}
