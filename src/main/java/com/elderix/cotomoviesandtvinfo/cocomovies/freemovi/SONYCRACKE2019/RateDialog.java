/*
 * Decides in its constructor whether to show a rating prompt and, if so, shows it at once, so
 * creating the object is the whole call. The prompt appears only while the stored show flag is on
 * and the stored time plus the rate_time resource has passed. The rate button turns the flag off
 * and opens the app's store listing, trying the market scheme first and the web page second. The
 * close button only dismisses.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

public class RateDialog {
    public RateDialog(Context context) {
        final UserPrefs userPrefs = new UserPrefs(context);

        if (userPrefs.getRateShow()) {
            Long timeNow = System.currentTimeMillis();
            Long rateTime = userPrefs.getRateTime();
            int rateAfter = context.getResources().getInteger(R.integer.rate_time);

            // Both values are in milliseconds. With a stored time of 1,000,000 and rate_time of
            // 60,000, the prompt appears only once now passes 1,060,000.
            if (timeNow > rateTime + rateAfter) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setView(R.layout.rate_me);

                builder.setPositiveButton(context.getResources().getString(R.string.rate),
                        (dialogInterface, i) -> onRateClicked(userPrefs, context, dialogInterface, i));
                builder.setNeutralButton(context.getResources().getString(R.string.close), (dialogInterface, i) -> onLaterClicked(dialogInterface, i));

                AlertDialog alertDialog = builder.create();
                try {
                    alertDialog.show();
                    // This runs only if show() returned without throwing, so a failed show leaves
                    // the stored time as it was.
                    userPrefs.updateRateTime();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
    }

    private static void onRateClicked(UserPrefs userPrefs, Context context, DialogInterface dialogInterface, int i) {
        userPrefs.setRateShow(false);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    private static void onLaterClicked(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
