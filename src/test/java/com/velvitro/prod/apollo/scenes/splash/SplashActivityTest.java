/*
 * Drives SplashActivity under Robolectric to check two things: that links resolved by the package
 * manager reach it and carry their URI through StartActivity to the next screen, and that its
 * delayed move to StartActivity happens exactly once and only while the screen is in front. Each
 * test starts from Harness.reset(), with the notification permission granted, a uuid stored and
 * the consent flag set, which is the state that the routing in follow() runs against.
 */
package com.velvitro.prod.apollo.scenes.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.config.PreferenceKey;
import app.util.CertStore;
import app.util.CookieStore;

import com.velvitro.prod.apollo.scenes.main.MainActivity;
import com.velvitro.prod.apollo.scenes.register.RegistStartActivity;
import com.velvitro.prod.apollo.scenes.start.StartActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.Harness;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // Harness.reset() clears the app's preferences and restarts GameServer, so the uuid and
        // flag below must be stored after it or they would be wiped.
        Harness.reset();
        // Without the grant the app may start a system permission request, and awaitStarted would
        // return that intent in place of the next screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        CertStore.setUuid("uuid-0");
        CookieStore.setBooleanPref(PreferenceKey.GDPR_TERM_VIEW, true);
    }

    /** Opens the link as the system does and returns where the title screen goes with it. */
    private static Intent follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Limiting resolution to this package makes the assertion test the app's own manifest
        // filter, not another app's.
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity gives null when no filter matches, so a missing filter fails here with a
        // NullPointerException before the class check.
        String target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name;
        assertEquals(SplashActivity.class.getName(), target);
        // Harness.launch reads the class from getComponent(), so the resolved name has to be set
        // on the intent.
        view.setClassName(RuntimeEnvironment.getApplication(), target);
        Harness.launch(view);
        // awaitStarted waits up to 8000 ms of real time and returns null on timeout, which fails
        // the next line with a NullPointerException.
        Intent start = Harness.awaitStarted(8000);
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // The link rides along as the "intentUri" extra on each hop, so it is checked after both
        // the first and the second one.
        assertEquals(link, start.getStringExtra("intentUri"));
        Harness.launch(start);
        Intent next = Harness.awaitStarted(8000);
        assertEquals(link, next.getStringExtra("intentUri"));
        return next;
    }

    @Test
    public void deepLinksGoToMainOrRegistrationWithTheirUri() {
        // Three cases: a mypage link goes to Main, a start link with refer_type=1 goes to
        // registration, and a start link with refer_type=2 goes to Main.
        assertEquals(MainActivity.class.getName(),
                follow("apollo://mypage?page=news").getComponent().getClassName());
        assertEquals(RegistStartActivity.class.getName(),
                follow("apollo://start?refer_type=1&cocoppa_user_id=7").getComponent().getClassName());
        assertEquals(MainActivity.class.getName(),
                follow("apollo://start?refer_type=2").getComponent().getClassName());
    }

    @Test
    public void theStartScreenOpensOnceAndNotWhileTheUserIsAway() {
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true);
        // Moves the looper clock 1000 ms into the delay, before anything has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // the notification shade opens and closes during the delay
        splash.windowFocusChanged(false).windowFocusChanged(true);
        // With 9000 ms passed in total, exactly one start must have been queued: getting focus
        // back must not schedule a second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertEquals(StartActivity.class.getName(), Harness.nextStarted().getComponent().getClassName());
        // nextStarted() takes intents off the queue, so null here means no second StartActivity.
        assertNull(Harness.nextStarted());

        // the user leaves during the delay and comes back later
        splash = Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Stopping during the delay must cancel the pending start, as the null after another 8000
        // ms shows.
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertNull(Harness.nextStarted());
        // Coming back and regaining focus schedules the start again, and it fires within 8000 ms.
        splash.restart().resume().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertEquals(StartActivity.class.getName(), Harness.nextStarted().getComponent().getClassName());
    }
}
