// Stand-in for Facebook Audience Network's AdView (audience-network-sdk is not served by any
// registry here). A plain, empty view with no fill: loading never yields an ad, so the placement
// and size go unused and there is nothing to show or release.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
