/*
 * WebView that hosts the web app. The constructor installs CookieWebViewClient and a chrome client
 * and hides the scrollbars. Outside the layout editor it also enables JavaScript and DOM storage,
 * sets the app's user agent and disables zoom. Every loadUrl call first posts a loading event on
 * the default EventBus, and touches pull focus to the view.
 */
package com.velvitro.prod.apollo.common.webview;

import app.util.ScreenMetrics;
import app.util.Settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.scenes.main.MainActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * webアプリ表示でのwebviewクラス
 *
 */
public class CommonWebView extends WebView {
	private final static Settings envConfig = AppDelegate.getEnvConfig();

	public List history = new ArrayList();
	public List queue = new ArrayList();

	private ScreenMetrics screenHelper = new ScreenMetrics();
	private long lastLoadTime = 0;

	private int loadCount = 1;
	private LinkedList pendingUrls = new LinkedList();

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new CookieWebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return super.onConsoleMessage(consoleMessage);
			}
		});

		setVerticalScrollbarOverlay(true);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		// In the layout editor preview, the settings and AppDelegate calls below are skipped.
		if (this.isInEditMode()) {
			return;
		}

		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setUserAgentString(AppDelegate.getUserAgent());
		
		// A wide viewport honours the page's viewport width, and with overview mode off the page
		// is not zoomed out to fit its content.
		settings.setLoadWithOverviewMode(false);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);

		// On this one device model, the view draws with a software layer instead of hardware.
		if ("SC-04E".equals(Build.MODEL)) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setLoadingTime(long loadingTime) {
	}

	@Override
	public void loadUrl(String url) {
		// Posted on every call, with the URL and true, before the load is handed to WebView.
		EventBus.getDefault().post(new MainActivity.LoadingEvent(url, true));
		super.loadUrl(url);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Down, up and move events each request focus when the view lacks it. The event itself is
		// still handled and answered by WebView.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
			if (!this.hasFocus()) {
				this.requestFocus();
			}
		}
		return super.onTouchEvent(ev);
	}
	
}
