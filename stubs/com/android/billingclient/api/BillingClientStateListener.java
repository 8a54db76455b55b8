package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingClientStateListener: told when the client is set up.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
