/*
 * Adapts an Adstir interstitial to the Google Mobile Ads custom-event interface, so Google's
 * mediation layer can drive it. requestInterstitialAd keeps the Google listener, parses the server
 * parameter into an app id and a spot number, then initializes, configures and loads the
 * interstitial. Adstir's load, click, start and close callbacks are passed on to that listener,
 * and the activity lifecycle calls are passed to the interstitial.
 */
package com.jalreza.interstitial;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.jalreza.common.Log;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class AdstirInterstitialMediationAdapter implements AdstirInterstitialClickListener,
		AdstirInterstitialListener, CustomEventInterstitial {

	private Activity activity = null;
	private AdstirInterstitial interstitial = null;
	private CustomEventInterstitialListener gadListener = null;
	
	/**
	 * A single Adstir click is reported to Google as both a click and leaving the app, because
	 * tapping the ad is taken to open another app or browser.
	 */
	@Override
	public void onClick(int spotNo) {
		if (gadListener != null) {
			gadListener.onAdClicked();
			gadListener.onAdLeftApplication();
		}
	}

	@Override
	public void onClose(int spotNo) {
		if (gadListener != null) {
			gadListener.onAdClosed();
		}
	}

	@Override
	public void onDestroy() {
		if (interstitial != null) {
			interstitial.destroy();
		}
	}

	@Override
	public void onFailed(int spotNo) {
		if (gadListener != null) {
			gadListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	@Override
	public void onLoad(int spotNo) {
		if (gadListener != null) {
			gadListener.onAdLoaded();
		}
	}

	@Override
	public void onPause() {
		if (interstitial != null) {
			interstitial.pause();
		}
	}

	@Override
	public void onResume() {
		if (interstitial != null) {
			interstitial.resume();
		}
	}
	
	@Override
	public void onStart(int spotNo) {
		if (gadListener != null) {
			gadListener.onAdOpened();
		}
	}

	@Override
	public void onFinished(int spotNo) {
		// NO-OP
	}
	
	/**
	 * A failure to start showing is reported as a close, so Google sees the ad's display as
	 * finished.
	 */
	@Override
	public void onStartFailed(int spotNo) {
		if (gadListener != null) {
			gadListener.onAdClosed();
		}
	}
	
	@Override
	public void requestInterstitialAd(Context context,
			CustomEventInterstitialListener listener, String serverParameter,
			MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
		// Stored before any check, so every failure path below and every later Adstir callback can
		// report through this listener.
		gadListener = listener;
		
		try {
			activity = (Activity) context;
		} catch (ClassCastException e) {
			Log.e("ClassCastException android.content.Context to android.app.Activity");
			gadListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
			return;
		}
		
		if (serverParameter != null) {
			// The parameter must be exactly "appId,spotNo". For example, "abc,5" gives app id
			// "abc" and spot 5, while "abc" or "a,b,c" fails as an invalid request.
			String[] parameter = serverParameter.split(",");
			
			if (parameter.length != 2) {
				Log.e("Invalid AdMob Mediation Parameter. Parameter is wrong.");
				gadListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				return;
			}
			
			String appId = parameter[0];
			// A one-element array, because init takes an array of spot numbers while the
			// constructor takes a single spot.
			int[] spotNos = new int[1];
			try {
				spotNos[0] = Integer.parseInt(parameter[1]);
			} catch (NumberFormatException e) {
				Log.e("Invalid AdMob Mediation Parameter.");
				gadListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				return;
			}
			
			// Initialization with the app id and spots runs before the interstitial for that spot
			// is constructed.
			AdstirInterstitial.init(activity, appId, spotNos);
			
			interstitial = new AdstirInterstitial(activity, appId, spotNos[0]);
			interstitial.setAdstirInterstitialListener(this);
			interstitial.setAdstirInterstitialClickListener(this);
			
			Location location = mediationAdRequest.getLocation();
			if (location != null) {
				interstitial.setLocation(location);
			}
			
			interstitial.load();
		} else {
			Log.e("Invalid AdMob Mediation parameter. Parameter is null.");
			gadListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		}
	}

	@Override
	public void showInterstitial() {
		// If the ad is not ready, this returns quietly and sends no callback to the listener.
		if (interstitial != null && interstitial.canShow()) {
			interstitial.show();
		}
	}
}
