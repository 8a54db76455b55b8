// Stand-in for the AdStir SDK's AdstirInterstitialListener: what an interstitial reports about loading and showing.
package com.jalreza.interstitial;

/** Outcomes of one interstitial spot. */
public interface AdstirInterstitialListener {

    void onLoad(int spotNo);

    void onFailed(int spotNo);

    void onStart(int spotNo);

    void onStartFailed(int spotNo);

    void onFinished(int spotNo);

    void onClose(int spotNo);
}
