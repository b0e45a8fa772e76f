package com.welmelin.iQ.landscape;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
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

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestPhotos.ReverseGeocoder.class)
public class LandscapeBrowserTest {
    private static final double LAT = 48.8584, LON = 2.2945;
    private final Application app = RuntimeEnvironment.getApplication();
    private final PausedExecutorService tasks = new PausedExecutorService();

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        AppConstant.galleryImagesList.clear();
        LandScapeSearchActivity.selectedSet.clear();
        TestPhotos.address(LAT, LON, "Champ de Mars", "Paris");
        photo("recent.jpg", LAT, LON, 2);
        photo("older.jpg", LAT + 0.0003, LON, 60);
    }

    private static void photo(String name, double lat, double lon, int daysAgo) throws Exception {
        String when = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        TestPhotos.store(TestPhotos.jpeg(name, lat, lon, when).getAbsolutePath(), lat, lon, when);
    }

    /** Runs the main looper and the AsyncTasks' background work until neither has more to do. */
    private void settle() {
        do shadowOf(Looper.getMainLooper()).idle(); while (tasks.runAll() > 0);
    }

    private static View tile(GridView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void pick(LandScapeSearchActivity activity, int button, int position) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.popupWindow.isShowing());
        activity.popupWindow.performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog shown(Class<?> type) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (type.isInstance(dialog)) found = dialog;
        return found;
    }

    private Intent search() {
        return new Intent(app, ResultsActivity.class).putExtra("search", "Eiffel Tower")
                .putExtra("address", "Eiffel Tower, Paris").putExtra("lat", "" + LAT).putExtra("lng", "" + LON)
                .putExtra("tag", "sa").putExtra("type", "POI").putExtra("tier", "0");
    }

    @Test
    public void landscapeAfterASearchShowsItsDaysBucketsTagsAndPlaceAndSharesAndTagsTheTicked() throws Exception {
        ActivityController<ResultsActivity> results = Robolectric.buildActivity(ResultsActivity.class, search()).setup();
        settle();
        RuntimeEnvironment.setQualifiers("+land");
        results.configurationChange();
        Intent land = shadowOf(results.get()).getNextStartedActivity();
        LandScapeSearchActivity activity = Robolectric.buildActivity(LandScapeSearchActivity.class, land).setup().get();
        settle();

        LinearLayout days = (LinearLayout) activity.findViewById(R.id.ll_image);
        assertEquals(2, days.getChildCount());
        assertEquals("Champ de Mars", text(days.getChildAt(0), R.id.tv_loc_name));
        assertTrue(text(days.getChildAt(1), R.id.tv_loc_name).endsWith(" days ago"));

        GridView timeline = activity.gvTimeLine;
        assertEquals(2, timeline.getAdapter().getCount());
        tile(timeline, 0).findViewById(R.id.check).performClick();
        tile(timeline, 1).findViewById(R.id.check).performClick();
        assertEquals("Selected Count:2", ((TextView) activity.findViewById(R.id.tvCount)).getText().toString());

        activity.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());

        activity.findViewById(R.id.btnHash).performClick();
        Dialog tool = shown(HashPopupCustomTool.class);
        ((EditText) tool.findViewById(R.id.etHash)).setText("paris");
        tool.findViewById(R.id.btnHash).performClick();
        tool.findViewById(R.id.btnApply).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        pick(activity, R.id.btnTl3, 0);
        assertEquals(2, activity.gvHashtag.getAdapter().getCount());

        pick(activity, R.id.btnTl1, 1);
        ArrayList<DetailsModel> bucket = ((GridAdapterLandscapeTimeLine) timeline.getAdapter()).getDetailsModel();
        assertEquals(1, bucket.size());
        assertTrue(bucket.get(0).getImage().endsWith("older.jpg"));

        timeline.getOnItemLongClickListener().onItemLongClick(timeline, tile(timeline, 0), 0, 0);
        settle();
        Dialog sheet = shown(LongPressPopup.class);
        assertTrue(sheet.isShowing());
        assertEquals("Champ de Mars", text(sheet.getWindow().getDecorView(), R.id.tvAddr));
    }

    @Test
    @Config(qualifiers = "land")
    public void resultsOpenedOrResumedInLandscapeHandOverThisSearch() throws Exception {
        ActivityController<ResultsActivity> results = Robolectric.buildActivity(ResultsActivity.class, search()).setup();
        Intent atStart = shadowOf(results.get()).getNextStartedActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent afterLock = shadowOf(results.get()).getNextStartedActivity();
        for (Intent land : new Intent[]{atStart, afterLock}) {
            assertEquals(LandScapeSearchActivity.class.getName(), land.getComponent().getClassName());
            assertEquals("Eiffel Tower, Paris", land.getStringExtra("addr"));
            assertEquals("POI", land.getStringExtra("type"));
            assertTrue(land.getBooleanExtra("results", false));
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void aBucketPopupClosedOutsideReopensAndCloseUnticksTheBucketsTiles() throws Exception {
        LandScapeSearchActivity activity = Robolectric.buildActivity(LandScapeSearchActivity.class).setup().get();
        settle();
        activity.findViewById(R.id.btnTl3).performClick();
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
        assertFalse(((CheckBox) tile(bucket, 0).findViewById(R.id.check)).isChecked());
    }
}
