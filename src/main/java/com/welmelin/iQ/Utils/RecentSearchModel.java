/*
 * Mutable data holder whose private fields are each read and written through one getter and
 * setter, with no checks or other logic; unset object fields read as null and the int fields as 0.
 */
package com.welmelin.iQ.Utils;

public class RecentSearchModel {

    /**
     * setType assigns this capitalised field without "this.", which resolves because its parameter
     * is the lower-case type.
     */
    private int Type;
    private String hashIdStr;
    private String searchRes;
    /**
     * Both coordinates are kept as text, so any parsing or range check is left to whoever reads
     * them.
     */
    private String lat, lon;
    private String Date;
    private int imgCount;

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    private String searchText;
    private int tier;

    public String getSearchRes() {

        return searchRes;
    }

    public void setSearchRes(String searchRes) {
        this.searchRes = searchRes;
    }

    public String getHashIdStr() {
        return hashIdStr;
    }

    public void setHashIdStr(String hashIdStr) {
        this.hashIdStr = hashIdStr;
    }


    public int getTier() {
        return tier;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getImgCount() {
        return imgCount;
    }

    public void setImgCount(int imgCount) {
        this.imgCount = imgCount;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }
}
