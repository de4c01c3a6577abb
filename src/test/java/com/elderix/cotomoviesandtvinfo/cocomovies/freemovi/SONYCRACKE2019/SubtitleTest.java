/*
 * Drives the subtitle screens end to end under Robolectric, with the app's requests answered by
 * the server whose log is server.requests. Each test reaches MainPage through startToMainPage,
 * then moves on by clicking views and building, with follow, the activity that each click started.
 * The tests cover a search opened from MainPage's menu, a query handed over in the starting
 * Intent, a title's language groups with a saved zip entry, and a subtitle page that has no
 * download link. Before asserting, the helpers wait until a new request has reached the server and
 * the progress bar is hidden, so only settled lists are read.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import static com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019.Harness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SubtitleTest extends ServerTest {

    @Test
    public void menuSearchListsEachMatchOnce() {
        Subtitle screen = fromMenu(startToMainPage(), R.id.search_subtitles, Subtitle.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        search(screen, "harbor lights");
        // The search page lists a title under both Exact and Close, so expecting just these two
        // titles checks that the app drops the repeats.
        assertArrayEquals(new String[]{"Harbor Lights (2016)", "Harbor Lights: Second Tide (2019)"}, titles(list, R.id.title));
        search(screen, "Nothing Like It");
        assertEquals(0, list.getAdapter().getItemCount());
        // An empty query is still sent, as q with no value, and it must leave the list empty
        // without showing a toast.
        search(screen, "");
        assertTrue(server.requests.contains("GET /subtitles/title?q="));
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(ShadowToast.getLatestToast());
        shadowOf(screen).clickMenuItem(R.id.sub);
        assertEquals(LocalSubtitle.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void queryFromIntentDropsTheYear() {
        startToMainPage();
        // The activity is built directly with the query extra, as another screen would start it.
        // "Cold Summit (2018)" has to reach the server as q=Cold+Summit, with the year dropped and
        // the space form-encoded.
        Subtitle screen = Robolectric.buildActivity(Subtitle.class,
                new Intent(app(), Subtitle.class).putExtra("query", "Cold Summit (2018)")).setup().get();
        waitUntil(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertTrue(server.requests.contains("GET /subtitles/title?q=Cold+Summit"));
        assertArrayEquals(new String[]{"Cold Summit (2018)"}, titles(screen.findViewById(R.id.recyclerView), R.id.title));
    }

    @Test
    public void titleGroupsByLanguageAndSavesPickedEntry() throws Exception {
        Subtitle screen = fromMenu(startToMainPage(), R.id.search_subtitles, Subtitle.class);
        search(screen, "Harbor Lights");
        row(screen.findViewById(R.id.recyclerView), 0).performClick();
        ViewSubScene title = follow(screen, ViewSubScene.class);
        assertEquals("Harbor Lights (2016)", ((TextView) title.findViewById(R.id.toolbarText)).getText().toString());
        RecyclerView groups = title.findViewById(R.id.recyclerView);
        // The groups' adapter is only set once the title page has been fetched and parsed, so a
        // null adapter means the page is still loading.
        waitUntil(() -> groups.getAdapter() != null);
        assertArrayEquals(new String[]{"English", "Spanish", "French"}, titles(groups, R.id.title));
        int[] sizes = {3, 2, 2};
        for (int i = 0; i < 3; i++) {
            View group = row(groups, i);
            // Clicking the card opens the group, so its inner list holds rows that can be counted.
            group.findViewById(R.id.cardView).performClick();
            RecyclerView rows = group.findViewById(R.id.recyclerView);
            assertEquals(sizes[i], rows.getAdapter().getItemCount());
            for (int j = 0; j < sizes[i]; j++) {
                // Only the first row of each group shows its ads view; every later row hides it.
                assertEquals(j == 0 ? View.VISIBLE : View.GONE, row(rows, j).findViewById(R.id.ads).getVisibility());
            }
        }
        View spanish = row((RecyclerView) row(groups, 1).findViewById(R.id.recyclerView), 1).findViewById(R.id.content);
        // Expected name: Subs_, the title with its spaces and brackets turned into dots, then the
        // language code and .srt, under Movies/subtitle.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "subtitle/Subs_Harbor.Lights.2016.ES.srt");
        pickZipEntry(spanish);
        assertEquals("1\n00:00:01,000 --> 00:00:04,000\nMantén la luz encendida.\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertEquals(title.getString(R.string.subscene_success), ShadowToast.getTextOfLatestToast());
        // The request count is noted so the second pick can be shown to fetch nothing: the file
        // already exists, so only the exists toast appears.
        int asked = server.requests.size();
        pickZipEntry(spanish);
        assertEquals(title.getString(R.string.subscene_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(asked, server.requests.size());
    }

    @Test
    public void subtitlePageWithoutDownloadLinkEndsTheWait() {
        Subtitle screen = fromMenu(startToMainPage(), R.id.search_subtitles, Subtitle.class);
        search(screen, "Harbor Lights");
        row(screen.findViewById(R.id.recyclerView), 0).performClick();
        ViewSubScene title = follow(screen, ViewSubScene.class);
        RecyclerView groups = title.findViewById(R.id.recyclerView);
        waitUntil(() -> groups.getAdapter() != null);
        View french = row(groups, 2);
        french.findViewById(R.id.cardView).performClick();
        // The test relies on the second French row's page having no download link, and asserts
        // that the progress bar still goes away.
        row(french.findViewById(R.id.recyclerView), 1).findViewById(R.id.content).performClick();
        waitUntil(() -> title.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertTrue(server.requests.contains("GET /subtitles/harbor-lights/french/5104"));
    }

    /** Opens MainPage's menu with back, taps the row and builds the screen it starts. */
    static <T extends Activity> T fromMenu(MainPage page, int rowId, Class<T> type) {
        page.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(rowId).performClick();
        return follow(page, type);
    }

    private void search(Subtitle screen, String query) {
        ((EditText) screen.findViewById(R.id.editSearch)).setText(query);
        // The count is taken before the click, so the wait needs a request from this search and
        // not one from an earlier search.
        int asked = server.requests.size();
        screen.findViewById(R.id.buttonSearch).performClick();
        // The request arrives before its reply is parsed, so the hidden progress bar is also
        // needed before the list can be read.
        waitUntil(() -> server.requests.size() > asked && screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /** Taps the subtitle row and the first file of the zip dialog that it opens. */
    private static void pickZipEntry(View subtitleRow) {
        // The earlier dialog is kept so that a ZipDialog left over from a previous pick is not
        // taken for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        subtitleRow.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ZipDialog && ShadowDialog.getLatestDialog() != before);
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 0).performClick();
    }

    static String[] titles(RecyclerView list, int textId) {
        String[] titles = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) row(list, i).findViewById(textId)).getText().toString();
        }
        return titles;
    }
}
