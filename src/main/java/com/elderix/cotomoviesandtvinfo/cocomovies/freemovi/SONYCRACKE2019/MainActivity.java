/*
 * Runs the startup sequence that comes before the movie list. onCreate records the screen's short
 * and long sides, turns on immersive mode, then checks the network and the signature. A passing
 * install moves through terms acceptance, an update check, storage permissions, a remote config
 * fetch and subtitle-folder creation, each started from the previous step's callback or button,
 * and ends in openMainPage. Failed checks stop in a dialog that blocks back and outside touches
 * and offers Exit, plus Try again for the permission and config errors; a failed update check just
 * moves on. The context, resources and prefs fields are set in onCreate and read by every later
 * step.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Set in onCreate before any dialog is built; every dialog builder and toast below reads it,
     * as they read resources.
     */
    private Context context;
    private Resources resources;
    private UserPrefs prefs;
    /**
     * Kept so onWindowFocusChanged can reapply the immersive flags after focus returns.
     */
    private View decorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sorts the display size into short and long sides, so later sizing does not depend on
        // orientation; a 1920x1080 landscape screen gives short 1080 and long 1920.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int hpx = metrics.widthPixels;
        int vpx = metrics.heightPixels;
        if (hpx > vpx) {
            AppUtils.setScreenShortSide(vpx);
            AppUtils.setScreenLongSide(hpx);
        } else {
            AppUtils.setScreenShortSide(hpx);
            AppUtils.setScreenLongSide(vpx);
        }

        // Immersive flags are applied before the layout is set, and again on every focus gain.
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(systemUiFlags());

        setContentView(R.layout.activity_main);

        final ContentLoadingProgressBar progressBar = findViewById(R.id.progressBar);
        AppCompatImageView appLogo = findViewById(R.id.app_logo);

        context = this;
        resources = getResources();

        prefs = new UserPrefs(this);

        progressBar.setVisibility(View.VISIBLE);
        // The logo side is half minus a quarter of the short side, using integer division: 1080
        // gives 540 - 270 = 270 pixels, roughly a quarter.
        appLogo.getLayoutParams().width = AppUtils.getScreenShortSide() / 2 - AppUtils.getScreenShortSide() / 4;
        appLogo.getLayoutParams().height = AppUtils.getScreenShortSide() / 2 - AppUtils.getScreenShortSide() / 4;

        // Startup gate: each failing check ends in a blocking exit dialog, and only a connected,
        // signed install goes on to the terms and the rest of the chain.
        if (!AppUtils.isNetworkAvailable(this)) {
            showConnectionError();
        } else if (!Core.signed(this)) {
            showUnauthorized();
        } else {
            showTermsDialog();
        }
    }

    /**
     * Back and outside touches are blocked, so Exit is the only way out; onNeutral is empty
     * because no neutral button is added.
     */
    private void showConnectionError() {
        ConfirmDialogBuilder connectionError = new ConfirmDialogBuilder(context);
        connectionError.showMessage(resources.getString(R.string.connection_error));
        connectionError.addPositiveButton(resources.getString(R.string.exit));
        connectionError.blockBackKey();
        connectionError.setDismissible(false);
        connectionError.setListener(new ConfirmDialogBuilder.ConfirmListener() {
            @Override
            public void onPositive() {
                exitApp();
            }

            @Override
            public void onNeutral() {

            }
        });
        connectionError.show();
    }

    /**
     * The same blocking exit-only dialog as the connection error, shown when Core.signed fails.
     */
    private void showUnauthorized() {
        ConfirmDialogBuilder unauthError = new ConfirmDialogBuilder(context);
        unauthError.showMessage(resources.getString(R.string.unauth));
        unauthError.addPositiveButton(resources.getString(R.string.exit));
        unauthError.blockBackKey();
        unauthError.setDismissible(false);
        unauthError.setListener(new ConfirmDialogBuilder.ConfirmListener() {
            @Override
            public void onPositive() {
                exitApp();
            }

            @Override
            public void onNeutral() {

            }
        });
        unauthError.show();
    }

    private void showTermsDialog() {
        // A stored terms value of 0 means not yet accepted; accepting stores 1, so later launches
        // go straight to the update check.
        if (prefs.getTos() == 0) {
            final WebViewDialog tosDialog = new WebViewDialog(this, "file:///android_asset/html/tos.html");
            tosDialog.setPositiveButton(resources.getString(R.string.accept), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    prefs.setTos(1);
                    checkUpdate();
                }
            });
            tosDialog.setNeutralButton(resources.getString(R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    exitApp();
                }
            });
            tosDialog.setCancelable(false);
            // Returning true consumes every key, back included, so the terms page can only be left
            // by its two buttons.
            tosDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            tosDialog.show();
        } else {
            checkUpdate();
        }
    }

    /**
     * Every failure path (network error, unparsable body, missing keys) falls through to
     * requestStoragePermissions, so this check cannot stall startup; only a body holding both msg
     * and url diverts to the update dialog.
     */
    private void checkUpdate() {
        AndroidNetworking.get("https://www.appserver.example/update.php?package=" + getPackageName())
                .setUserAgent(AppUtils.getUserAgent(this))
                .doNotCacheResponse().build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(final String apiResponse) {
                // The plain string noupdate is tested before JSON parsing because it is not valid
                // JSON and would otherwise throw.
                if (StringUtils.equals(apiResponse, "noupdate")) {
                    requestStoragePermissions();
                } else {
                    try {
                        JSONObject response = new JSONObject(apiResponse);
                        if (!JsonUtils.hasKey(response, "msg") ||
                                !JsonUtils.hasKey(response, "url")) {
                            requestStoragePermissions();
                        } else {
                            String msg = response.getString("msg");
                            final String url = response.getString("url");
                            showUpdateDialog(msg, url);
                        }
                    } catch (JSONException ex) {
                        requestStoragePermissions();
                    }
                }
            }

            @Override
            public void onError(ANError anError) {
                requestStoragePermissions();
            }
        });
    }

    /**
     * Startup does not continue from this dialog: its buttons either open the link or exit, and
     * none of them calls requestStoragePermissions.
     */
    private void showUpdateDialog(String msg, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back dismisses and exits; every other key is swallowed by returning true.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    exitApp();
                }
                return true;
            }
        });
        builder.setNeutralButton(resources.getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                exitApp();
            }
        });
        builder.setPositiveButton(resources.getString(R.string.update), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                try {
                    // Hands the url to whatever app handles ACTION_VIEW; if none is installed, the
                    // app exits instead of continuing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException anfe) {
                    exitApp();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void requestStoragePermissions() {
        try {
            // Below Android 6.0, storage permissions are granted at install, so the chain goes
            // straight to fetchConfig.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permWriteState = ContextCompat.checkSelfPermission(MainActivity.this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permReadState = ContextCompat.checkSelfPermission(MainActivity.this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE);
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // both are granted; one denial gives -1 and two give -2, and either triggers the
                // request.
                if ((permWriteState + permReadState) != PackageManager.PERMISSION_GRANTED) {
                    // The result arrives in onRequestPermissionsResult, which matches on the same
                    // request code 112 before continuing.
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 112);
                } else {
                    fetchConfig();
                }
            } else {
                fetchConfig();
            }
        } catch (NoSuchMethodError err) {
            err.printStackTrace();
            AppUtils.showToast(context, err.getMessage());
        } catch (Exception | Error ex) {
            ex.printStackTrace();
            AppUtils.showToast(context, ex.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Set on the first denial, so the fetchConfig check below is skipped once the error dialog
        // is up.
        boolean hasPermissionError = false;

        if (requestCode == 112) {
            // An empty results array, which Android delivers when the request is interrupted,
            // shows nothing and does not continue.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        hasPermissionError = true;
                        ConfirmDialogBuilder permissionError = new ConfirmDialogBuilder(context);
                        permissionError.showMessage(resources.getString(R.string.storage_error));
                        permissionError.addPositiveButton(resources.getString(R.string.try_again));
                        permissionError.addNeutralButton(resources.getString(R.string.exit));
                        permissionError.blockBackKey();
                        permissionError.setDismissible(false);
                        permissionError.setListener(new ConfirmDialogBuilder.ConfirmListener() {
                            @Override
                            public void onNeutral() {
                                exitApp();
                            }

                            @Override
                            public void onPositive() {
                                // Try again reruns the whole request, which comes back here with
                                // fresh results.
                                requestStoragePermissions();
                            }
                        });
                        permissionError.show();
                        // Stops at the first denial, so two denied permissions raise one dialog
                        // instead of two stacked ones.
                        break;
                    }
                }
            }
        }

        // Continues only for this request code, with at least one result and no denial.
        if (requestCode == 112 && grantResults.length > 0 && !hasPermissionError) {
            fetchConfig();
        }
    }

    /**
     * Posts the package name with fixed version fields. A reply that holds appid is stored through
     * prefs.saveConfig before the folder step; any other reply, or a network error, shows a retry
     * dialog that calls this method again.
     */
    private void fetchConfig() {
        try {
            JSONObject request = new JSONObject();
            request.put("package", getPackageName());
            request.put("type", "app");
            request.put("version_code", 1);
            request.put("version_name", "1.0");
            AndroidNetworking.post("https://www.appserver.example/movie.php?app=" + getPackageName())
                    .setUserAgent(AppUtils.getUserAgent(this))
                    .addJSONObjectBody(request).build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    if (JsonUtils.hasKey(response, "appid")) {
                        prefs.saveConfig(response);
                        prepareSubtitleFolder();
                    } else {
                        showConfigError();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    showConfigError();
                }
            });
        } catch (JSONException ex) {
            // Only the put calls can throw here; the trace is printed and the chain stops without
            // a dialog.
            ex.printStackTrace();
        }
    }

    private void showConfigError() {
        ConfirmDialogBuilder configError = new ConfirmDialogBuilder(context);
        configError.showMessage(resources.getString(R.string.preference_failed));
        configError.addPositiveButton(resources.getString(R.string.try_again));
        configError.addNeutralButton(resources.getString(R.string.exit));
        configError.blockBackKey();
        configError.setDismissible(false);
        configError.setListener(new ConfirmDialogBuilder.ConfirmListener() {
            @Override
            public void onNeutral() {
                exitApp();
            }

            @Override
            public void onPositive() {
                fetchConfig();
            }
        });
        configError.show();
    }

    private void prepareSubtitleFolder() {
        try {
            // The public Movies directory on shared storage; a null return ends startup with an
            // exit-only dialog.
            File rootFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (rootFolder == null) {
                showMessageDialog(resources.getString(R.string.folder_null));
                return;
            }

            // An existing folder skips creation; mkdir creates only the last path level, so a
            // missing parent also lands in the failure dialog.
            if (!rootFolder.exists() && !rootFolder.mkdir()) {
                showMessageDialog(resources.getString(R.string.folder_movie_failed));
                return;
            }

            // The subtitle folder is created inside Movies, and openMainPage is reached only once
            // both folders exist.
            File subtitleFolder = new File(rootFolder.getAbsolutePath() + "/subtitle");
            if (!subtitleFolder.exists() && !subtitleFolder.mkdir()) {
                showMessageDialog(resources.getString(R.string.folder_movie_failed));
                return;
            }

            openMainPage();
        } catch (NoSuchMethodError err) {
            err.printStackTrace();
            AppUtils.showToast(context, err.getMessage());
        } catch (Exception | Error ex) {
            ex.printStackTrace();
            AppUtils.showToast(context, ex.getMessage());
        }
    }

    /**
     * Only a neutral Exit button is added, so onPositive never fires and is left empty.
     */
    private void showMessageDialog(String message) {
        ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(context);
        dialog.showMessage(message);
        dialog.addNeutralButton(resources.getString(R.string.exit));
        dialog.blockBackKey();
        dialog.setDismissible(false);
        dialog.setListener(new ConfirmDialogBuilder.ConfirmListener() {
            @Override
            public void onNeutral() {
                exitApp();
            }

            @Override
            public void onPositive() {

            }
        });
        dialog.show();
    }

    private void openMainPage() {
        Intent intent = new Intent(this, MainPage.class);
        startActivity(intent);
        // finish removes this splash from the back stack, so back in MainPage cannot return here;
        // the transition animation is applied after both calls.
        finish();
        AppUtils.animateForward(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            decorView.setSystemUiVisibility(systemUiFlags());
        }
    }

    @Override
    public void onBackPressed() {
        // Back always exits the app instead of only closing this activity.
        exitApp();
    }

    private int systemUiFlags() {
        // Hides both system bars and lays out content as if they were absent, so nothing shifts
        // when they appear; the sticky flag lets a swipe show them briefly before they hide again.
        return (View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
