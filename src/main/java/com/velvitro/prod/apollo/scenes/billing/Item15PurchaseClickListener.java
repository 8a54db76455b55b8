/*
 * Starts the Google Play purchase flow for the item: it looks up the item's SkuDetails by
 * productId in the activity's skuDetailsMap, which applyProductList fills before attaching this
 * listener.
 */
package com.velvitro.prod.apollo.scenes.billing;

import android.view.View;

import com.android.billingclient.api.SkuDetails;

class Item15PurchaseClickListener implements View.OnClickListener {
    final TermBillingActivity activity;
    final ProductTermItemData data;

    Item15PurchaseClickListener(TermBillingActivity activity, ProductTermItemData data){
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        TermBillingActivity.launchPurchase(activity, (SkuDetails)TermBillingActivity.getSkuDetailsMap(activity).get(data.productId));
    }
}
