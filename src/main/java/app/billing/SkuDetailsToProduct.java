/*
 * Turns BillingActivity.createProductItemData into a Function that maps each SkuDetails to a
 * product item. The same product list and Gson instance are passed on every call, which suits a
 * stream map.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.velvitro.prod.apollo.scenes.billing.BillingActivity;

import java.util.ArrayList;
import java.util.function.Function;

public final class SkuDetailsToProduct implements Function {
    public final ArrayList productList;
    public final Gson gson;

    public SkuDetailsToProduct(ArrayList productList, Gson gson) {
        this.productList = productList;
        this.gson = gson;
    }

    @Override
    public final Object apply(Object skuDetails) {
        return BillingActivity.createProductItemData(this.productList, this.gson, (SkuDetails) skuDetails);
    }
}
