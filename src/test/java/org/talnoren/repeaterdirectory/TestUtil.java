package org.talnoren.repeaterdirectory;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

final class TestUtil {
	private TestUtil() {}

	/**
	 * The app's database singletons keep the first context they are given; each test starts with
	 * none, as a new install does.
	 */
	static void forgetDatabases() throws Exception {
		for (Class<?> singleton : new Class<?>[] {RepeaterDatabase.class, PersonalDatabase.class}) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/**
	 * Loader pattern: the support CursorLoader runs loadInBackground on ModernAsyncTask's real thread pool,
	 * then posts the result to the main looper. In PAUSED looper mode the test thread is the main thread,
	 * so we alternate "let the worker run" with "drain the main looper" until the condition holds.
	 */
	static void idleUntil(String what, BooleanSupplier condition) {
		long deadline = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > deadline) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
