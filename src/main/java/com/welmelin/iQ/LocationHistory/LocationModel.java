/*
 * Plain holder for one location history row. Coordinates and date stay as text, so callers parse
 * them and no format is checked here.
 */
package com.welmelin.iQ.LocationHistory;

/**
 * One location history row; all values are kept as strings.
 */
public class LocationModel {
    private String lat;
    private String lon;
    private String date;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
