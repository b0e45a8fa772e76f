/*
 * Application entry point that, when the process starts, launches a Waiter thread with a 20,000 ms
 * inactivity period and starts MyService. Activities report user interaction through touch(),
 * which resets that thread's idle clock.
 */
package com.welmelin.iQ.Activities.timeout;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.welmelin.iQ.LocationHistory.MyService;

public class ControlApplication extends Application {

    private static final String TAG = ControlApplication.class.getName();

    private Waiter waiter;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Starting application" + this.toString());
        waiter = new Waiter(20000L);
        waiter.start();
        startService(new Intent(this, MyService.class));
    }

    /**
     * Needs onCreate to have run first, because waiter is only assigned there.
     */
    public  void touch() {
        waiter.touch();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
