/*
 * Robolectric tests for the film detail screen and for MovieView, which lists a film's chapters
 * and their streams. They go from a poster to the detail, check its text and info table, follow
 * the play card, then open chapters and read each stream row and its menu. Edge cases come from
 * the stub server's config keys (pipe, download, apikey), a server with a different key, a stale
 * auth token, and rebinding recycled rows while a load is pending. chapters, row and text are
 * small lookups, and menu opens a stream's dialog and copies its link.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import static com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019.BrowseTest.films;
import static com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends ServerTest {

    @Test
    public void posterOpensDetailOfThatFilmAndPlayCardOpensMovieView() {
        // Film 1 of the data set is used; its title fills in asynchronously, hence the wait.
        MovieDetail detail = openDetail(1);
        TextView title = detail.findViewById(R.id.title);
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("Cold Summit (2018)", text(title));
        assertEquals("Four climbers race a storm and a rival team to a crashed satellite near the top of the world.",
                text(detail.findViewById(R.id.desc)));
        TableLayout table = detail.findViewById(R.id.tableLayout);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            rows.add(text(row, R.id.rowkey) + "=" + text(row, R.id.rowvalue));
        }
        // Rows are read in table order as key=value, so both the order and the formatting of the
        // three rows are checked.
        assertEquals("[Rating=6.9, Year=2018, Genre=Action]", rows.toString());
        assertEquals(View.GONE, detail.findViewById(R.id.progressBar).getVisibility());
        detail.findViewById(R.id.card_movie).performClick();
        MovieView view = follow(detail, MovieView.class);
        // This film has a single chapter, titled with the film name and no year.
        waitUntil(() -> chapters(view).getAdapter().getItemCount() == 1);
        assertEquals("Cold Summit", text(row(chapters(view), 0), R.id.title_movieView));
        view.findViewById(R.id.btSubtitle).performClick();
        Intent subtitle = shadowOf(view).getNextStartedActivity();
        assertEquals(Subtitle.class.getName(), subtitle.getComponent().getClassName());
        // The subtitle search starts from the detail title, year included.
        assertEquals("Cold Summit (2018)", subtitle.getStringExtra("query"));
    }

    @Test
    public void chapterListsEachDistinctStreamOnceAndLaterTapsOnlyToggle() {
        MovieView view = openView(openDetail(0));
        RecyclerView streams = openChapter(view, 0);
        List<String> rows = new ArrayList<>();
        // A row's description is recorded only when its link view is visible, and "-" otherwise.
        for (int i = 0; i < streams.getAdapter().getItemCount(); i++) {
            View link = row(streams, i).findViewById(R.id.link);
            rows.add(text(row(streams, i), R.id.server) + " " + (link.getVisibility() == View.VISIBLE ? text(link) : "-"));
        }
        // Rows 1 to 5 are Drive streams described by size, duration, resolution and mime type;
        // rows 6 to 8 are plain links with no description.
        String drive = "Size : %s\nDuration : 01:47:01\nResolution : %s\nmimeType : video/%s";
        assertEquals(Arrays.asList("Server : 1 " + String.format(drive, "1 GB", "1280x720", "mp4"),
                "Server : 2 " + String.format(drive, "2 GB", "1920x1080", "x-matroska"),
                "Server : 3 " + String.format(drive, "500 MB", "854x480", "mp4"),
                "Server : 4 " + String.format(drive, "650 MB", "1024x576", "mp4"),
                "Server : 5 " + String.format(drive, "300 MB", "640x360", "mp4"),
                "Server : 6 -", "Server : 7 -", "Server : 8 -"), rows);
        String media = server.baseUrl() + "/media/Harbor.Lights.2016.";
        // Rows 5 and 6 show the file name from their URL, while row 7 shows a name of its own.
        assertEquals(Arrays.asList("Harbor.Lights.2016.720p.mkv", media + "720p.mkv"), menu(streams, 5));
        assertEquals(Arrays.asList("Harbor.Lights.2016.1080p.mp4", media + "1080p.mp4"), menu(streams, 6));
        assertEquals(Arrays.asList("Harbor Lights direct", media + "480p.mp4"), menu(streams, 7));

        // Once a chapter's streams are loaded, further taps only hide and show its list, and the
        // unchanged request count shows nothing was fetched again.
        int asked = server.requests.size();
        View chapter = row(chapters(view), 0).findViewById(R.id.cardView);
        chapter.performClick();
        assertEquals(View.GONE, streams.getVisibility());
        chapter.performClick();
        assertEquals(View.VISIBLE, streams.getVisibility());
        assertEquals(asked, server.requests.size());

        // The Drive file's thumbnail goes with the stream to the player as its artwork.
        row(streams, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.play).performClick();
        waitUntil(() -> shadowOf(view).peekNextStartedActivity() != null);
        PlayStream play = (PlayStream) shadowOf(view).getNextStartedActivity().getSerializableExtra("playStream");
        assertEquals(server.baseUrl() + "/thumbnails/1hlGdrive720HarborLights.png", play.thumbnail);
    }

    @Test
    public void emptyChapterAndFailedDriveMetadata() {
        MovieView view = openView(openDetail(0));
        // Chapter 2 has no streams, yet the spinner must still go away.
        RecyclerView empty = openChapter(view, 2);
        assertEquals(0, empty.getAdapter().getItemCount());
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());

        // A different apikey makes the Drive metadata fail, so chapter 1's single stream shows no
        // description.
        server.config.addProperty("apikey", "another-key");
        RecyclerView streams = openChapter(view, 1);
        assertEquals(1, streams.getAdapter().getItemCount());
        assertEquals(View.GONE, row(streams, 0).findViewById(R.id.link).getVisibility());
    }

    @Test
    public void restrictedUserWithContentGetsDetailWithoutPlayCard() throws Exception {
        // Even with pipe set, the detail still loads, and contentHidden stays gone.
        server.config.addProperty("pipe", true);
        startToMainPage();
        // The detail is built directly from an intent whose film JSON holds only the second film's
        // id.
        Intent intent = new Intent(app(), MovieDetail.class).putExtra("film", "{\"id\":\"" + films(f -> true).get(1) + "\"}");
        MovieDetail detail = Robolectric.buildActivity(MovieDetail.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.title);
        waitUntil(() -> title.getText().length() > 0);
        assertEquals(View.GONE, detail.findViewById(R.id.contentHidden).getVisibility());
    }

    @Test
    public void contentOffMovieViewHidesItsSpinner() {
        server.config.addProperty("download", false);
        // MovieView gets the detail's own intent, so it receives the same film extra.
        Intent intent = openDetail(0).getIntent().setClass(app(), MovieView.class);
        MovieView view = Robolectric.buildActivity(MovieView.class, intent).setup().get();
        // With download off the view loads nothing, and the spinner must not be left showing.
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void undecryptableDetailShowsCheckos() throws Exception {
        MainPage page = startToMainPage();
        RecyclerView posters = page.findViewById(R.id.recyclerView);
        waitUntil(() -> posters.getAdapter().getItemCount() > 0);
        // The tap queues the detail intent before the server is swapped, so the detail's own
        // request reaches the other server.
        row(posters, 0).findViewById(R.id.root).performClick();
        // A server that encrypts with another key of the same length
        StubServer other = new StubServer(new StringBuilder(AppUtils.getPrimaryKey()).reverse().toString(), AppUtils.getSecondaryKey());
        // The stub.server property points later requests at the new server's base URL.
        System.setProperty("stub.server", other.start());
        try {
            MovieDetail detail = follow(page, MovieDetail.class);
            waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(detail.getString(R.string.checkos), ShadowToast.getTextOfLatestToast());
            // After a failed decrypt, the content area stays hidden.
            assertEquals(View.GONE, detail.findViewById(R.id.nestedScroll).getVisibility());
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running.
            other.stop();
        }
    }

    @Test
    public void streamsResolvedAfterTheRowIsReboundStayWithTheirChapter() {
        MovieView view = openView(openDetail(0));
        waitUntil(() -> chapters(view).getAdapter().getItemCount() == 3);
        View card = row(chapters(view), 0);
        card.findViewById(R.id.cardView).performClick();
        // scrolled away before the streams arrive: the row now shows the third chapter
        chapters(view).getAdapter().bindViewHolder(chapters(view).getChildViewHolder(card), 2);
        // When chapter 0's streams arrive, the card now bound to chapter 2 must keep its stream
        // list hidden.
        waitUntil(() -> view.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, card.findViewById(R.id.recyclerViews).getVisibility());
    }

    @Test
    public void streamRowReboundToAnEntryWithDescriptionShowsIt() {
        RecyclerView streams = openChapter(openView(openDetail(0)), 0);
        // Row 5 is a plain link with its description hidden; rebinding its holder to row 0 must
        // show the description again.
        View plain = row(streams, 5);
        streams.getAdapter().bindViewHolder(streams.getChildViewHolder(plain), 0);
        assertEquals(View.VISIBLE, plain.findViewById(R.id.link).getVisibility());
    }

    @Test
    public void failedStreamRequestEndsTheWait() {
        MovieView view = openView(openDetail(0));
        waitUntil(() -> chapters(view).getAdapter().getItemCount() == 3);
        // a token the server no longer knows
        new UserPrefs(view).saveAuth("stale", System.currentTimeMillis() / 1000 + 3600);
        // A rejected stream request leaves the list empty and still ends the spinner.
        assertEquals(0, openChapter(view, 0).getAdapter().getItemCount());
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());
    }

    /** Taps a stream and copies its link: returns the name its menu shows and the link copied. */
    private static List<String> menu(RecyclerView streams, int i) {
        // A row tap opens its stream menu, whose title shows the entry's name.
        row(streams, i).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String name = text(dialog.findViewById(R.id.title_play_text));
        dialog.findViewById(R.id.copy_link).performClick();
        // past the menu's double-tap guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        return Arrays.asList(name, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static RecyclerView chapters(Activity view) {
        return view.findViewById(R.id.recyclerView);
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

}
