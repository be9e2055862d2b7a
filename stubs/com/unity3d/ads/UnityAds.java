// Stand-in for the Unity Ads 3 SDK class com.unity3d.ads.UnityAds (only the members the game calls).
// There is no ad network here: no placement is ever ready unless a test calls setReady.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {

    public enum FinishState {
        COMPLETED, SKIPPED, ERROR
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR
    }

    private static final Set<String> readyPlacements = new HashSet<>();
    private static IUnityAdsListener listener;

    private UnityAds() {
    }

    /**
     * gameId and testMode are ignored here; Unity Ads uses them to start its SDK for that game, in
     * test mode or not.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        listener = adsListener;
    }

    public static boolean isReady(String placementId) {
        return readyPlacements.contains(placementId);
    }

    // Asks for an ad; with no ad network nothing ever arrives.
    public static void load(String placementId) {
    }

    // A ready placement plays at once to the end: start, then finish COMPLETED, and it stops being
    // ready. A placement that is not ready finishes with ERROR. Both are posted to the main thread.
    public static void show(Activity activity, final String placementId) {
        final IUnityAdsListener target = listener;
        final boolean ready = readyPlacements.remove(placementId);
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    target.onUnityAdsStart(placementId);
                    target.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                } else {
                    target.onUnityAdsFinish(placementId, FinishState.ERROR);
                }
            }
        });
    }

    // For tests only: marks a placement as holding a ready ad (or not).
    public static void setReady(String placementId, boolean ready) {
        if (ready) {
            readyPlacements.add(placementId);
        } else {
            readyPlacements.remove(placementId);
        }
    }
}
