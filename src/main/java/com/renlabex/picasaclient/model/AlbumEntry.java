package com.renlabex.picasaclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AlbumEntry {

    /**
     * The album id comes as text under "gphoto$id".
     */
    @SerializedName("gphoto$id")
    @Expose
    private SingleStringElement gphotoId;

    public long getGphotoId() {
        return Long.parseLong(gphotoId.getBody().trim());
    }

}
