/*
 * Base activity for screens that host a web-based UI. It fixes a portrait, fullscreen window and
 * scales a 640x960 design canvas to the device. It also turns JavaScript bridge calls from a
 * WebView into native sound, video ad, clipboard and navigation actions, and manages shared
 * loading and error dialogs. Sound state is split: each instance rebuilds its SoundPool for
 * effects in onResume through initSound and releases it after onPause through finalizeSound. The
 * BGM player, current track id and looping flag are static, so music carries over when
 * transitionActivity moves between subclasses. Update checks run only for subclasses carrying the
 * UpdateCheck annotation and report back through the overridable updateCheckComplete. Share events
 * arrive over EventBus only between onResume and onPause.
 */
package com.velvitro.prod.apollo.common;

import app.util.Settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.KeyguardManager;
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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.metaps.analytics.Analytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.common.dialog.ErrorDialog;
import com.velvitro.prod.apollo.common.dialog.ErrorDialogListener;
import com.velvitro.prod.apollo.common.dialog.LoadingDialog;
import com.velvitro.prod.apollo.common.dialog.NoticeDialog;
import com.velvitro.prod.apollo.common.dialog.OKDialog;
import com.velvitro.prod.apollo.common.dialog.UpdateDialog;
import com.velvitro.prod.apollo.common.dialog.UpdateDialogListener;
import com.velvitro.prod.apollo.common.sound.BgmPlayer;
import com.velvitro.prod.apollo.common.sound.SoundListener;
import com.velvitro.prod.apollo.common.webview.JSInterface;
import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.core.annotation.UpdateCheck;
import com.velvitro.prod.apollo.core.constant.DialogType;
import com.velvitro.prod.apollo.core.constant.NativeLink;
import com.velvitro.prod.apollo.core.constant.PreferencesKey;
import com.velvitro.prod.apollo.core.constant.PropertiesKey;
import com.velvitro.prod.apollo.core.constant.ResultCode;
import com.velvitro.prod.apollo.core.constant.SchemeType;
import com.velvitro.prod.apollo.core.util.DeviceUtil;
import com.velvitro.prod.apollo.core.util.LogUtil;
import com.velvitro.prod.apollo.core.util.PrefUtil;
import com.velvitro.prod.apollo.net.request.RequestUpdateCheck;
import com.velvitro.prod.apollo.net.response.ResponseUpdateCheck;
import com.velvitro.prod.apollo.scenes.main.adstir.AdStir;
import com.velvitro.prod.apollo.scenes.main.adstir.AdStirListener;
import com.velvitro.prod.apollo.scenes.register.RegistStartActivity;
import com.velvitro.prod.apollo.scenes.start.StartActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

import jp.peldeVan.android.AnalyticsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base class for the concrete screens. Most JavaScript bridge callbacks below post their work to
 * mUIHandler, so WebView and sound calls run on the main thread.
 */
@SuppressLint("Registered")
public class CommonActivity extends FragmentActivity implements JSInterface.JSListener, SoundListener {

	/**
	 * Reassigned in every onResume from getPreferences, which is keyed by the activity class. The
	 * static field therefore points at the preferences of whichever subclass resumed last.
	 */
	private static SharedPreferences sharedPref;

	/**
	 * Environment settings read once when the class loads; they supply the analytics switch and
	 * the server domain used below.
	 */
	protected static final Settings prop = AppDelegate.getEnvConfig();

	//通信中ローディング
	protected int showLoadingCount;
    /**
     * True from onPause until the next onResume. It blocks the loading dialog and JS sound
     * requests, and it gates the delayed SoundPool release in finalizeSound.
     */
    protected Boolean pauseFlag;

	// ベース画面サイズ
	protected final float MAIN_CONTENTS_WIDTH = 640;
	/**
	 * Design canvas in portrait pixels; contentScale maps its width onto the shorter screen side.
	 */
	protected final float MAIN_CONTENTS_HEIGHT = 960;

	//dpi見かけ上のdpi=個々のディスプレイの解像度にかかわらず、デザイン上のdpiを合わせるために
	protected float dpiScale;
	/**
	 * Density that makes 640 design pixels span the screen width; for example densityDpi 480 on a
	 * 1080-wide screen gives 480*640/1080 = 284.
	 */
	protected int viewportDensitydpi;
	// 画面からコンテンツが外れている分のスケール
	protected float contentScale;
	// コンテンツ上下の隙間
	protected float contentMarginY;
	//  コンテンツの幅
	protected float contentWidth;
	// コンテンツの高さ
	protected float contentHeight;

	/**
	 * Created in onCreate, so it is bound to the main looper; bridge callbacks post to it before
	 * touching the WebView or sound objects.
	 */
	protected Handler mUIHandler;

	//====================================================================================
	// サウンド関連
	//====================================================================================
	protected static BgmPlayer sBgmPlayer;
	/**
	 * Owned by this instance. It can be null after the delayed release in finalizeSound, which
	 * playSE checks before playing.
	 */
	protected SoundPool mSoundPool;
	protected boolean mSoundFlag;
	/**
	 * Parallel to mSeResouceIds: slot i holds the pool id returned when resource i was loaded.
	 */
	protected int[] mSoundPoolIds;
	protected int[] mSeResouceIds;
	/**
	 * Static and indexed by the BGM_INDEX_* constants. It is filled once per process by
	 * getBGMResouse.
	 */
	protected static int[] sBgmResouceIds;
	protected final String SELECTER_JS_INTERFACE = "JSInterface";
	/**
	 * Format template whose placeholder receives "1" or "0" in soundGet, telling the page whether
	 * sound is on.
	 */
	protected final String URL_SOUND_GET = "javascript:window.top.apollo.sound.setPlayFlag(%1s);";
	/**
	 * Value -1 means there is no track to resume. Because it is static, the next activity's
	 * onResume replays the same track.
	 */
	protected static int sPlayBgmId = -1;
	protected static boolean sIsBgmLooping;
	/**
	 * Set by transitionActivity and cleared in onResume, so during the pause caused by a
	 * transition finalizeSound keeps the shared BGM player open.
	 */
	protected boolean isTransActivity;
	// ロック解除待ちのレシーバー
	protected BroadcastReceiver mUserPresentReceiver;
	protected final String BLANK = "about:blank";

	/**
	 * Action codes received from the page in sound(); any other value is only logged.
	 */
	protected final int ACTION_SE_PLAY = 0;
	protected final int ACTION_BGM_PLAY = 1;
	protected final int ACTION_BGM_STOP = 2;

	/**
	 * Indexes into mSeResouceIds, used by playSeOk and playSeCancel; slots 6 and 7 hold the se_7
	 * and se_8 resources.
	 */
	protected final int SE_INDEX_OK = 6;
	protected final int SE_INDEX_CANCEL = 7;

	/**
	 * Indexes into sBgmResouceIds; the last slot, 8, holds the bgm_16 resource.
	 */
	protected final int BGM_INDEX_TITLE = 0;
	protected final int BGM_INDEX_SHOW = 1;
	protected final int BGM_INDEX_MAP = 2;
	protected final int BGM_INDEX_FARM = 3;
	protected final int BGM_INDEX_CLUB = 4;
	protected final int BGM_INDEX_EVENT_1 = 5;
	protected final int BGM_INDEX_EVENT_2 = 6;
	protected final int BGM_INDEX_PUSHEEN = 7;
	protected final int BGM_INDEX_DRESSUP = 8;
	//BGM の最大個数
	protected final int BGM_MAX = 9;

	/**
	 * Used both to test whether the app is installed and to restrict the share intent to that
	 * package.
	 */
	protected final String TWITTER_PACKAGE_NAME = "com.twitter.android";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // A fresh activity starts with no outstanding loading requests.
        showLoadingCount = 0;

		// The layout math below treats the shorter side as width, which matches this fixed
		// portrait orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //ハードウェアアクセラレーションを有効化（SC-04E を除く）
        if( !"SC-04E".equals( Build.MODEL ) ) {
        	// The hardware acceleration flag is applied only above API 10 and skipped on one
        	// device model matched by Build.MODEL.
        	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            	getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            			WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        	}
        }
        //ステータスバーの消去
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // タイトルバーを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        pauseFlag = false;
        //ＵＩスレッド
		mUIHandler = new Handler();
		// Persisted on/off switch for all sound; it defaults to on when nothing has been saved
		// yet.
		mSoundFlag = PrefUtil.getBoolean(PreferencesKey.SOUND_FLAG, true);
		// Both getters fill their arrays only when null. The BGM array is static, so it is built
		// once per process.
		mSeResouceIds = getSEResouse();
		sBgmResouceIds = getBGMResouse();

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		Point size = new Point();

		// Newer platforms fill size through getSize; older ones fall back to the deprecated width
		// and height getters.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			disp.getSize(size);
		}else{
			size.x = disp.getWidth();
			size.y = disp.getHeight();
		}
		int x,y;
		// Whichever way the display reports its size, x ends up as the shorter side and y as the
		// longer one.
		if(size.x > size.y){
			//横幅 画面よて解像度的の横委縦の受け渡しが逆になる場合がある
			x = size.y;
			y = size.x;
		} else {
			x = size.x;
			y = size.y;
		}

		//縦からコンテンツ幅を割り出し、コンテンツ幅から高さを割り出し。
		contentWidth = x;//コンテンツの幅
		// Example: on 1080x1920, contentScale = 1080/640 = 1.6875, contentHeight = 1.6875*960 =
		// 1620, tdy = 300, so contentMarginY = 150 above and below.
		contentScale = contentWidth / MAIN_CONTENTS_WIDTH;
		contentHeight = contentScale * MAIN_CONTENTS_HEIGHT;
		float tdy = y - contentHeight;
		// When the scaled canvas is taller than the screen, as on 720x1024 (scale 1.125, height
		// 1080), the margin is 0 and the content runs past the bottom.
		if (tdy > 0) {
			contentMarginY = tdy/2;
		} else {
			contentMarginY = 0;
		}

		//見かけの解像度を元に普通の解像度を計算する
		float standarddpi = 640;
		DisplayMetrics dm = new DisplayMetrics();
		disp.getMetrics(dm);

		// Percentage by which the horizontal dpi falls short of 640: xdpi 320 gives 50, and an
		// xdpi above 640 gives a negative value.
		dpiScale = 100f - dm.xdpi / standarddpi * 100f;
		viewportDensitydpi =  (int) (dm.densityDpi * standarddpi / contentWidth );

		LogUtil.d("contentScale", contentScale);
		LogUtil.d("dpiScale", dpiScale);
		LogUtil.d("x", x);
		LogUtil.d("y", y);
		LogUtil.d("viewportDensitydpi", viewportDensitydpi);
	}

    /**
     * Logs and returns the pause state; the Boolean is unboxed in the log line, so this must run
     * after onCreate has set it.
     */
    public Boolean PauseCheck()
    {
        LogUtil.e("PauseCheck : " + (pauseFlag ? "ON" : "OFF"));
        return this.pauseFlag;
    }

	@Override
	public void onPause() {
		// Paired with the register call in onResume, so EventBus subscriptions exist only while
		// the activity is in the foreground.
		EventBus.getDefault().unregister(this);

		super.onPause();

        // Set before finalizeSound so that its delayed runnable sees the paused state when it
        // fires.
        this.pauseFlag = true;
        LogUtil.e("onPause : " + (pauseFlag ? "ON" : "OFF"));

		finalizeSound();

		// The unlock receiver waits only while the activity is in the foreground; onResume
		// registers it again while the keyguard is still up.
		if (mUserPresentReceiver != null) {
			unregisterReceiver(mUserPresentReceiver);
			mUserPresentReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registration happens after super.onResume and is undone in onPause.
		EventBus.getDefault().register(this);

		//終了状況を初期化
		isTransActivity = false;
		// Analytics sessions are started only when the environment property enables them.
		if(prop.getBooleanProperty(PropertiesKey.USE_FOX.getKey())){
			AnalyticsManager.sendStartSession(this);
		}

		// Points the shared static preferences at this activity class's private file.
		sharedPref = this.getPreferences(Context.MODE_PRIVATE);
        this.pauseFlag = false;
        LogUtil.e("onResume : " + (pauseFlag ? "ON" : "OFF"));

		// Must run before BGM is resumed below, because it recreates sBgmPlayer when finalizeSound
		// has closed it.
		initSound();

        //スリープ状態であれば復帰するまで音楽を再開しない
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // While the keyguard is up, BGM is held back until ACTION_USER_PRESENT arrives. The
        // one-shot receiver unregisters itself after its first broadcast, or onPause does.
        if(km.inKeyguardRestrictedInputMode()) {
            //スリープ中のアクションを指定する
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);

            //スクリーンオンになった際に呼び出されるレシーバーを追加
            mUserPresentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The static track id and looping flag are read at broadcast time, so a track
                    // changed while locked is the one that resumes.
                    if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
                        //復帰時にBGM再開
                        if(CommonActivity.sPlayBgmId >= 0){
                            CommonActivity.this.playBgm(CommonActivity.sPlayBgmId, CommonActivity.sIsBgmLooping);
                        }
                    }
                    // One-shot: the receiver removes itself on its first broadcast, whatever the
                    // action.
                    unregisterReceiver(this);
                    mUserPresentReceiver = null;
                }

            };
            this.registerReceiver(mUserPresentReceiver, filter);
        } else {
            //復帰時にBGM再開
            if(sPlayBgmId >= 0){
                // No lock screen is up, so the last requested track is replayed at once, unless
                // stopBgm has cleared it to -1.
                playBgm(sPlayBgmId, sIsBgmLooping);
            }
        }
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is paired with the visible lifetime: started here and stopped in
		// onStop.
		Analytics.start(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stop(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		LogUtil.d("onWindowFocusChanged : ", hasFocus);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The delayed release posted here still requires pauseFlag, which remains true after
		// onPause.
		finalizeSound();
	}

	/*****************************************************
	 * 画面遷移
	 *****************************************************/
	/**
	 * アクティビティ遷移
	 * @param finishFlag false のとき遷移元のfinishを行う
	 */
	protected final void transitionActivity(Class<?> to, boolean finishFlag) {
		// Convenience overload with no extras.
		transitionActivity(to, finishFlag, null);
	}

	/**
	 * アクティビティ遷移
	 * @param finishFlag false のとき遷移元のfinishを行う
	 */
	protected final void transitionActivity(Class<?> to, boolean finishFlag, Bundle bundle) {
		// Set before startActivity so that the onPause which follows keeps the shared BGM player
		// alive.
		isTransActivity = true;

		Intent intent = new Intent(this, to);
		// A null bundle just sends the intent without extras.
		if(bundle != null){
			intent.putExtras(bundle);
		}
		startActivity(intent);
		if(!finishFlag) {
			finish();
		}
	}

	/********************************************
	 *
	 * アップデート
	 *
	 ********************************************/
	/**
	 * アップデートチェック
	 */
	public void updateCheck(){

		// The annotation is read from the runtime subclass; without it this returns at once and
		// updateCheckComplete is never reached from here.
		if(getClass().getAnnotation(UpdateCheck.class) == null){
			return;
		}
		final boolean showOptionalUpdate = getClass().getAnnotation(UpdateCheck.class).showOptionalUpdate();
		boolean showLoading =  getClass().getAnnotation(UpdateCheck.class).showLoading();
		PackageInfo packageInfo;
		try {
			// The installed version name goes to the server. If the package lookup fails, the
			// error is only logged and no completion callback runs.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);

			// Anonymous subclass that routes the response, together with the captured
			// showOptionalUpdate flag, to responseUpdateCheck.
			RequestUpdateCheck requestUpdateCheck = new RequestUpdateCheck(this) {
				@Override
				protected void onRequestComplete(ResponseUpdateCheck response) {
					responseUpdateCheck(response, showOptionalUpdate);
				}
			};

			requestUpdateCheck.setVersionName(packageInfo.versionName);
			// The annotation's showLoading value is handed to the request's execute call.
			requestUpdateCheck.execute(showLoading);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(e.getMessage(), e);
		}
	}

	private void responseUpdateCheck(ResponseUpdateCheck response, boolean showOptionalUpdate){
		// On success the maintenance date is stored under WEB_VERSION before any dialog is shown.
		if(response.resultCd == ResultCode.OK.getCode()){


	    	PrefUtil.setString(PreferencesKey.WEB_VERSION, response.maintenanceDate);

			if(response.updateFlg){
				// Reduces to force || showOptionalUpdate. A forced update always shows the dialog;
				// an optional one shows it only when the annotation allows, and otherwise
				// completion runs directly.
				if(response.force || (!response.force && showOptionalUpdate)){
					UpdateDialog dialog = UpdateDialog.newInstance(response.force);
					dialog.setCloseListener(new UpdateDialogListener() {

						@Override
						public void close() {
							updateCheckComplete();
						}
					});
			   		// updateCheckComplete runs only after the user closes the dialog.
			   		dialog.show(getSupportFragmentManager(), "updateCheck");
				} else {
					updateCheckComplete();
				}
			} else {
				updateCheckComplete();
			}
		} else {
			//エラー
			ErrorDialog dialog = showErrorDialog(response.message);
			dialog.setCloseListener(new ErrorDialogListener() {
				@Override
				public void close() {
					hideLoaing();
				}
			});
		}
	}

	/**
	 * Subclass hook called when the update check finishes without blocking; the default does
	 * nothing.
	 */
	protected void updateCheckComplete(){

	}

	/**
	 * エラーダイアログ表示
	 * @param message
	 */
	public ErrorDialog showErrorDialog(String message){
		// Not cancelable, so only its own buttons close it; it is returned so callers can attach a
		// close listener.
		ErrorDialog dialog = ErrorDialog.newInstanace(DialogType.ERROR, message);
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "errorDialog");

		return dialog;
	}
	/**
	 * okダイアログ表示
	 * @param message
	 */
	public ErrorDialog showOKDialog(String message){
		// Same dialog type and tag as showErrorDialog; the ErrorDialog return type lets callers
		// attach close listeners the same way.
		OKDialog dialog = OKDialog.newInstanace(DialogType.ERROR, message);
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "errorDialog");

		return dialog;
	}

	/*****************************************************
	 * ローディング
	 *****************************************************/
	public void showLoading(){
		// Only the first outstanding request adds the dialog, and not while paused. The counter
		// still increments either way, so later hide calls stay balanced. Example: show, show,
		// hide leaves count 1 with the dialog up; one more hide dismisses it.
		if(showLoadingCount == 0 && !this.pauseFlag)
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		     // The tag is the concrete class name, so each subclass finds its own dialog, and a
		     // leftover one is removed in the same transaction.
		     Fragment prev = getSupportFragmentManager().findFragmentByTag(getClass().getName());
		     if (prev != null) {
		    	 LogUtil.d("remove prev");
		        ft.remove(prev);
		     }
		     ft.addToBackStack(null);

		     LoadingDialog loading = new LoadingDialog();
		     ft.add(loading, getClass().getName());
		     // Allowing state loss lets the dialog be added even after the activity has saved its
		     // state.
		     ft.commitAllowingStateLoss();
		}

		showLoadingCount++;
		LogUtil.d("show loading", showLoadingCount);
	}

	public void hideLoaing(){
		showLoadingCount--;
		LogUtil.d("hide loading:", showLoadingCount  );
		// Extra hide calls clamp the count at 0 rather than letting it go negative, and dismiss
		// any dialog still present.
		if(showLoadingCount <= 0){
			showLoadingCount = 0;
			Fragment prev = getSupportFragmentManager().findFragmentByTag(getClass().getName());
			if (prev != null) {
				((DialogFragment)prev).dismissAllowingStateLoss();
			}
		}
	}

	/**
	 * Dismisses the dialog whatever the count is and resets the count, for callers that cannot
	 * balance their show calls.
	 */
	public void hideLoaingComp(){
		LogUtil.d("hide loading");
		Fragment prev = getSupportFragmentManager().findFragmentByTag(getClass().getName());
		if (prev != null) {
			((DialogFragment)prev).dismissAllowingStateLoss();
		}

		showLoadingCount = 0;
	}

	/*****************************************************
	 * サウンド基本セット
	 ****************************************************/
	/**
	 * SE再生
	 * @param soundId 音ID
	 * @param count 再生回数
	 */
	@Override
	public void playSE(int soundId, int count) {
		// This is a no-op while sound is off or after the pool has been released.
		if (mSoundFlag && mSoundPool != null) {
			try{
				// SoundPool's loop argument counts repeats, and -1 means forever. So count 0 loops
				// endlessly, while count 3 passes loop 2, which plays three times.
				if (count == 0) {
					mSoundPool.play(mSoundPoolIds[soundId], 1f, 1f, 0, -1, 1f);
				} else {
					mSoundPool.play(mSoundPoolIds[soundId], 1f, 1f, 0, count - 1, 1f);
				}
			}catch(IndexOutOfBoundsException e){

                e.printStackTrace();
				LogUtil.d("SoundId:", soundId, "が未設定");
			}
		}
	}
	@Override
	public void playSeOk(){
		playSE(SE_INDEX_OK, 1);
	}
	@Override
	public void playSeCancel(){
		playSE(SE_INDEX_CANCEL, 1);
	}

	/**
	 * BGM再生
	 * @param soundId
	 */
	@Override
	public void playBgm(int soundId, boolean looping) {

		//復帰して音楽を再生できる用に再生されている音楽の種類を保存しておく
        sPlayBgmId = soundId;
        sIsBgmLooping = looping;
    	// The track and looping flag were saved above even when sound is off or no player exists,
    	// so soundOn or onResume can start them later.
    	if (mSoundFlag && sBgmPlayer != null) {

    		try{
    			// A soundId outside 0..BGM_MAX-1 is caught and logged.
    			sBgmPlayer.play(sBgmResouceIds[soundId], looping);
    		}catch(IndexOutOfBoundsException e){
    			LogUtil.d("soundId" + soundId + "に設定されたリソースがありません");
    		}
    	}
	}

	/**
	 * BGM停止
	 */
	@Override
	public void stopBgm() {

    	// The player is stopped only when sound is on and a player exists.
    	if (mSoundFlag && sBgmPlayer != null) {
    		sBgmPlayer.stop();
    	}
    	// Cleared even while sound is off, so turning it on does not restart the stopped track.
    	sPlayBgmId = -1;
	}

	/**
	 * サウンドを開始
	 */
	@Override
	public void soundOn(final WebView attachedToWebView) {
		// Acts only on an off-to-on change. It persists the flag, restores the volume lowered by
		// fadeOut, and replays the saved track.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mSoundFlag) {
					mSoundFlag = true;
					PrefUtil.setBoolean(PreferencesKey.SOUND_FLAG, true);

		            if(sPlayBgmId >= 0 && sBgmPlayer != null){
		            	sBgmPlayer.resetVolume();
                    	playBgm(sPlayBgmId, sIsBgmLooping);
		            }
				}
			}
		});
	}

	/**
	 * サウンドを終了
	 */
	@Override
	public void soundOff(final WebView attachedToWebView) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				// Acts only on an on-to-off change. It fades the music out but keeps sPlayBgmId,
				// so soundOn can bring the same track back.
				if (mSoundFlag) {
					mSoundFlag = false;
					PrefUtil.setBoolean(PreferencesKey.SOUND_FLAG, false);

		            if(sPlayBgmId >= 0 && sBgmPlayer != null){
		            	sBgmPlayer.fadeOut();
		            }
				}
			}
		});
	}

	/**
	 * Empty hook; subclasses that show tips override it.
	 */
	@Override
	public void tips(WebView attachedToWebView, int cocoId, String arrwoStr, int arrowDir, boolean caption, int action,
			int width, int height, int display, int type, int numTips){

	}

	@Override
	public void sound(WebView attachedToWebView, final int soundId, final int action, final int count)
	{
		// Requests from the page are dropped while paused, so nothing plays between onPause and
		// onResume.
		if(!this.pauseFlag)
		{
			//音を鳴らす
	    	switch(action){
	    		case ACTION_SE_PLAY:
	    			mUIHandler.post(new Runnable() {
						@Override
						public void run() {
					        playSE(soundId, count);
						}
	    			});
	    			break;

	    		case ACTION_BGM_PLAY:
	    			mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							// For BGM the same convention as playSE applies: count 0 means loop,
							// and any other count plays once without looping.
							playBgm(soundId, count==0 ? true : false);
						}
	    			});
	    		    break;

	    		case ACTION_BGM_STOP:
	    			mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							stopBgm();
						}
	    			});
	    	    break;
	    		default:
	    			LogUtil.d("動作未設定");
	    	}
		}
	}

	/**
	 * サウンド開始終了フラグを取得
	 * 1 のとき再生中
	 * 0 のとき停止中
	 */
	@Override
	public void soundGet(final WebView attachedToWebView) {
		// Answers through a JavaScript URL, since the bridge call itself returns nothing.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mSoundFlag) {
					attachedToWebView.loadUrl(String.format(URL_SOUND_GET, "1"));
				} else {
					attachedToWebView.loadUrl(String.format(URL_SOUND_GET, "0"));
				}
			}
		});
	}

	@Override
	public void gronavi(WebView attachedToWebView, int status, int[] naviFlags){

	}

	/**
	 * 動画広告の表示可否を調べる
	 */
	@Override
	public void adVideoCanShow(final WebView attachedToWebView) {
    	// The ad state is read on the calling thread while the URL is built; only loadUrl is
    	// posted. The script checks that the callback exists before calling it.
    	final String url = "javascript: if (window.top.apollo.nativeCooperation.adVideoCanShowCallback) { window.top.apollo.nativeCooperation.adVideoCanShowCallback("
    					 + (AdStir.getInstance().canShow() ? "true" : "false")
    					 + "); }";

		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				attachedToWebView.loadUrl(url);
			}
		});
	}

	/**
	 * 動画広告の表示
	 */
    @Override
    public void adVideoShow(final WebView attachedToWebView) {
    	// Each call replaces the singleton's listener, so the reward goes to the WebView of the
    	// latest request; the reward callback is posted to the main thread.
    	final AdStir adStir = AdStir.getInstance();
        adStir.setAdStirListener(new AdStirListener() {
			@Override
			public void onReward() {
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
				    	attachedToWebView.loadUrl("javascript: if (window.top.apollo.nativeCooperation.adVideoShowCallback) { window.top.apollo.nativeCooperation.adVideoShowCallback(); }");
					}
				});
			}
		});
        adStir.show();
    }

	/**
	 * 動画広告の有効性検査
	 */
    @Override
    public void adVideoIsValid(final WebView attachedToWebView) {
    	final AdStir adStir = AdStir.getInstance();
    	// Validity is evaluated immediately, and the result is baked into the script string before
    	// posting.
    	boolean isValid = adStir.isValid();
    	final String url = "javascript: if (window.top.apollo.nativeCooperation.adVideoIsValidAndroidCallback) { " +
    			"window.top.apollo.nativeCooperation.adVideoIsValidAndroidCallback(" + (isValid ? "true" : "false") + "); }";
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				attachedToWebView.loadUrl(url);
			}
		});
    }

	/**
	 * クリップボードコピー
	 * @param stringToCopy
	 */
    @Override
    public void copyToClipboard(String stringToCopy)
    {
        //mimeTypeの設定
    	String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
        //テキストの設定,ClipData.Itemはnullの場合例外処理されるので注意
        ClipData.Item copyText = new ClipData.Item(stringToCopy);

        // The clip is labelled "text_data" with the plain text MIME type; the toast confirms the
        // copy to the user.
        ClipData cd = new ClipData(new ClipDescription("text_data", mimeTypes), copyText);

        //ClipboardManagerを作成
        ClipboardManager cm = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
        //クリップをクリップボードにセットする
        cm.setPrimaryClip(cd); //ここでクリップボードに保持

        Toast.makeText(this, R.string.copied, Toast.LENGTH_SHORT).show();
    }

	/*****************************************************
	 * サウンド関連定義
	 ****************************************************/
	/**
	 * サウンド初期化
	 */
	protected void initSound() {

		// A new pool is built on every resume, with one stream per effect. Index i of
		// mSoundPoolIds holds the pool id for mSeResouceIds[i]. A pool that a quick pause and
		// resume left unreleased is released first.
		if (mSoundPool != null) {
			mSoundPool.release();
		}
		// One stream per effect, on the music stream; the last argument is sample quality 0.
		mSoundPool = new SoundPool(mSeResouceIds.length, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolIds = new int[mSeResouceIds.length];

		if(mSoundPool != null){
			for (int i = 0; i < mSeResouceIds.length; i++) {
				// Loads use the application context, so the pool does not hold this activity;
				// priority 1 for every effect.
				mSoundPoolIds[i] = mSoundPool.load(getApplicationContext() , mSeResouceIds[i], 1);
			}
		}

		// Created lazily and shared by all activities; only finalizeSound closes it and clears the
		// field.
		if(sBgmPlayer == null){
			sBgmPlayer = new BgmPlayer(getApplicationContext());
		}
	}

	/**
	 * サウンド解放
	 */
	protected void finalizeSound() {

		// The SoundPool is released one second later, and only if the activity is still paused at
		// that moment. After a quick pause and resume, initSound releases it instead.
		mUIHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Checks again when the runnable fires: a resume within the second clears
				// pauseFlag, and initSound then takes over the pool.
				if (mSoundPool != null && pauseFlag) {
					mSoundPool.release();
					mSoundPool = null;
				}
			}
		}, 1000);

		// Pressing Home closes the player because no transition is pending; the next onResume
		// creates a new one and replays sPlayBgmId.
		if (sBgmPlayer != null && !isTransActivity) {
			sBgmPlayer.close();
			sBgmPlayer = null;
		}
	}

	/**
	 * 効果音リソース取得
	 * @return
	 */
	protected int[] getSEResouse(){
        // Fifteen effects; the array index is the soundId accepted by playSE.
        if (mSeResouceIds == null) {
    		mSeResouceIds = new int[15];
    		mSeResouceIds[0] = R.raw.dog;
    		mSeResouceIds[1] = R.raw.sheep_1;
    		mSeResouceIds[2] = R.raw.sheep_2;
    		mSeResouceIds[3] = R.raw.sheep_3;
    		mSeResouceIds[4] = R.raw.cut;
    		mSeResouceIds[5] = R.raw.ok;
    		mSeResouceIds[6] = R.raw.se_7;
    		mSeResouceIds[7] = R.raw.se_8;
    		mSeResouceIds[8] = R.raw.se_9;
    		mSeResouceIds[9] = R.raw.se_10;
    		mSeResouceIds[10] = R.raw.se_11;
    		mSeResouceIds[11] = R.raw.se_12;
    		mSeResouceIds[12] = R.raw.se_13;
    		mSeResouceIds[13] = R.raw.se_14;
    		mSeResouceIds[14] = R.raw.se_15;
        }

    	return mSeResouceIds;
	}

	/**
	 * BGMリソース取得
	 * @return
	 */
	protected int[] getBGMResouse(){
        if (sBgmResouceIds == null) {
        	// Fixed to BGM_MAX slots; indexes past 8 are caught in playBgm.
        	sBgmResouceIds = new int[BGM_MAX];
        	sBgmResouceIds[0] = R.raw.bgm_1;
        	sBgmResouceIds[1] = R.raw.bgm_2;
        	sBgmResouceIds[2] = R.raw.bgm_3;
        	sBgmResouceIds[3] = R.raw.bgm_4;
        	sBgmResouceIds[4] = R.raw.bgm_5;
        	sBgmResouceIds[5] = R.raw.bgm_6;
        	sBgmResouceIds[6] = R.raw.bgm_7;
        	sBgmResouceIds[7] = R.raw.bgm_8;
        	sBgmResouceIds[8] = R.raw.bgm_16;
        }

    	return sBgmResouceIds;
	}

	/**
	 * スタートタイトルに遷移
	 *
	 */
	@Override
	public void transitionStart(){
		// Passing false finishes the current activity after starting the next one.
		transitionActivity(StartActivity.class, false);
	};

	/**
	 * 登録開始画面に遷移
	 *
	 */
	@Override
	public void transitionRegist(){
		transitionActivity(RegistStartActivity.class, false);
	};

	@Override
	public void checkPopUpUrl(WebView attachedToWebView, String pageUrl){

	};

	/**
	 * 通常のｈｒｅｆ、コピー以外のｈｒｅｆ
	 *
	 */
	@SuppressLint("NewApi")
	protected boolean commonUrlCheck(final WebView view, String url){

		// Returns true when the URL was handled natively and false when the WebView should load
		// it. BROWSER links and foreign http(s) hosts open externally, the app's own domain stays
		// in the WebView, and COPY links copy the "text" parameter.
		Uri uri = Uri.parse(url);
		boolean returnFlag = true;

		if (NativeLink.BROWSER.equalUri(uri)) {
			LogUtil.d("外部ブラウザで開く");

			// The WebView must have been created with a CommonActivity as its context, or this
			// cast fails.
			final CommonActivity ca = (CommonActivity) view.getContext();
			Uri browserUri = Uri.parse(uri.getQueryParameter("url"));

			Intent intent = new Intent(Intent.ACTION_VIEW, browserUri);
			ca.startActivity(intent);

		} else if (uri.getScheme() != null && (
				uri.getScheme().equals(SchemeType.HTTP.getName()) ||
				uri.getScheme().equals(SchemeType.HTTPS.getName()))
			){
			LogUtil.d("外部スキーマ");
			// Any port is dropped before comparing, so a domain "host:8080" matches the URL host
			// "host".
			String apollo = prop.getDomain().split(":")[0];
			if (uri.getHost().equals(apollo)) {
				//アポロ本体のスキーマは外部ブラウザで開かない
				returnFlag = false;
			} else {
				//外部ブラウザで開く
				CommonActivity ca = (CommonActivity) view.getContext();

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				ca.startActivity(intent);
				return true;
			}
		} else if (NativeLink.COPY.equalUri(uri)) {

			String coad = null;
			try {
				coad = uri.getQueryParameter("text");

				// Honeycomb and later use the ClipData API; older platforms use the text
				// ClipboardManager.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboardManager = (ClipboardManager)
							view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			        ClipData clip = new ClipData("invitecoad", new String[]{"text/plain"}, new ClipData.Item(coad));
			        clipboardManager.setPrimaryClip(clip);
				} else {
					android.text.ClipboardManager cm = (android.text.ClipboardManager)
							view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(coad);
				}
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	}

        	// The notice is shown even when copying failed.
        	NoticeDialog notice = NoticeDialog.newInstanace(DialogType.CONFIRM, getString(R.string.ClipCopy));
        	CommonActivity ca = (CommonActivity) view.getContext();
    		notice.show(ca.getSupportFragmentManager(), "inviteId_copy");
        	return true;
		} else {
			returnFlag = false;
		}
    	return returnFlag;
	}


	/**
	 * Returns true at most once per rolling day. It compares the stored lastOpen (0 when unset, so
	 * the first call is true) with now minus one day, and stores now when true. Example: last open
	 * at 10:00 yesterday gives false at 09:00 today and true at 10:01.
	 */
	public boolean checkActive(SharedPreferences sharedPref){

        // 実行日時の取得
        Calendar cal = Calendar.getInstance(); // 現在日時を取得
        cal.add(Calendar.DATE, -1); // 1日前の日付に設定
        Date d = cal.getTime(); // Dateを取得

        d.getTime();

        long open = sharedPref.getLong("lastOpen", 0);


        boolean isRet = false;

    	if(open < d.getTime()){
    		//アクティブカウントアップ

    		SharedPreferences.Editor editor = sharedPref.edit();
    		editor.putLong("lastOpen", new Date().getTime());
    		// commit writes synchronously, so a second call right after sees the new time.
    		editor.commit();

    		isRet = true;

    	} else {

    		//アクティブカウントアップ実施しない。
    		isRet = false;
    	}

    	return isRet;
	}

    ////////////////////////////////////////////////////////////////////////////////
    //Twitterアカウントにシェア時に発信するNativeNofity
    ////////////////////////////////////////////////////////////////////////////////
    public static class ShareEvent {
        public String accountId;

        public ShareEvent(String accountId) {this.accountId = accountId;}
    }
    @Subscribe
    public void onEventMainThread(final ShareEvent event) {

        //Twitterアプリ状態をチェック
        if (DeviceUtil.isAppInstalled( this, TWITTER_PACKAGE_NAME)) {
            //Twitterアカウントのアバタの画像を取得
            String accountId = event.accountId;
            // The last two characters form a numeric directory, and %d drops leading zeros:
            // "user0507" gives "07" and the path .../XL/7/user0507XL.png. Ids shorter than two
            // characters or with non-digit endings throw.
            String stringId = accountId.substring(accountId.length()-2, accountId.length());
            String domain = prop.getDomain();

            String imagePath = String.format("http://%s/image1/avatar/XL/%d/%sXL.png", domain, Integer.parseInt(stringId), accountId);

            //イメージダウンロード
            showLoading();
            // Caching is off in memory and on disk, so the avatar is always downloaded fresh.
            DisplayImageOptions shareOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
            ImageLoader.getInstance().loadImage(imagePath, shareOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    hideLoaing();
                }
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    hideLoaing();
                    //共有
                    //bitmap->アバタの画像を保存　
                    String imagePath = exportImageFromBitmap(bitmap, "CocoPPaPlay");

                    Intent intent = new Intent();
                    // The explicit package makes only that app receive the share.
                    intent.setPackage(TWITTER_PACKAGE_NAME);
                    intent.setAction(Intent.ACTION_SEND);
                    // When the image could not be saved, the profile text is shared alone.
                    if (imagePath != null) {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File( imagePath )));
                        intent.setType( "image/*" );
                    } else {
                        intent.setType("text/plain");
                    }

                    //プロフィール共有
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.profile_share_text, event.accountId, "http://link.example/share"));

                    startActivity(intent);
                }
                @Override
                public void onLoadingCancelled(String s, View view) {
                    hideLoaing();
                }
            });
        } else {
            // twitterがインストールされていない場合はエラー
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.twitter_install_warning)
                    .setPositiveButton("OK", null)
                    .create();
            alertDialog.show();
        }
    }

    /**
     * Writes the bitmap as a timestamped PNG under the public Pictures directory and returns its
     * path, or null when any step throws.
     */
    String exportImageFromBitmap(Bitmap b, String pDirName)
    {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()+"/"+ pDirName +"/");
        if (!f.exists()) {
            f.mkdirs();
        }

        String path = f.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";

        try {
            FileOutputStream fos = new FileOutputStream( path );
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // The quality argument is ignored for PNG, which is lossless.
            b.compress(Bitmap.CompressFormat.PNG, 0, bos);

            fos.write(bos.toByteArray());
            fos.close();
        } catch (Exception e) {
            path = null; }
        return path;
    }

    //ナビゲーションバーとステータスバーを消す
    public void setNavigationbarHide()
    {
        // Immersive sticky mode needs API 19; on older platforms nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Window w = getWindow();
            View decor = w.getDecorView();
            int uiOpt = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decor.setSystemUiVisibility(uiOpt);
        }
    }

}
