package com.fenrinor.youyou.utils;

import android.webkit.WebChromeClient;

/**
 * The web pages' chrome: with a WebChromeClient set, the WebView shows JavaScript alerts and
 * confirms, which it otherwise drops. The framework's defaults do the rest.
 */
public class MyWebChromeClient extends WebChromeClient {
	public MyWebChromeClient() {
	}
}
