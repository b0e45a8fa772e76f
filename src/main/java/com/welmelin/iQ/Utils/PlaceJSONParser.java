/*
 * Turns an autocomplete response into the list of its prediction description strings, in the
 * response's order.
 */
package com.welmelin.iQ.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the descriptions out of a Places autocomplete answer.
 */
public class PlaceJSONParser {

    public List<String> parse(JSONObject jObject) throws JSONException {
        List<String> places = new ArrayList<String>();
        // A missing predictions array or description throws JSONException and fails the whole
        // parse; an empty array gives an empty list.
        JSONArray predictions = jObject.getJSONArray("predictions");
        for (int i = 0; i < predictions.length(); i++) {
            places.add(predictions.getJSONObject(i).getString("description"));
        }
        return places;
    }
}
