package org.talnoren.repeaterdirectory;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty view; TabManager shows the tab's fragment in its place.
 */
final class TabContentFactory implements TabHost.TabContentFactory {
	private final Context context;

	TabContentFactory(Context context) {
		this.context = context;
	}

	@Override
	public final View createTabContent(String tag) {
		return new View(context);
	}
}
