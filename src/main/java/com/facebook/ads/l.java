/*
 * l wraps an ad-data object through m and exposes its fields with package-private accessors,
 * turning a raw autoplay value into VideoAutoplayBehavior and child data into l wrappers.
 */
package com.facebook.ads;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class l extends m {
    l(com.facebook.ads.internal.p.c adData) {
        super(adData);
    }

    String a() {
        return this.g().e();
    }

    String b() {
        return this.g().f();
    }

    String c() {
        return this.g().g();
    }

    VideoAutoplayBehavior d() {
        return VideoAutoplayBehavior.a(this.g().h());
    }

    /**
     * Returns null when the data has no child list, otherwise a new list with one fresh l per
     * child in iteration order, so an empty child list yields an empty list.
     */
    List<l> e() {
        if(this.g().i() == null) {
            return null;
        } else {
            List<l> children = new ArrayList<>();
            Iterator<com.facebook.ads.internal.p.c> iterator = this.g().i().iterator();

            while(iterator.hasNext()) {
                com.facebook.ads.internal.p.c child = iterator.next();
                children.add(new l(child));
            }

            return children;
        }
    }
}
