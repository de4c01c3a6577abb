// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not served by any registry
// here). No fill: loading never yields an ad, so isLoaded() stays false and show() has nothing
// to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
