/*
 * Bridges page JavaScript to the app. handleUrl takes a pseudo-URL and picks the command by the
 * first matching scheme substring. It then parses the hyphen-separated parameters after the double
 * slash and either posts an EventBus event or calls the JSInterfaceListener given at construction,
 * passing the attached WebView to most callbacks. Anything unmatched goes to onUnknownUrl.
 */
package com.velvitro.prod.apollo.common.webview;

import app.util.Logger;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.base.ui.BaseActivity;
import app.config.UriAction;

import com.velvitro.prod.apollo.scenes.main.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;

public class JSInterface {
	protected static final String DELIMITER = "-";
	public static final String SELECTER_NAME = "JSInterface";

	WebView attachedToWebView;

	JSInterfaceListener listener;

	public JSInterface(WebView view, JSInterfaceListener listener) {
		this.attachedToWebView = view;
		this.listener = listener;
	}

	/**
	 * Page JavaScript calls this on a WebView background thread rather than the UI thread. The
	 * checks run in order, and the first substring match wins.
	 */
	@JavascriptInterface
	public void handleUrl(String url) {
		Logger.logDebug("handleUrl", url);
		if (url.indexOf("clipboard://")  != -1) {
			String[] urls = url.split("//");
			if (urls.length >= 3) {
				return;
			}
			listener.onClipboard(urls[1]);
		} else if (url.indexOf("share://") != -1) {
			String[] urls = url.split("//")[1].split("\\?");
			EventBus.getDefault().post(new BaseActivity.ImageEvent(urls[1], urls[0]));
		} else if (url.indexOf("share-text://") != -1) {
			String[] urls = url.split("//");
			if (urls.length == 2) {
				try {
					String text = URLDecoder.decode(urls[1], "UTF-8");
					EventBus.getDefault().post(new BaseActivity.ShareTextEvent(text));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else if (url.indexOf("clearcache://") != -1) {
			EventBus.getDefault().post(new MainActivity.CacheClearEvent());
		} else if (url.indexOf("tips://") != -1) {
			// Expects ten hyphen-separated fields: icon, URL-encoded message, top, blink, then six
			// integers passed through unchanged. Splitting happens before decoding, so the message
			// must carry no raw hyphen. blink is true only when the field reads true, in any
			// letter case.
			String[] params = url.split("//")[1].split(DELIMITER);
			try {
				String message = URLDecoder.decode(params[1], "UTF-8");
				listener.showTips(attachedToWebView, Integer.parseInt(params[0]), message, Integer.parseInt(params[2]), Boolean.valueOf(params[3]), Integer.parseInt(params[4]), Integer.parseInt(params[5]), Integer.parseInt(params[6]), Integer.parseInt(params[7]), Integer.parseInt(params[8]), Integer.parseInt(params[9]));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (url.indexOf("sound://") != -1) {
			String[] params = url.split("//")[1].split(DELIMITER);
			int loopCount = 1;
			if (params.length >= 3) {
				loopCount = Integer.parseInt(params[2]);
			}
			listener.playSound(attachedToWebView, Integer.parseInt(params[0]), Integer.parseInt(params[1]), loopCount);
		} else if (url.indexOf("soundget://") != -1) {
			listener.onSoundGet(attachedToWebView);
		} else if (url.indexOf("soundon://") != -1) {
			listener.onSoundOn(attachedToWebView);
		} else if (url.indexOf("soundoff://") != -1) {
			listener.onSoundOff(attachedToWebView);
		} else if (url.indexOf("gronavi://") != -1) {
			String params[] = url.split("//")[1].split(DELIMITER);
			int masterNaviId = Integer.parseInt(params[0]);
			
			int[] detailIds = new int[params.length - 1];
			if (params.length > 1) {
				for (int idx = 1; idx < params.length; idx++) {
					detailIds[idx - 1] = Integer.parseInt(params[idx]);
				}
			}
			listener.navigate(attachedToWebView, masterNaviId, detailIds);
		} else if (UriAction.START.matches(Uri.parse(url))) {
			this.listener.onStartScreen();
		} else if (UriAction.REGSIT_CONFIRM_VIEW.matches(Uri.parse(url))) {
			this.listener.onRegistConfirm();
		} else {
			this.listener.onUnknownUrl(attachedToWebView, url);
		}
	}

	/**
	 * Implemented by the host to carry out commands. Each callback runs on the thread that called
	 * handleUrl.
	 */
	public interface JSInterfaceListener {
		public void onStartScreen();
		public void onRegistConfirm();
		public void onClipboard(String url);
		public void onUnknownUrl(WebView webView, String url);
		public void navigate(WebView webView, int masterNaviId, int[] detailId);
		public void onSoundGet(WebView webView);
		public void onSoundOn(WebView webView);
		public void onSoundOff(WebView webView);
		public void playSound(WebView webView, int type, int soundArrayIndex, int loopCount);
		public void showTips(WebView webView, int iconId, String message, int top, boolean blink, int duration, int startOffset, int repeatCount, int alphaDuration, int alphaStartOffset, int alphaRepeatCount);
	}
	
}
