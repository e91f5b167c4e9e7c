/*
 * Mirrors WebView load progress in the owning fragment's dialog title. The title shows the loading
 * text until progress reaches 100, then the page title, or the app name when the page has none.
 */
package org.talnoren.repeaterdirectory;

import android.app.Dialog;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the loading state of a web page in the dialog title.
 *
 */
final class ProgressTitleChromeClient extends WebChromeClient {
	
	private AboutDialogFragment fragment;
	
	ProgressTitleChromeClient(AboutDialogFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int progress) {
		Dialog dialog = fragment.getDialog();
		// Each progress call first resets the title to the loading text; only a call with progress
		// 100 replaces it.
		dialog.setTitle(R.string.title_loading);
		if (progress == 100) {
			if (view.getTitle() != null) {
				dialog.setTitle(view.getTitle());
			} else {
				dialog.setTitle(R.string.app_name);
			}
		}
	}

}
