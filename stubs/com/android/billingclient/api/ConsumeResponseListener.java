// Stand-in for Play Billing's ConsumeResponseListener: gets the result of consumeAsync.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
