package com.velvitro.prod.apollo.scenes.billing;

import com.velvitro.prod.apollo.core.annotation.UpdateCheck;

import api.request2.ProductInfoRequest2;

import api.response.BaseResponse;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.common.webview.CommonWebView;
import com.velvitro.prod.apollo.common.webview.CookieWebViewClient;
import com.velvitro.prod.apollo.common.webview.JSInterface;
import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.net.response.ResponseTermProductList;
import com.velvitro.prod.apollo.net.response.TermProductData;
import com.velvitro.prod.apollo.scenes.start.StartActivity;

import app.base.ui.BaseActivity;

import app.config.AlertType;
import com.velvitro.prod.apollo.core.constant.ResultCode;
import app.config.SettingKey;
import app.config.UriAction;

import app.dialog.ConfirmDialogFragment;
import app.dialog.CloseListener;

import app.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;

/**
 * 期間課金アイテム選択画面
 *
 */
@UpdateCheck
public class TermBillingActivity extends BaseActivity implements PurchasesUpdatedListener
{
    /**
     * WebView
     */
    protected CommonWebView webView;
    
    /**
     * WebViewのコンテナ
     */
    private RelativeLayout webContainer;
    
    /**
     * ダイアログ
     */
    private Dialog webDialog;
    
    /**
     * GooglePlay
     */
    private BillingClient billingClient;
    
    /**
     * 閉じるボタン
     */
    protected ImageButton closeButton;
    
    /**
     * 画面コンテンツ
     */
    private LinearLayout contentLayout;
    
    /**
     * グレートレイアウト
     */
    private RelativeLayout gradeLayout;
    
    /**
     * グレート詳細ボタン
     */
    private Button gradeDetailButton;
    
    /**
     * 開始グレートバッジ
     */
    private View gradeStartBadge;
    
    /**
     * 次グレートバッジ
     */
    private View gradeNextBadge;
    
    /**
     * 開始グレート
     */
    private TextView startGradeText;
    
    /**
     * 次グレート
     */
    private TextView nextGradeText;
    
    /**
     * 進捗バー
     */
    private ProgressBar coinProgressBar;
    
    /**
     * グレート説明ボタン
     */
    private Button gradeInfoButton;
    
    /**
     * 30用説明ボタン
     */
    private ImageButton item30DetailButton;
    
    /**
     * 30購入ボタン
     */
    private Button item30Button;
    
    /**
     * 7用説明ボタン
     */
    private ImageButton item7DetailButton;
    
    /**
     * 7購入ボタン
     */
    private Button item7Button;

    /**
     * 15用説明ボタン
     */
    private ImageButton item15DetailButton;
    
    /**
     * 15購入ボタン
     */
    private Button item15Button;
    
    /**
     * 期間課金説明ボタン
     */
    private ImageButton termDetailButton;
    
    /**
     * 現在グレート
     */
    private int currentGrade = 0;
    
    /**
     * 購入アイテムトークン
     */
    private String lastPurchaseToken="";

    /**
     * 選択されたアイテム情報
     */
    private SkuDetails selectedSku = null;

    /**
     * Google Playの商品情報キャッシュ情報
     */
    private Map skuDetailsMap = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        double amount = 0.0;
        
        Logger.logError(" onPurchasesUpdated　purchases"+purchases);
        Logger.logError(" onPurchasesUpdated　billingResult"+billingResult);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // 先頭の購入情報のみ処理する
            Iterator<Purchase> iterator = purchases.iterator();
            if (iterator.hasNext()) {
                Purchase purchase = iterator.next();
                try {
                    amount = selectedSku.getPriceAmountMicros() / 1000000.0d;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                Logger.logError("onPurchasesUpdated" + purchase);
                Logger.logError(" 消費処理前にサーバに購入処理データを登録する");
                Map afParams = new HashMap();
                afParams.put(AFInAppEventParameterName.CONTENT_ID, purchase.getSkus().get(0));
                afParams.put(AFInAppEventParameterName.CONTENT_TYPE, "term-billing");
                afParams.put(AFInAppEventParameterName.CURRENCY,  selectedSku.getPriceCurrencyCode());
                afParams.put(AFInAppEventParameterName.REVENUE, amount);
                AppsFlyerLib.getInstance().logEvent(getApplicationContext(), AFInAppEventType.PURCHASE, afParams);
                
                registerPurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Logger.logError("GooglePlay側の処理失敗orキャンセル RESPONSE_CODE="+billingResult.getResponseCode());
        } else {
            // Handle any other error codes.
            Logger.logError("GooglePlay側の処理失敗orキャンセル RESPONSE_CODE="+billingResult.getResponseCode());
        }
    }
    
    /**
     * 戻るボタンイベント
     */
    @Override
    public void onBackPressed() {
        if (webView == null) {
            finishWithResult();
        } else {
            dismissWebView();
        }
        
    }
    
    /**
     * 閉じるボタンがクリックされた場合に実行されるイベントを定義する。
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            TermBillingActivity.this.onConfirm();
            onCloseClicked(TermBillingActivity.this);
        }
    };
    
    /**
     * アクティビティ生成イベント
     * Google Playとの接続を開始し、画面部品を初期化する。
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.term_billing_activity);
        
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        // GooglePlayの初期化
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // コンシューマブルアイテムのリカバリー処理
                queryUnconsumedPurchases();
                // 商品一覧の取得と画面表示
                Logger.logDebug("onBillingSetupFinished initDisplay");
                loadTermProductList();
            }
            
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        
        // 変数初期化
        webContainer = (RelativeLayout) findViewById(R.id.term_billing_webcontainer);
        closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(closeClickListener);
        contentLayout = (LinearLayout) findViewById(R.id.term_billing_content_layout);
        
        gradeLayout = (RelativeLayout) findViewById(R.id.term_billing_detail_grade_layout);
        gradeDetailButton = (Button) findViewById(R.id.term_billing_grade_detail_button);
        gradeStartBadge = (View) findViewById(R.id.term_billing_grade_badge_start_grade);
        gradeNextBadge = (View) findViewById(R.id.term_billing_grade_badge_next_grade);
        startGradeText = (TextView) findViewById(R.id.term_billing_grade_start_text);
        nextGradeText = (TextView) findViewById(R.id.term_billing_grade_next_text);
        coinProgressBar = (ProgressBar) findViewById(R.id.term_billing_coin_progress_bar);
        gradeInfoButton = (Button) findViewById(R.id.term_billing_grade_info_button);
        
        item30DetailButton = (ImageButton) findViewById(R.id.term_30_detail_button);
        item30Button = (Button) findViewById(R.id.term_30_payment_button);
        item7DetailButton = (ImageButton) findViewById(R.id.term_7_detail_button);
        item7Button = (Button) findViewById(R.id.term_7_payment_button);
        item15DetailButton = (ImageButton) findViewById(R.id.term_15_detail_button);
        item15Button = (Button) findViewById(R.id.term_15_payment_button);
        termDetailButton = (ImageButton) findViewById(R.id.term_detail_button);
        
        if (appConfig.getBooleanProperty(SettingKey.USE_FOX.getKey())) {
            AdManager adManager = new AdManager(this);
            LtvManager ltvManager = new LtvManager(adManager);
            ltvManager.setLtvCookie();
        }
        
        // コンテンツ用レイアウトパラメータの生成
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) contentHeight);
        layoutParams.setMargins(0, (int) offsetY, 0, (int) offsetY);
    }
    
    /**
     * アクティビティ【破棄】
     * Google Playとの接続を終了する
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }
    
    /**
     * 画面の再開時にWebViewのタイマーを再開する。
     *
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        
        if (webView != null && webView.isEnabled()) {
            webView.resumeTimers();
        }
    }
    
    /**
     * 画面の停止時にWebViewのタイマーを停止する。
     *
     */
    @Override
    public void onPause()
    {
        super.onPause();
        
        if (webView != null && webView.isEnabled()) {
            webView.pauseTimers();
        }
    }
    
    /**
     * 判定できないURLを処理する
     */
    @Override
    public void onUnknownUrl(final WebView webViewArg, final String url) {
        Logger.logDebug("URLチェック", url);
        super.onUnknownUrl(webViewArg, url);
        
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (webView == null || webViewArg != webView) {
                    return;
                }
                
                if (handleUrlLoading(webView, url)) {
                    return;
                }
                
                if (url.indexOf("transition=then") != -1) {
                    webView.loadUrl(url);
                    return;
                }
                // それ以外はWebView閉じる
                TermBillingActivity.this.closeWebView(TermBillingActivity.this);
            }
        });
    }
    
    /**
     * 共通WebViewクライアント
     */
    private CookieWebViewClient webViewClient = new CookieWebViewClient()
    {
        /**
         * ページ読み込み完了時の処理
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            if (webView != null && webView.getVisibility() != View.VISIBLE && TermBillingActivity.this.webDialog == null) {
                TermBillingActivity.this.showWebView(TermBillingActivity.this);
            } else if (webView != null && webView.getVisibility() != View.VISIBLE && TermBillingActivity.this.webDialog != null) {
                webView.setVisibility(View.VISIBLE);
                TermBillingActivity.this.webDialog.show();
            }
            
            // ローディング画面を閉じる
            hideLoading();
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            if (url.indexOf("about:blank") == -1) {
                showLoading2();
            }
        }
        
        /**
         * 画面遷移フック
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Logger.logDebug("ポップアップ画面遷移フック:", url);
            
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
                                                                  
            Uri uri = Uri.parse(url);
            
            // トップ画面へ画面遷移
            if (UriAction.START.matches(uri)) {
                TermBillingActivity.this.startActivityOf(StartActivity.class, false);
                return true;
            }
            
            // 課金画面を閉じる
            if (UriAction.BILLING.matches(uri)) {
                TermBillingActivity.this.closeWebView(TermBillingActivity.this);
                return true;
            }
            
            // LINE起動
            if (UriAction.LINE.matches(uri)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                if (AppDelegate.canResolveIntent(intent)) {
                
                    startActivity(intent);
                } else {
                    showErrorDialog(getString(R.string.error_dialog_app_not_exist));
                }
                return true;
            }
            
            // メール起動
            if (UriAction.MAIL_TO.matches(uri)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startExternalActivity(intent);
                return true;
            }
            
            // 招待コードクリップボードセット→ストアオープン
            if (UriAction.MARKET_REVIEW.matches(uri)) {
                String[] ary = url.split(";");
                if (ary.length > 1) {
                    String invite_code = ary[1];
                    ClipboardManager cm = (ClipboardManager) TermBillingActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData cmdata = new ClipData("invitecoad", new String[]{
                        "text/plain"
                    }, new ClipData.Item(invite_code));
                    cm.setPrimaryClip(cmdata);
                }
                
                String marketUri = UriAction.MARKET.getBaseUri() + "?id=" + getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
                startExternalActivity(intent);
                return true;
            }
            
            // ローディング画面の表示切替
            if (UriAction.LOAD.matches(uri)) {
                if (url.indexOf("1") != -1) {
                    showLoading2();
                } else if (url.indexOf("2") != -1) {
                    forceHideLoading();
                } else {
                    hideLoading();
                }
                return true;
            }

            // billingを含むURLはそのまま読み込む
            if (url.contains("billing")) {
                hideLoading();
                view.loadUrl(url);
                return true;
            }
            
            // それ以外はWebView閉じる
            closeWebView(TermBillingActivity.this);
            return true;
        }
        
        /**
         * ページ読み込みエラー時の処理
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            transitionStart();
            Logger.logError("ポップアップでエラー発生");
        }
    };
    
    /**
     * WebViewの作成を行う。
     *
     * @return WebView
     */
    private CommonWebView createWebView(boolean isDialog)
    {
        // WebViewの作成
        CommonWebView view = new CommonWebView(this, null);
        view.setWebViewClient(this.webViewClient);
        view.setVisibility(View.INVISIBLE);
        view.setInitialScale((int) dpiScale);
        
        // 生成済みWebViewを自作Dialogに登録
        if (isDialog) {
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                                                                  
            LayoutInflater inflate = (LayoutInflater) LayoutInflater.from(this);
            View dialogview = inflate.inflate(R.layout.webview_dialog, null);
            LinearLayout dialogcontainer = (LinearLayout) dialogview.findViewById(R.id.webview_dialog_container);
            dialogcontainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            
            this.webDialog = new Dialog(this, R.style.WebViewDialogTheme);
            this.webDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.webDialog.setContentView(dialogview);
            
        } else {
            // WebViewの拡縮を行う
            view.setInitialScale((int) dpiScale);
            
            // 生成済みWebViewをWebViewContainerに登録
            webContainer.addView(view, webContainer.getChildCount(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        
        // JS Interface登録
        view.addJavascriptInterface(new JSInterface(view, this), "JSInterface");
        
        return view;
    }
    
    /**
     * アニメーションでWebViewを表示する。
     */
    private void fadeInWebView()
    {
        
        // ①アニメーションオブジェクトを読み込みセット
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.webview_fadein);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                webView.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
            
            @Override
            public void onAnimationStart(Animation animation)
            {
            }
        });
        // ②アニメーション実行
        webView.startAnimation(animation);
    }
    
    /**
     * WebViewを作成してURLを読み込む。
     *
     * @param isDialog ダイアログで表示するか
     */
    private void openWebView(String uri, boolean isDialog)
    {
        webDialog = null;
        webView = null;
        webView = createWebView(isDialog);
        
        webView.loadUrl(uri);
    }
    
    /**
     * アニメーションでWebViewを非表示にする。
     *
     */
    private void dismissWebView()
    {
        
        if (webView == null) {
            return;
        }
        
        if (webDialog == null) {
            
            // ①アニメーションオブジェクトを読み込みセット
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.webview_fadeout);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if (webDialog == null) {
                        webContainer.removeView(webView);
                    } else {
                        webDialog.dismiss();
                    }
                    webDialog = null;
                    webView = null;
                }
                
                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
                
                @Override
                public void onAnimationStart(Animation animation)
                {
                }
            });
            // ②アニメーション実行
            this.webView.startAnimation(animation);
        } else {
            webDialog.dismiss();
            webDialog = null;
            webView = null;
        }
    }
    
    /**
     * アクティビティを閉じる
     */
    private void finishWithResult()
    {
        TermBillingActivity.this.navigating = true;
        
        Intent intent = new Intent();
        intent.putExtra("url", getIntent().getStringExtra("url"));
        setResult(Activity.RESULT_CANCELED, intent);
        TermBillingActivity.this.finish();
        Logger.logDebug("課金画面を閉じる"+intent);
    }

    /**
     * 期間課金商品一覧をサーバから取得して画面に反映する。
     */
    private void loadTermProductList()
    {
        Logger.logDebug("課金画面初期化(登録アイテム一覧取得)");
        ProductInfoRequest2 req = new ProductInfoRequest2(this) {
            
            @Override
            protected void onSuccess(BaseResponse response)
            {
                handleProductList((ResponseTermProductList) response);
            }
            
            protected void handleProductList(final ResponseTermProductList response)
            {
                if (response.resultCd == ResultCode.OK.getCode()) {
                    Logger.logDebug("GooglePlayに登録されているアイテム一覧を取得する start");
                    Logger.logDebug(":" + response.toString());
                    
                    ArrayList termProductList = (ArrayList) response.products;
                    
                    TermBillingActivity.this.querySkuDetails(termProductList);// Google Playから商品一覧を取得してUIを更新する
                                                             
                    if (response.openGradeCp == 1) {
                        gradeLayout.setVisibility(View.VISIBLE);
                        // グレード表示
                        startGradeText.setText("Gr." + response.startGrade);
                        nextGradeText.setText("Gr." + response.nextGrade);
                        if (response.nextGrade == 12) {
                            nextGradeText.setText("MAX");
                        }
                        coinProgressBar.setMax(response.nextCoinCount - response.startCoinCount);
                        if (response.currentCoinCount > response.nextCoinCount - response.startCoinCount) {
                            coinProgressBar.setProgress(response.nextCoinCount - response.startCoinCount);
                        } else {
                            coinProgressBar.setProgress(response.currentCoinCount);
                        }
                        
                        int[] resources = new int[]{
                            R.drawable.bg_num_level1,
                            R.drawable.bg_num_level2,
                            R.drawable.bg_num_level3,
                            R.drawable.bg_num_level4,
                            R.drawable.bg_num_level5,
                            R.drawable.bg_num_level6,
                            R.drawable.bg_num_level7,
                            R.drawable.bg_num_level8,
                            R.drawable.bg_num_level9,
                            R.drawable.bg_num_level10,
                            R.drawable.bg_num_max1,
                            R.drawable.bg_num_max2,
                        };
                        
                        gradeStartBadge.setBackgroundResource(resources[response.startGrade - 1]);
                        gradeNextBadge.setBackgroundResource(resources[response.nextGrade - 1]);
                        
                        gradeDetailButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TermBillingActivity.openUrl(TermBillingActivity.this, response.gradeDetailUrl, false);
                            }
                        });
                        
                        gradeInfoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TermBillingActivity.openUrl(TermBillingActivity.this, response.gradeInfoUrl, false);
                            }
                        });
                        // グレードポップアップ
                        if (currentGrade > 0 && response.currentGrade != currentGrade) {
                            TermBillingActivity.openUrl(TermBillingActivity.this, response.gradePopupUrl, true);
                        }
                        currentGrade = response.currentGrade;
                    } else {
                        gradeLayout.setVisibility(View.GONE);
                    }
                    
                    // 期間課金説明リンク
                    if (!TextUtils.isEmpty(response.termBillingDetailUrl)) {
                        termDetailButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TermBillingActivity.openUrl(TermBillingActivity.this, response.termBillingDetailUrl, false);
                            }
                        });
                    }
                    Logger.logDebug("GooglePlayに登録されているアイテム一覧を取得する end");
                } else {
                    Logger.logDebug("product/infoForTerm:" + response.resultCd);
                    TermBillingActivity.this.hideLoading();
                    TermBillingActivity.this.showErrorDialog(response.message).setCloseListener(new CloseListener()
                    {
                        @Override
                        public void close()
                        {
                        }
                    });
                }
            }
        };
        
        req.setNonageFlg("0");
        req.send(false);
    }
    
    /**
     * Google Play側で購入アイテムを消費する。
     * 失敗した場合はサーバへの登録をやり直す。
     */
    private void consumePurchase(final Purchase purchase){
        Logger.logDebug("consumePurchase");
        
        ConsumeParams consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        
        ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outerToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    lastPurchaseToken = outerToken;
                    Logger.logDebug("GooglePlay側のアイテム消費処理成功"+lastPurchaseToken);

                    forceHideLoading();

                    // 購入処理完了
                    ConfirmDialogFragment.newInstance(AlertType.CONFIRM, getString(R.string.alert_billing)).show(getSupportFragmentManager(), "billingComplete");
                }else {
                    Logger.logError("GooglePlay側のアイテム消費消費処理失敗 token="+purchase.getPurchaseToken() + " checkPurchaseToken=" + lastPurchaseToken );
                    if(TextUtils.equals(lastPurchaseToken, purchase.getPurchaseToken())){
                        Logger.logError("GooglePlay側のアイテム消費消費処理失敗 token="+purchase.getPurchaseToken() );
                    } else {
                        //リトライ機構
                        showPlainErrorDialog(getText(R.string.alert_ignore_register).toString()).setCloseListener(
                                new CloseListener() {
                                    @Override
                                    public void close(){
                                        registerPurchase(purchase);
                                    }
                                });
                    }
                }            }
        };

        billingClient.consumeAsync(consumeParams, consumeListener);
    }

    /**
     * 購入情報をサーバに登録する。
     */
    private void registerPurchase(Purchase purchase)
    {
        PurchaseData purchaseData = new Gson().fromJson(purchase.getOriginalJson(), PurchaseData.class);
        purchaseData.signature =  purchase.getSignature();
        purchaseData.rawData =   purchase.getOriginalJson();

        showLoading2();  

        PurchaseRegistrationRequest req = new PurchaseRegistrationRequest(this, this, purchaseData, "0", purchaseData.rawData, purchase);
        req.send(true);
    }

    /**
     * Google Playのライブラリに送信して商品一覧を取得する。
     */
    private void querySkuDetails(final ArrayList<TermProductData> items) {

        ArrayList<String> itemIdList = new ArrayList<>();
        for(TermProductData data : items){
            itemIdList.add(data.productId);
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(itemIdList)
                .setType("inapp");

        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
                applyProductList(items, billingResult, skuDetailsList);
        });
    }

    /**
     * Google Playから取得した商品情報を各購入ボタンに反映する。
     */
    private void applyProductList(ArrayList<TermProductData> items, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        skuDetailsMap = skuDetailsList.stream().collect(Collectors.toMap(SkuDetails::getSku, UnaryOperator.identity()));
        Gson gson = new Gson();
        List<ProductTermItemData> termItemList = skuDetailsList.stream()
                .map(sku -> createProductTermItem(items, gson, sku))
                .collect(Collectors.toList());
        Logger.logError("for ProductTermItemData start ");
        for (ProductTermItemData data : termItemList) {
            if (data.productId.equals("com.velvitro.android.cocoppaplay.008")) {
                runOnUiThread(() -> {
                    Logger.logError("runOnUiThread for btn7");
                    Logger.logError("runOnUiThread for btn7 start ");
                    item7Button.setText(data.price);
                    Logger.logError("runOnUiThread for btn7 end ");
                });
                Logger.logError("btn7 setOnClickListener start ");
                item7Button.setOnClickListener(new Item7PurchaseClickListener(this, data));
                Logger.logError("runOnUiThread for btn7 setOnClickListener end ");
                Logger.logError("for btn7 data.detailUrl start ");
                if (!TextUtils.isEmpty(data.detailUrl)) {
                    item7DetailButton.setOnClickListener(new Item7DetailClickListener(this, data));
                }
                Logger.logError("for btn7 data.detailUrl end ");
                if (data.inUse == 1) {
                    Logger.logError("for btn7 setBackgroundResource start ");
                    runOnUiThread(() -> {
                        Logger.logError("runOnUiThread for btn7 setBackgroundResource start ");
                        item7Button.setBackgroundResource(2131165558);
                        item7Button.setEnabled(false);
                        Logger.logError("runOnUiThread for btn7 setBackgroundResource end ");
                    });
                    Logger.logError("for btn7 setBackgroundResource end ");
                }
                Logger.logError("for btn7 end ");
                continue;
            }
            if (data.productId.equals("com.velvitro.android.cocoppaplay.009")) {
                Logger.logError("for btn15 start ");
                runOnUiThread(() -> {
                    Logger.logError("runOnUiThread");
                    Logger.logError("for btn15 start ");
                    item15Button.setText(data.price);
                    Logger.logError("for btn15 end ");
                });
                item15Button.setOnClickListener(new Item15PurchaseClickListener(this, data));
                if (!TextUtils.isEmpty(data.detailUrl)) {
                    item15DetailButton.setOnClickListener(new Item15DetailClickListener(this, data));
                }
                if (data.inUse == 1) {
                    runOnUiThread(() -> {
                        item15Button.setBackgroundResource(2131165558);
                        item15Button.setEnabled(false);
                    });
                }
                Logger.logError("for btn15 end ");
                continue;
            }
            if (data.productId.equals("com.velvitro.android.cocoppaplay.010")) {
                Logger.logError("for btn30 start ");
                runOnUiThread(() -> {
                    Logger.logError("runOnUiThread");
                    Logger.logError("for btn30 start ");
                    item30Button.setText(data.price);
                    Logger.logError("for btn30 end ");
                });
                item30Button.setOnClickListener(new Item30PurchaseClickListener(this, data));
                if (!TextUtils.isEmpty(data.detailUrl)) {
                    item30DetailButton.setOnClickListener(new DetailUrlClickListener(this, data));
                }
                if (data.inUse == 1) {
                    runOnUiThread(() -> {
                        item30Button.setBackgroundResource(2131165558);
                        item30Button.setEnabled(false);
                    });
                }
                Logger.logError("for btn30 end ");
            }
        }
        Logger.logError("hideLoaingComp start ");
        forceHideLoading();
        contentLayout.setVisibility(View.VISIBLE);
        Logger.logError("requestItemList end ");
    }

    /**
     * 選択された商品の購入フローを開始する。
     */
    private void launchBillingFlow(SkuDetails details) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
        selectedSku = details;
        Logger.logError("launchBillingFlow start " + flowParams);
        Logger.logError("launchBillingFlow start " + selectedSku);
        billingClient.launchBillingFlow(this, flowParams);
    }

    /**
     * 未消費アイテムのリカバリー処理
     */
    private void queryUnconsumedPurchases(){
        Logger.logDebug("未消費アイテムのリカバリー処理");
        
        showLoading2();

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build(),
            new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    for (Purchase purchase : purchases) {
                        Logger.logError("未消費アイテムのリカバリー処理"+ purchase.getOrderId());
                        registerPurchase(purchase);
                    }
                }
            });
        
    }

    private static ProductTermItemData createProductTermItem(ArrayList<TermProductData> productDataList,
                                                     Gson gson, SkuDetails sku) {
        TermProductData storeData =
                productDataList.stream().filter(data -> isMatchingProduct(sku, data))
                        .findFirst().get();
        ProductTermItemData termItemData = gson.fromJson(sku.getOriginalJson(), ProductTermItemData.class);
        termItemData.detailUrl = storeData.detailUrl;
        termItemData.inUse = storeData.inUse;
        return termItemData;
    }

    private static boolean isMatchingProduct(SkuDetails sku, TermProductData item) {
        return item.productId.equals(sku.getSku());
    }

    // 同じパッケージのリスナーやリクエストから呼び出すためのアクセサ

    static void onCloseClicked(TermBillingActivity activity){
        activity.finishWithResult();
    }

    static void showWebView(TermBillingActivity activity){
        activity.fadeInWebView();
    }

    static void closeWebView(TermBillingActivity activity){
        activity.dismissWebView();
    }

    static void openUrl(TermBillingActivity activity, String url, boolean isDialog){
        activity.openWebView(url, isDialog);
    }

    static void launchPurchase(TermBillingActivity activity, SkuDetails details){
        activity.launchBillingFlow(details);
    }

    static Map getSkuDetailsMap(TermBillingActivity activity){
        return activity.skuDetailsMap;
    }

    static void requestConsume(TermBillingActivity activity, Purchase purchase){
        activity.consumePurchase(purchase);
    }

    static void initDisplay(TermBillingActivity activity){
        activity.loadTermProductList();
    }

    static void submitPurchase(TermBillingActivity activity, Purchase purchase){
        activity.registerPurchase(purchase);
    }

}
