/*
 * Serializable record of one subtitle entry: description, link, owner, language and title.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import java.io.Serializable;

public class Subscene implements Serializable {
    public String desc, link, owner, language, title;
}
