package org.talnoren.repeaterdirectory;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystem;

final class TestUtil {
	private TestUtil() {}

	/**
	 * The main screen after its first start, with the registration dialog it opened taken off the lists of
	 * started activities.
	 */
	static ActivityController<RepeaterDirectoryActivity> startMain() {
		ActivityController<RepeaterDirectoryActivity> main = Robolectric.buildActivity(RepeaterDirectoryActivity.class).setup();
		shadowOf(main.get()).getNextStartedActivity();
		shadowOf(main.get()).getNextStartedActivityForResult();
		return main;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * A GPS fix, 10 m accurate, taken now on the app's clock.
	 */
	static Location fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(10);
		location.setTime(ShadowSystem.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/**
	 * Loaders work on their own threads and post to the main looper: drains it until the condition holds.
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
