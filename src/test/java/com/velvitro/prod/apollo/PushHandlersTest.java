package com.velvitro.prod.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.webkit.CookieManager;

import api.request.RegistRequest;
import api.response.BaseResponse;
import app.config.PreferenceKey;
import app.util.CertStore;
import app.util.CookieStore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.android.gcm.GCMBaseIntentService;
import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.scenes.splash.SplashActivity;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;
import testsupport.Harness;

/**
 * The push hosts' part: FCM hands FirebaseMsgService (found through its MESSAGING_EVENT filter)
 * a new token and messages; the GCM client hands GCMIntentService (started by its class name, as
 * the GCM broadcast receiver does) a registration, an unregistration, an error and a message.
 */
@RunWith(RobolectricTestRunner.class)
public class PushHandlersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        Harness.reset();
    }

    @Test
    public void firebaseTokenIsRegisteredAndMessagesNotifyAndOpenSplash() throws Exception {
        // before the device has an account the server refuses the token: it is not kept
        FirebaseMsgService service = firebaseService();
        service.handleIntent(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-0"));
        registerAccount(); // the app's requests run in order: the token's answer is handled before this one's
        // The server's first request is the token's, sent while no account existed.
        assertEquals("push/register/complete", GameServer.paths().get(0));
        assertNull(CookieStore.getStringPref(PreferenceKey.DEVICE_TOKEN));

        service.handleIntent(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-1"));
        // The token is stored only after the server accepts it, so this waits up to 8 seconds for
        // the answer.
        assertTrue(Harness.pump(() -> "fcm-1".equals(CookieStore.getStringPref(PreferenceKey.DEVICE_TOKEN)), 8000));
        assertEquals("fcm-1", GameServer.accounts().get(0).pushToken);

        // This message uses the "gcm.notification." keys and the next one the shorter "gcm.n."
        // keys; both forms must be read.
        service.handleIntent(new Intent(FirebaseMessagingService.ACTION_RECEIVE)
                .putExtra("gcm.notification.title", "Event").putExtra("gcm.notification.body", "Starts now"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification must name the app's channel and that channel must exist, since Android
        // 8 and later do not show a notification on an unknown channel.
        assertEquals(app.getString(R.string.channel_id), n.getChannelId());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals("Event", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts now", n.extras.getString(Notification.EXTRA_TEXT));
        assertOpensSplash(n);

        // with an icon URL: the custom layout shows the title, the text and the icon
        service.handleIntent(new Intent(FirebaseMessagingService.ACTION_RECEIVE)
                .putExtra("gcm.n.title", "Gift").putExtra("gcm.n.body", "From Ann").putExtra("userIconImagePath", iconUrl()));
        n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.channel_id), n.getChannelId());
        assertLayout(n, R.id.big_title, "Gift", R.id.little_title, "From Ann", R.id.icon);
        assertEquals("Gift", assertOpensSplash(n).getStringExtra("gcm.n.title")); // this message's, not the first's
    }

    @Test
    public void gcmRegistrationIsSentAndMessageShowsTheUserImageLayout() throws Exception {
        // The account comes first here, so the server accepts the GCM token at once.
        registerAccount();
        // onHandleIntent is called directly on the created service, as its worker thread would
        // call it.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        service.onHandleIntent(gcm(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "gcm-1"));
        assertTrue(Harness.pump(() -> "gcm-1".equals(CookieStore.getStringPref(PreferenceKey.DEVICE_TOKEN)), 8000));
        assertEquals("gcm-1", GameServer.accounts().get(0).pushToken);

        // an unregistration and errors are only logged: the token stays
        service.onHandleIntent(gcm(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("unregistered", "x"));
        service.onHandleIntent(gcm(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("error", "INVALID_SENDER"));
        service.onHandleIntent(gcm(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals("gcm-1", CookieStore.getStringPref(PreferenceKey.DEVICE_TOKEN));

        service.onHandleIntent(gcm(GCMBaseIntentService.ACTION_RECEIVE).putExtra("ticker", "New")
                .putExtra("title", "Guild").putExtra("message", "Hello").putExtra("userIconImagePath", iconUrl()));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.channel_id), n.getChannelId());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals(R.drawable.notification_icon, n.icon);
        assertLayout(n, R.id.notification_title_text_view, "Guild", R.id.notification_message_text_view, "Hello",
                R.id.notification_user_img_view);
        assertOpensSplash(n);
    }

    /** The service FCM would start for a messaging event of this package. */
    private FirebaseMsgService firebaseService() {
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // The manifest must send MESSAGING_EVENT to this class, or FCM would not reach it.
        assertEquals(FirebaseMsgService.class.getName(), found.get(0).serviceInfo.name);
        return Robolectric.buildService(FirebaseMsgService.class).create().get();
    }

    /** An intent the GCM receiver hands on: to the app's GCMIntentService, which the manifest must declare. */
    private Intent gcm(String action) throws Exception {
        ComponentName name = new ComponentName(app, app.getPackageName() + ".GCMIntentService");
        // getServiceInfo throws when the manifest does not declare the service, which fails the
        // test.
        assertNotNull(app.getPackageManager().getServiceInfo(name, 0));
        return new Intent(action).setComponent(name);
    }

    /** Registers an account through the app's request and puts its cookies in the WebView's store, as Main does. */
    private void registerAccount() {
        boolean[] done = new boolean[1];
        // The subclass only flags success, since the request answers asynchronously.
        RegistRequest regist = new RegistRequest(null) {
            @Override
            protected void onSuccess(BaseResponse response) {
                done[0] = true;
            }
        };
        regist.setNickname("Ann");
        regist.send(false);
        assertTrue(Harness.pump(() -> done[0], 8000));
        String url = AppDelegate.getEnvConfig().getCookieUrl();
        // The UUID and CERT cookies go into the WebView's store, which the app's requests copy
        // their cookies from.
        CookieManager.getInstance().setCookie(url, PreferenceKey.UUID.getValue() + "=" + CertStore.getUuid());
        CookieManager.getInstance().setCookie(url, PreferenceKey.CERT.getValue() + "=" + CookieStore.getStringPref(PreferenceKey.CERT));
    }

    private static String iconUrl() {
        // A file URI of a drawable in the source tree, so the icon loads without a network; the
        // path is relative to the directory the tests run in.
        return new File("src/main/res/drawable/ic_launcher_notification.png").toURI().toString();
    }

    /** The notification's custom layouts, applied: its two texts and an image in the image view. */
    private void assertLayout(Notification n, int titleId, String title, int textId, String text, int imageId) {
        // Both the collapsed and the expanded layout are applied to a throwaway parent and checked
        // the same way.
        for (View v : new View[] {n.contentView.apply(app, new FrameLayout(app)), n.bigContentView.apply(app, new FrameLayout(app))}) {
            assertEquals(title, Harness.texts(v.findViewById(titleId)).get(0));
            assertEquals(text, Harness.texts(v.findViewById(textId)).get(0));
            assertNotNull(((ImageView) v.findViewById(imageId)).getDrawable());
        }
    }

    /** Tapping the notification starts SplashActivity; returns the started intent. */
    private Intent assertOpensSplash(Notification n) throws Exception {
        // Android 12+ refuses a PendingIntent without a mutability flag (targetSdk 34)
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        // Fires the PendingIntent; the activity it starts is read back from Harness.
        n.contentIntent.send();
        Intent started = Harness.nextStarted();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }
}
