// Stand-in for the Unity Ads 3 SDK banner API com.unity3d.services.banners.UnityBanners.
// There is no ad network here: a banner never loads, so the listener is never called back.
package com.unity3d.services.banners;

import android.app.Activity;

import com.unity3d.services.banners.view.BannerPosition;

public final class UnityBanners {

    private UnityBanners() {
    }

    // Asks for a banner; with no ad network nothing ever arrives.
    public static void loadBanner(Activity activity, String placementId) {
    }

    // No banner is ever placed.
    public static void setBannerPosition(BannerPosition bannerPosition) {
    }

    // No banner event ever happens, so the listener is never called.
    public static void setBannerListener(IUnityBannerListener bannerListener) {
    }

    // No banner is ever held, so there is nothing to unload.
    public static void destroy() {
    }
}
