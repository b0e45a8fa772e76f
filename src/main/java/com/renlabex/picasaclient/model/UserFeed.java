package com.renlabex.picasaclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserFeed {

    /**
     * One entry per album. A feed without "entry" (no albums) leaves an empty list.
     */
    @SerializedName("entry")
    @Expose
    private List<AlbumEntry> albumEntries = new ArrayList<>();

    public List<AlbumEntry> getAlbumEntries() {
        return albumEntries;
    }

}
