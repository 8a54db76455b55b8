package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import app.config.PreferenceKey;
import app.util.CertStore;
import app.util.CookieStore;

import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.common.webview.JSInterface;
import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.scenes.main.MainActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.GameServer;

/**
 * Main with a registered account, and the web page's part: under Robolectric the page does not
 * run, so the test finishes its loads, calls its JSInterface and follows its links.
 */
public final class MainPage {

    public final ActivityController<MainActivity> controller;
    public final MainActivity main;
    public final WebView web;

    private MainPage(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.main = controller.get();
        this.web = main.findViewById(R.id.content_web_view);
    }

    /**
     * Registers an account at the server and stores what the registration screen and the update
     * check store (uuid, certificate, the web version this app already has).
     */
    public static GameServer.Account register(String nickname) throws IOException {
        post("signup/android/regist/complete", "nickname=" + nickname, null);
        List<GameServer.Account> all = GameServer.accounts();
        // Takes the last account listed; with none listed this throws.
        GameServer.Account a = all.get(all.size() - 1);
        CertStore.setUuid(a.uuid);
        CookieStore.setStringPref(PreferenceKey.CERT, a.cert);
        CookieStore.setStringPref(PreferenceKey.WEB_VERSION, "1");
        CookieStore.setStringPref(PreferenceKey.CLIENT_WEB_VERSION, "1");
        return a;
    }

    /** The stand-in server's pages, as the app's setting names them. */
    public static String site() {
        // Ends in "/", so paths given to post have no leading slash.
        return AppDelegate.getEnvConfig().getCookieUrl() + "/" + AppDelegate.getEnvConfig().getProperty("context") + "/";
    }

    /** Posts the form to the server's path, with the Cookie header given (or none). */
    public static void post(String path, String form, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(site() + path).openConnection();
        // Output on makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response waits for the server to finish. An error status throws here and
        // fails the caller.
        c.getInputStream().readAllBytes();
        c.disconnect();
    }

    /** Opens Main as the title screen does, with the extras given. */
    public static MainPage open(Intent extras) {
        // Runs before the activity is built, so its FileProvider lookups see this test's files
        // folder.
        forgetFileProviderRoots();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (extras != null) {
            // Only the extras are copied, not the given intent's action, data or component.
            intent.putExtras(extras);
        }
        return new MainPage(Robolectric.buildActivity(MainActivity.class, intent).setup().windowFocusChanged(true));
    }

    /** FileProvider keeps the files folder of the first test in this process, which the next tests do not have. */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            // The field is static, so the receiver is null.
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the main web view loaded last (a page or a script). */
    public String lastUrl() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The web view finished loading the page. */
    public void loaded(String url) {
        // Robolectric loads no page, so nothing calls this unless the test does, with the url it
        // takes as loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    /** The page calls JSInterface.handleUrl (on the main thread). */
    public void calls(String url) {
        ((JSInterface) shadowOf(web).getJavascriptInterface(JSInterface.SELECTER_NAME)).handleUrl(url);
    }

    /** The page calls JSInterface.handleUrl from its own thread, as the WebView's bridge does. */
    public void callsFromPageThread(String url) throws InterruptedException {
        // join only waits: an exception thrown on this thread does not reach the test.
        Thread t = new Thread(() -> calls(url), "JavaBridge");
        t.start();
        t.join();
    }

    /** The page navigates to the url; true when the app took it instead of the web view. */
    public boolean follows(String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Ends the screen, so that it leaves the event bus and the shared player. */
    public void close() {
        // The same order in which Android ends a screen.
        controller.pause().stop().destroy();
    }
}
