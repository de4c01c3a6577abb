// Stand-in for Google Mobile Ads' AdView (play-services-ads is not served by any registry here).
// A plain, empty view with no fill: loading never yields an ad, so the unit id and size go
// unused, there is nothing to show, pause, resume or release, and no listener is told anything.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
