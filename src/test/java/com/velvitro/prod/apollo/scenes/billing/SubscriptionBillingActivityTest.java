/*
 * Opens the subscription screen from Main's route under a Japanese locale. Its tests check buying
 * a plan, switching plan, registering a plan the store already holds, the menu pages and the link
 * handling of its web pages. Plans are put into BillingStore as subscription products with one
 * offer each. The plan shown as joined is read through joinedMark, which names the drawable
 * resource set on the pass image. GameServer records each registration, while the store's owned
 * list shows whether a plan was acknowledged or replaced.
 */
package com.velvitro.prod.apollo.scenes.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.scenes.main.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.GameServer;
import testsupport.Accounts;
import testsupport.Harness;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class SubscriptionBillingActivityTest {

    static final String LIGHT = "com.velvitro.android.cocoppaplay.cocopass_light";
    static final String GREAT = "com.velvitro.android.cocoppaplay.cocopass_great";
    static final String HOME = "http://127.0.0.1/apollo/home";

    private MainActivity main;
    private Intent started;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        subscription(LIGHT, "¥480");
        subscription(GREAT, "¥980");
        main = Accounts.registeredMain();
    }

    /**
     * For example subscription(LIGHT, "¥480") adds a subs product with one offer, whose token is
     * offer- followed by LIGHT and whose single pricing phase shows ¥480.
     */
    static void subscription(String id, String price) throws Exception {
        BillingStore.addProductDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"title\":\"" + id
                + "\",\"subscriptionOfferDetails\":[{\"offerIdToken\":\"offer-" + id + "\",\"pricingPhases\":"
                + "[{\"formattedPrice\":\"" + price + "\",\"priceAmountMicros\":480000000,\"priceCurrencyCode\":\"JPY\"}]}]}");
    }

    private SubscriptionBillingActivity open() {
        Accounts.navigate(main, "app-api://subscriptionBilling?url=" + HOME + "&limit=0");
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscriptionBillingActivity.class.getName(), started.getComponent().getClassName());
        return Harness.launch(started);
    }

    /**
     * Returns 0 when the pass image has no drawable; otherwise it returns the resource id the
     * drawable was created from, which the tests compare with the joined drawables.
     */
    private static int joinedMark(SubscriptionBillingActivity screen) {
        ImageView mark = screen.findViewById(R.id.Common_CocoPassImage);
        return mark.getDrawable() == null ? 0 : shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void subscribesAndChangesPlanThroughTheStoreThenBackReturnsTheUrl() {
        SubscriptionBillingActivity screen = open();
        Button light = screen.findViewById(R.id.Common_PurchaseButtonYear);
        Button great = screen.findViewById(R.id.Common_PurchaseButtonMonth);
        // Once the store's details arrive, each button's label joins the plan name and its price:
        // the Year button shows Light and the Month button shows Great.
        assertTrue(Harness.pump(() -> light.getText().toString().equals("Light : ¥480")
                && great.getText().toString().equals("Great : ¥980"), PackBillingActivityTest.WAIT));

        BillingStore.succeedNextPurchase();
        light.performClick();
        // The plan just bought disables its own button and leaves the other plan available.
        assertTrue(Harness.pump(() -> !light.isEnabled() && great.isEnabled(), PackBillingActivityTest.WAIT));
        assertEquals(R.drawable.app_common_cocopass_light_join, joinedMark(screen));
        List<GameServer.Purchase> registered = GameServer.purchases();
        assertEquals(1, registered.size());
        assertEquals(LIGHT, registered.get(0).productId);
        assertEquals("subscription", registered.get(0).kind);
        // Subscriptions are acknowledged and stay owned, unlike the consumed packs.
        assertTrue(BillingStore.getOwnedPurchases().get(0).isAcknowledged());

        BillingStore.succeedNextPurchase();
        great.performClick();
        assertTrue(Harness.pump(() -> light.isEnabled() && !great.isEnabled(), PackBillingActivityTest.WAIT));
        assertEquals(R.drawable.app_common_cocopass_great_join, joinedMark(screen));
        assertEquals(GREAT, GameServer.purchases().get(1).productId);
        // After the switch the store owns only the Great plan, so the change replaced the Light
        // one.
        List<Purchase> owned = BillingStore.getOwnedPurchases();
        assertEquals(1, owned.size());
        assertEquals(GREAT, owned.get(0).getProducts().get(0));

        // Back finishes with RESULT_CANCELED, and Main still loads HOME from the result.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED,
                shadowOf(screen).getResultIntent());
        assertEquals(HOME, shadowOf(Accounts.page(main)).getLastLoadedUrl());
    }

    @Test
    public void menuButtonsOpenTheirPagesAndTheTermScreen() {
        SubscriptionBillingActivity screen = open();
        View term = screen.findViewById(R.id.Common_TermTitleLayout);
        assertTrue(Harness.pump(term::isShown, PackBillingActivityTest.WAIT));
        int[] buttons = {R.id.Common_MenuButton, R.id.Common_ActButton, R.id.Common_FundButton};
        // URL fragments expected of each button's page, in the same order as buttons.
        String[] pages = {"/billing/detail/info?", "html=asct", "html=asf"};
        for (int i = 0; i < buttons.length; i++) {
            View button = screen.findViewById(buttons[i]);
            assertTrue(button.isShown());
            button.performClick();
            ViewGroup root = screen.findViewById(R.id.Common_Container);
            // Each click adds a web view as the container's last child, and that view's last
            // loaded url is checked.
            String page = shadowOf((WebView) root.getChildAt(root.getChildCount() - 1)).getLastLoadedUrl();
            assertTrue(page, page.contains(pages[i]));
        }
        // The term title starts the term pass screen.
        term.performClick();
        assertEquals(TermBillingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSubscriptionTheStoreHoldsShowsJoinedAndTheRegisterButtonRegistersIt() {
        // The store already owns Great when the screen opens.
        Purchase held = BillingStore.addOwnedPurchase("com.velvitro.prod.apollo", GREAT, "subs");
        SubscriptionBillingActivity screen = open();
        Button register = screen.findViewById(R.id.Common_BillingButton);
        assertTrue(Harness.pump(() -> joinedMark(screen) == R.drawable.app_common_cocopass_great_join,
                PackBillingActivityTest.WAIT));
        // Holding the plan marks it as joined and disables its buy button, while the register
        // button is enabled so the plan can be sent to the server.
        assertTrue(register.isEnabled());
        assertFalse(((Button) screen.findViewById(R.id.Common_PurchaseButtonMonth)).isEnabled());
        register.performClick();
        // Registration reaches the server only after the tap, and it carries the held order id.
        assertTrue(Harness.pump(() -> GameServer.purchases().size() == 1, PackBillingActivityTest.WAIT));
        assertEquals(held.getOrderId(), GameServer.purchases().get(0).orderId);
        assertTrue(Harness.pump(() -> BillingStore.getOwnedPurchases().get(0).isAcknowledged(), PackBillingActivityTest.WAIT));
    }

    @Test
    public void aMailOrStoreLinkWithNoAppToOpenItLeavesTheScreenOpen() {
        SubscriptionBillingActivity screen = open();
        View menu = screen.findViewById(R.id.Common_MenuButton);
        assertTrue(Harness.pump(menu::isShown, PackBillingActivityTest.WAIT));
        menu.performClick();
        ViewGroup root = screen.findViewById(R.id.Common_Container);
        WebView page = (WebView) root.getChildAt(root.getChildCount() - 1);
        // Unresolvable intents now throw, as with no app installed; both links must still be
        // handled without finishing the screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:support@example.com"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "storeopen:;INV123"));
        assertFalse(screen.isFinishing());
    }
}
