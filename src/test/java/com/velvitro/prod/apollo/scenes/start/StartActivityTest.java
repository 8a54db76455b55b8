/*
 * Exercises StartActivity's tap flow against GameServer: the update-check request, the optional
 * and forced update dialogs, the error dialog, the consent dialogs and the choice of domain, each
 * ending in which screen, if any, the app starts next. Dialogs are found by fragment tag through
 * awaitDialog, which pumps the main looper in real time until Harness.dialog sees the fragment
 * added or 8000 ms pass. Because the domain test rewrites the env config's "domain" property
 * through reflection, setUp saves that property and tearDown restores it and sets the domain index
 * back to 0, so later tests talk to the default domain again.
 */
package com.velvitro.prod.apollo.scenes.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import app.config.PreferenceKey;
import app.util.CertStore;
import app.util.CookieStore;
import app.util.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.scenes.main.MainActivity;
import com.velvitro.prod.apollo.scenes.register.RegistStartActivity;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.GameServer;
import testsupport.Harness;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The original comma-separated domain list, read before any test changes it.
     */
    private String domains;

    @Before
    public void setUp() {
        Harness.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        domains = env().getProperty("domain");
    }

    @After
    public void tearDown() {
        // Restores the list even when a test failed halfway, because @After always runs.
        env().setProperty("domain", domains);
        // The spinner in the domain test moves the index, and Harness.reset() of the next test
        // would set it only after this class's setUp had read the property.
        AppDelegate.getEnvConfig().setDomainIndex(0);
    }

    private static Properties env() {
        try {
            // Reads the private "properties" field of the Settings object that AppDelegate
            // returns; the reference is the object the app itself reads, so setProperty on it
            // changes the app's domains.
            Field f = Settings.class.getDeclaredField("properties");
            f.setAccessible(true);
            return (Properties) f.get(AppDelegate.getEnvConfig());
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails the test at once rather than leaving a null
            // Properties.
            throw new IllegalStateException(e);
        }
    }

    private static StartActivity launch() {
        return Harness.launch(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
    }

    private static DialogFragment awaitDialog(StartActivity start, String tag) {
        // The result of pump is ignored: on timeout dialog() returns null, and the callers assert
        // on that.
        Harness.pump(() -> Harness.dialog(start, tag) != null, 8000);
        return Harness.dialog(start, tag);
    }

    private static void tap(StartActivity start) {
        start.findViewById(R.id.button_tap).performClick();
    }

    @Test
    public void tapChecksForUpdateAndAnOptionalUpdateGoesOnWhenClosed() {
        // With these versions the check offers an update the user may skip, as the visible No
        // button used below shows.
        GameServer.setVersions("1.1", "1.0");
        StartActivity start = launch();
        tap(start);
        DialogFragment rate = awaitDialog(start, "updateCheck");
        assertNotNull(rate);
        // lastPath and lastFields show which request the tap sent and that it carried versionName.
        assertEquals("start/android/update/check", GameServer.lastPath());
        assertNotNull(GameServer.lastFields().get("versionName"));
        // While the dialog is up, nothing may be started.
        assertNull(Harness.nextStarted());
        rate.getDialog().findViewById(R.id.alert_button_no).performClick();
        Intent next = Harness.awaitStarted(3000);
        // No certificate stored: the app goes to registration.
        assertEquals(RegistStartActivity.class.getName(), next.getComponent().getClassName());
        // Closing the dialog still lets the flow store the web version before moving on.
        assertNotNull(CookieStore.getStringPref(PreferenceKey.WEB_VERSION));
    }

    @Test
    public void noUpdateGoesOnAForcedOneHasNoWayPastAndAnErrorShowsTheMessage() throws Exception {
        // With GameServer's default state after reset, the tap goes straight on to some screen.
        StartActivity start = launch();
        tap(start);
        assertNotNull(Harness.awaitStarted(8000));

        // These versions give the forced form: not cancelable and with the No button gone, so the
        // user has no way past it.
        GameServer.setVersions("2.0", "1.5");
        start = launch();
        tap(start);
        DialogFragment rate = awaitDialog(start, "updateCheck");
        assertNotNull(rate);
        assertFalse(rate.isCancelable());
        assertEquals(View.GONE, rate.getDialog().findViewById(R.id.alert_button_no).getVisibility());
        // A condition that is never true just runs the looper for 300 ms of real time, giving any
        // start a chance to appear before the null check.
        Harness.pump(() -> false, 300);
        assertNull(Harness.nextStarted());

        // The error text from the server is shown as it is, found by walking the dialog's visible
        // text views.
        GameServer.setUpdateError("Under maintenance until 12:00.");
        start = launch();
        tap(start);
        DialogFragment error = awaitDialog(start, "errorDialog");
        assertNotNull(error);
        assertTrue(Harness.texts(error.getDialog().getWindow().getDecorView())
                .contains("Under maintenance until 12:00."));
        assertNull(Harness.nextStarted());

        // A server that answers with an empty body: the network error.
        GameServer.stop();
        // The domain has the form host:port, and the empty server takes the port, the second part,
        // that the app already requests.
        String domain = AppDelegate.getEnvConfig().getDomain();
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(domain.split(":")[1])), 0);
        // A length of -1 sends the headers with no body, which the app must report with its
        // network error string.
        empty.createContext("/", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
        empty.start();
        try {
            start = launch();
            tap(start);
            error = awaitDialog(start, "errorDialog");
            assertTrue(Harness.texts(error.getDialog().getWindow().getDecorView()).contains(start.getString(R.string.network_error)));
        } finally {
            // Stopping in finally frees the port even on failure; the next Harness.reset() starts
            // GameServer again.
            empty.stop(0);
        }
    }

    @Test
    public void recreatedDialogsKeepTheirButtonsAndClose() {
        GameServer.setVersions("2.0", "1.5");
        ActivityController<StartActivity> screen = Robolectric.buildActivity(StartActivity.class).setup();
        tap(screen.get());
        assertNotNull(awaitDialog(screen.get(), "updateCheck"));
        // recreate() destroys and rebuilds the activity; the fragment manager restores the dialog,
        // and the forced form must survive with its No button still gone.
        screen.recreate();
        DialogFragment rate = awaitDialog(screen.get(), "updateCheck");
        assertEquals(View.GONE, rate.getDialog().findViewById(R.id.alert_button_no).getVisibility());

        // The consent dialog that the system recreates closes on agree.
        GameServer.setVersions(null, null);
        // With a uuid stored, the tap leads to the consent dialog instead.
        CertStore.setUuid("uuid-0");
        screen = Robolectric.buildActivity(StartActivity.class).setup();
        tap(screen.get());
        assertNotNull(awaitDialog(screen.get(), "gdpr"));
        screen.recreate();
        awaitDialog(screen.get(), "gdpr").getDialog().findViewById(R.id.alert_button_ok).performClick();
        Harness.pump(() -> false, 300);
        assertNull(Harness.dialog(screen.get(), "gdpr"));
    }

    @Test
    public void withACertificateTheConsentDialogShowsOnceAndAgreeingOpensMain() {
        CertStore.setUuid("uuid-0");
        // Collection is switched off first, so the assertion after agreeing proves that agreeing
        // turned it on.
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).setAnalyticsCollectionEnabled(false);
        StartActivity start = launch();
        tap(start);
        DialogFragment policy = awaitDialog(start, "gdpr");
        assertNotNull(policy);
        // No opens the confirm dialog, starts nothing and leaves the consent flag false.
        policy.getDialog().findViewById(R.id.alert_button_no).performClick();
        assertNotNull(awaitDialog(start, "gdpr_confirm"));
        assertNull(Harness.nextStarted());
        assertFalse(CookieStore.getBooleanPref(PreferenceKey.GDPR_TERM_VIEW, false));

        start = launch();
        tap(start);
        policy = awaitDialog(start, "gdpr");
        // OK sets the flag and starts Main.
        policy.getDialog().findViewById(R.id.alert_button_ok).performClick();
        Intent next = Harness.awaitStarted(3000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(CookieStore.getBooleanPref(PreferenceKey.GDPR_TERM_VIEW, false));
        assertTrue(FirebaseAnalytics.getInstance(start).isAnalyticsCollectionEnabled());

        // Once agreed, the next start opens Main without the dialog.
        start = launch();
        // The stored flag lets this start skip the dialog and open Main directly.
        tap(start);
        next = Harness.awaitStarted(8000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(Harness.dialog(start, "gdpr"));
    }

    @Test
    public void pickingTheSecondDomainChangesWhereRequestsGoAndWhichCertificateCounts() {
        // Domain 0 answers nothing; the stand-in server is domain 1.
        env().setProperty("domain", "127.0.0.1:1," + domains.split(",")[0]);
        // The uuid is stored under the plain key, the one that belongs to domain 0.
        CertStore.setUuid("uuid-of-domain-0");
        StartActivity start = launch();
        assertEquals(View.VISIBLE, start.spinnerEnvironment.getVisibility());
        // The selection is handled on the main looper, so the test waits until the env config
        // reports index 1 before tapping.
        start.spinnerEnvironment.setSelection(1);
        Harness.pump(() -> AppDelegate.getEnvConfig().getDomainIndex() == 1, 2000);
        tap(start);
        Intent next = Harness.awaitStarted(8000);
        // The check request reached GameServer, so requests follow the chosen index.
        assertEquals("start/android/update/check", GameServer.lastPath());
        // Domain 1 has no certificate of its own: registration.
        assertEquals(RegistStartActivity.class.getName(), next.getComponent().getClassName());

        // Registering there stores the account under the suffix of domain 1.
        RegistStartActivity regist = Harness.launch(next);
        WebView webView = regist.findViewById(R.id.webview);
        // The URL is handed to the WebView client as the page would navigate to it, which runs
        // registration.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "app-api://regist?nickname=Hana");
        assertEquals(MainActivity.class.getName(), Harness.awaitStarted(8000).getComponent().getClassName());
        GameServer.Account account = GameServer.accounts().get(0);
        // The new account is stored under the suffix "_1", while the plain uuid for domain 0 stays
        // as it was.
        assertEquals(account.uuid, CertStore.getUuidForKey("_1"));
        assertEquals(account.cert, CookieStore.getStringPrefWithSuffix(PreferenceKey.CERT, "_1"));
        assertEquals("uuid-of-domain-0", CertStore.getUuid());

        // Domain 1 now has its own certificate, so the next start opens Main.
        start = launch();
        tap(start);
        next = Harness.awaitStarted(8000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
