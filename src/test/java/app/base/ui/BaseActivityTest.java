/*
 * Acts as the web page: MainPage feeds the screen the custom-scheme URLs a page would load. The
 * tests then check what the screen does, reading Robolectric shadows, stored preferences, the
 * JavaScript sent back to the page and the intents Harness records. setUp resets Harness,
 * registers a user and opens the main page before every test, and tearDown closes the page.
 */
package app.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import app.audio.SoundPlayer;
import app.config.PreferenceKey;
import app.util.CookieStore;

import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.core.AppDelegate;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;
import testsupport.Harness;
import testsupport.MainPage;

/** What every screen answers its page (sound, sharing, clipboard, links), driven on Main. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Installing or deleting this package in the shadow package manager decides whether sharing
     * finds its target app.
     */
    private static final String TWITTER = "com.twitter.android";

    private MainPage page;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        MainPage.register("Ann");
        page = MainPage.open(null);
    }

    @After
    public void tearDown() {
        page.close();
    }

    @Test
    public void soundFromThePageSwitchesStoresAndPlays() throws Exception {
        BaseActivity main = page.main;
        page.calls("soundget://");
        // Page calls post their work to the main looper, so the looper is idled before the result
        // is read.
        idle();
        // The flag comes back as a JavaScript URL loaded into the page; it is 1 here because
        // nothing has turned sound off yet.
        assertEquals("javascript:window.top.apollo.sound.setPlayFlag(1);", page.lastUrl());

        page.calls("sound://3-1-0");
        idle();
        MediaPlayer music = musicPlayer();
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());

        page.calls("soundoff://");
        // The volume is polled rather than read after one idle, since it reaches 0 only after
        // later work; 5000 bounds the wait.
        assertTrue(Harness.pump(() -> shadowOf(music).getLeftVolume() == 0f, 5000));
        // Passing true as the default means only a stored false passes; the soundon check below
        // passes false for the same reason.
        assertFalse(CookieStore.getBooleanPref(PreferenceKey.SOUND_FLAG, true));
        page.calls("soundget://");
        idle();
        assertEquals("javascript:window.top.apollo.sound.setPlayFlag(0);", page.lastUrl());

        page.calls("soundon://");
        idle();
        assertEquals(1f, shadowOf(music).getLeftVolume(), 0f);
        assertTrue(music.isPlaying());
        assertTrue(CookieStore.getBooleanPref(PreferenceKey.SOUND_FLAG, false));

        page.calls("sound://2-0-1");
        idle();
        // Sound effects go through the activity's SoundPool, whose shadow records which loaded id
        // was played.
        assertTrue(shadowOf(main.soundPool).wasResourcePlayed(main.soundLoadIds[2]));
        page.calls("sound://3-2");
        idle();
        assertFalse(music.isPlaying());
    }

    @Test
    public void sharesFromThePageThreadReachTheShareAppOrANotice() throws Exception {
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = TWITTER;
        shadowOf(page.main.getPackageManager()).installPackage(twitter);

        // Sent from the page's own thread rather than the main one; the image path sits under the
        // server's context property, and the text after "?" is URL-encoded.
        page.callsFromPageThread("share://" + AppDelegate.getEnvConfig().getProperty("context") + "/img/share/7.png?My%20show");
        Intent sent = Harness.awaitStarted(8000);
        assertNotNull(sent);
        // The image must have been fetched from the test server before the share intent starts.
        assertTrue(GameServer.paths().contains("img/share/7.png"));
        assertEquals(TWITTER, sent.getPackage());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(page.main.getString(R.string.share_text, "http://share.example/app"), sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image reaches the share app through the app's FileProvider.
        assertEquals("com.velvitro.prod.apollo.fileprovider", image.getAuthority());
        assertEquals("image/*", sent.getType());

        // A file where the image's folder goes: the image cannot be saved and nothing is shared.
        File folder = new File(page.main.getFilesDir(), "CocoPPaPlay");
        for (File saved : folder.listFiles()) {
            saved.delete();
        }
        assertTrue(folder.delete() && folder.createNewFile());
        page.callsFromPageThread("share://" + AppDelegate.getEnvConfig().getProperty("context") + "/img/share/7.png?My%20show");
        assertNull(Harness.awaitStarted(2000));

        page.callsFromPageThread("share-text://Hello%20from%20my%20show");
        sent = Harness.awaitStarted(2000);
        assertEquals(TWITTER, sent.getPackage());
        assertEquals("Hello from my show", sent.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(page.main.getPackageManager()).deletePackage(TWITTER);
        page.callsFromPageThread("share-text://Hello");
        idle();
        // With the share app removed, nothing starts, and an alert shows the not-installed message
        // instead.
        assertNull(Harness.nextStarted());
        assertEquals(page.main.getString(R.string.twitter_not_installed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void copiesAndOpensOutsideLinks() throws Exception {
        page.calls("clipboard://ABC123");
        assertEquals("ABC123", clip());
        assertEquals(page.main.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
        page.calls("app-api://copy?text=INV-9");
        idle();
        assertEquals("INV-9", clip());
        assertNotNull(Harness.dialog(page.main, "inviteId_copy"));

        // follows returns true when the screen handles the URL itself; the url parameter of the
        // browser link is decoded before it is opened.
        assertTrue(page.follows("app-api://browser?url=" + URLEncoder.encode("https://help.example/faq", "UTF-8")));
        assertEquals("https://help.example/faq", Harness.nextStarted().getDataString());
        assertTrue(page.follows("https://other.example/news"));
        Intent browser = Harness.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/news", browser.getDataString());
        // the game's own pages stay in the web view
        assertFalse(page.follows(AppDelegate.getEnvConfig().getCookieUrl() + "/apollo/show/home/index"));
        assertNull(Harness.nextStarted());
    }

    private String clip() {
        ClipboardManager clipboard = (ClipboardManager) page.main.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The shared player's MediaPlayer (the music the screens hand on to each other). */
    private static MediaPlayer musicPlayer() throws ReflectiveOperationException {
        // The player's MediaPlayer is private, so it is read by reflection from the static
        // soundPlayer that screens share.
        Field f = SoundPlayer.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(BaseActivity.soundPlayer);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
