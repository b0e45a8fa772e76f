package com.welmelin.iQ;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test photos: real JPEG files with EXIF tags, the phone's MediaStore, rows of the image database. */
public final class TestPhotos {

    private TestPhotos() {
    }

    /** Runs the main looper until the app's AsyncTasks (on real background threads) are done. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A zone that has put its clocks forward since it last put them back: Paris, or Sydney in the northern winter. */
    public static ZoneId zoneAfterClockForward() {
        ZoneId paris = ZoneId.of("Europe/Paris");
        return paris.getRules().previousTransition(Instant.now()).isGap() ? paris : ZoneId.of("Australia/Sydney");
    }

    /** Writes a small JPEG; lat/lon NaN leaves it without a geotag; dateTime is "yyyy:MM:dd HH:mm:ss". */
    public static File jpeg(String name, double lat, double lon, String dateTime) throws IOException {
        return jpeg(name, lat, lon, dateTime, 32, 24);
    }

    /** The same at width x height pixels. */
    public static File jpeg(String name, double lat, double lon, String dateTime, int width, int height) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
        exif.setAttribute(ExifInterface.TAG_MODEL, "TestCam");
        if (!Double.isNaN(lat)) {
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(lat));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(lon));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon < 0 ? "W" : "E");
            exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, dateTime.substring(0, 10));
        }
        exif.saveAttributes();
        return file;
    }

    private static String dms(double value) {
        long micro = Math.round(Math.abs(value) * 3600_000_000L);
        return (micro / 3600_000_000L) + "/1," + (micro / 60_000_000L % 60) + "/1," + (micro % 60_000_000L) + "/1000000";
    }

    /** Stores a photo row as the app's indexing does (checkImage) and returns it. */
    public static DetailsModel store(String path, double lat, double lon, String dateTime) throws Exception {
        DetailsModel model = new DetailsModel();
        model.setImage(path);
        model.setLatitude(lat);
        model.setLongitude(lon);
        model.setDate(dateTime.substring(0, 10));
        model.setDateTime(dateTime);
        model.setDateMillis(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(dateTime).getTime());
        ImageDBHelperIQ db = new ImageDBHelperIQ(RuntimeEnvironment.getApplication());
        db.checkImage(model);
        db.closeDB();
        return model;
    }

    /** Registers the phone's MediaStore images table for the "media" authority. */
    public static MediaStoreProvider mediaStore() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Adds a file to the MediaStore images table, taken at dateTakenMillis. */
    public static Uri addToMediaStore(File file, long dateTakenMillis) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTakenMillis);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Context context = RuntimeEnvironment.getApplication();
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The MediaStore images table in memory. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " bucket_display_name TEXT, datetaken INTEGER, mime_type TEXT, _display_name TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getLastPathSegment().matches("\\d+")) {
                selection = "_id = ?";
                args = new String[]{uri.getLastPathSegment()};
            }
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("images", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("images", values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /** Gives the point lat/lon these address lines for {@link ReverseGeocoder}. */
    public static void address(double lat, double lon, String... lines) {
        Address address = new Address(Locale.US);
        address.setLatitude(lat);
        address.setLongitude(lon);
        for (int i = 0; i < lines.length; i++) {
            address.setAddressLine(i, lines[i]);
        }
        address.setLocality(lines[lines.length - 1]);
        ReverseGeocoder.addresses().add(address);
    }

    /**
     * Reverse geocoding for every Geocoder the app makes (Robolectric's own ShadowGeocoder answers
     * per instance): the address given nearest the point, within 1 km. Use with
     * {@code @Config(shadows = TestPhotos.ReverseGeocoder.class)}.
     */
    @Implements(Geocoder.class)
    public static class ReverseGeocoder {
        private static final List<Address> addresses = new ArrayList<>();
        private static Context owner;

        /** The addresses given in this test (each test has its own application). */
        static List<Address> addresses() {
            if (owner != RuntimeEnvironment.getApplication()) {
                owner = RuntimeEnvironment.getApplication();
                addresses.clear();
            }
            return addresses;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address nearest = null;
            float best = 1000;
            float[] d = new float[1];
            for (Address a : addresses()) {
                Location.distanceBetween(lat, lon, a.getLatitude(), a.getLongitude(), d);
                if (d[0] < best) {
                    best = d[0];
                    nearest = a;
                }
            }
            return nearest == null ? new ArrayList<Address>() : Collections.singletonList(nearest);
        }
    }
}
