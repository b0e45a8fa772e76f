/*
 * Checks how photos in the MediaStore reach the image database and come back onto the screen.
 * First starts of the search screen index each photo's path, coordinates and EXIF date-time, and
 * the gallery lists the photos newest first. Later splash and search starts drop deleted files and
 * add new ones, and a library of untagged photos brings a warning only once. Every test begins
 * with setUp, which resets the static gallery list and installs the test MediaStore. Most tests
 * wait through await, because indexing finishes after the activity is set up.
 */
package com.welmelin.iQ.Loader;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelin.iQ.Activities.SearchScreenActivity;
import com.welmelin.iQ.Activities.SplashScreenActivity;
import com.welmelin.iQ.Activities.ViewGalleryActivity;
import com.welmelin.iQ.Activities.ZoomActivity;
import com.welmelin.iQ.Activities.popup.PermissionDialogGPhotos;
import com.welmelin.iQ.R;
import com.welmelin.iQ.TestPhotos;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.welmelin.iQ.TestPhotos.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoIndexingTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Opens a fresh helper, maps each row by its image path and closes the helper again, so it can
     * be called repeatedly inside await conditions. If two rows shared a path, the later one
     * returned would replace the earlier.
     */
    private Map<String, DetailsModel> rows() {
        ImageDBHelperIQ db = new ImageDBHelperIQ(app);
        Map<String, DetailsModel> rows = new HashMap<>();
        for (DetailsModel row : db.getAllImages()) {
            rows.put(row.getImage(), row);
        }
        db.closeDB();
        return rows;
    }

    /**
     * Waits until the gallery-loading flag is set and the static list holds exactly the given
     * count, so a test storing n photos passes n.
     */
    private SearchScreenActivity firstStart(int photos) throws InterruptedException {
        SearchScreenActivity search = Robolectric.setupActivity(SearchScreenActivity.class);
        await(() -> AppConstant.initialgalleryLoading && AppConstant.galleryImagesList.size() == photos);
        return search;
    }

    @Before
    public void setUp() {
        // AppConstant's fields are static, so each test empties the gallery list and sets
        // galleryCache to true. True means the splash's gallery load has ended, as the later-start
        // test relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        AppConstant.galleryImagesList.clear();
        AppConstant.galleryCache = true;
        TestPhotos.mediaStore();
    }

    @Test
    public void photosAreIndexedShownNewestFirstAndKeptInStepWithThePhone() throws Exception {
        // Offline the search screen keeps its "View gallery" tile.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        File old = TestPhotos.jpeg("old.jpg", 48.8584, 2.2945, "2019:04:01 09:00:00");
        // The NaN coordinates give mid a photo with no position.
        File mid = TestPhotos.jpeg("mid.jpg", Double.NaN, Double.NaN, "2020:06:15 12:00:00");
        File fresh = TestPhotos.jpeg("new.jpg", 40.6892, -74.0445, "2023:01:20 18:30:00");
        // The photos are added as old, new, mid rather than in display order, so the newest-first
        // grid order cannot come from insertion order.
        TestPhotos.addToMediaStore(old, 1554109200000L);
        TestPhotos.addToMediaStore(fresh, 1674239400000L);
        TestPhotos.addToMediaStore(mid, 1592222400000L);

        SearchScreenActivity search = firstStart(3);
        Map<String, DetailsModel> rows = rows();
        assertEquals(3, rows.size());
        DetailsModel oldRow = rows.get(old.getPath()), midRow = rows.get(mid.getPath()), newRow = rows.get(fresh.getPath());
        assertEquals(48.8584, oldRow.getLatitude(), 1e-4);
        assertEquals(2.2945, oldRow.getLongitude(), 1e-4);
        // The date column holds the first ten characters of the EXIF date-time, the day part,
        // while the date-time column keeps the whole value.
        assertEquals("2019:04:01", oldRow.getDate());
        assertEquals("2019:04:01 09:00:00", oldRow.getDateTime());
        assertEquals(-74.0445, newRow.getLongitude(), 1e-4);
        // A photo without coordinates is stored with latitude and longitude of exactly 0.
        assertEquals(0, midRow.getLatitude(), 0);
        assertEquals(0, midRow.getLongitude(), 0);
        assertEquals("2020:06:15 12:00:00", midRow.getDateTime());

        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_view_gal).getVisibility());
        search.findViewById(R.id.tv_view_gallery).performClick();
        Intent galleryIntent = shadowOf(search).getNextStartedActivity();
        ViewGalleryActivity gallery = Robolectric.buildActivity(ViewGalleryActivity.class, galleryIntent).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.gridView);
        await(() -> grid.getAdapter() != null);
        shadowOf(grid).populateItems();
        // These are the expected tv_id texts for grid positions 0 to 2, newest photo first.
        int[] newestFirst = {newRow.getId(), midRow.getId(), oldRow.getId()};
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(newestFirst[i]), ((TextView) grid.getChildAt(i).findViewById(R.id.tv_id)).getText());
        }
        // Each tile shows its photo, faded in over the placeholder.
        ImageView tile = (ImageView) grid.getChildAt(0).findViewById(R.id.iv);
        // The tile's drawable becomes a TransitionDrawable once the photo has loaded over the
        // placeholder.
        await(() -> tile.getDrawable() instanceof TransitionDrawable);
        // Position 1 holds mid, the middle photo by date, so the zoom intent must carry mid's
        // path.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent zoom = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(mid.getPath(), zoom.getStringExtra("imp_path_for_zoom"));

        // The next start: the splash drops the deleted photo, the search screen adds a new one.
        assertTrue(mid.delete());
        File newer = TestPhotos.jpeg("newer.jpg", 51.5007, -0.1246, "2024:02:02 08:00:00");
        TestPhotos.addToMediaStore(newer, 1706860800000L);
        Robolectric.setupActivity(SplashScreenActivity.class);
        // The splash start alone must remove mid's row, and the search start that follows must add
        // newer.
        await(() -> !rows().containsKey(mid.getPath()));
        Robolectric.setupActivity(SearchScreenActivity.class);
        await(() -> rows().containsKey(newer.getPath()));
        assertEquals(51.5007, rows().get(newer.getPath()).getLatitude(), 1e-4);
        assertEquals(3, rows().size());
    }

    @Test
    public void mostlyUntaggedPhotosShowTheGalleryTileAndWarnOnce() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Adds five photos without coordinates, with the day digit running 1 to 5 and
            // MediaStore values 0 to 4. The single digit i + 1 fits after the "0" only while the
            // loop stays below nine.
            TestPhotos.addToMediaStore(TestPhotos.jpeg("plain" + i + ".jpg", Double.NaN, Double.NaN, "2021:03:0" + (i + 1) + " 10:00:00"), i);
        }
        SearchScreenActivity search = firstStart(5);
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_view_gal).getVisibility());
        // The latest alert must be the warning, showing the less_image_warning text.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(app.getString(R.string.less_image_warning), shadowOf(warning).getMessage());

        // Back on the Google Photos offer, as its buttons do, lets the next start past the gallery sync.
        await(() -> ShadowDialog.getLatestDialog() instanceof PermissionDialogGPhotos);
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle(); // its dismiss listener runs
        // A further start with launchSplash set shows the gallery-sync dialog, which must then
        // close by itself.
        Robolectric.buildActivity(SearchScreenActivity.class,
                new Intent(app, SearchScreenActivity.class).putExtra("launchSplash", true)).setup();
        Dialog sync = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.loading_gal_sync), ((TextView) sync.findViewById(R.id.dialog_info)).getText().toString());
        await(() -> !sync.isShowing());
        // The same AlertDialog object is still the latest one, so the second start showed no new
        // warning.
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aLaterStartWaitsForTheGalleryTheSplashIsStillLoading() throws Exception {
        // Setting firstStart3 to false makes this a later start rather than a first one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstStart3", false).commit();
        AppConstant.galleryCache = false; // the splash's gallery load has not ended yet
        Robolectric.buildActivity(SearchScreenActivity.class,
                new Intent(app, SearchScreenActivity.class).putExtra("launchSplash", true)).setup();
        Dialog sync = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.loading_gal_sync), ((TextView) sync.findViewById(R.id.dialog_info)).getText().toString());
        // The dialog must stay up while galleryCache is false. After one second the flag is set to
        // true, and the dialog must then close.
        Thread.sleep(1000); // the wait has gone round a while
        AppConstant.galleryCache = true; // as the load's end sets it
        await(() -> !sync.isShowing());
    }

    /** The phone's MediaStore, keeping each cursor it hands out. */
    public static class KeptCursors extends TestPhotos.MediaStoreProvider {
        /**
         * A copy-on-write list, so queries made off the test thread can add to it while the test
         * iterates over it.
         */
        public static final List<Cursor> cursors = new CopyOnWriteArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor cursor = super.query(uri, projection, selection, args, order);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void theFirstAndALaterStartCloseTheirMediaStoreCursors() throws Exception {
        // Registers KeptCursors under the MediaStore authority in place of the provider setUp
        // installed, so every query is recorded.
        Robolectric.setupContentProvider(KeptCursors.class, MediaStore.AUTHORITY);
        TestPhotos.addToMediaStore(TestPhotos.jpeg("one.jpg", 48.8584, 2.2945, "2019:04:01 09:00:00"), 1554109200000L);
        firstStart(1);
        Robolectric.setupActivity(SearchScreenActivity.class);
        await(() -> AppConstant.initialgalleryLoading);
        // One first start and one later start must make exactly two queries, and each of their
        // cursors must end up closed.
        assertEquals(2, KeptCursors.cursors.size());
        for (Cursor cursor : KeptCursors.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void theImageDatabaseStoresEachTitleOnceAndUpgrades() {
        ImageDBHelperIQ db = new ImageDBHelperIQ(app);
        DetailsModel photo = new DetailsModel();
        photo.setImage("/DCIM/a.jpg");
        photo.setTitle("a.jpg");
        // checkImage returns true when it stores the photo. It returns false when a row with the
        // same title already exists, even under another path, which hasImageIQ2 confirms.
        assertTrue(db.checkImage(photo));
        assertTrue(db.hasImageIQ2("/DCIM/a.jpg"));
        photo.setImage("/DCIM/copy/a.jpg"); // another path, the same title
        assertFalse(db.checkImage(photo));
        assertFalse(db.hasImageIQ2("/DCIM/copy/a.jpg"));
        // Calls onUpgrade from version 1 to 2 directly; afterwards the stored row is gone.
        db.onUpgrade(db.getWritableDatabase(), 1, 2); // as a raised DATABASE_VERSION runs it
        assertFalse(db.hasImageIQ2("/DCIM/a.jpg"));
        db.closeDB();
    }
}
