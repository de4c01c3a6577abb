/*
 * Robolectric tests for the actions of a stream's dialog (play, download, download-with, copy link
 * and open in Drive), run against the stub server. Each test reaches a stream list through
 * streams, opens a row's DownloadDialog with open, and presses an action with tap, which first
 * moves the clock past the dialog's double-tap guard. The MovieView is kept in a field, so
 * repeated streams calls within one test reuse one screen and one queue of started activities.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import static com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest extends ServerTest {
    private MovieView movieView;

    @Test
    public void playOnDriveStreamStartsPlayerWithPageQualitiesAndCookies() throws Exception {
        // Row 0 of chapter 0 is a Drive stream whose page is fetched before the player starts, so
        // the started intent is awaited rather than read at once.
        tap(open(streams(0), 0), R.id.play);
        waitUntil(() -> shadowOf(movieView).peekNextStartedActivity() != null);
        Intent intent = shadowOf(movieView).getNextStartedActivity();
        assertEquals(MoviePlayer.class.getName(), intent.getComponent().getClassName());
        PlayStream stream = (PlayStream) intent.getSerializableExtra("playStream");
        // The qualities follow the order of the Drive page, with format 22 (HD720) first and
        // format 18 (MEDIUM) second.
        assertEquals("HD720 22", stream.playLists.get(0).quality);
        assertEquals("MEDIUM 18", stream.playLists.get(1).quality);
        assertEquals(server.baseUrl() + "/videoplayback?id=1hlGdrive720HarborLights&itag=18", stream.playLists.get(1).url);
        // The cookie string is one name=value pair ending in "; ".
        assertTrue(stream.cookies.matches("DRIVE_STREAM=[^;]+; "));
        // The stub serves the stream only with the page's cookie.
        SimpleExoPlayer player = PlayerTest.player(PlayerTest.launch(intent));
        // Reaching STATE_READY shows the player sent the cookie, since the stub refuses the stream
        // without it.
        PlayerTest.run(player, () -> player.getPlaybackState() == Player.STATE_READY);
        assertTrue(server.requests.contains("GET /videoplayback?id=1hlGdrive720HarborLights&itag=22"));
    }

    @Test
    public void plainStreamPlaysOneHdEntryAndSendsToChooser() {
        RecyclerView streams = streams(0);
        String link = server.baseUrl() + "/media/Harbor.Lights.2016.480p.mp4";
        // Row 7 is a plain direct link rather than a Drive file, so the dialog hides the Drive
        // button and play gets a single HD entry.
        DownloadDialog dialog = open(streams, 7);
        assertEquals(View.GONE, dialog.findViewById(R.id.open_drive).getVisibility());
        tap(dialog, R.id.play);
        PlayStream stream = (PlayStream) shadowOf(movieView).getNextStartedActivity().getSerializableExtra("playStream");
        assertEquals(1, stream.playLists.size());
        assertEquals("HD", stream.playLists.get(0).quality);
        assertEquals(link, stream.playLists.get(0).url);
        tap(open(streams, 7), R.id.download_with);
        Intent chooser = shadowOf(movieView).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void driveDownloadEnqueuesFinalUrlAndLimitedFileEnqueuesNothing() {
        // The shadow package manager lacks the downloads provider by default, so it is added
        // before the download path is used.
        shadowOf(app().getPackageManager()).addPackage("com.android.providers.downloads");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        tap(open(streams(0), 0), R.id.download);
        // The Drive download resolves its final URL before enqueueing, so the request shows up
        // only later.
        waitUntil(() -> downloads.getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(server.baseUrl() + "/download/1hlGdrive720HarborLights", request.getUri().toString());
        assertEquals("Harbor.Lights.2016.720p.mp4", request.getTitle());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Harbor.Lights.2016.720p.mp4"),
                new File(request.getDestination().getPath()));
        // Chapter 1's first stream is limited: tapping download only toasts, and the request count
        // stays at one.
        tap(open(streams(1), 0), R.id.download);
        waitUntil(() -> app().getString(R.string.download_limited).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void copyLinkAndOpenInDriveUseTheViewUrl() {
        // Row 1 carries a Drive view link, and both copy and open hand it out unchanged.
        String viewUrl = "https://drive.google.com/file/d/1hlView1080HarborLights/view";
        RecyclerView streams = streams(0);
        tap(open(streams, 1), R.id.copy_link);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(viewUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(open(streams, 1), R.id.open_drive);
        Intent browser = shadowOf(movieView).getNextStartedActivity();
        assertEquals(viewUrl, browser.getDataString());
        // Without the Drive package the link goes out as an implicit intent with no component, for
        // any browser to take.
        assertNull(browser.getComponent());
        // Once the Drive package is installed, the same tap targets its URL-opening activity
        // explicitly.
        shadowOf(app().getPackageManager()).addPackage("com.google.android.apps.docs");
        tap(open(streams, 1), R.id.open_drive);
        Intent drive = shadowOf(movieView).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, drive.getAction());
        assertEquals(viewUrl, drive.getDataString());
        assertEquals("com.google.android.apps.docs.openurl.OpenUrlActivity", drive.getComponent().getClassName());
    }

    @Test
    public void drivePageWithoutCookieStillStartsThePlayer() {
        // The second film's Drive page sets no cookie, yet the player still starts, with an empty
        // cookie string.
        movieView = openView(openDetail(1));
        tap(open(openChapter(movieView, 0), 1), R.id.play);
        waitUntil(() -> shadowOf(movieView).peekNextStartedActivity() != null);
        PlayStream stream = (PlayStream) shadowOf(movieView).getNextStartedActivity().getSerializableExtra("playStream");
        assertEquals("HD1080 37", stream.playLists.get(0).quality);
        assertEquals("", stream.cookies);
    }

    /** From the start to the first film's chapter: taps it and returns its filled stream list. */
    private RecyclerView streams(int chapter) {
        // Opens the first film only once per test, so later calls reuse the same screen.
        if (movieView == null) {
            movieView = openView(openDetail(0));
        }
        return openChapter(movieView, chapter);
    }

    private static DownloadDialog open(RecyclerView streams, int i) {
        row(streams, i).findViewById(R.id.cardView).performClick();
        // The row click builds the dialog, so it is fetched from the shadow's record of the latest
        // dialog.
        return (DownloadDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps an action once the dialog's double-tap guard has let a second pass. */
    private static void tap(DownloadDialog dialog, int id) {
        // A second of system clock gets past the guard; idling the main looper afterwards runs any
        // work the click posted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
