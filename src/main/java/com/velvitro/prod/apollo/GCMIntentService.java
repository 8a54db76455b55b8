/*
 * Handles GCM callbacks: on registration it sends the new push token to the server and saves it
 * locally only when the server answers OK, and on each incoming push it posts a status-bar
 * notification that opens the splash screen when tapped. Push extras choose the layout: if a user
 * icon path is present and the device runs Android 4.1 or later, a custom layout with an image
 * downloaded from that URL is used, otherwise a plain text notification. Both notification paths
 * post with id 0, so a new push replaces the one already shown. The unregister and error callbacks
 * only log.
 */
package com.velvitro.prod.apollo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import api.response.BaseResponse;
import api.request.RegistPushTokenRequest;
import com.velvitro.prod.apollo.core.AppDelegate;
import app.config.SettingKey;
import com.velvitro.prod.apollo.core.constant.ResultCode;
import app.config.PreferenceKey;
import app.util.Logger;
import app.util.CookieStore;
import com.velvitro.prod.apollo.scenes.splash.SplashActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * GCM Intent Service Class
 */
public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Constructor
     */
    public GCMIntentService() {
        // sender id
        super(AppDelegate.getEnvConfig().getProperty(SettingKey.SENDER_ID.getKey()));
    }

    /**
     * 端末登録完了時の処理
     * @param context
     * @param registrationId プッシュ通信用トークン
     */
    @Override
    protected void onRegistered(final Context context, final String registrationId) {

        Logger.logDebug("GCMへデバイス登録完了");

        // トークン取得成功時の処理
        final RegistPushTokenRequest request = new RegistPushTokenRequest(null) {
            // Runs when the token request completes; the request object carries the token set on
            // it below, so the saved value is the one this registration produced.
            @Override
            protected void onSuccess(final BaseResponse apiResponse) {

                // Only an OK result code persists the token; any other code leaves the previously
                // stored DEVICE_TOKEN preference as it was.
                if (apiResponse.resultCd == ResultCode.OK.getCode()) {

                    // トークン登録に成功した場合
                    // SharedPreferenceに保存
                    CookieStore.setStringPref(PreferenceKey.DEVICE_TOKEN, getDeviceToken());
                }
            }
        };

        // The token must be set before send, because the request is built without it and onSuccess
        // reads it back from the same object.
        request.setDeviceToken(registrationId);
        request.send(false);
    }

    /**
     * デバイスの登録を明示的に解除された際の処理
     * @see com.google.android.gcm.GCMBaseIntentService#onUnregistered(android.content.Context, java.lang.String)
     */
    @Override
    protected void onUnregistered(final Context context, final String registrationId) {

        // Only logs; the stored DEVICE_TOKEN preference is not cleared here.
        Logger.logDebug("GCMからデバイス登録解除");
    }

    /**
     * プッシュ通知受信時の処理
     */
    @Override
    protected void onMessage(final Context context, final Intent intent) {

        // プッシュ通知より、intentの取得
        String ticker = intent.getStringExtra("ticker");
        // Any of these extras may be absent and then come back as null; the icon path alone
        // decides which notification style is built.
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        String userImgPath = intent.getStringExtra("userIconImagePath");

        // onClick時の処理
        Intent clickIntent = new Intent(Intent.ACTION_MAIN);
        clickIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The explicit component names the splash activity in this package, so a tap always
        // launches it rather than resolving any launcher match.
        clickIntent.setComponent(new ComponentName(getApplicationContext().getPackageName(), SplashActivity.class.getName()));
        // NEW_TASK is needed because the activity is started from a service context, not from an
        // activity.
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Request code 0 with FLAG_CANCEL_CURRENT means each push cancels the previous pending
        // intent and creates a new one in its place.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Android O and later drop a notification whose channel does not exist: post on the app's channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(getString(R.string.channel_id), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // ユーザイコンを表示するバージョン（Android 4.1以上のみ）
        boolean isAndroidJB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        // Only presence is tested: an empty or malformed path still takes the image branch, which
        // then shows the layout without a picture.
        boolean isImageMessage = userImgPath != null;
        if (isAndroidJB && isImageMessage) {

            // ImageMessage用のcustom NotificationCompat 生成
            showNotificationWithImage(context, intent, ticker, title, message, contentIntent, userImgPath);
        } else {

            // 通常（テキストだけ）のNotificationCompat生成
            showNotification(context, intent, ticker, title, message, contentIntent);
        }
    }

    /**
     * 通常（テキストのみ）のnotification
     */
    private void showNotification(final Context context, final Intent intent, final String ticker, final String title, final String message,
        PendingIntent contentIntent) {

        // ステータスバーの通知表示
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getString(R.string.channel_id));
        builder.setTicker(ticker); // ticker
        builder.setContentTitle(title); // title
        builder.setContentText(message); // message
        builder.setSmallIcon(R.drawable.notification_icon); // icon
        builder.setAutoCancel(true); // flag
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS); // default
        builder.setContentIntent(contentIntent); // intent
        Notification notification = builder.build();
        // The icon field is set on the built notification as well, matching the small icon given
        // to the builder.
        notification.icon = R.drawable.notification_icon;
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
    }

    /**
     * ユーザIcon画像上に表示するバージョン（Android 4.1以上のみ）
     */
    private void showNotificationWithImage(final Context context, final Intent intent, final String ticker, final String title, final String message,
        final PendingIntent contentIntent, final String userImgPath) {

        // NotificationのViewを構築
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_user_icon);
        remoteViews.setTextViewText(R.id.notification_title_text_view, title);
        remoteViews.setTextViewText(R.id.notification_message_text_view, message);

        InputStream is = null;
        try {

            // ユーザIcon画像のbitmap生成
            is = new URL(userImgPath).openStream();
            // The download and decode run on this service's worker thread; if the stream cannot be
            // decoded, BitmapFactory returns null instead of a bitmap.
            remoteViews.setImageViewBitmap(R.id.notification_user_img_view, BitmapFactory.decodeStream(is));
        } catch (MalformedURLException e) {

            // 画像Pathが異常URL
        } catch (IOException e) {

            // CONNECTION ERROR
        } finally {

            // Closing in finally releases the connection whether the read succeeded or threw; a
            // failure during close is ignored so the notification is still posted.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        // ステータスバーの通知表示
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getString(R.string.channel_id));
        // The custom view replaces the standard content, so title and message appear only through
        // the text views set above.
        builder.setContent(remoteViews); // custom layout
        builder.setTicker(ticker); // ticker
        builder.setSmallIcon(R.drawable.notification_icon); // icon
        builder.setAutoCancel(true); // flag
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS); // default
        builder.setContentIntent(contentIntent); // intent
        Notification notification = builder.build();
        // Assigning bigContentView makes the expanded notification show the same custom layout as
        // the collapsed one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            // NotificationCompat 4.1以上のみ対応
            notification.bigContentView = remoteViews; // custom layout
        }
        // Posting with id 0, the same id as the text path, replaces any notification either path
        // posted earlier.
        notification.icon = R.drawable.notification_icon;
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
    }

    /**
     * プッシュ通知のエラー発生時の処理
     * @see com.google.android.gcm.GCMBaseIntentService#onError(android.content.Context, java.lang.String)
     */
    @Override
    protected void onError(final Context context, final String errorId) {

        // Non-recoverable errors are only logged; no retry or user-visible message follows.
        Logger.logDebug("context=" + context + " errorId=" + errorId);
    }

    /**
     * プッシュ通知の復帰可能なエラー発生時の処理
     * @see com.google.android.gcm.GCMBaseIntentService#onRecoverableError(android.content.Context, java.lang.String)
     */
    @Override
    protected boolean onRecoverableError(final Context context, final String errorId) {

        Logger.logDebug("context=" + context + " errorId=" + errorId);

        // Returning the base class result keeps its default decision on whether to retry.
        return super.onRecoverableError(context, errorId);
    }
}
