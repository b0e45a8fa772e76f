/*
 * Gson model for a JSON object whose text sits under the "$t" key; body stays null when that key
 * is absent.
 */
package com.renlabex.picasaclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SingleStringElement {

    @SerializedName("$t")
    @Expose
    private String body;

    /**
     * 
     * @return
     *     The body
     */
    public String getBody() {
        return body;
    }

    /**
     * 
     * @param body
     *     The $t
     */
    public void setBody(String body) {
        this.body = body;
    }

}
