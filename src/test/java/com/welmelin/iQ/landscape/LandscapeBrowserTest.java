/*
 * Robolectric tests of the landscape photo browser: each test stores JPEGs and database rows
 * through TestPhotos, opens LandScapeSearchActivity directly or from the intent ResultsActivity
 * starts in landscape, then drives its buttons, popups and grids and checks what they show.
 * AsyncTask background work is held on a paused executor, so settle() alternates between the main
 * looper and those tasks until both are drained. The static lists the activity shares are cleared
 * in setUp so one test's picks do not carry into the next. The geocoder shadow answers every
 * Geocoder with the nearest address registered in the test.
 */
package com.welmelin.iQ.landscape;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmelin.iQ.Activities.ResultsActivity;
import com.welmelin.iQ.Activities.popup.HashPopupCustomTool;
import com.welmelin.iQ.R;
import com.welmelin.iQ.TestPhotos;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.Utils.ImgHashModel;
import com.welmelin.iQ.Utils.TagModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.zone.ZoneOffsetTransition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestPhotos.ReverseGeocoder.class)
public class LandscapeBrowserTest {
    /**
     * The point the setUp photos and geocoder address sit at; older.jpg lies 0.0003° of latitude
     * north, about 33 m, well inside the shadow geocoder's 1 km radius.
     */
    private static final double LAT = 48.8584, LON = 2.2945;
    /**
     * Same 19-character shape as "yyyy:MM:dd HH:mm:ss", with spaces where the digits would be.
     */
    private static final String BLANK = "    :  :     :  :  ";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds each AsyncTask's background work until runAll is called, so it runs on the test thread
     * at a known point.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();

    @Before
    public void setUp() throws Exception {
        // Must come before any activity starts; a task queued earlier would run on the real
        // executor and race the assertions.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Granted up front so the activities' permission checks pass instead of stopping at a
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        AppConstant.galleryImagesList.clear();
        LandScapeSearchActivity.selectedSet.clear();
        // Two lines, so the header reads "Champ de Mars,Paris" and the long-press sheet "Champ de
        // Mars, Paris"; TestPhotos makes the last line the locality.
        TestPhotos.address(LAT, LON, "Champ de Mars", "Paris");
        // Two photos 58 days apart at nearly the same point give the two day groups the first test
        // expects.
        photo("recent.jpg", LAT, LON, 2);
        photo("older.jpg", LAT + 0.0003, LON, 60);
    }

    private static void photo(String name, double lat, double lon, int daysAgo) throws Exception {
        // The L keeps the product a long: 60 days × 86400000 ms is 5,184,000,000, past the int
        // limit of 2,147,483,647. The date is formatted in the JVM's default zone, so a test that
        // changes the zone before calling this gets local times in that zone.
        String when = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        TestPhotos.store(TestPhotos.jpeg(name, lat, lon, when).getAbsolutePath(), lat, lon, when);
    }

    /** Stores a photo whose EXIF date is left blank, as cameras without a clock write it. */
    private void blankDated(String name, double lat, double lon) throws Exception {
        // Unlike TestPhotos.store, no date or millisecond time is set, so the row carries only the
        // blank EXIF string.
        DetailsModel photo = new DetailsModel();
        photo.setImage(TestPhotos.jpeg(name, lat, lon, BLANK).getAbsolutePath());
        photo.setLatitude(lat);
        photo.setLongitude(lon);
        photo.setDateTime(BLANK);
        ImageDBHelperIQ db = new ImageDBHelperIQ(app);
        db.checkImage(photo);
        db.closeDB();
    }

    /** Runs the main looper and the AsyncTasks' background work until neither has more to do. */
    private void settle() {
        // Idle runs first so posted work can queue tasks; each finished task posts its result back
        // to the looper, which may queue more, so the loop repeats until runAll finds nothing
        // left.
        do shadowOf(Looper.getMainLooper()).idle(); while (tasks.runAll() > 0);
    }

    private static View tile(GridView grid, int position) {
        // Idling lets the grid lay out its children before one is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only the views on screen, so the adapter position is offset by the
        // first visible one.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void pick(LandScapeSearchActivity activity, int button, int position) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Fails here if the button did not open the popup, before an item click is sent to a
        // closed window.
        assertTrue(activity.popupWindow.isShowing());
        activity.popupWindow.performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog shown(Class<?> type) {
        Dialog found = null;
        // Keeps the last match, so a dialog opened again yields its newest instance.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (type.isInstance(dialog)) found = dialog;
        return found;
    }

    private Intent search() {
        // lat and lng go as strings, as "" + LAT gives, not as doubles.
        return new Intent(app, ResultsActivity.class).putExtra("search", "Eiffel Tower")
                .putExtra("address", "Eiffel Tower, Paris").putExtra("lat", "" + LAT).putExtra("lng", "" + LON)
                .putExtra("tag", "sa").putExtra("type", "POI").putExtra("tier", "0");
    }

    @Test
    public void landscapeAfterASearchShowsItsDaysBucketsTagsAndPlaceAndSharesAndTagsTheTicked() throws Exception {
        ActivityController<ResultsActivity> results = Robolectric.buildActivity(ResultsActivity.class, search()).setup();
        settle();
        // Switching to landscape and applying the configuration change is what makes
        // ResultsActivity start the landscape browser.
        RuntimeEnvironment.setQualifiers("+land");
        results.configurationChange();
        // Robolectric only records the started intent, so the test builds the landscape activity
        // from it.
        Intent land = shadowOf(results.get()).getNextStartedActivity();
        LandScapeSearchActivity activity = Robolectric.buildActivity(LandScapeSearchActivity.class, land).setup().get();
        settle();

        LinearLayout days = (LinearLayout) activity.findViewById(R.id.ll_image);
        assertEquals(2, days.getChildCount());
        // The newer group is headed by the place; the older one by its age in days.
        assertEquals("Champ de Mars,Paris", text(days.getChildAt(0), R.id.tv_loc_name));
        assertTrue(text(days.getChildAt(1), R.id.tv_loc_name).endsWith(" days ago"));

        GridView timeline = activity.gvTimeLine;
        assertEquals(2, timeline.getAdapter().getCount());
        tile(timeline, 0).findViewById(R.id.check).performClick();
        tile(timeline, 1).findViewById(R.id.check).performClick();
        // Ticking both tiles must be reflected in the count label.
        assertEquals("Selected Count:2", ((TextView) activity.findViewById(R.id.tvCount)).getText().toString());

        activity.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Both ticked photos go out as one multi-item share.
        assertEquals(2, uris.size());

        activity.findViewById(R.id.btnHash).performClick();
        // The tool is a dialog; typing a tag, adding it and applying attaches it to the ticked
        // photos.
        Dialog tool = shown(HashPopupCustomTool.class);
        ((EditText) tool.findViewById(R.id.etHash)).setText("paris");
        tool.findViewById(R.id.btnHash).performClick();
        tool.findViewById(R.id.btnApply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnHash).performClick();
        // Reopening the tool and pressing back must clear the shared popup flag.
        shown(HashPopupCustomTool.class).onBackPressed();
        assertFalse(AppConstant.popupFlag);

        pick(activity, R.id.btnTl3, 0);
        // Two tiles in the tag grid, as many as photos were tagged above.
        assertEquals(2, activity.gvHashtag.getAdapter().getCount());

        pick(activity, R.id.btnTl1, 1);
        // Picking the second entry of the btnTl1 popup swaps the timeline adapter for that bucket,
        // which holds only the 60-day-old photo.
        ArrayList<DetailsModel> bucket = ((GridAdapterLandscapeTimeLine) timeline.getAdapter()).getDetailsModel();
        assertEquals(1, bucket.size());
        assertTrue(bucket.get(0).getImage().endsWith("older.jpg"));

        // The listener is called directly, as a long press would.
        timeline.getOnItemLongClickListener().onItemLongClick(timeline, tile(timeline, 0), 0, 0);
        // The sheet's address only appears once the background work started by the long press is
        // done.
        settle();
        Dialog sheet = shown(LongPressPopup.class);
        assertTrue(sheet.isShowing());
        assertEquals("Champ de Mars, Paris", text(sheet.getWindow().getDecorView(), R.id.tvAddr));
    }

    @Test
    @Config(qualifiers = "land")
    public void resultsOpenedOrResumedInLandscapeHandOverThisSearch() throws Exception {
        ActivityController<ResultsActivity> results = Robolectric.buildActivity(ResultsActivity.class, search()).setup();
        Intent atStart = shadowOf(results.get()).getNextStartedActivity();
        // The second handover comes only after the looper's clock has moved 3 s on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent afterLock = shadowOf(results.get()).getNextStartedActivity();
        for (Intent land : new Intent[]{atStart, afterLock}) {
            assertEquals(LandScapeSearchActivity.class.getName(), land.getComponent().getClassName());
            assertEquals("Eiffel Tower, Paris", land.getStringExtra("addr"));
            assertEquals("POI", land.getStringExtra("type"));
            // Both intents must carry the search's address and type and mark that they come from
            // results.
            assertTrue(land.getBooleanExtra("results", false));
        }
        // Left within the 2 s lock of a later resume, it hands over nothing.
        results.pause().resume();
        // Drops the intent the resume started so the next check sees only what comes after the
        // pause.
        shadowOf(results.get()).clearNextStartedActivities(); // its permission request
        results.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Null means no handover followed a pause made inside the lock.
        assertNull(shadowOf(results.get()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "land")
    public void aBucketPopupClosedOutsideReopensAndCloseUnticksTheBucketsTiles() throws Exception {
        // Built with no extras, so it browses all stored photos.
        LandScapeSearchActivity activity = Robolectric.buildActivity(LandScapeSearchActivity.class).setup().get();
        settle();
        activity.findViewById(R.id.btnTl3).performClick();
        // Dismissing from outside must leave the button able to open the popup again.
        activity.popupWindow.dismiss();
        activity.findViewById(R.id.btnTl3).performClick();
        assertTrue(activity.popupWindow.isShowing());
        activity.popupWindow.dismiss();
        pick(activity, R.id.btnTl1, 0);
        activity.popupWindow.dismiss();
        pick(activity, R.id.btnTl1, 1);
        GridView bucket = activity.gvTimeLine;
        assertEquals(1, bucket.getAdapter().getCount());
        tile(bucket, 0).findViewById(R.id.check).performClick();
        assertTrue(((CheckBox) tile(bucket, 0).findViewById(R.id.check)).isChecked());
        activity.findViewById(R.id.btnClose).performClick();
        // Close must untick the bucket tile that was ticked just before.
        assertFalse(((CheckBox) tile(bucket, 0).findViewById(R.id.check)).isChecked());
    }

    @Test
    @Config(qualifiers = "land")
    public void aPlacesDaysRunNewestFirstUnderItsWholeAddressAndCountWholeDaysOverAClockChangeBesideTheWholeTimeline() throws Exception {
        // The phone's zone has put its clocks forward since the older photo.
        ZoneId zone = TestPhotos.zoneAfterClockForward();
        // The most recent transition of this zone, which zoneAfterClockForward guarantees is a
        // clocks-forward gap.
        ZoneOffsetTransition forward = zone.getRules().previousTransition(Instant.now());
        TimeZone before = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is restored in finally even when an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        try {
            // 0.02° of latitude is about 2.2 km north, past the 1 km radius of the setUp address,
            // so these photos geocode to "Trocadero" alone.
            double lat = LAT + 0.02, lon = LON;
            TestPhotos.address(lat, lon, "Trocadero");
            // A week before the change, at noon so the time is never in the skipped hour; the span
            // to today then holds one 23-hour day.
            LocalDateTime weekBefore = forward.getDateTimeBefore().minusDays(7).withHour(12);
            String when = weekBefore.format(DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss"));
            TestPhotos.store(TestPhotos.jpeg("before.jpg", lat + 0.0002, lon, when).getAbsolutePath(), lat + 0.0002, lon, when);
            blankDated("blank.jpg", lat + 0.0002, lon);
            photo("yesterday.jpg", lat + 0.0002, lon, 1);

            Intent place = new Intent(app, LandScapeSearchActivity.class).putExtra("lat", lat).putExtra("lon", lon);
            LandScapeSearchActivity activity = Robolectric.buildActivity(LandScapeSearchActivity.class, place).setup().get();
            settle();

            LinearLayout days = (LinearLayout) activity.findViewById(R.id.ll_image).findViewById(R.id.ll_expandable_container);
            List<String> headers = new ArrayList<>();
            for (int i = 0; i < days.getChildCount(); i++)
                headers.add(text(days.getChildAt(i), R.id.tv_loc_name));
            // Counts calendar dates in the zone, so the 23-hour day still counts as a whole day;
            // dividing elapsed milliseconds by 86400000 would come out one short.
            long daysAgo = ChronoUnit.DAYS.between(weekBefore.toLocalDate(), LocalDate.now(zone));
            // Newest first: yesterday's photo under the place, the week-old one by its age, and
            // the blank-dated one under "Unknown".
            assertEquals(Arrays.asList("Trocadero", daysAgo + " days ago", "Unknown"), headers);
            // The timeline shows all five stored photos, these three plus the two from setUp, not
            // only this place's.
            assertEquals(5, activity.gvTimeLine.getAdapter().getCount());
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void aPhotoDeletedFromThePhoneDropsOutOfTheTimelineAndTagGrids() throws Exception {
        photo("fifth.jpg", LAT, LON, 5);
        photo("yesterday.jpg", LAT, LON, 1);
        ImageDBHelperIQ db = new ImageDBHelperIQ(app);
        TagModel tag = new TagModel();
        tag.setName("paris");
        // The new tag's row id, narrowed to the int the pair model takes.
        int hashId = (int) db.createHashRecord(tag);
        // Every stored photo, four here, is tagged so the tag grid starts with all of them.
        for (DetailsModel stored : db.getAllImages()) {
            ImgHashModel pair = new ImgHashModel();
            pair.setHashId(hashId);
            pair.setImageId(stored.getId());
            db.createImageHashRecord(pair);
        }
        db.closeDB();
        // Third in both grids: newest first in the timeline, as stored in the tag grid.
        assertTrue(new File(app.getExternalFilesDir(null), "DCIM/fifth.jpg").delete());

        Intent place = new Intent(app, LandScapeSearchActivity.class).putExtra("lat", LAT).putExtra("lon", LON);
        LandScapeSearchActivity activity = Robolectric.buildActivity(LandScapeSearchActivity.class, place).setup().get();
        settle();
        // Four stored, one file gone: both grids must show three.
        assertEquals(3, activity.gvTimeLine.getAdapter().getCount());
        assertEquals(3, activity.gvHashtag.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void photosWithoutAGeotagViewTakesAPhotoWithABlankDate() throws Exception {
        blankDated("blank.jpg", LAT, LON);
        // Opens the view for photos without a geotag instead of a place.
        Intent nonGeotag = new Intent(app, LandScapeSearchActivity.class).putExtra("nongeotag", true);
        LandScapeSearchActivity activity = Robolectric.buildActivity(LandScapeSearchActivity.class, nonGeotag).setup().get();
        settle();
        assertEquals(2, activity.gvTimeLine.getAdapter().getCount());
        // Two timeline tiles, one location tile, with the blank-dated photo stored beside the two
        // from setUp.
        assertEquals(1, activity.gvLocation.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void theDemoPageFailingToLoadSaysWhy() {
        LandScapeSearchActivity activity = Robolectric.buildActivity(LandScapeSearchActivity.class).setup().get();
        activity.findViewById(R.id.btnYoutubeLink).performClick();
        WebView page = (WebView) activity.findViewById(R.id.wv_webview_activity);
        // The error is sent straight to the page's client, as a failed host lookup would.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", activity.getString(R.string.iq_demo_link));
        // The toast shows the error's description as given.
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "land")
    public void backOnTheZoomPopupClosesTheBucketsPagerUnderIt() throws Exception {
        LandScapeSearchActivity activity = Robolectric.buildActivity(LandScapeSearchActivity.class).setup().get();
        settle();
        pick(activity, R.id.btnTl1, 1);
        GridView bucket = activity.gvTimeLine;
        bucket.performItemClick(tile(bucket, 0), 0, 0);
        // Clicking a bucket tile opens the full-screen pager kept in AppConstant.
        Dialog pager = AppConstant.landScapeFullScreenPopup2;
        assertTrue(pager.isShowing());
        DetailsModel shown = ((GridAdapterLandscapeTimeLine) bucket.getAdapter()).getDetailsModel().get(0);
        Dialog zoom = new LandScapeFullScreenPopupZoomable_bc(activity, shown.getImage(), shown.getId(), true, false);
        zoom.show();
        // Back on the zoom popup must close both it and the pager beneath.
        zoom.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(zoom.isShowing());
        assertFalse(pager.isShowing());
    }
}
