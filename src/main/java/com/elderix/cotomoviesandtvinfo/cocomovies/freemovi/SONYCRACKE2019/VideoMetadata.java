package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoMetadata {

  @Expose
  @SerializedName( "width" )
  public Integer width;

  @Expose
  @SerializedName( "height" )
  public Integer height;

  @Expose
  @SerializedName( "durationMillis" )
  public Long durationMillis;
}
