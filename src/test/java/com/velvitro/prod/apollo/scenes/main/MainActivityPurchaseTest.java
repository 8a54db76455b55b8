/*
 * Drives MainActivity's purchase bridge through page navigations, with the test playing the page.
 * The page first asks for the prices of three product ids and gets them back as one javascript:
 * callback. It then buys each product in turn, checking that GameServer recorded the purchase with
 * its kind and that BillingStore ends each round with nothing owned. Product details are seeded
 * into BillingStore after Harness.reset. A purchase of an id with no seeded details must register
 * nothing.
 */
package com.velvitro.prod.apollo.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.android.billingclient.api.BillingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;
import testsupport.Accounts;
import testsupport.Harness;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPurchaseTest {

    static final String WEEKLY = "com.velvitro.cocoppaplay.weekly_coin01";
    static final String BEGINNER = "com.velvitro.android.cocoppaplay.019";
    static final String PACK = "com.velvitro.android.cocoppaplay.pack_tier01";
    /**
     * Time limit handed to Harness.pump for each asynchronous answer; the assertTrue around pump
     * fails if the condition never holds within it.
     */
    static final long WAIT = 30000;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        BillingStore.addSkuDetails(sku(WEEKLY, "¥120"));
        BillingStore.addSkuDetails(sku(BEGINNER, "¥610"));
        BillingStore.addSkuDetails(sku(PACK, "¥250"));
    }

    /**
     * Builds the SKU details JSON that BillingStore takes. Every product gets the same
     * price_amount_micros and JPY currency, so only the price string tells them apart, and the
     * title repeats the id.
     */
    static String sku(String id, String price) {
        return "{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"price\":\"" + price
                + "\",\"price_amount_micros\":120000000,\"price_currency_code\":\"JPY\",\"title\":\"" + id + "\"}";
    }

    @Test
    public void thePageGetsPricesAndEachPurchaseRegistersAtItsEndpoint() {
        MainActivity main = Accounts.registeredMain();
        WebView page = Accounts.page(main);
        // The item list is a JSON array, URI-encoded so its brackets and quotes survive as one
        // query value.
        Accounts.navigate(main, "app-api://request-purchase-item-prices?items="
                + Uri.encode("[\"" + WEEKLY + "\",\"" + BEGINNER + "\",\"" + PACK + "\"]"));
        // Prices come back in request order, as one array passed to a single page callback.
        String prices = "javascript:window.responsePurchaseItemPrices(['¥120','¥610','¥250']);";
        assertTrue(Harness.pump(() -> prices.equals(shadowOf(page).getLastLoadedUrl()), WAIT));

        String[][] purchases = {{WEEKLY, "weeklyCoin"}, {BEGINNER, "beginner"}, {PACK, "pack"}};
        for (int i = 0; i < purchases.length; i++) {
            // Blanking the last loaded URL makes the wait below see this round's
            // responsePurchase(true) rather than the identical one left by the previous round.
            page.loadUrl("about:blank");
            BillingStore.succeedNextPurchase();
            Accounts.navigate(main, "app-api://purchase-item/" + purchases[i][0]);
            assertTrue(Harness.pump(() -> "javascript:window.responsePurchase(true);"
                    .equals(shadowOf(page).getLastLoadedUrl()), WAIT));
            // GameServer.purchases() grows by one per round, so index i is this round's
            // registration and its kind.
            assertEquals(purchases[i][0], GameServer.purchases().get(i).productId);
            assertEquals(purchases[i][1], GameServer.purchases().get(i).kind);
            // An empty owned list after each round shows the bought item did not stay owned.
            assertTrue(BillingStore.getOwnedPurchases().isEmpty());
        }

        BillingStore.succeedNextPurchase();
        Accounts.navigate(main, "app-api://purchase-item/com.velvitro.cocoppaplay.unknown");
        // A condition that never holds makes pump just run for a second, giving an unwanted
        // registration time to show up before the count is checked.
        Harness.pump(() -> false, 1000);
        assertEquals(3, GameServer.purchases().size());
        assertTrue(BillingStore.getOwnedPurchases().isEmpty());
    }
}
