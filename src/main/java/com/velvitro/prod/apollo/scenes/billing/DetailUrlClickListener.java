/*
 * Opens the item's detailUrl in the screen's non-dialog WebView on click; TermBillingActivity
 * attaches it only for a non-empty URL.
 */
package com.velvitro.prod.apollo.scenes.billing;

import android.view.View;

class DetailUrlClickListener implements View.OnClickListener {
    final TermBillingActivity activity;
    final ProductTermItemData data;

    DetailUrlClickListener(TermBillingActivity activity, ProductTermItemData data){
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        TermBillingActivity.openUrl(activity, data.detailUrl, false);
    }
}
