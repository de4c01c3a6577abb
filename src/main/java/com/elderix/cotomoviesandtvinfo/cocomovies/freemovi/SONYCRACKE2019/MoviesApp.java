/*
 * Initialises the Fresco image pipeline once per process, before any activity starts.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class MoviesApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
