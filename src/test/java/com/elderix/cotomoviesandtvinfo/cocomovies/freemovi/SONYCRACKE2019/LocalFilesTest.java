/*
 * Tests the two menu screens that read the public Movies folder. Local movies lists only the video
 * files there and starts MoviePlayer with a file URL. Local subtitles lists .srt files newest
 * first, deletes a row's file from disk and from the list, and lists nothing when the subtitle
 * folder is missing. Each test gets a stub server from ServerTest, reaches MainPage through
 * Harness, then opens the screen with SubtitleTest.fromMenu and reads row titles with
 * SubtitleTest.titles.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import static com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019.SubtitleTest.fromMenu;
import static com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019.Harness.row;
import static com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019.SubtitleTest.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest extends ServerTest {
    /**
     * Folder each test seeds with files before the screen under test reads it.
     */
    private final File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

    @Test
    public void menuLocalMoviesListsVideosAndPlaysOne() throws IOException {
        // notes.txt is there to show that non-video files are left out of the list.
        create(movies, "Harbor.Lights.mkv", "Cold.Summit.mp4", "notes.txt");
        LocalMovie screen = fromMenu(Harness.startToMainPage(), R.id.localmovies, LocalMovie.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        String[] names = titles(list, R.id.title);
        // Sorted so that the check does not depend on the order the screen lists files in.
        Arrays.sort(names);
        assertArrayEquals(new String[]{"Cold.Summit.mp4", "Harbor.Lights.mkv"}, names);
        row(list, 0).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(MoviePlayer.class.getName(), play.getComponent().getClassName());
        PlayStream stream = (PlayStream) play.getSerializableExtra("playStream");
        assertEquals("file://" + new File(movies, stream.title).getAbsolutePath(), stream.playLists.get(0).url);
    }

    @Test
    public void menuLocalSubtitlesNewestFirstAndDelete() throws IOException {
        File folder = new File(movies, "subtitle");
        // MainPage is started first because the start flow makes the subtitle folder
        // (StartFlowTest checks it is a directory), and create needs that folder to exist.
        MainPage page = Harness.startToMainPage();
        create(folder, "old.srt", "new.srt", "readme.txt");
        // A fixed timestamp far older than the just-created new.srt, so old.srt sorts last;
        // readme.txt is not .srt and must not appear.
        new File(folder, "old.srt").setLastModified(1000000000000L);
        LocalSubtitle screen = fromMenu(page, R.id.localsubtitles, LocalSubtitle.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertArrayEquals(new String[]{"new.srt", "old.srt"}, titles(list, R.id.title));
        // Deleting row 0 must remove new.srt both from disk and from the adapter.
        row(list, 0).findViewById(R.id.delete).performClick();
        assertFalse(new File(folder, "new.srt").exists());
        assertArrayEquals(new String[]{"old.srt"}, titles(list, R.id.title));
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Each ImageButton child of the toolbar is clicked; the screen then finishing shows that
        // the toolbar button closes it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void menuLocalSubtitlesWithoutTheFolderListsNothing() {
        MainPage page = Harness.startToMainPage();
        // File.delete succeeds only on an existing empty directory, so this also proves startup
        // made the folder and left it empty.
        assertTrue(new File(movies, "subtitle").delete());
        LocalSubtitle screen = fromMenu(page, R.id.localsubtitles, LocalSubtitle.class);
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /**
     * Each file must be newly created; a file that already exists fails the assertion instead of
     * being reused.
     */
    private static void create(File folder, String... names) throws IOException {
        for (String name : names) {
            assertTrue(new File(folder, name).createNewFile());
        }
    }
}
