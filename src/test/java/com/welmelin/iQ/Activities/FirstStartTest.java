package com.welmelin.iQ.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.welmelin.iQ.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the splash screen and advances the main looper by 4 s of fake time so its delayed
     * posts run. Returns the activity the splash started, or null if it started none.
     */
    private Intent afterSplash() {
        Activity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartWalksTheSlidesToTheSearchScreenAndLaterStartsSkipThem() {
        // Both permissions are granted up front, so no slide waits for a permission answer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent onboarding = afterSplash();
        assertEquals(OnBoardingActivity.class.getName(), onboarding.getComponent().getClassName());
        // The first splash already writes firstStart false, before onboarding is finished.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("firstStart", true));

        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class, onboarding).setup().get();
        Button next = (Button) activity.findViewById(R.id.btnNext);
        // Three clicks step through the slides, and with permissions granted Next must stay
        // enabled after each one.
        for (int slide = 0; slide < 3; slide++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(next.isEnabled());
        }
        // A fourth click leaves onboarding for the search screen with launchSplash set.
        next.performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchScreenActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("launchSplash", false));

        // firstStart is now false in the same preferences, so a second splash skips onboarding.
        Intent later = afterSplash();
        assertEquals(SearchScreenActivity.class.getName(), later.getComponent().getClassName());
        assertTrue(later.getBooleanExtra("launchSplash", false));
    }

    @Test
    public void storageDenialKeepsNextLockedAndLaterStartsWaitForTheGrant() {
        // No permissions are granted here, so two clicks reach the slide where Next stays disabled
        // until storage access is given.
        OnBoardingActivity activity = Robolectric.setupActivity(OnBoardingActivity.class);
        Button next = (Button) activity.findViewById(R.id.btnNext);
        next.performClick();
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(next.isEnabled());
        // Disagreeing keeps Next disabled and shows an alert dialog.
        activity.findViewById(R.id.btnDisAgree).performClick();
        assertFalse(next.isEnabled());
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Request code 1 with result -1, PackageManager.PERMISSION_DENIED, is a denial and must
        // leave Next disabled.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertFalse(next.isEnabled());
        // Agree, then the permission screen closes without an answer: empty arrays, Next stays locked.
        activity.findViewById(R.id.btnAgree).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(next.isEnabled());

        // Marks onboarding as done, so this splash goes to the permission check instead of the
        // slides.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstStart", false).apply();
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Peeking leaves the request queued for the get on the next line, and keeps the intent for
        // answering it later.
        Intent request = shadowOf(splash).peekNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        // The splash stays open while it waits for an answer.
        assertFalse(splash.isFinishing());
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        // Neither a denial nor a cancelled permission screen starts anything.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(splash).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Result 0, PERMISSION_GRANTED, together with the real grant, sends the splash on to the
        // search screen.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(SearchScreenActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
