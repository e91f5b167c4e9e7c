package org.talnoren.repeaterdirectory;

import android.location.Location;

public final class LocationUtils {
	
	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	 protected static boolean isBetterLocation(Location location, Location currentBestLocation) {
		 if (currentBestLocation == null) {
			 // A new location is always better than no location
		 		return true;
		 }
		 
		 // Check whether the new location fix is newer or older
		 long timeDelta = location.getTime() - currentBestLocation.getTime();
		 // 120000 ms is two minutes; inside that window accuracy and provider decide.
		 boolean isSignificantlyNewer = timeDelta > 120000L;
		 boolean isSignificantlyOlder = timeDelta < -120000L;
		 boolean isNewer = timeDelta > 0;
		 
		 // If it's been more than two minutes since the current location, use the new location
		 // because the user has likely moved
		 if (isSignificantlyNewer) {
			 return true;
			 // If the new location is more than two minutes older, it must be worse
		 } else if (isSignificantlyOlder) {
		 	 return false;
		 }
		 
		 // Check whether the new location fix is more or less accurate
		 int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		 boolean isLessAccurate = accuracyDelta > 0;
		 boolean isMoreAccurate = accuracyDelta < 0;
		 // True when the new fix is more than 200 m less accurate.
		 boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		 
		 // Check if the old and new location are from the same provider
		 String provider1 = location.getProvider();
		 String provider2 = currentBestLocation.getProvider();
		 // Two fixes with null providers count as the same provider.
		 boolean sameProvider = provider1 == null ? provider2 == null : provider1.equals(provider2);
		 
		 // Determine location quality using a combination of timeliness and accuracy
		 return isMoreAccurate
				 || isNewer && !isLessAccurate
				 || isNewer && !isSignificantlyLessAccurate && sameProvider;
	}
	
}
