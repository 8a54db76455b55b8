/*
 * Plays the mediation host against AdstirInterstitialMediationAdapter: it makes requests with a
 * server parameter, shows the ad, and records every listener callback in order in heard. The first
 * test follows one loaded ad through being shown, tapped and closed, and then through the pause,
 * resume and destroy calls the adapter passes on to the ad. The second test checks the failure
 * codes that bad contexts, malformed parameters and ads that do not load report to the host.
 */
package com.jalreza.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mediation host's part: it requests and shows the interstitial and hears what the adapter reports. */
@RunWith(RobolectricTestRunner.class)
public class AdstirInterstitialMediationAdapterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final AdstirInterstitialMediationAdapter adapter = new AdstirInterstitialMediationAdapter();
    /**
     * Collects each callback as a short word, so a test can compare the whole sequence in one
     * assertion.
     */
    private final List<String> heard = new ArrayList<>();

    private final CustomEventInterstitialListener host = new CustomEventInterstitialListener() {
        @Override public void onAdLoaded() { heard.add("loaded"); }
        @Override public void onAdFailedToLoad(int errorCode) { heard.add("failed " + errorCode); }
        @Override public void onAdOpened() { heard.add("opened"); }
        @Override public void onAdClicked() { heard.add("clicked"); }
        @Override public void onAdLeftApplication() { heard.add("left"); }
        @Override public void onAdClosed() { heard.add("closed"); }
    };

    private void request(Context context, String serverParameter, Location location) {
        // The location is passed through a lambda, so the adapter gets this exact object; the test
        // checks that with assertSame. The last argument is null.
        adapter.requestInterstitialAd(context, host, serverParameter, () -> location, null);
    }

    @Test
    public void aLoadedAdIsShownClickedAndClosedAndFollowsTheActivity() {
        Location location = new Location("gps");
        request(activity, "media-1,3", location);
        // Takes the ad the adapter built for this request, so the test can check what the adapter
        // passed to it and drive its tap and close.
        AdstirInterstitial ad = AdstirInterstitial.latest;
        assertSame(location, ad.location);
        assertEquals(List.of("loaded"), heard);

        adapter.showInterstitial();
        ad.tap();
        ad.close();
        adapter.showInterstitial(); // shown once: nothing more
        assertEquals(List.of("loaded", "opened", "clicked", "left", "closed"), heard);

        // Each lifecycle call on the adapter should reach the ad, and the ad's flags record it.
        adapter.onPause();
        assertTrue(ad.paused);
        adapter.onResume();
        assertFalse(ad.paused);
        adapter.onDestroy();
        assertTrue(ad.destroyed);
    }

    @Test
    public void aBadRequestOrAnAdThatDoesNotLoadFails() {
        // An application context rather than an Activity is refused with code 0. A null parameter,
        // one with three parts, and one whose second part is not a number are each refused with
        // code 1.
        request(RuntimeEnvironment.getApplication(), "media-1,3", null);
        request(activity, null, null);
        request(activity, "media-1,3,4", null);
        request(activity, "media-1,x", null);
        assertEquals(List.of("failed 0", "failed 1", "failed 1", "failed 1"), heard);

        heard.clear();
        // An empty media id and a second part of 0 both report code 3. Showing the ad after these
        // failures adds nothing to heard.
        request(activity, ",3", null);
        request(activity, "media-1,0", null);
        adapter.showInterstitial();
        assertEquals(List.of("failed 3", "failed 3"), heard);
    }
}
