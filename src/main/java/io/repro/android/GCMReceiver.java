/*
 * Receives push-message intents and turns those that carry an "rpr_body" extra into system
 * notifications. Each message's "repro" id is saved in shared preferences, newest first and capped
 * at 100, so a message already seen is dropped rather than shown twice. The title, body, small
 * icon, sound and accent color come from the payload, then app manifest metadata, then defaults.
 * On Android O and later the notification is tied to a channel from the metadata. From Jelly Bean
 * on it uses a big-picture style when a picture loads and big-text style otherwise; older devices
 * get a plain notification. A tap sends a broadcast carrying the original extras to IntentHandler.
 */
package io.repro.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import io.repro.android.notification.IntentHandler;
import io.repro.android.util.ImageLoader;
import io.repro.android.util.SizeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMReceiver extends BroadcastReceiver {
    /**
     * Bundle key of the push id. It is used for de-duplication and in the notification tag.
     */
    public static final String NOTIFICATION_ID_KEY = "repro";
    public static final String URL_BUNDLE_KEY = "rpr_url";
    /**
     * Supplies both the notification id and the PendingIntent request code for each message.
     */
    private final Random random = new Random();

    @Override public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) return;
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Logger.debug("Ignore push notification: bundle is null");
            return;
        }
        if (!hasPushBody(bundle)) {
            Logger.debug("Ignore push notification: " + bundle.toString());
            return;
        }
        if (isAlreadyReceived(context, bundle)) {
            Logger.debug("Ignore push notification: already received: " + bundle.toString());
            return;
        }
        Logger.debug("Mark push notification as received: " + bundle.toString());
        // The id is marked before the notification is built. The big-picture path may post later
        // from a callback, and a repeat delivery in the meantime is still dropped.
        markAsReceived(context, bundle);
        createAndShowNotification(context, bundle);
    }

    static boolean hasPushBody(Bundle payload) {
        return payload != null && payload.containsKey("rpr_body");
    }

    /**
     * A payload without "repro" is never treated as already received, and markAsReceived stores
     * nothing for it, so such messages are shown every time.
     */
    static boolean isAlreadyReceived(Context context, Bundle payload) {
        return payload != null &&
                payload.containsKey("repro") &&
                ReceivedNotificationStore.containsId(context, payload.getString("repro"));
    }

    static void markAsReceived(Context context, Bundle payload) {
        if (payload != null && payload.containsKey("repro")) {
            ReceivedNotificationStore.addReceivedId(context, payload.getString("repro"));
        }
    }

    private interface ImageCallback {
        void onBitmap(Bitmap bitmap);
        void onError(Throwable t);
    }

    /**
     * Scales the downloaded image using a 450dp target width with fit-to-width scaling. A null
     * image, invalid bounds, out-of-memory or an invalid scaling argument all go to onError, which
     * makes the caller fall back to big-text style.
     */
    private void loadBigPicture(final Context context, final String imageUrl, final ImageCallback cb) {
        ImageLoader.load(imageUrl, null, new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap image) {
                if (image == null) {
                    cb.onError(new IllegalArgumentException("BigPicture Image format should be JPEG, GIF or PNG."));
                    return;
                }
                int width = SizeUtils.dpToPx(context, 450);
                SizeUtils.Size original = new SizeUtils.Size(image.getWidth(), image.getHeight());
                SizeUtils.Size result = SizeUtils.calculateBounds(original, new SizeUtils.Size(width, 1), SizeUtils.ScaleType.FIT_TO_WIDTH_SCALE);

                if (result.isValid()) {
                    try {
                        Bitmap scaledImage = Bitmap.createScaledBitmap(image, result.getWidth(), result.getHeight(), true);
                        cb.onBitmap(scaledImage);
                    } catch (OutOfMemoryError e) {
                        cb.onError(e);
                    } catch (IllegalArgumentException e) {
                        cb.onError(e);
                    }
                    return;
                }
                cb.onError(new IllegalArgumentException("Calculate Bounds failed. Please check parameters."));
            }

            @Override
            public void onFailed(Throwable t) {
                cb.onError(t);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static int defaultIcon(Context context) {
        ApplicationInfo info = ResourceLookup.getApplicationInfo(context, 0);
        if (info != null && info.icon != 0) {
            return info.icon;
        } else {
            return android.R.mipmap.sym_def_app_icon;
        }
    }

    private static int defaultAccentColor(Context context) {
        // Returns 0 before Lollipop; applySoundAndColor only sets the color field on Lollipop and
        // later anyway.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 0 : Notification.COLOR_DEFAULT;
    }

    private static String defaultBody(Context context) {
        return "";
    }

    private static Bitmap defaultLargeIcon(Context context) {
        return null;
    }

    private static String resolveBody(Context context, Bundle bundle) {
        if (bundle.containsKey("rpr_body")) {
            return bundle.getString("rpr_body");
        } else {
            return defaultBody(context);
        }
    }

    private static String resolveTitle(Context context, Bundle bundle) {
        if (bundle.containsKey("rpr_title")) {
            return bundle.getString("rpr_title");
        } else {
            return getAppLabel(context);
        }
    }

    /**
     * Lookup order: a drawable named in "rpr_icon", then the SmallIcon manifest metadata on
     * Lollipop and later, then the app icon. For example, "ic_push" resolves to the app's drawable
     * of that name, while an unknown name gives 0 and falls through to the next source.
     */
    private static int resolveSmallIcon(Context context, Bundle bundle) {
        if (bundle.containsKey("rpr_icon")) {
            String iconResName = bundle.getString("rpr_icon");
            if (iconResName != null && !iconResName.isEmpty()) {
                int resId = context.getResources().getIdentifier(iconResName, "drawable", context.getPackageName());
                if (resId != 0) {
                    return resId;
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resId = ResourceLookup.getMetaDataInt(context, "io.repro.android.PushNotification.SmallIcon", 0);
            if (resId != 0) {
                return resId;
            }
        }
        return defaultIcon(context);
    }

    private static int resolveAccentColor(Context context, Bundle bundle) {
        int resId = ResourceLookup.getMetaDataInt(context, "io.repro.android.PushNotification.AccentColor", 0);
        if (resId != 0) {
            return context.getResources().getColor(resId);
        }
        return defaultAccentColor(context);
    }

    /**
     * Returns 0 when no raw resource is named or the name is unknown. The caller then uses the
     * system default sound.
     */
    private static int resolveSoundResId(Context context, Bundle bundle) {
        if (bundle.containsKey("rpr_sound")) {
            String resName = bundle.getString("rpr_sound");
            if (resName != null && !resName.isEmpty()) {
                int resId = context.getResources().getIdentifier(resName, "raw", context.getPackageName());
                if (resId != 0) {
                    return resId;
                }
            }
        }
        return 0;
    }

    private static Bitmap resolveLargeIcon(Context context, Bundle bundle) {
        return defaultLargeIcon(context);
    }

    private static String defaultPicture(Context context) {
        return null;
    }

    /**
     * Expects "rpr_picture" to hold JSON such as {"type":"PNG","url":"..."}. The type must match
     * the whole pattern, ignoring case, so "png" and "JPEG" pass but "image/png" does not. A
     * missing key or malformed JSON throws JSONException and yields null, and null means no big
     * picture.
     */
    private static String resolvePictureUrl(Context context, Bundle bundle) {
        String pictureJson = bundle.getString("rpr_picture");
        if (pictureJson == null) {
            return defaultPicture(context);
        }
        try {
            JSONObject pictureObj = new JSONObject(pictureJson);
            String type = pictureObj.getString("type");
            if (type != null && Pattern.compile("jpg|jpeg|png|gif", Pattern.CASE_INSENSITIVE).matcher(type).matches()) {
                String url = pictureObj.getString("url");
                if (url != null) {
                    return url;
                } else {
                    return defaultPicture(context);
                }
            } else {
                return defaultPicture(context);
            }
        } catch (JSONException e) {
            return defaultPicture(context);
        }
    }

    private static String defaultChannelId(Context context) {
        return "";
    }

    private static String defaultChannelName(Context context) {
        return "";
    }

    private static String defaultChannelDescription(Context context) {
        return "";
    }

    /**
     * The channel id is a plain string in manifest metadata; an empty result means no channel is
     * configured.
     */
    private static String resolveChannelId(Context context) {
        String channelId = ResourceLookup.getMetaDataString(context, "io.repro.android.PushNotification.ChannelId", "");
        if (!channelId.isEmpty()) {
            return channelId;
        }
        return defaultChannelId(context);
    }

    /**
     * The ChannelName metadata holds a string resource id rather than the text itself; the
     * description is read the same way.
     */
    private static String resolveChannelName(Context context) {
        int resId = ResourceLookup.getMetaDataInt(context, "io.repro.android.PushNotification.ChannelName", 0);
        if (resId != 0) {
            String name = context.getResources().getString(resId);
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        return defaultChannelName(context);
    }

    private static String resolveChannelDescription(Context context) {
        int resId = ResourceLookup.getMetaDataInt(context, "io.repro.android.PushNotification.ChannelDescription", 0);
        if (resId != 0) {
            String description = context.getResources().getString(resId);
            if (description != null && !description.isEmpty()) {
                return description;
            }
        }
        return defaultChannelDescription(context);
    }

    private static boolean shouldShowBadge(Context context) {
        return ResourceLookup.getMetaDataBoolean(context, "io.repro.android.PushNotification.ShowBadge", true);
    }

    private static String getAppLabel(Context context) {
        ApplicationInfo ai = ResourceLookup.getApplicationInfo(context, 0);
        return ai != null ? context.getPackageManager().getApplicationLabel(ai).toString() : "";
    }

    /**
     * Produces "repro" when there is no push id, and for example "repro-abc" for id "abc".
     */
    private static String notificationTag(Bundle bundle) {
        String rawId = bundle.getString(NOTIFICATION_ID_KEY);
        if (rawId == null) {
            return NOTIFICATION_ID_KEY;
        } else {
            return NOTIFICATION_ID_KEY + '-' + rawId;
        }
    }

    @Deprecated
    public static boolean canHandlePushNotification(Context context, Intent intent) {
        Logger.warn("io.repro.android.GCMReceiver.canHandlePushNotification(Context, Intent) will be deprecated. Use Repro.applicationShouldHandlePushNotification(Context, Bundle) instead.");
        if (context == null || intent == null) return false;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return false;
        if (!bundle.containsKey("rpr_body")) return false;
        return true;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createOrUpdateChannelIfNeeded(Context context) {
        if (context == null) return;
        String channelId = resolveChannelId(context);
        String channelName = resolveChannelName(context);
        if (channelId.isEmpty()) {
            Logger.info("Did not create or update the notification channel. Because no channel id was specified.");
            return;
        }
        if (channelName.isEmpty()) {
            Logger.info("Did not create or update the notification channel(id: " + channelId + "). Because the channel name was not specified.\n" +
                    "If you specify target channel id, you should also specify its channel name.");
            return;
        }
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(resolveChannelDescription(context));
        channel.setShowBadge(shouldShowBadge(context));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBigTextStyle(Notification.Builder builder, String title, String body) {
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(body).setBigContentTitle(title);
        builder.setStyle(bigTextStyle);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showBigTextNotification(Notification.Builder builder, Context context, Bundle bundle, int id) {
        setBigTextStyle(builder, resolveTitle(context, bundle), resolveBody(context, bundle));
        Notification notification = builder.getNotification();
        applySoundAndColor(notification, context, bundle);
        postNotification(notification, context, bundle, id);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBigPictureStyle(Notification.Builder builder, Bitmap picture, String title, String body) {
        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
        bigPictureStyle.bigPicture(picture).setBigContentTitle(title).setSummaryText(body);
        builder.setStyle(bigPictureStyle);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showBigPictureNotification(Notification.Builder builder, Context context, Bundle bundle, int id, Bitmap picture) {
        setBigPictureStyle(builder, picture, resolveTitle(context, bundle), resolveBody(context, bundle));
        Notification notification = builder.getNotification();
        applySoundAndColor(notification, context, bundle);
        postNotification(notification, context, bundle, id);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showPlainNotification(Notification.Builder builder, Context context, Bundle bundle, int id) {
        Notification notification = builder.getNotification();
        applySoundAndColor(notification, context, bundle);
        postNotification(notification, context, bundle, id);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void applySoundAndColor(Notification notification, Context context, Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.color = resolveAccentColor(context, bundle);
        }
        int soundResId = resolveSoundResId(context, bundle);
        if (soundResId != 0) {
            // The sound URI names the resource by its numeric id, right after the package.
            notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResId);
        } else {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void postNotification(Notification notification, Context context, Bundle bundle, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag and the random id together identify the notification, so messages with the same
        // tag but different ids show as separate notifications.
        notificationManager.notify(notificationTag(bundle), id, notification);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void createAndShowNotification(Context context, Bundle bundle) {
        final int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // Using the random id as the PendingIntent request code gives each notification its own
        // PendingIntent, so its extras are not replaced by those of another message.
        final int id = random.nextInt();
        Intent bIntent = new Intent(context, IntentHandler.class);
        bIntent.setAction("io.repro.android.notification.IntentHandler.START_ACTIVITY");
        bIntent.putExtras(bundle);
        final PendingIntent pIntent = PendingIntent.getBroadcast(context, id, bIntent, PendingIntent.FLAG_IMMUTABLE);

        final Notification.Builder builder = new Notification.Builder(context)
            .setContentTitle(resolveTitle(context, bundle))
            .setContentText(resolveBody(context, bundle))
            .setSmallIcon(resolveSmallIcon(context, bundle))
            .setLargeIcon(resolveLargeIcon(context, bundle))
            .setContentIntent(pIntent)
            .setAutoCancel(true);

        // A channel is attached only when both the app's target SDK and the device are at O or
        // later. Creation or update runs before the id is set on the builder.
        if (ResourceLookup.getTargetSdkVersion(context) >= Build.VERSION_CODES.O && sdkVersion >= Build.VERSION_CODES.O) {
            final String channelId = resolveChannelId(context);
            createOrUpdateChannelIfNeeded(context);
            builder.setChannelId(channelId);
        }

        // Three paths: a big picture when a valid picture URL exists on Jelly Bean or later, big
        // text on Jelly Bean or later otherwise, and a plain notification on older devices.
        final String bpUrl = resolvePictureUrl(context, bundle);
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN && bpUrl != null) {
            // We've verified SDK version >= 16
            loadBigPicture(context, bpUrl, new ImageCallback() {
                @Override
                public void onBitmap(Bitmap picture) {
                    showBigPictureNotification(builder, context, bundle, id, picture);
                }

                @Override
                public void onError(Throwable t) {
                    // Failed to load a big picture. Show big text notification.
                    showBigTextNotification(builder, context, bundle, id);
                }
            });
        } else if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            // We've verified SDK version >= 16
            showBigTextNotification(builder, context, bundle, id);
        } else {
            showPlainNotification(builder, context, bundle, id);
        }
    }

    @SuppressLint("ApplySharedPref")
    static class ReceivedNotificationStore {
        /**
         * Ids are stored as one comma-joined string, so "b,a" loads as [b, a]. An empty value, a
         * null context or any exception gives an empty list.
         */
        private static synchronized List<String> loadReceivedIds(Context context) {
            final List<String> notificationIds = new ArrayList<>();
            if (context == null) {
                return notificationIds;
            }
            try {
                SharedPreferences sp = context.getSharedPreferences("io.repro.android.notification", Context.MODE_PRIVATE);
                String rawId = sp.getString("io.repro.android.notification.RECEIVED_NOTIFICATION_ID", "");
                if (!rawId.isEmpty()) {
                    notificationIds.addAll(Arrays.asList(rawId.split(",")));
                }
            } catch (Exception e) {
            }
            return notificationIds;
        }

        /**
         * Writes the list back comma-joined, in order. commit writes synchronously, so the next
         * load sees the new list; exceptions are swallowed.
         */
        private static synchronized void saveReceivedIds(Context context, List<String> notificationIds) {
            if (context == null || notificationIds == null) {
                return;
            }
            try {
                SharedPreferences sp = context.getSharedPreferences("io.repro.android.notification", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                StringBuilder strb = new StringBuilder();
                for (String id : notificationIds) {
                    if (strb.length() != 0) {
                        strb.append(",");
                    }
                    strb.append(id);
                }
                editor.putString("io.repro.android.notification.RECEIVED_NOTIFICATION_ID",
                        strb.toString());
                editor.commit();
            } catch (Exception e) {
            }
        }

        /**
         * Locks on the store class; loadReceivedIds locks the same class and re-enters, so check
         * and load are one step.
         */
        static synchronized boolean containsId(Context context, String id) {
            if (id == null) {
                return false;
            }
            List<String> notificationIds = loadReceivedIds(context);
            return notificationIds.contains(id);
        }

        /**
         * New ids go to the front and the oldest are removed from the end. With 100 stored, adding
         * one gives 101, and the loop removes the last to return to 100.
         */
        static synchronized void addReceivedId(Context context, String id) {
            final int maxStoreNum = 100;

            if (id == null) {
                ErrorLog.report("push notification id should be not null");
                return;
            }
            List<String> notificationIds = loadReceivedIds(context);
            // A duplicate is accepted without error and leaves the order unchanged.
            if (notificationIds.contains(id)) {
                return;
            }
            // Rejected because a comma would split the id into two entries when the joined string
            // is read back.
            if (id.contains(",")) {
                ErrorLog.report("Push notification ID contains unexpected char: ignore '" + id + "'");
                return;
            }
            notificationIds.add(0, id);
            while (maxStoreNum < notificationIds.size()) {
                notificationIds.remove(notificationIds.size() - 1);
            }
            saveReceivedIds(context, notificationIds);
        }
    }
}
