/*
 * Stand-in for com.hemaapp.hm_FrameWork.view.HemaWebView: the framework's WebView, used in layouts;
 * the pages and their links open inside it.
 */
package com.hemaapp.hm_FrameWork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HemaWebView extends WebView {

	public HemaWebView(Context context) {
		this(context, null);
	}

	public HemaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new WebViewClient());
	}
}
