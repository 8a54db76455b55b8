package com.velvitro.prod.apollo.scenes.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.config.PreferenceKey;
import app.util.CertStore;
import app.util.CookieStore;

import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.common.webview.JSInterface;
import com.velvitro.prod.apollo.scenes.main.MainActivity;
import com.velvitro.prod.apollo.scenes.start.StartActivity;

import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;
import testsupport.Harness;
import testsupport.MainPage;

@RunWith(RobolectricTestRunner.class)
public class RegistStartActivityTest {

    /**
     * The screen under test. Tests that need a fresh one, such as after stopping the server or
     * clearing preferences, replace it.
     */
    private RegistStartActivity screen;

    @Before
    public void setUp() {
        Harness.reset();
        screen = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), RegistStartActivity.class));
    }

    /** The page navigates to the URL, as its links and forms do. */
    private void page(String url) {
        WebView webView = screen.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // true means the client kept the URL from loading and handled it itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
    }

    private String awaitError() {
        // Waits up to 8000 for the dialog tagged errorDialog, then reads its alert_message text;
        // the assertNotNull fails if it never came.
        Harness.pump(() -> Harness.dialog(screen, "errorDialog") != null, 8000);
        DialogFragment dialog = Harness.dialog(screen, "errorDialog");
        assertNotNull(dialog);
        return ((TextView) dialog.getDialog().findViewById(R.id.alert_message)).getText().toString();
    }

    @Test
    public void registeringStoresTheAccountCookiesAndOpensMainFirstTime() {
        // Query values are URL-decoded before they are posted, so Hana%20Mori reaches the server
        // as "Hana Mori".
        page("app-api://regist?nickname=Hana%20Mori&sex=2&inviteCd=AB12&birthYear=2001&birthMonth=4"
                + "&birthDay=9&countryId=81&cocoppaLinkFlg=0");
        Intent next = Harness.awaitStarted(8000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("first", false));
        assertEquals("signup/android/regist/complete", GameServer.lastPath());
        Map<String, String> fields = GameServer.lastFields();
        assertEquals("Hana Mori", fields.get("nickname"));
        assertEquals("2", fields.get("sex"));
        assertEquals("AB12", fields.get("inviteCd"));
        assertEquals("2001", fields.get("birthYear"));
        assertEquals("4", fields.get("birthMonth"));
        assertEquals("9", fields.get("birthDay"));
        assertEquals("81", fields.get("countryId"));
        assertEquals("0", fields.get("cocoppaLinkFlg"));
        // The server's first account is this signup; its uuid and cert must be what the device
        // stored.
        GameServer.Account account = GameServer.accounts().get(0);
        assertEquals(account.uuid, CertStore.getUuid());
        assertEquals(account.cert, CookieStore.getStringPref(PreferenceKey.CERT));
    }

    @Test
    public void aRefusalOrAFailedRequestShowsItsMessageAndStoresNothing() {
        page("app-api://regist?sex=2&birthYear=2001");
        // Without a nickname the server refuses, and its own message is shown as it stands.
        assertEquals("nickname is missing.", awaitError());
        assertNull(Harness.nextStarted());
        // No stored uuid shows that a refused signup leaves the device without an account.
        assertNull(CertStore.getUuid());

        GameServer.stop();
        // A new screen is launched so the first error dialog cannot satisfy the next awaitError.
        screen = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), RegistStartActivity.class));
        page("app-api://regist?nickname=Hana");
        // With the server stopped, the request fails and the app's own network_error text is
        // shown; the server is started again for later tests.
        assertEquals(screen.getString(R.string.network_error), awaitError());
        assertNull(Harness.nextStarted());
        GameServer.start();
    }

    @Test
    public void aTransferCodeMovesTheAccountHereAndAnUnknownOneShowsTheMessage() {
        page("app-api://regist?nickname=Hana");
        Harness.awaitStarted(8000);
        String oldCert = CookieStore.getStringPref(PreferenceKey.CERT);
        GameServer.Account account = GameServer.accounts().get(0);
        // to a device with no account yet, then again to this one, which has it now
        Harness.clearPreferences();
        for (int i = 0; i < 2; i++) {
            // The code is read inside the loop, so each round uses the account's current code.
            String code = account.transferCode;
            screen = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), RegistStartActivity.class));
            page("app-api://transfer?token=" + code);
            Intent next = Harness.awaitStarted(8000);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // The transfer code is posted under the Struts token field name.
            assertEquals(code, GameServer.lastFields().get("org.apache.struts.taglib.html.TOKEN"));
            // Each transfer gives the account a new cert, which replaces the stored one while the
            // uuid stays the account's.
            assertNotEquals(oldCert, account.cert);
            assertEquals(account.uuid, CertStore.getUuid());
            assertEquals(account.cert, CookieStore.getStringPref(PreferenceKey.CERT));
            oldCert = account.cert;
        }

        screen = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), RegistStartActivity.class));
        page("app-api://transfer?token=0000000000");
        // An unknown code shows the server's message and starts nothing.
        assertEquals("Unknown transfer code.", awaitError());
        assertNull(Harness.nextStarted());
    }

    @Test
    public void aLanguageOnlyLocaleOpensRegistrationWithItsLanguage() {
        // A language-only locale must give lang=ja and a country parameter that is present but
        // empty.
        Locale.setDefault(new Locale("ja"));
        screen = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), RegistStartActivity.class));
        Uri start = Uri.parse(shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("ja", start.getQueryParameter("lang"));
        assertEquals("", start.getQueryParameter("country"));
    }

    @Test
    public void aCocoppaLinkWithoutANicknameOpensTheSignupForm() {
        // The intentUri carries the link's user id and token. With no nickname given, finishing
        // the first page loads the signup form instead.
        screen = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), RegistStartActivity.class)
                .putExtra("intentUri", "apollo://start?refer_type=1&cocoppa_user_id=7&cocoppa_token=tk"));
        WebView webView = screen.findViewById(R.id.webview);
        // onPageFinished is called by hand because the test WebView reports no page loads of its
        // own.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        Uri signup = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertTrue(signup.getPath(), signup.getPath().endsWith("signup/android/regist/index/1"));
        assertEquals("7", signup.getQueryParameter("cocoppaUserId"));
        // The nickname parameter is sent but empty.
        assertEquals("", signup.getQueryParameter("nickname"));
    }

    @Test
    public void aPopupLinkMarkedToStayInThePopupLoadsThereAndKeepsItOpen() {
        WebView main = screen.findViewById(R.id.webview);
        WebView popup = screen.findViewById(R.id.popup_webview);
        ((JSInterface) shadowOf(main).getJavascriptInterface("JSInterface"))
                .handleUrl(MainPage.site() + "signup/android/terms?a=1&transition=fromBottom");
        assertTrue(Harness.pump(() -> popup.getVisibility() == View.VISIBLE, 3000));
        String mainPage = shadowOf(main).getLastLoadedUrl();
        String link = MainPage.site() + "signup/android/terms?page=2&transition=then";
        // A popup link marked transition=then loads in the popup, leaving the main page's URL and
        // the popup's visibility as they were.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, link));
        // A never-true condition makes pump just let 1500 of queued work run before the checks.
        Harness.pump(() -> false, 1500);
        assertEquals(link, shadowOf(popup).getLastLoadedUrl());
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(mainPage, shadowOf(main).getLastLoadedUrl());
    }

    @Test
    public void thePageGoesBackToTheTitleOrOpensRegistration() {
        JSInterface js = (JSInterface) shadowOf((WebView) screen.findViewById(R.id.webview))
                .getJavascriptInterface("JSInterface");
        // The bridge routes app-api URLs as the WebView client does: start opens StartActivity and
        // registForm opens another RegistStartActivity.
        js.handleUrl("app-api://start");
        assertEquals(StartActivity.class.getName(), Harness.awaitStarted(3000).getComponent().getClassName());
        js.handleUrl("app-api://registForm");
        assertEquals(RegistStartActivity.class.getName(),
                Harness.awaitStarted(3000).getComponent().getClassName());
    }
}
