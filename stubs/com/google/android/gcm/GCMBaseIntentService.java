// Stand-in for the GCM client library's GCMBaseIntentService (gcm.jar): hands the GCM
// registration and message intents to the subclass's callbacks; no GCM server is asked.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;

/**
 * Base of the app's GCM service. Started intents run one at a time on the IntentService's
 * worker thread; a test may also call {@link #onHandleIntent} itself.
 */
public abstract class GCMBaseIntentService extends IntentService {

    /** Registration result: extra "registration_id", "unregistered" or "error". */
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    /** A message: its extras are the message's data. */
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final String TAG = "GCMBaseIntentService";
    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";

    /**
     * @param senderIds the project ids the app registers with (named in the worker thread)
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + Arrays.toString(senderIds));
    }

    /** Called with the new registration id. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** Called with the registration id that was dropped (null when none was kept). */
    protected abstract void onUnregistered(Context context, String registrationId);

    /** Called for each message; the intent's extras are its data. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Called when registration or unregistration failed for good. */
    protected abstract void onError(Context context, String errorId);

    /**
     * Called when the service was not available; true asks for a retry. The stand-in has no
     * server to retry against, so a retry is only logged.
     */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    /**
     * Dispatches one GCM intent to the callback its action and extras name. The registration id
     * is kept in shared preferences so that an unregistration can pass it on.
     */
    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (registrationId != null) {
                prefs.edit().putString(KEY_REG_ID, registrationId).apply();
                onRegistered(context, registrationId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String old = prefs.getString(KEY_REG_ID, null);
                prefs.edit().remove(KEY_REG_ID).apply();
                onUnregistered(context, old);
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                if (onRecoverableError(context, error)) {
                    Log.d(TAG, "Retry asked for; no GCM server here to retry against");
                }
            } else if (error != null) {
                onError(context, error);
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            // Every RECEIVE intent goes to onMessage; gcm.jar sends the deleted_messages type to
            // onDeletedMessages instead.
            onMessage(context, intent);
        } else {
            Log.d(TAG, "Ignored intent: " + intent);
        }
    }
}
