package testsupport;

import android.content.Intent;
import android.webkit.WebView;


import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.scenes.main.MainActivity;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.robolectric.RuntimeEnvironment;


/**
 * A registered player in Main: the account is made at the stand-in server and its uuid and cert
 * are stored where the registration screen stores them, so Main hands them to the WebView
 * cookies that every request carries.
 */
public final class Accounts {

    /**
     * Holds static helpers only.
     */
    private Accounts() {
    }

    /** Registers an account and opens Main with it (after Harness.reset()). */
    public static MainActivity registeredMain() {
        try {
            // Wrapped unchecked so callers need no throws clause.
            MainPage.register("Mika");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Main opens after the account is stored, so it finds the uuid and cert.
        return Harness.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Main's page WebView. */
    public static WebView page(MainActivity main) {
        return main.findViewById(R.id.content_web_view);
    }

    /** The page navigates to the URL (an app-api:// call reaches Main's WebView client). */
    public static void navigate(MainActivity main, String url) {
        WebView page = page(main);
        // A URL the client does not handle is loaded by the WebView itself, as a real page would
        // be.
        if (!page.getWebViewClient().shouldOverrideUrlLoading(page, url)) {
            page.loadUrl(url);
        }
    }
}
