/*
 * Gson model for one "media$content" item of a photo; only its "url" is read.
 */
package com.renlabex.picasaclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaContent {

    @SerializedName("url")
    @Expose
    private String url;

    public String getUrl() {
        return url;
    }

}
