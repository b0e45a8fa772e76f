package com.welmelin.iQ.Utils;

/**
 * A cached address for a coordinate. geoLoc null means no address is cached.
 */
public class GeoLocModel {
    private String geoLoc;
    private double lat;
    private double lon;

    public String getGeoLoc() {
        return geoLoc;
    }

    public void setGeoLoc(String geoLoc) {
        this.geoLoc = geoLoc;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
