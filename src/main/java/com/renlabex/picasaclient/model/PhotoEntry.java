/*
 * Gson model for one photo of an album feed, read from its title, timestamp, media group and
 * geotag elements.
 */
package com.renlabex.picasaclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhotoEntry {

    @SerializedName("title")
    @Expose
    private SingleStringElement title;

    /**
     * Milliseconds since the epoch, as text.
     */
    @SerializedName("gphoto$timestamp")
    @Expose
    private SingleStringElement gphotoTimestamp;

    @SerializedName("media$group")
    @Expose
    private MediaGroup mediaGroup;

    /**
     * Absent for a photo without a geotag.
     */
    @SerializedName("georss$where")
    @Expose
    private GeorssWhere georssWhere;

    public String getTitle() {
        return title.getBody();
    }

    /**
     * Trims before parsing, so " 1234 " gives 1234. A missing element or non-numeric text throws
     * instead of giving a default.
     */
    public long getGphotoTimestamp() {
        return Long.parseLong(gphotoTimestamp.getBody().trim());
    }

    public MediaGroup getMediaGroup() {
        return mediaGroup;
    }

    public GeorssWhere getGeorssWhere() {
        return georssWhere;
    }

}
