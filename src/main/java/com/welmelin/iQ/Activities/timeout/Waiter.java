/*
 * Background thread that measures how long the app has been idle and, after a set inactivity
 * period, asks the main thread to show AppConstant.gifPopup. It polls once per second, computing
 * idle time from the shared static lastUsed, which touch() and the loop itself reset. Idle time
 * only grows while the gallery flags are set and no popup is open. The loop keeps running until an
 * idle timeout finds the "first25RunGif" preference stored as false.
 */
package com.welmelin.iQ.Activities.timeout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.welmelin.iQ.Activities.SearchScreenActivity;
import com.welmelin.iQ.Utils.AppConstant;

public class Waiter extends Thread {

    private static final String TAG = Waiter.class.getName();
    /**
     * Static and volatile, so touch() calls from other threads and this polling thread see the
     * same timestamp.
     */
    public static volatile long lastUsed;
    private long period;
    public static volatile long idle;
    /**
     * Static flag that ends the loop; the constructor clears it, so creating a new Waiter resets
     * it.
     */
    public static boolean stop;

    public Waiter(long inactivityPeriod) {
        this.period = inactivityPeriod;
        stop = false;
    }

    private boolean isSoftKeyboad() {
        try {
            InputMethodManager imm = (InputMethodManager)SearchScreenActivity.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.isActive();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void run() {
        touch();

        do {
            // Computed before the sleep and the reset check, so the value compared below can be up
            // to about a second old.
            idle = System.currentTimeMillis() - lastUsed;
            Log.d(TAG, "Application is idle for " + idle + " ms");
            try {
                Thread.sleep(1000 / 1);
            } catch (InterruptedException e) {
                Log.d(TAG, "Waiter interrupted!");
            }

            // Idle time only accumulates while the gallery is loaded and no popup is open
            if(!(AppConstant.initialgalleryLoading && AppConstant.galleryCache && !AppConstant.popupFlag)){
                Waiter.lastUsed = System.currentTimeMillis();
            }

            // With the 20,000 ms period from ControlApplication, if lastUsed is set at t=0, the
            // check at about t=21 s sees idle 21,000 > 20,000 and enters this branch.
            if ( idle >this.period ) {
                idle = 0;
                boolean offerGifPopup = false;
                boolean exception = false;
                try {
                    offerGifPopup = SearchScreenActivity.getPrefsGif.getBoolean("first25RunGif", true);
                } catch (Exception e) {
                    exception = true;
                    e.printStackTrace();
                }

                if (offerGifPopup && AppConstant.initialgalleryLoading && AppConstant.galleryCache && !AppConstant.popupFlag) {
                    // Showing a dialog must happen on the UI thread, hence the post. lastUsed is
                    // reset in every branch, so the next attempt needs another full period.
                    new Handler(Looper.getMainLooper()).
                            post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Playing Animation !!!");
                                try {
                                    if (SearchScreenActivity.isActivityVisible()) {
                                       AppConstant.gifPopup.show();
                                       Waiter.lastUsed = System.currentTimeMillis();
                                    }
                                    else {
                                        Waiter.lastUsed = System.currentTimeMillis();
                                    }
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                    Waiter.lastUsed = System.currentTimeMillis();
                                }
                        }
                    });
                }
                // A read that threw leaves offerGifPopup false but keeps the loop running, so only
                // a stored false ends the thread.
                if(!offerGifPopup && !exception){
                    stop = true;
                }
            }
        } while (!stop);
        Log.d(TAG, "Finishing Waiter thread");
    }

    public synchronized void touch() {
        lastUsed = System.currentTimeMillis();
    }

    public synchronized void forceInterrupt() {
        this.interrupt();
    }

    public synchronized void setPeriod(long inactivityPeriod) {
        this.period = inactivityPeriod;
    }
}
