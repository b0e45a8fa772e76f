/*
 * Gson model for a JSON object whose integer value sits under the "$t" key; when that key is
 * absent, body keeps its default of 0.
 */
package com.renlabex.picasaclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SingleIntegerElement {

    @SerializedName("$t")
    @Expose
    private int body;

    /**
     * 
     * @return
     *     The body
     */
    public int getBody() {
        return body;
    }

    /**
     * 
     * @param body
     *     The $t
     */
    public void setBody(int body) {
        this.body = body;
    }

}
