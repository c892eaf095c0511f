/*
 * Callback through which a CustomWebView reports events by an integer message id.
 */
package com.obvelia;

interface CustomWebViewDelegate {
	void CustomWebViewEvent(CustomWebView webView, int msgID);
}
