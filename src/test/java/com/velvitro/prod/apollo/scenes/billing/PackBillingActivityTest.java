/*
 * Drives the pack purchase screen as Main opens it from a web route, with prices and owned
 * purchases put into BillingStore and registrations read back from GameServer. Each test opens the
 * screen through open(), which also keeps the start intent and the controller, so a result can be
 * handed back to Main and tearDown can end the screen. Rows of the RecyclerView come from row(),
 * which scrolls the list when a row is not laid out yet. shown() or Harness.pump poll until the
 * row appears. Afterwards Main's page shows whether the returned url was loaded or the page was
 * reloaded.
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

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.squareup.picasso.PicassoProvider;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.scenes.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.GameServer;
import testsupport.Accounts;
import testsupport.Harness;

@RunWith(RobolectricTestRunner.class)
public class PackBillingActivityTest {

    /**
     * Store product ids of the two packs: row 1 of the list buys the first, and row 2 shows the
     * second's price.
     */
    static final String TIER01 = "com.velvitro.android.cocoppaplay.pack_tier01";
    static final String TIER02 = "com.velvitro.android.cocoppaplay.pack_tier02";
    static final String COMPLETE = "billing/android/purchase/completeForPack";

    /**
     * Longest time, in milliseconds, that each pump waits for its condition; the other billing
     * tests reuse it.
     */
    static final long WAIT = 30000;

    private MainActivity main;
    private Intent started;
    private ActivityController<PackBillingActivity> controller;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        // Android creates the manifest's providers as the app starts (Picasso's gives it the
        // context); Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Added before Main opens the screen, so the store already holds both products when the
        // screen asks for them.
        BillingStore.addSkuDetails(sku(TIER01, "¥250"));
        BillingStore.addSkuDetails(sku(TIER02, "¥610"));
        main = Accounts.registeredMain();
    }

    /**
     * For example sku(TIER01, "¥250") yields an inapp product whose productId and title are TIER01
     * and whose price text is ¥250; the remaining fields are the same for every product.
     */
    static String sku(String id, String price) {
        return "{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"price\":\"" + price
                + "\",\"price_amount_micros\":250000000,\"price_currency_code\":\"JPY\",\"title\":\"" + id + "\"}";
    }

    private PackBillingActivity open() {
        // Hands Main the route its page would follow; Main starts the pack screen from it, and the
        // intent is kept for receiveResult later.
        Accounts.navigate(main, "app-api://packBilling?url=http://127.0.0.1/apollo/home&limit=0");
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(PackBillingActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the screen through create, start, resume and visible; window focus is then
        // given, as a shown screen would have it.
        controller = Robolectric.buildActivity(PackBillingActivity.class, started).setup().windowFocusChanged(true);
        return controller.get();
    }

    /** Android pauses and destroys the finished screen (Main reads whether it is in front). */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The list's row at the position, the list scrolled to it as the player would; null until laid out. */
    private static View row(PackBillingActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.package_options);
        View row = list.getLayoutManager().findViewByPosition(position);
        // When the row is off screen the list is scrolled but null is still returned, so a polling
        // caller finds the row on a later try, once layout has run.
        if (row == null) {
            list.scrollToPosition(position);
        }
        return row;
    }

    private static View shown(PackBillingActivity screen, int position) {
        // A one-element array lets the lambda hand out the row it found, since a lambda can only
        // capture effectively final locals.
        View[] row = new View[1];
        assertTrue(Harness.pump(() -> (row[0] = row(screen, position)) != null, WAIT));
        return row[0];
    }

    private static long completions() {
        return GameServer.paths().stream().filter(COMPLETE::equals).count();
    }

    @Test
    public void buysAPackAndTheBannerCloseReturnsItsUrl() {
        PackBillingActivity screen = open();
        // Waiting for the second pack's price ensures the list holds its prices before the first
        // pack's row is used.
        assertTrue(Harness.pump(() -> row(screen, 2) != null
                && Harness.texts(row(screen, 2)).contains("¥610"), WAIT));
        View pack = shown(screen, 1);
        assertEquals("Starter pack\n200 coins and a dress", Harness.texts(pack).get(0));
        View detail = pack.findViewById(R.id.detail_panel);
        // The detail panel toggles: the first click shows it and the second hides it.
        pack.findViewById(R.id.button_toggle_detail).performClick();
        assertTrue(detail.isShown());
        pack.findViewById(R.id.button_toggle_detail).performClick();
        assertFalse(detail.isShown());

        // Makes the store complete the buy click that follows.
        BillingStore.succeedNextPurchase();
        pack.findViewById(R.id.button_buy).performClick();
        assertTrue(Harness.pump(() -> Harness.dialog(screen, "billingComplete") != null, WAIT));
        assertEquals(TIER01, GameServer.purchases().get(0).productId);
        // Once the pack is registered, the store holds no purchase, so the pack was consumed.
        assertTrue(BillingStore.getOwnedPurchases().isEmpty());
        // After one purchase the first pack's buy button turns disabled.
        assertTrue(Harness.pump(() -> row(screen, 1) != null
                && !row(screen, 1).findViewById(R.id.button_buy).isEnabled(), WAIT));

        // Row 0 holds the banner. Its close button finishes the screen with a result that names
        // the url for Main to show.
        View close = shown(screen, 0).findViewById(R.id.button_banner_close);
        assertTrue(Harness.pump(close::isShown, WAIT));
        close.performClick();
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getBooleanExtra("closePopup", false));
        assertTrue(result.getStringExtra("url").endsWith("/apollo/show/home/index"));
        // Main gets the result as RESULT_CANCELED and still loads the url in its extras.
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, result);
        assertEquals(result.getStringExtra("url"), shadowOf(Accounts.page(main)).getLastLoadedUrl());
    }

    @Test
    public void aPackTheStoreHoldsIsRegisteredAndConsumedOnceOnOpening() {
        // A purchase the store already owns before the screen opens.
        Purchase held = BillingStore.addOwnedPurchase("com.velvitro.prod.apollo", TIER02, "inapp");
        PackBillingActivity screen = open();
        assertTrue(Harness.pump(() -> Harness.dialog(screen, "billingComplete") != null, WAIT));
        assertTrue(Harness.pump(() -> row(screen, 2) != null
                && !row(screen, 2).findViewById(R.id.button_buy).isEnabled(), WAIT));
        assertEquals(held.getOrderId(), GameServer.purchases().get(0).orderId);
        assertTrue(BillingStore.getOwnedPurchases().isEmpty());
        // The completion path is requested exactly once for the held purchase.
        assertEquals(1, completions());

        screen.findViewById(R.id.button_close).performClick();
        assertTrue(screen.isFinishing());
        // The reload count is taken before the result arrives, so closing must add exactly one
        // reload of Main's page.
        int reloads = shadowOf(Accounts.page(main)).getReloadInvocations();
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, shadowOf(screen).getResultIntent());
        assertEquals(reloads + 1, shadowOf(Accounts.page(main)).getReloadInvocations());
    }

    @Test
    public void aMailOrStoreLinkWithNoAppToOpenItLeavesTheScreenOpen() {
        PackBillingActivity screen = open();
        assertTrue(Harness.pump(() -> screen.findViewById(R.id.stage_layout).getVisibility() == View.VISIBLE, WAIT));
        screen.findViewById(R.id.detail_stage_button).performClick();
        ViewGroup content = screen.findViewById(android.R.id.content);
        WebView page = (WebView) content.getChildAt(content.getChildCount() - 1);
        // Robolectric now throws ActivityNotFoundException for intents no activity resolves, as on
        // a device with no mail or store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Both links still count as handled, and the screen is left open.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:support@example.com"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "storeopen:;INV123"));
        assertFalse(screen.isFinishing());
    }
}
