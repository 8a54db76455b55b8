/*
 * Buys term passes on the term screen that BillingScreens opens from Main. It also checks that a
 * failed server registration leaves the purchase owned until the error dialog's retry registers
 * and consumes it.
 */
package com.velvitro.prod.apollo.scenes.billing;

import static com.velvitro.prod.apollo.scenes.billing.BillingScreens.ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingStore;
import com.velvitro.prod.apollo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;
import testsupport.Harness;

@RunWith(RobolectricTestRunner.class)
public class TermBillingActivityTest {

    @Test
    public void buysAPassWhichThenShowsInUse() throws Exception {
        // openMain takes product suffixes, each followed by a price in yen. Here they become the
        // 7, 15 and 30 day buttons at ¥360, ¥600 and ¥980.
        TermBillingActivity t = BillingScreens.open(BillingScreens.openMain("008", 360, "009", 600, "010", 980), "termBilling");
        Button day7 = t.findViewById(R.id.term_7_payment_button);
        Button day15 = t.findViewById(R.id.term_15_payment_button);
        Button day30 = t.findViewById(R.id.term_30_payment_button);
        assertTrue(Harness.pump(() -> day30.getText().toString().equals("¥980"), 8000));
        assertEquals("¥360 ¥600", day7.getText() + " " + day15.getText());

        BillingStore.succeedNextPurchase();
        day7.performClick();
        assertTrue(Harness.pump(() -> Harness.dialog(t, "billingComplete") != null, 8000));
        // The registered product id ends with 008, the 7 day suffix, and its kind is term.
        assertEquals(ID + "008 term", GameServer.purchases().get(0).productId + " " + GameServer.purchases().get(0).kind);
        assertTrue(BillingStore.getOwnedPurchases().isEmpty());
        // Only the bought pass's button is disabled; the others stay available.
        assertTrue(Harness.pump(() -> !day7.isEnabled(), 8000));
        assertTrue(day15.isEnabled() && day30.isEnabled());
    }

    @Test
    public void aFailedRegistrationOffersARetry() throws Exception {
        TermBillingActivity t = BillingScreens.open(BillingScreens.openMain("009", 600), "termBilling");
        Button day15 = t.findViewById(R.id.term_15_payment_button);
        assertTrue(Harness.pump(() -> day15.getText().toString().equals("¥600"), 8000));
        // Every registration fails with this message until the message is cleared.
        GameServer.setPurchaseError("Registration is down.");
        BillingStore.succeedNextPurchase();
        day15.performClick();
        assertTrue(Harness.pump(() -> Harness.dialog(t, "errorDialog") != null, 8000));
        DialogFragment error = Harness.dialog(t, "errorDialog");
        assertTrue(GameServer.purchases().isEmpty());
        // The failed registration leaves the purchase owned and unconsumed in the store.
        assertEquals(1, BillingStore.getOwnedPurchases().size());

        GameServer.setPurchaseError(null);
        // The dialog's button retries with the same purchase, which now registers and is consumed.
        error.getDialog().findViewById(R.id.alert_button).performClick();
        assertTrue(Harness.pump(() -> Harness.dialog(t, "billingComplete") != null, 8000));
        assertEquals(ID + "009", GameServer.purchases().get(0).productId);
        assertTrue(BillingStore.getOwnedPurchases().isEmpty());
    }
}
