// Stand-in for Play Billing's ProductDetails: a product read from its store JSON (productId, type, title, and
// for a subscription subscriptionOfferDetails: offerIdToken and pricingPhases with formattedPrice,
// priceAmountMicros, priceCurrencyCode).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    private final JSONObject json;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    /** Throws JSONException when the text is not a JSON object with a productId. */
    ProductDetails(String jsonString) throws JSONException {
        this.json = new JSONObject(jsonString);
        json.getString("productId");
        JSONArray offers = json.optJSONArray("subscriptionOfferDetails");
        if (offers == null) {
            subscriptionOfferDetails = null;
        } else {
            subscriptionOfferDetails = new ArrayList<>();
            for (int i = 0; i < offers.length(); i++) {
                subscriptionOfferDetails.add(new SubscriptionOfferDetails(offers.getJSONObject(i)));
            }
        }
    }

    public String getProductId() {
        return json.optString("productId");
    }

    /** "inapp" or "subs". */
    String getProductType() {
        // Package-private in this stub; public in Play Billing.
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    /** The offers of a subscription; null for a product that is not one. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    /** One way to buy a subscription: its token and price phases. */
    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(JSONObject json) throws JSONException {
            this.offerToken = json.optString("offerIdToken");
            this.pricingPhases = new PricingPhases(json.optJSONArray("pricingPhases"));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    /** The price phases of an offer, in order. */
    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList = new ArrayList<>();

        PricingPhases(JSONArray phases) throws JSONException {
            for (int i = 0; phases != null && i < phases.length(); i++) {
                pricingPhaseList.add(new PricingPhase(phases.getJSONObject(i)));
            }
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    /** One price phase of an offer. */
    public static final class PricingPhase {
        private final JSONObject json;

        PricingPhase(JSONObject json) {
            this.json = json;
        }

        /** The formatted price, e.g. "¥480". */
        public String getFormattedPrice() {
            return json.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }
    }
}
