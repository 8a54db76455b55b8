// Stand-in for FCM's RemoteMessage (firebase-messaging): a message held in a Bundle with the keys
// of an FCM message intent ("from", "gcm.notification.title"/"gcm.n.title", data keys ...).
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One message handed to {@link FirebaseMessagingService#onMessageReceived}.
 */
public final class RemoteMessage {

    private final Bundle bundle;

    /**
     * Wraps the extras of a message intent (a copy is kept).
     */
    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? new Bundle(bundle) : new Bundle();
    }

    /**
     * The sender ("from" key), or null.
     */
    public String getFrom() {
        return bundle.getString("from");
    }

    /**
     * The data payload: every String entry except the reserved "google.", "gcm." and
     * "from"/"message_type"/"collapse_key" keys.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return Collections.unmodifiableMap(data);
    }

    /**
     * The notification part, or null when the message has no title and no body.
     */
    public Notification getNotification() {
        String title = notificationValue("title");
        String body = notificationValue("body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    /**
     * An intent carrying the message's extras.
     */
    public Intent toIntent() {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }

    private String notificationValue(String name) {
        String value = bundle.getString("gcm.n." + name);
        return value != null ? value : bundle.getString("gcm.notification." + name);
    }

    /**
     * The notification part of a message.
     */
    public static final class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
