/*
 * Receives Firebase Cloud Messaging messages, turns each one into a system notification, and sends
 * refreshed device tokens to the app server. onMessageReceived takes the title and body from the
 * notification payload and the ticker and icon URL from the data map. It builds a PendingIntent
 * that opens SplashActivity. It then uses a custom RemoteViews layout when an icon URL is present
 * and the standard layout otherwise. Both display paths create the channel on Android O and later
 * and post under the fixed id 0. onNewToken passes the token to registerDeviceToken, which saves
 * it in preferences only after the server returns the OK result code.
 */
package com.velvitro.prod.apollo;

import app.util.CookieStore;

import api.response.BaseResponse;

import api.request.RegistPushTokenRequest;

import app.config.PreferenceKey;

import com.velvitro.prod.apollo.core.constant.ResultCode;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velvitro.prod.apollo.scenes.splash.SplashActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Firebaseよりメッセージを受信しPush通知を行います。
 */
public class FirebaseMsgService extends FirebaseMessagingService {

    /**
     * TAG定数です。
     */
    private final static String TAG = "FirebaseMsgService";

    /**
     * 通知チャンネルを作成します。
     * @param manager NotificationManager インスタンス
     */
    private void createNotificationChannel(final NotificationManager manager) {
        // 通知チャンネルを作成
        // This channel id must match the one passed to the builder on Android O and later.
        // Otherwise the notification is posted to a channel that does not exist.
        final NotificationChannel channel = new NotificationChannel(getString(R.string.channel_id), "CocoPPa Play", NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        // Creating a channel whose id already exists does not add a second channel, so both
        // display methods can call this before every notification.
        manager.createNotificationChannel(channel);
    }

    /**
     * 通常の通知を表示します。
     * @param context  Context コンテキスト
     * @param titleTilcker ティッカーテキスト
     * @param messageTitle 通知タイトル
     * @param messageContent 通知メッセージ
     * @param intent 通知情報に設定するインテント
     */
    private void showNormalNotification(
            final Context context,
            final String titleTilcker,
            final String messageTitle,
            final String messageContent,
            final PendingIntent intent
    ) {
        // 通知マネージャーを取得
        final NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 通知チャンネルを作成
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(manager);
        }

        // 通知を表示
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getPackageName())
                .setTicker(titleTilcker)
                .setContentTitle(messageTitle)
                .setContentText(messageContent)
                .setSmallIcon(R.drawable.ic_launcher_notification)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentIntent(intent);
        // The builder was constructed with the package name as its channel id; on Android O and
        // later this swaps in the id of the channel created above, so the notification is posted
        // to that channel.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getString(R.string.channel_id));
        }
        // Because the id is always 0, each new notification replaces the one still showing instead
        // of stacking. The custom path uses the same id, so the two layouts also replace each
        // other.
        manager.notify(0, builder.build());
    }

    // 通知レイアウトID
    private static final int LAYOUT_ID_PUSH_NOTIFICATION = R.layout.push_notification;

    /**
     * カスタマイズした通知を表示します。
     * @param context  Context コンテキスト
     * @param titleTilcker ティッカーテキスト
     * @param messageTitle 通知タイトル
     * @param messageContent 通知メッセージ
     * @param intent 通知情報に設定するインテント
     * @param userIconImagePath 指定されたURLより表示する画像を取得し通知の画像に使用します。
     */
    private void showCustomNotification(
            final Context context,
            final String titleTilcker,
            final String messageTitle,
            final String messageContent,
            final PendingIntent intent,
            final String userIconImagePath
    ) {
        final RemoteViews customNotificationView = new RemoteViews(getPackageName(), LAYOUT_ID_PUSH_NOTIFICATION);
        // テキスト表示
        customNotificationView.setTextViewText(R.id.big_title, messageTitle);
        customNotificationView.setTextViewText(R.id.little_title, messageContent);
        // 画像表示
        InputStream in = null;
        // A malformed URL or a failed read is swallowed, so the notification is still posted, only
        // without the downloaded icon. openStream and the decode block this thread on the network.
        try {
            // 指定されたURLより取得する
            in = new URL(userIconImagePath).openStream();
            customNotificationView.setImageViewBitmap(R.id.icon, BitmapFactory.decodeStream(in));
        }
        catch (final MalformedURLException e)
        {
            // do nothing.
        }
        catch (final IOException e)
        {
            // do nothing.
        }
        finally
        {
            // in stays null when the URL was malformed or the connection failed to open; otherwise
            // the stream is closed here whether decoding finished or threw.
            try {
                if (in !=null) in.close();
            }
            catch (final IOException e)
            {
                //do nothing.
            }
        }

        // 通知マネージャーを取得
        final NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 通知チャンネルを作成
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(manager);
        }

        // The one RemoteViews serves as both the collapsed content and the expanded view, and the
        // channel id passed here is replaced on Android O and later, as in the normal path.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getPackageName())
                .setContent(customNotificationView)
                .setTicker(titleTilcker)
                .setSmallIcon(R.drawable.ic_launcher_notification)
                .setContentTitle(messageTitle)
                .setContentText(messageContent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentIntent(intent)
                .setCustomBigContentView(customNotificationView);
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getString(R.string.channel_id));
        }
        manager.notify(0, builder.build());
    }

    /**
     * デバイスのプッシュ通知用トークンを登録します。
     * @param deviceToken デバイス固有のプッシュ通知用トークン
     */
    private void registerDeviceToken(final String deviceToken)
    {
        Log.d(TAG, "FCMへデバイス登録完了 token=" + deviceToken);
        // デバイストークンをアプリサーバーへ登録します
        final RegistPushTokenRequest request = new RegistPushTokenRequest(null) {
            // The saved preference changes only when resultCd equals the OK code, so any other
            // result leaves the previously stored token in place.
            @Override
            protected void onSuccess(BaseResponse response) {
                if (response.resultCd == ResultCode.OK.getCode()) {
                    // アプリが保持する最新のデバイストークン情報をアップデートします。
                    CookieStore.setStringPref(PreferenceKey.DEVICE_TOKEN, getDeviceToken());
                }
            }
        };
        // 生成したデバイストークンを設定し、リクエストを送信します。
        request.setDeviceToken(deviceToken);
        // The token is set before sending, so the request carries it, and getDeviceToken in
        // onSuccess reads it from this same request object.
        request.send(false);
    }

    /**
     * メッセージ受信時に通知を表示します。
     * @param message プッシュ通知情報
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messageの送信元と、データの内容を出力します
        Log.d(TAG, "From: " + message.getFrom());

        // Both stay null when the message has no notification payload, and those nulls are passed
        // on as the notification title and text.
        String notifyTitle = null;
        String notifyMessage = null;
        // メッセージに通知データが含まれている場合は通知メッセージを取得します
        if (message.getNotification()!=null) {
            final RemoteMessage.Notification notification = message.getNotification();
            notifyTitle = notification.getTitle();
            notifyMessage = notification.getBody();
        } else {
            Log.e(TAG, "Message Notification not found.");
        }

        // 画像表示や、チッカーなどのデータを取得します。
        String userIconImagePath = null;
        String ticker = null;
        // An empty data map is handled the same as a missing one, so the ticker and icon path stay
        // null. For example, data {ticker: "New"} gives ticker "New" and a null path, which
        // selects the normal layout below.
        if (message.getData()!=null && message.getData().size() > 0) {
            userIconImagePath = message.getData().get("userIconImagePath");
            ticker = message.getData().get("ticker");
        } else {
            Log.d(TAG, "remoteMessage.getData() not found.");
        }
        Log.d(TAG, "ticker : " + ticker
                + ", title : " + notifyTitle
                + ", message : " + notifyMessage
                + ", userIconImagePath : " + userIconImagePath);

        // 通知情報に設定するインテントに起動するActivityを設定する。
        final Intent intent = message.toIntent();
        // toIntent carries the message contents as extras. The category, the explicit
        // SplashActivity component and the task flags are added on top, so a tap starts the app's
        // entry activity as a new task.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(getApplicationContext().getPackageName(), SplashActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 and an identical component produce a matching PendingIntent every time.
        // FLAG_UPDATE_CURRENT replaces its extras with this message's.
        final PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Only whether userIconImagePath is present decides the layout; the title and message may
        // be null on either path.
        if (userIconImagePath != null) {
            Log.d(TAG, "Custom Layout.");
            showCustomNotification(this
                    , ticker
                    , notifyTitle
                    , notifyMessage
                    , contentIntent
                    , userIconImagePath
            );
        } else {
            Log.d(TAG, "Normal Layout.");
            showNormalNotification(this
                    , ticker
                    , notifyTitle
                    , notifyMessage
                    , contentIntent
            );
        }
    }

    /**
     * プッシュトークンの登録・更新時に呼び出されます。
     * @param token 登録・更新対象のプッシュトークン情報
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // Every refreshed token is sent to the app server; it is stored locally only after the
        // server accepts it.
        registerDeviceToken(token);
    }
}
