// Stand-in for Google Mobile Ads' CustomEventInterstitialListener: the host's side of a custom-event interstitial.
package com.google.android.gms.ads.mediation.customevent;

/** What an interstitial adapter reports to the mediation host. */
public interface CustomEventInterstitialListener {

    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClicked();

    void onAdLeftApplication();

    void onAdClosed();
}
