// Stand-in for the Kochava tracker: events are only logged, while debug is on (stubs/, see README).
package com.kochava.android.tracker;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Feature {

    private static final String TAG = "Kochava";
    private static boolean debug;

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static void setErrorDebug(boolean enable) {
    }

    public Feature(Context context, HashMap<String, Object> data) {
        if (debug) {
            Log.i(TAG, "tracker " + data);
        }
    }

    public void event(String name, String data) {
        if (debug) {
            Log.i(TAG, "event " + name + " " + data);
        }
    }
}
