package com.welmelin.iQ.Utils;

/**
 * One search box suggestion. type: 1 saved, 2 recent, 3 place.
 * toString gives the text the dropdown writes into the box.
 */
public class RecentAddressModel {
    private String recent;
    private int type;

    public RecentAddressModel(String recent, int type) {
        this.recent = recent;
        this.type = type;
    }

    public String getRecent() {
        return recent;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return recent;
    }
}
