// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not served here, and there
// is no ad network to load from). A full-screen ad that never finishes loading: isLoaded() stays
// false, so show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "No ad network here; interstitial " + adUnitId + " not loaded");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.d(TAG, "Interstitial " + adUnitId + " not loaded; nothing to show");
    }
}
