/*
 * Lists the server's piggy banks with their Google Play prices and runs a purchase of one. The
 * billing client connects first, and its setup callback loads the list from the server. Rows
 * render at once and again when the store's SKU details arrive; those details fill skuDetailsMap
 * and enable the buy buttons. A completed purchase is registered with the server, then consumed on
 * Google Play while the list reloads. If registration or consumption fails, closing the error
 * dialog registers the same purchase again, and every way out hands back the incoming url extra.
 */
package com.velvitro.prod.apollo.scenes.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.gson.Gson;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.core.annotation.UpdateCheck;
import com.velvitro.prod.apollo.core.constant.ResultCode;
import com.velvitro.prod.apollo.net.response.PiggyBankProductData;
import com.velvitro.prod.apollo.net.response.ResponsePiggyBankProductInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.request.BillingPiggyBankCompleteRequest;
import api.request.ProductPiggyBankInfoRequest;
import api.response.BaseResponse;
import api.response.ValueResponse;
import app.base.ui.BaseActivity;
import app.config.AlertType;
import app.dialog.ConfirmDialogFragment;
import app.util.Logger;
import app.util.ViewUtils;

/**
 * 貯金箱(ブタ)の購入画面
 * サーバの貯金箱一覧をストアの商品と合わせて表示し、購入・登録・消費を行う。
 */
@UpdateCheck
public class PiggyBankBillingActivity extends BaseActivity implements PurchasesUpdatedListener {

    /** 購入できる貯金箱の状態 */
    private static final int STATE_AVAILABLE = 0;

    /** GooglePlay */
    private BillingClient billingClient;

    /** 貯金箱の行を並べるレイアウト(商品情報の取得まで非表示) */
    private LinearLayout listLayout;

    /** サーバの貯金箱一覧 */
    private List<PiggyBankProductData> products = new ArrayList<>();

    /** Google Playの商品情報(商品IDごと) */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piggy_bank_billing);

        listLayout = (LinearLayout) findViewById(R.id.piggy_bank_list);
        ImageButton closeButton = (ImageButton) findViewById(R.id.piggy_bank_close_button);
        ViewUtils.applyAutoClickColor(closeButton);
        // The close button runs the base class's onConfirm before leaving; the back key below
        // leaves without it.
        closeButton.setOnClickListener(v -> {
            onConfirm();
            finishWithResult();
        });

        // GooglePlayの初期化後に商品情報を読み込む
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        // The list is loaded on any setup result; the response code is not checked here.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                loadProductInfo();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // endConnection is called only on a ready client, for instance not when setup never
        // finished.
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * 画面を閉じてメイン画面に読み込むURLを返す
     */
    private void finishWithResult() {
        navigating = true;
        Intent intent = new Intent();
        intent.putExtra("url", getIntent().getStringExtra("url"));
        // RESULT_CANCELED is used on every close, whether a purchase happened or not; the caller
        // gets back only the url it passed in.
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * 貯金箱の一覧をサーバから取得する
     */
    private void loadProductInfo() {
        new ProductPiggyBankInfoRequest(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                handleProductInfo((ResponsePiggyBankProductInfo) response);
            }

            @Override
            protected void handleError(ValueResponse response) {
                // A request error hides the loading view, and closing its dialog leaves the
                // screen.
                hideLoading();
                showErrorDialog(response.value).setCloseListener(PiggyBankBillingActivity.this::finishWithResult);
            }
        }.send(true);
    }

    private void handleProductInfo(ResponsePiggyBankProductInfo info) {
        if (info.resultCd == ResultCode.OK.getCode()) {
            // A missing list becomes empty, so the screen shows no rows instead of failing on
            // null.
            products = info.piggyBankProducts != null ? info.piggyBankProducts : new ArrayList<>();
            // The SKU query answers asynchronously. The rows render now with prices from any
            // earlier query; on the first load there are none, so every button starts disabled.
            // They render again when the query answers.
            querySkuDetails();
            renderProducts();
            listLayout.setVisibility(View.VISIBLE);
        } else {
            showErrorDialog(info.message).setCloseListener(this::finishWithResult);
        }
    }

    /**
     * 貯金箱の商品をGoogle Playに問い合わせる
     */
    private void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        for (PiggyBankProductData data : products) {
            skuList.add(data.productId);
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();

        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // On failure the dialog shows the response code and debug message, but the screen
            // stays, and products without details keep disabled buttons.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
                renderProducts();
            } else {
                showPlainErrorDialog(getString(R.string.billing_error_failed,
                        billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }
        });
    }

    /**
     * 貯金箱ごとに貯まったコイン・割る価格・状態・ストアの価格を表示する
     */
    private void renderProducts() {
        // Rows are rebuilt from scratch each time, so the render after the SKU query replaces the
        // first one instead of appending to it.
        listLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (PiggyBankProductData data : products) {
            View row = inflater.inflate(R.layout.piggy_bank_item, listLayout, false);
            ((TextView) row.findViewById(R.id.piggy_bank_coin_text)).setText(getString(R.string.piggy_bank_coin_num, data.coinNum));
            ((TextView) row.findViewById(R.id.piggy_bank_pay_coin_text)).setText(getString(R.string.piggy_bank_pay_coin_num, data.payCoinNum));

            // state is a boxed Integer: null counts as unavailable, and only 0 counts as
            // available.
            boolean available = data.state != null && data.state == STATE_AVAILABLE;
            ((TextView) row.findViewById(R.id.piggy_bank_state_text)).setText(
                    available ? R.string.piggy_bank_state_available : R.string.piggy_bank_state_unavailable);

            // ストアにない商品・購入できない状態の貯金箱は購入不可
            final SkuDetails skuDetails = skuDetailsMap.get(data.productId);
            Button buyButton = (Button) row.findViewById(R.id.piggy_bank_buy_button);
            // Without SKU details the button keeps the layout's text.
            if (skuDetails != null) {
                buyButton.setText(skuDetails.getPrice());
            }
            buyButton.setEnabled(available && skuDetails != null);
            // The listener captures this row's details; it can fire only on an enabled button,
            // where they are non-null.
            buyButton.setOnClickListener(v -> startPurchase(skuDetails));

            listLayout.addView(row);
        }
    }

    private void startPurchase(SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // The returned billing result is not read; the outcome arrives through onPurchasesUpdated.
        billingClient.launchBillingFlow(this, flowParams);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A user cancel or any other non-OK code is only logged, and nothing is shown.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            Logger.logInfo("購入成功");
            // 先頭の購入のみ処理する
            registerPurchase(purchases.get(0));
        } else {
            Logger.logError("GooglePlay側の処理失敗orキャンセル RESPONSE_CODE=" + billingResult.getResponseCode());
        }
    }

    /**
     * 購入情報をサーバに登録し、成功したら消費する
     */
    private void registerPurchase(final Purchase purchase) {
        // The store's JSON is parsed, and the signature and raw JSON are attached, so the server
        // request carries exactly what the store signed.
        PurchaseData purchaseData = new Gson().fromJson(purchase.getOriginalJson(), PurchaseData.class);
        purchaseData.signature = purchase.getSignature();
        purchaseData.rawData = purchase.getOriginalJson();

        showLoading();

        new BillingPiggyBankCompleteRequest(this, purchaseData, "0", purchaseData.rawData) {
            @Override
            protected void onSuccess(BaseResponse response) {
                if (response.resultCd == ResultCode.OK.getCode()) {
                    Logger.logInfo("登録完了");
                    // Consumption and the reload start together; both are asynchronous and may
                    // finish in either order.
                    consumePurchase(purchase);
                    loadProductInfo();
                } else {
                    // Non-OK result codes and request faults take the same path: a dialog whose
                    // close retries registration.
                    handleRegistrationFailure(purchase);
                }
            }

            @Override
            protected void handleFault(ResultCode resultCode) {
                handleRegistrationFailure(purchase);
            }
        }.send(true);
    }

    /**
     * 登録失敗: ダイアログを閉じたら登録をやり直す
     */
    private void handleRegistrationFailure(final Purchase purchase) {
        Logger.logInfo("登録失敗");
        hideLoading();
        // There is no retry limit; each close of the dialog sends the same purchase again.
        showPlainErrorDialog(getString(R.string.billing_regist_fail)).setCloseListener(() -> registerPurchase(purchase));
    }

    /**
     * サーバ登録後にGoogle Play側で購入アイテムを消費し、完了を表示する
     */
    private void consumePurchase(final Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Logger.logInfo("GooglePlay側のアイテム消費処理成功");
                forceHideLoading();
                ConfirmDialogFragment.newInstance(AlertType.CONFIRM, getString(R.string.billing_success))
                        .show(getSupportFragmentManager(), "billingComplete");
            } else {
                Logger.logError("GooglePlay側のアイテム消費処理失敗");
                // A failed consumption goes back through registration, so the server receives the
                // purchase again before the next consume attempt.
                showPlainErrorDialog(getString(R.string.billing_regist_fail)).setCloseListener(() -> registerPurchase(purchase));
            }
        });
    }
}
