/*
 * Switches fragments in a tab host's content area as tabs change: addTab records a TabInfo per tag
 * and onTabChanged detaches the old tab's fragment and attaches or creates the new one. Fragments
 * are detached, not removed, so a hidden tab keeps its fragment instance. The tabs map and
 * currentTab are shared by both methods, and a tab's TabInfo exists only after addTab has run for
 * it.
 */
package org.talnoren.repeaterdirectory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

import java.util.HashMap;

public final class TabManager implements OnTabChangeListener {
	private final FragmentActivity activity;
	private final TabHost tabHost;
	private final HashMap<String, TabInfo> tabs = new HashMap<String, TabInfo>();
	private TabInfo currentTab;

	public TabManager(FragmentActivity activity, TabHost tabHost) {
		this.activity = activity;
		this.tabHost = tabHost;

		this.tabHost.setOnTabChangedListener(this);
	}

	public final void addTab(TabSpec spec, Class clss, Bundle args) {
		spec.setContent(new TabContentFactory(activity));

		String tag = spec.getTag();

		TabInfo tabInfo = new TabInfo(tag, clss, args);

		// a fragment restored from saved state is detached until its tab is selected
		tabInfo.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);

		if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

			ft.detach(tabInfo.fragment);
			ft.commit();
		}

		this.tabs.put(tag, tabInfo);
		this.tabHost.addTab(spec);
	}

	@Override
	public final void onTabChanged(String tabId) {
		TabInfo newTab = this.tabs.get(tabId);

		// Reselecting the current tab does nothing; an unknown tag yields null, which only
		// detaches the current fragment.
		if (this.currentTab != newTab) {
			FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();

			if (this.currentTab != null) {
				if (this.currentTab.fragment != null) {
					ft.detach(this.currentTab.fragment);
				}
			}

			if (newTab != null) {
				if (newTab.fragment == null) {
					// Created by class name with the tab's arguments and added under its tag, so
					// addTab can find it by tag after the activity is recreated.
					newTab.fragment = Fragment.instantiate(this.activity, newTab.fragmentClass.getName(), newTab.args);

					ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
				} else {
					ft.attach(newTab.fragment);
				}
			}

			this.currentTab = newTab;
			ft.commit();

			// Runs the commit at once so the attached fragment is in place before this callback
			// returns.
			this.activity.getSupportFragmentManager().executePendingTransactions();
		}
	}
}
