/*
 * Shows a bundled HTML page, named by the "page" argument, in a JavaScript-enabled WebView inside
 * a dialog with an OK button that dismisses it. The WebView gets an AboutWebViewClient and a
 * ProgressTitleChromeClient, both bound to this fragment, and the chrome client keeps the dialog
 * title in step with loading.
 */
package org.talnoren.repeaterdirectory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockDialogFragment;

public final class AboutDialogFragment extends SherlockDialogFragment implements View.OnClickListener {
	
	@Override
	public final void onClick(View view) {
	    if (view.getId() == R.id.button_ok) {
	        dismiss();
	    }
    }
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_aboutdialog, null);
	    
	    WebView webView = (WebView)view.findViewById(R.id.webview);
	    webView.setWebViewClient(new AboutWebViewClient(this));
	    webView.getSettings().setJavaScriptEnabled(true); // make sure we run scripts in about page
	    webView.setWebChromeClient(new ProgressTitleChromeClient(this));
	    view.findViewById(R.id.button_ok).setOnClickListener(this);
	
	    // Callers must set "page" through setArguments before showing the dialog, as the main
	    // activity does with about.html and key.html.
	    webView.loadUrl("file:///android_asset/static_html/" + getArguments().getString("page"));
	    
	    return view;
    }
}
