/*
 * Ties page loads to the app's configured domain. onPageStarted records a start time that
 * onPageFinished turns into a load duration for CommonWebView. After a page on the domain
 * finishes, its cookies are read and checkCookies uses the last-update cookie to decide whether to
 * clear the WebView cache. HTTP auth requests are answered only for the configured host, and links
 * are sent outside the app when marked by the browser action or when they point at another host.
 */
package com.velvitro.prod.apollo.common.webview;

import app.base.ui.BaseActivity;
import app.config.PreferenceKey;
import app.config.Scheme;
import app.config.SettingKey;
import app.config.UriAction;

import app.util.CookieParser;
import app.util.CookieStore;
import app.util.Logger;
import app.util.Settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvitro.prod.apollo.core.AppDelegate;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class CookieWebViewClient  extends WebViewClient {
	private final static Settings envConfig = AppDelegate.getEnvConfig();
        
    private long pageStartTime = 0;

    /**
     * Compares the last-update cookie with the stored value. When they differ, for example stored
     * 100 and cookie 101, the cache, history and find matches are cleared and 101 is stored, so
     * the next load carrying 101 clears nothing. Every other cookie is written back under the
     * configured domain.
     */
    private void checkCookies(WebView webView, String cookieString) {
    	List cookies = CookieParser.parseCookies(cookieString);

    	CookieManager cookieManager = CookieManager.getInstance();
    	String host = envConfig.getDomain();
    	
    	for (Cookie cookie : (List<Cookie>) cookies) {
			if (cookie.getName().equals(PreferenceKey.LAST_UPDATE.getValue())) { // 更新があった時だけキャッシュクリア

				String localCookie = CookieStore.getStringPref(PreferenceKey.LAST_UPDATE);
				if (!cookie.getValue().equals(localCookie)) {
					webView.clearCache(true);
					webView.clearHistory();
					webView.clearMatches();
					CookieStore.setStringPref(PreferenceKey.LAST_UPDATE, cookie.getValue());
					
					Logger.logDebug("#ClearCache in cookieCheck.");
				}

			} else {
				cookieManager.setCookie(host, cookie.getName() + "=" + cookie.getValue());
			}
			// The sync runs once per cookie, after either branch.
			CookieSyncManager.getInstance().sync();
		}
    }

    @Override
    public void onLoadResource(WebView view, String url) {
		Logger.logDebug("#onLoadResource:", url);
		super.onLoadResource(view, url);
	}

    @Override
    public void onPageFinished(WebView view, String url) {
	    long currentTime = System.currentTimeMillis();
		if (view instanceof CommonWebView) {
			((CommonWebView) view).setLoadingTime(currentTime - pageStartTime);
		}
	    
        // This is a substring test, so the domain appearing anywhere in the URL counts as a match.
        if (url.indexOf(envConfig.getDomain()) != -1) {
        	CookieManager cookieManager = CookieManager.getInstance();
        	//Cookieチェック
	        String cookieString = cookieManager.getCookie(url); 
	        //アプリでのキャッシュ/Cookieチェックと、実際の処理
	        this.checkCookies(view, cookieString);
        }        

        view.requestFocus();
    }

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		pageStartTime = System.currentTimeMillis();
		super.onPageStarted(view, url, favicon);
		view.requestFocus();
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		// The configured domain may carry a port, so only the part before the colon is compared,
		// ignoring case. A null host or any other host cancels the request.
		String[] baseHostSegments = envConfig.getDomain().split(":");
		if (host == null || !host.split(":")[0].equalsIgnoreCase(baseHostSegments[0])) {
			handler.cancel();
			return;
		}
		if (envConfig.getBooleanProperty(SettingKey.IS_AUTHENTICATED.getKey())) {
			handler.proceed(envConfig.getProperty(SettingKey.BASIC_AUTH_ID.getKey()), envConfig.getProperty(SettingKey.BASIC_AUTH_PW.getKey()));
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		if (UriAction.BROWSER.matches(uri)) {
			Logger.logDebug("外部ブラウザで開く");
			BaseActivity activity = (BaseActivity) view.getContext();
			// The real target is the url query parameter of the browser-action link.
			Uri uriNext = Uri.parse(uri.getQueryParameter("url"));
			Intent intent = new Intent(Intent.ACTION_VIEW, uriNext);
			activity.startActivity(intent); 

			return true;
		} else if (uri.getScheme() != null && (uri.getScheme().equals(Scheme.HTTP.getValue()) || uri.getScheme().equals(Scheme.HTTPS.getValue()))) {
			Logger.logDebug("外部ドメイン");

			String baseHost = envConfig.getDomain();
			String[] baseHostSegments = baseHost.split(":");

			// An http or https link to any host other than the configured one (port stripped)
			// opens outside the app and is not loaded here. Same-host links fall through to the
			// default handling.
			if (!uri.getHost().equals(baseHostSegments[0])) {
				BaseActivity activity = (BaseActivity) view.getContext();
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
				return true;
			}
		}
		return super.shouldOverrideUrlLoading(view, url);

	}
}
