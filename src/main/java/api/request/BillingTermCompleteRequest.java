/*
 * Posts a completed term purchase to the BILLING_TERM_COMPLETE endpoint as form fields. The
 * four-argument constructor stores the purchase details, the nonage flag and the raw data, and
 * buildFormParams flattens them into name-value pairs when the request is built. The class is
 * abstract, so it is used through a subclass.
 */
package api.request;

import com.velvitro.prod.apollo.scenes.billing.PurchaseData;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public abstract class BillingTermCompleteRequest extends ApiRequest {

    private PurchaseData purchaseData;
    private String nonageFlg;
    private String rawData;

    public BillingTermCompleteRequest(BaseActivity activity) {
        super(activity, ApiEndpoint.BILLING_TERM_COMPLETE);
    }

    /**
     * Emits ten pairs in a fixed order and reads every purchaseData field, so purchaseData must
     * already be set; only the four-argument constructor sets it. The purchaseState value goes out
     * under the name purchaseStatus.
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
     * Chains to the one-argument constructor first, so the endpoint is fixed before the fields are
     * stored.
     */
    public BillingTermCompleteRequest(BaseActivity activity, PurchaseData purchaseData, String nonageFlg, String rawData){
        this(activity);
        this.purchaseData = purchaseData;
        this.nonageFlg = nonageFlg;
        this.rawData = rawData;
    }
}
