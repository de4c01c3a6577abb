package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiMessage {


    @Expose
    @SerializedName("msg")
    public String msg;

    @Expose
    @SerializedName("url")
    public String url;

}
