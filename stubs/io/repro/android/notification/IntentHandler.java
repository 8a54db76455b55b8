// Stand-in for the Repro SDK's notification tap receiver (io.repro.android.notification): opens
// the pushed URL, or the app when the push has none.
package io.repro.android.notification;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.repro.android.Logger;

/**
 * Receives the broadcast of a tapped push notification; the push payload is in the extras.
 */
public class IntentHandler extends BroadcastReceiver {

    /** Action of the tap broadcast. */
    public static final String ACTION_START_ACTIVITY = "io.repro.android.notification.IntentHandler.START_ACTIVITY";

    /**
     * Starts an ACTION_VIEW of the "rpr_url" extra; without one, or when nothing can view it, the
     * app's launcher activity. The payload goes along as extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || !ACTION_START_ACTIVITY.equals(intent.getAction())) {
            return;
        }
        Bundle payload = intent.getExtras();
        String url = payload != null ? payload.getString("rpr_url") : null;
        if (url != null && !url.isEmpty()) {
            try {
                start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), payload);
                return;
            } catch (ActivityNotFoundException e) {
                Logger.warn("No activity opens " + url + "; opening the app instead");
            }
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            Logger.warn("No launcher activity in " + context.getPackageName());
            return;
        }
        start(context, launch, payload);
    }

    private static void start(Context context, Intent target, Bundle payload) {
        if (payload != null) {
            target.putExtras(payload);
        }
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(target);
    }
}
