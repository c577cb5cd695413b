/*
 * Switches the single ProgressBar given to the constructor from the two page callbacks, and then
 * runs the WebViewClient defaults.
 */
package com.daltero.j4u.userlogin_registration;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Web view client of the registration pages (PayPal information, terms and conditions): shows the
 * progress bar while a page loads and hides it once the page has loaded.
 */
public class RegistrationmWebViewClient extends WebViewClient {

	public ProgressBar progressBar;

	public RegistrationmWebViewClient(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		progressBar.setVisibility(View.VISIBLE);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// GONE rather than INVISIBLE, so the bar gives its space back to the layout.
		progressBar.setVisibility(View.GONE);
		super.onPageFinished(view, url);
	}
}
