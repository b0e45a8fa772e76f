/*
 * Robolectric tests of the photo viewer path, where search results or a mode list open the paging
 * viewer, which in turn opens the zoom screen, share chooser and map screen. Setup stores two
 * photos near a fixed search point and registers reverse-geocoded addresses for them through the
 * TestPhotos shadow. It also fills the AppConstant static lists the screens read, so each test
 * starts from the state the search and splash screens would leave. Tests that switch the default
 * locale to German check that distances keep a decimal point, and restore the locale in finally.
 */
package com.welmelin.iQ.Activities;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.welmelin.iQ.R;
import com.welmelin.iQ.TestPhotos;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.landscape.LandScapeSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import places.PlacesServer;

import static com.welmelin.iQ.Activities.SearchScreenMapTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestPhotos.ReverseGeocoder.class)
public class PhotoViewerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File first;

    /**
     * Runs before each test. It clears detailsModelsSet and overwrites lat, lon and
     * galleryImagesList, but any other AppConstant field keeps whatever an earlier test set.
     */
    @Before
    public void photosNearHere() throws Exception {
        // Storage, location and camera access are all granted, so no screen stops to ask.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // Robolectric's networks have no type name, which a phone's always have.
        for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        AppConstant.lat = 37.4220; // as the search screen left it
        AppConstant.lon = -122.0841;
        AppConstant.detailsModelsSet.clear();
        // These are the addresses the reverse geocoder shadow returns for each photo's
        // coordinates.
        TestPhotos.address(37.4225, -122.0841, "1 First St", "Mountain View");
        TestPhotos.address(37.4221, -122.0850, "2 Second St", "Mountain View");
        // a.jpg lies 0.0005 degrees of latitude north of the search point, about 55.5 m, which the
        // asserts below expect as 182.06 feet.
        first = TestPhotos.jpeg("a.jpg", 37.4225, -122.0841, "2020:05:01 10:00:00");
        // Stores each photo's path, coordinates and date in the app database; b.jpg is a day newer
        // than a.jpg.
        TestPhotos.store(first.getPath(), 37.4225, -122.0841, "2020:05:01 10:00:00");
        TestPhotos.store(TestPhotos.jpeg("b.jpg", 37.4221, -122.0850, "2020:05:02 10:00:00").getPath(), 37.4221, -122.0850, "2020:05:02 10:00:00");
        AppConstant.galleryImagesList = new ImageDBHelperIQ(app).getAllImages(); // as the splash's gallery load leaves it
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first Gallery in a view tree; returns null when there is none.
     */
    private static Gallery gallery(View view) {
        if (view instanceof Gallery) return (Gallery) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Gallery g = gallery(((ViewGroup) view).getChildAt(i));
            if (g != null) return g;
        }
        return null;
    }

    /** The zoom view of a zoom screen, once it shows its photo fitted to the screen. */
    private static SubsamplingScaleImageView ready(ZoomActivity zoom) throws InterruptedException {
        SubsamplingScaleImageView image = (SubsamplingScaleImageView) zoom.findViewById(R.id.iv_zoom);
        Bitmap screen = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws into an offscreen bitmap up to 100 times, with settle(100) between draws, until
        // the view reports ready; the view is returned even if it never does.
        for (int i = 0; i < 100 && !image.isReady(); i++) {
            image.draw(new Canvas(screen));
            settle(100);
        }
        return image;
    }

    @Test
    public void resultPhotoOpensPagerZoomShareAndMap() throws Exception {
        // This screen receives its coordinates as strings.
        Intent place = new Intent(app, ResultsActivity.class).putExtra("lat", "37.4220").putExtra("lng", "-122.0841")
                .putExtra("tag", "la").putExtra("search", "Googleplex").putExtra("address", "1600 Amphitheatre Pkwy").putExtra("type", "POI");
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class, place).setup().get();
        settle(4000);
        // Day sections come newest first: the older photo's is the second.
        Gallery older = gallery(((ViewGroup) results.findViewById(R.id.ll_expandable_container)).getChildAt(1));
        older.performItemClick(older.getChildAt(0), 0, 0);
        ImageDisplayScreenActivity display = Robolectric.buildActivity(ImageDisplayScreenActivity.class,
                shadowOf(results).getNextStartedActivity()).setup().get();
        settle(2000);
        // a.jpg sits at index 1 of the viewer's list, after the newer b.jpg, and the viewer opens
        // on it.
        assertEquals(1, display.viewPager.getCurrentItem());
        View page = display.collectionPagerAdapter.getPreferencesViews().get(1);
        // The geocoder shadow's address line and locality are joined by a comma without a space.
        assertEquals("1 First St,Mountain View", text(page, R.id.textview_meta_data_details));
        assertEquals("182.06 feet", text(page, R.id.textview_miles));

        page.findViewById(R.id.custom_image_view).performClick();
        Intent zoomIntent = shadowOf(display).getNextStartedActivityForResult().intent;
        // The zoom screen is started for a result and receives the photo's file path.
        assertEquals(first.getPath(), zoomIntent.getStringExtra("imp_path_for_zoom"));
        // A camera-sized photo: the zoom view fits it to the screen, which a swipe needs.
        TestPhotos.jpeg("a.jpg", 37.4225, -122.0841, "2020:05:01 10:00:00", 2048, 1536);
        ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, zoomIntent).setup().get();
        zoom.findViewById(R.id.shareBtn).performClick();
        // Sharing starts a chooser whose wrapped intent is an ACTION_SEND carrying the photo's
        // file Uri as its stream.
        Intent send = shadowOf(zoom).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(first), send.getParcelableExtra(Intent.EXTRA_STREAM));
        SubsamplingScaleImageView image = (SubsamplingScaleImageView) zoom.findViewById(R.id.iv_zoom);
        Bitmap screen = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // This is the same wait as in ready(): keep drawing until the zoom view is ready.
        for (int i = 0; i < 100 && !image.isReady(); i++) {
            image.draw(new Canvas(screen));
            settle(100);
        }
        // A swipe to the right shows the photo before it in the pager's list.
        long t = SystemClock.uptimeMillis();
        // Seven events 50 ms apart run from x 10 to x 310 at y 200, a 300 px horizontal drag in
        // 300 ms.
        for (int x = 0; x <= 300; x += 50) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + x, x == 0 ? MotionEvent.ACTION_DOWN
                    : x == 300 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10 + x, 200, 0));
        }
        zoom.findViewById(R.id.shareBtn).performClick();
        send = shadowOf(zoom).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The photo before a.jpg is index 0, which is b.jpg.
        DetailsModel before = display.collectionPagerAdapter.getItemData(0);
        assertEquals(Uri.fromFile(new File(before.getImage())), send.getParcelableExtra(Intent.EXTRA_STREAM));
        zoom.findViewById(R.id.image_display_back_btn).performClick();
        // Back returns POSITION_SELECTED_ZOOM with the id of the photo the zoom screen now shows.
        assertEquals(ZoomActivity.POSITION_SELECTED_ZOOM, shadowOf(zoom).getResultCode());
        assertEquals(before.getId(), shadowOf(zoom).getResultIntent().getIntExtra("img_id", 0));
        // A drag right on the list's first photo, which has none before it, changes nothing.
        TestPhotos.jpeg("b.jpg", 37.4221, -122.0850, "2020:05:02 10:00:00", 2048, 1536);
        // Zoom opens on the list's first photo. No assertion follows, so the drag only has to
        // complete without an exception.
        SubsamplingScaleImageView start = ready(Robolectric.buildActivity(ZoomActivity.class,
                new Intent(zoomIntent).putExtra("imp_path_for_zoom", before.getImage())).setup().get());
        t = SystemClock.uptimeMillis();
        for (int x = 0; x <= 300; x += 50) {
            start.dispatchTouchEvent(MotionEvent.obtain(t, t + x, x == 0 ? MotionEvent.ACTION_DOWN
                    : x == 300 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10 + x, 200, 0));
        }
        // A drag begun on a zoomed-in photo reaches the swipe detector without its start once the
        // photo is zoomed back out to fit: no swipe either.
        ZoomActivity again = Robolectric.buildActivity(ZoomActivity.class, zoomIntent).setup().get();
        SubsamplingScaleImageView fit = ready(again);
        // The photo is zoomed to twice its fitting scale, pressed, zoomed back to fit, then moved
        // 5 px, so the move arrives without the press that began it.
        fit.setScaleAndCenter(2 * fit.getMinScale(), fit.getCenter());
        fit.draw(new Canvas(screen));
        t = SystemClock.uptimeMillis();
        fit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        fit.setScaleAndCenter(fit.getMinScale(), fit.getCenter());
        fit.draw(new Canvas(screen));
        fit.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 205, 200, 0));
        // Sharing still names a.jpg, which shows no swipe happened.
        again.findViewById(R.id.shareBtn).performClick();
        send = shadowOf(again).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(first), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The map button opens the map screen centred on a.jpg, with the same address and distance
        // as the page.
        display.mapBtn.performClick();
        MapCustomActivity map = Robolectric.buildActivity(MapCustomActivity.class,
                shadowOf(display).getNextStartedActivity()).setup().get();
        // The camera target must equal the photo's coordinates exactly.
        assertEquals(37.4225, map.mMap.getCameraPosition().target.latitude, 0);
        assertEquals(-122.0841, map.mMap.getCameraPosition().target.longitude, 0);
        assertEquals("1 First St,Mountain View", text(map.getWindow().getDecorView(), R.id.tv_address));
        assertEquals("182.06 feet", text(map.getWindow().getDecorView(), R.id.tv_miles));

        // The map's own search box marks the first Places hit around the phone.
        PlacesServer places = new PlacesServer();
        // The Places base address points at a local server, and the phone's position moves to
        // where the search is made around.
        AppConstant.mapsApiBase = places.start();
        AppConstant.lat = 45.52;
        AppConstant.lon = -122.68;
        EditText box = (EditText) map.findViewById(R.id.et_Search);
        box.setText("Pioneer Square Coffee");
        // Sends the keyboard's search action, which starts the search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestPhotos.await(() -> map.mMap.getCameraPosition().target.latitude != 37.4225); // the search's answer
        places.stop();
        // The camera ends on the first hit's coordinates.
        assertEquals(45.5189, map.mMap.getCameraPosition().target.latitude, 0);
        assertEquals(-122.6789, map.mMap.getCameraPosition().target.longitude, 0);
    }

    @Test
    public void mapScreenShowsAShortDistanceInFeetInACommaLocale() {
        Locale locale = Locale.getDefault();
        // German formatting uses a decimal comma, yet the distance must still read 182.06 with a
        // point.
        Locale.setDefault(Locale.GERMANY);
        try {
            // This screen takes lat and lon as double extras.
            MapCustomActivity map = Robolectric.buildActivity(MapCustomActivity.class, new Intent(app, MapCustomActivity.class)
                    .putExtra("lat", 37.4225).putExtra("lon", -122.0841).putExtra("tag", "va")).setup().get();
            assertEquals("182.06 feet", text(map.getWindow().getDecorView(), R.id.tv_dist));
        } finally {
            // Restores the original locale for the tests that follow.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void mapButtonMapsThePhotoOfTheModesList() throws Exception {
        // A mode list as the landscape screen leaves it; the default list stays empty.
        ArrayList<DetailsModel> photos = new ImageDBHelperIQ(app).getAllImages();
        AppConstant.locationImagesList = photos;
        AppConstant.ivArrayListLI = null;
        AppConstant.lsLocationImages = true;
        // The viewer opens on photos.get(1) by id, so the map intent must carry that photo's
        // coordinates as doubles.
        Intent intent = new Intent(app, ImageDisplayScreenActivity.class).putExtra("image_id", photos.get(1).getId())
                .putExtra("lat", "37.4220").putExtra("lon", "-122.0841");
        ImageDisplayScreenActivity display = Robolectric.buildActivity(ImageDisplayScreenActivity.class, intent).setup().get();
        settle(1000);
        display.mapBtn.performClick();
        Intent map = shadowOf(display).getNextStartedActivity();
        display.findViewById(R.id.image_display_back_btn).performClick();
        assertEquals(photos.get(1).getLatitude(), map.getDoubleExtra("lat", 0), 0);
        assertEquals(photos.get(1).getLongitude(), map.getDoubleExtra("lon", 0), 0);
    }

    /** Reverse geocoding to one address line and no locality, as some places get; notes a lookup on the main thread. */
    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        /**
         * Static, so the test can read it after the activity's background work; the |= keeps it
         * true once any lookup has run on the main looper's thread.
         */
        static boolean onMainThread;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            onMainThread |= Looper.getMainLooper().isCurrentThread();
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 First St, Mountain View");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void pageLooksItsAddressUpInTheBackgroundAndShowsFeetInACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // A mode list as the landscape screen leaves it; no address is cached yet.
            ArrayList<DetailsModel> photos = new ImageDBHelperIQ(app).getAllImages();
            AppConstant.locationImagesList = photos;
            AppConstant.ivArrayListLI = null;
            AppConstant.lsLocationImages = true;
            // Does not rely on the order getAllImages returns; picks whichever index holds a.jpg.
            int firstIndex = photos.get(0).getImage().equals(first.getPath()) ? 0 : 1;
            Intent intent = new Intent(app, ImageDisplayScreenActivity.class).putExtra("image_id", photos.get(firstIndex).getId())
                    .putExtra("lat", "37.4220").putExtra("lon", "-122.0841");
            ImageDisplayScreenActivity display = Robolectric.buildActivity(ImageDisplayScreenActivity.class, intent).setup().get();
            settle(1000);
            List<String> pages = new ArrayList<String>();
            // Collects the distance and address of every page the pager currently holds as a
            // child.
            for (int i = 0; i < display.viewPager.getChildCount(); i++) {
                View page = display.viewPager.getChildAt(i);
                pages.add(text(page, R.id.textview_miles) + ", " + text(page, R.id.textview_meta_data_details));
            }
            // With one address line and no locality, the page shows that line unchanged; the
            // collected list is the failure message.
            assertTrue(pages.toString(), pages.contains("182.06 feet, 1 First St, Mountain View"));
            // Every geocoder call must have run off the main thread.
            assertFalse("looked up on the main thread", OneLineGeocoder.onMainThread);
        } finally {
            Locale.setDefault(locale);
            // Resets lsLocationImages, so later tests read the default list again.
            AppConstant.lsLocationImages = false;
        }
    }

    @Test
    public void allPhotosGridOpensZoomWhoseAllPhotosLayerListsTheGallery() throws Exception {
        AppConstant.detailsModelsSet.addAll(AppConstant.galleryImagesList); // a result's photos
        ImageDisplayScreenActivity display = Robolectric.buildActivity(ImageDisplayScreenActivity.class,
                new Intent(app, ImageDisplayScreenActivity.class).putExtra("lat", "37.4220").putExtra("lon", "-122.0841")).setup().get();
        settle(1000);
        // The all-photos button switches the viewer to its grid.
        display.appBtn.performClick();
        settle(1000);
        // Grid item 1 is a.jpg, after the newer b.jpg, and clicking it opens the zoom screen with
        // that path.
        display.gridImageDisplay.performItemClick(display.gridImageDisplay.getChildAt(1), 1, 0);
        Intent zoomIntent = shadowOf(display).getNextStartedActivity();
        assertEquals(first.getPath(), zoomIntent.getStringExtra("imp_path_for_zoom"));
        ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, zoomIntent).setup().get();
        zoom.findViewById(R.id.appBtn).performClick();
        assertEquals("All Photos", text(zoom.getWindow().getDecorView(), R.id.tv_heading));
        // The zoom screen's all-photos layer lists both gallery photos.
        assertEquals(2, zoom.gridZoom.getAdapter().getCount());
    }

    @Test
    public void cloudPhotoIsSharedByItsWebAddressFromPagerAndZoom() throws Exception {
        // Only the address is checked here, never the image behind it.
        String url = "https://127.0.0.1:9/album/c.jpg";
        AppConstant.detailsModelsSet.add(TestPhotos.store(url, 37.4222, -122.0842, "2020:05:03 10:00:00")); // a result's cloud photo
        ImageDisplayScreenActivity display = Robolectric.buildActivity(ImageDisplayScreenActivity.class,
                new Intent(app, ImageDisplayScreenActivity.class).putExtra("lat", "37.4220").putExtra("lon", "-122.0841")).setup().get();
        settle(1000);
        display.shareBtn.performClick();
        Intent send = shadowOf(display).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A cloud photo is shared as its parsed web address, not as a file Uri.
        assertEquals(Uri.parse(url), send.getParcelableExtra(Intent.EXTRA_STREAM));
        View page = display.viewPager.getChildAt(0).findViewById(R.id.custom_image_view);
        // The page gets its click listener only some time after setup, so the test waits for it
        // before clicking.
        TestPhotos.await(page::hasOnClickListeners);
        page.performClick();
        ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class,
                shadowOf(display).getNextStartedActivityForResult().intent).setup().get();
        zoom.findViewById(R.id.shareBtn).performClick();
        send = shadowOf(zoom).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(url), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sidewaysViewerAndZoomLeftWithinTwoSecondsOpenNoLandscape() throws Exception {
        // Every activity built after this line runs in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<ImageDisplayScreenActivity> display = Robolectric.buildActivity(ImageDisplayScreenActivity.class,
                new Intent(app, ImageDisplayScreenActivity.class).putExtra("lat", "37.4220").putExtra("lon", "-122.0841")).setup();
        // Each screen is paused right after setup, and zoom is also stopped, all within two
        // seconds, so none may start the landscape screen during the 3 s wait.
        display.pause();
        ActivityController<ZoomActivity> zoom = Robolectric.buildActivity(ZoomActivity.class,
                new Intent(app, ZoomActivity.class).putExtra("imp_path_for_zoom", first.getPath())).setup();
        zoom.pause().stop();
        ActivityController<ViewGalleryActivity> gallery = Robolectric.buildActivity(ViewGalleryActivity.class).setup().pause();
        ActivityController<SearchScreenActivity> search = Robolectric.buildActivity(SearchScreenActivity.class).setup().pause();
        settle(3000);
        assertNull(shadowOf(display.get()).getNextStartedActivity());
        assertNull(shadowOf(zoom.get()).getNextStartedActivity());
        assertNull(shadowOf(gallery.get()).getNextStartedActivity());
        assertNull(shadowOf(search.get()).getNextStartedActivity());
        // Back on the zoom screen, still sideways, the landscape screen opens after the 2 s lock.
        zoom.restart().resume();
        settle(3000);
        assertEquals(LandScapeSearchActivity.class.getName(), shadowOf(zoom.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allPhotosGridLoadsWhenTheNewestPhotoHasABlankDate() throws Exception {
        // A camera without a set clock writes the date as blanks; the file itself is the newest.
        DetailsModel blank = new DetailsModel();
        blank.setImage(TestPhotos.jpeg("c.jpg", 37.4223, -122.0845, "    :  :     :  :  ").getPath());
        blank.setDateTime("    :  :     :  :  ");
        // Saved through the app's database helper as a third row, newer than a.jpg and b.jpg.
        new ImageDBHelperIQ(app).checkImage(blank);
        AppConstant.galleryImagesList = new ArrayList<DetailsModel>(); // not loaded yet
        ImageDisplayScreenActivity display = Robolectric.buildActivity(ImageDisplayScreenActivity.class,
                new Intent(app, ImageDisplayScreenActivity.class).putExtra("lat", "37.4220").putExtra("lon", "-122.0841")).setup().get();
        settle(1000);
        display.appBtn.performClick();
        // The grid adapter only appears once loading is done, and all three photos must be listed,
        // the blank-dated one included.
        TestPhotos.await(() -> display.gridImageDisplay.getAdapter() != null);
        assertEquals(3, display.gridImageDisplay.getAdapter().getCount());
    }
}
