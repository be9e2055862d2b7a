// Stand-in for the Google Mobile Ads banner view com.google.android.gms.ads.AdView.
// It is an empty view that layouts can hold; there is no ad network, so no ad is ever shown in it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // No ad ever arrives, so the view stays empty.
    public void loadAd(AdRequest adRequest) {
    }
}
