package com.velvitro.prod.apollo.scenes.billing;

import com.velvitro.prod.apollo.core.annotation.UpdateCheck;

import app.api.ApiEndpoint;

import app.billing.ProductListAdapter;
import product.SkuDetailsKeyMapper;
import app.billing.SkuDetailsProductPredicate;
import app.billing.SkuDetailsToProduct;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;

import app.config.AlertType;
import com.velvitro.prod.apollo.core.constant.ResultCode;
import app.config.SettingKey;
import app.config.UriAction;

import app.base.ui.BaseActivity;

import app.dialog.ConfirmDialogFragment;
import app.dialog.CloseListener;

import api.request2.BillingCompleteRequest;
import api.request2.ProductInfoRequest;

import api.response.BaseResponse;

import app.util.Logger;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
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
import com.velvitro.prod.apollo.net.response.ProductData;
import com.velvitro.prod.apollo.net.response.ResponseBillingComplete;
import com.velvitro.prod.apollo.net.response.ResponseProductList;
import com.velvitro.prod.apollo.scenes.start.StartActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.AnalyticsManager;
import jp.peldeVan.android.LtvManager;

@UpdateCheck
public class BillingActivity extends BaseActivity implements PurchasesUpdatedListener {

    private RelativeLayout contentLayout;
    protected CommonWebView webView;

    private Dialog dialog;


    private BillingClient billingClient;


    private ProductListAdapter productAdapter;

    protected ListView productListView;
    private RelativeLayout topLayout;
    private View footerView;
    private RelativeLayout limitedProductLayout;

    private TextView limitedProductText;
    private ProgressBar gradeProgressBar;
    private RelativeLayout gradeLayout;
    private RelativeLayout gradeCpUpLayout;
    private TextView gradeCoinUpText;
    private View startGradeIcon;
    private TextView startGradeText;
    private View nextGradeIcon;
    private TextView nextGradeText;
    private Button gradeInfoButton;

    private ImageButton fundButton;
    private ImageButton specificButton;

    protected TextView statusButton;
    private ImageButton bannerImageView;
    private LinearLayout termBillingLayout;
    private Button termBillingButton;
    protected ImageButton backButton;

    private TextView ownAmountText;
    private TextView timerText;
    private RelativeLayout firstPurchaseLayout;
    private BillingActivity.ImageLoadTask imageLoadTask;

    private int currentGrade = 0;
    private String limitedProductId = "";

    private SkuDetails pendingSkuDetails = null;
    private Map skuDetailsMap = null;
    private View.OnClickListener statusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onDismiss();
            String url = buildUrl("transition", "fromBottom", ApiEndpoint.BILLINGSTATUS);
            openUrl(url, false);
        }
    };
    private View.OnClickListener specificClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onDismiss();
            String larebUrl = ApiEndpoint.SPECIFIC.buildUrl(new HashMap<String, String>(){{
                put("transition", "fromBottom");
                put("html", "asct");
             }});
            openUrl(larebUrl, false);
        }
    };

    private View.OnClickListener fundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onDismiss();
            String larebUrl = ApiEndpoint.FUND.buildUrl(new HashMap<String, String>(){{
                put("transition", "fromBottom");
                put("html", "asf");
            }});
            openUrl(larebUrl, false);
        }
    };

    private View.OnClickListener backClickListener = v -> onBackClick(v);

    private AdapterView.OnItemClickListener productItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onDismiss();
            ProductItemData selectedItem = (ProductItemData) productListView.getItemAtPosition(position);
            String productId = selectedItem.getProductId();
            SkuDetails skuDetails = (SkuDetails)getSkuDetailsMap().get(productId);
            if(skuDetails == null){
                return;
            }
            Logger.logInfo("\u8cfc\u5165\u5bfe\u8c61\u9078\u629e:" + skuDetails.getSku());
            launchBillingFlow(skuDetails);
        }
    };
    private int registerRetryCount = 0;
    private int consumeRetryCount = 0;

    private CookieWebViewClient webViewClient = new CookieWebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            // A full-screen web view fades in, while a dialog web view is made visible at once and
            // its dialog shown; show() can throw when the activity is no longer showing a window,
            // so that error is ignored.
            if(webView != null && webView.getVisibility() != View.VISIBLE && dialog == null) {
                fadeInWebView();
            } else if (webView != null && webView.getVisibility() != View.VISIBLE && dialog != null) {
                // ダイアログ表示時
                webView.setVisibility(View.VISIBLE);
                try {
                    dialog.show();
                }catch (Exception e){
                }
            }
            hideLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // about:blank loads do not show the loading indicator, so clearing a web view does not
            // leave a spinner on screen.
            if (url.indexOf("about:blank") == -1) {
                showLoading2();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            transitionStart();
            Logger.logDebug("\u30dd\u30c3\u30d7\u30a2\u30c3\u30d7\u3067\u30a8\u30e9\u30fc\u767a\u751f");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Logger.logDebug("\u30dd\u30c3\u30d7\u30a2\u30c3\u30d7\u753b\u9762\u9077\u79fb\u30d5\u30c3\u30af:",url);
            Uri larebUri;
            view.setBackgroundColor(0);
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            larebUri = Uri.parse(url);
            if (UriAction.START.matches(larebUri))
            {
                startActivityOf(StartActivity.class,false);
                return true;
            }
            else if(UriAction.BILLING.matches(larebUri))
            {
                fadeOutAndCloseWebView();
                return true;
            }
            else if (UriAction.LINE.matches(larebUri))
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(larebUri);

                if (AppDelegate.canResolveIntent(intent)) {
                    startActivity(intent);
                } else {
                    showErrorDialog(getString(R.string.lbm_text_line_not_install));
                }
                return true;
            }
            else if(UriAction.MAIL_TO.matches(larebUri))
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(larebUri);
                startExternalActivity(intent);
                return true;
            }
            else if (UriAction.MARKET_REVIEW.matches(larebUri))
            {
                // The text after the first ';' in the URL is copied to the clipboard before the
                // store page opens.
                String[] splitDelimiter = url.split(";");
                if (splitDelimiter.length > 1)
                {
                    String invitecode = splitDelimiter[1];
                    // クリップボードに保存する
                    ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData cd = new ClipData("invitecoad", new String[] { "text/plain"},new ClipData.Item(invitecode));
                    cm.setPrimaryClip(cd);
                }
                Intent intentMar = new Intent("android.intent.action.VIEW", Uri.parse(UriAction.MARKET.getBaseUri() + "?id="+getPackageName()));
                startExternalActivity(intentMar);
                return true;
            }
            else if (UriAction.LOAD.matches(larebUri))
            {
                //ローディングの表示・非表示処理
                if(url.indexOf("1") != -1) {
                    showLoading2();
                } else if(url.indexOf("2") != -1) {
                    forceHideLoading();
                } else {
                    hideLoading();
                }
                return true;
            }
            else {
                // Unmatched URLs that contain "billing" stay in this web view; any other URL
                // closes it.
                if (url.contains("billing")) {
                    view.loadUrl(url);
                    return true;
                } else {
                    fadeOutAndCloseWebView();
                    return true;
                }
            }
        }
    };

    private void launchBillingFlow(SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        // The chosen SKU is kept so that onPurchasesUpdated can read its price and currency; it
        // must be set before the flow starts, because the result callback reads it.
        pendingSkuDetails = skuDetails;
        billingClient.launchBillingFlow(this, flowParams);
    }

    private void registerPurchase(Purchase purchase) {
        Gson gson = new Gson();
        // The server record is built from the purchase JSON, and the signature and raw JSON are
        // added so the server can check the receipt.
        PurchaseData data = gson.fromJson(purchase.getOriginalJson(), PurchaseData.class);
        data.signature = purchase.getSignature();
        data.rawData = purchase.getOriginalJson();

        showLoading2();
        // The second argument is the nonage flag, always "0" here, matching the value used in
        // loadProductList.
        BillingCompleteTask task = new BillingCompleteTask(this, this, data, "0", data.rawData, purchase);
        task.send(true);
    }

    private void querySkuDetails(ArrayList daList) {
        ArrayList skuList = new ArrayList();

        for (ProductData data : (ArrayList<ProductData>) daList) {
            skuList.add(data.productId);
        }

        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");
        Logger.logDebug("querySkuDetailsAsync");
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) ->  {
                    onSkuDetailsQueried(daList, billingResult, skuDetailsList);
                }
        );
        Logger.logDebug("querySkuDetailsAsync end");
    }

    private void restoreUnconsumedPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
                        // Every purchase still returned by the query is registered with the server
                        // again; the purchase is consumed only after the server confirms it, so a
                        // crash between the two steps is recovered here.
                        for (Purchase purchase : (List<Purchase>) purchases) {
                            Logger.logDebug("\u672a\u6d88\u8cbb\u30a2\u30a4\u30c6\u30e0\u306e\u30ea\u30ab\u30d0\u30ea\u30fc\u51e6\u7406" + purchase.getOrderId());
                            registerPurchase(purchase);
                        }
                    }
                }
        );
    }

    private void consumePurchaseAsync(Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            onConsumeResult(purchase, billingResult, purchaseToken);
        };

        billingClient.consumeAsync(params, listener);
    }

    private CommonWebView createWebView(boolean isDialog) {
        CommonWebView webView = new CommonWebView(this, null);
        webView.setWebViewClient(webViewClient);
        webView.setVisibility(View.INVISIBLE);
        webView.setInitialScale((int)dpiScale);

        if(isDialog == true) {
            webView.setBackgroundColor(0);
            webView.setLayerType(1, null);
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogContentView = inflater.inflate(R.layout.dialog_content, null);
            LinearLayout contentLayout = (LinearLayout)dialogContentView.findViewById(R.id.dialog_content_wrapper);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            contentLayout.addView(webView,layoutParams);
            dialog = new Dialog(this, R.style.CustomDialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogContentView);
        } else {
            webView.setInitialScale((int)dpiScale);
            contentLayout.addView(webView, contentLayout.getChildCount(),
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        JSInterface jsInterface = new JSInterface(webView, this);
        webView.addJavascriptInterface(jsInterface, "JSInterface");

        return webView;
    }

    class BannerClickListener implements View.OnClickListener {
        final BannerImageTask bannerImageTask;
        BannerClickListener(BannerImageTask bannerImageTask) {
            this.bannerImageTask = bannerImageTask;
        }

        public void onClick(View view) {
            BillingActivity.this.onDismiss();
            BillingActivity.this.openUrl(bannerImageTask.productList.linkUrl, false);
        }
    }

    class BannerImageTask extends ImageLoadTask {
        final ResponseProductList productList;

        final ProductListHandler handler;
        public BannerImageTask(ProductListHandler handler, String imageUrl, ResponseProductList productListResp) {
            super(imageUrl);
            this.handler = handler;
            this.productList = productListResp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            setBannerBitmap(bitmap);
        }

        protected void setBannerBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                // The banner is scaled by contentScale so it matches the rest of the scaled
                // layout; a null bitmap hides the banner entirely.
                bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * contentScale),
                        (int)(bitmap.getHeight() * contentScale), false);
                handler.activity.getBannerImageView().setImageBitmap(bitmap);
                handler.activity.getBannerImageView().setOnClickListener(new BannerClickListener(this));
                handler.activity.getBannerImageView().setVisibility(View.VISIBLE);
            } else {
                handler.activity.getBannerImageView().setVisibility(View.GONE);
            }
        }
    }


    class BillingCompleteTask extends BillingCompleteRequest {
        final BillingActivity activity;
        final Purchase purchase;
        BillingCompleteTask(BillingActivity activity, BaseActivity baseActivity, PurchaseData requestData, String nonageFlg, String rawData, Purchase purchase) {
            super(baseActivity, requestData, nonageFlg, rawData);
            this.activity = activity;
            this.purchase = purchase;
        }

        @Override
        protected void onSuccess(BaseResponse baseResp) {
            handleBillingComplete((ResponseBillingComplete)baseResp);
        }

        @Override
        protected void handleFault(ResultCode code) { showRegisterError(); }

        /**
         * The purchase is consumed only after the server reports OK; consuming it first would lose
         * the purchase if registration failed.
         */
        protected void handleBillingComplete(ResponseBillingComplete resp) {
            if(resp.resultCd == ResultCode.OK.getCode().intValue()) {
                Logger.logInfo("\u767b\u9332\u5b8c\u4e86");
                activity.consumePurchaseAsync(purchase);
                // The list is reloaded so that the owned amount and grade display reflect the new
                // purchase.
                activity.loadProductList();
            } else {
                showRegisterError();
            }
        }

        protected void showRegisterError() {
            Logger.logInfo("\u767b\u9332\u5931\u6557");
            activity.hideLoading();
            activity.showPlainErrorDialog(activity.getText(R.string.InAppBilling_error_complete_register).toString()).setCloseListener(new BillingRetryListener(this));
        }
    }

    class BillingRetryListener implements CloseListener {
        final BillingCompleteTask task;
        BillingRetryListener(BillingCompleteTask task) {this.task = task;}

        @Override
        public void close(){

            // The count is read before it is incremented, so closing the error dialog re-sends the
            // registration on the first two failures (count 0 and 1) and stops from the third on.
            int registerRetry = task.activity.getRegisterRetryCount();
            task.activity.setRegisterRetryCount(registerRetry + 1);
            // The retry counter lives on the activity, not on the task, so it is shared by every
            // purchase in this screen and is never reset.
            if (registerRetry < 2) {
                task.activity.registerPurchase(task.purchase);
            }
        }
    }

    abstract class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private String imageUrl;
        public ImageLoadTask(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        protected Bitmap doInBackground(Void... unused) {
            // キャンセルされていたらここで終了
            if (isCancelled()) return null;
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            InputStream is = null;
            try {
                URL url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(appConfig.getIntProperty(SettingKey.CONNECTION_TIMEOUT.getKey()));
                connection.setConnectTimeout(appConfig.getIntProperty(SettingKey.SO_TIMEOUT.getKey()));
                connection.setRequestMethod("GET");
                connection.connect();
                is = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Exception ex) {ex.printStackTrace();
            } finally {
                try {
                    if (connection != null) { connection.disconnect(); }
                    if (is != null) { is.close(); }
                } catch (Exception ex) {ex.printStackTrace();}
            }
            return bitmap;
        }

        @Override
        protected void onCancelled() {
            Logger.logDebug("ImageLoadTask canceled");
            super.onCancelled();
        }

    }

    private void finishWithResult() {
        this.navigating = true;
        Intent intent = new Intent();
        intent.putExtra("url", getIntent().getStringExtra("url"));
        // The result is always RESULT_CANCELED and carries the caller's original "url" extra back.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithResult();
    }

    private void onBackClick(View view) {
        onConfirm();
        finishWithResult();
    }

    public class LimitCountDownTimer extends CountDownTimer {

        public LimitCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getTimerText().setText("0");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 現在の残り時間をミリ秒で取得している
            long minute =  millisUntilFinished / 1000 / 60;
            // The remaining time is shown as hours:minutes:seconds; 19,800,000 ms gives 330
            // minutes, shown as "05:30:00".
            String time = String.format("%02d:%02d:%02d"
                    ,minute / 60
                    ,minute % 60
                    ,(millisUntilFinished / 1000) % 60);
            getTimerText().setText(time);
        }
    }


    private void updateProductList(List<ProductItemData> productItemDataList) {
        Logger.logDebug("runOnUiThread");
        productAdapter.clear();
        productAdapter.addAll(productItemDataList);
    }

    private void onSkuDetailsQueried(ArrayList productList, BillingResult billingResult, List skuDetailsList) {
        Logger.logDebug("querySkuDetailsAsync start");
        // Collectors.toMap throws IllegalStateException if two SKU details map to the same key, so
        // the query must not return duplicate product ids.
        skuDetailsMap = (Map) ((List<SkuDetails>) skuDetailsList).stream().collect(Collectors.toMap(new SkuDetailsKeyMapper(), UnaryOperator.identity()));

        // Sorting uses the comparator below, so the limited-time product is ordered by a fixed key
        // of 10 and the others by their SKU price value; with a typical price value far above 10,
        // the limited product comes first.
        List<SkuDetails> skuDetailsListSorted = ((List<SkuDetails>)skuDetailsList).stream()
                .sorted(this::compareSkuDetails)
                .collect(Collectors.toList());
        Logger.logDebug("skuDetailsList " + skuDetailsListSorted);

        Logger.logDebug("adapter start ");
        Logger.logDebug("adapter  "+ productAdapter);
        Logger.logDebug("adapter end ");

        Gson gson = new Gson();
        Logger.logDebug("productItemDataList start ");

        // Each SKU detail is merged with the server row that has the same product id; an SKU with
        // no matching server row makes the merge throw on an empty Optional.
        List<ProductItemData> productItemDataList = (List<ProductItemData>) skuDetailsListSorted.stream()
                .map(new SkuDetailsToProduct(productList, gson))
                .collect(Collectors.toList());
        // The billing callback may run off the main thread, so the adapter is only touched inside
        // runOnUiThread.
        runOnUiThread(() -> updateProductList(productItemDataList));

        forceHideLoading();

        Logger.logDebug("productItemDataList end ");

    }

    // 期間限定商品は並び順の値を10にして先頭に表示する
    private int compareSkuDetails(SkuDetails s1, SkuDetails s2) {
        // The limited product gets the fixed key 10 instead of its price, so it sorts ahead of any
        // product whose price value is above 10.
        long limited_id = 10;
        long s1Price = s1.getSku().equals(limitedProductId) ? limited_id : s1.getPriceAmountMicros();
        long s2Price = s2.getSku().equals(limitedProductId)  ? limited_id : s2.getPriceAmountMicros();

        return Long.compare(s1Price, s2Price);
    }

    private void onConsumeResult(Purchase purchase, BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Logger.logInfo("GooglePlay\u5074\u306e\u30a2\u30a4\u30c6\u30e0\u6d88\u8cbb\u51e6\u7406\u6210\u529f");
            forceHideLoading();

            ConfirmDialogFragment.newInstance(AlertType.CONFIRM, getString(R.string.InAppBilling_purchase_complete)).show(getSupportFragmentManager(), "billingComplete");
        } else {
            Logger.logDebug("GooglePlay\u5074\u306e\u30a2\u30a4\u30c6\u30e0\u6d88\u8cbb\u6d88\u8cbb\u51e6\u7406\u5931\u6557 token=" + purchase.getPurchaseToken());
            // Closing the error dialog runs the retry, which starts again from server registration
            // rather than only retrying the consume call.
            showPlainErrorDialog(getText(R.string.InAppBilling_error_complete_register).toString()).setCloseListener(() -> retryConsume(purchase));
        }
    }

    private void retryConsume(Purchase purchase) {
        // Post-increment allows two retries (count 0 and 1); a retry registers the purchase again
        // and consumes it again only after the server reports OK.
        if (consumeRetryCount++ < 2) {
            registerPurchase(purchase);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                double price = 0;
                try {
                    // The price value is divided by 1,000,000, so a value of 120000000 gives a
                    // revenue of 120.0; if pendingSkuDetails is null the exception is caught and
                    // price stays 0.
                    price = pendingSkuDetails.getPriceAmountMicros() / 1000000.0;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put(AFInAppEventParameterName.CONTENT_ID, purchase.getSkus().get(0));
                eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, "billing");
                eventValues.put(AFInAppEventParameterName.CURRENCY, pendingSkuDetails.getPriceCurrencyCode());
                eventValues.put(AFInAppEventParameterName.REVENUE, price);

                AppsFlyerLib.getInstance().logEvent(getApplicationContext(), AFInAppEventType.PURCHASE, eventValues);

                if (appConfig.getBooleanProperty(SettingKey.USE_FOX.getKey())) {
                    AdManager manager = new AdManager(this);
                    LtvManager ltvManager = new LtvManager(manager);
                    ltvManager.addParam("_sku", (String)purchase.getSkus().get(0));
                    ltvManager.addParam("_price", (int)price);
                    ltvManager.addParam("currency", pendingSkuDetails.getPriceCurrencyCode());
                    ltvManager.addParam("produet_price", pendingSkuDetails.getPrice());
                    ltvManager.sendLtvConversion(appConfig.getIntProperty(SettingKey.FOX_CONVERSION_ID_BILLING.getKey()));

                    AnalyticsManager.sendEvent(this, this.getString(R.string.af_purchase_event), purchase.getOrderId(), (String)purchase.getSkus().get(0), pendingSkuDetails.getTitle(), pendingSkuDetails.getPriceCurrencyCode(), price, 1);

                    Logger.logInfo("_sku=" + (String)purchase.getSkus().get(0));
                    Logger.logInfo("_price=" + (int)price);
                    Logger.logInfo("currency=" + pendingSkuDetails.getPriceCurrencyCode());
                    Logger.logInfo("produet_price=" + pendingSkuDetails.getPrice());
                }

                registerPurchase(purchase);
                // Only the first purchase in the list is reported and registered; any further
                // purchases are handled by restoreUnconsumedPurchases on the next setup.
                break;
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Logger.logDebug("GooglePlay\u5074\u306e\u51e6\u7406\u5931\u6557or\u30ad\u30e3\u30f3\u30bb\u30eb RESPONSE_CODE=" + billingResult.getResponseCode());
        } else {
            // Handle any other error codes.
            Logger.logDebug("GooglePlay\u5074\u306e\u51e6\u7406\u5931\u6557or\u30ad\u30e3\u30f3\u30bb\u30eb RESPONSE_CODE=" + billingResult.getResponseCode());
        }

        // The pending SKU is cleared on every outcome, so the price and currency of one flow never
        // carry over to the next.
        pendingSkuDetails = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_billing);
        PurchasesUpdatedListener purchaseListener = this;

        billingClient = BillingClient.newBuilder(this)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.logDebug("onBillingSetupFinished ");
                // Restoring unconsumed purchases runs before the list load, both after setup,
                // because both calls need a connected billing client.
                restoreUnconsumedPurchases();
                loadProductList();
            }
        });

        LayoutInflater inflater = LayoutInflater.from(this);
        footerView = inflater.inflate(R.layout.layout_billing_footer, null);

        contentLayout = (RelativeLayout)findViewById(R.id.content_wrapper);

        ownAmountText  = (TextView)findViewById(R.id.Billing_ownAmount);
        ownAmountText.setText("");

        timerText = (TextView)findViewById(R.id.Billing_timerLimit);
        firstPurchaseLayout = (RelativeLayout)findViewById(R.id.Billing_firstPur_layout);
        limitedProductLayout = (RelativeLayout)findViewById(R.id.Billing_limitedProductLayout);
        limitedProductText = (TextView)findViewById(R.id.Billing_limitedProductText);

        backButton = (ImageButton) findViewById(R.id.Billing_backBtn);
        backButton.setOnClickListener(backClickListener);

        statusButton = (TextView)footerView.findViewById(R.id.Billing_status);
        statusButton.setOnClickListener(statusClickListener);

        bannerImageView = (ImageButton) footerView.findViewById(R.id.Billing_banner_image);
        termBillingLayout = (LinearLayout) footerView.findViewById(R.id.Billing_termBill_layout);

        fundButton = (ImageButton)footerView.findViewById(R.id.Billing_fund);
        // Each button gets the listener of its own page.
        fundButton.setOnClickListener(fundClickListener);
        specificButton = (ImageButton)footerView.findViewById(R.id.Billing_asct);
        specificButton.setOnClickListener(specificClickListener);

        Locale locale = Locale.getDefault();
        // The fund and specific links are shown only for the ja_JP and ja locales.
        if(!locale.toString().equals(Locale.JAPAN.toString()) && !locale.toString().equals(Locale.JAPANESE.toString())) {
            // 特商法、ファンドリング非表示
            fundButton.setVisibility(View.INVISIBLE);
            specificButton.setVisibility(View.INVISIBLE);
        }

        topLayout = (RelativeLayout)findViewById(R.id.Billing_top_layout);

        gradeLayout = (RelativeLayout)findViewById(R.id.Billing_gradeCp_layout);
        termBillingButton = (Button)findViewById(R.id.Billing_termBill_button);

        startGradeIcon = (View)findViewById(R.id.Billing_start_grade_icon);
        nextGradeIcon = (View)findViewById(R.id.Billing_next_grade_icon);

        startGradeText = (TextView)findViewById(R.id.Billing_start_grade_text);
        nextGradeText = (TextView)findViewById(R.id.Billing_next_grade_text);

        gradeProgressBar = (ProgressBar)findViewById(R.id.Billing_grade_progress_bar);

        gradeInfoButton = (Button)findViewById(R.id.Billing_question_btn);

        gradeCpUpLayout = (RelativeLayout)findViewById(R.id.billing_coinUp_layout);
        gradeCoinUpText = (TextView)findViewById(R.id.Billing_coinup_text);


        if(appConfig.getBooleanProperty(SettingKey.USE_FOX.getKey())) {
            AdManager manager = new AdManager(this);
            LtvManager ltvManager = new LtvManager(manager);
            ltvManager.setLtvCookie();
        }

        productListView = (ListView) findViewById(R.id.billing_product_list);
        this.productListView.setScrollingCacheEnabled(false);
        this.productListView.addFooterView(this.footerView);


        ArrayList<ProductItemData> productItemDataList = new ArrayList<ProductItemData>();
        productAdapter = new ProductListAdapter(this, 0, productItemDataList,0,0);
        productListView.setAdapter(productAdapter);

        productListView.setOnItemClickListener(productItemClickListener);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)this.contentHeight);
        layoutParams.setMargins(0, (int)this.offsetY, 0, (int)this.offsetY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageLoadTask != null) {
            imageLoadTask.cancel(true);
        }

        // The client is closed only while it reports ready, so a client that never connected is
        // not ended.
        if (this.billingClient.isReady()) {
            this.billingClient.endConnection();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // WebViewの動作も停止
        if (this.webView != null && this.webView.isEnabled()) {
            // pauseTimers affects every WebView in the process, not only this one.
            this.webView.pauseTimers(); // 全体に影響が出ちゃうけど
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // WebViewの動作を復旧
        if (this.webView != null && this.webView.isEnabled()) {
            this.webView.resumeTimers();
        }
    }

    /**
     * URLチェック
     */
    @Override
    public void onUnknownUrl(WebView view, String url) {
        Logger.logDebug("URL\u30c1\u30a7\u30c3\u30af", url);
        super.onUnknownUrl(view, url);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only URLs from the current web view are handled; the check runs posted on the
                // handler, so it sees the web view as it is at run time.
                if (webView != null && view == webView) {
                    if(handleUrlLoading(webView, url)) {
                        return;
                    } else if (url.indexOf("transition=then") != -1) {
                        webView.loadUrl(url);
                    } else {
                        fadeOutAndCloseWebView();
                    }
                }
            }
        });
    }

    private String buildUrl(String paramName, String paramValue, ApiEndpoint menuEndpoint) {
        Map<String, String> param = new HashMap();
        param.put(paramName,paramValue);
        return menuEndpoint.buildUrl(param);
    }

    private void loadProductList() {
        Logger.logInfo("\u8ab2\u91d1\u753b\u9762\u521d\u671f\u5316(\u767b\u9332\u30a2\u30a4\u30c6\u30e0\u4e00\u89a7\u53d6\u5f97)");
        ProductListHandler handler = new ProductListHandler(this, this);
        handler.setNonageFlag("0");
        handler.send(false);
    }

    class ProductListHandler extends ProductInfoRequest {
        final BillingActivity activity;
        ProductListHandler(BillingActivity activity, BaseActivity baseActivity) {
            super(baseActivity);
            this.activity = activity;
        }

        /*-----通信成功時処理-----*/
        @Override
        protected void onSuccess(BaseResponse baseResp) {
            handleProductList((ResponseProductList)baseResp);
        }

        protected void handleProductList(ResponseProductList resp) {
            if(resp.resultCd == ResultCode.OK.getCode().intValue()) {
                activity.getTermBillingLayout().setVisibility(View.VISIBLE);
                activity.getTermBillingLayout().setOnClickListener(new TermBillingClickListener(this));
                if (!TextUtils.isEmpty(resp.firstPurchaseLimitTime)) {
                    try {
                        activity.getTimerText().setText(resp.firstPurchaseLimitTime);
                        String[] sp = resp.firstPurchaseLimitTime.split(":", 0);
                        // The limit time is read as "HH:MM" with no seconds, so "05:30" gives
                        // 5*3600000 + 30*60000 = 19,800,000 ms; a string without a colon or with
                        // non-digits throws and hides the timer.
                        long milliseconds = Long.parseLong(sp[0]) * 3600000 + Long.parseLong(sp[1]) * 60000;
                        new LimitCountDownTimer(milliseconds, 1000).start();
                    } catch (Exception e) {
                        activity.getTimerText().setVisibility(View.INVISIBLE);
                    }
                }
                if (resp.firstPurchaseFlg == 1) {
                    activity.getFirstPurchaseLayout().setVisibility(View.VISIBLE);
                    activity.getProductAdapter().setStrikeFlagOne(1);
                } else {
                    activity.getFirstPurchaseLayout().setVisibility(View.GONE);
                    activity.getProductAdapter().setStrikeFlagOne(0);
                }

                if (resp.limitedProductData != null) {
                    activity.getLimitedProductLayout().setVisibility(View.VISIBLE);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(resp.limitedProductData.endTime);
                    // The end time is formatted in the device's default time zone as MM/DD HH:MM,
                    // with the month shifted by one because Calendar months start at 0.
                    String text = String.format("\u301c %02d/%02d %02d:%02d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)) + " " + activity.getString(R.string.Apollo_general_limited);
                    activity.getLimitedProductText().setText(text);
                    activity.getProductAdapter().setLimitedProduct(resp.limitedProductData);
                    activity.setLimitedProductId(resp.limitedProductData.productId);
                } else {
                    activity.getLimitedProductLayout().setVisibility(View.GONE);
                }

                activity.querySkuDetails((ArrayList)resp.productDataList);
                activity.getOwnAmountText().setText(resp.ownAmount);

                // The banner is loaded only when both the link and image URLs are non-null and
                // non-empty; otherwise the banner view keeps its layout state.
                if (resp.linkUrl != null && !resp.linkUrl.equals("") && resp.imgUrl != null && !resp.imgUrl.equals("")) {
                    //ロード
                    activity.setImageLoadTask(new BannerImageTask(this, resp.imgUrl, resp));
                    activity.getImageLoadTask().execute();
                }

                //課金グレード
                if (resp.openGradeCp == 1) {
                    activity.getGradeLayout().setVisibility(View.VISIBLE);
                    activity.getStartGradeText().setText("Gr." + resp.startGrade);
                    activity.getNextGradeText().setText("Gr." + resp.nextGrade);
                    // Grade 12 is the top grade, so the next grade label reads "MAX" instead of a
                    // number.
                    if (resp.nextGrade == 12) {
                        activity.getNextGradeText().setText("MAX");
                    }

                    // The bar covers only the coin span of the current grade; progress is capped
                    // at the top of the bar so the bar never overflows.
                    activity.getGradeProgressBar().setMax(resp.nextCoinCount - resp.startCoinCount);
                    if (resp.currentCoinCount > resp.nextCoinCount - resp.startCoinCount) {
                        activity.getGradeProgressBar().setProgress(resp.nextCoinCount - resp.startCoinCount);
                    } else {
                        activity.getGradeProgressBar().setProgress(resp.currentCoinCount);
                    }
                    // Icons are indexed by grade minus one, so grades must be between 1 and 12;
                    // any other grade throws ArrayIndexOutOfBoundsException.
                    int[] iconRes = new int[]{R.drawable.page_gem_tab_gr01, R.drawable.page_gem_tab_gr02, R.drawable.page_gem_tab_gr03, R.drawable.page_gem_tab_gr04, R.drawable.page_gem_tab_gr05, R.drawable.page_gem_tab_gr06, R.drawable.page_gem_tab_gr07, R.drawable.page_gem_tab_gr08, R.drawable.page_gem_tab_gr09, R.drawable.page_gem_tab_gr10, R.drawable.page_gem_tab_gr11, R.drawable.page_gem_tab_gr12};
                    activity.getStartGradeIcon().setBackgroundResource(iconRes[resp.startGrade - 1]);
                    activity.getNextGradeIcon().setBackgroundResource(iconRes[resp.nextGrade - 1]);
                    activity.getTermBillingButton().setOnClickListener(new GradeDetailClickListener(this, resp));
                    activity.getGradeInfoButton().setOnClickListener(new GradeInfoClickListener(this, resp));

                    // The grade-change popup is opened only when a grade is already known (above
                    // 0) and differs, so it never shows on the first load.
                    if (activity.getCurrentGrade() > 0 && resp.currentGrade != activity.getCurrentGrade()) {
                        activity.openUrl(resp.gradePopupUrl, true);
                    }

                    activity.setCurrentGrade(resp.currentGrade);

                } else {
                    activity.getGradeLayout().setVisibility(View.GONE);
                }

                if (resp.gradeCpCoinUp == 1) {
                    activity.getGradeCpUpLayout().setVisibility(View.VISIBLE);
                    activity.getGradeCoinUpText().setVisibility(View.VISIBLE);
                } else {
                    activity.getGradeCpUpLayout().setVisibility(View.GONE);
                    activity.getGradeCoinUpText().setVisibility(View.GONE);
                }

                activity.getProductAdapter().setStrikeFlagTwo(resp.gradeCpCoinUp);
                activity.getProductAdapter().notifyDataSetChanged();

            } else {
                activity.hideLoading();
                activity.showErrorDialog(resp.message).setCloseListener(new ProductListCloseListener(this));
            }
        }

    }
    class ProductListCloseListener implements CloseListener {
        final ProductListHandler handler;
        ProductListCloseListener(ProductListHandler handler) {this.handler = handler;}

        @Override
        public void close() {
        }
    }

    class TermBillingClickListener implements View.OnClickListener {
        final ProductListHandler handler;

        TermBillingClickListener(ProductListHandler handler) {
            this.handler = handler;
        }

        public void onClick(View view) {
            Intent intent = new Intent(this.handler.activity, TermBillingActivity.class);
            intent.putExtra("url", handler.activity.getIntent().getStringExtra("url"));
            intent.putExtra("limit", "0");

            // This activity finishes right after starting the next one, so the request code 1001
            // result will not come back here.
            handler.activity.startActivityForResult(intent, 1001);
            handler.activity.finish();
        }
    }

    class GradeDetailClickListener implements View.OnClickListener {
        final ProductListHandler handler;
        final ResponseProductList productList;

        GradeDetailClickListener(ProductListHandler handler,ResponseProductList resp) {
            this.handler = handler;
            this.productList = resp;
        }

        public void onClick(View view) {
            handler.activity.openUrl(this.productList.gradeDetailUrl, false);
        }
    }

    class GradeInfoClickListener implements View.OnClickListener {
        final ProductListHandler handler;
        final ResponseProductList productList;

        GradeInfoClickListener(ProductListHandler handler,ResponseProductList resp) {
            this.handler = handler;
            this.productList = resp;
        }

        public void onClick(View view) {
            handler.activity.openUrl(this.productList.gradeInfoUrl, false);
        }
    }

    private ProductListAdapter getProductAdapter() {
        return productAdapter;
    }

    private TextView getOwnAmountText() {
        return ownAmountText;
    }

    private TextView getTimerText() {
        return timerText;
    }

    private RelativeLayout getFirstPurchaseLayout() {
        return firstPurchaseLayout;
    }

    private void setLimitedProductId(String limitedProductId) {
        this.limitedProductId = limitedProductId;
    }

    private TextView getLimitedProductText() {
        return limitedProductText;
    }
    private RelativeLayout getLimitedProductLayout() {
        return limitedProductLayout;
    }
    private ProgressBar getGradeProgressBar() {
        return gradeProgressBar;
    }

    private RelativeLayout getGradeLayout() {
        return gradeLayout;
    }

    private View getStartGradeIcon() {
        return startGradeIcon;
    }

    private TextView getStartGradeText() {
        return startGradeText;
    }

    private View getNextGradeIcon() {
        return nextGradeIcon;
    }

    private TextView getNextGradeText() {
        return nextGradeText;
    }

    private Button getTermBillingButton() {
        return termBillingButton;
    }

    private Button getGradeInfoButton() {
        return gradeInfoButton;
    }

    private RelativeLayout getGradeCpUpLayout() {
        return gradeCpUpLayout;
    }

    private TextView getGradeCoinUpText() {
        return gradeCoinUpText;
    }
    private void setCurrentGrade(int currentGrade) {
        this.currentGrade = currentGrade;
    }

    private int getCurrentGrade() {
        return currentGrade;
    }

    private Map getSkuDetailsMap() {
        return skuDetailsMap;
    }

    private ImageButton getBannerImageView() {
        return bannerImageView;
    }

    private LinearLayout getTermBillingLayout() {
        return termBillingLayout;
    }

    private BillingActivity.ImageLoadTask getImageLoadTask() {
        return imageLoadTask;
    }

    private void setImageLoadTask(BillingActivity.ImageLoadTask imageLoadTask) {
        this.imageLoadTask = imageLoadTask;
    }

    private int getRegisterRetryCount() {
        return registerRetryCount;
    }

    private void setRegisterRetryCount(int registerRetryCount) {
        this.registerRetryCount = registerRetryCount;
    }

    private void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    private Dialog getDialog() {
        return dialog;
    }

    private void fadeInWebView() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                webView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        webView.startAnimation(anim);
    }

    private void openUrl(String url, boolean isDialog) {
        // Old references are dropped before a new view is built, so createWebView sets a fresh
        // dialog only when isDialog is true; the previous view is not removed from the layout
        // here.
        this.dialog = null;
        this.webView = null;
        this.webView = createWebView(isDialog);
        webView.loadUrl(url);
    }

    private void fadeOutAndCloseWebView() {

        if (webView == null) { return; }
        if(dialog == null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The dialog is checked again when the animation ends, because openUrl may
                    // have replaced it in the meantime.
                    if (BillingActivity.this.getDialog() == null) contentLayout.removeView(webView);
                    else BillingActivity.this.getDialog().dismiss();

                    BillingActivity.this.setDialog(null);
                    webView = null;
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            webView.startAnimation(anim);
        } else {
            dialog.dismiss();
            dialog = null;
            webView = null;
        }
    }

    public static boolean matchesProduct(com.android.billingclient.api.SkuDetails skuDetails, ProductData productData) {
        return BillingActivity.isSameProduct(skuDetails, productData);
    }

    private static boolean isSameProduct(com.android.billingclient.api.SkuDetails skuDetails, ProductData productData) {
        return productData.productId.equals(skuDetails.getSku());
    }

    public static ProductItemData createProductItemData(ArrayList pDataList, Gson gson, com.android.billingclient.api.SkuDetails skuDetails) {
        return BillingActivity.mergeProductData(pDataList, gson, skuDetails);
    }

    private static ProductItemData mergeProductData(ArrayList pDataList, Gson gson, com.android.billingclient.api.SkuDetails skuDetails) {
        Optional<ProductData> sayHiByLambda = ((List<ProductData>) pDataList).stream()
                .filter(new SkuDetailsProductPredicate(skuDetails))
                .findFirst();

        // Optional.get throws NoSuchElementException when no server product matches the SKU id.
        ProductData pData = sayHiByLambda.get();
        ProductItemData pItem = gson.fromJson(skuDetails.getOriginalJson(), ProductItemData.class);

        pItem.title = pData.displayName;
        pItem.description = pData.description;
        pItem.eventFlg  = pData.eventFlg;
        pItem.subDisplayName = pData.subDisplayName;
        // A product is available only when nonDisplayFlg is exactly 0.
        pItem.isAvailable = pData.nonDisplayFlg == 0;
        return pItem;
    }

}
