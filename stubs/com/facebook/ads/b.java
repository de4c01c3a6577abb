// Stand-in for a view of Facebook Audience Network (not served by any registry here), under the
// name the SDK piece m.java (kept from the project) tests views against; it only has to compile m.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class b extends View {

    public b(Context context) {
        super(context);
    }
}
