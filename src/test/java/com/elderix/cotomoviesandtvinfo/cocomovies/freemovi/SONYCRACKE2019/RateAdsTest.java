/*
 * Tests the rate prompt, the server notice dialog, banner ads and ClickGate's tap throttle. The
 * prompts are gated by times kept in the SharedPreferences file named after the package; storing 0
 * under "rateTime" or "available" makes a prompt due. assertSame against latestAlert shows that no
 * new dialog appeared.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import static com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RateAdsTest extends ServerTest {

    /**
     * commit writes at once, so the app's next read sees the value.
     */
    private static void storeTime(String key, long time) {
        app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).edit().putLong(key, time).commit();
    }

    @Test
    public void ratePromptShowsOnDetailOnceDueAndNotAgainAfterRate() {
        // Storing 0 makes the rate prompt due, and opening the detail shows it.
        storeTime("rateTime", 0);
        MovieDetail detail = openDetail(0);
        AlertDialog prompt = latestAlert();
        assertEquals(detail.getString(R.string.rate), prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + app().getPackageName(),
                shadowOf(detail).getNextStartedActivity().getData().toString());
        // The prompt is made due again, but after Rate was pressed no new dialog may appear.
        storeTime("rateTime", 0);
        new RateDialog(detail);
        assertSame(prompt, latestAlert());
    }

    @Test
    public void ratePromptWaitsForRateTimeAndCloseKeepsAsking() {
        // Built with create() only and no stored rateTime, so the first RateDialog must not show.
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).create().get();
        AlertDialog before = latestAlert();
        new RateDialog(activity);
        assertSame(before, latestAlert());
        storeTime("rateTime", 0);
        new RateDialog(activity);
        // The neutral button closes the prompt but keeps getRateShow true, so the prompt can come
        // back.
        click(latestAlert(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(new UserPrefs(activity).getRateShow());
    }

    @Test
    public void noticeShowsServerMessageOncePerRateTimeAndUpdateOpensUrl() {
        server.notice = "Servers are back";
        storeTime("available", 0);
        MainPage page = startToMainPage();
        // The notice arrives from the server, so the wait ends only when the showing dialog
        // carries that message.
        waitUntil(() -> latestAlert() != null && latestAlert().isShowing() && "Servers are back".equals(message(latestAlert())));
        AlertDialog notice = latestAlert();
        click(notice, DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app().getPackageName(), open.getData().toString());
        ApiMessage again = new ApiMessage();
        again.msg = "Again";
        again.url = open.getData().toString();
        // "available" was not reset, so a second notice must not show.
        new RateDialog2(page, again);
        assertSame(notice, latestAlert());
        // With no app for the link, the update button says so.
        storeTime("available", 0);
        // With checkActivities on, Robolectric throws when no activity resolves the intent; the
        // app must answer with the no_apps toast.
        shadowOf(app()).checkActivities(true);
        new RateDialog2(page, again);
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(page.getString(R.string.no_apps), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannersFillSlotsWithAppIdAndDieWithTheirScreen() throws Exception {
        ActivityController<MainPage> controller = startToMainPageController();
        MainPage page = controller.get();
        LinearLayout slot = page.findViewById(R.id.adView);
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof AdView);
        // Private fields are read through reflection to see the banner list that ClickGate keeps.
        ClickGate gate = (ClickGate) field(BaseActivity.class, "clickGate").get(page);
        List<?> banners = (List<?>) field(ClickGate.class, "bannerAds").get(gate);
        assertEquals(1, banners.size());
        // Destroying the screen must empty ClickGate's banner list.
        controller.pause().stop().destroy();
        assertTrue(banners.isEmpty());

        // Without a stored appid, showBanner must add no view.
        app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).edit().remove("appid").commit();
        LinearLayout empty = new LinearLayout(app());
        new ClickGate(app()).showBanner(empty);
        assertEquals(0, empty.getChildCount());
    }

    @Test
    public void isBlockedLetsOneTapThroughPerInterval() {
        ClickGate gate = new ClickGate(app());
        // The first call passes and the second, at once, is blocked; after 1001 ms of looper time
        // the next one passes again.
        assertFalse(gate.isBlocked());
        assertTrue(gate.isBlocked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertFalse(gate.isBlocked());
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
