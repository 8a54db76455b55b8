// Stand-in for Firebase Cloud Messaging's entry point (firebase-messaging): the registration
// token is made on the device; no Firebase server is asked.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * The messaging client of the process.
 */
public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a completed task with this device's token: random, made on the first call and the
     * same for the rest of the process. It has the shape of an FCM token
     * ({@code <instance id>:APA91b<random>}).
     */
    public synchronized Task<String> getToken() {
        if (token == null) {
            // Firebase keeps a token across launches; this one is new in each process.
            token = random(8) + ":APA91b" + random(100);
        }
        return Tasks.forResult(token);
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
