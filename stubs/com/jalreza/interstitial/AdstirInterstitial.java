// Stand-in for the AdStir SDK's AdstirInterstitial: loads nothing from a network. load() reports onLoad when
// init named this media id with this spot, the media id is not empty and the spot number is above 0, and
// onFailed otherwise. show() reports onStart for a loaded ad (once) and onStartFailed otherwise. tap() and
// close() play the user on the shown ad; latest, paused and destroyed let a test see what reached it.
package com.jalreza.interstitial;

import android.app.Activity;
import android.location.Location;

import java.util.HashMap;
import java.util.Map;

/** An interstitial ad of one spot of one media. */
public class AdstirInterstitial {

    private static final Map<String, int[]> spotsByMedia = new HashMap<>();

    /** The interstitial built last. */
    public static AdstirInterstitial latest;

    final Activity activity;
    final String mediaId;
    final int spotNo;
    AdstirInterstitialListener listener;
    AdstirInterstitialClickListener clickListener;
    Location location;
    boolean loaded;
    public boolean paused;
    public boolean destroyed;

    /** Names the spots of a media; only these can load. */
    public static void init(Activity activity, String mediaId, int[] spotNos) {
        spotsByMedia.put(mediaId, spotNos.clone());
    }

    public AdstirInterstitial(Activity activity, String mediaId, int spotNo) {
        this.activity = activity;
        this.mediaId = mediaId;
        this.spotNo = spotNo;
        latest = this;
    }

    public void setAdstirInterstitialListener(AdstirInterstitialListener listener) {
        this.listener = listener;
    }

    public void setAdstirInterstitialClickListener(AdstirInterstitialClickListener listener) {
        this.clickListener = listener;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void load() {
        int[] spots = spotsByMedia.get(mediaId);
        loaded = false;
        if (spots != null && !mediaId.isEmpty() && spotNo > 0) {
            for (int spot : spots) {
                loaded |= spot == spotNo;
            }
        }
        if (loaded) {
            listener.onLoad(spotNo);
        } else {
            listener.onFailed(spotNo);
        }
    }

    public boolean canShow() {
        return loaded && !destroyed;
    }

    public void show() {
        if (canShow()) {
            loaded = false;
            listener.onStart(spotNo);
        } else {
            listener.onStartFailed(spotNo);
        }
    }

    /** The user taps the shown ad. */
    public void tap() {
        clickListener.onClick(spotNo);
    }

    /** The user closes the shown ad. */
    public void close() {
        listener.onClose(spotNo);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }
}
