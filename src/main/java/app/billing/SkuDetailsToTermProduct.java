/*
 * Wraps TermBillingActivity.createProductTermItem as a Function that converts each SkuDetails into
 * a term product item. Each call reuses the captured product list and Gson, for use in stream
 * mapping.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.velvitro.prod.apollo.scenes.billing.TermBillingActivity;

import java.util.ArrayList;
import java.util.function.Function;

public final class SkuDetailsToTermProduct implements Function {
    public final ArrayList productList;
    public final Gson gson;

    public SkuDetailsToTermProduct(ArrayList productList, Gson gson) {
        this.productList = productList;
        this.gson = gson;
    }

    @Override
    public final Object apply(Object skuDetails) {
        return TermBillingActivity.createProductTermItem(this.productList, this.gson, (SkuDetails) skuDetails);
    }
}
