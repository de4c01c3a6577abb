/*
 * A single playable source: its stream url and quality label.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import java.io.Serializable;

public class PlayList implements Serializable {
    public String url;

    public String quality;
}
