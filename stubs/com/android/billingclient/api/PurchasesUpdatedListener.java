// Stand-in for Play Billing's PurchasesUpdatedListener: gets the outcome of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null unless the flow bought something. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
