/*
 * Serializable description of one stream: title, cookies, thumbnail, subtitle and its PlayList
 * entries.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayStream implements Serializable {
    public String title;

    public String cookies;

    public String thumbnail;

    public String subtitle;

    public ArrayList<PlayList> playLists;
}
