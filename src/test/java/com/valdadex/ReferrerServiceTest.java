package com.valdadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.velvitro.prod.apollo.core.AppDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.GameServer;

/**
 * The system's part: broadcasts go to ReferrerReceiver as the manifest registers it, and each
 * service start (the receiver's, then the senders' reports) is handed to ReferrerService. The
 * senders post to the stand-in server's collector, at the address of the app's setting.
 */
@RunWith(RobolectricTestRunner.class)
// A plain Application: AppDelegate would start its own boot reports beside the ones these tests hand in.
@Config(application = android.app.Application.class)
public class ReferrerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SeedDBHelper db = new SeedDBHelper(app);
    private final String pkg = app.getPackageName();
    private String referrerUrl;
    private String billingUrl;

    @Before
    public void setUp() {
        GameServer.start();
        // The senders' URLs are static fields; they are saved here and put back in tearDown so
        // later tests see the app's values.
        referrerUrl = ReferrerSender.URL;
        billingUrl = BillingSender.URL;
        // Both senders post to the test server's collector path under the app's cookie URL.
        ReferrerSender.URL = AppDelegate.getEnvConfig().getCookieUrl() + "/collector/";
        BillingSender.URL = ReferrerSender.URL;
    }

    @After
    public void tearDown() {
        ReferrerSender.URL = referrerUrl;
        BillingSender.URL = billingUrl;
        GameServer.stop();
    }

    @Test
    public void installReferrerIsStoredOnceSentAndMarkedSent() throws Exception {
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        Intent report = awaitReport();
        assertEquals("com.valdadex.action.SEND_COMPLETED", report.getAction());
        start(report);
        // The two-argument call returns the row even once it is sent; the one-argument call
        // returns nothing after that.
        assertEquals("1", db.getLatestReferrer(pkg, true).get("sent"));
        assertTrue(db.getLatestReferrer(pkg).isEmpty());

        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        // A second identical referrer broadcast adds no row.
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "mst_referrer"));
    }

    @Test
    public void aRefusedOrUnreachedSendLeavesItUnsentForTheNextBoot() throws Exception {
        // The collector refuses an empty referrer, which comes back as SEND_FAILED and leaves the
        // row unsent.
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", ""));
        Intent report = awaitReport();
        assertEquals("com.valdadex.action.SEND_FAILED", report.getAction());
        start(report);
        assertEquals("0", db.getLatestReferrer(pkg, true).get("sent"));

        GameServer.stop(); // the next app start reaches no collector
        ReferrerSender boot = new ReferrerSender(app); // as the next app start would
        boot.start();
        // join waits until the sender's thread has finished before its service starts are read.
        boot.join();
        // The sender's first service start is handed to the service; the report after it is the
        // failure.
        start(awaitReport());
        assertEquals("com.valdadex.action.SEND_FAILED", awaitReport().getAction());
        assertEquals("0", db.getLatestReferrer(pkg, true).get("sent"));
    }

    @Test
    public void billingBroadcastStoresItsPurchasesOnceAndSendsThem() throws Exception {
        String signed = "{\"nonce\":7,\"orders\":["
                + "{\"orderId\":\"GPA.1\",\"productId\":\"coin_100\",\"purchaseTime\":1700000000000,\"purchaseState\":0},"
                + "{\"orderId\":\"GPA.2\",\"productId\":\"coin_500\",\"purchaseTime\":1700000001000,\"purchaseState\":0}]}";
        Intent notify = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", signed);
        broadcast(notify);
        // One SEND_BILLING_COMPLETED report comes for each order: two orders, two reports.
        for (int i = 0; i < 2; i++) {
            Intent report = awaitReport();
            assertEquals("com.valdadex.action.SEND_BILLING_COMPLETED", report.getAction());
            start(report);
        }
        assertTrue(db.getUnsendBillings(pkg).isEmpty());
        broadcast(notify); // the store sends it again until the app confirms it
        // The repeated notification adds no rows: the table still holds one per order.
        assertEquals(2, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "trn_billing"));
    }

    /** Sends the broadcast and hands the service start it causes to the service. */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Runs the main looper so the receiver handles the broadcast and starts the service before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        start(started);
    }

    private void start(Intent intent) {
        // Robolectric does not run a started service by itself; this creates it and delivers the
        // intent with flags 0 and start ID 1.
        Robolectric.buildService(ReferrerService.class, intent).create().startCommand(0, 1);
    }

    /** Waits for the next service start, made by a sender's thread. */
    private Intent awaitReport() throws InterruptedException {
        // Polls 1000 times at 10 ms, about 10 seconds, because the senders run on their own
        // threads.
        for (int i = 0; i < 1000; i++) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no report");
    }
}
