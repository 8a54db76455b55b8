/*
 * Reports a finished weekly-coin purchase to the BILLING_WEEKLY_COIN_COMPLETE endpoint. The
 * four-argument constructor captures the purchase, the nonage flag and the raw payload, and
 * buildFormParams turns them into form pairs when the request is built.
 */
package api.request;

import com.velvitro.prod.apollo.scenes.billing.PurchaseData;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Same parameters as BillingTermCompleteRequest, but posted to the weekly-coin completion endpoint.
 */
public abstract class WeeklyCoinBillingRequest extends ApiRequest {

    private PurchaseData purchaseData;
    private String nonageFlg;
    private String rawData;

    public WeeklyCoinBillingRequest(BaseActivity activity) {
        super(activity, ApiEndpoint.BILLING_WEEKLY_COIN_COMPLETE);
    }

    /**
     * Reads every purchaseData field, so this works only after the four-argument constructor has
     * run. Ten pairs are added in fixed order, and purchaseState is sent as purchaseStatus.
     */
    @Override
    protected List buildFormParams() {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("orderId", this.purchaseData.orderId));
        params.add(new BasicNameValuePair("packageName", this.purchaseData.packageName));
        params.add(new BasicNameValuePair("productId", this.purchaseData.productId));
        params.add(new BasicNameValuePair("purchaseTime", this.purchaseData.purchaseTime));
        params.add(new BasicNameValuePair("purchaseStatus", this.purchaseData.purchaseState));
        params.add(new BasicNameValuePair("developerPayload", this.purchaseData.developerPayload));
        params.add(new BasicNameValuePair("purchaseToken", this.purchaseData.purchaseToken));
        params.add(new BasicNameValuePair("signature", this.purchaseData.signature));
        params.add(new BasicNameValuePair("nonageFlg", this.nonageFlg));
        params.add(new BasicNameValuePair("rawData", this.rawData));
        return params;
    }


    /**
     * Delegates to the one-argument constructor so the endpoint is bound, then stores the purchase
     * fields that buildFormParams reads later.
     */
    public WeeklyCoinBillingRequest(BaseActivity activity, PurchaseData purchaseData, String nonageFlg, String rawData){
        this(activity);
        this.purchaseData = purchaseData;
        this.nonageFlg = nonageFlg;
        this.rawData = rawData;
    }
}
