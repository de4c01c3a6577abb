/*
 * Drives MoviePlayer directly with hand-built PlayStream intents instead of through the app's
 * screens. Only the tests that stream from the network start a stub server; it is kept in a field
 * so tearDown can stop it. launch switches off the audio renderer before playback begins. run then
 * steps the fake clock, ExoPlayer's playback looper and the main looper together until a condition
 * holds. The tests cover quality switching, merging and clearing a subtitle, local file playback,
 * error toasts, and that the player is idle after back or destroy.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import static com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    /**
     * Stays null in tests that play only local files, which is why tearDown checks it.
     */
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void qualitySwitchKeepsThePosition() throws Exception {
        server = startServer();
        // Two play-list entries, each labelled with its own URL: hd.mp4 first, then sd.mp4.
        MoviePlayer activity = start(server.baseUrl() + "/media/hd.mp4", server.baseUrl() + "/media/sd.mp4");
        SimpleExoPlayer player = player(activity);
        // Playing past 3000 ms first means a kept position can be told apart from a restart at
        // zero.
        run(player, () -> player.getCurrentPosition() >= 3000);
        long position = player.getCurrentPosition();
        activity.findViewById(R.id.setting).performClick();
        // qualityMenu is a private field read by reflection; item id 1 is expected to pick sd.mp4,
        // which the request check below confirms.
        PopupMenu menu = ReflectionHelpers.getField(activity, "qualityMenu");
        menu.getMenu().performIdentifierAction(1, 0);
        run(player, () -> player.getPlaybackState() == Player.STATE_READY);
        assertTrue(server.requests.contains("GET /media/sd.mp4"));
        // The position after the switch must be no earlier than before, and less than 500 ms
        // later.
        assertTrue(player.getCurrentPosition() >= position && player.getCurrentPosition() < position + 500);
    }

    @Test
    public void chosenSubtitleIsMergedAndEmptyClearsIt() throws Exception {
        server = startServer();
        File dir = new File(movies, "subtitle");
        dir.mkdirs();
        // Cold.Summit.srt gets the later time, so it is row 0. notes.txt is newest but is not
        // .srt, so the list has 2 rows.
        srt(new File(dir, "Harbor.Lights.srt"), 1_000_000L);
        srt(new File(dir, "Cold.Summit.srt"), 2_000_000L);
        srt(new File(dir, "notes.txt"), 3_000_000L);
        MoviePlayer activity = start(server.baseUrl() + "/media/hd.mp4");
        SimpleExoPlayer player = player(activity);
        run(player, () -> player.getPlaybackState() == Player.STATE_READY);
        activity.findViewById(R.id.subtitle).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = row(list, 0);
        // The title shows the file name with its dots turned into spaces.
        assertEquals("Cold Summit srt", ((TextView) newest.findViewById(R.id.title)).getText().toString());
        newest.performClick();
        // Choosing a subtitle reloads playback; the wait ends once the player is ready and a
        // SubRip track group is present.
        run(player, () -> player.getPlaybackState() == Player.STATE_READY && hasSubRip(player));
        activity.findViewById(R.id.subtitle).performClick();
        // The dialog's delete control clears the chosen subtitle.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        // The wait also requires track groups. Right after the reload the group array is empty,
        // and hasSubRip would be false for the wrong reason.
        run(player, () -> player.getPlaybackState() == Player.STATE_READY && player.getCurrentTrackGroups().length > 0);
        assertFalse(hasSubRip(player));
    }

    @Test
    public void localFilePlaysWithoutNetworkAndBackReleasesIt() throws Exception {
        File movie = new File(movies, "Harbor.Lights.wav");
        movies.mkdirs();
        // A WAV written to disk, so this playback needs no server.
        Files.write(movie.toPath(), StubServer.wav(8000, 10));
        MoviePlayer activity = start("file://" + movie.getAbsolutePath());
        SimpleExoPlayer player = player(activity);
        run(player, () -> player.getCurrentPosition() >= 2000);
        // Back must both finish the screen and leave the player in STATE_IDLE.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void unopenableLocalFileIsReportedAndUnopenableSubtitleIsSkipped() throws Exception {
        // Gone.wav is never written, so opening it must produce the stream_unavailable toast.
        MoviePlayer gone = start("file://" + new File(movies, "Gone.wav").getAbsolutePath());
        assertEquals(gone.getString(R.string.stream_unavailable), ShadowToast.getTextOfLatestToast());
        // local writes a real movie but names a subtitle that does not exist. Playback must still
        // reach ready, and the toast must name the subtitle file.
        SimpleExoPlayer player = player(launch(local(new File(movies, "subtitle/Gone.srt").getAbsolutePath())));
        run(player, () -> player.getPlaybackState() == Player.STATE_READY);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Gone.srt"));
    }

    @Test
    public void destroyWithoutBackReleasesThePlayer() throws Exception {
        // Built with setup() rather than launch, so the audio renderer stays on; only the state
        // after destroy is checked.
        ActivityController<MoviePlayer> controller = Robolectric.buildActivity(MoviePlayer.class, local(null)).setup();
        SimpleExoPlayer player = player(controller.get());
        // Goes down the lifecycle without onBackPressed, so the player reaching idle must come
        // from the destroy path alone.
        controller.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    /** A local movie file to play, with the subtitle path the player starts with. */
    private Intent local(String subtitle) throws Exception {
        // Rewrites the same file on each call, so tests can use it regardless of what an earlier
        // step left in the folder.
        File movie = new File(movies, "Harbor.Lights.wav");
        movies.mkdirs();
        Files.write(movie.toPath(), StubServer.wav(8000, 10));
        PlayList entry = new PlayList();
        entry.url = "file://" + movie.getAbsolutePath();
        entry.quality = "HD";
        PlayStream stream = new PlayStream();
        stream.playLists = new ArrayList<>(Collections.singletonList(entry));
        stream.subtitle = subtitle;
        return new Intent(app(), MoviePlayer.class).putExtra("playStream", stream);
    }

    /**
     * Builds the player screen. Robolectric's AudioTrack takes PCM at once, draining the buffer
     * faster than it loads, so the audio renderer is switched off before the clock first moves:
     * the player then runs on its own clock.
     */
    static MoviePlayer launch(Intent intent) {
        // Only create() runs here: the player already exists, so renderers can be switched off
        // before start and resume begin playback.
        ActivityController<MoviePlayer> controller = Robolectric.buildActivity(MoviePlayer.class, intent).create();
        SimpleExoPlayer player = player(controller.get());
        DefaultTrackSelector selector = (DefaultTrackSelector) player.getTrackSelector();
        for (int i = 0; i < player.getRendererCount(); i++) {
            if (player.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                // Disabled per renderer index through the track selector's parameters; other
                // renderers keep their selection.
                selector.setParameters(selector.buildUponParameters().setRendererDisabled(i, true));
            }
        }
        // The remaining lifecycle steps that setup() would have run after create().
        return controller.start().postCreate(null).resume().visible().get();
    }

    static SimpleExoPlayer player(MoviePlayer activity) {
        return (SimpleExoPlayer) ((PlayerView) activity.findViewById(R.id.playerView)).getPlayer();
    }

    /** Moves the player's clock, its playback thread and the main thread on until the condition holds. */
    static void run(SimpleExoPlayer player, BooleanSupplier condition) throws InterruptedException {
        // ExoPlayer posts its internal work to this looper; idling it runs those pending steps.
        Looper playback = player.getPlaybackLooper();
        // A real-time budget of 10 seconds, separate from the fake clock moved below.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached", System.currentTimeMillis() < end);
            // Each pass moves the fake clock 10 ms, so reaching position 3000 takes at least 300
            // passes.
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(playback).idle();
            // A short real sleep lets reads on other threads, from the network or a file, make
            // progress between idles.
            Thread.sleep(1);
            // The main looper is idled last, so player callbacks posted to the main thread run
            // before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static MoviePlayer start(String... urls) {
        PlayStream stream = new PlayStream();
        stream.title = "Harbor Lights";
        stream.playLists = new ArrayList<>();
        for (String url : urls) {
            PlayList entry = new PlayList();
            entry.url = url;
            // Using the URL as the quality label keeps each menu entry distinct.
            entry.quality = url;
            stream.playLists.add(entry);
        }
        return launch(new Intent(app(), MoviePlayer.class).putExtra("playStream", stream));
    }

    private static void srt(File file, long modified) throws Exception {
        // One SubRip cue, shown from 1 to 4 seconds with the text Hello.
        Files.write(file.toPath(), "1\n00:00:01,000 --> 00:00:04,000\nHello\n".getBytes());
        // The modification time sets the list order, newest first.
        file.setLastModified(modified);
    }

    private static boolean hasSubRip(SimpleExoPlayer player) {
        TrackGroupArray groups = player.getCurrentTrackGroups();
        boolean found = false;
        for (int i = 0; i < groups.length; i++) {
            // Only the first format of each group is checked, and every group is scanned with no
            // early exit.
            found |= MimeTypes.APPLICATION_SUBRIP.equals(groups.get(i).getFormat(0).sampleMimeType);
        }
        return found;
    }
}
