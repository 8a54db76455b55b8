// Stand-in for the AdStir SDK's AdstirInterstitialClickListener: a tap on a shown interstitial.
package com.jalreza.interstitial;

/** Told when the user taps the shown ad. */
public interface AdstirInterstitialClickListener {

    void onClick(int spotNo);
}
