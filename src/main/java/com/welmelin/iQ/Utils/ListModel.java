/*
 * Holds one place found by a text search as a plain bean: address, type, coordinates, and distance
 * and date text. Implementing Serializable lets the whole object travel in an Intent extra between
 * screens.
 */
package com.welmelin.iQ.Utils;

import java.io.Serializable;

/**
 * One place found by a text search, handed between screens as the extra "arrayData".
 */
public class ListModel implements Serializable {
    private String address;
    private String type;
    /**
     * Coordinates are primitive doubles, so a place whose coordinates were never set reads 0.0,
     * 0.0 rather than null.
     */
    private double latitute;
    private double longitute;
    private String dist;
    private String date;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getLatitute() {
        return latitute;
    }

    public void setLatitute(double latitute) {
        this.latitute = latitute;
    }

    public double getLongitute() {
        return longitute;
    }

    public void setLongitute(double longitute) {
        this.longitute = longitute;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
