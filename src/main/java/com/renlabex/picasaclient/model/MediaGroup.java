/*
 * Gson model for a photo's "media$group". contents starts empty, so a group without
 * "media$content" yields an empty list.
 */
package com.renlabex.picasaclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MediaGroup {

    @SerializedName("media$content")
    @Expose
    private List<MediaContent> contents = new ArrayList<>();

    public List<MediaContent> getContents() {
        return contents;
    }

}
