/*
 * Buys the beginner pack through BeginnerBillingActivity opened from Main, with the store pricing
 * product 019 at 480 yen. The screen takes its text and banner from the route's query and its
 * price from the store. After a successful purchase the server records it as a beginner purchase,
 * the store no longer holds it, and the buy button turns off.
 */
package com.velvitro.prod.apollo.scenes.billing;

import static com.velvitro.prod.apollo.scenes.billing.BillingScreens.ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingStore;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.scenes.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;
import testsupport.Harness;

@RunWith(RobolectricTestRunner.class)
public class BeginnerBillingActivityTest {

    @Test
    public void buysThePackOnceWhileTheServerAllowsIt() throws Exception {
        MainActivity main = BillingScreens.openMain("019", 480);
        // The banner URL is encoded so that its own slashes and colon stay inside the single
        // bannerImageUrl query value.
        BeginnerBillingActivity b = BillingScreens.open(main, "beginnerBilling?shopText=First%20pack&bannerImageUrl="
                + Uri.encode(BillingScreens.BASE + "img/beginner/banner.png"));
        Button buy = b.findViewById(R.id.purchaseButton);
        // The price on the button comes from the store's product details, so the test waits until
        // they arrive.
        assertTrue(Harness.pump(() -> buy.getText().toString().equals("¥480"), 8000));
        assertTrue(buy.isEnabled());
        assertEquals("First pack", ((TextView) b.findViewById(R.id.shopTextView)).getText().toString());
        ImageView banner = b.findViewById(R.id.bannerImageView);
        assertTrue(Harness.pump(() -> banner.getDrawable() != null, 8000));

        // Without this call the store's purchase flow ends unpaid, as BillingActivityTest shows.
        BillingStore.succeedNextPurchase();
        buy.performClick();
        assertTrue(Harness.pump(() -> Harness.dialog(b, "billingComplete") != null, 8000));
        assertEquals(ID + "019 beginner", GameServer.purchases().get(0).productId + " " + GameServer.purchases().get(0).kind);
        // An empty owned list means the purchase was consumed after it was registered on the
        // server.
        assertTrue(BillingStore.getOwnedPurchases().isEmpty());
        // the server now says canBilling 0: the pack can no longer be bought
        assertTrue(Harness.pump(() -> !buy.isEnabled(), 8000));
    }
}
