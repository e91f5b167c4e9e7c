/*
 * Main screen hosting three tabs through TabManager: a nearby list, a search and a map. Its menu
 * items 2010–2013 open the filter screen, the about page, registration and the key page. The
 * results of the launched activities, returned under request codes 2000–2003, set shared state.
 * One part is a selected repeater id and location, exposed through getSelectedLocation and cleared
 * by resetSelection. The other is a filter-changed flag that consumeFilterChanged reports once. A
 * pending selection switches to the map tab on resume.
 */
package org.talnoren.repeaterdirectory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.TabHost;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class RepeaterDirectoryActivity extends SherlockFragmentActivity {
	
	// map stuff
	public final LatLng getSelectedLocation() {
		return selectedLocation;
	}
	
	/**
	 * Initial camera center for the map tab, used at zoom 8.
	 */
	private static final LatLng defaultCenter = new LatLng(39.7589, -84.1917);
	private LatLng selectedLocation;
	private int selectedRepeaterId;
	
	public final void resetSelection() {
		selectedLocation = null;
		selectedRepeaterId = 0;
	}

	private TabHost tabHost;	
	private TabManager tabManager;

	// track filter change	
	private boolean filterChanged; 
	
	/**
	 * Read-and-clear: each change is reported as true only once, on the first check after a filter
	 * or registration result.
	 */
	public final boolean consumeFilterChanged() {
		boolean changed = filterChanged;
		filterChanged = false;
		return changed;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both detail request codes are handled alike; only a result carrying the "map" flag
		// records a selection.
		if (requestCode == 2001
				|| requestCode == 2002) {
			
			if (resultCode == RESULT_OK && data.getBooleanExtra("map", false)) {
				selectedRepeaterId = data.getIntExtra("id", 0);
				// Missing coordinates fall back to 0, 0.
				selectedLocation = new LatLng(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lon", 0));
			}
			
		} else if (requestCode == 2000) {
			
			// filter settings may have changed, refresh
			filterChanged = true;
			
		} else if (requestCode == 2003) { // refresh tower list after registration
			filterChanged = true;
		}
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// init database
		RepeaterDatabase.getInstance(this);
		
		// init registration
		RegistrationStore registration = new RegistrationStore(this);
		// Both registration calls run before any tab fragment is created below; premium bands are
		// disabled first, then band defaults are reset.
		if (!registration.hasValidRegistration()) registration.disablePremiumBands();
		registration.resetBandsToDefaults();
		
		// Window features must be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		     
		setContentView(R.layout.fragment_tabs);
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		tabHost.setup();
		
		// setup google map
		GoogleMapOptions mapOptions = new GoogleMapOptions();
		// Zoom 8, with tilt and bearing 0.
		mapOptions.camera(new CameraPosition(defaultCenter, 8.0F, 0, 0)); 
		Bundle mapArgs = new Bundle();
		mapArgs.putParcelable("MapOptions", mapOptions);
        
        // create fragments, bind tabs
        tabManager = new TabManager(this, tabHost);
		tabManager.addTab(tabHost.newTabSpec("nearby").setIndicator(getString(R.string.tab_nearby)), RepeaterListFragment.class, null);
		tabManager.addTab(tabHost.newTabSpec("search").setIndicator(getString(R.string.tab_search)), SearchFragment.class, null);
        // Only the map tab gets arguments: the camera options, stored under "MapOptions".
        tabManager.addTab(tabHost.newTabSpec("map").setIndicator(getString(R.string.tab_map)), TowerMapFragment.class, mapArgs);
        
    	// check saved tab to restore
    	if (savedInstanceState != null) {
            // Restores the tab saved in onSaveInstanceState. The registration prompt appears only
            // on a fresh start, when 15 or fewer days remain.
            tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
    	} else {
    		if (registration.getDaysRemaining() <= (long)15) {
    			startActivityForResult(new Intent(this, RegistrationDialogActivity.class), 2003);
    		}
    	}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// These item ids must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, 2010, Menu.NONE, R.string.label_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, 2011, Menu.NONE, R.string.label_about).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, 2012, Menu.NONE, R.string.label_registration).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, 2013, Menu.NONE, R.string.label_key).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Bundle argBundle = new Bundle();
		switch(item.getItemId()) {
			case 2011:
				// The about and key items both use AboutDialogFragment and differ only in the page
				// and the fragment tag.
				argBundle.putString("page", "about.html"); 	// set args for fragment
				AboutDialogFragment aboutFragment = new AboutDialogFragment();
				aboutFragment.setArguments(argBundle);
				aboutFragment.show(fragmentManager, "about_dialog");
				break;
			case 2012:
				startActivityForResult(new Intent(this, RegistrationDialogActivity.class), 2003);
				break;
			case 2013:
				argBundle.putString("page", "key.html");		// set args for fragment
				AboutDialogFragment keyFragment = new AboutDialogFragment();
				keyFragment.setArguments(argBundle);
				keyFragment.show(fragmentManager, "key_dialog");
				break;
			case 2010:
				startActivityForResult(
						new Intent(this, FilterPreferenceActivity.class), 2000);
				break;
		}
		// Returns true for every item, including ids with no case.
		return true;
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// selected map marker
    	if (selectedRepeaterId > 0) {
    		tabHost.setCurrentTabByTag("map");
    	}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", tabHost.getCurrentTabTag());
	}
}
