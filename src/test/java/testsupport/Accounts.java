package testsupport;

import android.content.Intent;
import android.webkit.WebView;

import app.config.PreferenceKey;
import app.util.CertStore;
import app.util.CookieStore;

import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.scenes.main.MainActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import server.GameServer;

/**
 * A registered player in Main: the account is made at the stand-in server and its uuid and cert
 * are stored where the registration screen stores them, so Main hands them to the WebView
 * cookies that every request carries.
 */
public final class Accounts {

    private Accounts() {
    }

    /** Registers an account and opens Main with it (after Harness.reset()). */
    public static MainActivity registeredMain() {
        try {
            URL url = new URL("http://" + AppDelegate.getEnvConfig().getDomain() + "/"
                    + AppDelegate.getEnvConfig().getProperty("context") + "/signup/android/regist/complete");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write("nickname=Mika".getBytes(StandardCharsets.UTF_8));
            }
            c.getInputStream().readAllBytes();
            c.disconnect();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<GameServer.Account> accounts = GameServer.accounts();
        GameServer.Account account = accounts.get(accounts.size() - 1);
        CertStore.setUuid(account.uuid);
        CookieStore.setStringPref(PreferenceKey.CERT, account.cert);
        CookieStore.setStringPref(PreferenceKey.WEB_VERSION, "1");
        return Harness.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Main's page WebView. */
    public static WebView page(MainActivity main) {
        return main.findViewById(R.id.content_web_view);
    }

    /** The page navigates to the URL (an app-api:// call reaches Main's WebView client). */
    public static void navigate(MainActivity main, String url) {
        WebView page = page(main);
        if (!page.getWebViewClient().shouldOverrideUrlLoading(page, url)) {
            page.loadUrl(url);
        }
    }
}
