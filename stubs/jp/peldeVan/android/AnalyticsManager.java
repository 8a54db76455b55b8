// Stand-in for the F.O.X SDK's AnalyticsManager (jp.peldeVan.android): sends nothing, records calls in AdManager.calls.
package jp.peldeVan.android;

import android.content.Context;

/** Sessions, events and user info, in the argument lists the app and the ANE functions use. */
public final class AnalyticsManager {

    private AnalyticsManager() {}

    public static void sendStartSession(Context context) {
        AdManager.record("sendStartSession");
    }

    public static void sendEvent(Context context, String affiliateId, String sourceId, String eventType, int revenue) {
        AdManager.record("sendEvent", affiliateId, sourceId, eventType, revenue);
    }

    public static void sendEvent(Context context, String eventName, String orderId, String sku, String itemName,
            String currency, double price, int quantity) {
        AdManager.record("sendEvent", eventName, orderId, sku, itemName, currency, price, quantity);
    }

    public static void sendEvent(Context context, String affiliateId, String sourceId, String eventType,
            String productId, String currencyCode, String price, double priceLocal, int quantity, String uid) {
        AdManager.record("sendEvent", affiliateId, sourceId, eventType, productId, currencyCode, price, priceLocal,
                quantity, uid);
    }

    public static void sendUserInfo(Context context, String affiliateId, String sourceId, String uid,
            String firstName, String lastName, String gender) {
        AdManager.record("sendUserInfo", affiliateId, sourceId, uid, firstName, lastName, gender);
    }
}
