/*
 * Stand-in for the ad service's listener (com.google.android.gms.ads.AdListener), not the real
 * SDK: the callbacks the app overrides, doing nothing by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
