/*
 * Tests the about dialog end to end: it loads the page named in its "page" argument from the
 * bundled static_html assets, titles itself from load progress, hands each link to the web view's
 * client, and closes on OK. The link check reads the real asset, so a link added to about.html
 * changes what this test expects.
 */
package org.talnoren.repeaterdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppTestRunner.class)
public class AboutDialogFragmentTest {

	@Test
	public void pageLoadsTitlesTheDialogAndKeepsOnlyBundledLinksInside() throws Exception {
		RepeaterDirectoryActivity activity = TestUtil.startMain().get();
		AboutDialogFragment fragment = new AboutDialogFragment();
		Bundle args = new Bundle();
		args.putString("page", "about.html");
		fragment.setArguments(args);
		fragment.show(activity.getSupportFragmentManager(), "about_dialog");
		// show() only queues a transaction; running it now makes getDialog() and the web view
		// exist for the next line.
		activity.getSupportFragmentManager().executePendingTransactions();

		WebView webView = (WebView) fragment.getDialog().findViewById(R.id.webview);
		ShadowWebView shadowWebView = shadowOf(webView);
		String page = "file:///android_asset/static_html/about.html";
		assertEquals(page, shadowWebView.getLastLoadedUrl());
		ShadowDialog dialog = shadowOf(fragment.getDialog());
		// Progress below 100 shows the loading title, and at 100 the dialog takes the page's own
		// title.
		shadowWebView.getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals("Loading…", dialog.getTitle().toString());
		shadowWebView.getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(webView.getTitle(), dialog.getTitle().toString());

		// every link of the page: the bundled key page stays in the dialog, the outside address opens outside
		InputStream html = activity.getAssets().open("static_html/about.html");
		Matcher links = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(html.readAllBytes(), "UTF-8"));
		html.close();
		List<String> outside = new ArrayList<String>();
		while (links.find()) {
			String link = links.group(1).contains(":") ? links.group(1) : page.substring(0, page.lastIndexOf('/') + 1) + links.group(1);
			// true means the client started an outside view of the link; false means the web view
			// keeps it.
			boolean opensOutside = shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, link);
			// getNextStartedActivity also removes the intent, so each loop pass sees only what its
			// own link started.
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (opensOutside) {
				outside.add(link);
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals(link, started.getDataString());
			} else {
				assertEquals("file:///android_asset/static_html/key.html", link);
				assertNull(started);
			}
		}
		// Exactly one outside link is expected, so any new external address in the page has to be
		// listed here.
		assertEquals(List.of("http://www.arrl.org/"), outside);

		fragment.getDialog().findViewById(R.id.button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(fragment.isAdded());
	}
}
