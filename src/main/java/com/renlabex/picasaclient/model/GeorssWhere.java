/*
 * Gson model for a photo's "georss$where" object, wrapping its "gml$Point" element. gmlPoint stays
 * null when the JSON lacks that element.
 */
package com.renlabex.picasaclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeorssWhere {

    @SerializedName("gml$Point")
    @Expose
    private GmlPoint gmlPoint;

    /**
     * 
     * @return
     *     The gmlPoint
     */
    public GmlPoint getGmlPoint() {
        return gmlPoint;
    }

    /**
     * 
     * @param gmlPoint
     *     The gml$Point
     */
    public void setGmlPoint(GmlPoint gmlPoint) {
        this.gmlPoint = gmlPoint;
    }

}
