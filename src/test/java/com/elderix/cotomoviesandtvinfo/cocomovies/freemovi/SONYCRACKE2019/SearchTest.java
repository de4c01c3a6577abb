/*
 * Tests the Search screen opened from MainPage's toolbar. An empty query loads nothing, a query
 * fills the grid page by page, and a newer query replaces one still loading. films, scrollToEnd,
 * tapAll and API come from BrowseTest; each expected list is the stub server's films filtered by a
 * case-insensitive title match.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import static com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019.BrowseTest.*;
import static com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ServerTest {

    @Test
    public void searchItemOpensSearchThatListsMatchesPageByPage() throws Exception {
        // Every film whose lower-cased title contains "o".
        List<String> matches = films(f -> f.get("title").getAsString().toLowerCase().contains("o"));
        Search search = openSearch();
        RecyclerView grid = search.findViewById(R.id.recyclerView);
        SearchView field = search.findViewById(R.id.search);
        field.setQuery("", true);
        assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());
        assertEquals(0, grid.getAdapter().getItemCount());
        field.setQuery("o", true);
        // The first page brings the grid to 21 items.
        waitUntil(() -> grid.getAdapter().getItemCount() == 21);
        // Scrolling to the end makes the screen ask for the next page.
        scrollToEnd(grid);
        waitUntil(() -> grid.getAdapter().getItemCount() == matches.size());
        // The stored body for the movies endpoint is expected to be the page 2 request for keyword
        // "o".
        String body = server.bodies.get(API + "movies");
        assertTrue(body.contains("&keyword=o&type=search&page=2&"));
        assertEquals(matches, tapAll(search, grid));
    }

    @Test
    public void newQueryWhileOneLoadsShowsOnlyItsOwnResults() throws Exception {
        Search search = openSearch();
        RecyclerView grid = search.findViewById(R.id.recyclerView);
        SearchView field = search.findViewById(R.id.search);
        field.setQuery("night", true);
        // The second query goes in before the first has answered; only its results may remain.
        field.setQuery("orchard", true);
        waitUntil(() -> search.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(films(f -> f.get("title").getAsString().toLowerCase().contains("orchard")), tapAll(search, grid));
    }

    /** From the start: the toolbar's search item opens Search. */
    private static Search openSearch() {
        // As on a phone, the screen is in touch mode: clearing the field's focus hands it to no poster.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainPage page = startToMainPage();
        shadowOf(page).clickMenuItem(R.id.search);
        Search search = follow(page, Search.class);
        // Idled once more so work posted while Search starts runs before the test touches the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }
}
