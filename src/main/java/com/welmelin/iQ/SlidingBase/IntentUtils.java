/*
 * Lazily created shared helper whose startActivity passes straight to the given Context.
 * getInstance is synchronized so concurrent first calls still make one instance.
 */
package com.welmelin.iQ.SlidingBase;

import android.content.Context;
import android.content.Intent;

/**
 * Starts activities for views that only hold a Context.
 */
public class IntentUtils {

    private static IntentUtils instance;

    private IntentUtils() {
    }

    public static synchronized IntentUtils getInstance() {
        if (instance == null) {
            instance = new IntentUtils();
        }
        return instance;
    }

    public void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
