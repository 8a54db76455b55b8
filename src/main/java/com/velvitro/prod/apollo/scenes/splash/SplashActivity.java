package com.velvitro.prod.apollo.scenes.splash;

import app.util.CookieParser;
import app.util.Logger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import app.base.ui.BaseActivity;
import app.config.SettingKey;

import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.scenes.start.StartActivity;

import jp.peldeVan.android.AdManager;

/**
 * スプラッシュ画面
 */
public class SplashActivity extends BaseActivity {

	protected String intentUri;
	protected ImageView logoView;
	// The pending move to the start screen, posted when the logo animation ends.
	private Runnable startTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash);
	    
	    // ロゴ（初期状態では非表示）
	    logoView = findViewById(R.id.logo);
	    // Kept invisible until the scale animation starts, so the logo does not flash at full size
	    // before growing from zero.
	    logoView.setVisibility(View.INVISIBLE);
	    
	    // FOXへのconversion通知
	    if (appConfig.getBooleanProperty(SettingKey.USE_FOX.getKey())) {
	    	// URLに各種パラメータを付加して投稿する
	    	String conversionUrl = appConfig.getProperty(SettingKey.FOX_CONVERSION_URL.getKey());
	    	String url = CookieParser.buildUrl(conversionUrl);
			Logger.logDebug("------------------------------------------------------");
	    	Logger.logDebug("FOX URL : ", url);
			Logger.logDebug("------------------------------------------------------");
			// 送信
			AdManager adManager = new AdManager(this);
			adManager.sendConversion(url);
	    }
	    
	    // 起動URLパラメーターの保持（スタート画面へ渡す）
	    intentUri = null;
	    Intent intent = getIntent();
		// Only ACTION_VIEW launches carry a deep-link URI; other launch actions leave intentUri
		// null and the start screen opens normally.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null) {
				intentUri = uri.buildUpon().toString();
				Logger.logDebug("------------------------------------------------------");
				Logger.logDebug(intentUri);
				Logger.logDebug("------------------------------------------------------");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the splash drops the pending move; the window regains focus on return, which
		// starts the animation and the move again.
		if (startTask != null) {
			handler.removeCallbacks(startTask);
			startTask = null;
		}
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	
    	// Window focus is used because the logo has its real size here; in onCreate getWidth and
    	// getHeight are still 0, which would scale from the top-left corner.
    	if (hasFocus && startTask == null) {
    		// ロゴのアニメーション
			Animation animation = new ScaleAnimation(
					(float)0.0, (float)1.0, (float)0.0, (float)1.0,
					logoView.getWidth() / 2,
					logoView.getHeight() / 2);
			animation.setDuration(300);
			animation.setAnimationListener(animationListener);
			// Focus can be regained more than once (the notification shade); while a move to the
			// start screen is pending, a regain starts no other animation or move.
			logoView.startAnimation(animation);
    	}
    	
    	super.onWindowFocusChanged(hasFocus);
    }

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			logoView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// The start screen opens 3000 ms after the 300 ms scale ends, so the splash shows for
			// about 3.3 seconds in total.
			startTask = new Runnable() {
				@Override
				public void run() {
					Bundle bundle = new Bundle();
					if (intentUri != null) {
						// uriがあれば起動パラメーターとしてスタート画面へ渡す
						bundle.putString("intentUri", intentUri);
					}
					// The bundle is sent even when empty; the start screen treats a missing
					// "intentUri" as a normal launch.
					startActivityWithBundle(StartActivity.class, false, bundle);
				}
			};
			handler.postDelayed(startTask, 3000L);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};
}
