/*
 * Covers what the coin, pass and beginner-pack billing screens share, opening each from one Main
 * in turn. A purchase the store already holds when a screen connects is registered on the server
 * with that screen's kind and then consumed, once per screen. Both the screen's close button and
 * the back key finish the screen with a result that makes Main load BACK_URL.
 */
package com.velvitro.prod.apollo.scenes.billing;

import static com.velvitro.prod.apollo.scenes.billing.BillingScreens.BACK_URL;
import static com.velvitro.prod.apollo.scenes.billing.BillingScreens.ID;
import static com.velvitro.prod.apollo.scenes.billing.BillingScreens.holdPurchase;
import static com.velvitro.prod.apollo.scenes.billing.BillingScreens.open;
import static com.velvitro.prod.apollo.scenes.billing.BillingScreens.returnToMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingStore;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.scenes.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;
import testsupport.Harness;

/** What the three billing screens (coins, passes, beginner pack) share. */
@RunWith(RobolectricTestRunner.class)
public class BillingScreensTest {

    @Test
    public void heldPurchasesAreRegisteredAndConsumedOnConnectingOnce() throws Exception {
        MainActivity main = BillingScreens.openMain();
        // Each entry holds the route, the product id suffix the store holds, and the kind the
        // server should record for it.
        String[][] screens = {{"billing", "002", "coins"}, {"termBilling", "008", "term"}, {"beginnerBilling", "019", "beginner"}};
        for (String[] s : screens) {
            // The purchase is placed in the store before the screen opens, so the screen finds it
            // when it connects rather than through a buy click.
            holdPurchase(s[1]);
            FragmentActivity screen = open(main, s[0]);
            assertTrue(s[0], Harness.pump(() -> Harness.dialog(screen, "billingComplete") != null, 8000));
            assertTrue(BillingStore.getOwnedPurchases().isEmpty());
            GameServer.Purchase last = GameServer.purchases().get(GameServer.purchases().size() - 1);
            assertEquals(ID + s[1] + " " + s[2], last.productId + " " + last.kind);
        }
        // Exactly three purchase requests reached the server, so each held purchase was registered
        // once and never again after it was consumed.
        assertEquals(3, GameServer.paths().stream().filter(p -> p.contains("/purchase/")).count());
    }

    @Test
    public void backAndCloseReturnToMainWithTheUrl() throws Exception {
        MainActivity main = BillingScreens.openMain();
        String[] routes = {"billing", "termBilling", "beginnerBilling"};
        // The close button has a different id on each screen, in the same order as the routes.
        int[] closeButtons = {R.id.Billing_backBtn, R.id.close_button, R.id.backBtn};
        for (int i = 0; i < routes.length; i++) {
            String route = routes[i];
            FragmentActivity screen = open(main, route);
            screen.findViewById(closeButtons[i]).performClick();
            assertEquals(route, BACK_URL, returnToMain(main, screen));
            // A fresh screen is opened to check the back key, because the first one has already
            // finished.
            FragmentActivity again = open(main, route);
            again.onBackPressed();
            assertEquals(route, BACK_URL, returnToMain(main, again));
        }
    }
}
