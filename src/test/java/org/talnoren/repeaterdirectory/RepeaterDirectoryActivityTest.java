package org.talnoren.repeaterdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

@RunWith(AppTestRunner.class)
public class RepeaterDirectoryActivityTest {

	@Before
	public void setUp() throws Exception {
		TestUtil.forgetDatabases();
	}

	@Test
	public void firstStartShowsTabsCopiesDatabaseAndOpensRegistration() {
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
}
