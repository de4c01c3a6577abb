/*
 * Plain serializable record of one stream's drive id, thumbnail, name, description, link and
 * title.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import java.io.Serializable;

public class StreamInfo implements Serializable {
    public String driveId, thumb, name, desc, link, title;
}
