package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one file link of a chapter.
 */
public class FileItem {

    @SerializedName("link")
    @Expose
    public String link;

    @SerializedName("name")
    @Expose
    public String name;
}
