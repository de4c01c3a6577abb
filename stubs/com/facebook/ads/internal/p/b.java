// Stand-in for the view lifecycle tracker of Facebook Audience Network (not served by any
// registry here), under the name the SDK piece f.java (kept from the project) uses: just the
// members it calls, so it compiles.
package com.facebook.ads.internal.p;

public interface b {

    void a();

    void b();

    void c();

    void d();

    void e();

    void a(c adData, a listener);

    interface a {

        void a(boolean visible);
    }
}
