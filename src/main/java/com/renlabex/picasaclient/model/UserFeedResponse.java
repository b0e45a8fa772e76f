/*
 * Top-level wrapper for the user's JSON reply. Its "feed" object holds the album entries.
 */
package com.renlabex.picasaclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserFeedResponse {

    @SerializedName("feed")
    @Expose
    private UserFeed feed;

    public UserFeed getFeed() {
        return feed;
    }

}
