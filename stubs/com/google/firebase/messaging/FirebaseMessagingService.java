// Stand-in for FCM's FirebaseMessagingService (firebase-messaging): hands message and new-token
// intents to the app's callbacks. No message arrives unless a test or a caller hands one.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the app's messaging service. Started intents run one at a time on a background thread.
 */
public class FirebaseMessagingService extends Service {

    /** Action of a message intent; its extras are the message. */
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /** Action of a new-token intent; the token is in the "token" extra. */
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Called for each message.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Called when the device's token is made or changed.
     */
    public void onNewToken(String token) {
    }

    /**
     * Runs the callback of one intent on the calling thread: {@link #ACTION_RECEIVE} goes to
     * onMessageReceived, {@link #ACTION_NEW_TOKEN} to onNewToken; anything else is ignored.
     */
    public void handleIntent(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_RECEIVE.equals(action)) {
            Bundle extras = intent.getExtras();
            // Every RECEIVE intent becomes a message here; FCM routes the deleted, sent and
            // send-error types to their own callbacks.
            onMessageReceived(new RemoteMessage(extras));
        } else if (ACTION_NEW_TOKEN.equals(action)) {
            onNewToken(intent.getStringExtra("token"));
        } else {
            Log.d("FirebaseMessaging", "Ignored intent: " + intent);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleIntent(intent);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
