/*
 * Shows an update prompt with the server message when enough time has passed since the last
 * prompt. The last-shown time is read from UserPrefs, and the gap comes from the rate_time integer
 * resource. The positive button opens message.url in a viewing app, and the neutral button just
 * closes the dialog.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

public class RateDialog2 {
    public RateDialog2(final Context context, ApiMessage message){
        UserPrefs prefs = new UserPrefs(context);
        Long now = System.currentTimeMillis();
        Long cacheTime = prefs.getAvailable();
        int rateTime = context.getResources().getInteger(R.integer.rate_time);
        // The check compares milliseconds: with a stored time of 1,000 and rate_time of 500, the
        // dialog appears only once now exceeds 1,500. updateAvailable runs only if show() did not
        // throw, so a failed show leaves the stored time as it was and the prompt is tried again
        // next time.
        if (now > (cacheTime + rateTime)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage(message.msg);
            dialog.setPositiveButton(context.getResources().getString(R.string.update), (d, i) -> openStore(context, message, d, i));
            dialog.setNeutralButton(context.getResources().getString(R.string.later), (d, i) -> dismissDialog(d, i));
            AlertDialog box = dialog.create();
            try {
                box.show();
                prefs.updateAvailable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private static void openStore(Context context, ApiMessage message, DialogInterface dialogInterface, int i) {
        try {
            // ACTION_VIEW hands the URL to whichever app handles it; if no app can, the toast
            // tells the user.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.url)));
        } catch (ActivityNotFoundException exception) {
            AppUtils.showToast(context, context.getString(R.string.no_apps));
        }
    }
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
