/*
 * On click, logs at error level and starts the Google Play purchase flow with the SkuDetails that
 * skuDetailsMap holds for the item's productId; applyProductList fills the map before attaching
 * this listener.
 */
package com.velvitro.prod.apollo.scenes.billing;

import app.util.Logger;

import android.view.View;

import com.android.billingclient.api.SkuDetails;

class Item7PurchaseClickListener implements View.OnClickListener {
    final TermBillingActivity activity;
    final ProductTermItemData data;

    Item7PurchaseClickListener(TermBillingActivity activity, ProductTermItemData data){
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        Logger.logError("onClick btn7");
        TermBillingActivity.launchPurchase(activity, (SkuDetails)(TermBillingActivity.getSkuDetailsMap(activity).get(data.productId)));
    }
}
