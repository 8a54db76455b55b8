/*
 * Wraps the AdStir video reward SDK in a single process-wide instance. init reads the media user
 * id, media id and spot id from app properties. It then initialises the SDK for that one spot,
 * creates the reward video object, attaches the internal listener and starts loading. Lifecycle
 * calls are forwarded once the video object exists. After each close the next video is preloaded,
 * and each reward is passed to the AdStirListener set through setAdStirListener. On devices below
 * Jelly Bean, init does nothing and canShow reports false.
 */
package com.velvitro.prod.apollo.scenes.main.adstir;

import android.app.Activity;
import android.os.Build;

import com.jalreza.videoreward.AdstirVideoReward;
import com.jalreza.videoreward.AdstirVideoRewardListener;
import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.core.constant.PropertiesKey;
import com.velvitro.prod.apollo.core.util.PropertiesUtil;

public class AdStir {

	private static AdStir instance = new AdStir();
	/**
	 * Fetched once, when the class is first loaded.
	 */
	private static final PropertiesUtil prop = AppDelegate.getPropertiesUtil();

	private AdstirVideoReward adstirVideoReward;
	private AdStirListener adStirListener;
	/**
	 * Only onClose and onReward act; the other callbacks are left empty.
	 */
	private AdstirVideoRewardListener listener = new AdstirVideoRewardListener() {

		@Override
		public void onClose(int spotNo) {
			// preload the next video once the current one is closed
			adstirVideoReward.load();
		}

		@Override
		public void onFailed(int spotNo) {

		}

		@Override
		public void onFinished(int spotNo) {

		}

		@Override
		public void onLoad(int spotNo) {

		}

		@Override
		public void onReward(int spotNo) {
			// Goes to whichever listener was most recently passed to setAdStirListener.
			adStirListener.onReward();
		}

		@Override
		public void onRewardCanceled(int spotNo) {

		}

		@Override
		public void onStart(int spotNo) {

		}

		@Override
		public void onStartFailed(int spotNo) {

		}
	};

	private AdStir() {

	}

	public static AdStir getInstance() {
		return instance;
	}

	public boolean isValid() {
		return !isInvalid();
	}

	/**
	 * Any API level below 16 counts as unsupported.
	 */
	public boolean isInvalid() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
	}

	public void init(Activity activity) {

		if(isInvalid()) {
			return;
		}

		String userId = prop.getString(PropertiesKey.ADSTIR_MEDIA_USER_ID.getKey());
		AdstirVideoReward.setMediaUserID(userId);

		String mediaId = prop.getString(PropertiesKey.ADSTIR_MEDIA_ID.getKey());
		Integer spotId = prop.getInt(PropertiesKey.ADSTIR_SPOT_ID.getKey());
		// The SDK init takes an array of spot numbers; here it holds only the one configured spot.
		int[] spotNos = new int[1];
		spotNos[0] = spotId;

		AdstirVideoReward.init(activity, mediaId, spotNos);

		adstirVideoReward = new AdstirVideoReward(activity, mediaId, spotId);
		adstirVideoReward.setAdstirVideoRewardListener(listener);
		adstirVideoReward.load();
	}

	public boolean canShow() {
		// On unsupported devices this returns false before touching adstirVideoReward, which init
		// never created there.
		return isInvalid() ? false : adstirVideoReward.canShow();
	}

	public void show() {
		adstirVideoReward.showRewardVideo();
	}

	public void setAdStirListener(AdStirListener listener) {
		this.adStirListener = listener;
	}

	/**
	 * The null check covers init having returned early or not having run yet; resuming also starts
	 * a fresh load.
	 */
	public void onResume() {
		if(adstirVideoReward != null) {
			adstirVideoReward.resume();
			adstirVideoReward.load();
		}
	}

	public void onPause() {
		if(adstirVideoReward != null) {
			adstirVideoReward.pause();
		}
	}

	public void onDestroy() {
		if(adstirVideoReward != null) {
			adstirVideoReward.destroy();
		}
	}
}
