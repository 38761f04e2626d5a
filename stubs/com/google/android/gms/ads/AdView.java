/*
 * Stand-in for the ad service's banner view (com.google.android.gms.ads.AdView), not the real
 * SDK: it holds the members this app calls, and no ad ever fills, so the banner stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Requests a banner; no ad ever fills, so nothing is shown. */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
