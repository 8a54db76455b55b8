/*
 * Sends a Google Play purchase to the server for registration and picks the next step from the
 * reply. An OK result code asks the activity to consume the purchase and then reloads the product
 * list. Any other result code, or a fault, hides the loading overlay and shows an error dialog.
 * Closing that dialog sends a fresh registration for the same purchase through
 * RetryRegistrationListener, so a failure is retried each time the dialog closes.
 */
package com.velvitro.prod.apollo.scenes.billing;

import app.util.Logger;

import api.request.BillingTermCompleteRequest;
import api.response.BaseResponse;

import app.base.ui.BaseActivity;
import com.velvitro.prod.apollo.core.constant.ResultCode;

import com.android.billingclient.api.Purchase;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.net.response.ResponseBillingComplete;

class PurchaseRegistrationRequest extends BillingTermCompleteRequest {
    final TermBillingActivity activity;
    final Purchase purchase;

    PurchaseRegistrationRequest(TermBillingActivity activity, BaseActivity baseActivity, PurchaseData purchaseData, String nonageFlg,
            String rawData, Purchase purchase){
        super(baseActivity, purchaseData, nonageFlg, rawData);
        this.activity = activity;
        this.purchase = purchase;
    }

    @Override
    protected void onSuccess(BaseResponse response){
        handleRegisterResponse((ResponseBillingComplete) response);
    }

    @Override
    protected void handleFault(ResultCode resultCode){
        showRegisterFailure();
    }

    protected void handleRegisterResponse(ResponseBillingComplete response){
        // The result code is compared as an int against ResultCode.OK; consume and reload are both
        // only started here and finish asynchronously.
        if(response.resultCd == ResultCode.OK.getCode().intValue()) {
            Logger.logDebug("登録完了");
            TermBillingActivity.requestConsume(activity, purchase);
            Logger.logDebug("onRequestComplete initDisplay");
            TermBillingActivity.initDisplay(activity);
            return;
        }

        showRegisterFailure();
    }

    protected void showRegisterFailure(){
        Logger.logDebug("登録失敗");
        activity.hideLoading();
        
        activity.showPlainErrorDialog(activity.getText(R.string.alert_ignore_register).toString())
            .setCloseListener(new RetryRegistrationListener(this));

    }
}
