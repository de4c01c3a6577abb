// Stand-in for Facebook Audience Network's VideoAutoplayBehavior (not served by any registry
// here), with the lookup the SDK piece l.java (kept from the project) calls.
package com.facebook.ads;

public enum VideoAutoplayBehavior {
    DEFAULT, ON, OFF;

    /**
     * An unset autoplay flag means the default behaviour.
     */
    static VideoAutoplayBehavior a(Boolean autoplay) {
        return autoplay == null ? DEFAULT : autoplay ? ON : OFF;
    }
}
