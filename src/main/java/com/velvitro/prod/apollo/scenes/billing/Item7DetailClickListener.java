/*
 * On click, opens the item's detailUrl in the activity's non-dialog WebView; the listener is only
 * attached when detailUrl is non-empty.
 */
package com.velvitro.prod.apollo.scenes.billing;

import android.view.View;

class Item7DetailClickListener implements View.OnClickListener {
    final TermBillingActivity activity;
    final ProductTermItemData data;

    Item7DetailClickListener(TermBillingActivity activity, ProductTermItemData data){
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        TermBillingActivity.openUrl(activity, data.detailUrl, false);
    }
}
