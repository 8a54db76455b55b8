package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's ConsumeResponseListener: gets the result of consumeAsync.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
