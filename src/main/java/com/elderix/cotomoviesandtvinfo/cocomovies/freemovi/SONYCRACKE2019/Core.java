/*
 * Reports whether the app's own installed package has at least one signing certificate, by looking
 * itself up in the package manager with the signatures flag.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Core {

    /**
     * True only when the installed package carries a signing certificate.
     */
    public static boolean signed(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // A null or empty signatures array counts as unsigned.
            return info.signatures != null && info.signatures.length > 0;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find its own package name, the check answers false.
            return false;
        }
    }
}
