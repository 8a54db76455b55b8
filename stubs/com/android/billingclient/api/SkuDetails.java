// Stand-in for Play Billing's SkuDetails: a product read from its store JSON (productId, type, price,
// price_amount_micros, price_currency_code, title, description).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    /** Throws JSONException when the text is not a JSON object with a productId. */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.json = new JSONObject(jsonSkuDetails);
        json.getString("productId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return json.optString("productId");
    }

    /** "inapp" or "subs". */
    String getType() {
        // Package-private in this stub; public in Play Billing.
        return json.optString("type", BillingClient.SkuType.INAPP);
    }

    public String getTitle() {
        return json.optString("title");
    }

    /** The formatted price, e.g. "¥120". */
    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
