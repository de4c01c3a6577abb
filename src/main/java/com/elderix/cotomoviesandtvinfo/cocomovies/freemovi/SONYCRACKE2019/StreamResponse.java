package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StreamResponse {

    @SerializedName("data")
    @Expose
    public StreamData data;

}
