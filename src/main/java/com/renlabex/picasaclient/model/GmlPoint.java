/*
 * Gson model for one JSON member, "gml$pos", whose text sits in a nested SingleStringElement; the
 * accessors read and replace that nested object.
 */
package com.renlabex.picasaclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GmlPoint {

    @SerializedName("gml$pos")
    @Expose
    private SingleStringElement gmlPos;

    /**
     * 
     * @return
     *     The gmlPos
     */
    public SingleStringElement getGmlPos() {
        return gmlPos;
    }

    /**
     * 
     * @param gmlPos
     *     The gml$pos
     */
    public void setGmlPos(SingleStringElement gmlPos) {
        this.gmlPos = gmlPos;
    }

}
