package com.velvitro.prod.apollo.scenes.register;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;
import app.config.PreferenceKey;
import com.velvitro.prod.apollo.core.constant.ResultCode;
import app.config.SettingKey;
import app.config.UriAction;
import app.dialog.CloseListener;
import app.util.CookieParser;
import app.util.CookieStore;
import app.util.Logger;

import api.request2.RegistRequest;
import api.request2.TransferRequest;
import api.response.BaseResponse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.common.webview.CommonWebView;
import com.velvitro.prod.apollo.common.webview.CookieWebViewClient;
import com.velvitro.prod.apollo.common.webview.JSInterface;
import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.net.response.ResponseRegist;
import com.velvitro.prod.apollo.net.response.ResponseTransfer;
import com.velvitro.prod.apollo.scenes.main.MainActivity;
import com.velvitro.prod.apollo.scenes.start.StartActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;

public class RegistStartActivity extends BaseActivity {
    protected CommonWebView webView;
    protected CommonWebView popupWebView;
    protected boolean loading;
    protected String intentUri;
    private String language;
    private String country;


    private CookieWebViewClient webViewClient = new CookieWebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logDebug(url);
            // Any navigation that this client decides on hides the popup first, whether or not a
            // URL scheme is handled.
            popupWebView.setVisibility(View.INVISIBLE);
            if (handleUrlScheme(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            transitionStart();
            Logger.logError("WebViewでエラー発生");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.logDebug("ページロード開始:", url);
            if (url.indexOf("loadview=off") == -1) {
                if (!loading) {
                    loading = true;
                    showLoading2();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //cocoppa選択時
            if (url.indexOf("start/android") != -1 && url.indexOf("back") == -1) {
                String uri = null;
                Map<String, String> reqMap = new HashMap<>();

                if (intentUri != null) {
                    Uri intent_uri = Uri.parse(intentUri);
                    // Intent URIs whose host contains "mypage" are skipped here. getHost() can
                    // return null, which would throw NullPointerException at indexOf.
                    if (intent_uri != null && intent_uri.getHost().indexOf("mypage") == -1) {
                        if (intent_uri.getQueryParameter("refer_type") != null &&
                                intent_uri.getQueryParameter("refer_type").indexOf("1") != -1) {
                            String c_user_name, c_user_id, c_user_gender, c_user_country;

                            c_user_id = intent_uri.getQueryParameter("cocoppa_user_id");
                            String token = intent_uri.getQueryParameter("cocoppa_token");
                            // Both the id and the token are required. Without them an error dialog
                            // is shown and the start flow restarts when the dialog closes. The
                            // return also skips the hideLoading below, so the spinner stays up
                            // until transitionStart runs.
                            if (token == null || c_user_id == null) {
                                showErrorDialog(getString(R.string.response_common_not_login_care)).setCloseListener(new CloseListener() {
                                    @Override
                                    public void close() {
                                        transitionStart();
                                    }
                                });
                                return;
                            }

                            c_user_name = intent_uri.getQueryParameter("cocoppa_user_name");

                            try {
                                // An absent nickname query parameter is sent as an empty nickname.
                                c_user_name = URLEncoder.encode(c_user_name != null ? c_user_name : "", "UTF-8");
                            } catch (UnsupportedEncodingException e) {

                            }

                            c_user_gender = intent_uri.getQueryParameter("cocoppa_user_gender");
                            c_user_country = intent_uri.getQueryParameter("cocoppa_user_country");

                            reqMap.put("navi", "off");
                            reqMap.put("nickname", c_user_name);
                            reqMap.put("sex", c_user_gender);
                            reqMap.put("countryName", c_user_country);
                            reqMap.put("cocoppaUserId", c_user_id);
                            reqMap.put("cocoppaToken", token);
                            reqMap.put("lang", language);
                            reqMap.put("country", country);
                            reqMap.put("androidVersion", android.os.Build.VERSION.RELEASE);
                            reqMap.put("apiLevel", Integer.toString(Build.VERSION.SDK_INT));
                            reqMap.put("densitydpi", Integer.toString(viewportDensity));
                            uri = ApiEndpoint.REGIST_FIRST.buildUrl(reqMap);
                            webView.loadUrl(uri);
                        }
                    }
                }

                // uri stays null whenever no registration redirect was started. Only then is
                // loading cleared, because a redirect keeps the spinner up for the next page.
                if (uri == null) {
                    hideLoading();
                    loading = false;
                }
            } else if (url.indexOf("loadview=off") == -1) {
                if (loading) {
                    hideLoading();
                    loading = false;
                }
            }
        }
    };

    private CookieWebViewClient popupWebViewClient = new CookieWebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            transitionStart();
            Logger.logError("ポップアップでエラー発生");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.logDebug("ポップアップページロード開始:", url);
            if (url.indexOf("loadview=off") == -1) {
                if (!loading) {
                    showLoading2();
                    loading = true;
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (url.indexOf("loadview=off") == -1) {
                if (loading) {
                    hideLoading();
                    loading = false;
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logDebug("ポップアップ画面遷移フック:", url);
            // Any URL that is neither a scheme action nor handled by the base client closes the
            // popup, except that "transition=then" loads the URL into the popup and keeps it open.
            // This always returns true, so the popup never navigates on its own.
            if (!handleUrlScheme(view, url)) {
                if (!super.shouldOverrideUrlLoading(view, url)) {
                    if (url.indexOf("transition=then") != -1) {
                        popupWebView.loadUrl(url);
                    } else {
                        closePopupFromActivity(url);
                    }
                }
            }
            return true;
        }
    };

    private boolean handleUrlScheme(WebView view, String url) {
        Uri uri = Uri.parse(url);
        //登録時
        if (UriAction.REGSIT_CONFIRM.matches(uri)) {
            // The nickname comes from CookieParser over the raw URL, not from
            // uri.getQueryParameter like the other fields.
            String nickname = CookieParser.getQueryParam(url, "nickname");
            String sex = uri.getQueryParameter("sex");
            String inviteCd = uri.getQueryParameter("inviteCd");
            String birthYear = uri.getQueryParameter("birthYear");
            String birthMonth = uri.getQueryParameter("birthMonth");
            String birthDay = uri.getQueryParameter("birthDay");
            String countryId = uri.getQueryParameter("countryId");
            String cocoppaUserId = uri.getQueryParameter("cocoppaUserId");
            String cocoppaToken = uri.getQueryParameter("cocoppaToken");
            String cocoppaLinkFlg = uri.getQueryParameter("cocoppaLinkFlg");
            requestRegist(nickname, sex, inviteCd, birthYear, birthMonth, birthDay, countryId, cocoppaUserId, cocoppaToken, cocoppaLinkFlg);

            //firebase計測解除
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            // Passing true turns analytics collection on once registration is confirmed.
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);

            return true;
        }
        //Cocoppa
        if (UriAction.COCOPPA.matches(uri)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            if (AppDelegate.canResolveIntent(intent)) {
                startActivity(intent);
            } else {
                // If no installed app can handle the cocoppa URI, the store listing for that
                // package opens instead.
                Uri dest = Uri.parse(UriAction.MARKET.getBaseUri() + "?id=jp.united.app.cocoppa");
                startExternalActivity(new Intent(Intent.ACTION_VIEW, dest));
            }
            return true;
        }
        //読み込み
        if (UriAction.LOAD.matches(uri)) {
            // These tests run against the whole URL string, not a parameter. Any "1" anywhere in
            // the URL shows the loader, even in the host or path. "2" is checked only when there
            // is no "1".
            if (url.indexOf("1") != -1) {
                showLoading2();
            } else if (url.indexOf("2") != -1) {
                forceHideLoading();
            } else {
                hideLoading();
            }
            return true;
        }
        //転送
        if (UriAction.TRANSFER.matches(uri)) {
            String token = uri.getQueryParameter("token");
            requestTransfer(token);
            return true;
        }
        //スタート画面に戻る
        if (UriAction.START.matches(uri)) {
            startActivityOf(StartActivity.class, false);
            return true;
        }
        return false;
    }

    private void showPopup(final String url) {
        popupWebView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(RegistStartActivity.this, R.anim.entering_from_bottom);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupWebView.clearView();
            }
        });
        popupWebView.startAnimation(anim);
        // The URL of the main view is appended as closeUrl unless the URL already has one. The "&"
        // assumes the URL already has a query string. If webView.getUrl() returns null, encode
        // throws NullPointerException.
        if (url.indexOf("closeUrl") == -1) {
            try {
                String closeUrl = webView.getUrl();
                String parsedCloseUrl = closeUrl;
                popupWebView.loadUrl(url + "&closeUrl=" + URLEncoder.encode(parsedCloseUrl, "UTF-8"));
                return;
            } catch (UnsupportedEncodingException e) {
            }
        }
        popupWebView.loadUrl(url);
    }

    private void closePopupFromActivity(final String url) {
        Animation anim = AnimationUtils.loadAnimation(RegistStartActivity.this, R.anim.exiting_to_bottom);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Runs after the exit animation finishes. Depending on the transition flag, the popup
            // just stays closed, reopens with the same URL, or, by default, the main view
            // navigates to the URL.
            @Override
            public void onAnimationEnd(Animation animation) {
                popupWebView.setVisibility(View.INVISIBLE);
                popupWebView.clearView();
                //バッジ詳細から戻ってきた時
                if (url.indexOf("transition=closeBadge") != -1) {
                    return;
                }
                //ポップアップを閉じてそのまま戻る時
                if (url.indexOf("transition=close") != -1) {
                    return;
                }
                //ポップアップから画面を遷移させたい時
                if (url.indexOf("transition=fromBottom") != -1) {
                    showPopup(url);
                    return;
                }
                //上記のどれでもない場合は親画面を遷移させる
                webView.loadUrl(url);
            }
        });
        popupWebView.startAnimation(anim);
    }

    /**
     * Sends the registration request with every field taken from the confirm URL. Missing query
     * parameters are passed on as null.
     */
    private void requestRegist(String nickname, String sex, String inviteCd, String birthYear, String birthMonth, String birthDay, String countryId, String cocoppaUserId, String cocoppaToken, String cocoppaLinkFlg) {
        RegistRequest req = new RegistRequest(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                ResponseRegist res = (ResponseRegist) response;
                handleResponse(res);
            }

            protected void handleResponse(ResponseRegist res) {
                onRegistResponse(res);
            }
        };

        req.setNickname(nickname);
        req.setSex(sex);
        req.setInviteCode(inviteCd);
        req.setCountryId(countryId);
        req.setBirthYear(birthYear);
        req.setBirthMonth(birthMonth);
        req.setBirthDay(birthDay);
        req.setCocoppaUserId(cocoppaUserId);
        req.setCocoppaToken(cocoppaToken);
        req.setCocoppaLinkFlag(cocoppaLinkFlg);
        req.send(true);
    }

    private void onRegistResponse(ResponseRegist res) {
        hideLoading();
        // On success, MainActivity starts with "first"=true in its bundle. Any other result code
        // shows the server's message in an error dialog.
        if (res.resultCd == ResultCode.OK.getCode()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("first", true);
            startActivityWithBundle(MainActivity.class, false, bundle);
        } else {
            showErrorDialog(res.message);
        }
    }

    /**
     * Exchanges a transfer token for a session. An OK result opens MainActivity; any other result
     * shows the server message.
     */
    private void requestTransfer(String token) {
        TransferRequest req = new TransferRequest(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                ResponseTransfer res = (ResponseTransfer) response;
                handleResponse(res);
            }

            protected void handleResponse(ResponseTransfer res) {
                if (res.resultCd == ResultCode.OK.getCode()) {
                    startActivityOf(MainActivity.class, false);
                } else {
                    showErrorDialog(res.message);
                }
            }
        };

        req.setToken(token);
        req.send(true);
    }

    @Override
    public void onBackPressed() {
        // The back key is forwarded to the page script, to the popup when it is visible and
        // otherwise to the main view. The activity is never finished here directly.
        if (popupWebView != null && popupWebView.getVisibility() == View.VISIBLE) {
            popupWebView.loadUrl("javascript:window.top.apollo.nativeCooperation.androidReturnTap()");
        } else {
            webView.loadUrl("javascript:window.top.apollo.nativeCooperation.androidReturnTap()");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_start);

        loading = false;

        webView = (CommonWebView) findViewById(R.id.webview);
        webView.setWebViewClient(webViewClient);
        // Both views start with empty cache, history and find matches, so no earlier session's
        // pages stay visible in them.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearMatches();
        webView.addJavascriptInterface(new JSInterface(webView, this), "JSInterface");

        popupWebView = (CommonWebView) findViewById(R.id.popup_webview);
        popupWebView.setWebViewClient(popupWebViewClient);
        popupWebView.clearCache(true);
        popupWebView.clearHistory();
        popupWebView.clearMatches();
        popupWebView.addJavascriptInterface(new JSInterface(popupWebView, this), "JSInterface");

        // Presumably truncates dpiScale toward zero before using it as the initial scale.
        webView.setInitialScale((int) dpiScale);
        popupWebView.setInitialScale((int) dpiScale);

        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this.getApplicationContext());
        cookieSyncManager.startSync();
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // All cookies are removed before the language cookie is set below. Reordering these calls
        // would wipe that language cookie.
        cm.removeAllCookie();

        String url = appConfig.getCookieUrl();
        // The default locale string splits into language and region, e.g. "ja_JP" into "ja" and
        // "JP". A language-only locale such as "ja" has no region part and sends an empty country.
        String[] langSplit = Locale.getDefault().toString().split("_");
        language = langSplit[0];
        country = langSplit.length > 1 ? langSplit[1] : "";
        // Chinese, Thai and Vietnamese all map to the "zh-Hant" language code. This value goes
        // into the LANG cookie and into both start URLs.
        if (language.equals("zh") || language.equals("th") || language.equals("vi")) {
            language = "zh-Hant";
        }
        cm.setCookie(url, PreferenceKey.LANG.getValue() + "=" + language);
        cookieSyncManager.sync();

        // Reset each time the activity is created, so a cocoppa redirect happens only when this
        // launch's extras carry "intentUri".
        intentUri = null;
        if (getIntent().getExtras() != null) {
            intentUri = getIntent().getExtras().getString("intentUri");
        }

        Map<String, String> urlPars = new HashMap<>();
        urlPars.put("lang", language);
        urlPars.put("country", country);
        urlPars.put("androidVersion", android.os.Build.VERSION.RELEASE);
        urlPars.put("apiLevel", Integer.toString(Build.VERSION.SDK_INT));
        urlPars.put("model", Build.MODEL);
        urlPars.put("brand", Build.BRAND);
        urlPars.put("densitydpi", Integer.toString(viewportDensity));
        String urlStr = ApiEndpoint.REGIST_START.buildUrl(urlPars);
        webView.loadUrl(urlStr);
        //FOX
        if (appConfig.getBooleanProperty(SettingKey.USE_FOX.getKey())) {
            AdManager adManager = new AdManager(this);
            new LtvManager(adManager).setLtvCookie();
        }

        //既読にする
        CookieStore.setBooleanPref(PreferenceKey.GDPR_TERM_VIEW, true);
    }

    /**
     * Runs after the base handling. The work is posted to the handler, so the WebView calls run
     * later through the handler's queue instead of inside the caller.
     */
    @Override
    public void onUnknownUrl(final WebView view, final String url) {
        Logger.logDebug("URLチェック", view == webView ? "webview" : "popup", url);
        super.onUnknownUrl(view, url);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Popup order: scheme actions first, then common URLs, then "transition=then"
                // stays inside the popup, and anything else closes the popup.
                if (popupWebView != null && view == popupWebView) {
                    if (handleUrlScheme(popupWebView, url)) return;
                    if (handleUrlLoading(popupWebView, url)) return;
                    if (url.indexOf("transition=then") != -1) {
                        popupWebView.loadUrl(url);
                        return;
                    }
                    closePopupFromActivity(url);
                } else if (view == webView) {
                    if (handleUrlScheme(webView, url)) return;
                    if (handleUrlLoading(webView, url)) return;
                    //ポップアップを表示する時
                    if (url.indexOf("transition=fromBottom") != -1) {
                        showPopup(url);
                        return;
                    }
                    popupWebView.setVisibility(View.INVISIBLE);
                    webView.loadUrl(url);
                }
            }
        });
    }
}
