/*
 * Retries purchase registration when the error dialog closes, by sending a new request for the
 * same activity and purchase through submitPurchase.
 */
package com.velvitro.prod.apollo.scenes.billing;

import app.dialog.CloseListener;

class RetryRegistrationListener implements CloseListener {
    final PurchaseRegistrationRequest registration;

    RetryRegistrationListener(PurchaseRegistrationRequest registration){
        this.registration = registration;
    }

    @Override
    public void close(){
        TermBillingActivity.submitPurchase(registration.activity, registration.purchase);
    }
}
