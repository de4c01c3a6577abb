/*
 * Gson model for one film entry; the JSON key "poster" is stored in poster and read back through
 * getThumbnail, while "id" comes back from getId.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FilmItem {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("poster")
    @Expose
    private String poster;

    public String getId() {
        return id;
    }

    public String getThumbnail() {
        return poster;
    }
}
