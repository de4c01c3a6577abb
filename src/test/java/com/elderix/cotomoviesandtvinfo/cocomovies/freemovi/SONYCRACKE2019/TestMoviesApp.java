package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric picks this up in place of MoviesApp: SoLoader has no native library folder here.
 */
public class TestMoviesApp extends MoviesApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
