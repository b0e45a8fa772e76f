/*
 * Robolectric tests of the settings popup and the screens it and the home screen open, with
 * AppConstant.popupFlag checked to track whether the popup is showing. One test counts background
 * and foreground events by reading the lines the app events logger writes to ShadowLog. Two tests
 * drive the idle tutorial on the search screen through Waiter's static fields, and the last checks
 * that a home screen left by Go can be garbage-collected. The helpers click, next and idle wrap
 * the shadow calls the tests repeat.
 */
package com.welmelin.iQ.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Gallery;

import com.facebook.appevents.AppEventsLogger;
import com.welmelin.iQ.Activities.timeout.Waiter;
import com.welmelin.iQ.BaseActivity;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.landscape.LandScapeSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.welmelin.iQ.TestPhotos.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsPopupCustomTest {

    private static Dialog click(Activity activity, int id) {
        // Returns the latest dialog; if the click opens none, that is whatever dialog was shown
        // before.
        activity.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String next(Activity activity) {
        // Throws if the activity has started nothing since the last call, because each call
        // consumes one started intent.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void idle(long seconds) {
        // idle(0) runs only tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void settingsEntriesOpenTheirScreensAboutTabsSwitchAndBackClearsPopupFlag() {
        HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
        // The two arrays run in parallel: entry i of the popup must start screens[i].
        int[] entries = {R.id.tvVersion, R.id.btnConfigure, R.id.btnAbooutUs, R.id.btnContact, R.id.btnReport, R.id.btnLandscape};
        Class<?>[] screens = {BuildImageCountActivity.class, CloudConfigureActivity.class, AboutUsActivity.class,
                ContactUsActivity.class, ReportABugActivity.class, LandScapeSearchActivity.class};
        for (int i = 0; i < entries.length; i++) {
            Dialog popup = click(home, R.id.btnSetting);
            // The popup opens anew each round, and every entry must both dismiss it and clear the
            // flag.
            assertTrue(popup.isShowing() && AppConstant.popupFlag);
            popup.findViewById(entries[i]).performClick();
            assertFalse(popup.isShowing() || AppConstant.popupFlag);
            assertEquals(screens[i].getName(), next(home));
        }
        click(home, R.id.btnSetting).findViewById(R.id.btnCancel).performClick();
        assertFalse(AppConstant.popupFlag);
        // Cancel clears the flag and starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        Robolectric.setupActivity(ContactUsActivity.class);
        // These two screens are only set up, so the test fails if their creation throws.
        Robolectric.setupActivity(ReportABugActivity.class);

        AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
        View abt = about.findViewById(R.id.ll_abt), tos = about.findViewById(R.id.ll_tos);
        about.findViewById(R.id.btnTOS).performClick();
        assertEquals(View.VISIBLE, tos.getVisibility());
        assertEquals(View.GONE, abt.getVisibility());
        Dialog popup = click(about, R.id.settingsBtn);
        // Opening the settings popup leaves the chosen TOS tab as it was.
        assertEquals(View.VISIBLE, tos.getVisibility());
        assertTrue(popup.isShowing() && AppConstant.popupFlag);
        // Back on the dialog both dismisses it and clears the flag.
        popup.onBackPressed();
        assertFalse(popup.isShowing() || AppConstant.popupFlag);
        about.findViewById(R.id.btnAbout_us).performClick();
        assertEquals(View.VISIBLE, abt.getVisibility());
        assertEquals(View.GONE, tos.getVisibility());
        about.findViewById(R.id.title_image).performClick();
        assertEquals(SearchScreenActivity.class.getName(), next(about));
        assertTrue(about.isFinishing());

        home.findViewById(R.id.btnHistory).performClick();
        assertEquals(RecentSearchsActivity.class.getName(), next(home));
        Gallery gallery = (Gallery) home.findViewById(R.id.gallery_bottom);
        // Clicks the gallery's first child at position 0 with id 0.
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        assertEquals(SearchScreenActivity.class.getName(), next(home));
        home.findViewById(R.id.goBtn).performClick();
        assertEquals(SearchScreenActivity.class.getName(), next(home));
        assertTrue(home.isFinishing());

        TermsOfServiceActivity terms = Robolectric.setupActivity(TermsOfServiceActivity.class);
        click(terms, R.id.settingsBtn).onBackPressed();
        assertFalse(AppConstant.popupFlag);
        terms.findViewById(R.id.title_image).performClick();
        assertEquals(SearchScreenActivity.class.getName(), next(terms));
        terms.findViewById(R.id.back_btn).performClick();
        assertTrue(terms.isFinishing());
    }

    private static int events(String name) {
        // Counts lines under the tag AppEventsLogger that begin with "logEvent " and the event
        // name. A name that is a prefix of another would count both.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            count += item.msg.startsWith("logEvent " + name) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void infoScreensLogGoingToBackgroundOnHomeButNotOnBackOrOnOpeningTheSearchScreen() {
        // A real logger is set so that events reach ShadowLog, where events() counts them.
        AppConstant.fbLogger = AppEventsLogger.newLogger(RuntimeEnvironment.getApplication());
        BaseActivity.isAppWentToBg = BaseActivity.isBackPressed = false; // as a fresh start leaves them
        // Back on the about screen, opened over the search screen, returns there.
        ActivityController<AboutUsActivity> about = Robolectric.buildActivity(AboutUsActivity.class).setup();
        // A screen that is not the task root returns to the one below it on back, as when it was
        // opened over the search screen.
        shadowOf(about.get()).setIsTaskRoot(false);
        about.windowFocusChanged(true).get().onBackPressed();
        about.windowFocusChanged(false).pause().stop();
        ActivityController<TermsOfServiceActivity> terms = Robolectric.buildActivity(TermsOfServiceActivity.class).setup().windowFocusChanged(true);
        idle(1);
        // Leaving by back and then showing the terms screen must not count as coming back to the
        // foreground.
        assertEquals(0, events("App comes to foreground"));

        // Home: the launcher comes to the front and the app's process keeps only its service.
        ActivityManager.RunningAppProcessInfo process = ((ActivityManager) terms.get().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().get(0);
        // The first stop happens while the process importance is SERVICE and the restart while it
        // is FOREGROUND. That pair is the single background and foreground change the counts below
        // expect.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        terms.windowFocusChanged(false).pause().stop();
        idle(1);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        terms.restart().resume().windowFocusChanged(true);
        idle(1);
        // Leaving through the title image to the search screen must add no further background
        // event, so both counts stay at 1.
        terms.get().findViewById(R.id.title_image).performClick();
        terms.windowFocusChanged(false).pause().stop();
        idle(1);
        assertEquals(1, events("App goes to background"));
        assertEquals(1, events("App comes to foreground"));
    }

    /** The search screen of a later start, its start-up work done. */
    private static void idleSearchScreen() {
        // Grants storage and fine location, writes false for both start flags, sets the gallery
        // flags, clears popupFlag, builds the search screen with an empty intent and idles 3 s.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstStart3", false).putBoolean("firstStart2", false).commit();
        AppConstant.initialgalleryLoading = AppConstant.galleryCache = true;
        AppConstant.popupFlag = false;
        Robolectric.buildActivity(SearchScreenActivity.class, new Intent()).setup();
        idle(3);
    }

    @Test
    public void twentyIdleSecondsOnTheSearchScreenShowTheTutorialUntilDontShowAgain() throws Exception {
        idleSearchScreen();
        // Moving lastUsed 21 s back makes the screen look idle for longer than 20 s; await then
        // polls until the tutorial shows.
        Waiter.lastUsed = System.currentTimeMillis() - 21000;
        await(() -> AppConstant.gifPopup.isShowing());
        Dialog tutorial = AppConstant.gifPopup;

        // A check the waiter began before the show still sees the long idle time and posts one
        // more show; the tap comes once the waiter has begun a check after the show.
        Thread.sleep(2000);
        // An idle time between 0 and 20000 shows that the waiter has measured again after the
        // show, so the extra show it posted earlier is due. idle(0) then runs it while the dialog
        // is still up.
        await(() -> Waiter.idle > 0 && Waiter.idle < 20000);
        idle(0);
        assertTrue(tutorial.isShowing());
        tutorial.findViewById(R.id.btnDontShowAgain).performClick();
        // Don't show again dismisses the tutorial at once.
        assertFalse(tutorial.isShowing());
        idle(0); // the dismiss listener restarts the idle count
        Waiter.lastUsed = System.currentTimeMillis() - 21000;
        // After a second long idle the waiter must stop rather than show again, and running what
        // is due leaves the dialog hidden.
        await(() -> Waiter.stop);
        idle(0);
        assertFalse(tutorial.isShowing());
    }

    @Test
    public void aTutorialThatFailsToShowWaitsAnotherFullPeriod() throws Exception {
        idleSearchScreen();
        // With no dialog to show, the test passes only once lastUsed is set to within the last 20
        // s, that is, once the waiter restarts its count.
        AppConstant.gifPopup = null; // not there to show
        Waiter.lastUsed = System.currentTimeMillis() - 21000;
        await(() -> System.currentTimeMillis() - Waiter.lastUsed < 20000);
    }

    @Test
    public void aHomeScreenLeftByGoIsNotKeptByItsDots() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstStart3", false).putBoolean("firstStart2", false).commit();
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        // Only a weak reference to the home screen is kept, and clearing controller drops the last
        // strong reference the test holds.
        WeakReference<HomeScreenActivity> home = new WeakReference<HomeScreenActivity>(controller.get());
        controller.get().findViewById(R.id.goBtn).performClick();
        // The search screen is built from the intent that Go started, as the app would build it.
        Robolectric.buildActivity(SearchScreenActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup();
        controller.pause().stop().destroy();
        controller = null;
        idle(3);
        // Runs the collector up to 50 times, 20 ms apart, about a second in all. A home screen
        // still reachable after that fails the assertion.
        for (int i = 0; i < 50 && home.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(home.get());
    }
}
