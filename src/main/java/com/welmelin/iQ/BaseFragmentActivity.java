/*
 * Base for fragment screens that locks them to portrait and logs app-level foreground and
 * background events to two optional trackers. onStart and onStop each run a package check whose
 * result lands one second later, then post their own one-second task that reads it. Static flags
 * shared by every subclass instance carry the background state from one screen's stop to another
 * screen's start. Focus and back-press handling decide whether a stop counts as leaving the app.
 */
package com.welmelin.iQ;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.welmelin.iQ.Utils.AppConstant;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class BaseFragmentActivity extends FragmentActivity {

    protected static final String TAG = BaseFragmentActivity.class.getName();
    /**
     * Set when a stop is judged to leave the app and cleared by the next start, so only the first
     * start after it can log a return.
     */
    public static boolean isAppWentToBg = false;

    public static boolean isWindowFocused = false;

    public static boolean isBackPressed = false;
    /**
     * Written by isCurrentActivity and read by its delayed task; the tag fields hold that task's
     * latest result.
     */
    String mPackageName = null;
    boolean tag = true;
    boolean tagForeground = false;
    boolean tagBackground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart isAppWentToBg " + isAppWentToBg);
        applicationWillEnterForeground();
        super.onStart();
    }

    private void applicationWillEnterForeground() {
        isCurrentActivity();
        if (isAppWentToBg) {
            isAppWentToBg = false;
            // This task is posted after the one inside isCurrentActivity with the same delay, so
            // on the main looper it runs after tagForeground has been updated.
            int millisDelayed = 1000;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (tagForeground) {
                        resume();
                    }
                }
            }, millisDelayed);
        }
    }

    private void resume() {
        Calendar c = Calendar.getInstance();
        // Both trackers are optional: each event is sent only when its static reference is
        // non-null, with a formatted time to one tracker and epoch milliseconds to the other.
        SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy,hh:mm:ss");
        if (AppConstant.kTracker != null) {
            AppConstant.kTracker.event(getResources().getString(R.string.app_comes_to_foreground), df.format(c.getTime()));
        }

        if (AppConstant.fbLogger != null) {
            AppConstant.fbLogger.logEvent(getResources().getString(R.string.app_comes_to_foreground), c.getTimeInMillis());
        }
    }

    private void pause() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new
                SimpleDateFormat("MMM dd yyyy,hh:mm:ss");
        if (AppConstant.kTracker != null) {
            AppConstant.kTracker.event(getResources().getString(R.string.app_goes_to_background), df.format(c.getTime()));
        }

        if (AppConstant.fbLogger != null) {
            AppConstant.fbLogger.logEvent(getResources().getString(R.string.app_goes_to_background), c.getTimeInMillis());
        }
    }

    /**
     * Stores the package in the foreground now and sets tagForeground or tagBackground one second
     * later. The return value is tag from before that delayed update.
     */
    private boolean isCurrentActivity() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only this app's processes are listed: the first one's name counts only in the
            // foreground. An empty process list makes get(0) throw.
            ActivityManager.RunningAppProcessInfo process = mActivityManager.getRunningAppProcesses().get(0);
            mPackageName = process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? process.processName : "";

        } else {
            mPackageName = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        int millisDelayed = 1000;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mPackageName.equalsIgnoreCase("com.welmelin.iQ")) {
                    tagForeground = true;
                    tagBackground = false;
                    tag = true;
                } else {
                    // check if your application is in background
                    tagBackground = true;
                    tagForeground = false;
                    tag = false;
                }
            }
        }, millisDelayed);

        return tag;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop ");
        applicationdidenterbackground();
    }

    public void applicationdidenterbackground() {
        isCurrentActivity();
        // A window that still has focus means the stop is not treated as leaving the app; after a
        // back press on a non-root screen, onWindowFocusChanged keeps this true.
        if (!isWindowFocused) {
            isAppWentToBg = true;
            int millisDelayed = 1000;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (tagBackground) {
                        pause();
                    }
                }
            }, millisDelayed);
        }
    }

    @Override
    public void onBackPressed() {
        // Back on a screen above another of the task returns to it; back on the task's root leaves
        // the app.
        if (!isTaskRoot()) {
            isBackPressed = true;
        }
        Log.d(TAG, "onBackPressed " + isBackPressed + this.getLocalClassName());
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        isWindowFocused = hasFocus;

        // Example: back on a screen above another sets isBackPressed; the focus loss that follows
        // is treated as focused and the flag is reset, so the onStop after it does not mark the
        // app as backgrounded.
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
