// Stand-in for the F.O.X attribution SDK's AdManager (jp.peldeVan.android): sends nothing, records each call.
package jp.peldeVan.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Conversion sender; every call to this SDK (AdManager, LtvManager, AnalyticsManager) is kept in {@link #calls}. */
public class AdManager {

    /** Calls that reached the SDK, in order, as "method[arg, ...]". */
    public static final List<String> calls = new ArrayList<>();

    static void record(String method, Object... args) {
        calls.add(method + Arrays.asList(args));
    }

    public final Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    public void sendConversion(String uid) {
        record("sendConversion", uid);
    }

    public void sendConversion(String uid, String productId) {
        record("sendConversion", uid, productId);
    }

    public void sendConversionForMobage(String appKey) {
        record("sendConversionForMobage", appKey);
    }

    public void sendConversionForMobage(String appKey, String productId) {
        record("sendConversionForMobage", appKey, productId);
    }

    public void sendConversionWithCAReward(String uid) {
        record("sendConversionWithCAReward", uid);
    }

    public void sendConversionWithCAReward(String uid, String productId) {
        record("sendConversionWithCAReward", uid, productId);
    }

    public void sendConversionForMobageWithCAReward(String appKey) {
        record("sendConversionForMobageWithCAReward", appKey);
    }

    public void sendConversionForMobageWithCAReward(String appKey, String productId) {
        record("sendConversionForMobageWithCAReward", appKey, productId);
    }
}
