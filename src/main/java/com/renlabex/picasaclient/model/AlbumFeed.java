package com.renlabex.picasaclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AlbumFeed {

    /**
     * One entry per photo. A feed without "entry" (an empty album) leaves an empty list.
     */
    @SerializedName("entry")
    @Expose
    private List<PhotoEntry> photoEntries = new ArrayList<>();

    public List<PhotoEntry> getPhotoEntries() {
        return photoEntries;
    }

}
