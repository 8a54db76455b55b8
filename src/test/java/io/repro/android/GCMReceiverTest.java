/*
 * Sends push messages to the app as broadcasts, the way the push service delivers them, and
 * inspects what the notification manager shadow holds afterwards. push() adds the package name as
 * the category and idles the main looper so the receiver has run before any assertion, and
 * posted() finds a notification by its tag, "repro-" followed by the message id. The first test
 * checks each field taken from the payload and that the content intent opens rpr_url as
 * ACTION_VIEW. The second checks that a repeated id or a payload without the "repro" extra posts
 * nothing new, and that a missing title or an unknown sound falls back to defaults.
 */
package io.repro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.velvitro.prod.apollo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The push host's part: a GCM message broadcast to the app reaches GCMReceiver as the manifest
 * registers it; a tap on the notification is the PendingIntent's broadcast to IntentHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMReceiverTest {
    /**
     * JUnit builds a new instance for each test, so these fields bind to that test's Robolectric
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);

    @Test
    public void pushShowsItsNotificationAndTapOpensItsUrl() throws Exception {
        // payload() supplies the body "Half price", which the text check below expects.
        push(payload("42").putExtra("rpr_title", "Sale").putExtra("rpr_sound", "ok").putExtra("rpr_url", "apollo://event/7"));
        Notification n = posted("repro-42");
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_launcher_notification, n.getSmallIcon().getResId());
        // The sound name "ok" is looked up as a raw resource and becomes an android.resource URI
        // of R.raw.ok.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.ok), n.sound);
        assertEquals(app.getString(R.string.channel_id), n.getChannelId());
        assertEquals(app.getString(R.string.app_name), nm.getNotificationChannel(n.getChannelId()).getName());
        // Android 12+ refuses a PendingIntent without a mutability flag (targetSdk 34)
        assertTrue(shadowOf(n.contentIntent).isImmutable());

        // send() fires the intent, and idling the looper lets it be handled before the started
        // activity is read.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("apollo://event/7"), opened.getData());
    }

    @Test
    public void repeatsAndUnknownPayloadsAreLeftAloneAndMissingKeysFallBack() {
        push(payload("42"));
        push(payload("42"));
        push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "not Repro's"));
        // The repeated id 42 and the foreign message leave the count at the single notification
        // from the first push.
        assertEquals(1, shadowOf(nm).size());

        // The icon name resolves to a drawable of that name, while an unknown sound name gives no
        // sound URI but sets DEFAULT_SOUND.
        push(payload("43").putExtra("rpr_icon", "notification_icon").putExtra("rpr_sound", "no_such_sound"));
        Notification n = posted("repro-43");
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.notification_icon, n.getSmallIcon().getResId());
        assertNull(n.sound);
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
    }

    private Intent payload(String id) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("repro", id).putExtra("rpr_body", "Half price");
    }

    private Notification posted(String tag) {
        for (StatusBarNotification posted : shadowOf(nm).getActiveNotifications()) {
            if (tag.equals(posted.getTag())) {
                return posted.getNotification();
            }
        }
        // A missing tag fails with its name here instead of a NullPointerException later.
        throw new AssertionError("no notification " + tag);
    }

    /** The message broadcast as GCM sends it: to this package's category. */
    private void push(Intent intent) {
        // A broadcast without this category is not meant for the receiver, so each message is sent
        // with it.
        app.sendBroadcast(intent.addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
