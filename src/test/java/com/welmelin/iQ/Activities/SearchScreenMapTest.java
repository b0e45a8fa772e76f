/*
 * Robolectric tests that drive the search screen. The first test starts from the splash screen
 * with a fixed last known location, registered addresses and stored geotagged photos, then checks
 * the current-location address, the nearby-photos popup and the results it opens, the marker's
 * info window, a long press on the map and the web search it leads to. Other tests repeat the long
 * press under a German locale, check the permission request and the Play services redirect at
 * start, and check web search encoding and load errors. The static helpers settle, press and text
 * are shared by all tests, and each test sets the app's permissions, preferences and location
 * before it creates an activity.
 */
package com.welmelin.iQ.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welmelin.iQ.R;
import com.welmelin.iQ.TestPhotos;
import com.welmelin.iQ.Utils.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import places.PlacesServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestPhotos.ReverseGeocoder.class)
public class SearchScreenMapTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper while the app's AsyncTasks work on their own threads. */
    static void settle(int ms) throws InterruptedException {
        // Runs ms / 50 rounds, so settle(3000) runs 60 rounds and moves the looper clock 3 s,
        // while real time moves only about 0.3 s. A remainder under 50 is dropped, so settle(40)
        // does nothing. The short real sleep in each round lets worker threads finish, so that the
        // next idle can run what they post.
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** A finger on the screen at (x, y) of target, down for holdMs. */
    static void press(View target, float x, float y, int holdMs) {
        // The event goes to the root view, so the target's offset in the window turns (x, y) into
        // window coordinates. Whatever view lies on top at that point gets the touch, such as an
        // info window drawn over the map.
        int[] at = new int[2];
        target.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // DOWN and then UP share one downTime, so they form a single gesture. The looper idles
        // holdMs after each event: with 800 the finger stays down 800 ms of looper time, long
        // enough for a long press, and with 0 the gesture is a tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
            target.getRootView().dispatchTouchEvent(e);
            // Returns the event to MotionEvent's pool once it has been dispatched.
            e.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        }
    }

    private static String text(Activity activity, int id) {
        // Throws if the id has no view in the activity or the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void locationAddressLongPressInfoWindowAndLaunchPopup() throws Exception {
        // Grants all three permissions up front. The third test shows that a missing permission
        // makes the screen start a permission request instead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // commit() writes synchronously, so the activities created next already read false for
        // both flags.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstStart", false).putBoolean("firstStart3", false).commit();
        AppConstant.firstLoading = false;
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.4220);
        here.setLongitude(-122.0841);
        // The fix matches the first address registered below, so the lookup for the current
        // location finds it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        TestPhotos.address(37.4220, -122.0841, "1600 Amphitheatre Pkwy", "Mountain View");
        // This address is 0.0020 degrees of latitude north of the fix, about 222 m, which the long
        // press below aims at.
        TestPhotos.address(37.4240, -122.0841, "100 North St", "Northtown, CA 94043", "USA");
        // Photo a is 0.0005 degrees north of the fix, b is 0.0009 degrees west and c is 0.078
        // degrees north, several kilometres away. The popup's count of 2 shows that c is not
        // counted as near.
        TestPhotos.store(TestPhotos.jpeg("a.jpg", 37.4225, -122.0841, "2020:05:01 10:00:00").getPath(), 37.4225, -122.0841, "2020:05:01 10:00:00");
        TestPhotos.store(TestPhotos.jpeg("b.jpg", 37.4220, -122.0850, "2020:05:02 10:00:00").getPath(), 37.4220, -122.0850, "2020:05:02 10:00:00");
        TestPhotos.store(TestPhotos.jpeg("c.jpg", 37.5000, -122.0841, "2020:05:03 10:00:00").getPath(), 37.5000, -122.0841, "2020:05:03 10:00:00");

        Activity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // Four seconds of looper time let the splash screen start its next activity. That intent
        // builds the search screen, so it gets the same extras it would get in the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        SearchScreenActivity search = Robolectric.buildActivity(SearchScreenActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        settle(3000);
        TestPhotos.await(() -> !text(search, R.id.tvCurrentLoc).isEmpty()); // the address's lookup
        // The delta of 0 requires the exact latitude of the last known fix.
        assertEquals(37.4220, AppConstant.lat, 0);
        // The address line and the locality are joined with a comma and a space.
        assertEquals("1600 Amphitheatre Pkwy, Mountain View", text(search, R.id.tvCurrentLoc));

        // The latest dialog here is the nearby-photos popup shown after start-up.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("You have taken 2 photos around here...!!", ((TextView) popup.findViewById(R.id.dialog_info)).getText());
        popup.findViewById(R.id.view).performClick();
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("saloc", results.getStringExtra("tag"));
        assertEquals("currentLoc", results.getStringExtra("type"));
        // The double 37.4220 prints as "37.422", so the extra holds Java's shortest string form of
        // it.
        assertEquals("37.422", results.getStringExtra("lat"));

        // The marker stands at the location, in the middle of the map.
        View map = search.findViewById(R.id.map);
        press(map, map.getWidth() / 2f, map.getHeight() / 2f, 0);
        // At the fix itself the distance is 0, and the window joins address and locality with a
        // bare comma, unlike the current-location box.
        assertEquals("0.0 feet", text(search, R.id.tv_miles));
        assertEquals("1600 Amphitheatre Pkwy,Mountain View", text(search, R.id.tv_address));
        press(search.findViewById(R.id.close), 5, 5, 0);
        // After close, the info window's views are no longer in the activity.
        assertNull(search.findViewById(R.id.tv_address));

        // A long press about 220 m north puts its address in both boxes and the marker there.
        press(map, map.getWidth() / 2f, map.getHeight() / 2f - 117, 800);
        // The three address parts are joined with single spaces in both search boxes.
        assertEquals("100 North St Northtown, CA 94043 USA", text(search, R.id.inputSearch));
        assertEquals("100 North St Northtown, CA 94043 USA", text(search, R.id.inputSearch1));
        press(map, map.getWidth() / 2f, map.getHeight() / 2f, 0);
        // The tap at the centre now hits the moved marker, whose window reports its distance from
        // the current location in feet with two decimals.
        assertEquals("725.99 feet", text(search, R.id.tv_miles));
        assertEquals("100 North St Northtown, CA 94043 USA", text(search, R.id.tv_address));

        press(search.findViewById(R.id.btn_web), 5, 5, 0);
        Intent web = shadowOf(search).getNextStartedActivity();
        assertEquals("100 North St Northtown, CA 94043 USA", web.getStringExtra("web_url"));
        // The web button starts exactly one activity, and the raw address rides in web_url without
        // encoding.
        assertNull(shadowOf(search).getNextStartedActivity());
        WebViewActivity webView = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // Spaces become '+' while the commas stay as they are.
        assertEquals("https://www.google.com/search?q=100+North+St+Northtown,+CA+94043+USA",
                shadowOf((WebView) webView.findViewById(R.id.wv_webview_activity)).getLastLoadedUrl());
    }

    @Test
    public void longPressGetsAOneLineAddressAndFeetWhereTheDecimalSeparatorIsAComma() throws Exception {
        // The default locale is saved and restored in finally, so later tests do not run under
        // GERMANY. GERMANY uses a comma as decimal separator, yet the expected distance below
        // still has a dot.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        PlacesServer places = new PlacesServer(); // the long press's text asks it for suggestions
        // The local server's address replaces the maps API base for this test, and finally stops
        // the server.
        AppConstant.mapsApiBase = places.start();
        try {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstStart", false).putBoolean("firstStart3", false).commit();
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(37.4220);
            here.setLongitude(-122.0841);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            // The address is registered as one line and must reach the box unchanged, commas
            // included.
            TestPhotos.address(37.4240, -122.0841, "100 North St, Northtown, CA 94043, USA");
            SearchScreenActivity search = Robolectric.setupActivity(SearchScreenActivity.class);
            settle(3000);
            // A long press about 220 m north: a one-line address, distance in feet.
            View map = search.findViewById(R.id.map);
            press(map, map.getWidth() / 2f, map.getHeight() / 2f - 117, 800);
            assertEquals("100 North St, Northtown, CA 94043, USA", text(search, R.id.inputSearch));
            press(map, map.getWidth() / 2f, map.getHeight() / 2f, 0);
            assertEquals("725.99 feet", text(search, R.id.tv_miles));
        } finally {
            places.stop();
            Locale.setDefault(locale);
        }
    }

    @Test
    public void startAsksForTheMissingPermissionsAtOnceAndLeavesForAPlayServicesUpdate() {
        // Only storage is granted, so the one request intent must list the two missing
        // permissions, camera first and then fine location.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstStart", false).putBoolean("firstStart3", false).commit();
        SearchScreenActivity search = Robolectric.setupActivity(SearchScreenActivity.class);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(search).getNextStartedActivity().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 1;
        // A Play services package with versionCode 1 makes the next start open its market page and
        // finish the screen.
        shadowOf(app.getPackageManager()).installPackage(gms);
        SearchScreenActivity outdated = Robolectric.setupActivity(SearchScreenActivity.class);
        assertEquals("market://details?id=com.google.android.gms", shadowOf(outdated).getNextStartedActivity().getDataString());
        assertTrue(outdated.isFinishing());
    }

    @Test
    public void webSearchKeepsTheReservedCharactersOfTheAddressAndSaysWhyAPageFails() {
        Intent web = new Intent(app, WebViewActivity.class).putExtra("web_url", "SE Water Ave & SE Salmon St #2");
        WebViewActivity webView = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView page = (WebView) webView.findViewById(R.id.wv_webview_activity);
        // '&' and '#' are reserved in a URL, so they must become %26 and %23. Left as they are,
        // '&' would split the query and '#' would start a fragment.
        assertEquals("https://www.google.com/search?q=SE+Water+Ave+%26+SE+Salmon+St+%232", shadowOf(page).getLastLoadedUrl());
        // A page that fails to load says why.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", null);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }
}
