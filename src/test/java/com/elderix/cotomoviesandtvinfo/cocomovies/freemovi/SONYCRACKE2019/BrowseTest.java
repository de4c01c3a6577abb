/*
 * Robolectric tests for browsing from the main page: category grids, paging on scroll,
 * pull-to-refresh, the menu dialog and the screens it opens, restricted and content-off
 * configurations, and the error toast. Expected film lists are read from the stub server's
 * data.json through films, so the assertions follow the data set instead of fixed ids. tapAll lays
 * out the whole grid and taps each poster to read back the film id passed to the detail screen.
 * pull fakes a swipe-to-refresh, and server.bodies and server.requests record what the app sent.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import static com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends ServerTest {
    /**
     * Each category is posted to this prefix followed by its name, and server.bodies is keyed by
     * that full path.
     */
    static final String API = "/admin/index.php/apiandroid/";

    @Test
    public void firstPageShowsCategoryPostersAndTheNotice() throws Exception {
        // Installed over a rate_time ago, so the notice is due.
        app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).edit().putLong("available", 0).commit();
        // The stub serves this notice text, and the test waits for an alert on the main page to
        // show it.
        server.notice = "Version 2 is out";
        MainPage page = startToMainPage();
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        waitUntil(() -> latestAlert().isShowing() && "Version 2 is out".equals(message(latestAlert())));
        waitUntil(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals("Movies All", title(page));
        // A page holds 21 films, so only the first 21 movies of the data set are expected, in data
        // order.
        assertEquals(films(f -> is(f, "category", "movies")).subList(0, 21), tapAll(page, grid));
    }

    @Test
    public void scrollLoadsNextPagesWhileMoreIsYesAndRefreshStartsOver() throws Exception {
        MainPage page = startToMainPage();
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        int movies = films(f -> is(f, "category", "movies")).size();
        // Each scroll to the end asks for the next page: 21 films shown, then 42, then every movie
        // once page 3, the last, arrives.
        for (int shown : new int[]{21, 42, movies}) {
            waitUntil(() -> grid.getAdapter().getItemCount() == shown);
            scrollToEnd(grid);
        }
        assertTrue(server.bodies.get(API + "movies").contains("&page=3&"));
        // Back opens the menu dialog, and tapping headerx closes it; the one-second idle lets the
        // posted work run before the pull.
        page.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.headerx).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pull(page.findViewById(R.id.contentView));
        // A refresh starts over at page 1, so the grid drops back to 21 items.
        waitUntil(() -> grid.getAdapter().getItemCount() == 21);
        assertTrue(server.bodies.get(API + "movies").contains("&page=1&"));
        // Pages 1 to 3, none after the last, then page 1 again.
        assertEquals(4, server.requests.stream().filter(("POST " + API + "movies")::equals).count());
    }

    @Test
    public void tvShowsAndGenreSendTheirIdsAndShowTheirTitles() throws Exception {
        // The TV-show count is compared with a single page's worth, so every show is expected
        // after one load.
        int shows = films(f -> is(f, "category", "tvshows")).size();
        MainPage page = startToMainPage();
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        waitUntil(() -> grid.getAdapter().getItemCount() == 21);
        page.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvshows).performClick();
        waitUntil(() -> grid.getAdapter().getItemCount() == shows);
        assertEquals("TV Shows All", title(page));
        // The clock is moved a second ahead for the double-tap guard before home opens the genre
        // list.
        SystemClock.sleep(1000);
        shadowOf(page).clickMenuItem(android.R.id.home);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 4, 4);
        // Position 4 of the list is Horror, and the title changes at once, before the grid
        // reloads.
        assertEquals("TV Shows Horror", title(page));
        List<String> horror = films(f -> is(f, "category", "tvshows") && is(f, "genre", "horror"));
        waitUntil(() -> grid.getAdapter().getItemCount() == horror.size());
        // The body filters with genres=horror and restarts at page 1.
        assertTrue(server.bodies.get(API + "tvshows").matches(".*&genres=horror&.*&page=1&.*"));
        assertEquals(horror, tapAll(page, grid));
    }

    @Test
    public void menuOpensLocalScreensAndSubtitleSearchAndExits() {
        MainPage page = startToMainPage();
        // The last entry, exits, starts no screen but finishes the main page, which is checked
        // after the loop.
        int[] entries = {R.id.localmovies, R.id.localsubtitles, R.id.search_subtitles, R.id.exits};
        Class<?>[] screens = {LocalMovie.class, LocalSubtitle.class, Subtitle.class};
        for (int i = 0; i < entries.length; i++) {
            // Every menu tap needs the clock a second ahead for the double-tap guard.
            SystemClock.sleep(1000);
            page.findViewById(R.id.toolbarText).performClick();
            ShadowDialog.getLatestDialog().findViewById(entries[i]).performClick();
            // Only the first three entries start activities, so screens is one shorter than
            // entries.
            if (i < screens.length) {
                assertEquals(screens[i].getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            }
        }
        assertTrue(page.isFinishing());
    }

    @Test
    public void restrictedModeShowsOnlyTheMenu() {
        // With pipe set, the menu opens by itself with its content section hidden, and the main
        // layout is hidden as well.
        server.config.addProperty("pipe", true);
        MainPage page = startToMainPage();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MenuDialog && menu.isShowing());
        assertEquals(View.GONE, menu.findViewById(R.id.layoutPreferen).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.coordinatorLayout).getVisibility());
        menu.findViewById(R.id.headerx).performClick();
        assertFalse(menu.isShowing());
    }

    @Test
    public void contentOffHidesTheMenuContentEntries() {
        // With download off, the content section of the menu is hidden even for an unrestricted
        // user.
        server.config.addProperty("download", false);
        MainPage page = startToMainPage();
        page.onBackPressed();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.layoutPreferen).getVisibility());
    }

    @Test
    public void undecryptableReplyOrFailedRequestShowsCheckos() throws Exception {
        MainPage page = startToMainPage();
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        waitUntil(() -> grid.getAdapter().getItemCount() == 21);
        // There are two bad replies: plain text that fails to decrypt, and 120 x's encrypted with
        // the real key, which decrypt but hold no JSON.
        String[] replies = {"not encrypted", StubServer.encrypt(AppUtils.getPrimaryKey(), "x".repeat(120))};
        AtomicInteger round = new AtomicInteger();
        // Port 0 lets the system pick a free port, and the stub.server property then sends the
        // app's requests there.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(replies[round.get()].getBytes());
            exchange.close();
        });
        plain.start();
        System.setProperty("stub.server", "http://127.0.0.1:" + plain.getAddress().getPort());
        int toasts = ShadowToast.shownToastCount();
        for (int i = 1; i <= 3; i++) {
            // A reply that does not decrypt, one that decrypts to no JSON, then no server at all.
            pull(page.findViewById(R.id.contentView));
            // Each pull must add exactly one toast, so the expected count is the starting count
            // plus the round number.
            int expected = toasts + i;
            waitUntil(() -> ShadowToast.shownToastCount() == expected);
            assertEquals(page.getString(R.string.checkos), ShadowToast.getTextOfLatestToast());
            // After the second round the server stops, so the third pull finds no server at all.
            if (round.incrementAndGet() == replies.length) {
                plain.stop(0);
            }
        }
    }

    static boolean is(JsonObject film, String key, String value) {
        // A film missing the key makes getAsString fail on null, rather than the film not
        // matching.
        return film.get(key).getAsString().equals(value);
    }

    /** The ids of the data set's films that match, in its order. */
    static List<String> films(Predicate<JsonObject> match) throws IOException {
        List<String> ids = new ArrayList<>();
        // The path is relative to the working directory, so the tests must run from the directory
        // that holds stubs/.
        try (FileReader data = new FileReader("stubs/stubserver/data.json")) {
            for (JsonElement film : JsonParser.parseReader(data).getAsJsonObject().getAsJsonArray("films")) {
                if (match.test(film.getAsJsonObject())) {
                    ids.add(film.getAsJsonObject().get("id").getAsString());
                }
            }
        }
        return ids;
    }

    static void scrollToEnd(RecyclerView grid) {
        // smoothScrollToPosition only starts the scroll; idling three seconds lets it finish and
        // trigger the next page load.
        grid.smoothScrollToPosition(grid.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Lays out every poster, taps each past the double-tap guard, returns the ids of the films they open. */
    static List<String> tapAll(Activity screen, RecyclerView grid) {
        // Measuring and laying out a 100000-pixel-tall grid gives the rows a bound view holder,
        // which findViewHolderForAdapterPosition needs.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, grid.getWidth(), 100000);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // The clock moves one second per tap to pass the poster's double-tap guard.
            SystemClock.sleep(1000);
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(MovieDetail.class.getName(), intent.getComponent().getClassName());
            // The detail intent carries the film as JSON, and only its id is read back.
            ids.add(new Gson().fromJson(intent.getStringExtra("film"), FilmItem.class).getId());
        }
        return ids;
    }

    /** Pulls the grid down; the host draws nothing, so the spinner's animation end is reported by hand. */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        // All events share one timestamp; the gesture presses at y=10 and drags down to y=400 at
        // x=100.
        long now = SystemClock.uptimeMillis();
        for (int[] event : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 30},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, event[0], 100, event[1], 0));
        }
        // View.onAnimationEnd is not public, so reflection opens it, and every child gets the call
        // because the spinner view is not looked up by id.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            end.invoke(refresh.getChildAt(i));
        }
    }

    private static String title(MainPage page) {
        return ((TextView) page.findViewById(R.id.toolbarText)).getText().toString();
    }
}
