package app.base.ui;

import app.audio.PlayerCallback;
import app.audio.SoundPlayer;
import app.config.AlertType;
import app.config.PreferenceKey;
import com.velvitro.prod.apollo.core.constant.ResultCode;
import app.config.Scheme;
import app.config.SettingKey;
import app.config.UriAction;

import com.velvitro.prod.apollo.core.annotation.UpdateCheck;

import app.dialog.AlertDialogFragment;
import app.dialog.CloseListener;
import app.dialog.ConfirmDialogFragment;
import app.dialog.CloseListener;
import app.dialog.LoadingDialogFragment;
import app.dialog.MessageDialogFragment;
import app.dialog.RateDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.CookieStore;
import app.util.Logger;
import app.util.PackageUtil;
import app.util.ScreenMetrics;
import app.util.Settings;

import api.request2.UpdateCheckRequest;
import api.response.BaseResponse;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.common.webview.JSInterface;
import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.net.response.ResponseUpdateCheck;
import com.velvitro.prod.apollo.scenes.register.RegistStartActivity;
import com.velvitro.prod.apollo.scenes.start.StartActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import jp.peldeVan.android.AnalyticsManager;

/**
 * Activityの親クラス
 */
public abstract class BaseActivity extends FragmentActivity
        implements JSInterface.JSInterfaceListener, PlayerCallback {

    protected static final Settings appConfig = AppDelegate.getEnvConfig();


    protected boolean soundEnabled;
    protected SoundPool soundPool;
    protected int[] soundStreamIds;
    private static SharedPreferences prefs;
    protected static SoundPlayer soundPlayer;
    protected static int currentSoundId = -1;
    protected static boolean loopFlag;
    protected boolean navigating;
    protected float screenWidth, contentHeight, contentScale;
    protected float dpiScale;
    protected int viewportDensity;
    protected int loadingCount;


    /** デザインサイズX*/
    protected final float designWidth = 640.0f;
    /** デザインサイズY*/
    protected final float designHeight = 960.0f;
    /** 垂直パディング*/
    protected float offsetY;
    /** 一時停止中かどうか*/
    protected Boolean paused;
    /** ハンドラ*/
    protected Handler handler;
    /** ロック解除を待つレシーバ（待っていなければnull）*/
    private BroadcastReceiver userPresentReceiver;



    /** JavaScriptのオブジェクト*/
    protected final String jsInterfaceName = "JSInterface";
    /** BGMのON/OFFを通知する*/
    protected final String setPlayFlagScript = "javascript:window.top.apollo.sound.setPlayFlag(%1s);";
    /** 何も表示しないページのURL*/
    protected final String blankUrl = "about:blank";

    protected final String twitterPackage = "com.twitter.android";



    /** サウンドのリソースID */
    protected int[] getPlaybackResIds() {

        if(soundResIds == null) {

            soundResIds = new int[] {
                    2131558400,
                    2131558411,
                    2131558415,
                    2131558416,
                    2131558417,
                    2131558418,
                    2131558419,
                    2131558420,
                    2131558407,
                    2131558408,
                    2131558409,
                    2131558410,
                    2131558412,
                    2131558413,
                    2131558414
            };
        }
        return soundResIds;
    }
    protected final int loopSoundIndex0 = 0;
    protected final int loopSoundIndex1 = 1;
    protected final int loopSoundIndex2 = 2;
    protected final int loopSoundIndex6 = 6;
    protected final int loopSoundIndex7 = 7;
    protected static int[] soundResIds;



    /** サウンドのリソースID（全てロード） */
    protected int[] getLoadResIds() {

        if(soundLoadIds == null) {

            soundLoadIds = new int[] {
                    2131558425,
                    2131558453,
                    2131558454,
                    2131558455,
                    2131558424,
                    2131558426,
                    2131558450,
                    2131558451,
                    2131558452,
                    2131558427,
                    2131558428,
                    2131558429,
                    2131558430,
                    2131558431,
                    2131558432
            };
        }
        return soundLoadIds;
    }
    protected final int effectSoundIndex0 = 0;
    protected final int effectSoundIndex1 = 1;
    protected final int effectSoundIndex2 = 2;
    protected final int effectSoundIndex3 = 3;
    protected final int effectSoundIndex4 = 4;
    protected final int effectSoundIndex5 = 5;
    protected final int effectSoundIndex6 = 6;
    protected final int effectSoundIndex7 = 7;
    protected final int effectSoundIndex8 = 8;
    protected final int effectSoundIndex9 = 9;
    protected final int effectSoundIndex10 = 10;
    protected final int effectSoundIndex11 = 11;
    protected final int effectSoundIndex12 = 12;
    protected final int effectSoundIndex13 = 13;
    protected final int effectSoundIndex14 = 14;
    protected final int effectSoundIndex15 = 15;

    protected int[] soundLoadIds;



    /**
     * Loading is reference-counted. Each showLoading2 call adds one and each hideLoading call
     * removes one. The dialog is dismissed only when the count reaches zero. The count is clamped
     * at 0, so an extra hide cannot drive it negative and swallow a later show.
     */
    public void hideLoading() {

        Logger.logDebug("hide loading:", --loadingCount);
        if(loadingCount <= 0) {

            loadingCount = 0;
            Fragment prev = getSupportFragmentManager().findFragmentByTag(BaseActivity.this.getClass().getName());
            if (prev != null) {

                ((DialogFragment) prev).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Adds the dialog only for the first request, and only while the activity is not paused. The
     * count still goes up on every call, so each call needs a matching hideLoading. Example: two
     * calls give a count of 2 and one dialog, and the second hideLoading removes it.
     */
    public void showLoading2() {

        if (loadingCount == 0 && !paused) {

            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            // The dialog is tagged with the concrete activity class name, which lets hideLoading
            // and forceHideLoading find it again.
            Fragment prev = getSupportFragmentManager().findFragmentByTag(BaseActivity.this.getClass().getName());
            if(prev != null) {

                Logger.logDebug("remove prev");
                fm.remove(prev);
            }
            fm.addToBackStack(null);
            fm.add(new LoadingDialogFragment(), BaseActivity.this.getClass().getName());
            fm.commit();
        }
        Logger.logDebug("show loading", ++loadingCount);
    }

    /**
     * Ignores the count. It dismisses the dialog and resets the count to 0, so any hideLoading
     * calls still outstanding only clamp at 0.
     */
    public void forceHideLoading() {

        Logger.logDebug("hide loading");
        Fragment prev = getSupportFragmentManager().findFragmentByTag(BaseActivity.this.getClass().getName());
        if (prev != null) {

            ((DialogFragment) prev).dismissAllowingStateLoss();
        }
        loadingCount = 0;
    }

    /**
     * Runs on every onResume, because onPause may have released the pool. A pool that a quick pause
     * left alive is released here before the new one replaces it. The pool is sized so all effects
     * can sound at once.
     */
    protected void loadSounds() {

        if (soundPool != null) {

            soundPool.release();
        }
        soundPool = new SoundPool(soundLoadIds.length, AudioManager.STREAM_MUSIC, 0);
        soundStreamIds = new int[soundLoadIds.length];
        for (int i = 0; i < soundLoadIds.length; i++) {

            // SoundPool.load returns a sample ID, not a stream ID. playSound passes these values
            // to SoundPool.play.
            soundStreamIds[i] = soundPool.load(getApplicationContext(), soundLoadIds[i], 1);
        }

        // soundPlayer is static and shared by every activity. It is created only if no earlier
        // screen left one alive.
        if(soundPlayer == null) {

            soundPlayer = new SoundPlayer(getApplicationContext());
        }
    }

    /**
     * The pool is released one second later, and only if the activity is still paused then. A
     * quick pause and resume does not release it. The static player is kept while navigating, so
     * music continues into the next activity.
     */
    protected void releaseSounds() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (soundPool != null && paused) {

                    soundPool.release();
                    soundPool = null;
                }
            }
        }, 1000);

        if(soundPlayer != null && !navigating) {

            soundPlayer.release();
            soundPlayer = null;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        loadingCount = 0;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (!"SC-04E".equals(Build.MODEL)) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        paused = false;
        handler = new Handler();
        soundEnabled = CookieStore.getBooleanPref(PreferenceKey.SOUND_FLAG, true);

        // Both tables are filled before the first onResume calls loadSounds, which reads
        // soundLoadIds.
        soundLoadIds = getLoadResIds();
        soundResIds = getPlaybackResIds();

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;
        // Normalises to portrait, so x is always the shorter side even if the display reports
        // landscape.
        if(x > y) {

            int temp = x;
            x = y;
            y = temp;
        }

        // Content is laid out on a 640x960 design canvas scaled to the screen width. For a
        // 1080x1920 screen, contentScale = 1080 / 640 = 1.6875, contentHeight = 1620, and offsetY
        // = (1920 - 1620) / 2 = 150. If the content is taller than the screen, offsetY is 0.
        screenWidth = x;
        contentScale = screenWidth / designWidth;
        contentHeight = contentScale * designHeight;
        float remainingHeight = y - contentHeight;
        offsetY = remainingHeight > 0 ? remainingHeight / 2.0f : 0;
        ScreenMetrics.offsetY = offsetY;
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // With xdpi 480, dpiScale = 100 - (480 / 640 * 100) = 25. It goes negative when xdpi is
        // above 640.
        dpiScale = 100.0f - (((((float)metrics.xdpi) / designWidth) * 100.0f));
        // Density that makes the 640-unit design fill the screen width. For densityDpi 480 and
        // width 1080, 480 * 640 / 1080 = 284.4, truncated to 284.
        viewportDensity = (int)((((float)metrics.densityDpi) * designWidth) / screenWidth);

        Logger.logDebug("contentScale", contentScale);
        Logger.logDebug("dpiScale", dpiScale);
        Logger.logDebug("x", x);
        Logger.logDebug("y", y);
        Logger.logDebug("viewportDensitydpi", viewportDensity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        releaseSounds();
    }

    @Override
    public void onPause() {

        // Events are delivered only between onResume and onPause, so share requests are handled
        // only while this activity is in the foreground.
        EventBus.getDefault().unregister(this);

        super.onPause();

        paused = true;
        Logger.logInfo("onPause : " + (paused ? "ON" : "OFF"));

        // A receiver still waiting for the unlock goes with the pause; the next locked resume
        // registers a new one.
        if (userPresentReceiver != null) {

            unregisterReceiver(userPresentReceiver);
            userPresentReceiver = null;
        }

        releaseSounds();
    }



    @Override
    protected void onStart() {
        super.onStart();
    }



    @Override
    protected void onStop() {
        super.onStop();
    }



    @Override
    protected void onResume() {

        super.onResume();

        hideSystemUi();
        // Registration is paired with the unregister in onPause. Registering twice without that
        // unregister would be rejected by the bus.
        EventBus.getDefault().register(this);

        // Cleared on return, so the next pause that is not navigation releases the shared player.
        navigating = false;

        if(appConfig.getBooleanProperty(SettingKey.USE_FOX.getKey())) {

            AnalyticsManager.sendStartSession(this);
        }

        // prefs is static, so it holds the preferences of whichever activity resumed last.
        prefs = getPreferences(MODE_PRIVATE);

        paused = false;
        Logger.logInfo("onResume : " + (paused ? "ON" : "OFF"));

        loadSounds();

        // On the lock screen, music resumes only after the user unlocks. The receiver unregisters
        // itself after the first broadcast, or at onPause, so at most one receiver is registered.
        KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        boolean isLock = km.inKeyguardRestrictedInputMode();
        if(isLock){

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            this.registerReceiver(userPresentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

                        // currentSoundId is -1 when nothing is playing, so nothing restarts after
                        // stopSound.
                        if(currentSoundId >= 0) {

                            setSoundLoop(currentSoundId, loopFlag);
                        }
                    }
                    BaseActivity.this.unregisterReceiver(this);
                    userPresentReceiver = null;
                }
            }, intentFilter);
        } else {

            if(currentSoundId >= 0) {

                setSoundLoop(currentSoundId, loopFlag);
            }
        }
    }

    /**
     * Shorthand for startActivityWithBundle with no extras.
     */
    protected final void startActivityOf(Class activity, boolean keepCurrent) {

        startActivityWithBundle(activity, keepCurrent, null);
    }

    /**
     * Opens a link (mail, store, another app) in the app that handles it; with no such app on the
     * device the screen stays as it is.
     */
    protected final void startExternalActivity(Intent intent) {

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app on the device opens the link
        }
    }

    /**
     * Sets navigating before the new activity starts, so this activity's onPause keeps the shared
     * static soundPlayer alive for the next screen.
     */
    protected final void startActivityWithBundle(Class activity, boolean keepCurrent, Bundle bundle) {

        navigating = true;

        Intent intent = new Intent(this, activity);
        if(bundle != null)
            intent.putExtras(bundle);

        startActivity(intent);
        // keepCurrentがfalseなら現在のActivityを終了する
        if(!keepCurrent) {

            finish();
        }
    }

    // WebViewからの呼び出し
    // スタート画面を表示
    @Override
    public void transitionStart() {

        startActivityOf(StartActivity.class, false);
    }

    // WebViewからの呼び出し
    // 新規登録ページを表示
    @Override
    public void onRegistConfirm() {

        startActivityOf(RegistStartActivity.class, false);
    }

    // WebViewからの呼び出し
    // ダイアログ終了
    @Override
    public void onDismiss() {

        playSound(effectSoundIndex6, 1);
    }
    // WebViewからの呼び出し
    // ダイアログ承認
    @Override
    public void onConfirm() {

        playSound(effectSoundIndex7, 1);
    }

    // WebViewからの呼び出し
    @Override
    public void showTips(final WebView webview, final int popupNumber, final String message, final int fontSize, final boolean fixed, final int colorR, final int colorG, final int colorB, final int fontR, final int fontG, final int fontB) {
    }

    // WebViewからの呼び出し
    @Override
    public void navigate(final WebView webView, final int width, final int[] values) {
    }

    // WebViewからの呼び出し
    // サウンドのON/OFFをWebViewに通知する
    // @param webView WebView
    @Override
    public void onSoundGet(final WebView webView) {

        // All WebView callbacks post to the handler, because JavaScript interface calls arrive off
        // the UI thread and WebView must be used on its own thread.
        handler.post(new Runnable() {
            @Override
            public void run() {

				// The script receives 1 for sound on and 0 for sound off.
				if(soundEnabled) { // サウンドON
					webView.loadUrl(String.format(setPlayFlagScript, "1"));
				}
				else { // サウンドOFF
					webView.loadUrl(String.format(setPlayFlagScript, "0"));
				}
            }
        });
    }

    // WebViewからの呼び出し
    // サウンドをONにする
    // @param webView WebView
    @Override
    public void onSoundOn(final WebView webView) {

        handler.post(new Runnable() {
            @Override
            public void run() {

                // Idempotent: a repeated on call neither re-persists the flag nor restarts the
                // music.
                if(soundEnabled) {

                    return;
                }

                soundEnabled = true;
                CookieStore.setBooleanPref(PreferenceKey.SOUND_FLAG, true);

                // setSoundLoop stored the current track even while sound was off, so it can be
                // restarted here.
                if(currentSoundId >= 0 && soundPlayer != null) {

                    soundPlayer.restoreVolume();
                    setSoundLoop(currentSoundId, loopFlag);
                }
            }
        });
    }

    // WebViewからの呼び出し
    // サウンドをOFFにする
    // @param webView WebView
    @Override
    public void onSoundOff(WebView webView) {

        handler.post(new Runnable() {
            @Override
            public void run() {

                // Idempotent, like onSoundOn. Loops that are already playing in the SoundPool are
                // not stopped here, and only new effects are suppressed.
                if(!soundEnabled) {

                    return;
                }

                soundEnabled = false;
                CookieStore.setBooleanPref(PreferenceKey.SOUND_FLAG, false);

                if(currentSoundId >= 0 && soundPlayer != null) {

                    soundPlayer.fadeOut();
                }
            }
        });
    }

    // WebViewからの呼び出し
    // サウンドを再生・停止する
    // @param webView WebView
    @Override
    public void playSound(WebView webView, final int soundId, int play, final int loopOrTimes) {

        // Requests that arrive while paused are dropped, not queued.
        if(paused) {

            return;
        }

        // play selects the action. 0 plays an effect with loopOrTimes as the count. 1 sets
        // background music, looping only when loopOrTimes is 0. 2 stops the music. Any other value
        // is only logged.
        switch (play) {

            case 0:
                // sound
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        playSound(soundId, loopOrTimes);
                    }
                });
                break;
            case 1:
                // playSoundLoop
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        setSoundLoop(soundId, loopOrTimes == 0);
                    }
                });
                break;
            case 2:
                // stopSound
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        stopSound();
                    }
                });
                break;
            default: // NG パターン
                Logger.logDebug("動作未設定");
        }
    }

    @Override
    public void onClipboard(String text) {

        String[] mimeTypes = {"text/plain"};
        ClipData.Item item = new ClipData.Item(text);
        ClipData clipData = new ClipData(new ClipDescription("text_data", mimeTypes), item);
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clipData);
        Toast.makeText(this, 2131624024, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUnknownUrl(WebView webView, String message) {
    }

    /**
     * The track and loop flag are stored even when sound is off or no player exists. That lets
     * onResume, unlock and onSoundOn restart it later. A soundId outside soundResIds is logged and
     * ignored.
     */
    public void setSoundLoop(int soundId, boolean playFlag) {

        currentSoundId = soundId;
        loopFlag = playFlag;
        if(soundEnabled && soundPlayer != null) {

            try {
                soundPlayer.play(soundResIds[soundId], playFlag);
            } catch(IndexOutOfBoundsException e) {

                Logger.logDebug("soundId"+ soundId +"に設定されたリソースがありません");
            }
        }
    }

    /**
     * times 0 loops forever (SoundPool loop -1). Otherwise the loop value is times - 1 extra
     * repeats, so times 3 plays three times in total. A bad soundId is logged and ignored.
     */
    public void playSound(int soundId, int times) {

        if(soundEnabled && soundPool != null) {

            try {
                if (times == 0) {
                    soundPool.play(soundStreamIds[soundId], 1F, 1F, 0, -1, 1F);
                } else {
                    soundPool.play(soundStreamIds[soundId], 1F, 1F, 0, times - 1, 1F);
                }
            } catch (IndexOutOfBoundsException e) {

                e.printStackTrace();
                Logger.logDebug("SoundId:",soundId,"が未設定");
            }
        }
    }

    /**
     * currentSoundId is reset only when the player actually stopped. With sound off, the track
     * stays remembered.
     */
    public void stopSound() {

        if(soundEnabled && soundPlayer != null) {

            soundPlayer.stop();
            currentSoundId = -1;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // The system clears immersive flags when the window loses focus, for example on a dialog
        // or notification shade, so they are reapplied on regaining focus.
        if(hasFocus) {

            hideSystemUi();
        }
        Logger.logDebug("onWindowFocusChanged : ",hasFocus);
    }

    public void hideSystemUi(){

        // フルスクリーン表示（ステータスバー・ナビゲーションバー非表示）
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN );
    }



    /**
     * Returns true when the URL was handled here and the WebView must not load it. Returns false
     * to let the WebView load it.
     */
    protected boolean handleUrlLoading(WebView view, String url) {

        Uri uri = Uri.parse(url);

        if (UriAction.BROWSER.matches(uri)) {
            Logger.logDebug("外部ブラウザで開く");
            BaseActivity activity = (BaseActivity)view.getContext();
            // The target comes from the "url" query parameter, not from the URL itself.
            Uri browsertUri = Uri.parse(uri.getQueryParameter("url"));
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, browsertUri);
            activity.startActivity(browserIntent);
            return true;
        }

        if(uri.getScheme() != null && (
                (uri.getScheme().equals(Scheme.HTTP.getValue())) || (uri.getScheme().equals(Scheme.HTTPS.getValue()))) ) {

            Logger.logDebug("外部スキーマ");

            // The configured host may include a port, and only the host name part is compared.
            // Links to any other host open in the external browser. Links to the configured host
            // fall through and load in the WebView.
            String confhost = appConfig.getDomain().split(":")[0];

            if (!(uri.getHost().equals(confhost))) {

                BaseActivity activity = (BaseActivity)view.getContext();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(browserIntent);
                return true;
            }

        } else if (UriAction.COPY.matches(uri)) {

            try {

                // Copies the "text" query parameter. Whether or not the copy succeeds, the
                // confirmation dialog is still shown.
                String copyString = uri.getQueryParameter("text");

                ClipboardManager clipboardManager = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = new ClipData(
                        "invitecoad",
                        new String[]{"text/plain"},
                        new ClipData.Item(copyString));
                clipboardManager.setPrimaryClip(clipData);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            ConfirmDialogFragment dailog = ConfirmDialogFragment.newInstance(
                    AlertType.CONFIRM,
                    getString(R.string.copy_Id)
            );

            BaseActivity activity = (BaseActivity)view.getContext();
            dailog.show(activity.getSupportFragmentManager(), "inviteId_copy");

            return true;
        }

        return false;
    }

    /**
     * Posted on the event bus to share an image, given as a path relative to the configured host.
     */
    public static class ImageEvent {

        public String title, imagePath;
        public ImageEvent(String title, String imagePath) {

            this.title = title;
            this.imagePath = imagePath;
        }
    }

    /**
     * Posted on the event bus to share plain text.
     */
    public static class ShareTextEvent {

        public String text;
        public ShareTextEvent(String text) {

            this.text = text;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImageEvent event) {

        // Stops with a notice when the target app is not installed, before any image download
        // starts.
        if (!PackageUtil.isPackageInstalled(this, twitterPackage)) {

            new AlertDialog.Builder(this)
                    .setMessage(R.string.twitter_not_installed)
                    .setPositiveButton("OK", null)
                    .create()
                    .show();
            return;
        }

        String imagePath = event.imagePath;
        String url = String.format("http://%s/%s", appConfig.getDomain(), imagePath);
        // Paired with hideLoading in the complete, cancelled and failed callbacks, so the count
        // returns to its previous value.
        showLoading2();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
        ImageLoader.getInstance().loadImage(url, options, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                hideLoading();

                Intent intent = new Intent();
                intent.setPackage(twitterPackage);
                intent.setAction(Intent.ACTION_SEND);

                String filePath;
                Context context = getApplicationContext();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    filePath = saveBitmapToFile(context, loadedImage, "CocoPPaPlay");
                    // Like a failed load, a failed save ends the share without a word.
                    if (filePath == null) {

                        return;
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.velvitro.prod.apollo.fileprovider", new File(filePath)));
                } else {

                    filePath = saveBitmapToFile(null, loadedImage, "CocoPPaPlay");
                    if (filePath == null) {

                        return;
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                }

                intent.setType("image/*");

                String text = getString(R.string.share_text, "http://share.example/app");

                intent.putExtra(Intent.EXTRA_TEXT, text);

                startActivity(intent);
            }

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

                hideLoading();
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failure) {

                hideLoading();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareTextEvent event) {

        if (!PackageUtil.isPackageInstalled(this, twitterPackage)) {

            new AlertDialog.Builder(this)
                    .setMessage(R.string.twitter_not_installed)
                    .setPositiveButton("OK", null)
                    .create()
                    .show();
            return;
        }

        Intent intent = new Intent();
        intent.setPackage(twitterPackage);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, event.text);
        startActivity(intent);
    }

    /**
     * A null context selects the public Pictures directory; otherwise the app's internal files
     * directory is used. The file name is the current time in milliseconds with a .png extension.
     * Returns null if writing fails.
     */
    String saveBitmapToFile(Context context, Bitmap bitmapImage, String dirName) {

        File dir = null;
        if (context != null) {
            dir = new File(context.getFilesDir() + "/" + dirName);
        } else {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + dirName + "/");
        }

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Logger.logInfo("failed : dir.mkdirs()");
            }
        }

        String filePath = dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
        FileOutputStream fOut = null;
        try {

            fOut = new FileOutputStream(filePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 is ignored.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 0, out);

            byte[] binaryData = out.toByteArray();
            fOut.write(binaryData);

            fOut.close();
            return filePath;

        } catch (Exception e) {

            Logger.logErrorWithException(e.getMessage(), e);
            if (fOut != null) {

                try {
                    fOut.close();
                } catch (Exception closeError) {
                }
            }
            return null;
        }
    }

    /**
     * Only activities annotated with UpdateCheck check for updates. The annotation decides
     * whether an optional update is offered and whether loading is shown while the request runs.
     */
    public void checkForUpdate() {

        if (getClass().getAnnotation(UpdateCheck.class) != null) {

            final boolean showOptionalUpdateDialog = getClass().getAnnotation(UpdateCheck.class).showOptionalUpdate();
            final boolean showLoading = getClass().getAnnotation(UpdateCheck.class).showLoading();
            try {

                PackageInfo packageInfo = getPackageManager()
                        .getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);

                UpdateCheckRequest request = new UpdateCheckRequest(this) {

                    @Override
                    protected void onSuccess(BaseResponse baseResponse) {

                        ResponseUpdateCheck updateCheck = (ResponseUpdateCheck) baseResponse;
                        onUpdateCheckResponse(updateCheck);
                    }

                    protected void onUpdateCheckResponse(ResponseUpdateCheck updateCheck) {

                        dispatchUpdateCheck(BaseActivity.this, updateCheck, showOptionalUpdateDialog);
                    }
                };

                request.setVersionName(packageInfo.versionName);
                request.send(showLoading);
            } catch (PackageManager.NameNotFoundException e) {

                Logger.logErrorWithException(e.getMessage(), e);
            }
        }
    }

    static void dispatchUpdateCheck(BaseActivity activity, ResponseUpdateCheck updateCheck, boolean showOptionalUpdateDialog) {
        activity.handleUpdateCheck(updateCheck, showOptionalUpdateDialog);
    }

    private void handleUpdateCheck(final ResponseUpdateCheck updateCheck, boolean showOptionalUpdateDialog) {

        // On success, onUpdateCheckPassed runs either directly or after the update dialog closes.
        // On failure it never runs, and the error dialog's close only hides loading.
        if (updateCheck.resultCd == ResultCode.OK.getCode()) {

            CookieStore.setStringPref(PreferenceKey.WEB_VERSION, updateCheck.maintenanceDate);

            if (updateCheck.updateFlg) {

                boolean force = updateCheck.force;
                // A forced update always shows the dialog. An optional one shows it only when the
                // activity asked for it.
                if (force || (!force && showOptionalUpdateDialog)) {

                    RateDialogFragment dialog = RateDialogFragment.newInstance(force);
                    dialog.setCloseListener(new CloseListener() {
                        @Override
                        public void close() {

                            onUpdateCheckPassed();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "updateCheck");
                } else {

                    onUpdateCheckPassed();
                }

            } else {

                onUpdateCheckPassed();
            }

        } else {

            MessageDialogFragment dialog = showErrorDialog(updateCheck.message);
            dialog.setCloseListener(new CloseListener() {

                @Override
                public void close() {

                    hideLoading();
                }
            });
            return;
        }
    }

    /**
     * Hook for subclasses, called once the update check lets the screen continue. Does nothing by
     * default.
     */
    protected void onUpdateCheckPassed() {
    }

    /**
     * Not cancelable, so the user must use the dialog's own button. The returned dialog lets
     * callers attach a close listener.
     */
    public MessageDialogFragment showErrorDialog(String message) {

        MessageDialogFragment dialog = MessageDialogFragment.newInstance(AlertType.ERROR, message);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "errorDialog");
        return dialog;
    }

    public MessageDialogFragment showPlainErrorDialog(String message) {

        AlertDialogFragment dialog = AlertDialogFragment.newInstance2(AlertType.ERROR, message);
        // Shown under the same "errorDialog" tag as showErrorDialog.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "errorDialog");
        return dialog;
    }

}
