package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test helpers: the stub server, the package signature an installer gives, and the app's own start.
 */
final class Harness {
    private Harness() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void sign() {
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.signatures = new Signature[]{new Signature("3082")};
    }

    /** Starts the stub server and points the networking stand-in at it. */
    static StubServer startServer() throws java.io.IOException {
        StubServer server = new StubServer(AppUtils.getPrimaryKey(), AppUtils.getSecondaryKey());
        System.setProperty("stub.server", server.start());
        return server;
    }

    /** Runs the main looper, with real time for the network, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app signed, accepts the terms and grants storage: returns the screen it opens. */
    static MainPage startToMainPage() {
        return startToMainPageController().get();
    }

    static ActivityController<MainPage> startToMainPageController() {
        sign();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> shadowOf(main).getLastRequestedPermission() != null);
        grant(main);
        return followController(main, MainPage.class);
    }

    static void grant(MainActivity main) {
        shadowOf(main).getNextStartedActivity();
        main.onRequestPermissionsResult(112, shadowOf(main).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /** Row i of a list, laid out as on a 1080-pixel-wide screen. */
    static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** From the start: taps MainPage's poster and builds the detail screen that it opens. */
    static MovieDetail openDetail(int poster) {
        MainPage page = startToMainPage();
        RecyclerView posters = page.findViewById(R.id.recyclerView);
        waitUntil(() -> posters.getAdapter().getItemCount() > poster);
        row(posters, poster).findViewById(R.id.root).performClick();
        return follow(page, MovieDetail.class);
    }

    /** Taps the detail's play card once the detail has loaded, and builds MovieView. */
    static MovieView openView(MovieDetail detail) {
        waitUntil(() -> detail.findViewById(R.id.contentHidden).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.card_movie).performClick();
        return follow(detail, MovieView.class);
    }

    /** Taps MovieView's chapter and returns its stream list once it shows. */
    static RecyclerView openChapter(MovieView view, int chapter) {
        RecyclerView chapters = view.findViewById(R.id.recyclerView);
        waitUntil(() -> chapters.getAdapter().getItemCount() > chapter);
        View card = row(chapters, chapter);
        card.findViewById(R.id.cardView).performClick();
        RecyclerView streams = card.findViewById(R.id.recyclerViews);
        waitUntil(() -> streams.getVisibility() == View.VISIBLE);
        return streams;
    }

    /** Waits for the activity that the screen starts, checks its class, and builds it. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return followController(from, type).get();
    }

    static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> type) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }
}
