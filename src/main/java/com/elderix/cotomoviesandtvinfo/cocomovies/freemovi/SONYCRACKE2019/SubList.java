/*
 * Holds subtitle languages in listCountry and a map from string keys to Subscene lists, both empty
 * at construction.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import java.io.Serializable;
import java.util.ArrayList;

public class SubList implements Serializable {
    public ArrayList<String> listCountry;
    public android.support.v4.util.ArrayMap<String, ArrayList<Subscene>> mapSubscene;

    public SubList() {
        this.listCountry = new ArrayList<>();
        this.mapSubscene = new android.support.v4.util.ArrayMap<>();
    }

    /**
     * Returns a new empty list on each call; nothing is read from mapSubscene.
     */
    public ArrayList<Subscene> getSubscenes() {
        return new ArrayList<>();
    }
}
