/*
 * Runs MainActivity's jobs end to end against GameServer, with the test acting for the page
 * through MainPage. The jobs covered are login cookies and the login URL, openUrl, the bottom
 * menu, update badges, push token registration, tips, sharing, external apps, loading dialogs,
 * cache clearing, the back key and routes that start other screens. Each test resets Harness
 * state, registers an account, opens a page, then pumps or idles the main looper until the step it
 * waits for has landed. tearDown closes whatever page was left open. Private helpers click views,
 * check visibilities and loaded paths, list shown badges and count server requests by path.
 */
package com.velvitro.prod.apollo.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.RelativeLayout;

import app.config.PreferenceKey;
import app.util.CookieStore;
import app.util.ScreenMetrics;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.common.view.TipsView;
import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.scenes.billing.BeginnerBillingActivity;
import com.velvitro.prod.apollo.scenes.billing.BillingActivity;
import com.velvitro.prod.apollo.scenes.billing.PackBillingActivity;
import com.velvitro.prod.apollo.scenes.billing.PiggyBankBillingActivity;
import com.velvitro.prod.apollo.scenes.billing.SubscriptionBillingActivity;
import com.velvitro.prod.apollo.scenes.billing.TermBillingActivity;
import com.velvitro.prod.apollo.scenes.register.RegistStartActivity;
import com.velvitro.prod.apollo.scenes.start.StartActivity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;
import testsupport.Harness;
import testsupport.MainPage;

/** Main's jobs, each from its start against the stand-in server; the test does the page's part. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The stand-in server's badge dates (products.json). */
    private static final String SERVER_BADGE_DATE = "20240401000000";
    /**
     * Base64 payload for the data:image/png URL in the share test; the test only checks that the
     * shared stream arrives as a file-provider URI.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    /**
     * The page opened by the current test, or null. tearDown closes it, and a test that opens a
     * second page closes the first one itself.
     */
    private MainPage page;
    /**
     * Base URL of the site; expected URLs are built by appending relative paths to it, so it ends
     * with a slash.
     */
    private String site;

    @Before
    public void setUp() {
        // Reset comes first so accounts, recorded requests and preferences from earlier tests
        // don't leak into this one.
        Harness.reset();
        site = MainPage.site();
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.close();
        }
    }

    @Test
    public void loginSendsTheAccountCookiesAndANewLastUpdateClearsTheCache() throws Exception {
        GameServer.Account a = MainPage.register("Ann");
        // The intentUri's id parameter becomes the login URL's accountId, checked below as "42".
        page = MainPage.open(new Intent().putExtra("intentUri", "apollo://mypage?id=42"));
        String cookieUrl = AppDelegate.getEnvConfig().getCookieUrl();
        // CookieManager returns all cookies for the URL joined into one string, so each cookie is
        // checked with contains and the whole string is the failure message.
        String cookies = CookieManager.getInstance().getCookie(cookieUrl);
        assertTrue(cookies, cookies.contains("android_cert=" + a.cert));
        assertTrue(cookies, cookies.contains("android_uuid=" + a.uuid));
        assertTrue(cookies, cookies.contains("android_lang=" + Locale.getDefault().getLanguage()));
        Uri login = Uri.parse(page.lastUrl());
        assertEquals(Uri.parse(site + "access/android/login/complete").getPath(), login.getPath());
        assertEquals("42", login.getQueryParameter("accountId"));

        // the login page's answer carries a new last_update: the web cache goes, the date stays
        assertFalse(shadowOf(page.web).wasClearCacheCalled());
        // The cookie is set before the page is reported loaded, so the load handling can read the
        // new date from it.
        CookieManager.getInstance().setCookie(cookieUrl, "last_update=20240501120000");
        page.loaded(page.lastUrl());
        assertTrue(shadowOf(page.web).wasClearCacheCalled());
        assertEquals("20240501120000", CookieStore.getStringPref(PreferenceKey.LAST_UPDATE));
    }

    @Test
    public void aLanguageOnlyLocaleLogsInWithItsLanguage() throws Exception {
        MainPage.register("Ann");
        // A Locale with a language and no country; the android_lang cookie must still carry just
        // the language.
        Locale.setDefault(new Locale("en"));
        page = MainPage.open(null);
        String cookies = CookieManager.getInstance().getCookie(AppDelegate.getEnvConfig().getCookieUrl());
        assertTrue(cookies, cookies.contains("android_lang=en"));
        assertTrue(page.lastUrl(), page.lastUrl().startsWith(site + "access/android/login/complete"));
    }

    @Test
    public void openUrlIsLoadedOnlyOnTheAppsHost() throws Exception {
        MainPage.register("Ann");
        page = MainPage.open(new Intent().putExtra("openUrl", site + "show/home/index"));
        assertEquals(site + "show/home/index", page.lastUrl());
        // Closed before reopening so that only one MainActivity is live; tearDown then closes the
        // second page.
        page.close();
        page = MainPage.open(new Intent().putExtra("openUrl", "http://elsewhere.example/show/home/index"));
        // A URL on another host is not loaded; the normal login page loads instead.
        assertTrue(page.lastUrl(), page.lastUrl().startsWith(site + "access/android/login/complete"));
    }

    @Test
    public void bottomMenuLoadsPagesAndOpensItsSubMenus() throws Exception {
        MainPage.register("Ann");
        page = MainPage.open(null);
        View gronavi = page.main.findViewById(R.id.gronaviView);
        // Reporting the first page as loaded comes before the wait for the menu to become visible.
        page.loaded(page.lastUrl());
        assertTrue(Harness.pump(() -> gronavi.getVisibility() == View.VISIBLE, 3000));

        click(R.id.btn_myshow);
        assertLoaded("show/home/index");
        click(R.id.btn_gacha);
        assertLoaded("gacha/list/show");
        click(R.id.btn_visit);
        // A sub-menu button shows its panel over a black overlay. Tapping the overlay hides both,
        // and choosing a panel item hides them too.
        assertVisibility(View.VISIBLE, R.id.overlay_black, R.id.menu_visit);
        click(R.id.overlay_black);
        assertVisibility(View.GONE, R.id.overlay_black, R.id.menu_visit);
        click(R.id.btn_visit);
        click(R.id.btn_visit_random);
        assertLoaded("show/other/random");
        assertVisibility(View.GONE, R.id.overlay_black, R.id.menu_visit);
        click(R.id.btn_edit);
        assertVisibility(View.VISIBLE, R.id.menu_change);
        click(R.id.btn_change_stage);
        assertLoaded("show/change/index");
        click(R.id.btn_event);
        assertVisibility(View.VISIBLE, R.id.menu_event);
        click(R.id.btn_evt_stars);
        assertLoaded("ccpStars/top/index");
        click(R.id.btn_community);
        assertVisibility(View.VISIBLE, R.id.menu_comm);
        click(R.id.btn_comm_club);
        assertLoaded("guild/top/index");
        click(R.id.btn_visit);
        click(R.id.btn_visit_friend);
        // Visit-friend loads no page; it calls into the page's script through a javascript: URL.
        assertEquals("javascript:window.top.apollo.nativeCooperation.visitFriendTouch();", page.lastUrl());

        // a page that has no menu puts it away
        page.loaded(site + "show/change/index?navi=off");
        // A page marked navi=off hides the menu as INVISIBLE, not GONE.
        assertTrue(Harness.pump(() -> gronavi.getVisibility() == View.INVISIBLE, 3000));
    }

    @Test
    public void badgesShowNewerSectionsUntilTheyAreOpened() throws Exception {
        MainPage.register("Ann");
        page = MainPage.open(null);
        MainActivity main = page.main;
        page.loaded(page.lastUrl());
        // The wait needs both the check flag down and at least one badge shown, so the list is not
        // read before the views are set.
        assertTrue(Harness.pump(() -> !main.badgeChecking && shown().size() > 0, 8000));
        // The expected order is BadgeType declaration order, the order that shown() collects in.
        assertEquals(List.of(MainActivity.BadgeType.VISIT, MainActivity.BadgeType.VISIT_MAP,
                MainActivity.BadgeType.COMMUNITY, MainActivity.BadgeType.COMM_BOARD, MainActivity.BadgeType.GACHA), shown());

        // Opening the gacha and the visit map clears GACHA, VISIT and VISIT_MAP, leaving only the
        // community badges, and stores the server's date for both opened sections.
        click(R.id.btn_gacha);
        click(R.id.btn_visit);
        click(R.id.btn_visit_map);
        List<MainActivity.BadgeType> left = List.of(MainActivity.BadgeType.COMMUNITY, MainActivity.BadgeType.COMM_BOARD);
        assertEquals(left, shown());
        assertEquals(SERVER_BADGE_DATE, CookieStore.getStringPref(PreferenceKey.GACHA_UPDATE_TIME));
        assertEquals(SERVER_BADGE_DATE, CookieStore.getStringPref(PreferenceKey.MAP_UPDATE_TIME));

        // the next page's check finds the same dates: the opened sections stay quiet
        page.loaded(page.lastUrl());
        // Two update-check requests mean the second page's check has reached the server; idle then
        // lets its result reach the views before the comparison.
        assertTrue(Harness.pump(() -> !main.badgeChecking && count("show/update/check") == 2, 8000));
        idle();
        assertEquals(left, shown());
    }

    @Test
    public void pushTokenIsRegisteredOnceAfterTheFirstPage() throws Exception {
        GameServer.Account a = MainPage.register("Ann");
        page = MainPage.open(null);
        page.loaded(page.lastUrl());
        // The token is taken from the task's result and compared with the pushToken GameServer
        // stored for the account.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(Harness.pump(() -> token.equals(a.pushToken), 8000));
        assertTrue(Harness.pump(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(l -> l.msg.equals("token register completed.")), 5000));

        // A second page load brings a second update check. Waiting for both checks gives any
        // duplicate push registration time to arrive before the count of one is checked.
        page.loaded(page.lastUrl());
        assertTrue(Harness.pump(() -> count("show/update/check") == 2, 8000));
        assertEquals(1, count("push/register/complete"));
    }

    @Test
    public void tipsShowWhereThePageSaysAndATapReportsBack() throws Exception {
        MainPage.register("Ann");
        page = MainPage.open(null);
        TipsView tips = page.main.findViewById(R.id.tipsView);
        // the arrow and the circle blink for ever: frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
        // The test takes the third dash-separated field, 100, as the top position. With offsetY
        // 20.6 and scale 1.5, (int)(100 + 20.6) = 120, and (int)(120 * 1.5) = 180 is the expected
        // topMargin.
        page.calls("tips://3-Tap%20the%20star-100-true-1-320-480-0-0-1");
        // The clock is advanced by 100 ms so delayed show steps run while the paused choreographer
        // holds back the endless blink frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertVisibility(View.VISIBLE, R.id.tipsView, R.id.circleEffect, R.id.tipsOverlay);
        assertEquals(List.of("Tap the star"), Harness.texts(tips));
        assertEquals((int) ((int) (100 + ScreenMetrics.offsetY) * tips.scale),
                ((RelativeLayout.LayoutParams) tips.getLayoutParams()).topMargin);

        // A tap on the overlay reports back to the page's script instead of loading a page.
        page.main.findViewById(R.id.tipsOverlay).performClick();
        assertEquals("javascript:window.top.apollo.nativeCooperation.tipsTouch();", page.lastUrl());

        // An all-zero tips URL with empty text hides the tips. The overlay goes GONE while the tip
        // and circle views stay INVISIBLE.
        page.calls("tips://0--0-false-0-0-0-0-0-0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertVisibility(View.INVISIBLE, R.id.tipsView, R.id.circleEffect);
        assertVisibility(View.GONE, R.id.tipsOverlay);
    }

    @Test
    public void snsShareSendsTextAndImageOrTellsTheShareAppIsMissing() throws Exception {
        MainPage.register("Ann");
        page = MainPage.open(null);
        // Both values are form-encoded so the data: URL's base64 characters survive as query
        // values.
        String share = "app-api://sns-share?text=" + enc("My show today") + "&image=" + enc("data:image/png;base64," + PNG);
        assertTrue(page.follows(share));
        Intent sent = Harness.nextStarted();
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("My show today", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content URI under the app's file provider authority, not as the
        // data: URL.
        assertEquals("com.velvitro.prod.apollo.fileprovider", image.getAuthority());

        // no share app on the device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(page.follows(share));
        assertEquals(page.main.getString(R.string.share_app_not_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void storeLineAndMailOpenTheirAppsOrANotice() throws Exception {
        MainPage.register("Ann");
        page = MainPage.open(null);
        // storeopen: opens the app's own store page and copies the text after ';' to the
        // clipboard.
        assertTrue(page.follows("storeopen:;INV123"));
        assertEquals("market://details?id=" + page.main.getPackageName(), Harness.nextStarted().getDataString());
        ClipboardManager clipboard = (ClipboardManager) page.main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INV123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String line = "line://msg/text/Come%20and%20see";
        assertTrue(page.follows(line));
        // With no app resolving the line: URL, nothing starts and an error dialog shows
        // line_not_installed. Registering a resolver then lets the same URL start as a VIEW
        // intent.
        idle();
        assertNull(Harness.nextStarted());
        assertTrue(Harness.texts(Harness.dialog(page.main, "errorDialog").getDialog().getWindow().getDecorView())
                .contains(page.main.getString(R.string.line_not_installed)));
        ResolveInfo lineApp = new ResolveInfo();
        lineApp.activityInfo = new ActivityInfo();
        lineApp.activityInfo.packageName = "jp.naver.line.android";
        lineApp.activityInfo.name = "jp.naver.line.android.activity.SchemeActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(line)), lineApp);
        assertTrue(page.follows(line));
        assertEquals(line, Harness.nextStarted().getDataString());

        // The {OS}, {VER} and {MODEL} placeholders in a mailto body are replaced with the OS
        // release, the app's version name and the device model.
        assertTrue(page.follows("mailto:support@example.com?body=OS%20{OS}%20app%20{VER}%20on%20{MODEL}"));
        assertEquals("mailto:support@example.com?body=OS%20" + Build.VERSION.RELEASE + "%20app%20"
                + AppDelegate.getVersionName(page.main) + "%20on%20" + Build.MODEL, Harness.nextStarted().getDataString());

        // no store and no mail app on the device: the page stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(page.follows("storeopen:;INV123"));
        assertTrue(page.follows("mailto:support@example.com"));
        // Neither failed start finishes the activity.
        assertFalse(page.main.isFinishing());
    }

    @Test
    public void cacheClearLoadingAnalysisEventAndBackKey() throws Exception {
        MainPage.register("Ann");
        page = MainPage.open(null);
        // The loading dialog is looked up by MainActivity's class name.
        String loading = MainActivity.class.getName();
        page.loaded(page.lastUrl());
        idle();
        assertTrue(page.follows("app-api://loading?show=1"));
        idle();
        assertNotNull(Harness.dialog(page.main, loading));
        assertTrue(page.follows("app-api://loading?hide=2"));
        idle();
        assertNull(Harness.dialog(page.main, loading));

        // clearcache is sent from the page's thread, so idle lets the main-thread part run before
        // the cache and toast are checked.
        page.callsFromPageThread("clearcache://");
        idle();
        assertTrue(shadowOf(page.web).wasClearCacheCalled());
        assertEquals("キャッシュ削除完了", ShadowToast.getTextOfLatestToast());

        String shown = page.lastUrl();
        // An analysis event neither loads a page nor starts an activity.
        assertTrue(page.follows("send-analysis-event://tutorial_complete"));
        assertEquals(shown, page.lastUrl());
        assertNull(Harness.nextStarted());

        // Back is handed to the page's script as a javascript: call.
        page.main.onBackPressed();
        assertEquals("javascript:window.top.apollo.nativeCooperation.androidReturnTap()", page.lastUrl());
    }

    @Test
    public void routesOpenTheirScreensAndLoadTheUrlTheyReturn() throws Exception {
        MainPage.register("Ann");
        page = MainPage.open(null);
        ShadowActivity main = shadowOf(page.main);
        Object[][] billing = {{"billing", BillingActivity.class}, {"termBilling", TermBillingActivity.class},
                {"beginnerBilling", BeginnerBillingActivity.class}, {"subscriptionBilling", SubscriptionBillingActivity.class},
                {"packBilling", PackBillingActivity.class}, {"piggyBankBilling", PiggyBankBillingActivity.class}};
        // Each billing route starts its screen for result with request code 1000, passing url and
        // limit as string extras. A RESULT_OK that carries a url is then loaded in the page.
        for (Object[] route : billing) {
            assertTrue(page.follows("app-api://" + route[0] + "?url=" + enc(site + "shop/list/show") + "&limit=3"));
            // Drops the plain started-intent record, so the assertNull after the loop checks only
            // starts that happen later.
            Harness.nextStarted();
            ShadowActivity.IntentForResult started = main.getNextStartedActivityForResult();
            assertEquals(((Class<?>) route[1]).getName(), started.intent.getComponent().getClassName());
            assertEquals(1000, started.requestCode);
            assertEquals(site + "shop/list/show", started.intent.getStringExtra("url"));
            assertEquals("3", started.intent.getStringExtra("limit"));
            String back = site + "show/home/index?from=" + route[0];
            main.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("url", back));
            assertEquals(back, page.lastUrl());
        }
        assertNull(Harness.nextStarted());

        assertTrue(page.follows("app-api://msgBoard?accountId=7&nickname=Bea"));
        Intent talk = Harness.nextStarted();
        assertEquals(GuildTalkActivity.class.getName(), talk.getComponent().getClassName());
        // accountId arrives as query text but is read back as an int extra.
        assertEquals(7, talk.getIntExtra("accountId", 0));
        assertEquals("Bea", talk.getStringExtra("nickname"));
        assertTrue(page.follows("app-api://clubBoard"));
        talk = Harness.nextStarted();
        assertEquals(GuildTalkActivity.class.getName(), talk.getComponent().getClassName());
        // clubBoard without parameters starts the same talk screen with no accountId.
        assertFalse(talk.hasExtra("accountId"));
        assertTrue(page.follows("app-api://registForm"));
        assertEquals(RegistStartActivity.class.getName(), Harness.nextStarted().getComponent().getClassName());
        assertTrue(page.follows("app-api://start"));
        assertEquals(StartActivity.class.getName(), Harness.nextStarted().getComponent().getClassName());
        // Going to the start screen finishes MainActivity.
        assertTrue(page.main.isFinishing());
    }

    /**
     * Clicks a view, then idles the main looper so the click's work has run before the caller
     * checks anything.
     */
    private void click(int id) {
        page.main.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares paths only, so query strings such as the login's accountId don't matter; the full
     * URL is the failure message.
     */
    private void assertLoaded(String path) {
        assertEquals(page.lastUrl(), Uri.parse(site + path).getPath(), Uri.parse(page.lastUrl()).getPath());
    }

    private void assertVisibility(int visibility, int... ids) {
        for (int id : ids) {
            // The resource entry name is the failure message, so a failed check names the view.
            assertEquals(page.main.getResources().getResourceEntryName(id), visibility,
                    page.main.findViewById(id).getVisibility());
        }
    }

    /**
     * Collects shown badges in BadgeType declaration order, indexing badges by each type's
     * ordinal.
     */
    private List<MainActivity.BadgeType> shown() {
        List<MainActivity.BadgeType> shown = new ArrayList<>();
        for (MainActivity.BadgeType t : MainActivity.BadgeType.values()) {
            if (page.main.badges[t.ordinal()].getVisibility() == View.VISIBLE) {
                shown.add(t);
            }
        }
        return shown;
    }

    /**
     * Counts recorded requests whose path equals the given relative path exactly.
     */
    private static int count(String path) {
        return (int) GameServer.paths().stream().filter(path::equals).count();
    }

    /**
     * Form-encodes as UTF-8, so a space becomes '+'.
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
    }
}
