// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.AdRequest (only the members the game calls).
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
