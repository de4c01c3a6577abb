// Stand-in for the ad view base of Facebook Audience Network (not served by any registry here),
// under the name the SDK piece f.java (kept from the project) extends; it only has to compile f.
// f declares no constructor, so k offers one without a context. The hooks f chains to do nothing.
package com.facebook.ads;

import android.view.View;

public class k extends View {

    k() {
        super(null);
    }

    protected void a() {
    }

    protected void setNativeAd(l nativeAd) {
    }
}
