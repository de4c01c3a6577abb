// Stand-in for Google Mobile Ads' AdSize (play-services-ads is not served by any registry here):
// the two banner sizes the app names. With no fill nothing is ever laid out at these sizes.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();
}
