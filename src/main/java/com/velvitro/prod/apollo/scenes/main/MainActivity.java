package com.velvitro.prod.apollo.scenes.main;

import app.util.BitmapUtil;
import app.util.CertStore;
import app.util.CookieParser;
import app.util.CookieStore;
import app.util.Logger;

import app.api.ApiEndpoint;
import app.base.ui.ActivityHelper;
import app.base.ui.BaseActivity;
import app.config.AlertType;
import app.config.PreferenceKey;
import com.velvitro.prod.apollo.core.constant.ResultCode;
import app.config.Scheme;
import app.config.SettingKey;
import app.config.UriAction;
import app.dialog.ConfirmDialogFragment;
import app.dialog.CloseListener;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import api.request2.BillingBeginnerCompleteRequest;
import api.request2.BillingPackCompleteRequest;
import api.request2.RegistPushTokenRequest;
import api.request2.UpdateBadgeRequest;
import api.request2.WeeklyCoinBillingRequest;
import api.response.BaseResponse;
import api.response.ValueResponse;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.common.view.CircleEffectView;
import com.velvitro.prod.apollo.common.view.TipsView;
import com.velvitro.prod.apollo.common.webview.CommonWebView;
import com.velvitro.prod.apollo.common.webview.CookieWebViewClient;
import com.velvitro.prod.apollo.common.webview.JSInterface;
import com.velvitro.prod.apollo.core.ActivityStateTracker;
import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.net.response.ResponseBadgeUpdate;
import com.velvitro.prod.apollo.net.response.ResponseBillingComplete;
import com.velvitro.prod.apollo.scenes.billing.BeginnerBillingActivity;
import com.velvitro.prod.apollo.scenes.billing.BillingActivity;
import com.velvitro.prod.apollo.scenes.billing.PackBillingActivity;
import com.velvitro.prod.apollo.scenes.billing.PiggyBankBillingActivity;
import com.velvitro.prod.apollo.scenes.billing.PurchaseData;
import com.velvitro.prod.apollo.scenes.billing.SubscriptionBillingActivity;
import com.velvitro.prod.apollo.scenes.billing.TermBillingActivity;
import com.velvitro.prod.apollo.scenes.register.RegistStartActivity;
import com.velvitro.prod.apollo.scenes.start.StartActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Hosts the main web view and an optional popup web view, and bridges them to native navigation,
 * tips, badges and Play billing. Web pages drive it through JSInterface callbacks and through
 * custom URLs caught in handleInternalUrl.
 */
public class MainActivity extends BaseActivity implements JSInterface.JSInterfaceListener, PurchasesUpdatedListener {

    protected String intentUri;
    protected LinearLayout gronaviView;

    @BindViews({ R.id.badgeMyshow, R.id.badgeVisit, R.id.badgeVisitVisitback, R.id.badgeVisitMap, R.id.badgeCommunity, R.id.badgeCommClub, R.id.badgeCommMsgboard, R.id.badgeGacha }) View[] badges;
    @BindViews({ R.id.subnaviVisitRandom, R.id.subnaviVisitVisitback, R.id.subnaviVisitFriend, R.id.subnaviVisitMap, R.id.subnaviEditVeil, R.id.subnaviEditStage, R.id.subnaviEditFashion, R.id.subnaviCommGrade, R.id.subnaviEvtEvent, R.id.subnaviEvtFashionLabo, R.id.subnaviEvtStars, R.id.subnaviCommClub, R.id.subnaviCommBoard, R.id.subnaviCommFriend }) ImageView[] subnaviButtons;
    @BindViews({ R.id.btnMyshow, R.id.btnVisit, R.id.btnEdit, R.id.btnEvent, R.id.btnCommunity, R.id.btnGacha }) ImageView[] gronaviButtons;
    @BindView(R.id.subnavVisit) View subNavVisit;
    @BindView(R.id.subnavEdit) View subNavChange;
    @BindView(R.id.subnavEvent) View subNavEvent;
    @BindView(R.id.subnavCommunity) View subNavComm;
    @BindView(R.id.overlayBlack) View overlayBlack;

    enum BadgeType {
        MYSHOW,
        VISIT,
        VISIT_VISITBACK,
        VISIT_MAP,
        COMMUNITY,
        COMM_CLUB,
        COMM_BOARD,
        GACHA
    }

    private BillingClient billingClient;
    protected ResponseBadgeUpdate badgeUpdateResponse;
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    private boolean fcmRegistered = false;
    protected boolean badgeChecking;

    private static String twitterPackageName = "com.twitter.android";

    private CircleEffectView circleEffectView;
    private TipsView tipsView;
    private View tipsOverlay;
    private RelativeLayout webContainer;
    private boolean tipsSized = false;
    private boolean popupOpen;
    private boolean tipsShown;
    protected boolean gronaviOpen;
    protected boolean pageLoading;

    // ページ別パフォーマンス計測
    private boolean perfLogging = false;
    private long pageStartTime = 0L;
    private long popupStartTime = 0L;

    private CookieWebViewClient mainWebViewClient = new CookieWebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            final long t1 = System.currentTimeMillis();
            long loadTime = t1 - pageStartTime;
            Logger.logDebug("ページロード完了[time=" + loadTime + "msec]:", url);

            super.onPageFinished(view, url);
            if (perfLogging) {
                recordPageTime(url, loadTime);
            }

            if (!fcmRegistered) {
                fcmRegistered = true;
                registerFcmToken();
            }
            if (url.indexOf("navi=off") != -1) {
                toggleGronaviMenu(false);
            } else {
                fetchBadgeUpdate();
                toggleGronaviMenu(true);
            }

            // ロード画面を非表示
            if (url.indexOf("loadview=off") == -1 && pageLoading) {
                hideLoading();
                pageLoading = false;
            }
            view.requestFocus();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageStartTime = System.currentTimeMillis();
            Logger.logDebug("ページロード開始:", url);

            super.onPageStarted(view, url, favicon);

            // ロード画面を表示
            if (url.indexOf("loadview=off") == -1 && !pageLoading) {
                if (url.indexOf("about:blank") == -1) {
                    hideTipsAndOverlay();
                    pageLoading = true;
                    showLoading2();
                }
            }
            view.requestFocus();
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            transitionStart();
            Logger.logWarning("WebViewでエラー発生");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logDebug("画面遷移フック:", url);

            if (handleInternalUrl(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private void reloadPageAfterPurchase() {
        showLoading2();
    }

    private void billingCompleted() {
        forceHideLoading();
    }

    private void reloadMainPage() {
        showLoading2();
    }

    private CommonWebView mainWebView;
    private CommonWebView popupWebView;
    private boolean popupFromBottom;

    private ResponseBadgeUpdate.UpdateData updateData = null;
    private String mapUpdateDate;
    private String gachaUpdateDate;
    private String boardUpdateDate;

    private CookieWebViewClient popupWebViewClient = new CookieWebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            final long t1 = System.currentTimeMillis();
            long loadTime = t1 - popupStartTime;
            Logger.logDebug("ポップアップページロード完了[time=" + loadTime + "msec]:", url);
            if (perfLogging) {
                recordPageTime(url, loadTime);
            }

            super.onPageFinished(view, url);
            // クリアロード時、通常表示しない
            if (url.indexOf("about:blank") != -1) {
                return;
            }
            if (popupWebView != null && popupWebView.getVisibility() != View.VISIBLE) {
                if (url.indexOf("transition=fromPopup") != -1) {
                    popupWebView.setVisibility(View.VISIBLE);
                } else {
                    showPopupAnimated();
                }
            }

            // ロード画面を非表示
            if (url.indexOf("loadview=off") == -1 && pageLoading) {
                hideLoading();
                pageLoading = false;
            }
            view.requestFocus();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            popupStartTime = System.currentTimeMillis();
            Logger.logDebug("ポップアップページロード開始:", url);

            super.onPageStarted(view, url, favicon);

            // ロード画面を表示
            if (url.indexOf("loadview=off") == -1 && !pageLoading) {
                if (url.indexOf("about:blank") == -1) {
                    hideTipsAndOverlay();
                    showLoading2();
                    pageLoading = true;
                }
            }
            view.requestFocus();
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            transitionStart();
            Logger.logWarning("ポップアップでエラー発生");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logDebug("ポップアップ画面遷移フック:", url);

            if (handleInternalUrl(view, url)) {
                return true;
            }

            if (super.shouldOverrideUrlLoading(view, url)) {
                return true;
            }

            if (popupFromBottom) {
                closePopupAndLoad(url);
            } else {
                openPopupUrl(url);
            }
            return true;
        }
    };

    private HashMap<String, ArrayList<Long>> pageTimings = new HashMap<>();

    @Override
    public void finish() {
        hideLoading();
        super.finish();
    }

    @Override
    public void finishActivity(int code) {
        hideLoading();
        super.finishActivity(code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (data != null && data.hasExtra("url")) {
                String reloadUrl = data.getStringExtra("url");
                boolean closePopup = data.getBooleanExtra("closePopup", false);
                if (popupWebView != null) {
                    if (closePopup) {
                        closePopupAndLoad(reloadUrl);
                    } else {
                        popupWebView.loadUrl(reloadUrl);
                    }
                } else {
                    mainWebView.loadUrl(reloadUrl);
                }
            } else if (popupWebView == null) {
                mainWebView.reload();
            } else {
                popupWebView.loadUrl(popupWebView.getUrl());
            }
        }
    }

    @Override
    public void onBackPressed() {

        if (popupWebView != null && popupWebView.getVisibility() == View.VISIBLE) {
            popupWebView.loadUrl("javascript:window.top.apollo.nativeCooperation.androidReturnTap()");
        } else {
            mainWebView.loadUrl("javascript:window.top.apollo.nativeCooperation.androidReturnTap()");
        }
    }

    public void toggleGronaviMenu(boolean openMenu) {

        Logger.logDebug("gronaviopen:" + openMenu);

        // 既に同じ状態なら何もしない
        if (gronaviOpen == openMenu) {
            return;
        }
        TranslateAnimation animation;
        if (openMenu) {
            if (gronaviView.getVisibility() == View.VISIBLE) {
                gronaviOpen = true;
                return;
            }
            animation = new TranslateAnimation(
                    0.0f, 0.0f,
                    gronaviView.getHeight(), 0.0f);
            animation.setDuration(100);
            animation.setFillEnabled(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    gronaviView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            animation = new TranslateAnimation(
                    0.0f, 0.0f,
                    0.0f, gronaviView.getHeight());
            animation.setDuration(100);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    gronaviView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        gronaviView.startAnimation(animation);
        gronaviOpen = openMenu;
    }

    @Override
    public void showTips(WebView from, final int mode, final String text, final int tipsOption, final boolean overlay, final int effect, final int x, final int y, int width, int height, int state) {

        if (state == 1) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    tipsShown = true;
                    popupOpen = overlay;
                    int overlayVisibility = popupOpen ? View.VISIBLE : View.GONE;
                    if (mode > 0) {
                        tipsView.show(mode, text, tipsOption, overlay);
                    } else {
                        tipsView.hide();
                    }
                    if (effect > 0) {
                        int[] location = new int[2];
                        mainWebView.getLocationOnScreen(location);
                        int top = location[1];
                        // Web側の座標は幅640基準
                        float factor = mainWebView.getWidth() / 640.0F;
                        circleEffectView.showCircleEffect(effect, x * factor, top + y * factor);
                    } else {
                        circleEffectView.hide();
                    }
                    tipsOverlay.setVisibility(overlayVisibility);
                }
            });
        } else {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    hideTipsAndOverlay();
                }
            });
        }
    }

    private void hideTipsAndOverlay() {
        tipsShown = false;
        tipsView.hide();
        circleEffectView.hide();
        tipsOverlay.setVisibility(View.GONE);
    }

    public static class CacheClearEvent {
    }

    public static class LoadingEvent {
        String url;
        Boolean show;

        public LoadingEvent(String url, Boolean show) {
            this.url = url;
            this.show = show;
        }
    }

    public void logAllPageTimings() {
        Logger.logDebug("=======パフォーマンス計測結果［開始］=========");
        Logger.logDebug("**** コアループページ *****");
        logPageTimingFor("/show/home/index", "マイショー", 1);
        logPageTimingFor("/show/other/index", "ほうもん", 2);
        logPageTimingFor("/show/change/index", "きせかえ", 3);
        logPageTimingFor("/map/detail/show?mapId=", "全体マップ", 4);
        logPageTimingFor("/map/town/detail/show", "タウン", 5);
        logPageTimingFor("/shop/list/show", "ショップ", 6);
        logPageTimingFor("/gacha/list/show", "ガチャ", 7);

        Logger.logDebug("**** コアループ以外のページ *****");
        int i = 1;
        for (Map.Entry<String, ArrayList<Long>> entry : pageTimings.entrySet()) {
            String url = entry.getKey();
            ArrayList<Long> timings = entry.getValue();
            long total = 0;
            for (int j = 0; j < timings.size(); j++) {
                total += timings.get(j);
            }
            long avarage = 0;
            if (total != 0) {
                avarage = total / timings.size();
            }
            Logger.logDebug("[" + (i++) + "] url=" + url + " average=" + avarage + " (count:" + timings.size() + ")");
        }
        Logger.logDebug("=======パフォーマンス計測結果［終了］=========");
    }

    public boolean logPageTimingFor(String url, String label, int idx) {
        boolean b = false;
        for (Map.Entry<String, ArrayList<Long>> entry : this.pageTimings.entrySet()) {
            String curUrl = entry.getKey();
            if (curUrl.indexOf(url) == -1) {
                continue;
            }
            ArrayList<Long> timings = entry.getValue();

            long total = 0L;
            for (int i = 0; i < timings.size(); i++) {
                total += timings.get(i);
            }
            long avarage = 0L;
            if (total != 0L) {
                avarage = total / timings.size();
            }
            Logger.logDebug("[" + idx + "]" + label + "url=" + curUrl + " average=" + avarage + " (count:" + timings.size() + ")");
            this.pageTimings.remove(entry.getKey());
            b = true;
            break;
        }
        return b;
    }

    private void recordPageTime(String url, Long value) {
        // 主要画面はパス部分までで集計する
        int homeIndex = url.indexOf("/show/home/index");
        if (homeIndex != -1) {
            url = url.substring(0, homeIndex + 16);
        }
        int otherIndex = url.indexOf("/show/other/index");
        if (otherIndex != -1) {
            url = url.substring(0, otherIndex + 17);
        }
        int gachaIndex = url.indexOf("/gacha/list/show");
        if (gachaIndex != -1) {
            url = url.substring(0, gachaIndex + 16);
        }
        if (!pageTimings.containsKey(url)) {
            ArrayList<Long> timings = new ArrayList<>();
            timings.add(value);
            pageTimings.put(url, timings);
        } else {
            pageTimings.get(url).add(value);
        }
        if (url.indexOf("/help/index/") != -1) {
            logAllPageTimings();
            pageTimings = new HashMap<>();
        }
    }

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {

        // Response code 0 is success. Any other code, or a null list, only clears the loading
        // screen, so a cancelled or failed purchase is never sent to the server.
        if (billingResult.getResponseCode() != 0 || purchases == null) {
            runOnUiThread(() -> billingCompleted());
            return;
        }

        for (final Purchase purchase : purchases) {

            // The Play JSON is parsed into PurchaseData. The signature and raw JSON are attached
            // so the server request can receive the untouched payload alongside the parsed fields.
            final PurchaseData purchaseData = (new Gson()).fromJson(purchase.getOriginalJson(), PurchaseData.class);
            purchaseData.signature = purchase.getSignature();
            purchaseData.rawData = purchase.getOriginalJson();

            runOnUiThread(() -> reloadPageAfterPurchase());

            // Only the product ids listed here are registered and consumed. Any other id falls to
            // default and is left unconsumed.
            switch (purchaseData.productId) {
                // ビギナーパック
                case "com.velvitro.android.cocoppaplay.019":
                    // When the beginner billing screen is in front, that screen handles the
                    // purchase. Skipping it here keeps it from being registered twice.
                    if (ActivityStateTracker.instance.isBeginnerBillingActive()) {
                        continue;
                    }
                    new BillingBeginnerCompleteRequest(MainActivity.this, purchaseData, "0", purchaseData.rawData) {
                        private void dismissLoading() {
                            hideLoading();
                        }

                        @Override
                        protected void onSuccess(BaseResponse response) {
                            handleRegisterResult((ResponseBillingComplete) response);
                        }

                        @Override
                        protected void handleFault(ResultCode resultCode) {
                            handleRegisterFailure();
                        }

                        protected void handleRegisterResult(ResponseBillingComplete response) {
                            if (response.resultCd == ResultCode.OK.getCode().intValue()) {
                                Logger.logDebug("登録完了");
                                // Consumption runs only after the server has confirmed
                                // registration. If registration fails, the purchase stays owned
                                // and is not lost.
                                onPurchaseRegistered(purchase);
                            } else {
                                handleRegisterFailure();
                            }
                        }

                        protected void handleRegisterFailure() {
                            Logger.logDebug("登録失敗", purchaseData.productId);
                            MainActivity.this.runOnUiThread(() -> dismissLoading());
                            MainActivity.this.showPlainErrorDialog(MainActivity.this.getText(R.string.billing_error_pack).toString()).setCloseListener(new CloseListener() {
                                @Override
                                public void close() {
                                }
                            });
                        }
                    }.send(true);
                    continue;

                // 週替わり
                case "com.velvitro.cocoppaplay.weekly_coin01":
                case "com.velvitro.cocoppaplay.weekly_coin02":
                case "com.velvitro.cocoppaplay.weekly_coin03":
                case "com.velvitro.cocoppaplay.weekly_coin04":
                case "com.velvitro.cocoppaplay.weekly_coin05":
                case "com.velvitro.cocoppaplay.weekly_coin06":
                    new WeeklyCoinBillingRequest(MainActivity.this, purchaseData, "0", purchaseData.rawData) {
                        private void dismissLoading() {
                            hideLoading();
                        }

                        @Override
                        protected void onSuccess(BaseResponse response) {
                            handleRegisterResult((ResponseBillingComplete) response);
                        }

                        @Override
                        protected void handleFault(ResultCode resultCode) {
                            handleRegisterFailure();
                        }

                        protected void handleRegisterResult(ResponseBillingComplete response) {
                            if (response.resultCd == ResultCode.OK.getCode().intValue()) {
                                Logger.logDebug("登録完了");
                                onPurchaseRegistered(purchase);
                            } else {
                                handleRegisterFailure();
                            }
                        }

                        protected void handleRegisterFailure() {
                            Logger.logDebug("登録失敗", purchaseData.productId);
                            MainActivity.this.runOnUiThread(() -> dismissLoading());
                            MainActivity.this.showPlainErrorDialog(MainActivity.this.getText(R.string.billing_error_pack).toString()).setCloseListener(new CloseListener() {
                                @Override
                                public void close() {
                                }
                            });
                        }
                    }.send(true);
                    continue;

                case "com.velvitro.android.cocoppaplay.pack_tier01":
                case "com.velvitro.android.cocoppaplay.pack_tier02":
                case "com.velvitro.android.cocoppaplay.pack_tier08":
                case "com.velvitro.android.cocoppaplay.pack_tier09":
                case "com.velvitro.android.cocoppaplay.pack_tier24":
                case "com.velvitro.android.cocoppaplay.pack_tier25":
                case "com.velvitro.android.cocoppaplay.pack_tier40":
                case "com.velvitro.android.cocoppaplay.pack_tier41":
                    // The same rule as the beginner pack applies: an active pack billing screen
                    // handles its own purchases.
                    if (ActivityStateTracker.instance.isPackBillingActive()) {
                        continue;
                    }
                    new BillingPackCompleteRequest(MainActivity.this, purchaseData, "0", purchaseData.rawData) {
                        private void dismissLoading() {
                            hideLoading();
                        }

                        @Override
                        protected void onSuccess(BaseResponse response) {
                            handleRegisterResult((ResponseBillingComplete) response);
                        }

                        @Override
                        protected void handleFault(ResultCode resultCode) {
                            handleRegisterFailure();
                        }

                        protected void handleRegisterResult(ResponseBillingComplete response) {
                            if (response.resultCd == ResultCode.OK.getCode().intValue()) {
                                Logger.logDebug("登録完了");
                                onPurchaseRegistered(purchase);
                            } else {
                                handleRegisterFailure();
                            }
                        }

                        protected void handleRegisterFailure() {
                            Logger.logDebug("登録失敗", purchaseData.productId);
                            MainActivity.this.runOnUiThread(() -> dismissLoading());
                            MainActivity.this.showPlainErrorDialog(MainActivity.this.getText(R.string.billing_error_pack).toString()).setCloseListener(new CloseListener() {
                                @Override
                                public void close() {
                                }
                            });
                        }
                    }.send(true);
                    continue;

                default:
                    continue;
            }
        }
    }

    // サーバ登録済みの購入をGooglePlay側で消費する
    private void onPurchaseRegistered(final Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> onConsumeFinished(purchase, billingResult, purchaseToken);
        billingClient.consumeAsync(consumeParams, listener);
    }

    private void onConsumeFinished(Purchase purchase, BillingResult billingResult, String purchaseToken) {
        // On success the web page is told through responsePurchase(true). On failure the purchase
        // stays unconsumed and only an error dialog is shown.
        if (billingResult.getResponseCode() == 0) {
            Logger.logDebug("GooglePlay側のアイテム消費処理成功");
            forceHideLoading();
            ConfirmDialogFragment.newInstance(AlertType.CONFIRM, getString(R.string.billing_complete)).show(getSupportFragmentManager(), "billingComplete");
            runOnUiThread(() -> notifyPurchaseComplete());
        } else {
            Logger.logWarning("GooglePlay側のアイテム消費消費処理失敗 token=" + purchase.getPurchaseToken());
            showPlainErrorDialog(getText(R.string.billing_error_pack).toString()).setCloseListener(() -> onErrorDialogClosed());
        }
    }

    private void notifyPurchaseComplete() {
        if (popupWebView != null && popupWebView.getVisibility() == View.VISIBLE) {
            popupWebView.loadUrl("javascript:window.responsePurchase(true);");
        } else {
            mainWebView.loadUrl("javascript:window.responsePurchase(true);");
        }
    }

    private static void onErrorDialogClosed() {
    }

    /**
     * This builds a JS array literal of the formatted prices, in the same order as skuDetailsList.
     * For example, two SKUs give "['a','b']". skuDetailsMap is filled at the same time so that
     * PURCHASE_ITEM can later look up each SkuDetails.
     */
    private void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        int size = skuDetailsList.size();
        String prices = "[";
        for (int i = 0; i < size; i++) {
            SkuDetails details = skuDetailsList.get(i);
            skuDetailsMap.put(details.getSku(), details);
            if (i < size - 1) {
                // Each price is wrapped in single quotes with no escaping, so the value must not
                // contain a quote.
                prices = prices + String.format("'%s',", details.getPrice());
            } else {
                prices = prices + String.format("'%s'", details.getPrice());
            }
        }
        String script = String.format("javascript:window.responsePurchaseItemPrices(%s);", prices + "]");
        runOnUiThread(() -> loadUrlInWebViews(script));
    }

    /**
     * The popup gets the script first when it exists. The main view always gets it, so whichever
     * page asked for it receives it.
     */
    private void loadUrlInWebViews(String url) {
        if (popupWebView != null) {
            popupWebView.loadUrl(url);
        }
        mainWebView.loadUrl(url);
    }

    /**
     * The new view is added as the last child of webContainer, so it draws above the main view. It
     * stays INVISIBLE until its first real page finishes loading.
     */
    private CommonWebView createPopupWebView() {
        final CommonWebView commonWebView = new CommonWebView(MainActivity.this, null);
        commonWebView.setWebViewClient(popupWebViewClient);
        commonWebView.setInitialScale((int) dpiScale);
        commonWebView.setVisibility(View.INVISIBLE);
        webContainer.addView(commonWebView, webContainer.getChildCount(),
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        commonWebView.addJavascriptInterface(new JSInterface(commonWebView, this), "JSInterface");
        return commonWebView;
    }

    private void clearWebCaches() {
        if (mainWebView != null) {
            mainWebView.clearCache(true);
        }
        if (popupWebView != null) {
            popupWebView.clearCache(true);
        }
    }

    /**
     * Returns false when the URL has neither transition marker, and the caller then loads it
     * normally. Otherwise it opens a popup and returns true.
     */
    private boolean checkPopupUrl(String url) {

        Logger.logDebug("checkPopUp:" + url);
        if (url.indexOf("transition=fromBottom") == -1 && url.indexOf("transition=fromPopup") == -1) {
            return false;
        }
        // The current main URL is attached as closeUrl so the popup page knows where to go back.
        // The "&" assumes the URL already has a query string, which is true whenever a transition
        // marker was found.
        if (url.indexOf("closeUrl") == -1) {
            try {
                url = url + "&closeUrl=" + URLEncoder.encode(mainWebView.getUrl(), "UTF-8");
                Logger.logDebug("url.indexOf(closeUrl)", url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (url.indexOf("transition=fromBottom") != -1) {
            openBottomPopup(url);
        } else if (url.indexOf("transition=fromPopup") != -1) {
            openCenterPopup(url);
        }
        return true;
    }

    /**
     * Returns true when the URL was consumed as a native action and must not be loaded in the web
     * view. The checks run in order, and the first match wins.
     */
    public boolean handleInternalUrl(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (UriAction.START.matches(uri)) {
            startActivityOf(StartActivity.class, false);
            return true;
        }
        if (UriAction.REGSIT_CONFIRM_VIEW.matches(uri)) {
            // Every branch that starts an activity sets navigating first.
            navigating = true;
            startActivity(new Intent(this, RegistStartActivity.class));
            return true;
        }
        if (UriAction.BILLING.matches(uri)) {
            navigating = true;
            Intent intent = new Intent(this, BillingActivity.class);
            intent.putExtra("url", uri.getQueryParameter("url"));
            intent.putExtra("limit", uri.getQueryParameter("limit"));
            // Request code 1000 ties the billing screens to onActivityResult. That method reloads
            // or redirects the visible web view when the screen returns.
            startActivityForResult(intent, 1000);
            return true;
        }
        if (UriAction.PIGGY_BANK_BILLING.matches(uri)) {
            navigating = true;
            Intent intent = new Intent(this, PiggyBankBillingActivity.class);
            intent.putExtra("url", uri.getQueryParameter("url"));
            intent.putExtra("limit", uri.getQueryParameter("limit"));
            startActivityForResult(intent, 1000);
            return true;
        }
        if (UriAction.TERMBILLING.matches(uri)) {
            navigating = true;
            Intent intent = new Intent(this, TermBillingActivity.class);
            intent.putExtra("url", uri.getQueryParameter("url"));
            intent.putExtra("limit", uri.getQueryParameter("limit"));
            startActivityForResult(intent, 1000);
            return true;
        }
        if (UriAction.BEGINNERBILLING.matches(uri)) {
            navigating = true;
            Intent intent = new Intent(this, BeginnerBillingActivity.class);
            intent.putExtra("url", uri.getQueryParameter("url"));
            intent.putExtra("limit", uri.getQueryParameter("limit"));
            intent.putExtra("bannerImageUrl", uri.getQueryParameter("bannerImageUrl"));
            intent.putExtra("shopText", uri.getQueryParameter("shopText"));
            startActivityForResult(intent, 1000);
            return true;
        }
        if (UriAction.SUBSCRIPTION_BILLING.matches(uri)) {
            navigating = true;
            Intent intent = new Intent(this, SubscriptionBillingActivity.class);
            intent.putExtra("url", uri.getQueryParameter("url"));
            intent.putExtra("limit", uri.getQueryParameter("limit"));
            intent.putExtra("bannerImageUrl", uri.getQueryParameter("bannerImageUrl"));
            intent.putExtra("shopText", uri.getQueryParameter("shopText"));
            startActivityForResult(intent, 1000);
            return true;
        }
        if (UriAction.PACK_BILLING.matches(uri)) {
            navigating = true;
            Intent intent = new Intent(this, PackBillingActivity.class);
            intent.putExtra("url", uri.getQueryParameter("url"));
            intent.putExtra("limit", uri.getQueryParameter("limit"));
            startActivityForResult(intent, 1000);
            return true;
        }
        if (UriAction.MSG_BOARD.matches(uri)) {
            // バッジ更新
            badges[BadgeType.COMM_BOARD.ordinal()].setVisibility(View.GONE);
            // COMMUNITY stays visible only while CLUB is still flagged, because BOARD was just
            // hidden on the line above.
            badges[BadgeType.COMMUNITY.ordinal()].setVisibility((badges[BadgeType.COMM_CLUB.ordinal()].getVisibility() == View.VISIBLE
                    || badges[BadgeType.COMM_BOARD.ordinal()].getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
            if (boardUpdateDate != null) {
                CookieStore.setStringPref(PreferenceKey.BOARD_UPDATE_TIME, boardUpdateDate);
            }
            navigating = true;
            Intent intent = new Intent(this, GuildTalkActivity.class);
            // The accountId query parameter must be present and numeric. Otherwise parseInt
            // throws.
            intent.putExtra("accountId", Integer.parseInt(uri.getQueryParameter("accountId")));
            intent.putExtra("nickname", uri.getQueryParameter("nickname"));
            startActivity(intent);
            overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
            return true;
        }
        if (UriAction.CLUB_TALK.matches(uri)) {
            navigating = true;
            startActivity(new Intent(this, GuildTalkActivity.class));
            overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
            return true;
        }
        if (UriAction.LINE.matches(uri)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            if (AppDelegate.canResolveIntent(intent)) {
                startActivity(intent);
            } else {
                showErrorDialog(getString(R.string.line_not_installed));
            }
            return true;
        }
        if (UriAction.MAIL_TO.matches(uri)) {
            // The {OS}, {VER} and {MODEL} placeholders in the mailto URL are replaced with device
            // values before it is opened.
            String mailUrl = url.replace("{OS}", Build.VERSION.RELEASE)
                    .replace("{VER}", AppDelegate.getVersionName(getApplicationContext())).replace("{MODEL}", Build.MODEL);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mailUrl));
            startExternalActivity(intent);
            return true;
        }
        if (UriAction.MARKET_REVIEW.matches(uri)) {
            // 招待コードがあればクリップボードへコピー
            String[] parts = url.split(";");
            if (parts.length > 1) {
                String inviteCode = parts[1];
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(new ClipData("invitecoad", new String[]{"text/plain"}, new ClipData.Item(inviteCode)));
            }
            Uri marketUri = Uri.parse(UriAction.MARKET.getBaseUri() + "?id=" + getPackageName());
            startExternalActivity(new Intent(Intent.ACTION_VIEW, marketUri));
            return true;
        }
        if (UriAction.LOAD.matches(uri)) {
            // The URL is tested with a plain substring search: any "1" in it shows the loader,
            // otherwise any "2" forces it hidden, otherwise it hides normally. The check order
            // therefore matters when both digits appear.
            if (url.indexOf("1") != -1) {
                showLoading2();
            } else if (url.indexOf("2") != -1) {
                forceHideLoading();
            } else {
                hideLoading();
            }
            return true;
        }
        if (UriAction.COCOPPA.matches(uri)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            if (AppDelegate.canResolveIntent(intent)) {
                startActivity(intent);
            } else {
                Uri marketUri = Uri.parse(UriAction.MARKET.getBaseUri() + "?id=jp.united.app.cocoppa");
                startExternalActivity(new Intent(Intent.ACTION_VIEW, marketUri));
            }
            return true;
        }
        // This compares only the scheme, so every URL with that scheme is logged to AppsFlyer. The
        // host is used as the event name.
        if (UriAction.SEND_ANALYSIS_EVENT.getSchemeName().equals(uri.getScheme())) {
            AppsFlyerLib.getInstance().logEvent(getApplicationContext(), uri.getHost(), Collections.emptyMap());
            return true;
        }
        if (UriAction.REQUEST_PURCHASE_ITEM_PRICES.matches(uri)) {
            String items = uri.getQueryParameter("items");
            List<String> skuList = (List<String>) new Gson().fromJson(items, new TypeToken<Collection<String>>() {}.getType());
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(skuList).setType("inapp");
            SkuDetailsParams params = builder.build();
            Logger.logWarning("querySkuDetailsAsync");
            // The map is cleared before the query, so a PURCHASE_ITEM that arrives before the
            // response finds no SkuDetails.
            skuDetailsMap.clear();
            billingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> onSkuDetailsResponse(result, skuDetailsList));
            return true;
        }
        if (UriAction.PURCHASE_ITEM.matches(uri)) {
            // The SKU is taken from the URL path with its slashes removed. It has to match a key
            // that the last price query stored.
            String sku = uri.getPath().replace("/", "");
            SkuDetails details = skuDetailsMap.get(sku);
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
            billingClient.launchBillingFlow(this, flowParams);
            runOnUiThread(() -> reloadMainPage());
            return true;
        }
        if (UriAction.SNS_SHARE.matches(uri)) {
            String text = uri.getQueryParameter("text");
            Bitmap bitmap = BitmapUtil.decodeBase64Bitmap(uri.getQueryParameter("image").replace("data:image/png;base64,", ""));
            Intent intent = new Intent();
            intent.setPackage(twitterPackageName);
            intent.setAction(Intent.ACTION_SEND);
            Context applicationContext = getApplicationContext();
            String imagePath = BitmapUtil.saveBitmapToPng(applicationContext, bitmap, "CocoPPaPlay");
            // From API 24, file URIs cannot be shared with other apps, so the image is handed out
            // through the FileProvider authority instead.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(applicationContext, "com.velvitro.prod.apollo.fileprovider", new File(imagePath)));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                new AlertDialog.Builder(this).setMessage(R.string.share_app_not_found).setPositiveButton("OK", null).create().show();
            }
            return true;
        }
        return false;
    }

    /**
     * The map, gacha and board badges compare the server date with the last stored value as
     * strings. A string compare is only right if both use the same fixed-width sortable format. A
     * missing stored value counts as updated. The show, visited and club fields are instead flags
     * that must equal "1".
     */
    private void applyBadgeUpdates() {

        String showUpdateDate = updateData.showUpdateDate;
        boolean myShowUpdated = showUpdateDate != null && showUpdateDate.equals("1");

        // マップバッジ
        boolean mapUpdated = false;
        if (updateData.mapUpdateDate != null) {
            // The server date is kept, but it is not stored yet. The matching tap handler writes
            // it to CookieStore, so the badge stays on until the user opens that section.
            mapUpdateDate = updateData.mapUpdateDate;
            String lastMapUpdate = CookieStore.getStringPref(PreferenceKey.MAP_UPDATE_TIME);
            mapUpdated = lastMapUpdate == null || lastMapUpdate.compareTo(mapUpdateDate) < 0;
        }

        // ガチャバッジ
        boolean gachaUpdated = false;
        if (updateData.gachaUpdateDate != null) {
            gachaUpdateDate = updateData.gachaUpdateDate;
            String lastGachaUpdate = CookieStore.getStringPref(PreferenceKey.GACHA_UPDATE_TIME);
            gachaUpdated = lastGachaUpdate == null || lastGachaUpdate.compareTo(gachaUpdateDate) < 0;
        }

        String visitedUpdateDate = updateData.visitedUpdateDate;
        boolean visitbackUpdated = visitedUpdateDate != null && visitedUpdateDate.equals("1");

        String clubUpdateDate = updateData.clubUpdateDate;
        boolean clubUpdated = clubUpdateDate != null && clubUpdateDate.equals("1");

        // 掲示板バッジ
        boolean boardUpdated = false;
        if (updateData.boardUpdateDate != null) {
            boardUpdateDate = updateData.boardUpdateDate;
            String lastBoardUpdate = CookieStore.getStringPref(PreferenceKey.BOARD_UPDATE_TIME);
            boardUpdated = lastBoardUpdate == null || lastBoardUpdate.compareTo(boardUpdateDate) < 0;
        }

        // The parent badges are the OR of their children: VISIT combines map and visitback, and
        // COMMUNITY combines club and board.
        boolean visitUpdated = mapUpdated || visitbackUpdated;
        boolean communityUpdated = clubUpdated || boardUpdated;

        badges[BadgeType.MYSHOW.ordinal()].setVisibility(myShowUpdated ? View.VISIBLE : View.GONE);
        badges[BadgeType.VISIT.ordinal()].setVisibility(visitUpdated ? View.VISIBLE : View.GONE);
        badges[BadgeType.VISIT_VISITBACK.ordinal()].setVisibility(visitbackUpdated ? View.VISIBLE : View.GONE);
        badges[BadgeType.VISIT_MAP.ordinal()].setVisibility(mapUpdated ? View.VISIBLE : View.GONE);
        badges[BadgeType.COMMUNITY.ordinal()].setVisibility(communityUpdated ? View.VISIBLE : View.GONE);
        badges[BadgeType.COMM_CLUB.ordinal()].setVisibility(clubUpdated ? View.VISIBLE : View.GONE);
        badges[BadgeType.COMM_BOARD.ordinal()].setVisibility(boardUpdated ? View.VISIBLE : View.GONE);
        badges[BadgeType.GACHA.ordinal()].setVisibility(gachaUpdated ? View.VISIBLE : View.GONE);
    }

    public void fetchBadgeUpdate() {

        try {
            // badgeChecking stops overlapping requests while one is running. It is cleared when
            // the answer comes (handleBadgeResponse) and when the request fails (handleError).
            if (badgeChecking) {
                return;
            }
            badgeChecking = true;

            getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);

            // バッジ情報更新
            new UpdateBadgeRequest(this) {

                private void refreshBadges() {
                    applyBadgeUpdates();
                }

                @Override
                protected void onSuccess(BaseResponse response) {
                    handleBadgeResponse((ResponseBadgeUpdate) response);
                }

                protected void handleBadgeResponse(ResponseBadgeUpdate response) {
                    MainActivity.this.badgeUpdateResponse = null;

                    if (response.resultCd == ResultCode.OK.getCode().intValue()) {
                        ResponseBadgeUpdate.UpdateData data = response.updateData;
                        if (data != null) {
                            MainActivity.this.updateData = data;
                            // The badge views are updated through the handler, on the UI thread.
                            MainActivity.this.handler.post(() -> refreshBadges());
                            MainActivity.this.badgeUpdateResponse = response;
                        }
                    }
                    MainActivity.this.badgeChecking = false;
                }

                @Override
                protected void handleError(ValueResponse response) {
                    super.handleError(response);
                    MainActivity.this.badgeChecking = false;
                }
            }.send(false);

        } catch (PackageManager.NameNotFoundException e) {
            Logger.logErrorWithException(e.getMessage(), e);
        }
    }

    private void initSessionAndLogin() {

        // WebViewにCookieを設定
        CookieSyncManager.createInstance(getApplicationContext());
        CookieSyncManager.getInstance().startSync();
        CookieManager mgr = CookieManager.getInstance();

        mgr.setAcceptCookie(true);
        mgr.removeExpiredCookie();

        String cookieUrl = appConfig.getCookieUrl();
        int accountSlot = appConfig.getDomainIndex();

        // Slot 0 uses the default cert and UUID. Any other slot reads values suffixed "_N", where
        // N is the slot number; slot 2, for example, reads the "_2" keys.
        if (accountSlot == 0) {
            mgr.setCookie(cookieUrl, PreferenceKey.CERT.getValue() + "=" + CookieStore.getStringPref(PreferenceKey.CERT));
            mgr.setCookie(cookieUrl, PreferenceKey.UUID.getValue() + "=" + CertStore.getUuid());
        } else {
            mgr.setCookie(cookieUrl, PreferenceKey.CERT.getValue() + "=" + CookieStore.getStringPrefWithSuffix(PreferenceKey.CERT, String.format("_%d", accountSlot)));
            mgr.setCookie(cookieUrl, PreferenceKey.UUID.getValue() + "=" + CertStore.getUuidForKey(String.format("_%d", accountSlot)));
        }
        mgr.setCookie(cookieUrl, "sns_share=enabled");

        // 言語設定
        Locale current = Locale.getDefault();
        String localeStr = current.toString();
        String[] localeArr = localeStr.split("_");

        String language = localeArr[0]; // 言語コード
        // A language-only locale such as "en" has no "_" and no country part.
        String country = localeArr.length > 1 ? localeArr[1] : "";  // 国コード

        // The three languages zh, th and vi are all sent as zh-Hant.
        if (language.equals("zh") || language.equals("th") || language.equals("vi")) {
            language = "zh-Hant";
        }
        mgr.setCookie(cookieUrl, PreferenceKey.LANG.getValue() + "=" + language);

        CookieSyncManager.getInstance().sync();

        boolean isLaunchForeground = false;
        if (getIntent().getExtras() != null) {
            isLaunchForeground = getIntent().getExtras().getBoolean("first");
        }

        if (isLaunchForeground) {
            Logger.logInfo("アバター選択");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("navi", "off");
            params.put("androidVersion", Build.VERSION.RELEASE);
            params.put("apiLevel", Integer.toString(Build.VERSION.SDK_INT));
            params.put("model", Build.MODEL);
            params.put("brand", Build.BRAND);
            params.put("densitydpi", Integer.toString(viewportDensity));
            String url = ApiEndpoint.LOGIN.buildUrl(params);
            mainWebView.loadUrl(url);
        } else {
            // ログイン処理
            Log.w("MainActivity", "ログイン");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("androidVersion", Build.VERSION.RELEASE);
            params.put("apiLevel", Integer.toString(Build.VERSION.SDK_INT));
            params.put("model", Build.MODEL);
            params.put("brand", Build.BRAND);
            params.put("densitydpi", Integer.toString(viewportDensity));

            // マイページへのURIならaccountIdを付与
            if (intentUri != null) {
                Uri uri = Uri.parse(intentUri);
                if ((uri != null) && (uri.getHost().indexOf("mypage") != -1) && uri.getQueryParameter("id") != null) {
                    String accountId = uri.getQueryParameter("id");
                    params.put("accountId", accountId);
                }
            }

            String url;
            String openUrl = getIntent().getStringExtra("openUrl");
            // openUrl is followed only when it is an http or https URL on the cookie host.
            // Anything else falls back to the normal login URL.
            if (StringUtils.isEmpty(openUrl) || !isAppPageUrl(openUrl)) {
                url = ApiEndpoint.LOGIN.buildUrl(params);
                mainWebView.loadUrl(url);
            } else {
                mainWebView.loadUrl(openUrl);
            }
        }

        Bundle params = new Bundle();
        params.putString("method", "Launch");
        FirebaseAnalytics.getInstance(this.getApplicationContext()).logEvent("login", params);
    }

    /**
     * The host is compared without regard to case against the host of the cookie URL. Ports and
     * paths are ignored.
     */
    private boolean isAppPageUrl(String url) {
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        if (!Scheme.HTTP.getValue().equals(scheme) && !Scheme.HTTPS.getValue().equals(scheme)) {
            return false;
        }
        String host = target.getHost();
        String appHost = Uri.parse(appConfig.getCookieUrl()).getHost();
        return host != null && host.equalsIgnoreCase(appHost);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        badgeUpdateResponse = null;
        badgeChecking = false;
        pageLoading = false;
        popupOpen = false;
        tipsShown = false;
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        ActivityHelper.attach(this);
        webContainer = (RelativeLayout) findViewById(R.id.webContainer);
        mainWebView = (CommonWebView) findViewById(R.id.content_web_view);
        mainWebView.setWebViewClient(mainWebViewClient);

        mainWebView.addJavascriptInterface(new JSInterface(mainWebView, this), "JSInterface");

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();

        display.getRealSize(size);
        int displayHeight = size.y;
        int displayWidth = size.x;
        // 16:9より横長なら左右に余白を付ける
        if ((float) displayHeight / displayWidth < 1.77F) {
            // This adds horizontal padding so the content keeps a 9:16 ratio. For example, a
            // 1080x1600 screen gives (1080 − 900) / 2 = 90 px on each side.
            float trimWidth = (displayWidth - 0.5625f * displayHeight) / 2f;
            webContainer.setPadding(Math.round(trimWidth), 0, Math.round(trimWidth), 0);
        }

        webContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int height = webContainer.getHeight();
                    int width = webContainer.getWidth();

                    // On screens taller than a 2.058 height-to-width ratio, the extra height is
                    // split between top and bottom padding. For example, 1000 px wide by 2258 px
                    // tall gives (2258 − 2058) / 2 = 100 px each. The listener then removes
                    // itself, so this runs once, after the first layout.
                    if ((float) height / width > 2.058f) {
                        float paddingVertical = height - (width * 2.058f);
                        webContainer.setPadding(0, Math.round(paddingVertical / 2f), 0, Math.round(paddingVertical / 2f));
                    }

                    webContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        // This must run after mainWebView is assigned, because it clears that view's cache.
        clearWebCacheOnVersionChange();
        // フッター非表示
        gronaviOpen = false;
        gronaviView = (LinearLayout) findViewById(R.id.gronaviView);
        gronaviView.setVisibility(View.INVISIBLE);
        hideNavButtons();

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupOpen) {
                    mainWebView.loadUrl("javascript:window.top.apollo.nativeCooperation.tipsTouch();");
                }
            }
        };

        tipsOverlay = findViewById(R.id.tipsOverlay);
        tipsOverlay.setOnClickListener(l);

        circleEffectView = (CircleEffectView) findViewById(R.id.circleEffect);
        tipsView = (TipsView) findViewById(R.id.tipsView);
        tipsView.setOnClickListener(l);

        tipsOverlay.bringToFront();
        tipsView.bringToFront();
        circleEffectView.bringToFront();

        // Fox導入
        if (appConfig.getBooleanProperty(SettingKey.USE_FOX.getKey())) {
            AdManager adManager = new AdManager(this);
            new LtvManager(adManager).setLtvCookie();
        }

        intentUri = getIntent().getExtras() != null ? getIntent().getExtras().getString("intentUri") : null;

        mainWebView.setInitialScale((int) dpiScale);

        List<View> queue = new ArrayList<View>();
        queue.add(gronaviView);
        queue.add(subNavChange);
        queue.add(subNavComm);
        queue.add(subNavEvent);
        queue.add(subNavVisit);
        // These are handed to the web view's queue field.
        mainWebView.queue = queue;

        // BillingClient setup
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                Logger.logWarning("onBillingSetupFinished");
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.logWarning("onBillingServiceDisconnected");
            }
        });
        // Login runs last, because the web view client, the JS bridge and billingClient must all
        // be set up before the first page loads.
        initSessionAndLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CacheClearEvent event) {
        runOnUiThread(() -> clearWebCaches());
        Toast.makeText(this, "キャッシュ削除完了", Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoadingEvent event) {
        runOnUiThread(() -> updateLoadingState(event));
    }

    private void updateLoadingState(LoadingEvent event) {
        String url = event.url;
        Boolean show = event.show;
        Uri uri = Uri.parse(url);
        // Events whose URL is not http or https are ignored. A URL with no scheme makes
        // getScheme() null, which would throw here.
        if (!uri.getScheme().equals(Scheme.HTTP.getValue()) && !uri.getScheme().equals(Scheme.HTTPS.getValue())) {
            return;
        }
        if (show) {
            if (!pageLoading && url.indexOf("about:blank") == -1) {
                hideTipsAndOverlay();
                pageLoading = true;
                showLoading2();
            }
        } else if (pageLoading) {
            hideLoading();
            pageLoading = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mainWebView != null && mainWebView.isEnabled()) {
        }
        if (popupWebView != null && popupWebView.isEnabled()) {
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (mainWebView != null && mainWebView.isEnabled()) {
        }
        if (popupWebView != null && popupWebView.isEnabled()) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The tips view is sized once, on the first focus change, when contentScale is available.
        if (tipsSized == false) {
            tipsView.setSize(contentScale);
            tipsSized = true;
        }
    }

    @Override
    public void navigate(WebView from, int command, final int[] states) {
        // Navi commands are ignored entirely while a popup exists.
        if (popupWebView != null) {
            return;
        }
        if (command == 0) {
            handler.post(() -> disableAllButtons());
            return;
        }
        if (command == 1) {
            handler.post(() -> enableAllButtons());
            return;
        }
        if (command == 2) {
            handler.post(() -> hideGronavi());
            return;
        }
        if (command == 3) {
            handler.post(() -> showGronavi());
            return;
        }
        if (command == 4) {
            // States must list the main navi buttons first, then the sub-navi buttons. A length
            // mismatch drops the whole command. A value of 1 means enabled.
            if (states.length == gronaviButtons.length + subnaviButtons.length) {
                handler.post(() -> setNaviButtonsEnabled(states));
            }
            return;
        }
        if (command == 6) {
            // 16:9の表示領域からはみ出す分だけナビを持ち上げる
            float width = mainWebView.getWidth();
            // This lifts the navi by half the height beyond a 16:9 area of the current width. For
            // example, 1080 px wide by 2220 px tall gives (2220 − 1920) / 2 = 150 px.
            float offset = (mainWebView.getHeight() - width * 1.7777778F) / 2.0F;
            handler.post(() -> offsetNavi(offset));
        }
        if (command == 7) {
            handler.post(() -> resetNaviOffset());
        }
    }

    private void hideGronavi() {
        toggleGronaviMenu(false);
    }

    private void showGronavi() {
        toggleGronaviMenu(true);
    }

    private void setNaviButtonsEnabled(int[] states) {
        int[] gronaviStates = ArrayUtils.subarray(states, 0, gronaviButtons.length);
        for (int i = 0; i < gronaviStates.length; i++) {
            gronaviButtons[i].setEnabled(gronaviStates[i] == 1);
        }
        int[] subnaviStates = ArrayUtils.subarray(states, gronaviButtons.length, states.length);
        for (int i = 0; i < subnaviStates.length; i++) {
            subnaviButtons[i].setEnabled(subnaviStates[i] == 1);
        }
    }

    private void offsetNavi(float offset) {
        float translationY = -offset;
        gronaviView.setTranslationY(translationY);
        subNavChange.setTranslationY(translationY);
        subNavComm.setTranslationY(translationY);
        subNavEvent.setTranslationY(translationY);
        subNavVisit.setTranslationY(translationY);
    }

    private void resetNaviOffset() {
        gronaviView.setTranslationY(0.0F);
        subNavChange.setTranslationY(0.0F);
        subNavComm.setTranslationY(0.0F);
        subNavEvent.setTranslationY(0.0F);
        subNavVisit.setTranslationY(0.0F);
    }

    private void disableAllButtons() {
        for (ImageView button : gronaviButtons) {
            button.setEnabled(false);
        }
        for (ImageView button : subnaviButtons) {
            button.setEnabled(false);
        }
        for (View badge : badges) {
            badge.setEnabled(false);
        }
    }

    private void enableAllButtons() {
        for (ImageView button : gronaviButtons) {
            button.setEnabled(true);
        }
        for (ImageView button : subnaviButtons) {
            button.setEnabled(true);
        }
        for (View badge : badges) {
            badge.setEnabled(true);
        }
    }

    @Override
    public void onUnknownUrl(final WebView from, final String url) {
        Logger.logDebug("URLチェック", from == mainWebView ? "webview" : "popup", url);
        super.onUnknownUrl(from, url);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A popup URL is loaded in place only when it carries transition=then or
                // transition=fromPopup. Any other URL closes the popup, with animation when it
                // opened from the bottom, and goes to that URL.
                if (popupWebView != null && from == popupWebView) {
                    if (!handleInternalUrl(popupWebView, url) && !handleUrlLoading(popupWebView, url)) {
                        if (url.indexOf("transition=then") == -1 && url.indexOf("transition=fromPopup") == -1) {
                            if (popupFromBottom) {
                                closePopupAndLoad(url);
                                return;
                            }
                            openPopupUrl(url);
                            return;
                        }
                        popupWebView.loadUrl(url);
                    }
                    return;
                }
                if (from == mainWebView) {
                    if (!handleInternalUrl(mainWebView, url) && !handleUrlLoading(mainWebView, url)) {
                        if (checkPopupUrl(url)) {
                            return;
                        }
                        mainWebView.loadUrl(url);
                    }
                }
            }
        });
    }

    public void clearWebCacheOnVersionChange() {
        String webVersion = CookieStore.getStringPref(PreferenceKey.WEB_VERSION);
        // The cache, history and matches are cleared only when the stored web version differs from
        // the one last applied. The new version is then recorded, so this happens once per change.
        if (!webVersion.equals(CookieStore.getStringPref(PreferenceKey.CLIENT_WEB_VERSION))) {
            mainWebView.clearCache(true);
            mainWebView.clearHistory();
            mainWebView.clearMatches();
            CookieStore.setStringPref(PreferenceKey.CLIENT_WEB_VERSION, webVersion);
        }
    }

    /**
     * A popup view that already exists is reused. popupFromBottom is still changed first, which
     * decides how its later links close it.
     */
    private void openCenterPopup(String url) {

        popupFromBottom = false;
        if (popupWebView != null) {
            popupWebView.loadUrl(url);
            return;
        }
        popupWebView = createPopupWebView();
        popupWebView.loadUrl(url);
    }

    private void openBottomPopup(String url) {

        popupFromBottom = true;
        if (popupWebView != null) {
            popupWebView.loadUrl(url);
            return;
        }

        popupWebView = createPopupWebView();
        if (url.indexOf("closeUrl") == -1) {
            try {
                // 現在のメイン画面のURLをcloseUrlとして付与
                String closeUrl = mainWebView.getUrl();
                url += "&closeUrl=" + URLEncoder.encode(closeUrl, "UTF-8");
                popupWebView.loadUrl(url);
                return;
            } catch (UnsupportedEncodingException e) {
            }
        }
        popupWebView.loadUrl(url);
    }

    private void showPopupAnimated() {
        Animation openAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_open);
        openAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        popupWebView.startAnimation(openAnimation);
    }

    /**
     * The popup view is removed and nulled only after the close animation ends. A URL with "close"
     * or "closeBadge" just closes the popup. A "fromBottom" URL opens a new bottom popup. Any
     * other URL loads in the main view.
     */
    private void closePopupAndLoad(final String url) {
        if (popupWebView == null) {
            return;
        }
        Animation closeAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_close);
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                popupWebView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                webContainer.removeView(popupWebView);
                popupWebView = null;
                if (url.indexOf("transition=closeBadge") != -1) {
                    return;
                }
                if (url.indexOf("transition=close") != -1) {
                    return;
                }
                if (url.indexOf("transition=fromBottom") != -1) {
                    openBottomPopup(url);
                } else {
                    mainWebView.loadUrl(url);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        popupWebView.startAnimation(closeAnimation);
    }

    // アニメーションなしでポップアップを閉じて遷移する
    private void openPopupUrl(String url) {
        if (popupWebView == null) {
            return;
        }
        // Does nothing when the popup is already showing that exact URL.
        if (popupWebView.getUrl().equals(url)) {
            return;
        }
        popupWebView.setVisibility(View.INVISIBLE);
        webContainer.removeView(popupWebView);
        popupWebView.destroy();
        popupWebView = null;
        if (url.indexOf("transition=closeBadge") != -1) {
            return;
        }
        if (url.indexOf("transition=fromBottom") != -1) {
            openBottomPopup(url);
        } else if (url.indexOf("transition=close") == -1) {
            mainWebView.loadUrl(url);
        }
    }

    @OnClick({ R.id.btnMyshow })
    void onClickMyShow() {
        onDismiss();
        if (tipsShown) {
            mainWebView.loadUrl("javascript:window.top.apollo.nativeCooperation.tipsTouch();");
        }
        mainWebView.loadUrl(ApiEndpoint.MY_SHOW.getUrl());
        badges[BadgeType.MYSHOW.ordinal()].setVisibility(View.GONE);
    }

    @OnClick({ R.id.btnVisit })
    void onClickVisit() {

        onDismiss();
        hideNavButtons();
        overlayBlack.setVisibility(View.VISIBLE);
        subNavVisit.setVisibility(View.VISIBLE);
        if (tipsShown) {
            mainWebView.loadUrl("javascript:window.top.apollo.nativeCooperation.tipsTouch();");
        }
    }

    @OnClick({ R.id.btnEdit })
    void onClickEdit() {

        onDismiss();
        hideNavButtons();
        overlayBlack.setVisibility(View.VISIBLE);
        subNavChange.setVisibility(View.VISIBLE);
        if (tipsShown) {
            mainWebView.loadUrl("javascript:window.top.apollo.nativeCooperation.tipsTouch();");
        }
    }

    @OnClick({ R.id.btnCommunity })
    void onClickCommunity() {

        hideNavButtons();
        overlayBlack.setVisibility(View.VISIBLE);
        subNavComm.setVisibility(View.VISIBLE);
    }

    @OnClick({ R.id.btnEvent })
    void onClickEvent() {

        onDismiss();
        hideNavButtons();
        overlayBlack.setVisibility(View.VISIBLE);
        subNavEvent.setVisibility(View.VISIBLE);
    }

    @OnClick({ R.id.btnGacha })
    void onClickGacha() {
        onDismiss();

        if (tipsShown) {
            mainWebView.loadUrl("javascript:window.top.apollo.nativeCooperation.tipsTouch();");
        }
        mainWebView.loadUrl(ApiEndpoint.GACHA.getUrl());

        // 表示更新
        badges[BadgeType.GACHA.ordinal()].setVisibility(View.GONE);
        if (gachaUpdateDate != null) {
            CookieStore.setStringPref(PreferenceKey.GACHA_UPDATE_TIME, gachaUpdateDate);
        }
    }

    @OnClick({ R.id.subnaviVisitFriend })
    void onClickVisitFriend() {
        onDismiss();
        hideNavButtons();
        if (tipsShown) {
            mainWebView.loadUrl("javascript:window.top.apollo.nativeCooperation.tipsTouch();");
        }
        mainWebView.loadUrl("javascript:window.top.apollo.nativeCooperation.visitFriendTouch();");
    }

    @OnClick({ R.id.subnaviVisitVisitback })
    void onClickVisitVisitback() {
        onDismiss();
        hideNavButtons();
        if (tipsShown) {
            mainWebView.loadUrl("javascript:window.top.apollo.nativeCooperation.tipsTouch();");
        }
        mainWebView.loadUrl("javascript:window.top.apollo.nativeCooperation.visitThanksTouch();");

        badges[BadgeType.VISIT_VISITBACK.ordinal()].setVisibility(View.GONE);
        if (badges[BadgeType.VISIT_MAP.ordinal()].getVisibility() == View.VISIBLE ||
                badges[BadgeType.VISIT_VISITBACK.ordinal()].getVisibility() == View.VISIBLE) {
            badges[BadgeType.VISIT.ordinal()].setVisibility(View.VISIBLE);
        } else {
            badges[BadgeType.VISIT.ordinal()].setVisibility(View.GONE);
        }
    }

    @OnClick({ R.id.subnaviVisitMap })
    void onClickVisitMap() {
        onDismiss();
        hideNavButtons();
        if (tipsShown) {
            mainWebView.loadUrl("javascript:window.top.apollo.nativeCooperation.tipsTouch();");
        }
        mainWebView.loadUrl(ApiEndpoint.MAP.getUrl());

        // 表示更新
        badges[BadgeType.VISIT_MAP.ordinal()].setVisibility(View.GONE);
        // VISIT_MAP was just set to GONE, so this comes down to the VISIT_VISITBACK state.
        if (badges[BadgeType.VISIT_MAP.ordinal()].getVisibility() == View.VISIBLE ||
                badges[BadgeType.VISIT_VISITBACK.ordinal()].getVisibility() == View.VISIBLE) {
            badges[BadgeType.VISIT.ordinal()].setVisibility(View.VISIBLE);
        } else {
            badges[BadgeType.VISIT.ordinal()].setVisibility(View.GONE);
        }
        if (mapUpdateDate != null) {
            CookieStore.setStringPref(PreferenceKey.MAP_UPDATE_TIME, mapUpdateDate);
        }
    }

    @OnClick({ R.id.subnaviVisitRandom })
    void onClickVisitRandom() {
        onDismiss();
        hideNavButtons();
        if (tipsShown) {
            mainWebView.loadUrl("javascript:window.top.apollo.nativeCooperation.tipsTouch();");
        }
        mainWebView.loadUrl(ApiEndpoint.VISIT_RANDOM.getUrl());
    }

    @OnClick({ R.id.subnaviCommClub })
    void onClickCommClub() {

        onDismiss();
        hideNavButtons();
        if (tipsShown) {
            mainWebView.loadUrl("javascript:window.top.apollo.nativeCooperation.tipsTouch();");
        }
        mainWebView.loadUrl(ApiEndpoint.CLUB.getUrl());
    }

    @OnClick({ R.id.subnaviCommFriend })
    void onClickCommFriend() {

        onDismiss();
        hideNavButtons();
        if (tipsShown) {
            mainWebView.loadUrl("javascript:window.top.apollo.nativeCooperation.tipsTouch();");
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("transition", "fromBottom");
        params.put("friendType", "1");
        checkPopupUrl(ApiEndpoint.FRIEND_LIST.buildUrl(params));
    }

    @OnClick({ R.id.subnaviEditFashion })
    void onClickChangeFashion() {
        onDismiss();
        hideNavButtons(); // VisitやEditのSubNavを非表示にする
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("navi", "off");
        params.put("modelSlotNo", "0");
        mainWebView.loadUrl(ApiEndpoint.CHANGE_FASHION.buildUrl(params));
    }

    @OnClick({ R.id.subnaviEditStage })
    void onClickChangeStage() {
        onDismiss();
        hideNavButtons(); // VisitやEditのSubNavを非表示にする
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("navi", "off");
        mainWebView.loadUrl(ApiEndpoint.CHANGE_STAGE.buildUrl(params));
    }

    @OnClick({ R.id.subnaviEditVeil })
    void onClickChangeVeil() {
        onDismiss();
        hideNavButtons(); // VisitやEditのSubNavを非表示にする
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("navi", "off");
        mainWebView.loadUrl(ApiEndpoint.CHANGE_VEIL.buildUrl(params));
    }

    @OnClick({ R.id.subnaviEvtEvent })
    void onClickEvtEvent() {
        onDismiss();
        hideNavButtons();
        mainWebView.loadUrl("javascript:window.top.apollo.nativeCooperation.eventTouch()");
    }

    @OnClick({ R.id.subnaviEvtStars })
    void onClickEvtStars() {
        onDismiss();
        hideNavButtons();
        mainWebView.loadUrl(ApiEndpoint.EVT_STARS.getUrl());
    }

    @OnClick({ R.id.subnaviEvtFashionLabo })
    void onClickEvtFashionLabo() {
        onDismiss();
        hideNavButtons();
        mainWebView.loadUrl(ApiEndpoint.EVT_FASHION_LABO.getUrl());
    }

    @OnClick({ R.id.subnaviCommMuseum })
    void onClickCommMuseum() {
        onDismiss();
        hideNavButtons();
        mainWebView.loadUrl(ApiEndpoint.COMM_MUSEUM.getUrl());
    }

    @OnClick({ R.id.subnaviCommTimeline })
    void onClickCommTimeline() {
        onDismiss();
        hideNavButtons();
        mainWebView.loadUrl(ApiEndpoint.COMM_TIMELINE.getUrl());
    }

    @OnClick({ R.id.subnaviCommGrade })
    void onClickCommGrade() {
        onDismiss();
        hideNavButtons();
        mainWebView.loadUrl(ApiEndpoint.COMM_GRADEUP.getUrl());
    }

    @OnClick({ R.id.subnaviCommAnswer })
    void onClickCommAnswer() {
        onDismiss();
        hideNavButtons();
        mainWebView.loadUrl(ApiEndpoint.COMM_ANSWER.getUrl());
    }

    @OnClick({ R.id.subnaviCommBoard })
    void onClickCommBoard() {
        onDismiss();
        hideNavButtons();

        // バッジ更新
        badges[BadgeType.COMM_BOARD.ordinal()].setVisibility(View.GONE);
        badges[BadgeType.COMMUNITY.ordinal()].setVisibility((badges[BadgeType.COMM_CLUB.ordinal()].getVisibility() == View.VISIBLE
                || badges[BadgeType.COMM_BOARD.ordinal()].getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
        if (boardUpdateDate != null) {
            CookieStore.setStringPref(PreferenceKey.BOARD_UPDATE_TIME, boardUpdateDate);
        }

        mainWebView.loadUrl(ApiEndpoint.MSGBOARD_LIST.getUrl());
    }

    @OnClick({ R.id.overlayBlack })
    void onClickOverlayBlack() {
        hideNavButtons(); // VisitやEditのSubNavを非表示にする
    }

    private void hideNavButtons() {

        overlayBlack.setVisibility(View.GONE);
        subNavComm.setVisibility(View.GONE);
        subNavChange.setVisibility(View.GONE);
        subNavEvent.setVisibility(View.GONE);
        subNavVisit.setVisibility(View.GONE);
    }

    private void registerFcmToken() {

        // The token is registered only when it differs from the device_token cookie. This avoids a
        // request on every first page load.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.e("MainActivity", "getInstanceId failed", task.getException());
                            return;
                        }

                        String localToken = task.getResult();
                        // サーバ登録済みのトークンはCookieから取得
                        String serverToken = (String) CookieParser.parseCookieMap(CookieManager.getInstance().getCookie(appConfig.getCookieUrl()))
                                .get("device_token");
                        Log.w("MainActivity", "localToken : " + (localToken == null ? "null" : localToken));
                        Log.w("MainActivity", "serverToken : " + (serverToken != null ? serverToken : "null"));
                        if (!localToken.equals(serverToken)) {
                            Log.w("MainActivity", "[[[FCM regist]]]");
                            RegistPushTokenRequest request = new RegistPushTokenRequest(null) {
                                @Override
                                protected void onSuccess(BaseResponse response) {
                                    if (response.resultCd == ResultCode.OK.getCode().intValue()) {
                                        Log.w("MainActivity", "token register completed.");
                                    }
                                }
                            };
                            request.setDeviceToken(localToken);
                            request.send(false);
                        }
                    }
                });
    }
}
