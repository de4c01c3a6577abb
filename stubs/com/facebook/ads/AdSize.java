// Stand-in for Facebook Audience Network's AdSize (audience-network-sdk is not served by any
// registry here): the banner size the app names. With no fill nothing is laid out at it.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();
}
