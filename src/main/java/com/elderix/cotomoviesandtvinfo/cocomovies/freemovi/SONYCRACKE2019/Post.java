/*
 * Request body shared by API calls; the constructor fills fixed client fields and a time-based
 * token, and callers then set id, keyword, type, page and count.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import java.io.Serializable;

public class Post implements Serializable {
    public String os, version, token, chapterid, deviceid, id, tokenactive, ads, genres, time, tokengoogle, keyword, type;
    public int page, count;


    public Post() {
        os = "android";
        version = "5.0.4";
        tokenactive = "active";
        ads = "0";
        deviceid = "555555555555";
        // Whole seconds since the epoch; token is the uppercase MD5 of getThirdKey() followed by
        // this value.
        time = String.valueOf(System.currentTimeMillis() / 1000);
        token = AppUtils.md5(AppUtils.getThirdKey() + time).toUpperCase();
    }
}
