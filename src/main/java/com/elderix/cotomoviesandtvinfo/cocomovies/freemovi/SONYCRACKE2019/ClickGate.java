/*
 * Shows ads on the app's screens: Google Mobile Ads banners and interstitials, Facebook banners,
 * and a one-second tap guard. The constructor reads the app id, ad unit ids and two chance numbers
 * from UserPrefs. Ads are enabled only when the app id is non-empty; otherwise each Google banner
 * and interstitial method does nothing. Created banners are kept in two lists so the host can
 * pause, resume and destroy them. The interstitial methods return true only when an ad was shown,
 * so a click handler can skip its own action for that tap.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.Context;
import android.os.SystemClock;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Random;

public class ClickGate {
    private final UserPrefs prefs;
    private final ArrayList<AdView> bannerAds;
    private final ArrayList<com.facebook.ads.AdView> facebookBanners;
    /**
     * interstitialChance is the winning number and bannerChance the upper bound of the draw in
     * showRandomInterstitial. bannerChance must be at least 1, because Random.nextInt throws on a
     * bound of zero or less.
     */
    private final int interstitialChance, bannerChance;
    private final Context context;
    /**
     * Stays false unless the constructor finds a non-empty app id; adRequest is only built in that
     * case, and every use of it is behind this flag.
     */
    private boolean adsEnabled = false;
    private String interstitialAdUnitId, bannerAdUnitId;
    private AdRequest adRequest;
    private InterstitialAd interstitialAd;
    private static final long CLICK_INTERVAL = 1000;
    /**
     * Starts at -CLICK_INTERVAL so the first tap always passes: for any now >= 0, now - (-1000) is
     * at least 1000.
     */
    private long lastClickTime = -CLICK_INTERVAL;

    public ClickGate(Context context) {
        this.context = context;

        bannerAds = new ArrayList<>();

        prefs = new UserPrefs(context);
        interstitialChance = prefs.getSelect();
        String appId = prefs.getAppId();
        bannerChance = prefs.getMax();
        facebookBanners = new ArrayList<>();

        if (appId != null && !appId.isEmpty()) {
            adsEnabled = true;
            interstitialAdUnitId = prefs.getInterstitial();
            bannerAdUnitId = prefs.getBanner();

            // The SDK is initialised with the app id before any load, and one AdRequest is built
            // here and reused by every banner and interstitial load.
            MobileAds.initialize(context, appId);
            adRequest = new AdRequest.Builder().build();
        }
    }

    /**
     * Adds a standard-size banner to the container and records it in bannerAds, so that
     * pauseBanners, resumeBanners and destroyBanners reach it.
     */
    public void showBanner(LinearLayout container) {
        if (adsEnabled) {
            AdView adView = new AdView(context);
            adView.setAdUnitId(bannerAdUnitId);
            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            adView.loadAd(adRequest);
            container.addView(adView);
            bannerAds.add(adView);
        }
    }

    public void showLargeBanner(LinearLayout container) {
        if (adsEnabled) {
            AdView adView = new AdView(context);
            adView.setAdUnitId(bannerAdUnitId);
            adView.setAdSize(com.google.android.gms.ads.AdSize.LARGE_BANNER);
            adView.loadAd(adRequest);
            container.addView(adView);
            bannerAds.add(adView);
        }
    }

    /**
     * Uses a Facebook banner, with the antibanned preference as its placement id, when that value
     * is non-empty. Otherwise it falls back to the Google standard banner, which in turn does
     * nothing when ads are off.
     */
    public void showFacebookBanner(LinearLayout container, AdSize adSize) {
        if (!prefs.getAntibanned().isEmpty()) {
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, prefs.getAntibanned(), adSize);
            container.addView(adView);
            adView.loadAd();
            facebookBanners.add(adView);
        } else {
            showBanner(container);
        }
    }

    /**
     * Double-tap guard: true while the last accepted tap is under CLICK_INTERVAL ms old;
     * otherwise this tap is recorded and false is returned.
     */
    public boolean isBlocked() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Creates the interstitial on the first call and reuses it after that. An ad that is already
     * loaded is left as it is; only an unloaded one is requested again.
     */
    public void loadInterstitial() {
        if (adsEnabled) {
            if (interstitialAd != null) {
                if (!interstitialAd.isLoaded()) {
                    interstitialAd.loadAd(adRequest);
                }
            } else {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(interstitialAdUnitId);
                interstitialAd.loadAd(adRequest);
            }
        }
    }

    /**
     * Draws a number from 1 to bannerChance and acts only when it equals interstitialChance. With
     * bannerChance 4 and interstitialChance 2, about one tap in four qualifies. A value outside
     * 1..bannerChance never matches. On a match with no ready ad, a load starts and false is
     * returned, so the caller carries on with its normal action.
     */
    public boolean showRandomInterstitial() {
        if (adsEnabled) {
            int ran = randomInt(bannerChance);
            android.util.Log.d("randomInt", " " + ran);
            if (ran == interstitialChance) {
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        // A new load starts right after show(), so a later call can find a ready
                        // ad.
                        interstitialAd.loadAd(adRequest);
                        return true;
                    } else {
                        loadInterstitial();
                    }
                } else {
                    loadInterstitial();
                }
            }
        }
        return false;
    }

    /**
     * Same flow as showRandomInterstitial without the draw: true only if a loaded ad was shown,
     * otherwise a load is started and false is returned.
     */
    public boolean showInterstitial() {
        if (adsEnabled) {
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialAd.loadAd(adRequest);
                    return true;
                } else {
                    loadInterstitial();
                }
            } else {
                loadInterstitial();
            }
        }
        return false;
    }

    public void showRandomBanner(LinearLayout container) {
        // randomInt(2) returns 1 or 2 with equal odds. A 2 gives a Google large banner; a 1 gives
        // the Facebook BANNER_HEIGHT_90 banner, or the Google standard banner when no Facebook id
        // is stored.
        int ran = randomInt(2);
        android.util.Log.d("ranBan", " " + ran);
        if (ran == 2) {
            showLargeBanner(container);
        } else {
            showFacebookBanner(container, AdSize.BANNER_HEIGHT_90);
        }
    }

    /**
     * nextInt(max) yields 0..max-1, and adding min shifts this to 1..max; for max 3 the results
     * are 1, 2 or 3. A new Random is created on each call.
     */
    private int randomInt(int max) {
        Random random = new Random();
        int min = 1;
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * Only Google banners are paused and resumed; Facebook banners are only handled in
     * destroyBanners.
     */
    public void pauseBanners() {
        if (bannerAds.size() > 0) {
            for (int i = 0; i < bannerAds.size(); i++) {
                AdView bannerAd = bannerAds.get(i);
                if (bannerAd != null) {
                    bannerAd.pause();
                }
            }
        }
    }

    public void resumeBanners() {
        if (bannerAds.size() > 0) {
            for (int i = 0; i < bannerAds.size(); i++) {
                AdView bannerAd = bannerAds.get(i);
                if (bannerAd != null) {
                    bannerAd.resume();
                }
            }
        }
    }

    /**
     * Destroys the banners in both lists and then empties them, so the next showBanner or
     * showFacebookBanner starts a fresh list.
     */
    public void destroyBanners() {
        if (bannerAds.size() > 0) {
            for (int i = 0; i < bannerAds.size(); i++) {
                AdView bannerAd = bannerAds.get(i);
                if (bannerAd != null) {
                    bannerAd.destroy();
                }
            }
            bannerAds.clear();
        }

        if (facebookBanners.size() > 0) {
            for (int i = 0; i < facebookBanners.size(); i++) {
                com.facebook.ads.AdView bannerAd = facebookBanners.get(i);
                if (bannerAd != null) {
                    bannerAd.destroy();
                }
            }
            facebookBanners.clear();
        }
    }
}
