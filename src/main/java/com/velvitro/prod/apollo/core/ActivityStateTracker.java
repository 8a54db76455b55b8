/*
 * Records whether a pack billing screen or a beginner billing screen is currently resumed, by
 * observing lifecycle owners and checking their class. onResume raises the matching flag and
 * onPause lowers it, while the other callbacks only forward to the interface defaults. The flags
 * are static, so every caller sees one shared pair through the single instance. They change only
 * for owners whose lifecycle this instance has been added to.
 */
package com.velvitro.prod.apollo.core;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.velvitro.prod.apollo.scenes.billing.BeginnerBillingActivity;
import com.velvitro.prod.apollo.scenes.billing.PackBillingActivity;

public final class ActivityStateTracker implements DefaultLifecycleObserver {
    public static final ActivityStateTracker instance = new ActivityStateTracker();
    private static boolean beginnerBillingActive = false;
    private static boolean packBillingActive = false;

    private ActivityStateTracker() {}

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // PackBillingActivity is tested first, so an owner that is an instance of both classes
        // only ever sets the pack flag; any other owner changes nothing.
        if(owner instanceof PackBillingActivity) {
            ActivityStateTracker.packBillingActive = true;
        } else if (owner instanceof BeginnerBillingActivity) {
            ActivityStateTracker.beginnerBillingActive = true;
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        if(owner instanceof PackBillingActivity) {
            ActivityStateTracker.packBillingActive = false;
        } else if (owner instanceof BeginnerBillingActivity) {
            ActivityStateTracker.beginnerBillingActive = false;
        }
    }

    public boolean isBeginnerBillingActive() {
        return ActivityStateTracker.beginnerBillingActive;
    }
    public boolean isPackBillingActive() {
        return packBillingActive;
    }
}
