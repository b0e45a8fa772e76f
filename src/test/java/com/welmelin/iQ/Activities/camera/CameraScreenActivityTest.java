/*
 * A Robolectric test that takes a photo through the camera screen, with Camera shadowed so that
 * its JPEG callback gets the bytes of a real JPEG without coordinates. The photo's GPS tags must
 * come from the last known location, with date and time in UTC, and the newest media store entry,
 * the database row and the first gallery item must all point to the same file. The camera screen's
 * result is then passed back to the search screen, which must show the tagging popup.
 */
package com.welmelin.iQ.Activities.camera;

import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.welmelin.iQ.Activities.SearchScreenActivity;
import com.welmelin.iQ.R;
import com.welmelin.iQ.TestPhotos;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.time.Duration;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraScreenActivityTest.JpegCamera.class)
public class CameraScreenActivityTest {

    /** Robolectric's camera hands out empty pictures; this one's JPEG callback gets a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Set by the test before the picture is taken and shared by every shadowed camera.
         */
        static byte[] picture;
        @RealObject
        Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback runs, synchronously, with the stored bytes; the shutter and
            // raw callbacks are never called.
            jpeg.onPictureTaken(picture, real);
        }
    }

    @Test
    public void takenPhotoIsGeotaggedStoredAndOfferedForTagging() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // NaN coordinates give a source JPEG without GPS tags, so any location in the saved file
        // comes from the app.
        JpegCamera.picture = Files.readAllBytes(TestPhotos.jpeg("sensor.jpg", Double.NaN, Double.NaN, "2024:05:01 10:00:00").toPath());
        TestPhotos.mediaStore();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstStart3", false).apply();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.422);
        here.setLongitude(-122.084);
        // Fixed at 03:04:05 UTC on 1 May, still 30 April in the phone's zone (restored below).
        here.setTime(1714532645000L);
        TimeZone zone = TimeZone.getDefault();
        // The GPS date and time below are expected in UTC even though the zone's local date is
        // still 30 April.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        SearchScreenActivity search = Robolectric.buildActivity(SearchScreenActivity.class).setup().get();
        search.findViewById(R.id.cameraBtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
        // The camera button starts the camera screen for a result with request code 125.
        assertEquals(125, started.requestCode);
        CameraScreenActivity camera = Robolectric.buildActivity(CameraScreenActivity.class, started.intent).setup().get();
        camera.findViewById(R.id.btnTake).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Seven seconds of looper time and then a poll until the camera screen finishes.
        TestPhotos.await(camera::isFinishing);

        Cursor newest = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media._ID + " DESC");
        newest.moveToFirst();
        String path = newest.getString(0);
        newest.close();
        float[] latLon = new float[2];
        assertTrue(new ExifInterface(path).getLatLong(latLon));
        // The EXIF rational form rounds the coordinates, so the check allows 3e-4 degrees.
        assertEquals(37.422, latLon[0], 3e-4);
        assertEquals(-122.084, latLon[1], 3e-4);
        assertEquals("2024:05:01", new ExifInterface(path).getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
        assertEquals("03:04:05", new ExifInterface(path).getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
        TimeZone.setDefault(zone);

        ImageDBHelperIQ db = new ImageDBHelperIQ(app);
        DetailsModel row = null;
        // Scans every row for the saved path and keeps the last match; if no row matches, row
        // stays null and the checks below throw.
        for (DetailsModel model : db.getAllImages()) {
            if (model.getImage().equals(path)) row = model;
        }
        db.closeDB();
        // The database row's coordinates must match the float EXIF values within 1e-6.
        assertEquals(latLon[0], row.getLatitude(), 1e-6);
        assertEquals(latLon[1], row.getLongitude(), 1e-6);
        // The new photo must be at the front of the gallery list.
        assertEquals(path, AppConstant.galleryImagesList.get(0).getImage());

        assertEquals(CameraScreenActivity.CAMERA_IMAGE_TAKEN, shadowOf(camera).getResultCode());
        // The result carries the row's id in img_id, whose default of 0 is returned when the extra
        // is missing.
        assertEquals(row.getId(), shadowOf(camera).getResultIntent().getIntExtra("img_id", 0));
        // Passing the camera screen's result back to the search screen must open the tagging
        // popup.
        shadowOf(search).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertTrue(ShadowDialog.getLatestDialog() instanceof HashOptionPopup);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
