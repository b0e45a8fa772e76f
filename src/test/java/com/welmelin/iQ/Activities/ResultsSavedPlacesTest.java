/*
 * Exercises the results screen, the saved-places list on the search screen and the recent-search
 * history, using photos that TestPhotos stores at small offsets north of one fixed point. setUp
 * makes AsyncTask background work run at once on the calling thread. It also swaps Glide's URL
 * loader for one that records each URL it is asked for into urlsLoaded, and tearDown puts the HTTP
 * loader back. After building a screen, the tests call idle so posted results settle, then read
 * the views through sections and swipeDelete. Several tests save rows with one screen and read
 * them back with another in the same test.
 */
package com.welmelin.iQ.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;
import com.welmelin.iQ.R;
import com.welmelin.iQ.TestPhotos;
import com.welmelin.iQ.Utils.DatabaseHelperIQ;
import com.welmelin.iQ.Utils.GeoLocModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.Utils.RecentSearchModel;
import com.welmelin.iQ.Utils.VerifiedAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultsSavedPlacesTest {

    /**
     * The fixed point that all photos, places and searches are placed against.
     */
    private static final double LAT = 40.0, LON = -75.0;
    private static final String CLOUD = "https://photos.example.com/b.jpg";
    /**
     * Static so the anonymous loader can append to it; it is shared across tests and cleared just
     * before the one check that reads it.
     */
    private static final List<String> urlsLoaded = new ArrayList<String>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // AsyncTask background steps run synchronously when submitted; their results still go
        // through the main looper, which idle drives.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Glide's URL loader records the URLs asked for instead of downloading them.
        Glide.get(app).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl url, int width, int height) {
                        // The URL is recorded at the moment Glide asks for a fetcher for it.
                        urlsLoaded.add(url.toStringUrl());
                        return null;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    @After
    public void tearDown() {
        // Glide is a process-wide singleton, so the stock HTTP loader is registered again after
        // each test.
        Glide.get(app).register(GlideUrl.class, InputStream.class, new HttpUrlGlideUrlLoader.Factory());
    }

    /** A photo dLat degrees north of the place (0.0009 is about 100 m), taken daysAgo days ago at noon. */
    private static void photo(String path, double dLat, int daysAgo) throws Exception {
        // daysAgo * 86400000L is long arithmetic, so 10 days is 864000000 ms before now. The date
        // uses the default time zone, and the time is always noon.
        String time = new SimpleDateFormat("yyyy:MM:dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L))
                + " 12:00:00";
        // Cloud paths get no file; any other name is first written as a JPEG carrying these
        // coordinates and this time, and its absolute path is what gets stored.
        if (!path.startsWith("https://")) {
            path = TestPhotos.jpeg(path, LAT + dLat, LON, time).getAbsolutePath();
        }
        TestPhotos.store(path, LAT + dLat, LON, time);
    }

    /**
     * Ten passes of the main looper give chains of results that post further work time to finish
     * before the screen is read.
     */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Each day section on screen as "place, when: photo count" (digits as N). */
    private static List<String> sections(View view, List<String> out) {
        // Each gallery container marks one day section; its grandparent holds that section's
        // place-name and time labels.
        if (view.getId() == R.id.ll_gal_container) {
            View section = (View) view.getParent().getParent();
            // Digits become N, so "3 days ago" and "10 days ago" both read "N days ago", while
            // "Today" has no digits and stays as it is.
            out.add(((TextView) section.findViewById(R.id.tv_loc_name)).getText() + ", "
                    + ((TextView) section.findViewById(R.id.tv_time)).getText().toString().replaceAll("\\d+", "N")
                    + ": " + ((Gallery) ((ViewGroup) view).getChildAt(0)).getAdapter().getCount());
        } else if (view instanceof ViewGroup) {
            // Any other container is searched depth-first, so sections come out in screen order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sections(((ViewGroup) view).getChildAt(i), out);
            }
        }
        // Returns the list it filled, so the one-argument overload can start from an empty list.
        return out;
    }

    private static List<String> sections(ResultsActivity results) {
        return sections(results.findViewById(R.id.ll_expandable_container), new ArrayList<String>());
    }

    /** Swipes the row sideways and taps the Delete its menu shows. */
    private static void swipeDelete(ListView list, int position) {
        View row = list.getChildAt(position);
        // The touch starts 10 px inside the right edge, at the row's vertical middle, and moves
        // 300 px left over 100 ms: a horizontal drag on that one row.
        float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 300, y, 0));
        ArrayList<View> delete = new ArrayList<View>();
        row.findViewsWithText(delete, "Delete", View.FIND_VIEWS_WITH_TEXT);
        // Checks that the Delete menu's container is shown before tapping, so a swipe that did not
        // open the menu fails here instead of at a later count.
        assertEquals(View.VISIBLE, ((View) delete.get(0).getParent()).getVisibility());
        delete.get(0).performClick();
        // Lets the deletion's follow-up work finish before the caller checks counts.
        idle();
    }

    @Test
    public void placeResultsShowRingsByDayAndTheStarredPlaceReopensFromTheSavedList() throws Exception {
        // Two photos are today, 0.0003° north (one local, one cloud); one is 3 days old, 0.0009°
        // north; one is 10 days old, 0.0027° north. Their days and distances both differ.
        photo("a.jpg", 0.0003, 0);
        photo(CLOUD, 0.0003, 0);
        photo("c.jpg", 0.0009, 3);
        photo("d.jpg", 0.0027, 10);
        // A named location at the spot of today's photos gives their section the heading "Main St,
        // Springfield"; the other days have no name and show no_address_found2.
        GeoLocModel place = new GeoLocModel();
        place.setGeoLoc("Main St, Springfield");
        place.setLat(LAT + 0.0003);
        place.setLon(LON);
        new ImageDBHelperIQ(app).createGeoLocRecord(place);
        Intent intent = new Intent(app, ResultsActivity.class)
                .putExtra("lat", "" + LAT).putExtra("lng", "" + LON).putExtra("address", "Test Place")
                .putExtra("tag", "la").putExtra("search", "test place").putExtra("nearest_img", "0.02")
                .putExtra("type", "POI");
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();
        idle();
        String noAddress = app.getString(R.string.no_address_found2);
        // The first view holds today's two photos and the 3-day photo; the 10-day photo at 0.0027°
        // appears only after Show More widens the search.
        assertEquals(Arrays.asList("Main St, Springfield, Today: 2", noAddress + ", N days ago: 1"), sections(results));
        results.findViewById(R.id.btnShowMore).performClick();
        idle();
        assertEquals(Arrays.asList("Main St, Springfield, Today: 2", noAddress + ", N days ago: 1",
                noAddress + ", N days ago: 1"), sections(results));

        // A photo's tap hands the viewer this search's address, and no hashtag.
        Gallery today = (Gallery) ((ViewGroup) results.findViewById(R.id.ll_gal_container)).getChildAt(0);
        today.performItemClick(today.getAdapter().getView(0, null, today), 0, 0);
        Intent viewer = shadowOf(results).getNextStartedActivity();
        assertEquals(ImageDisplayScreenActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("Test Place", viewer.getStringExtra("address"));
        assertEquals("", viewer.getStringExtra("hashtag"));

        // Opening the results screen has already stored the search text as the newest recent
        // search.
        assertEquals("test place", new DatabaseHelperIQ(app).getAllRecentSearches().get(0).getSearchText());

        // The save (star) button stores this place with its thumbnails; idle lets the write finish
        // before the search screen reads it.
        results.findViewById(R.id.btnSaveAddImages).performClick();
        idle();
        // Cleared just before the saved list loads its thumbnails, so only that list's requests
        // are counted.
        urlsLoaded.clear();
        SearchScreenActivity search = Robolectric.buildActivity(SearchScreenActivity.class).setup().get();
        idle();
        ListView saved = (ListView) search.findViewById(R.id.list_view);
        assertEquals(1, saved.getAdapter().getCount());
        View row = saved.getChildAt(0);
        assertEquals("Test Place", ((TextView) row.findViewById(R.id.tv_custom)).getText().toString());
        // The stored type "POI" shows as "Poi" in the saved row, and the distance is the
        // nearest_img extra "0.02" followed by " miles".
        assertEquals("Poi", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("0.02 miles", ((TextView) row.findViewById(R.id.dist_to_img)).getText().toString());
        // The cloud photo among the four thumbnails loads from its URL.
        assertEquals(Arrays.asList(CLOUD), urlsLoaded);

        // The map button passes the search's latitude as a double, not the named location's offset
        // latitude.
        row.findViewById(R.id.mapBtn).performClick();
        Intent map = shadowOf(search).getNextStartedActivity();
        assertEquals(MapCustomActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(LAT, map.getDoubleExtra("lat", 0), 0);

        // A saved row reopens the results screen with tag "sa" instead of "la".
        saved.performItemClick(row, 0, 0);
        Intent reopen = shadowOf(search).getNextStartedActivity();
        assertEquals("sa", reopen.getStringExtra("tag"));
        ResultsActivity again = Robolectric.buildActivity(ResultsActivity.class, reopen).setup().get();
        idle();
        // Compared with the first screen after its Show More, so the reopened screen must show all
        // three sections without Show More.
        assertEquals(sections(results), sections(again));

        swipeDelete(saved, 0);
        assertEquals(0, saved.getAdapter().getCount());
        // Deleting the row also removes the stored address from the database.
        assertEquals(0, new DatabaseHelperIQ(app).getAllAddresses().size());
    }

    /** The results screen of a search for "Test Place" found by the words search, as a place list tap opens it. */
    private ResultsActivity results(String search) {
        // Carries no nearest_img extra, unlike the first test's intent.
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class, new Intent(app, ResultsActivity.class)
                .putExtra("lat", "" + LAT).putExtra("lng", "" + LON).putExtra("address", "Test Place")
                .putExtra("tag", "la").putExtra("search", search).putExtra("type", "POI")).setup().get();
        idle();
        return results;
    }

    @Test
    public void aDayBeforeAClockChangeCountsItsWholeDays() throws Exception {
        ZoneId zone = TestPhotos.zoneAfterClockForward();
        // The day is a week before the date just ahead of the zone's most recent clock change, so
        // the span from that day's noon to now crosses the change and contains a day that is not
        // 24 hours long.
        LocalDate day = zone.getRules().previousTransition(Instant.now()).getDateTimeBefore().toLocalDate().minusDays(7);
        TimeZone before = TimeZone.getDefault();
        // The app and LocalDate.now(zone) must see the same zone; the earlier default is restored
        // in finally.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        try {
            String when = day.format(DateTimeFormatter.ofPattern("yyyy:MM:dd")) + " 12:00:00";
            TestPhotos.store(TestPhotos.jpeg("a.jpg", LAT + 0.0003, LON, when).getAbsolutePath(), LAT + 0.0003, LON, when);
            View section = (View) results("test place").findViewById(R.id.ll_gal_container).getParent().getParent();
            // The expected count is calendar days between the two dates; counting elapsed 24-hour
            // blocks can come out one short across the change.
            assertEquals(ChronoUnit.DAYS.between(day, LocalDate.now(zone)) + " days ago",
                    ((TextView) section.findViewById(R.id.tv_time)).getText().toString());
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void aPlaceWhoseNearestPhotosLieInTheLastRingStopsShowMoreAtTheMaxRadius() throws Exception {
        // 0.2° north is about 22.2 km, or 13.82 miles, matching the nearest_img extra passed
        // below.
        photo("far.jpg", 0.2, 0);
        Intent intent = new Intent(app, ResultsActivity.class)
                .putExtra("lat", "" + LAT).putExtra("lng", "" + LON).putExtra("address", "Test Place")
                .putExtra("tag", "la").putExtra("search", "test place").putExtra("nearest_img", "13.82")
                .putExtra("type", "POI");
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();
        idle();
        // The dialog the screen opens on its first load is accepted with its positive button
        // before Show More is tried.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        results.findViewById(R.id.btnShowMore).performClick();
        idle();
        // The second Show More tap is expected to raise the reached-max-radius toast.
        results.findViewById(R.id.btnShowMore).performClick();
        idle();
        assertEquals(app.getString(R.string.reached_max_radius), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = TestPhotos.ReverseGeocoder.class)
    public void aDayUnderAOneLineAddressShowsThatLine() throws Exception {
        photo("a.jpg", 0.0003, 0);
        // The reverse-geocoder shadow is given a one-line address for the photo's spot, and the
        // day section must show that line whole as its heading.
        TestPhotos.address(LAT + 0.0003, LON, "1 Main St, Springfield, PA 19064, USA");
        assertEquals(Arrays.asList("1 Main St, Springfield, PA 19064, USA, Today: 1"), sections(results("test place")));
    }

    @Test
    public void aPlaceSavedUnderTwoSearchesIsStarredAgainFromTheSavedList() throws Exception {
        photo("a.jpg", 0.0003, 0);
        // The same place is starred under two search texts, one second apart.
        results("test place").findViewById(R.id.btnSaveAddImages).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a search a second later
        results("the test place").findViewById(R.id.btnSaveAddImages).performClick();
        idle();
        SearchScreenActivity search = Robolectric.buildActivity(SearchScreenActivity.class).setup().get();
        idle();
        ListView saved = (ListView) search.findViewById(R.id.list_view);
        // The first saved row is reopened and starred again; this must neither replace nor
        // duplicate either stored search, so exactly the two texts remain.
        saved.performItemClick(saved.getChildAt(0), 0, 0);
        ResultsActivity again = Robolectric.buildActivity(ResultsActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        idle();
        again.findViewById(R.id.btnSaveAddImages).performClick();
        idle();
        List<String> searches = new ArrayList<String>();
        for (VerifiedAddress row : new DatabaseHelperIQ(app).getAllAddresses()) {
            searches.add(row.getKEY_Search_Text());
        }
        // Sorted because the database's row order is not what is being checked.
        Collections.sort(searches);
        assertEquals(Arrays.asList("test place", "the test place"), searches);
    }

    @Test
    public void aPhotoGoneFromThePhoneDropsOutOfItsDaySection() throws Exception {
        photo("a.jpg", 0.0003, 0);
        photo("b.jpg", 0.0003, 0);
        photo("c.jpg", 0.0003, 0);
        // Removes the file that photo("b.jpg") wrote, while its database record stays.
        new File(app.getExternalFilesDir(null), "DCIM/b.jpg").delete();
        Gallery today = (Gallery) ((ViewGroup) results("test place").findViewById(R.id.ll_gal_container)).getChildAt(0);
        // Both the day's gallery and the image table lose the missing photo, so loading results
        // also removes its record.
        assertEquals(2, today.getAdapter().getCount());
        assertEquals(2, new ImageDBHelperIQ(app).getAllImages().size());
    }

    /** A saved place as the results screen's star stores one, saved at when ("yyyy-MM-dd HH:mm:ss"), with these thumbnails. */
    private void savedPlace(String address, String when, String... images) {
        VerifiedAddress place = new VerifiedAddress();
        place.setKEY_Address(address);
        place.setKEY_Search_Text(address);
        place.setKEY_Latitude("" + LAT);
        place.setKEY_Longitude("" + LON);
        place.setKEY_dt(when);
        place.setType("POI");
        place.setTIRE("1");
        // copyOf pads the array to four with nulls, so a place saved with one image has null
        // second to fourth thumbnails.
        images = Arrays.copyOf(images, 4);
        place.setKEY_Image_One(images[0]);
        place.setKEY_Image_Two(images[1]);
        place.setKEY_Image_Three(images[2]);
        place.setKEY_Image_Four(images[3]);
        new DatabaseHelperIQ(app).createAddressIQ(place);
    }

    @Test
    public void aSavedPlaceWithOnePhotoShowsNoThumbnailsOfTheRowItTakesOver() throws Exception {
        String[] four = new String[4];
        for (int i = 0; i < 4; i++) {
            four[i] = TestPhotos.jpeg(i + ".jpg", LAT, LON, "2024:05:01 10:00:00").getAbsolutePath();
        }
        // Saved a day later, "Four Photos" is the first row, so deleting row 0 makes "One Photo"
        // take over that row.
        savedPlace("Four Photos", "2024-05-02 10:00:00", four);
        savedPlace("One Photo", "2024-05-01 10:00:00", four[0]);
        SearchScreenActivity search = Robolectric.buildActivity(SearchScreenActivity.class).setup().get();
        idle();
        ListView saved = (ListView) search.findViewById(R.id.list_view);
        swipeDelete(saved, 0);
        View row = saved.getChildAt(0);
        assertEquals("One Photo", ((TextView) row.findViewById(R.id.tv_custom)).getText().toString());
        // The row view reused for "One Photo" must have slots 2 to 4 empty, not holding the
        // deleted place's images.
        for (int slot : new int[]{R.id.iv_custom2, R.id.iv_custom3, R.id.iv_custom4}) {
            assertNull(((ImageView) row.findViewById(slot)).getDrawable());
        }
    }

    @Test
    @Config(shadows = TestPhotos.ReverseGeocoder.class)
    public void resultsForTheCurrentLocationHeadTheirOneLineAddress() throws Exception {
        photo("a.jpg", 0.0003, 0);
        TestPhotos.address(LAT, LON, "Main St");
        // The current-location flow passes only coordinates, with tag "saloc" and type
        // "currentLoc"; the heading comes from reverse-geocoding the search point itself.
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class, new Intent(app, ResultsActivity.class)
                .putExtra("lat", "" + LAT).putExtra("lng", "" + LON).putExtra("tag", "saloc").putExtra("type", "currentLoc"))
                .setup().get();
        idle();
        assertEquals("Main St", ((TextView) results.findViewById(R.id.locationTextView)).getText().toString());
    }

    /** A recent search made today at time ("HH:mm:ss"), stored as the results screen stores one. */
    private static void recentSearch(String text, String time) {
        RecentSearchModel model = new RecentSearchModel();
        model.setSearchText(text);
        // MMM follows the default locale; the date part is today in the default zone, followed
        // directly by the given time.
        model.setDate(new SimpleDateFormat("MMM dd yyyy,").format(new Date()) + time);
        model.setLat("" + LAT);
        model.setLon("" + LON);
        new DatabaseHelperIQ(RuntimeEnvironment.getApplication()).createRecentSerchResults(model);
    }

    @Test
    public void historyListsSearchesNewestFirstByTimeOfDayWithCountsAndSwipeDeletesOne() throws Exception {
        photo(CLOUD, 0.0003, 1);
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is 15:xx now, so the results screen records an afternoon search.
        int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // GMT offsets above +14 do not exist, so such an offset wraps back a day. At 00:xx UTC the
        // offset 15 becomes GMT-9, where it is 15:xx the day before; otherwise offsets run from 15
        // - 23 = -8 up to 15.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
        RecentSearchsActivity history;
        try {
            // Both earlier searches are stored as today in the shifted zone, before the results
            // screen records "afternoon" at 15:xx.
            recentSearch("morning", "09:42:55");
            recentSearch("noon", "12:30:00");
            Robolectric.buildActivity(ResultsActivity.class, new Intent(app, ResultsActivity.class)
                    .putExtra("lat", "" + LAT).putExtra("lng", "" + LON).putExtra("address", "Test Place")
                    .putExtra("tag", "la").putExtra("search", "afternoon").putExtra("type", "POI")).setup();
            idle();
            history = Robolectric.buildActivity(RecentSearchsActivity.class).setup().get();
            idle();
        } finally {
            // Restored before the assertions, once the history screen has already read its rows.
            TimeZone.setDefault(zone);
        }
        ListView list = (ListView) history.findViewById(R.id.recentListView);
        List<String> headings = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            headings.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_heading)).getText().toString());
        }
        // Newest first by time of day: 15:xx, then 12:30:00, then 09:42:55.
        assertEquals(Arrays.asList("afternoon", "noon", "morning"), headings);
        // The one result is the cloud photo from a day ago, 0.0003° from the point.
        assertEquals("1 Results", ((TextView) list.getChildAt(0).findViewById(R.id.tv_res)).getText().toString());

        // Tapping a history row reruns its text through the place list, not the results screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent again = shadowOf(history).getNextStartedActivity();
        assertEquals(LocationVerificationActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("noon", again.getStringExtra("search"));

        // Swipe-deleting the top row removes it from both the list and the database.
        swipeDelete(list, 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, new DatabaseHelperIQ(history).getAllRecentSearches().size());
    }

    @Test
    public void aHistorySearchRunAgainAndThenSwipeDeletedLeavesNoRecentSuggestion() throws Exception {
        photo(CLOUD, 0.0003, 1);
        recentSearch("noon", "12:30:00");
        // The history screen loads its rows before the search is run again.
        RecentSearchsActivity history = Robolectric.buildActivity(RecentSearchsActivity.class).setup().get();
        idle();
        // Tapped in the history, the search runs again and is stored with a new time.
        Robolectric.buildActivity(ResultsActivity.class, new Intent(app, ResultsActivity.class)
                .putExtra("lat", "" + LAT).putExtra("lng", "" + LON).putExtra("address", "Test Place")
                .putExtra("tag", "la").putExtra("search", "noon").putExtra("type", "POI")).setup();
        idle();
        assertEquals("noon", new DatabaseHelperIQ(app).getAllRecentPrevNew().get(0).getRecent());

        // Row 0 is the entry the history loaded before the rerun; deleting it must leave no "noon"
        // among the recent suggestions, including the one the rerun stored.
        swipeDelete((ListView) history.findViewById(R.id.recentListView), 0);
        assertEquals(0, new DatabaseHelperIQ(app).getAllRecentPrevNew().size());
    }
}
