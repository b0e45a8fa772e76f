package com.welmelin.iQ;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.welmelin.iQ.Utils.AppConstant;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Base for activities that log foreground and background events. The flags are static so that one
 * activity's onStop and the next one's onStart share the same state.
 */
public abstract class BaseActivity extends Activity {

    protected static final String TAG = BaseActivity.class.getName();
    public static boolean isAppWentToBg = false;
    public static boolean isWindowFocused = false;
    public static boolean isBackPressed = false;
    String mPackageName = null;
    boolean tag = true;
    boolean tagForeground = false;
    boolean tagBackground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass is fixed to portrait.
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
        // Only the first onStart after going to background logs. The flag is cleared at once, so
        // later starts skip it.
        if (isAppWentToBg) {
            isAppWentToBg = false;
            // The value is in milliseconds: 1000 ms is one second.
            int millisDelayed = 1000;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // isCurrentActivity posted its check first with the same delay on the same
                    // looper, so tagForeground is already updated when this runs.
                    if (tagForeground) {
                        resume();
                    }
                }
            }, millisDelayed);
        }
    }

    private void resume() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy,hh:mm:ss");
        // Each tracker may be unset and is skipped when null.
        if (AppConstant.kTracker != null) {
            AppConstant.kTracker.event(getResources().getString(R.string.app_comes_to_foreground), df.format(c.getTime()));
        }

        if (AppConstant.fbLogger != null) {
            // This logger gets epoch milliseconds, not the formatted text.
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
     * Reads the package in the foreground now. One second later it compares that name with the
     * app's package and sets tagForeground or tagBackground. The returned tag is the value from
     * before that delayed update.
     */
    private boolean isCurrentActivity() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the list holds only this app's processes: the first one's name is
            // read only while it is in the foreground. An empty list makes get(0) throw.
            ActivityManager.RunningAppProcessInfo process = mActivityManager.getRunningAppProcesses().get(0);
            mPackageName = process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? process.processName : "";

        } else {
            // Before Lollipop, the package of the top activity of the most recent task is read.
            mPackageName = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        int millisDelayed = 1000;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mPackageName.equalsIgnoreCase("com.welmelin.iQ")) {
                    // Each check clears the other flag, so only the latest result counts.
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
        // onStop counts as going to background only when the window had lost focus.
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

        // After a back press, a focus loss is treated as still focused, so the next onStop does
        // not mark the app as backgrounded.
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
