/*
 * Gson model for a title's detail response: its descriptive fields plus the list of chapters that
 * MovieAdapter2 shows. Each field is filled from the JSON key given in SerializedName.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StreamData {
    @SerializedName("chapters")
    @Expose
    public List<ChapterInfo> chapters;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("desc")
    @Expose
    public String desc;
    @SerializedName("rating")
    @Expose
    public String rating;
    @SerializedName("genre")
    @Expose
    public String genre;
    /**
     * The JSON key is "startyear", all lower case, while the Java field is camel case; the
     * annotation links the two.
     */
    @SerializedName("startyear")
    @Expose
    public String startYear;
    @SerializedName("poster")
    @Expose
    public String poster;
}
