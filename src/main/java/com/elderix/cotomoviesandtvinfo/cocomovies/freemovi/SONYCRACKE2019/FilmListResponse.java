/*
 * Gson model for a page of films: the "films" array becomes FilmItem objects returned by getItems,
 * and the "more" string is returned as read by getMore.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FilmListResponse {

    @SerializedName("films")
    @Expose
    private List<FilmItem> films;

    @SerializedName("more")
    @Expose
    private String more;

    public List<FilmItem> getItems() {
        return films;
    }

    public String getMore() {
        return more;
    }

}
