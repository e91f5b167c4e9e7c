/*
 * Checks LocationUtils.isBetterLocation against a current fix of 50 m accuracy by varying the
 * candidate's time offset, accuracy and provider.
 */
package org.talnoren.repeaterdirectory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class LocationUtilsTest {

	@Test
	public void betterLocationRules() {
		Location current = TestUtil.fix(39.76, -84.19);
		current.setAccuracy(50);
		assertTrue(LocationUtils.isBetterLocation(current, null));
		// 120001 ms newer wins even at 1000 m, and 120001 ms older loses even at 1 m, so an age
		// gap just over two minutes decides alone.
		assertTrue(LocationUtils.isBetterLocation(at(current, 120001, 1000, LocationManager.NETWORK_PROVIDER), current));
		assertFalse(LocationUtils.isBetterLocation(at(current, -120001, 1, LocationManager.GPS_PROVIDER), current));
		// Inside that window an older but more accurate fix wins, an older fix of equal accuracy
		// loses, and a newer one of equal accuracy wins.
		assertTrue(LocationUtils.isBetterLocation(at(current, -1000, 40, LocationManager.NETWORK_PROVIDER), current));
		assertFalse(LocationUtils.isBetterLocation(at(current, -1000, 50, LocationManager.GPS_PROVIDER), current));
		assertTrue(LocationUtils.isBetterLocation(at(current, 1000, 50, LocationManager.NETWORK_PROVIDER), current));
		// A newer but less accurate fix at 200 m wins from GPS but not from the network provider,
		// and at 300 m loses even from GPS.
		assertTrue(LocationUtils.isBetterLocation(at(current, 1000, 200, LocationManager.GPS_PROVIDER), current));
		assertFalse(LocationUtils.isBetterLocation(at(current, 1000, 200, LocationManager.NETWORK_PROVIDER), current));
		assertFalse(LocationUtils.isBetterLocation(at(current, 1000, 300, LocationManager.GPS_PROVIDER), current));
	}

	/**
	 * Only time, accuracy and provider are set; the position is left at its default since the
	 * rules under test don't use it.
	 */
	private static Location at(Location current, long timeDelta, float accuracy, String provider) {
		Location location = new Location(provider);
		location.setTime(current.getTime() + timeDelta);
		location.setAccuracy(accuracy);
		return location;
	}
}
