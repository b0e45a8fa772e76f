/*
 * Top-level wrapper for an album's JSON reply. Its "feed" object holds the photo entries.
 */
package com.renlabex.picasaclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AlbumFeedResponse {

    @SerializedName("feed")
    @Expose
    private AlbumFeed feed;

    public AlbumFeed getFeed() {
        return feed;
    }

}
