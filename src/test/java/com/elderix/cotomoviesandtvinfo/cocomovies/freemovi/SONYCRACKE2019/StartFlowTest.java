/*
 * Tests MainActivity's start sequence against the stub server: signature check, terms dialog,
 * storage permission, config fetch, and the dialogs for update, denied permission, failed config,
 * unsigned package and no network. Every test except the unsigned one gives the package a
 * signature through Harness.sign first. Each builds MainActivity and then drives the dialogs and
 * the permission result by hand.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import static com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends ServerTest {

    @Test
    public void launchReachesMainPageWithConfigStored() {
        MainPage page = startToMainPage();
        UserPrefs prefs = new UserPrefs(page);
        // The server's appid, download and pipe values must be stored in UserPrefs.
        assertEquals(server.config.get("appid").getAsString(), prefs.getAppId());
        assertEquals(server.config.get("download").getAsBoolean(), prefs.getDownload());
        assertEquals(server.config.get("pipe").getAsBoolean(), prefs.getPipe());
        // 1 marks the terms as accepted after the positive click.
        assertEquals(1, prefs.getTos());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "subtitle").isDirectory());
    }

    @Test
    public void acceptedTermsAreNotShownAgain() {
        sign();
        // With the terms already accepted, no dialog shows and the flow goes straight to the
        // permission request.
        new UserPrefs(app()).setTos(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        waitUntil(() -> shadowOf(main).getLastRequestedPermission() != null);
    }

    @Test
    public void updateReplyShowsUpdateDialog() {
        server.update = "Version 2 is out";
        sign();
        Robolectric.buildActivity(MainActivity.class).setup();
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> latestAlert().isShowing() && "Version 2 is out".equals(message(latestAlert())));
    }

    @Test
    public void deniedPermissionShowsRetry() {
        sign();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> shadowOf(main).getLastRequestedPermission() != null);
        // Same request code that Harness.grant passes, here with both permissions denied.
        main.onRequestPermissionsResult(112, shadowOf(main).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.storage_error), message(latestAlert()));
        assertEquals(main.getString(R.string.try_again), latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void configWithoutAppIdShowsRetryThatAsksAgain() {
        // A config without appid must count as a failed config.
        server.config.remove("appid");
        sign();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> shadowOf(main).getLastRequestedPermission() != null);
        grant(main);
        waitUntil(() -> latestAlert().isShowing() && main.getString(R.string.preference_failed).equals(message(latestAlert())));
        // POSTs are counted before the retry, so the wait below can require exactly one more.
        int asked = count("POST /movie.php");
        AlertDialog retry = latestAlert();
        click(retry, DialogInterface.BUTTON_POSITIVE);
        // The retry must send one new request and show a new dialog, and no next screen may start.
        waitUntil(() -> count("POST /movie.php") == asked + 1 && latestAlert() != retry);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void unsignedShowsUnauthWithoutRequest() {
        // No sign() here, so the unauth dialog must show and no request may reach the server.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.unauth), message(latestAlert()));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void noNetworkShowsConnectionDialog() {
        sign();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, the connection error shows during setup itself, with no wait.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(app().getString(R.string.connection_error), message(latestAlert()));
    }

    private int count(String prefix) {
        // The list is read under its own lock because the stub server may add to it while it is
        // being streamed.
        synchronized (server.requests) {
            return (int) server.requests.stream().filter(r -> r.startsWith(prefix)).count();
        }
    }
}
