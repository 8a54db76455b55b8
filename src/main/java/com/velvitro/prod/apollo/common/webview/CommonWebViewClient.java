/*
 * WebViewClient that supplies configured basic-auth credentials and decides whether a tapped link
 * loads in the WebView or opens in an external app. It also times each page load and syncs cookies
 * after pages from the configured domain finish. Host checks compare against the configured domain
 * with any port stripped. onPageStarted and onPageFinished share startTime to measure load
 * duration. onPageFinished passes the domain's cookie string to cookieCheck, which clears caches
 * when the last-update cookie changes and re-sets every other cookie on the domain.
 */
package com.velvitro.prod.apollo.common.webview;

import app.util.Settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvitro.prod.apollo.common.CommonActivity;
import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.core.constant.NativeLink;
import com.velvitro.prod.apollo.core.constant.PreferencesKey;
import com.velvitro.prod.apollo.core.constant.PropertiesKey;
import com.velvitro.prod.apollo.core.constant.SchemeType;
import com.velvitro.prod.apollo.core.util.LogUtil;
import com.velvitro.prod.apollo.core.util.PrefUtil;
import com.velvitro.prod.apollo.core.util.URLUtil;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 共通WebViewClientのデフォルト処理
 *
 */
public class CommonWebViewClient extends WebViewClient {

	/** Utility */
	private static final Settings prop = AppDelegate.getEnvConfig();
	
	/** 読み込み時間計測用 */
	private long startTime = 0;
	
	/**
	 * 認証必要な場合に横取りして認証情報を渡す
	 * 
	 * @param view WebView
	 * @param handler ハンドラ
	 * @param host ホストドメイン
	 * @param realm レルム
	 */
	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		// Credentials are supplied only when the auth flag is set and the request comes from the
		// configured host.
		if(prop.getBooleanProperty(PropertiesKey.IS_AUTHENTICATED.getKey()) && isSelectedHost(host)) {
			String id = prop.getProperty(PropertiesKey.BASIC_AUTH_ID.getKey());
			String pw = prop.getProperty(PropertiesKey.BASIC_AUTH_PW.getKey());
			handler.proceed(id, pw);
		}
	}
	
	/**
	 * 指定したUri先へ飛ぶ
	 * 
	 * HTTPとHTTPSの場合はさらにアプリ内ドメインか外部ドメインかで動作を分岐する。
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true tells the WebView not to load the URL itself; the branches that hand off
		// to another app keep this value.
		boolean result = true;
		Uri uri = Uri.parse(url);
		
		// 外部ブラウザを開く
		if (NativeLink.BROWSER.equalUri(uri)) {
			LogUtil.d("外部ブラウザで開く");
			// The WebView must have been created with a CommonActivity context for this cast to
			// succeed.
			CommonActivity ca = (CommonActivity)view.getContext();
			// The target comes from the link's "url" query parameter and is opened with
			// ACTION_VIEW, so the WebView stays on its current page.
			Uri browserUri = Uri.parse(uri.getQueryParameter("url"));
			Intent intent = new Intent(Intent.ACTION_VIEW, browserUri);
			ca.startActivity(intent);
		} else if (uri.getScheme() != null && (uri.getScheme().equals(SchemeType.HTTP.getName()) || uri.getScheme().equals(SchemeType.HTTPS.getName()))) {
			LogUtil.d("外部ドメイン");
			// Only the part before the first colon is kept, so a configured "host:port" matches
			// links to "host"; the host comparison below is case-sensitive.
			String domain = prop.getDomain().split(":")[0];
			if (!uri.getHost().equals(domain)) {
				CommonActivity ca = (CommonActivity)view.getContext();
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				ca.startActivity(intent);
			} else {
				// The default WebViewClient returns false here, letting the WebView load
				// same-domain pages itself.
				result = super.shouldOverrideUrlLoading(view, url);
			}
		} else {
			result = super.shouldOverrideUrlLoading(view, url);
		}
		return result;
	}
	
	/**
	 * ページの読み込み開始時
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		startTime = System.currentTimeMillis();
		super.onPageStarted(view, url, favicon);
		view.requestFocus();
	}
	
	/**
	 * ページの読み込み終了時の処理
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		// For example, a start at 1000 ms and a finish at 1350 ms records 350 ms. There is one
		// startTime per client, so overlapping loads share a single timer.
		long loadingTime = System.currentTimeMillis() - startTime;
		
		if (view instanceof CommonWebView) {
			((CommonWebView) view).setLoadingTime(loadingTime);
		}
		
		if (url != null && isSelectedHost(Uri.parse(url).getHost())) {
			CookieManager cm = CookieManager.getInstance();
			String cookieStr = cm.getCookie(url);
			cookieCheck(view, cookieStr);
		}
		view.requestFocus();
	}
	
	/**
	 * 指定ホストが選択中のドメインのホストと一致するか
	 */
	private static boolean isSelectedHost(String host) {
		String domain = prop.getDomain().split(":")[0];
		return host != null && host.equalsIgnoreCase(domain);
	}
	
	/**
	 * Cookie文字列を解析し、最終更新日の確認とCookieの設定を行う
	 */
	private void cookieCheck(WebView webView, String cookieStr) {
		List<Cookie> cookies = URLUtil.getCookieList(cookieStr);
		CookieManager cm = CookieManager.getInstance();
		// Keeps any port, unlike the host comparisons, because setCookie takes this value as the
		// cookie URL.
		String domain = prop.getDomain();
		
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals(PreferencesKey.LAST_UPDATE)) {
				// 最終更新日が変更されていたらキャッシュをクリアする
				String lastUpdate = PrefUtil.getString(PreferencesKey.LAST_UPDATE);
				// A changed value clears the cache including disk files, the history and find
				// matches. It then stores the new value, so the same cookie does not trigger
				// another clear.
				if (!cookie.getValue().equals(lastUpdate)) {
					webView.clearCache(true);
					webView.clearHistory();
					webView.clearMatches();
					PrefUtil.setString(PreferencesKey.LAST_UPDATE, cookie.getValue());
					LogUtil.d("#ClearCache in cookieCheck.");
				}
			} else {
				cm.setCookie(domain, cookie.getName() + "=" + cookie.getValue());
			}
			CookieSyncManager.getInstance().sync();
		}
	}
	
	/**
	 * リクエストタイムアウト時の処理
	 */
	public void onRequestTimeOut(WebView view, String url) {
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		LogUtil.d("#onLoadResource:", url);
		super.onLoadResource(view, url);
	}
}
