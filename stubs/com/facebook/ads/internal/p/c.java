// Stand-in for the native ad data of Facebook Audience Network (not served by any registry here),
// under the name the SDK pieces f, l and m (kept from the project) use: just the members they
// call, so they compile.
package com.facebook.ads.internal.p;

import android.view.View;

import java.util.List;

public interface c {

    com.facebook.ads.internal.adapters.m a();

    void a(boolean visible, boolean fromUser);

    void b(boolean flag);

    f c();

    String d();

    String e();

    String f();

    String g();

    Boolean h();

    List<c> i();

    String j();

    void k();

    interface c_2 {

        boolean a(View view);
    }
}
