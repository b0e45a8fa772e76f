package com.welmelin.iQ;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught exception with the activity it happened in, then hands it on to the
 * handler that was the default before this one was made.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;
    private final Activity activity;

    public DefaultExceptionHandler(Activity activity) {
        this.activity = activity;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Each activity installs a new one; skip an earlier one so the chain doesn't grow.
        this.previousHandler = current instanceof DefaultExceptionHandler
                ? ((DefaultExceptionHandler) current).previousHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("DefaultExceptionHandler", "Uncaught exception in " + activity.getClass().getSimpleName(), ex);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
