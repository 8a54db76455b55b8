package com.velvitro.prod.apollo.scenes.billing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.android.billingclient.api.BillingStore;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.scenes.main.MainActivity;

import org.robolectric.RuntimeEnvironment;

import testsupport.Harness;
import testsupport.MainPage;

/**
 * The billing tests' host part: an account on the stand-in server, Main logged in on it, the
 * store's products, and billing screens opened and closed through Main as its page does.
 */
final class BillingScreens {
    /**
     * Product ids are this prefix plus a suffix such as "008"; assertions compare the server's
     * recorded productId with ID + suffix.
     */
    static final String ID = "com.velvitro.android.cocoppaplay.";
    /** The stand-in server's pages, as the app's setting names it. */
    static final String BASE = MainPage.site();
    /** The page Main shows again when a billing screen returns. */
    static final String BACK_URL = BASE + "show/home/index";

    private BillingScreens() {
    }

    /** A fresh app with a registered account whose store knows the products (id suffix, yen). */
    static MainActivity openMain(Object... storeProducts) throws Exception {
        Harness.reset();
        MainPage.register("Ann");
        // Products come in pairs (suffix, yen), so the count must be even; an odd count reads past
        // the array's end. For example, 360 gives the price "¥360" and 360000000 micros.
        for (int i = 0; i < storeProducts.length; i += 2) {
            BillingStore.addSkuDetails("{\"productId\":\"" + ID + storeProducts[i] + "\",\"type\":\"inapp\",\"price\":\"¥"
                    + storeProducts[i + 1] + "\",\"price_amount_micros\":" + storeProducts[i + 1] + "000000,"
                    + "\"price_currency_code\":\"JPY\",\"title\":\"t\",\"description\":\"d\"}");
        }
        MainActivity main = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Drains every start Main made while launching, so the awaitStarted in open sees only the
        // billing screen.
        while (Harness.nextStarted() != null) {
            // Main's own starts are not under test
        }
        return main;
    }

    /** Gives the store a purchase of the product that nothing registered or consumed yet. */
    static void holdPurchase(String idSuffix) {
        BillingStore.addOwnedPurchase(RuntimeEnvironment.getApplication().getPackageName(), ID + idSuffix, "inapp");
    }

    /** Opens the billing screen of Main's app-api route (may carry a query) as the page's link does. */
    static <T extends Activity> T open(MainActivity main, String route) {
        // A route that already has a query gets "&", one without gets "?". The back URL is encoded
        // so its slashes and query stay inside the url parameter.
        main.handleInternalUrl(web(main), "app-api://" + route + (route.contains("?") ? "&" : "?") + "url="
                + Uri.encode(BACK_URL) + "&limit=0");
        return Harness.launch(Harness.awaitStarted(3000));
    }

    /** Hands the finished screen's result to Main; returns the URL Main's page loads then. */
    static String returnToMain(MainActivity main, Activity screen) {
        assertTrue(screen.isFinishing());
        // Blanks the page first, so the URL read afterwards can only come from handling the
        // result.
        web(main).loadUrl("about:blank");
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return shadowOf(web(main)).getLastLoadedUrl();
    }

    /** The URL the web view loaded last, or null without one. */
    static String loaded(WebView view) {
        return view == null ? null : shadowOf(view).getLastLoadedUrl();
    }

    private static WebView web(MainActivity main) {
        return main.findViewById(R.id.content_web_view);
    }
}
