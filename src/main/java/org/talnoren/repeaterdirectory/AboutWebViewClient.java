package org.talnoren.repeaterdirectory;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links to the bundled pages inside the dialog and opens any other link outside it.
 *
 */
final class AboutWebViewClient extends WebViewClient {
	
	private AboutDialogFragment fragment;
	
	AboutWebViewClient(AboutDialogFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("file:///android_asset/")) {
			return false;
		}
		fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}

}
