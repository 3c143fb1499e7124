/*
 * Static helpers that take a WebView first: one shows a short toast with its context, the other
 * starts video playback of a URL.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.webkit.WebView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.utils.video.VideoPlayer;

public class HostJsScope {
	public static void toast(WebView webView, String content) {
		Toast.makeText(webView.getContext(), content, Toast.LENGTH_SHORT).show();
	}

	public static void start(WebView webView, String url) {
		// Any exception from starting playback is caught and dropped, so the caller never sees it.
		try {
			VideoPlayer.startPlay(url, webView.getContext());
		} catch (Exception e) {

		}
	}
}
