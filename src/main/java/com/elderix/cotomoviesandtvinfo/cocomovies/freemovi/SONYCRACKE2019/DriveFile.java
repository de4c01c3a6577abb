/*
 * Gson model for one JSON file record: each public field takes the JSON key named in its
 * @SerializedName, so the videoMediaMetadata object lands in videoMetadata, and size is a Long
 * that stays null when absent.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriveFile {

    @Expose
    @SerializedName(value = "name")
    public String name;

    @Expose
    @SerializedName(value = "mimeType")
    public String mimeType;

    @Expose
    @SerializedName(value = "size")
    public Long size;

    @Expose
    @SerializedName(value = "videoMediaMetadata")
    public VideoMetadata videoMetadata;

    @Expose
    @SerializedName(value = "thumbnailLink")
    public String thumbnailLink;

}
