/*
 * Checks that the repeater database is copied again when the file on disk has another version or
 * is not a database at all. reopen builds a second RepeaterDatabase through its private
 * constructor, as the next app start would, bypassing the singleton that still holds the first.
 */
package org.talnoren.repeaterdirectory;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class RepeaterDatabaseTest {

	/**
	 * The database as the next start of the app opens it.
	 */
	private static SQLiteDatabase reopen(Context context) throws Exception {
		Constructor<RepeaterDatabase> constructor = RepeaterDatabase.class.getDeclaredConstructor(Context.class);
		constructor.setAccessible(true);
		return constructor.newInstance(context).getDatabase();
	}

	/**
	 * A fresh copy has version 6 and 13 repeaters, with only band 4 active.
	 */
	private static void assertFreshCopy(SQLiteDatabase database) {
		assertEquals(6, database.getVersion());
		Cursor repeaters = database.query("repeaters", new String[] {"_id"}, null, null, null, null, null);
		assertEquals(13, repeaters.getCount());
		repeaters.close();
		// band choices of the preferences are written into the new copy
		Cursor active = database.query("bands", new String[] {"_id"}, "Band_Active = 1", null, null, null, null);
		active.moveToFirst();
		assertEquals(1, active.getCount());
		assertEquals(4, active.getInt(0));
		active.close();
	}

	@Test
	public void copyOfAnotherVersionOrUnreadableIsCopiedAgain() throws Exception {
		Context context = Robolectric.buildActivity(RepeaterDirectoryActivity.class).create().get();
		SQLiteDatabase first = RepeaterDatabase.getInstance(context).getDatabase();
		// An empty table and version 5 mark a stale copy; reopening must replace it rather than
		// keep or upgrade it.
		first.execSQL("DELETE FROM repeaters");
		first.setVersion(5);
		first.close();
		assertFreshCopy(reopen(context));

		File file = context.getDatabasePath("repeaters");
		// Overwriting the file with plain text makes it unreadable as a database, which must also
		// lead to a fresh copy.
		FileOutputStream garbage = new FileOutputStream(file);
		garbage.write("not a database".getBytes("UTF-8"));
		garbage.close();
		assertFreshCopy(reopen(context));
	}
}
