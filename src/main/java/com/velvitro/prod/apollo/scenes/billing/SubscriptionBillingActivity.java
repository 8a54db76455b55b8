package com.velvitro.prod.apollo.scenes.billing;

import com.velvitro.prod.apollo.core.annotation.UpdateCheck;

import app.api.ApiEndpoint;

import com.velvitro.prod.apollo.core.constant.ResultCode;

import api.request2.ProductSubscriptionInfoRequest;

import api.request2.BillingSubscriptionCompleteRequest;

import api.response.BaseResponse;

import app.base.ui.BaseActivity;

import app.config.SettingKey;

import app.config.UriAction;

import app.dialog.CloseListener;

import app.util.Logger;

import app.billing.ListUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;

import com.android.billingclient.api.BillingClientStateListener;

import com.android.billingclient.api.PurchasesResponseListener;

import com.android.billingclient.api.PurchasesUpdatedListener;

import com.android.billingclient.api.QueryPurchasesParams;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.common.webview.CommonWebView;
import com.velvitro.prod.apollo.common.webview.CookieWebViewClient;
import com.velvitro.prod.apollo.common.webview.JSInterface;
import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.net.response.ResponseBillingComplete;
import com.velvitro.prod.apollo.net.response.ResponseSubscriptionProductList;
import com.velvitro.prod.apollo.net.response.SubscriptionProductData;
import com.velvitro.prod.apollo.scenes.start.StartActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.AnalyticsManager;
import jp.peldeVan.android.LtvManager;

@UpdateCheck
public class SubscriptionBillingActivity extends BaseActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    
    protected ImageButton backButton;
    protected CommonWebView webView;
    private RelativeLayout rootLayout;
    
    private com.android.billingclient.api.BillingClient billingClient;
    private int currentGrade = 0;
    private List products;
    private List purchaseButtons;
    private View popupView;
    private TextView ownAmountText;
    private RelativeLayout gradeContainer;
    private View nextGradeIcon;
    private View startGradeIcon;
    private TextView startGradeText;
    private TextView nextGradeText;
    private ImageView cocopassImage;
    private Dialog dialog;
    private List pendingProducts = null;
    private ProductDetails selectedProduct = null;
    private Purchase currentPurchase = null;
    private Button purchaseButton;
    private RelativeLayout coinUpLayout;
    private LinearLayout termLayout;
    private Button gradeDetailButton;
    private ProgressBar gradeProgressBar;
    private Button gradeInfoButton;
    
    protected TextView menuButton;
    protected ImageButton actButton;
    protected ImageButton fundButton;
    
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
      
        @Override
        public void onClick(final View view) {
            onDismiss();
            loadPage(buildUrl("transition", "fromBottom", ApiEndpoint.BILLINGSTATUS), false);
        }
    };
    
    private View.OnClickListener actClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(final View v)
        {
            onDismiss();
            final Map<String, String> map = new HashMap<String, String>();
            map.put("transition", "fromBottom");
            map.put("html", "asct");
            final String apiUrl = ApiEndpoint.SPECIFIC.buildUrl(map);
            loadPage(apiUrl, false);
        }
        
    };
    
    private View.OnClickListener fundClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(final View v)
        {
            onDismiss();
            final Map<String, String> map = new HashMap<String, String>();
            map.put("transition", "fromBottom");
            map.put("html", "asf");
            final String apiUrl = ApiEndpoint.FUND.buildUrl(map);
            loadPage(apiUrl, false);
        }
        
    };
    
    private View.OnClickListener closeClickListener = new View.OnClickListener()
    {
        
        /**
         * 戻るボタンのタップ
         */
        @Override
        public void onClick(final View v)
        {
            onConfirm();
            closeWithResult();
        }
        
    };
    
    private View.OnClickListener purchaseClickListener = new View.OnClickListener()
    {
        
        /**
         * 購入ボタンのタップアクション
         */
        @Override
        public void onClick(final View v)
        {
            onDismiss();
            // Manual re-registration needs a subscription found by the purchase query. Without
            // one, it only logs.
            if(currentPurchase == null) {
                Logger.logError("購読中のアイテムがありません。");
                return;
            } else {
                registerPurchase(currentPurchase);
            }
        }
    };
    
    private View.OnClickListener productClickListener = new View.OnClickListener()
    {
        
        /**
         * 商品選択ボタンのタップアクション
         */
        @Override
        public void onClick(final View v)
        {
            // products.get(idx) depends on the button tags 0 and 1, which are set in onCreate.
            // Taps are ignored unless both products have loaded.
            if(products != null && products.size() == 2) {
                Integer idx = (Integer) v.getTag();
                onDismiss();
                launchPurchaseFlow((ProductDetails) products.get(idx));
                Logger.logDebug("購入対象選択:" + products.get(idx).toString());
            }
        }
    };

    private static class BillingErrorCloseListener implements CloseListener
    {
        private final BillingCompleteTask task;

        BillingErrorCloseListener(final BillingCompleteTask task)
        {
            this.task = task;
        }

        @Override
        public void close()
        {
            // Closing the failure dialog retries registration with the same purchase. There is no
            // retry limit, so every close sends another request.
            task.activity.registerPurchase(task.purchase);
        }
    }
    
    private static class BillingCompleteTask extends BillingSubscriptionCompleteRequest
    {
        final Purchase purchase;
        final SubscriptionBillingActivity activity;

        BillingCompleteTask(final SubscriptionBillingActivity activity, final BaseActivity act, final PurchaseData data, final String nonageFlag, final String rawPurchaseData, final Purchase purchase)
        {
            super(act, data, nonageFlag, rawPurchaseData);

            this.activity = activity;
            this.purchase = purchase;
        }

        @Override
        protected void onSuccess(final BaseResponse response)
        {
            handleBillingComplete((ResponseBillingComplete) response);
        }

        @Override
        protected void handleFault(final ResultCode resultCode)
        {
            showRegistrationFailure();
        }

        protected void handleBillingComplete(final ResponseBillingComplete res)
        {
            // Only result OK reloads the product list, which refreshes the grade display and the
            // contract state. Any other code shows the failure dialog.
            if (res.resultCd == ResultCode.OK.getCode().intValue())
            {
                Logger.logDebug("登録完了");
                activity.loadSubscriptionList();
            }
            else
            {
                showRegistrationFailure();
            }
        }

        protected void showRegistrationFailure()
        {
            Logger.logDebug("登録失敗");

            activity.hideLoading();

            activity.showPlainErrorDialog(activity.getText(R.string.app_common_billing_fail_desc).toString())
                    .setCloseListener(new BillingErrorCloseListener(this));
        }
    }
    
    /**
     * ポップアップ表示用WebViewのクライアント
     */
    private CookieWebViewClient webViewClient = new CookieWebViewClient() {
        
        /**
         * 画面遷移リスナー
         * @param view WebView
         * @param url URL
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url)
        {
            Logger.logDebug("ポップアップ画面遷移フック:",url);
            view.setBackgroundColor(0);
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            final Uri uri = Uri.parse(url);
            
            if (UriAction.START.matches(uri))
            {
                startActivityOf(StartActivity.class, false);
                return true;
            }
            else if (UriAction.BILLING.matches(uri))
            {
                closePage();
                return true;
            }
            // 外部URL（LINE、マーケット、メーラー）
            else if (UriAction.LINE.matches(uri))
            {
                final Intent browseIntent = new Intent();
                browseIntent.setAction(Intent.ACTION_VIEW);
                browseIntent.setData(uri);
                
                // LINE links are opened only when some app can resolve the intent; otherwise an
                // error dialog is shown.
                if (AppDelegate.canResolveIntent(browseIntent))
                {
                    startActivity(browseIntent);
                }
                else
                {
                    showErrorDialog(getString(R.string.app_common_battle_recovery_dialog_close));
                }
                
                return true;
            }
            else if (UriAction.MAIL_TO.matches(uri))
            {
                final Intent mailIntent = new Intent();
                mailIntent.setAction(Intent.ACTION_VIEW);
                mailIntent.setData(uri);
                
                startExternalActivity(mailIntent);
                return true;
            } else if (UriAction.MARKET_REVIEW.matches(uri)) {
                // The part after the first ";" is copied to the clipboard before the store page
                // for this package is opened.
                final String[] strArray = url.split(";");
                
                if (strArray.length > 1)
                {
                    final String inviteCode = strArray[1];
                    
                    final ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(new ClipData("invitecoad", new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }, new ClipData.Item(inviteCode)));
                }
                
                final Uri marketUri = Uri.parse(UriAction.MARKET.getBaseUri() + "?id=" + getPackageName());
                
                final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                startExternalActivity(marketIntent);
                return true;
            }
            // 画面遷移フック
            else if (UriAction.LOAD.matches(uri)) {

                // The load hook checks for any "1" or "2" anywhere in the whole URL, not only in a
                // parameter, so digits in the host or path also match.
                int num = url.indexOf("1");
                
                if (num != -1) {
                    showLoading2();

          
                } else if(url.indexOf("2") != -1) {
                    forceHideLoading();
                }else
                {
                    hideLoading();
                }
                
                return true;
            }  else if(url.contains("billing") && isAppPageUrl(view, uri)) {
                view.loadUrl(url);
                return true;
            } else {
                closePage();
                return true;
            }
        }
        
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon)
        {
            if(url.indexOf("about:blank") == -1) {
                showLoading2();
            }
        }
        
        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
        {
            transitionStart();
            Logger.logError("ポップアップでエラー発生");
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          
          // The page is revealed only on its first load. A non-modal page animates in, and a modal
          // one shows its dialog.
          if (webView != null && webView.getVisibility() != View.VISIBLE) {
              if (dialog == null) {
                  showWebViewAnimated();
              } else {
                  webView.setVisibility(View.VISIBLE);
                  try {
                      // show() can throw when the activity is no longer showing a window. The
                      // exception is swallowed so that the loading indicator is still hidden
                      // below.
                      dialog.show();
                      
                  } catch (Exception e) {
                      
                  }
              }
             
          }
          
          hideLoading();
        }
        
    };
    
    private void closeWithResult()
    {
        // navigating is set before finish, and the original "url" extra is handed back with
        // RESULT_CANCELED.
        navigating = true;

        // 起動元Activityにパラメータをつけて渡す
        final Intent currentIntent = getIntent();
        final String url = currentIntent.getStringExtra("url");
        
        final Intent intent = new Intent();
        intent.putExtra("url", url);
        setResult(RESULT_CANCELED, intent);
        finish();
    }
    
    private String buildUrl(final String key,final String value,ApiEndpoint endPoint) {
        Map<String, String> map = new HashMap<String,String>();
        map.put(key,value);
        return endPoint.buildUrl(map);
    }
    
    private boolean isAppPageUrl(final WebView view, final Uri uri) {
        final String scheme = uri.getScheme();
        final String host = uri.getHost();
        // Only http and https URLs with a host can count as app pages.
        if (host == null || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
            return false;
        }
        final String apiHost = Uri.parse(buildUrl("transition", "fromBottom", ApiEndpoint.BILLINGSTATUS)).getHost();
        final String currentUrl = view.getUrl();
        final String currentHost = currentUrl == null ? null : Uri.parse(currentUrl).getHost();
        return host.equalsIgnoreCase(apiHost) || host.equalsIgnoreCase(currentHost);
    }
    
    private CommonWebView createWebView(boolean modalFlg) {
        final CommonWebView webView = new CommonWebView(SubscriptionBillingActivity.this, null);
        
        webView.setWebViewClient(webViewClient);
        webView.setVisibility(View.INVISIBLE);
        webView.setInitialScale((int) dpiScale);
        
        if (modalFlg) {
            webView.setBackgroundColor(0);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            final View dialog_type4 = LayoutInflater.from(SubscriptionBillingActivity.this).inflate(R.layout.app_common_webview, null);
            final LinearLayout layoutWeb = (LinearLayout) dialog_type4.findViewById(R.id.Common_ModalWebView);
            layoutWeb.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            dialog = new Dialog(SubscriptionBillingActivity.this, R.style.LoadingDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialog_type4);
            
        } else {
            webView.setInitialScale((int) dpiScale);
            this.rootLayout.addView(webView, rootLayout.getChildCount(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        
        // JSインターフェース追加
        // JavaScriptからAndroid APIへアクセスを許可
        webView.addJavascriptInterface(new JSInterface(webView, this), "JSInterface");
        return webView;
    }
    
    @Override
    public void onBackPressed() {
      // closeWithResult sets the result before it finishes (finish hands the result over).
      closeWithResult();
    }
   
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_common_billing_activity);

        this.popupView = LayoutInflater.from(SubscriptionBillingActivity.this).inflate(R.layout.app_common_billing_popup_menu, null);

        rootLayout = (RelativeLayout) findViewById(R.id.Common_Container);
        // The menu (status, term, act, fund) sits at the bottom of the screen.
        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(popupView, menuParams);
       
        ownAmountText = (TextView)findViewById(R.id.Common_OwnAmountText);
        ownAmountText.setText("");
        
        backButton = (ImageButton)findViewById(R.id.Common_Billing_BackButton);
        backButton.setOnClickListener(closeClickListener);
        
        menuButton = (TextView)popupView.findViewById(R.id.Common_MenuButton);
        menuButton.setOnClickListener(menuClickListener);
        
        termLayout = (LinearLayout)popupView.findViewById(R.id.Common_TermTitleLayout);
        
        purchaseButtons = Arrays.asList(
                (Button) findViewById(R.id.Common_PurchaseButtonYear)
                ,(Button) findViewById(R.id.Common_PurchaseButtonMonth)
                );
        
        for (int idx = 0; idx < purchaseButtons.size(); idx++) {
            ((Button)purchaseButtons.get(idx)).setTag(idx);
            ((Button)purchaseButtons.get(idx)).setOnClickListener(productClickListener);
        }
        
        purchaseButton  = (Button)findViewById(R.id.Common_BillingButton);
        purchaseButton.setOnClickListener(purchaseClickListener);

        actButton  = (ImageButton)popupView.findViewById(R.id.Common_ActButton);
        actButton.setOnClickListener(actClickListener);
        
        fundButton  = (ImageButton)popupView.findViewById(R.id.Common_FundButton);
        fundButton.setOnClickListener(fundClickListener);

        Locale current = Locale.getDefault();
        
        // The act and fund buttons are shown only for the ja_JP and ja locales.
        if(!current.toString().equals(Locale.JAPAN.toString()) && !current.toString().equals(Locale.JAPANESE.toString())) {
            actButton.setVisibility(android.view.View.INVISIBLE);
            fundButton.setVisibility(android.view.View.INVISIBLE);
        }
        
        gradeContainer = (RelativeLayout) findViewById(R.id.Common_GradeContainer);
        gradeDetailButton = (Button)findViewById(R.id.Common_GradeDetailButton);
        startGradeIcon= (View)findViewById(R.id.Common_StartGradeIcon);
        nextGradeIcon = (View)findViewById(R.id.Common_NextGradeIcon);
        startGradeText = (TextView)findViewById(R.id.Common_StartGradeText);
        nextGradeText = (TextView)findViewById(R.id.Common_NextGradeText);
        gradeProgressBar = (ProgressBar)findViewById(R.id.Common_GradeProgressBar);
        gradeInfoButton = (Button)findViewById(R.id.Common_GradeInfoButton);
        coinUpLayout = (RelativeLayout) findViewById(R.id.CoinUpLayout);
        cocopassImage = (ImageView)findViewById(R.id.Common_CocoPassImage);
        
        if (appConfig.getBooleanProperty(SettingKey.USE_FOX.getKey())) {
            AdManager adManager = new AdManager(this);
            
            // LTV初期化
            LtvManager ltv_manager = new LtvManager(adManager);
            ltv_manager.setLtvCookie();
        }
        
        {
            RelativeLayout.MarginLayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) contentHeight);
            params.setMargins(0, (int) offsetY, 0, (int) offsetY);

            billingClient = com.android.billingclient.api.BillingClient.newBuilder(this)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();

            // 接続完了後に登録アイテム一覧を取得
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(com.android.billingclient.api.BillingResult result) {
                    // The product list is loaded whatever the setup result was. Disconnection is
                    // not handled, and nothing reconnects.
                    loadSubscriptionList();
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection is ended only if it is still ready.
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null && webView.isEnabled()) {
            webView.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (webView != null && webView.isEnabled()) {
            webView.resumeTimers();
        }
    }
    
    private ProductDetails.PricingPhase getFirstPriceInfo(ProductDetails subs) {
        // This throws if the product has no offers or no pricing phases.
        return (ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) subs.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0);
    }

    private void loadSubscriptionList() {
        Logger.logDebug("課金画面初期化(登録アイテム一覧取得)");
        showLoading2();

        final ProductSubscriptionInfoRequest productSubscriptionInfoRequest = new ProductSubscriptionInfoRequest(this) {

            @Override
            protected void onSuccess(final BaseResponse response)
            {
                applyProductList((ResponseSubscriptionProductList) response);
            }

            protected void applyProductList(final ResponseSubscriptionProductList productList) {
                if(productList.resultCd == ResultCode.OK.getCode().intValue()) {
                    Logger.logDebug("response:" + productList.toString());
                    termLayout.setVisibility(View.VISIBLE);
                    
                    termLayout.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            final Intent intent = new Intent(SubscriptionBillingActivity.this, TermBillingActivity.class);
                            intent.putExtra("url", SubscriptionBillingActivity.this.getIntent().getStringExtra("url"));
                            intent.putExtra("limit", "0");
                            // The term screen is started and this activity finishes straight away,
                            // so the request code 1001 result never comes back here.
                            SubscriptionBillingActivity.this.startActivityForResult(intent, 1001);
                            SubscriptionBillingActivity.this.finish();
                        }
                    });
                    
                    queryProductDetails((ArrayList) productList.products);
                    ownAmountText.setText(productList.ownAmount);

                    if (productList.openGradeCp == 1) {
                        gradeContainer.setVisibility(View.VISIBLE);
                        startGradeText.setText("Gr." + productList.startGrade);
                        nextGradeText.setText("Gr." + productList.nextGrade);

                        // Grade 12 is the last entry in the icon table, so its label is shown as
                        // "MAX".
                        if (productList.nextGrade == 12) {
                            nextGradeText.setText("MAX");
                        }

                        // The bar's range is the number of coins between the start and next grade
                        // thresholds. currentCoinCount is capped at that span so progress never
                        // goes past the maximum.
                        gradeProgressBar.setMax(productList.nextCoinCount - productList.startCoinCount);

                        if (productList.currentCoinCount > productList.nextCoinCount - productList.startCoinCount) {
                            gradeProgressBar.setProgress(productList.nextCoinCount - productList.startCoinCount);
                        } else {
                            gradeProgressBar.setProgress(productList.currentCoinCount);
                        }

                        int[] gradeIconResources = {
                                R.drawable.app_common_character_grade1,
                                R.drawable.app_common_character_grade2,
                                R.drawable.app_common_character_grade3,
                                R.drawable.app_common_character_grade4,
                                R.drawable.app_common_character_grade5,
                                R.drawable.app_common_character_grade6,
                                R.drawable.app_common_character_grade7,
                                R.drawable.app_common_character_grade8,
                                R.drawable.app_common_character_grade9,
                                R.drawable.app_common_character_grade10,
                                R.drawable.app_common_character_grade11,
                                R.drawable.app_common_character_grade12,
                        };

                        // Grades are 1-based and must fall between 1 and 12, or this array index
                        // throws.
                        startGradeIcon.setBackgroundResource(gradeIconResources[productList.startGrade - 1]);
                        nextGradeIcon.setBackgroundResource(gradeIconResources[productList.nextGrade - 1]);

                        gradeDetailButton.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {

                                loadPage(productList.gradeDetailUrl, false);
                            }
                        });

                        gradeInfoButton.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {

                                loadPage(productList.gradeInfoUrl, false);
                            }
                        });

                        // グレードが変わった場合はポップアップを表示
                        if (currentGrade > 0 && productList.currentGrade != currentGrade) {
                            loadPage(productList.gradePopupUrl, true);
                        }

                        currentGrade = productList.currentGrade;

                    } else {
                        gradeContainer.setVisibility(View.GONE);
                    }

                    if(productList.gradeCpCoinUp == 1) {
                        coinUpLayout.setVisibility(View.VISIBLE);
                        
                    } else {
                        coinUpLayout.setVisibility(View.GONE);
                    }


                } else {
                    hideLoading();
                    showErrorDialog(productList.message).setCloseListener(new CloseListener() {
                        
                        @Override
                        public void close() {
                        }
                    });
                }
                
                // hideLoading also runs here after the error branch, so on failure it is called
                // twice.
                hideLoading();
            }

        };

        productSubscriptionInfoRequest.setNonageFlag("0");
        productSubscriptionInfoRequest.send(false);
    }
    
    private void updatePurchaseButton(int index, String name, ProductDetails.PricingPhase pricingPhase) {
        ((Button) purchaseButtons.get(index)).setText(name + ((ProductDetails.PricingPhase) pricingPhase).getFormattedPrice());
    }
    
    private void updateCurrentPurchase() {
        Logger.logDebug("Debug updateCurrentPurchase");
        restoreUnconsumedPurchases();
    }

    private void onProductDetailsQueried(com.android.billingclient.api.BillingResult billingResult, List productDetailsList) {
        forceHideLoading();
        products = productDetailsList;
        // Button titles and prices are set only when exactly two products come back; otherwise the
        // buttons keep their previous text. The product details callback may not run on the UI
        // thread, which is why view updates are posted with runOnUiThread.
        if(products.size() == 2) {
            for (int i = 0; i < products.size(); i++) {
                String title = "";
                int index = i;
                if(i == 0) {
                    title = "Light : ";
                } else {
                    title = "Great : ";
                }
              
                // This takes the first offer and its first pricing phase, which assumes every
                // product has at least one offer with one phase.
                ProductDetails.PricingPhase pricingPhase = getFirstPriceInfo((ProductDetails) products.get(i));
                String finalTitle = title;
                runOnUiThread(() -> updatePurchaseButton(index, finalTitle, pricingPhase));
            }
        }
        
        // 契約確認
        runOnUiThread(() -> updateCurrentPurchase());

    }
    
    private void showWebViewAnimated() {
        final Animation anim = AnimationUtils.loadAnimation(this, R.animator.app_common_popup_show);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            
            @Override
            public void onAnimationStart(final Animation animation)
            {
                // なにもなし
            }
            
            @Override
            public void onAnimationRepeat(final Animation animation)
            {
                // なにもなし
            }
            
            @Override
            public void onAnimationEnd(final Animation animation)
            {
                webView.setVisibility(View.VISIBLE);
            }
            
        });
        
        webView.startAnimation(anim);
    }

    private void loadPage(String url, boolean modalFlg)
    {
        // The previous WebView and dialog references are dropped without removing or dismissing
        // them, so a non-modal page stays in rootLayout under the new one.
        dialog = null;
        webView = null;
        webView = createWebView(modalFlg);
        webView.loadUrl(url);
    }
    
    private void closePage() {
        if (webView == null) {
            return;

        } else if (dialog == null) {
            final Animation anim = AnimationUtils.loadAnimation(this, R.animator.app_common_popup_hide);
            anim.setAnimationListener(new Animation.AnimationListener()
            {
                
                @Override
                public void onAnimationStart(final Animation animation)
                {
                    // なにもしない
                }
                
                @Override
                public void onAnimationRepeat(final Animation animation)
                {
                    // なにもしない
                }
                
                @Override
                public void onAnimationEnd(final Animation animation)
                {
                    // dialog is read again when the animation ends because loadPage may have
                    // replaced it in the meantime.
                    if (SubscriptionBillingActivity.this.dialog == null) {
                       rootLayout.removeView(webView);
                   } else {
                       dialog.dismiss();
                   }
                   SubscriptionBillingActivity.this.dialog = null;
                   SubscriptionBillingActivity.this.webView = null;
                }
                
            });
            
            webView.startAnimation(anim);
        } else {
            dialog.dismiss();
            dialog = null;
            webView = null;
        }

    }

    private void launchPurchaseFlow(ProductDetails product) {

        List<ProductDetails.SubscriptionOfferDetails> offerDetails = product.getSubscriptionOfferDetails();
        // A subscription with no offers cannot build flow params, because the offer token comes
        // from the first offer, so the tap does nothing.
        if (offerDetails == null || offerDetails.isEmpty()) {
            return;
        }
        com.android.billingclient.api.BillingFlowParams.ProductDetailsParams productDetailsParams =
                com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product)
                        .setOfferToken(offerDetails.get(0).getOfferToken())
                        .build();

        com.android.billingclient.api.BillingFlowParams.Builder b =
                com.android.billingclient.api.BillingFlowParams.newBuilder().setProductDetailsParamsList(ListUtils.listOf(productDetailsParams));

        // purchaseTokenを使用しての処理
            if (currentPurchase != null) {
                // Light → Great / Great → Light の切り替え
                if (((ProductDetails) products.get(0)).getProductId().equals(currentPurchase.getProducts().get(0))
                        && ((ProductDetails) products.get(1)).getProductId().equals(product.getProductId())) {

                    b.setSubscriptionUpdateParams(
                            com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                    .setOldPurchaseToken(currentPurchase.getPurchaseToken())
                                    .setReplaceProrationMode(2)
                                    .build()
                    );

                } else if (((ProductDetails) products.get(1)).getProductId().equals(currentPurchase.getProducts().get(0))
                        && ((ProductDetails) products.get(0)).getProductId().equals(product.getProductId())) {

                    b.setSubscriptionUpdateParams(
                            com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                    .setOldPurchaseToken(currentPurchase.getPurchaseToken())
                                    .setReplaceProrationMode(3)
                                    .build()
                    );

                }
            }

            com.android.billingclient.api.BillingFlowParams billingFlowParams = b.build();
            billingClient.launchBillingFlow(SubscriptionBillingActivity.this, billingFlowParams);
            // selectedProduct is set after the flow is launched. onPurchasesUpdated reads it, so
            // it must stay pointing at the product that was last launched.
            selectedProduct = product;
    }

    private void registerPurchase(final Purchase purchase) {
        
        Logger.logDebug("登録開始");
        // The purchase's original JSON is parsed into PurchaseData and also kept raw, together
        // with its signature, so the server receives the exact data that was signed.
        final PurchaseData purchaseData = new Gson().fromJson(purchase.getOriginalJson(), PurchaseData.class);
        purchaseData.signature = purchase.getSignature();
        purchaseData.rawData = purchase.getOriginalJson();
        
        // Only an unacknowledged purchase is acknowledged. Registration with the server goes ahead
        // whatever the acknowledgement result is.
        if (!purchase.isAcknowledged()) {
            // Product acknowledge
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams,this);
        }
        
        showLoading2();

        // The task keeps a reference to the purchase so that the error dialog's close listener can
        // resend the same registration.
        final BillingCompleteTask serverRegistrationTask = new BillingCompleteTask(this, this, purchaseData, "0", purchaseData.rawData, purchase);
        serverRegistrationTask.send(true);
    }

    private void queryProductDetails(ArrayList products) {
        List<QueryProductDetailsParams.Product> requestItemList = new ArrayList<>();
        
        for (SubscriptionProductData product : (ArrayList<SubscriptionProductData>) products) {
             Logger.logDebug("requestItemList" + product.productId);
             requestItemList.add(
                             QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(product.productId)
                                    .setProductType("subs")
                                    .build()
             );
        }
        
        com.android.billingclient.api.QueryProductDetailsParams params =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(requestItemList).build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> onProductDetailsQueried(billingResult, productDetailsList));

    }

    /**
     * 未消費アイテムのリカバリー処理
     *
     */
    private void restoreUnconsumedPurchases()
    {

        Logger.logDebug("未消費アイテムのリカバリー処理");
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build()
                , new PurchasesResponseListener() {
            private void showLightJoined() {

                Logger.logDebug("cocopass_light_join");
                cocopassImage.setImageResource(R.drawable.app_common_cocopass_light_join);
            }
            private void showGreatJoined() {
                Logger.logDebug("cocopass_light_join");
                cocopassImage.setImageResource(R.drawable.app_common_cocopass_great_join);
            }
            // The button for the plan already held is disabled, so only a switch to the other plan
            // can be started.
            private void showLightContracting() {
                Logger.logDebug("Debug Light契約中");
                ((Button) purchaseButtons.get(0)).setEnabled(false);
                ((Button) purchaseButtons.get(1)).setEnabled(true);
                purchaseButton.setEnabled(true);
            }
            private void showGreatContracting() {
                Logger.logDebug("Debug Great契約中");
                ((Button) purchaseButtons.get(0)).setEnabled(true);
                ((Button) purchaseButtons.get(1)).setEnabled(false);
                purchaseButton.setEnabled(true);
            }
            private void showNoContract() {
                Logger.logDebug("Debug 契約なし");
                ((Button) purchaseButtons.get(0)).setEnabled(true);
                ((Button) purchaseButtons.get(1)).setEnabled(true);
                purchaseButton.setEnabled(false);
            }
            @Override
            public void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List purchases) {

                Logger.logError("Process the result");

                // More than one active subscription is treated as an error. The method returns
                // without updating the buttons, so they keep their previous enabled state.
                if(purchases.size() > 1) {
                    Logger.logError("2つのアイテムを購読しています");
                    return;
                }
                int joined = 0;
                for (Purchase purchase : (List<Purchase>) purchases) {
                    System.out.println(purchase);

                    // With zero purchases, currentPurchase is left unchanged rather than cleared,
                    // and the no-contract state is shown.
                    currentPurchase = purchase;

                    // Matching against a plan needs exactly two products, with index 0 as Light
                    // and index 1 as Great, the same order used for the button titles.
                    if(products.size() == 2) {

                        if(((ProductDetails) products.get(0)).getProductId().equals(currentPurchase.getProducts().get(0))) {
                            runOnUiThread(() -> showLightJoined());
                            joined = 1;
                        }

                        if(((ProductDetails) products.get(1)).getProductId().equals(currentPurchase.getProducts().get(0))) {
                            runOnUiThread(() -> showGreatJoined());
                            joined = 2;
                        }
                    }
                }

                Logger.logDebug("Debug 契約状況に応じてボタンの状態を設定");
                // joined stays 0 when nothing matched, which enables both plan buttons and
                // disables the registration button.
                switch (joined) {
                    case 1:
                        runOnUiThread(() -> showLightContracting());
                        break;
                    case 2:
                        runOnUiThread(() -> showGreatContracting());
                        break;
                    default:
                        runOnUiThread(() -> showNoContract());
                        break;
                }
            }
        });

    }

    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List purchases) {
        // Response code 0 with a non-null list is the only path that registers a purchase. Code 1
        // and every other code are only logged.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            // 先頭の購入のみ処理する
            Iterator iterator = purchases.iterator();
            // Only the first purchase in the update is reported and registered. Any further
            // entries are ignored.
            if (iterator.hasNext()) {
                Purchase p = (Purchase) iterator.next();

                // selectedProduct is set only after a purchase flow is launched from this screen;
                // the first pricing phase of its first offer supplies the price and currency that
                // are reported here.
                ProductDetails.PricingPhase phase = getFirstPriceInfo(selectedProduct);
                double price = 0;
                
                try {
                    // The price arrives in micro units, so dividing by 1,000,000 gives the amount:
                    // 1,200,000 becomes 1.2. The int cast used for "_price" below truncates that
                    // to 1.
                    price=(double) phase.getPriceAmountMicros() / 1000000;
                } catch (Exception e) {
                    e.printStackTrace();
                    price = 0.0;
                }

                if(appConfig.getBooleanProperty(SettingKey.USE_FOX.getKey())) {

                    AdManager adManager = new AdManager(this);

                    LtvManager ltv_manager = new LtvManager(adManager);
                    ltv_manager.addParam("_sku", (String) p.getProducts().get(0));
                    ltv_manager.addParam("_price", (int) price);
                    ltv_manager.addParam("currency", phase.getPriceCurrencyCode());
                    ltv_manager.addParam("produet_price", phase.getFormattedPrice());
                    ltv_manager.sendLtvConversion(appConfig.getIntProperty(SettingKey.FOX_CONVERSION_ID_BILLING.getKey()));
                    AnalyticsManager.sendEvent(this, getString(R.string.USER_EVENT_TYPE_PURCHASE), p.getOrderId(), (String) p.getProducts().get(0), selectedProduct.getTitle(), phase.getPriceCurrencyCode(), price, 1);

                    Logger.logDebug("_sku=" + (String) p.getProducts().get(0));
                    Logger.logDebug("_price=" + (int) price);
                    Logger.logDebug("currency=" + phase.getPriceCurrencyCode());
                    Logger.logDebug("produet_price=" + phase.getFormattedPrice());
                }

                Logger.logDebug("_sku=" + (String) p.getProducts().get(0));
                Logger.logDebug("onPurchasesUpdated");

                Map<String, Object> afPurchase = new HashMap<String,Object>();
                afPurchase.put("af_content_id",p.getProducts().get(0));
                afPurchase.put("af_content_type","subscription-billing");
                afPurchase.put("af_currency", phase.getPriceCurrencyCode());
                afPurchase.put("af_revenue", price);
                AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "af_purchase", afPurchase);
                // サーバーに登録
                registerPurchase(p);
            }
        } else if (billingResult.getResponseCode() == 1) {
            Logger.logError("GooglePlay側の処理失敗orキャンセル RESPONSE_CODE=" + billingResult.getResponseCode());
        } else {
            // Handle any other error codes.
            Logger.logError("GooglePlay側の処理失敗orキャンセル RESPONSE_CODE=" + billingResult.getResponseCode());
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            Logger.logDebug("承認成功");
        } else {
            Logger.logDebug("承認失敗");
        }
    }

    @Override
    public void onUnknownUrl(final WebView view, final String url)
    {
        Logger.logDebug("URLチェック",url);
        super.onUnknownUrl(view, url);
        
        handler.post(new Runnable()
        {
            
            @Override
            public void run()
            {
                // This only acts when the callback came from the current popup WebView. Views that
                // have been replaced are ignored.
                if ((webView != null) && (view == webView))
                {
                    if (handleUrlLoading(webView, url))
                    {
                        return;
                    } else if(url.indexOf("transition=then") != -1 && isAppPageUrl(webView, Uri.parse(url))) {
                        webView.loadUrl(url);
                    } else {
                        closePage();
                    }
                }
            }

        });
    }
}
