/*
 * Opens the piggy bank purchase screen from Main's route and follows one bank from its shown
 * price, through a cancelled tap and a completed purchase, to the close that hands the url back to
 * Main. Prices come from BillingStore, and registrations are read back from GameServer.
 */
package com.velvitro.prod.apollo.scenes.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingStore;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.scenes.main.MainActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;
import testsupport.Accounts;
import testsupport.Harness;

@RunWith(RobolectricTestRunner.class)
public class PiggyBankBillingActivityTest {

    static final String PIGGY = "com.velvitro.android.cocoppaplay.piggy_bank01";
    static final String HOME = "http://127.0.0.1/apollo/home";

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        // Reuses the pack test's product JSON, so the bank is an inapp product priced at ¥360.
        BillingStore.addSkuDetails(PackBillingActivityTest.sku(PIGGY, "¥360"));
    }

    @Test
    public void mainOpensItAPiggyBankIsBoughtOnceAndCloseReturnsTheUrl() {
        MainActivity main = Accounts.registeredMain();
        Accounts.navigate(main, "app-api://piggyBankBilling?url=" + HOME + "&limit=0");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PiggyBankBillingActivity.class.getName(), started.getComponent().getClassName());
        PiggyBankBillingActivity screen = Harness.launch(started);
        View list = screen.findViewById(R.id.piggy_bank_list);
        // Once the price shows, the list's texts are checked in order: three status lines, then
        // the price.
        assertTrue(Harness.pump(() -> Harness.texts(list).contains("¥360"), PackBillingActivityTest.WAIT));
        assertEquals(Arrays.asList("貯まったコイン: 800枚", "割る価格: 500コイン分", "購入できます", "¥360"),
                Harness.texts(list));

        screen.findViewById(R.id.piggy_bank_buy_button).performClick(); // the player cancels
        BillingStore.succeedNextPurchase();
        // Only this second tap completes, so two taps lead to a single registration.
        screen.findViewById(R.id.piggy_bank_buy_button).performClick();
        assertTrue(Harness.pump(() -> Harness.dialog(screen, "billingComplete") != null, PackBillingActivityTest.WAIT));
        // After the purchase the status line changes and the buy button is disabled, so the bank
        // can be bought once.
        assertTrue(Harness.pump(() -> Harness.texts(list).contains("購入できません"), PackBillingActivityTest.WAIT));
        assertTrue(!((Button) screen.findViewById(R.id.piggy_bank_buy_button)).isEnabled());
        assertEquals(1, GameServer.purchases().size());
        assertEquals(PIGGY, GameServer.purchases().get(0).productId);
        // The server records the purchase with kind piggyBank.
        assertEquals("piggyBank", GameServer.purchases().get(0).kind);
        assertTrue(BillingStore.getOwnedPurchases().isEmpty());

        screen.findViewById(R.id.piggy_bank_close_button).performClick();
        assertTrue(screen.isFinishing());
        // Main loads HOME, the url passed in the route.
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, shadowOf(screen).getResultIntent());
        assertEquals(HOME, shadowOf(Accounts.page(main)).getLastLoadedUrl());
    }
}
