// Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not served by any registry
// here): a request carrying no targeting.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
