/*
 * Shows the page named by the intent's url extra in a full-screen WebView with JavaScript enabled,
 * and a plain WebViewClient keeps link navigation inside that view.
 */
package com.selmevex.mygod.ui.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selmevex.mygod.common.widget.BaseActivity;

/**
 * 打开"url"指定的网页
 */
public class Activity_Web extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
