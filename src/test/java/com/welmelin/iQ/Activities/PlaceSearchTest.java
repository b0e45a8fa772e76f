/*
 * Drives the search flow from end to end under Robolectric. The search screen's box suggests
 * places and opens the place list. The place list shows the distance to the nearest stored photo
 * and opens the results screen. Later searches page through results, find nothing, or are made
 * offline. Each test starts a local PlacesServer whose address replaces AppConstant.mapsApiBase,
 * grants permissions and fixes the GPS location, so the app's places answers and position come
 * from the test. waitFor advances main-looper messages and real time together until a condition
 * holds. Tests that build the place list directly set AppConstant.lat and lon themselves first.
 */
package com.welmelin.iQ.Activities;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelin.iQ.R;
import com.welmelin.iQ.TestPhotos;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.ListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import places.PlacesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {

    /**
     * The Robolectric application whose shadow grants permissions and supplies the location and
     * connectivity services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The full suggestion text the tests wait for in a box's adapter before submitting a search.
     */
    private static final String PIONEER = "Pioneer Square Coffee, 701 SW Broadway, Portland, OR, USA";
    /**
     * A fresh server for each test instance; setUp starts it and tearDown stops it.
     */
    private final PlacesServer server = new PlacesServer();

    @Before
    public void setUp() throws Exception {
        // Points the app's places requests at the server just started, and is set before any
        // activity is built.
        AppConstant.mapsApiBase = server.start();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // A GPS fix close to the place coordinates 45.5189, -122.6789 that the photos below are
        // placed against.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5190);
        here.setLongitude(-122.6790);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 200 times. Each round advances the main looper by 50 ms of simulated time, then
     * sleeps 50 ms of real time so the server thread and background tasks can progress, for at
     * most about 10 s of real waiting. It ends with an assertion, so a condition never met fails
     * the test instead of passing quietly.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * Joins the box's current suggestions with '|' after each item, e.g. "A|B|". A box with no
     * adapter yet gives "", so a contains check just keeps waiting. The cast assumes the box is an
     * AutoCompleteTextView.
     */
    private static String suggestions(TextView box) {
        Adapter adapter = ((android.widget.AutoCompleteTextView) box).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            sb.append(adapter.getItem(i)).append('|');
        }
        return sb.toString();
    }

    @Test
    public void typedPlaceIsSuggestedListedWithItsNearestPhotoAndOpensItsResults() throws Exception {
        // The photo sits 0.00145° of latitude north of the place at 45.5189, about 161 m, which
        // the row shows as 527.99 feet.
        double lat = 45.5189 + 0.00145, lon = -122.6789;
        TestPhotos.store(TestPhotos.jpeg("a.jpg", lat, lon, "2024:05:01 10:00:00").getPath(), lat, lon, "2024:05:01 10:00:00");
        SearchScreenActivity home = Robolectric.buildActivity(SearchScreenActivity.class).setup().get();
        final TextView homeBox = (TextView) home.findViewById(R.id.inputSearch);
        homeBox.setText("pioneer");
        // Submitting only after the suggestion has arrived means the suggestion request has
        // finished before the search starts.
        waitFor(() -> suggestions(homeBox).contains(PIONEER));
        // The IME search action hands the typed text, not the suggestion, to the place list as the
        // "search" extra.
        homeBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("pioneer", next.getStringExtra("search"));

        // Built from the intent the home screen started, so the place list gets exactly the extras
        // the search screen set.
        LocationVerificationActivity places = Robolectric.buildActivity(LocationVerificationActivity.class, next).setup().get();
        final ListView list = (ListView) places.findViewById(R.id.list_view);
        final Button showMore = (Button) places.findViewById(R.id.btnShowMore);
        // Show More being enabled serves as the sign that the list has finished loading.
        waitFor(showMore::isEnabled);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("701 SW Broadway, Portland, OR, USA", ((TextView) row.findViewById(R.id.tv_custom)).getText().toString());
        assertEquals("POI", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        // At this distance the row shows feet; the farther photo in the locale test is shown in
        // miles.
        assertEquals("527.99 feet", ((TextView) row.findViewById(R.id.dist_to_img)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent results = shadowOf(places).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("la", results.getStringExtra("tag"));
        assertEquals("701 SW Broadway, Portland, OR, USA", results.getStringExtra("address"));
        // The lat extra is the place's coordinate, not the photo's; the distance handed on, 527.99
        // / 5280 = 0.09999 miles, is rounded to two places as 0.10.
        assertEquals("45.5189", results.getStringExtra("lat"));
        // The saved list reads this in miles: 527.99 feet.
        assertEquals("0.10", results.getStringExtra("nearest_img"));

        // The place list has its own search box, and its searches refill the same list.
        final TextView box = (TextView) places.findViewById(R.id.inputSearch);
        box.setText("Portland, OR");
        waitFor(() -> suggestions(box).contains(PIONEER));
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(showMore::isEnabled);
        // The first page of this search holds 20 places; Show More brings the last 3, and the
        // button is then gone.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, showMore.getVisibility());
        showMore.performClick();
        waitFor(showMore::isEnabled);
        assertEquals(23, list.getAdapter().getCount());
        assertEquals(View.GONE, showMore.getVisibility());

        // A search with no matches is submitted without waiting for suggestions; the screen
        // answers with the no-location alert and an empty list.
        box.setText("Nowhere Diner");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The latest dialog is null until one is shown, so it is checked for null before its
        // message is read.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && places.getString(R.string.no_loc_msg)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(0, list.getAdapter().getCount());
    }

    /** The place list for "pioneer", opened as the history screen opens it: its first row's distance text and what its tap hands on. */
    private String[] placeListDistance() throws Exception {
        LocationVerificationActivity places = Robolectric.buildActivity(LocationVerificationActivity.class, new Intent(app,
                LocationVerificationActivity.class).putExtra("arrayData", new ArrayList<ListModel>()).putExtra("search", "pioneer")).setup().get();
        final Button showMore = (Button) places.findViewById(R.id.btnShowMore);
        waitFor(showMore::isEnabled);
        ListView list = (ListView) places.findViewById(R.id.list_view);
        View row = list.getChildAt(0);
        // The row view stays the same object after the click, so its distance text is read along
        // with the started intent's extra.
        list.performItemClick(row, 0, 0);
        return new String[]{((TextView) row.findViewById(R.id.dist_to_img)).getText().toString(),
                shadowOf(places).getNextStartedActivity().getStringExtra("nearest_img")};
    }

    @Test
    public void placeListDistancesKeepADecimalPointInACommaLocale() throws Exception {
        AppConstant.lat = 45.5190; // as the search screen left it
        AppConstant.lon = -122.6790;
        // The German locale writes decimals with a comma; the earlier default is restored in
        // finally so that later tests keep their format.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // 0.0058° north is about 645 m, or 0.40 miles, so this row shows miles.
            double lat = 45.5189 + 0.0058, lon = -122.6789;
            TestPhotos.store(TestPhotos.jpeg("far.jpg", lat, lon, "2024:05:01 10:00:00").getPath(), lat, lon, "2024:05:01 10:00:00");
            // The saved list stores the handed-on distance as a number.
            assertEquals("0.40 miles|0.40", String.join("|", placeListDistance()));
            // A second, nearer photo becomes the nearest, and the first row switches to feet.
            lat = 45.5189 + 0.00145;
            TestPhotos.store(TestPhotos.jpeg("near.jpg", lat, lon, "2024:05:01 11:00:00").getPath(), lat, lon, "2024:05:01 11:00:00");
            assertEquals("527.99 feet", placeListDistance()[0]);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void eachSearchReachesThePlaceListWithItsAnswerAndKeepsItsReservedCharacters() {
        // Each task's background work runs at once; its answer waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppConstant.lat = 45.5190; // as the search screen leaves it
        AppConstant.lon = -122.6790;
        Intent intent = new Intent(app, LocationVerificationActivity.class)
                .putExtra("arrayData", new ArrayList<ListModel>()).putExtra("search", "Portland, OR");
        LocationVerificationActivity places = Robolectric.buildActivity(LocationVerificationActivity.class, intent).setup().get();
        ListView list = (ListView) places.findViewById(R.id.list_view);
        // One idle delivers the posted answer for the first page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, list.getCount());

        places.findViewById(R.id.btnShowMore).performClick();
        // Checked before idling: while the Show More answer waits on the looper, the list's own
        // count must still match its adapter.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(23, list.getCount());

        TextView box = (TextView) places.findViewById(R.id.inputSearch);
        // '&' is reserved in a URL query, and sent raw it would end the search parameter early;
        // the test expects the one place the whole text matches.
        box.setText("Ave & SE Harrison");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
    }

    @Test
    public void submittingOfflineOnlyAsksForTheNetwork() {
        SearchScreenActivity home = Robolectric.buildActivity(SearchScreenActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is marked disconnected only after the screen is set up, so the check happens
        // when the search is submitted.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        TextView box = (TextView) home.findViewById(R.id.inputSearch);
        box.setText("Pioneer");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(home.getString(R.string.check_network_connectivity),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No activity is started, so an offline search never reaches the place list.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
