/*
 * Keeps image metadata, hashtags, image–hashtag links and cached place names in one SQLite
 * database that this SQLiteOpenHelper creates on first use. Image rows are added only when their
 * path is not stored yet. They are read back either in full or inside a latitude/longitude box
 * given as four corner points. Hashtags live in their own table and are linked to image ids
 * through a pair table. Adding or removing a pair also changes a per-hashtag counter in the
 * default SharedPreferences, keyed by "hash" plus the hashtag id. A separate table caches address
 * text keyed by an exact latitude/longitude pair. Every method gets its connection from
 * getReadableDatabase or getWritableDatabase, so the only shared state is that helper-owned
 * connection and the context used for preferences.
 */
package com.welmelin.iQ.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.welmelin.iQ.Loader.CheckAndStoreInSavedAddr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The connection is opened lazily: no file is touched until the first get...Database call, and
 * onCreate runs only when the IMAGEDB file does not exist yet.
 */
public class ImageDBHelperIQ extends SQLiteOpenHelper {
    private static final String LOG = "ImageDBHelperIQ";

    // Database Version
    private static final int DATABASE_VERSION = 1;

    //Search Text
    private static final String KEY_SEARCH_TEXT = "searchtext";



    // Database Name
    private static final String DATABASE_NAME = "IMAGEDB";

    // Table Names
    private static final String IMAGE_TABLE = "iq_image_table";

    /**
     * Each row holds one distinct hashtag text with its AUTOINCREMENT id; the pair table refers to
     * that id.
     */
    private static final String HASH_TABLE = "hash_table";
    /**
     * Link table: each row pairs one hashtag id with one image id.
     */
    private static final String IMAGE_HASH_TABLE = "image_hash_table";
    private static final String SAVED_ADDRESS_IMGES_TABLE= "iq_saved_addr_image_table";
    /**
     * Caches address text keyed by a latitude/longitude pair.
     */
    private static final String GEO_LOC_TABLE = "geo_loc_table";

    // Common column names
    private static final String KEY_ID = "id";

    // IMAGE Table - column names
    private static final String KEY_TITLE = "title";
    /**
     * Free-form date-time text, copied to and from DetailsModel unchanged.
     */
    private static final String KEY_DATETIME = "datetime";
    /**
     * Stored as INTEGER, but no query here reads it back.
     */
    private static final String KEY_DATEMILLIS = "datemillis";

    /**
     * Latitude and longitude are stored as DOUBLE; a latitude of exactly 0 is what the non-geotag
     * counts select.
     */
    private static final String KEY_LAT = "lat";
    private static final String KEY_LON = "lon";
    private static final String KEY_DATE = "date";
    /**
     * The queries for cloud rows match the value 1 exactly, so a row with NULL or any other value
     * is treated as not cloud.
     */
    private static final String KEY_CLOUD = "gcloud";

    /**
     * Column holding the hashtag text in the hashtag table.
     */
    private static final String KEY_HASH = "hash";

    /**
     * Column names of the pair table; both hold integer ids from other tables.
     */
    private static final String HASH_ID = "hash_id";
    private static final String IMAGE_ID = "image_id";
    private static final String GEO_LOC = "geo_loc";
    /**
     * Same column text as KEY_LAT and KEY_LON, but used in the geo table.
     */
    private static final String LAT_LOC = "lat";
    private static final String LON_LOC = "lon";


    /**
     * Path is the identity of an image row, enforced by a UNIQUE constraint.
     */
    private static final String KEY_PATH = "path";

    CheckAndStoreInSavedAddr checkAndStoreInSavedAddr;
    /**
     * Scales by 10^places, rounds to the nearest long and scales back. For example, round(3.14159,
     * 2) uses factor 100: 314.159 becomes 314, and the result is 3.14. A negative places throws
     * IllegalArgumentException. A product beyond the long range saturates, because Math.round
     * clamps to Long.MIN_VALUE or Long.MAX_VALUE.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Both path and title are UNIQUE. An insert whose title matches another row's title is
     * rejected even when the path is new. SQLite lets any number of rows keep a NULL title, so
     * rows written without a title never clash on it.
     */
    private static final String CREATE_IMAGE_TABLE = "CREATE TABLE "
            + IMAGE_TABLE + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_PATH + " TEXT UNIQUE," + KEY_TITLE
            + " TEXT UNIQUE," + KEY_LAT + " DOUBLE," + KEY_LON + " DOUBLE," + KEY_DATE + " TEXT" + "," + KEY_CLOUD
            + " INTEGER" + "," + KEY_DATETIME + " TEXT" + "," + KEY_DATEMILLIS + " INTEGER"
            +  ")";

    /**
     * This table has no key and stores latitude and longitude as TEXT, so identical rows can be
     * stored more than once.
     */
    private static final String CREATE_SAVED_ADDRESS_IMGES_TABLE= "CREATE TABLE "
            + SAVED_ADDRESS_IMGES_TABLE + "(" + KEY_SEARCH_TEXT + " TEXT," + KEY_PATH + " TEXT," + KEY_LAT
            + " TEXT," + KEY_LON + " TEXT," + KEY_DATE + " TEXT" + ")";



    /**
     * The UNIQUE hash column turns a second insert of the same text into a failed insert.
     */
    private static final String CREATE_HASH_TABLE = "CREATE TABLE "
            + HASH_TABLE + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_HASH + " TEXT UNIQUE" +")";

    /**
     * The composite primary key lets each hashtag–image pair exist once. No foreign keys are
     * declared, so deleting an image or a hashtag removes nothing here unless a method deletes the
     * pairs itself.
     */
    private static final String CREATE_IMAGE_HASH_TABLE = "CREATE TABLE "
            + IMAGE_HASH_TABLE + "(" + HASH_ID + " INTEGER," + IMAGE_ID + " INTEGER,PRIMARY KEY("+HASH_ID+","+IMAGE_ID+")" +")";

    /**
     * The key is the exact pair of DOUBLE values, so two coordinates that differ in any digit are
     * separate entries.
     */
    private static final String CREATE_GEO_LOC_TABLE = "CREATE TABLE "
            + GEO_LOC_TABLE + "(" + GEO_LOC + " TEXT," + LAT_LOC + " DOUBLE," + LON_LOC + " DOUBLE,PRIMARY KEY("+LAT_LOC+","+LON_LOC+")" +")";



    /**
     * Needed only to reach the default SharedPreferences that hold the per-hashtag counters.
     */
    Context context;
    public ImageDBHelperIQ(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // creating required tables
        db.execSQL(CREATE_IMAGE_TABLE);
        // None of the tables declares a foreign key, so the order of these CREATE statements has
        // no effect on their success.
        db.execSQL(CREATE_SAVED_ADDRESS_IMGES_TABLE);
        db.execSQL(CREATE_HASH_TABLE);
        db.execSQL(CREATE_IMAGE_HASH_TABLE);
        db.execSQL(CREATE_GEO_LOC_TABLE);

    }

    /**
     * Drops all five tables and runs onCreate again. IF EXISTS keeps the drop from failing when a
     * table is absent.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " +IMAGE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SAVED_ADDRESS_IMGES_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + HASH_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + IMAGE_HASH_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + GEO_LOC_TABLE);

        // create new tables
        onCreate(db);
    }

    /**
     * Inserts only when the path is not stored yet. The success message is set in
     * AppConstant.query, and true is returned, only when that insert succeeds.
     */
    public boolean checkImage(DetailsModel imageModel){
        boolean added=false;
        // The && short-circuits, so createImageRecord runs only when the path lookup found
        // nothing. Even then the insert returns -1 if the title is already used by another row; in
        // that case the message is not set and false is returned.
        if (!hasImageIQ(imageModel.getImage()) && createImageRecord(imageModel) != -1){
            AppConstant.query=imageModel.getImage()+" is saved to gallery !"+
                    " and its \nlat:"+imageModel.getLatitude()+"\nlon:"+imageModel.getLongitude();
            added=true;
        }
        return added;

    }

    /**
     * Writes all eight data columns without looking for the path first. SQLiteDatabase.insert
     * returns the new row id, or -1 when a UNIQUE constraint on path or title rejects the row.
     * Callers that need duplicate checks go through checkImage.
     */
    public long createImageRecord(DetailsModel imageModel) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PATH, imageModel.getImage());
        values.put(KEY_TITLE,imageModel.getTitle());
        values.put(KEY_LAT, imageModel.getLatitude());
        values.put(KEY_LON, imageModel.getLongitude());
        values.put(KEY_DATE, imageModel.getDate());
        values.put(KEY_DATETIME, imageModel.getDateTime());
        values.put(KEY_CLOUD,imageModel.getCloudTag());
        values.put(KEY_DATEMILLIS,imageModel.getDateMillis());

        // insert row
        long rowId = db.insert(IMAGE_TABLE, null, values);

        return rowId;
    }

    /**
     * Looks up one row by path with a bound argument and compares the stored path with the given
     * one again in Java. The result is false when no row matches, when the cursor is null, or when
     * any exception is thrown while reading.
     */
    public boolean hasImageIQ(String path) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + IMAGE_TABLE + " WHERE "
                + KEY_PATH + " = ? LIMIT 1";

        boolean tag = false;
        Cursor c = null;
        try {
            // String.valueOf turns a null path into the text "null", so a null argument looks up
            // that literal path instead of failing.
            c = db.rawQuery(selectQuery, new String[]{String.valueOf(path)});
            if (c == null)
                return false;
            if (c.moveToFirst()) {

                try {
                    String dbpath = c.getString(c.getColumnIndex(KEY_PATH));
                    tag = dbpath.equals(path);
                } catch (Exception e) {
                    tag = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return tag;
    }

    /**
     * Counts the rows with this path, so a positive count means the path exists.
     */
    public boolean hasImageIQ2(String path) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT COUNT(*) FROM " + IMAGE_TABLE + " WHERE "
                + KEY_PATH + " = ?";
        // A COUNT query always returns exactly one row, and longForQuery reads its first column.
        // Zero therefore means absent. Unlike hasImageIQ, any database exception is thrown to the
        // caller.
        if (DatabaseUtils.longForQuery(db, selectQuery, new String[]{String.valueOf(path)}) > 0) {
            return true;
        }else{
            return false;
        }

    }

    /**
     * Returns 0 when the path is already stored, the new row id after an insert, or -1 when insert
     * fails. Only five columns are written. Title, cloud flag and millis stay NULL, so these rows
     * never appear in the cloud queries and never clash on the UNIQUE title.
     */
    public long createImageRecordSync(DetailsModel imageModel) {

        long rowId =0;
        if (!hasImageIQ(imageModel.getImage())) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_PATH, imageModel.getImage());
            values.put(KEY_LAT, imageModel.getLatitude());
            values.put(KEY_LON, imageModel.getLongitude());
            values.put(KEY_DATE, imageModel.getDate());
            values.put(KEY_DATETIME, imageModel.getDateTime());

            // insert row
            rowId = db.insert(IMAGE_TABLE, null, values);
        }
        return rowId;
    }

    /**
     * Reads every image row into a DetailsModel with id, path, coordinates, date and date-time.
     * Title, cloud flag and millis are not copied. If an exception occurs partway through, the
     * rows read so far are returned.
     */
    public ArrayList<DetailsModel> getAllImages() {
        long startTime = System.currentTimeMillis();
        Log.i("BoundingBox:", "Starting time:getAllImages");
        ArrayList<DetailsModel> images = new ArrayList<DetailsModel>();
        String selectQuery = "SELECT  * FROM " + IMAGE_TABLE;
        Cursor c = null;
        try {
            // On an empty table moveToFirst returns false and the list stays empty.
            c = this.getReadableDatabase().rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    DetailsModel td = new DetailsModel();
                    td.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                    td.setImage(c.getString(c.getColumnIndex(KEY_PATH)));
                    td.setLatitude(c.getDouble(c.getColumnIndex(KEY_LAT)));
                    td.setLongitude(c.getDouble(c.getColumnIndex(KEY_LON)));
                    td.setDate(c.getString(c.getColumnIndex(KEY_DATE)));
                    td.setDateTime(c.getString(c.getColumnIndex(KEY_DATETIME)));

                    images.add(td);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        long stopTime = System.currentTimeMillis();

        long elapsedTime = stopTime - startTime;
        // toSeconds truncates, so a 1999 ms run is logged as 1 and anything under a second as 0.
        long secondsTime = TimeUnit.MILLISECONDS.toSeconds(elapsedTime);
        Log.i("BoundingBox:", "time taken :" + secondsTime);
        return images;
    }



    /**
     * Collects the titles of rows whose cloud flag is 1. Being a HashSet, equal titles collapse
     * and all NULL titles become one null entry.
     */
    public Set<String> getAllGPhotosImagesTitle() {
        Set<String> titles = new HashSet<String>();
        String strWhere = " WHERE " + KEY_CLOUD + " = "
                + String.valueOf(1);
        String selectQuery = "SELECT " + KEY_TITLE + " FROM " + IMAGE_TABLE
                + strWhere;
        Cursor c = null;
        try {
            c = this.getReadableDatabase().rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    // getString returns null for a NULL title, and the set accepts it once.
                    titles.add(c.getString(c.getColumnIndex(KEY_TITLE)));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return titles;
    }

    /**
     * Collects the paths of cloud rows; the UNIQUE constraint on path already keeps each value
     * once.
     */
    public Set<String> getAllGPhotosImagesPath() {
        Set<String> paths = new HashSet<String>();
        String strWhere = " WHERE " + KEY_CLOUD + " = "
                + String.valueOf(1);
        String selectQuery = "SELECT " + KEY_PATH + " FROM " + IMAGE_TABLE
                + strWhere;
        Cursor c = null;
        try {
            c = this.getReadableDatabase().rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    paths.add(c.getString(c.getColumnIndex(KEY_PATH)));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return paths;
    }



    /**
     * Returns the rows strictly inside a box. pointThree.x is the lower latitude, pointOne.x the
     * upper latitude, pointFour.y the lower longitude and pointTwo.y the upper longitude; the
     * other coordinates of the points are not read.
     */
    public ArrayList<DetailsModel> getAllImages(PointF pointOne,
                                                PointF pointTwo, PointF pointThree, PointF pointFour) {
        long startTime = System.currentTimeMillis();
        Log.i("BoundingBox:", "Starting time:getAllImages");
        ArrayList<DetailsModel> images = new ArrayList<DetailsModel>();

        // The bounds are strict. With pointThree.x=5, pointOne.x=10, pointFour.y=15 and
        // pointTwo.y=20, a row at (7, 18) matches and a row at (5, 18) does not. If a lower bound
        // is not below its upper bound, no row can match.
        String strWhere = " WHERE " + KEY_LAT + " > "
                + String.valueOf(pointThree.x) + " AND " + KEY_LAT + " < "
                + String.valueOf(pointOne.x) + " AND " + KEY_LON + " < "
                + String.valueOf(pointTwo.y) + " AND " + KEY_LON + " > "
                + String.valueOf(pointFour.y);

        String selectQuery = "SELECT  * FROM " + IMAGE_TABLE + strWhere;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // looping through all rows and adding to list
            c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    DetailsModel td = new DetailsModel();
                    td.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                    td.setImage(c.getString(c.getColumnIndex(KEY_PATH)));
                    td.setLatitude(c.getDouble(c.getColumnIndex(KEY_LAT)));
                    td.setLongitude(c.getDouble(c.getColumnIndex(KEY_LON)));
                    td.setDate(c.getString(c.getColumnIndex(KEY_DATE)));
                    td.setDateTime(c.getString(c.getColumnIndex(KEY_DATETIME)));

                    images.add(td);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        long stopTime = System.currentTimeMillis();
        long elapsedTime = stopTime - startTime;
        long secondsTime = TimeUnit.MILLISECONDS.toSeconds(elapsedTime);
        Log.i("BoundingBox:", "time taken :" + secondsTime);
        return images;
    }

    /**
     * Builds the same box query and list as the four-point getAllImages; it also logs how many
     * rows the cursor holds.
     */
    public ArrayList<DetailsModel> getImagesAcurate(PointF pointOne,
                                                    PointF pointTwo, PointF pointThree, PointF pointFour) {
        long startTime = System.currentTimeMillis();
        Log.i("BoundingBox:", "Starting time:getImagesAcurate");
        ArrayList<DetailsModel> images = new ArrayList<DetailsModel>();

        String strWhere = " WHERE " + KEY_LAT + " > "
                + String.valueOf(pointThree.x) + " AND " + KEY_LAT + " < "
                + String.valueOf(pointOne.x) + " AND " + KEY_LON + " < "
                + String.valueOf(pointTwo.y) + " AND " + KEY_LON + " > "
                + String.valueOf(pointFour.y);

        String selectQuery = "SELECT  * FROM " + IMAGE_TABLE + strWhere;

        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // looping through all rows and adding to list
            c = db.rawQuery(selectQuery, null);
            // getCount makes the cursor run the whole query before the first row is read.
            Log.i("Records:", "Number of records found " + c.getCount());
            if (c.moveToFirst()) {
                do {
                    DetailsModel td = new DetailsModel();
                    td.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                    td.setImage(c.getString(c.getColumnIndex(KEY_PATH)));
                    td.setLatitude(c.getDouble(c.getColumnIndex(KEY_LAT)));
                    td.setLongitude(c.getDouble(c.getColumnIndex(KEY_LON)));
                    td.setDate(c.getString(c.getColumnIndex(KEY_DATE)));
                    td.setDateTime(c.getString(c.getColumnIndex(KEY_DATETIME)));

                    images.add(td);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        long stopTime = System.currentTimeMillis();
        long elapsedTime = stopTime - startTime;
        long secondsTime = TimeUnit.MILLISECONDS.toSeconds(elapsedTime);
        Log.i("BoundingBox:", "time taken :" + secondsTime);
        return images;
    }

    /**
     * Counts the box rows by stepping through a full cursor. Any exception returns the count
     * reached so far, which is 0 if the query itself fails.
     */
    public int getImagesCountAcurate2(PointF pointOne, PointF pointTwo, PointF pointThree, PointF pointFour){
        int imageCount = 0;
        String strWhere = " WHERE " + KEY_LAT + " > "
                + String.valueOf(pointThree.x) + " AND " + KEY_LAT + " < "
                + String.valueOf(pointOne.x) + " AND " + KEY_LON + " < "
                + String.valueOf(pointTwo.y) + " AND " + KEY_LON + " > "
                + String.valueOf(pointFour.y);

        String selectQuery = "SELECT  * FROM " + IMAGE_TABLE + strWhere;
        Cursor c = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // looping through all rows and adding to list
            c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    // One increment per row, so the result equals the number of rows the box query
                    // returns.
                    imageCount = imageCount + 1;
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return imageCount;
    }


    /**
     * Gives the same number as getImagesCountAcurate2, but lets SQLite count with COUNT(*) and
     * returns a long. A failing query leaves the result at 0.
     */
    public long getImagesCountAcurate(PointF pointOne, PointF pointTwo,
                                      PointF pointThree, PointF pointFour) {
        long startTime = System.currentTimeMillis();
        Log.i("BoundingBox:", "Starting time:getImagesCountAcurate");
        long imageCount = 0;
        String strWhere = " WHERE " + KEY_LAT + " > "
                + String.valueOf(pointThree.x) + " AND " + KEY_LAT + " < "
                + String.valueOf(pointOne.x) + " AND " + KEY_LON + " < "
                + String.valueOf(pointTwo.y) + " AND " + KEY_LON + " > "
                + String.valueOf(pointFour.y);
        String selectQuery = "SELECT COUNT(*) FROM " + IMAGE_TABLE + strWhere;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // longForQuery reads the single COUNT value from the first column of the first row.
            imageCount = DatabaseUtils.longForQuery(db, selectQuery, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long stopTime = System.currentTimeMillis();
        long elapsedTime = stopTime - startTime;
        long secondsTime = TimeUnit.MILLISECONDS.toSeconds(elapsedTime);
        Log.i("BoundingBox:", "time taken :" + secondsTime);
        return imageCount;
    }


    /**
     * Returns the smallest distance, in miles rounded to two places, from latLngLocation to any
     * image inside the box. The result is -1 when the box holds no rows or the query fails before
     * the first row is read.
     */
    public double getImagesDistance(LatLng latLngLocation, PointF pointOne,
                                          PointF pointTwo, PointF pointThree, PointF pointFour) {
        double prevDist = -1;
        String strWhere = " WHERE " + KEY_LAT + " > "
                + String.valueOf(pointThree.x) + " AND " + KEY_LAT + " < "
                + String.valueOf(pointOne.x) + " AND " + KEY_LON + " < "
                + String.valueOf(pointTwo.y) + " AND " + KEY_LON + " > "
                + String.valueOf(pointFour.y);
        String selectQuery = "SELECT  * FROM " + IMAGE_TABLE + strWhere;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;

        try {
            // looping through all rows and adding to list
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                // The first row seeds the minimum. The loop then visits that same row again, which
                // cannot lower the value.
                prevDist = getDistance(latLngLocation, new LatLng(c.getDouble(c
                        .getColumnIndex(KEY_LAT)), c.getDouble(c
                        .getColumnIndex(KEY_LON))));
                do {
                    double distance = getDistance(latLngLocation, new LatLng(c
                            .getDouble(c.getColumnIndex(KEY_LAT)), c
                            .getDouble(c.getColumnIndex(KEY_LON))));
                    // Keeps the smaller value: distances of 3.2, 1.05 and 2.0 leave 1.05.
                    if (prevDist > distance) {
                        prevDist = distance;
                    }

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return prevDist;
    }

    /**
     * Measures the distance in meters with Location.distanceTo and converts it to miles. The
     * provider names only label the two Location objects.
     */
    private double getDistance(LatLng latLngLocation, LatLng imgLoc) {
        double miles;
        Location loc1 = new Location("A");
        loc1.setLatitude(latLngLocation.latitude);
        loc1.setLongitude(latLngLocation.longitude);
        Location loc2 = new Location("B");
        loc2.setLatitude(imgLoc.latitude);
        loc2.setLongitude(imgLoc.longitude);
        float meters = loc1.distanceTo(loc2);
        // For example, 5000 meters divided by 1609.34 is about 3.1069, which round turns into
        // 3.11.
        miles = meters / 1609.34f;
        miles = round(miles, 2);
        return miles;
    }

    /**
     * Counts the box rows whose date column lies more than 15 whole days from the current time, in
     * either direction. A DetailsModel is filled for each row, but only the date affects the
     * count.
     */
    public int getImagesCount3MonthOld(PointF pointOne, PointF pointTwo,
                                       PointF pointThree, PointF pointFour) {
        DetailsModel td;
        int imageCount = 0;
        String strWhere = " WHERE " + KEY_LAT + " > "
                + String.valueOf(pointThree.x) + " AND " + KEY_LAT + " < "
                + String.valueOf(pointOne.x) + " AND " + KEY_LON + " < "
                + String.valueOf(pointTwo.y) + " AND " + KEY_LON + " > "
                + String.valueOf(pointFour.y);
        String selectQuery = "SELECT  * FROM " + IMAGE_TABLE + strWhere;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;

        try {
            // looping through all rows and adding to list
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    td = new DetailsModel();
                    td.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                    td.setImage(c.getString(c.getColumnIndex(KEY_PATH)));
                    td.setLatitude(c.getDouble(c.getColumnIndex(KEY_LAT)));
                    td.setLongitude(c.getDouble(c.getColumnIndex(KEY_LON)));
                    td.setDate(c.getString(c.getColumnIndex(KEY_DATE)));
                    td.setDateTime(c.getString(c.getColumnIndex(KEY_DATETIME)));

                    // The text is the EXIF datestamp every writer stores, "yyyy:MM:dd".
                    SimpleDateFormat in = new SimpleDateFormat(
                            "yyyy:MM:dd");
                    // Starts at now, so a date that cannot be parsed gives a difference near zero
                    // and the row is not counted. A NULL date makes parse throw, which is caught
                    // the same way.
                    Date myDate = new Date(System.currentTimeMillis());

                    Date toDay = new Date(System.currentTimeMillis());
                    long diff = 0;
                    try {
                        // DateFormat.parse(String) reads from the start of the text and ignores
                        // anything after "yyyy:MM:dd". The format is lenient by default, so an
                        // out-of-range month rolls into the next year instead of failing. The
                        // parsed time is midnight in the device's default time zone.
                        myDate = in.parse(c.getString(c.getColumnIndex(KEY_DATE)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Math.abs lets dates in the future count as well as dates in the past.
                    diff = Math.abs(toDay.getTime() - myDate.getTime());
                    long seconds = diff / 1000;
                    long minutes = seconds / 60;
                    long hours = minutes / 60;
                    // Each step is integer division. For example, 1,300,000,000 ms becomes
                    // 1,300,000 s, then 21,666 min, then 361 h, then 15 days. Math.ceil on an
                    // already whole number changes nothing.
                    long days = Math.abs(hours / 24);
                    double m = Math.ceil(days);
                    // A row 15 days and some hours old yields 15 and is not counted; 16 days is
                    // counted.
                    if (m > 15) {
                        imageCount = imageCount + 1;
                    }

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return imageCount;
    }

    /**
     * Same box query and date arithmetic as getImagesCount3MonthOld, but the threshold is 30 whole
     * days.
     */
    public int getImagesCount1YrOld(PointF pointOne, PointF pointTwo,
                                    PointF pointThree, PointF pointFour) {
        DetailsModel td;
        int imageCount = 0;
        String strWhere = " WHERE " + KEY_LAT + " > "
                + String.valueOf(pointThree.x) + " AND " + KEY_LAT + " < "
                + String.valueOf(pointOne.x) + " AND " + KEY_LON + " < "
                + String.valueOf(pointTwo.y) + " AND " + KEY_LON + " > "
                + String.valueOf(pointFour.y);
        String selectQuery = "SELECT  * FROM " + IMAGE_TABLE + strWhere;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;

        try {
            // looping through all rows and adding to list
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    td = new DetailsModel();
                    td.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                    td.setImage(c.getString(c.getColumnIndex(KEY_PATH)));
                    td.setLatitude(c.getDouble(c.getColumnIndex(KEY_LAT)));
                    td.setLongitude(c.getDouble(c.getColumnIndex(KEY_LON)));
                    td.setDate(c.getString(c.getColumnIndex(KEY_DATE)));
                    td.setDateTime(c.getString(c.getColumnIndex(KEY_DATETIME)));

                    // As in the 15-day method, only the leading "yyyy:MM:dd" part is parsed, and
                    // failures leave the date at now.
                    SimpleDateFormat in = new SimpleDateFormat(
                            "yyyy:MM:dd");
                    Date myDate = new Date(System.currentTimeMillis());

                    Date toDay = new Date(System.currentTimeMillis());
                    long diff = 0;
                    try {
                        myDate = in.parse(c.getString(c.getColumnIndex(KEY_DATE)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    diff = Math.abs(toDay.getTime() - myDate.getTime());
                    long seconds = diff / 1000;
                    long minutes = seconds / 60;
                    long hours = minutes / 60;
                    long days = Math.abs(hours / 24);
                    double m = Math.ceil(days);
                    // For example, a photo dated 31 days ago gives 31 and is counted; one dated
                    // exactly 30 days and a few hours ago gives 30 and is not.
                    if (m > 30) {
                        imageCount = imageCount + 1;

                    }

                } while (c.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return imageCount;
    }

    /**
     * queryNumEntries runs a COUNT over the whole image table.
     */
    public long getImagesCount() {
        long imageCount = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        imageCount = DatabaseUtils.queryNumEntries(db, IMAGE_TABLE);
        return imageCount;
    }

    /**
     * Counts rows whose latitude is exactly 0. Rows with a NULL latitude are not counted, because
     * NULL = 0.0 is not true in SQL.
     */
    public long getNonGeotagImageCount() {
        long imageCount = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String strWhere = " WHERE " + KEY_LAT + " = "
                + String.valueOf(0.0);
        String selectQuery = "SELECT COUNT(*) FROM " + IMAGE_TABLE + strWhere;
        imageCount = DatabaseUtils.longForQuery(db, selectQuery, null);
        return imageCount;
    }

    /**
     * Counts rows whose cloud flag is exactly 1.
     */
    public long getCloudImgCount() {
        long imageCount = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String strWhere = " WHERE " + KEY_CLOUD + " = "
                + String.valueOf(1);
        String selectQuery = "SELECT COUNT(*) FROM " + IMAGE_TABLE + strWhere;
        imageCount = DatabaseUtils.longForQuery(db, selectQuery, null);
        return imageCount;
    }

    /**
     * Returns true only when more than half of all images have latitude 0 and there are at least
     * five of them. With 9 rows, half is 4, so 5 such rows give true. With 7 rows and 4 such rows,
     * 4 > 3 passes but 4 < 5 fails. An empty table always gives false.
     */
    public boolean isMoreNonGeotagImages() {
        boolean flag = false;
        SQLiteDatabase db = this.getReadableDatabase();
        long countTotal = DatabaseUtils.queryNumEntries(db, IMAGE_TABLE);
        // The integer literal 0 compares equal to a stored 0.0, because SQLite compares numbers by
        // value.
        String strWhere = " WHERE " + KEY_LAT + " = "
                + String.valueOf(0);
        String selectQuery = "SELECT COUNT(*) FROM " + IMAGE_TABLE + strWhere;
        long countNonGeotag = DatabaseUtils.longForQuery(db, selectQuery, null);
        // Halving uses integer division, so 9 rows become 4 and the test is against 4, not 4.5.
        if (countTotal != 0) {
            countTotal = countTotal / 2;
            if (countNonGeotag > countTotal) {
                if (countNonGeotag >= 5) {
                    flag = true;
                } else {
                    flag = false;
                }
            } else {
                flag = false;
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Returns the number of rows deleted, which is 0 or 1 because path is UNIQUE. Pairs that refer
     * to the image's id stay in the pair table.
     */
    public int deleteImageWithPath(String path) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsDeleted = db.delete(IMAGE_TABLE, KEY_PATH + " = ?",
                new String[]{String.valueOf(path)});
        return rowsDeleted;
    }

    /**
     * delete Image
     */
    public int deleteImage(DetailsModel dModel) {
        // Deletes by the model's path, exactly as deleteImageWithPath does, so the model's id
        // plays no part.
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsDeleted = db.delete(IMAGE_TABLE, KEY_PATH + " = ?",
                new String[] { String.valueOf(dModel.getImage()) });
        return rowsDeleted;
    }

    /**
     * Returns the new hashtag row id, 0 when the name is already stored, or -1 when the insert is
     * rejected. The name match is case-sensitive, because TEXT columns compare with BINARY
     * collation by default.
     */
    public long createHashRecord(TagModel hash) {

        long rowId =0;
        if (isHashSearchesNotFound(hash.getName())) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_HASH, hash.getName());
            if (isHashSearchesNotFound(hash.getName())) {
                rowId = db.insert(HASH_TABLE, null, values);
            }
            return rowId;
        }
        return rowId;
    }

    /**
     * Returns false only when a row with exactly this text is read back. No match, or any
     * exception while querying, leaves the result true.
     */
    public boolean isHashSearchesNotFound(String hash) {

        String selectQuery = "SELECT  * FROM " + HASH_TABLE
                + " WHERE " + KEY_HASH + " = ?";

        // Starts as true, so an empty table or a failed query both report the hashtag as not
        // present.
        boolean tag = true;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery, new String[]{String.valueOf(hash)});

            if (c.moveToFirst()) {
                String hashInTable = "";
                hashInTable = c.getString(c.getColumnIndex(KEY_HASH));
                // The Java comparison repeats the SQL equality on the same text.
                tag = hashInTable.equals(hash) ? false : true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return tag;
    }

    /**
     * Returns the hashtag texts in whatever order SQLite produces, since the query has no ORDER
     * BY.
     */
    public ArrayList<String> getAllHashName() {
        ArrayList<String> hashNames = new ArrayList<String>();
        String selectQuery = "SELECT  "+KEY_HASH+" FROM " + HASH_TABLE;

        Cursor c = null;
        String hashName="";
        try {
            c = this.getReadableDatabase().rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    hashName=c.getString(c.getColumnIndex(KEY_HASH));
                    hashNames.add(hashName);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return hashNames;
    }

    /**
     * Inserts the pair only when it is not stored yet, then adds one to the preference counter
     * "hash" plus the hashtag id. For hashtag 7 with a stored count of 3, "hash7" becomes 4.
     * Returns the row id, or 0 when the pair already existed.
     */
    public long createImageHashRecord(ImgHashModel imgHashModel) {

        long rowId =0;

        if (imageHashRecordNotFound(imgHashModel)) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(HASH_ID, imgHashModel.getHashId());
            values.put(IMAGE_ID, imgHashModel.getImageId());

            // insert row
            rowId = db.insert(IMAGE_HASH_TABLE, null, values);
            // The counter lives outside the database, so it changes only through these pair
            // methods and not through direct table edits.
            SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            int count=getPrefs.getInt("hash"+imgHashModel.getHashId(), 0);
            SharedPreferences.Editor e = getPrefs.edit();
            e.putInt("hash"+imgHashModel.getHashId(),count+1);
            // apply updates the in-memory preferences at once and writes to disk later, so the log
            // line already shows the new count.
            e.apply();
            Log.i("hash"+imgHashModel.getHashId(),""+getPrefs.getInt("hash"+imgHashModel.getHashId(), 0));
        }
        return rowId;
    }

    /**
     * Handles each list entry like createImageHashRecord: a missing pair is inserted and its
     * "hash" plus id counter is raised by one. Pairs already present are skipped.
     */
    public long createImageHashRecords(ArrayList<ImgHashModel> imgHashModelList) {

        long todo_id =0;
        // An empty list skips the loop and returns 0.
        for(ImgHashModel imgHash :imgHashModelList){
            if (imageHashRecordNotFound(imgHash)) {
                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(HASH_ID, imgHash.getHashId());
                values.put(IMAGE_ID, imgHash.getImageId());

                // insert row
                todo_id = db.insert(IMAGE_HASH_TABLE, null, values);
                SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                int count=getPrefs.getInt("hash"+imgHash.getHashId(), 0);
                SharedPreferences.Editor e = getPrefs.edit();
                e.putInt("hash"+imgHash.getHashId(),count+1);
                e.apply();
            }
            todo_id=todo_id+1;
        }

        return todo_id;
    }

    /**
     * Returns true when the hashtag–image pair exists, and false when it does not or when the
     * query fails.
     */
    public boolean isAvailablePairs(ImgHashModel remHashModel) {
        String strWhere = " WHERE " + HASH_ID + " = "
                + String.valueOf(remHashModel.getHashId()) + " AND " + IMAGE_ID + " = "
                + String.valueOf(remHashModel.getImageId());
        String selectQuery = "SELECT  * FROM " + IMAGE_HASH_TABLE
                + strWhere+" LIMIT 1";

        boolean tag = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                ImgHashModel tagModel = new ImgHashModel();
                tagModel.setHashId(c.getInt(c.getColumnIndex(HASH_ID)));
                tagModel.setImageId(c.getInt(c.getColumnIndex(IMAGE_ID)));
                // Re-checks in Java both ids that the WHERE clause already matched.
                if (tagModel.getHashId() == remHashModel.getHashId() && tagModel.getImageId() == remHashModel.getImageId()) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return tag;
    }

    /**
     * Takes the image id first and the hashtag id second, the reverse of deletePairs2. Deletes
     * that pair and lowers the "hash" plus id counter by one; for example, "hash7" at 4 becomes 3.
     * Returns the number of rows deleted.
     */
    public int deletePairs(int imgId, int hashId) {
        int rowsDeleted=0;
        SQLiteDatabase db = this.getWritableDatabase();
        // The ids are joined into the WHERE text as integers, so no selection arguments are
        // passed.
        rowsDeleted= db.delete(IMAGE_HASH_TABLE, HASH_ID + "=" + hashId+" and "+IMAGE_ID + "=" + imgId,null);
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int count=getPrefs.getInt("hash"+hashId, 0);
        SharedPreferences.Editor e = getPrefs.edit();
        e.putInt("hash"+hashId,count-1);
        e.apply();
        return rowsDeleted;
    }

    /**
     * Takes the hashtag id first. Deletes the pair with raw SQL and does not touch the preference
     * counters.
     */
    public void deletePairs2(int hashId, int imgId) {
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "DELETE FROM " + IMAGE_HASH_TABLE + " WHERE " + IMAGE_ID
                + "=" + String.valueOf(imgId) + " AND " + HASH_ID
                + " = " + String.valueOf(hashId);
        db.execSQL(query);
        // Closes the connection that this helper hands to every method; the next get...Database
        // call opens a new one.
        if (db != null)
            db.close();
    }

    /**
     * The inverse of isAvailablePairs: false when the pair exists, and true when it is absent or
     * the query throws.
     */
    public boolean imageHashRecordNotFound(ImgHashModel imgHashModel) {
        String strWhere = " WHERE " + HASH_ID + " = "
                + String.valueOf(imgHashModel.getHashId()) + " AND " + IMAGE_ID + " = "
                + String.valueOf(imgHashModel.getImageId());
        String selectQuery = "SELECT  * FROM " + IMAGE_HASH_TABLE
                + strWhere+" LIMIT 1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                ImgHashModel tagModel = new ImgHashModel();
                tagModel.setHashId(c.getInt(c.getColumnIndex(HASH_ID)));
                tagModel.setImageId(c.getInt(c.getColumnIndex(IMAGE_ID)));
                if (tagModel.getHashId()==imgHashModel.getHashId()&&tagModel.getImageId()==imgHashModel.getImageId() ){
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return true;
    }


/**
 * Counts the pairs for one hashtag, which is the number of images linked to it. The count comes
 * from the table, not from the preference counter.
 */
public long getCountFromHash(int hash_id){
    String strWhere = " WHERE " + HASH_ID + " = "
            + String.valueOf(hash_id);
    SQLiteDatabase db = this.getReadableDatabase();
    String selectQuery = "SELECT COUNT(*) FROM " + IMAGE_HASH_TABLE + strWhere;
    return DatabaseUtils.longForQuery(db, selectQuery, null);
}

    /**
     * Counts all pairs in the link table, not the distinct hashtags.
     */
    public long getHashCount(){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT COUNT(*) FROM " + IMAGE_HASH_TABLE;
        return DatabaseUtils.longForQuery(db, selectQuery, null);
    }

    /**
     * LIMIT 1 limits the single row COUNT returns, not the rows it counts. The result is therefore
     * the full number of pairs for the image, the same as getCountFromHashWithImgId.
     */
    public long isHashForImgId(int img_id){
        String strWhere = " WHERE " + IMAGE_ID + " = "
                + String.valueOf(img_id) + " LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT COUNT(*) FROM " + IMAGE_HASH_TABLE + strWhere;
        return DatabaseUtils.longForQuery(db, selectQuery, null);
    }

    /**
     * Number of hashtags linked to the given image id.
     */
    public long getCountFromHashWithImgId(int img_id){
        String strWhere = " WHERE " + IMAGE_ID + " = "
                + String.valueOf(img_id);
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT COUNT(*) FROM " + IMAGE_HASH_TABLE + strWhere;
        return DatabaseUtils.longForQuery(db, selectQuery, null);
    }

  /**
   * Lists the hashtag ids linked to one image. The query runs before the try block, so an error in
   * rawQuery goes to the caller instead of being printed.
   */
  public ArrayList<Integer> getAllHashIdsOfImageId( int imgId){
      ArrayList<Integer> hashIdList=new ArrayList<Integer>();
      String strWhere = " WHERE " + IMAGE_ID + " = "
              + String.valueOf(imgId);
      String selectQuery = "SELECT  * FROM " + IMAGE_HASH_TABLE + strWhere;
      Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);
      try{

          if (c.moveToFirst()) {
              do {
                  hashIdList.add(c.getInt(c.getColumnIndex(HASH_ID)));
              } while (c.moveToNext());
          }
      } catch(Exception e){
          e.printStackTrace();
      } finally{
          if(c!=null){
              c.close();
          }
      }
      return hashIdList;
  }

/**
 * Gathers the hashtags of every image in detailsList. Each distinct hashtag is then expanded into
 * all images carrying it, and the groups are appended one after another. An image with two
 * hashtags appears once in each group. The first item of each group comes back with mark set and
 * the hashtag name.
 */
public ArrayList<DetailsModel> getAllHashDetailsFromDetailsList(ArrayList<DetailsModel> detailsList){
    ArrayList<DetailsModel> detailsListRes=new ArrayList<DetailsModel>();
    Map<Integer, Set<DetailsModel>> hashDetailsMap=new HashMap<Integer, Set<DetailsModel>>();
    String param="";
    // The ids are joined with a leading comma. Ids 3 and 8 give ",3,8", which the next step trims
    // to "3,8" for "image_id in(3,8)".
    for (int i=0; i<detailsList.size();i++){
        param = param.concat("," + String.valueOf(detailsList.get(i).getId()));
    }
    if (param.startsWith(",")) {
        param = param.replaceFirst(",", "");
    }
    String strWhere1 = " where "+ IMAGE_ID + " in(" + param + ")";
    String selectQuery = "SELECT  " + HASH_ID + " FROM " + IMAGE_HASH_TABLE + strWhere1;
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor c = db.rawQuery(selectQuery, null);
    try{

        if (c.moveToFirst()) {
            do {
                int key=c.getInt(c.getColumnIndex(HASH_ID));
                // The map only records which hashtag ids are done, so a hashtag shared by several
                // input images is expanded once.
                if (!hashDetailsMap.containsKey(key)){
                    ArrayList<DetailsModel> list=getAllImageIdofHash(key);
                    Set<DetailsModel> hs = new HashSet<DetailsModel>();
                    hs.addAll(list);
                    hashDetailsMap.put(key,hs);
                    // Groups keep the order in which their hashtag ids come out of the pair query.
                    detailsListRes.addAll(list);
                }

            } while (c.moveToNext());
        }
    } catch(Exception e){
        e.printStackTrace();
    } finally{
        if(c!=null){
            c.close();
        }
    }
    return detailsListRes;
}

/**
 * The same grouping as the list version, for the hashtags of one image id. The text holds a single
 * number, so the comma trim never applies.
 */
public ArrayList<DetailsModel> getAllHashDetailsFromDetailsList(int imgId){
    ArrayList<DetailsModel> detailsListRes=new ArrayList<DetailsModel>();
    Map<Integer, Set<DetailsModel>> hashDetailsMap=new HashMap<Integer, Set<DetailsModel>>();
    String param="";
    param = param.concat(String.valueOf(imgId));
    if (param.startsWith(",")) {
        param = param.replaceFirst(",", "");
    }
    String strWhere1 = " where "+ IMAGE_ID + " in(" + param + ")";
    String selectQuery = "SELECT  " + HASH_ID + " FROM " + IMAGE_HASH_TABLE + strWhere1;
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor c = db.rawQuery(selectQuery, null);
    try{

        if (c.moveToFirst()) {
            do {
                int key=c.getInt(c.getColumnIndex(HASH_ID));
                if (!hashDetailsMap.containsKey(key)){
                    ArrayList<DetailsModel> list=getAllImageIdofHash(key);
                    Set<DetailsModel> hs = new HashSet<DetailsModel>();
                    hs.addAll(list);
                    hashDetailsMap.put(key,hs);
                    detailsListRes.addAll(list);
                }

            } while (c.moveToNext());
        }
    } catch(Exception e){
        e.printStackTrace();
    } finally{
        if(c!=null){
            c.close();
        }
    }
    return detailsListRes;
}

    /**
     * Returns every hashtag as a TagModel with its id and text, in table order.
     */
    public ArrayList<TagModel> getAllHash() {
        ArrayList<TagModel> tags = new ArrayList<TagModel>();
        String selectQuery = "SELECT  * FROM " + HASH_TABLE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        try{
            if (c.moveToFirst()) {
                do {
                    TagModel tagModel = new TagModel();
                    tagModel.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                    tagModel.setName(c.getString(c.getColumnIndex(KEY_HASH)));
                    tags.add(tagModel);
                } while (c.moveToNext());
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally{
            if(c!=null){
                c.close();
            }
        }

        return tags;
    }

    /**
     * Returns the images linked to any hashtag id in the list. Each image appears once, because
     * the outer query selects image rows by IN. For example, [2, 5] becomes "2,5". A null list
     * returns an empty list without querying.
     */
    public ArrayList<DetailsModel> getAllImageIdofHash2(ArrayList<Integer> hashList) {
        ArrayList<DetailsModel> images;
        String param="";
        if (hashList==null){
            images = new ArrayList<DetailsModel>();
        } else {
            for (int i=0; i<hashList.size();i++){
                param = param.concat("," + String.valueOf(hashList.get(i)));
            }
            if (param.startsWith(",")) {
                param = param.replaceFirst(",", "");
            }

            images = new ArrayList<DetailsModel>();
            // The inner DISTINCT removes repeated image ids, and the outer IN filter would return
            // each image row once in any case.
            String selectQuery = "select * from " + IMAGE_TABLE + " where "
                    + KEY_ID + " in (SELECT distinct(" + IMAGE_ID + ") FROM "
                    + IMAGE_HASH_TABLE + " where " + HASH_ID + " in(" +param + ") )";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);
            try{
                if (c.moveToFirst()) {

                    do {
                        DetailsModel td = new DetailsModel();
                        td.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                        td.setImage(c.getString(c.getColumnIndex(KEY_PATH)));
                        td.setLatitude(c.getDouble(c.getColumnIndex(KEY_LAT)));
                        td.setLongitude(c.getDouble(c.getColumnIndex(KEY_LON)));
                        td.setDate(c.getString(c.getColumnIndex(KEY_DATE)));
                        td.setDateTime(c.getString(c.getColumnIndex(KEY_DATETIME)));
                        images.add(td);
                    } while (c.moveToNext());
                }
            } catch(Exception e){
                e.printStackTrace();
            } finally{
                if(c!=null){
                    c.close();
                }
            }
        }
        return images;
    }

    /**
     * Returns every image linked to one hashtag id. If any are found, the first one is marked and
     * given the hashtag name, so callers can treat it as the head of the group.
     */
    public ArrayList<DetailsModel> getAllImageIdofHash(int hashId ) {
        ArrayList<DetailsModel> images = new ArrayList<DetailsModel>();
        String selectQuery = "select * from " + IMAGE_TABLE + " where "
                + KEY_ID + " in (SELECT distinct(" + IMAGE_ID + ") FROM "
                + IMAGE_HASH_TABLE + " where " + HASH_ID + " in(" + hashId
                + ") )";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        try{
            if (c.moveToFirst()) {
                do {
                    DetailsModel td = new DetailsModel();
                    td.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                    td.setImage(c.getString(c.getColumnIndex(KEY_PATH)));
                    td.setLatitude(c.getDouble(c.getColumnIndex(KEY_LAT)));
                    td.setLongitude(c.getDouble(c.getColumnIndex(KEY_LON)));
                    td.setDate(c.getString(c.getColumnIndex(KEY_DATE)));
                    td.setDateTime(c.getString(c.getColumnIndex(KEY_DATETIME)));
                    images.add(td);
                } while (c.moveToNext());
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally{
            if(c!=null){
                c.close();
            }
        }
        // getHashName runs only after the cursor is closed, and it can set a null name if the
        // hashtag row no longer exists.
        if (images.size() > 0) {
            images.get(0).setMark(true);
            images.get(0).setHashName(getHashName(hashId));
        }
        return images;
    }

    /**
     * Works like getAllImageIdofHash but starts from the hashtag text.
     */
    public ArrayList<DetailsModel> getAllImageIdofHashName(String hashName ) {
        // getHashId returns 0 for an unknown name. AUTOINCREMENT ids start at 1, so 0 matches no
        // pair and the list comes back empty.
        int hashId=getHashId(hashName);
        ArrayList<DetailsModel> images = new ArrayList<DetailsModel>();
        String selectQuery = "select * from " + IMAGE_TABLE + " where "
                + KEY_ID + " in (SELECT distinct(" + IMAGE_ID + ") FROM "
                + IMAGE_HASH_TABLE + " where " + HASH_ID + " in(" + hashId
                + ") )";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        try{
            if (c.moveToFirst()) {
                do {
                    DetailsModel td = new DetailsModel();
                    td.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                    td.setImage(c.getString(c.getColumnIndex(KEY_PATH)));
                    td.setLatitude(c.getDouble(c.getColumnIndex(KEY_LAT)));
                    td.setLongitude(c.getDouble(c.getColumnIndex(KEY_LON)));
                    td.setDate(c.getString(c.getColumnIndex(KEY_DATE)));
                    td.setDateTime(c.getString(c.getColumnIndex(KEY_DATETIME)));
                    images.add(td);
                } while (c.moveToNext());
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally{
            if(c!=null){
                c.close();
            }
        }
        if (images.size() > 0) {
            images.get(0).setMark(true);
            images.get(0).setHashName(getHashName(hashId));
        }
        return images;
    }

    /**
     * Returns the hashtag text for an id, or null when no row has that id or the read fails.
     */
    public String getHashName(int hashid){
        String name=null;
        String strWhere = " WHERE " + KEY_ID + " = "
                + String.valueOf(hashid);
        String selectQuery = "SELECT  * FROM " + HASH_TABLE
                + strWhere+" LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        try{
            if (c.moveToFirst()) {
                do {
                    name=c.getString(c.getColumnIndex(KEY_HASH));
                } while (c.moveToNext());
            }

        } catch(Exception e){
            e.printStackTrace();
        } finally{
            if(c!=null){
                c.close();
            }
        }
        return name;
    }

    /**
     * Returns the id of the hashtag with exactly this text, or 0 when none exists. The text is
     * passed as a bound argument.
     */
    public int getHashId(String hashName){
        int id=0;
        String strWhere = " WHERE " + KEY_HASH + " = ?";
        String selectQuery = "SELECT  * FROM " + HASH_TABLE
                + strWhere+" LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(hashName)});
        try{
            if (c.moveToFirst()) {
                do {
                    id=c.getInt(c.getColumnIndex(KEY_ID));
                } while (c.moveToNext());
            }

        } catch(Exception e){
            e.printStackTrace();
        } finally{
            if(c!=null){
                c.close();
            }
        }
        return id;
    }

    /**
     * Deletes the hashtag row and then every pair that refers to it. Only the number of hashtag
     * rows deleted, 0 or 1, is returned; the pair count is only logged.
     */
    public int deleteHash(int hashid) {
        int rowsDeleted=0;
        SQLiteDatabase db = this.getWritableDatabase();
        rowsDeleted = db.delete(HASH_TABLE, KEY_ID + " = ?",
                new String[] {  String.valueOf(hashid) });
        // Deleting the pairs here keeps the link table from holding ids of a hashtag that no
        // longer exists.
        int pairsDeleted = db.delete(IMAGE_HASH_TABLE, HASH_ID + " = ?",
                new String[] {  String.valueOf(hashid) });
        Log.i("Hashtag deletion:","Hash tags deleted:"+rowsDeleted+"\nImageHash  deleted:"+pairsDeleted);
        return rowsDeleted;
    }

    /**
     * Inserts an address only when no row has exactly these coordinates. Returns the new row id, 0
     * when an entry exists or the check throws, or -1 when insert rejects the row.
     */
    public long createGeoLocRecord(GeoLocModel geoLocModel) {
        long rowId =0;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LAT_LOC, geoLocModel.getLat());
        values.put(LON_LOC, geoLocModel.getLon());
        values.put(GEO_LOC, geoLocModel.getGeoLoc());
        try {
            if (!geoAddrAvailable(geoLocModel.getLat(),geoLocModel.getLon())){
                rowId = db.insert(GEO_LOC_TABLE, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * Matches on exact coordinates written into the SQL as decimal text. For example, 12.34567 and
     * 12.345670001 are different keys, so lookups find an entry only with the same values that
     * were stored.
     */
    public boolean geoAddrAvailable(double lat, double lon){
        boolean tag=false;
        String strWhere = " WHERE " + LAT_LOC + "=" + String.valueOf(lat)
                + " AND " + LON_LOC + "=" + String.valueOf(lon);
        String selectQuery = "SELECT * FROM " + GEO_LOC_TABLE + strWhere
                + " LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                double imgLat = c.getDouble(c.getColumnIndex(LAT_LOC));
                double imgLon = c.getDouble(c.getColumnIndex(LON_LOC));
                // Compares the stored DOUBLE values with the arguments again in Java. Any read
                // error falls through to false.
                if (lat==imgLat && lon==imgLon){
                    return true;
                }else{
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return tag;
    }

    /**
     * Returns the cached address for these exact coordinates. When no row matches, the result is
     * the GeoLocModel's value for an unset address. The query runs before the try block, so an
     * error there reaches the caller.
     */
    public String getGeoAddressifAvailable(double lat,double lon){
        GeoLocModel geoLocModel=new GeoLocModel();
        String strWhere = " WHERE " + LAT_LOC + "=" + String.valueOf(lat)
                + " AND " + LON_LOC + "=" + String.valueOf(lon);
        String selectQuery = "SELECT * FROM " + GEO_LOC_TABLE + strWhere
                + " LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        try {
            if (c.moveToFirst()) {
                geoLocModel.setGeoLoc(c.getString(c.getColumnIndex(GEO_LOC)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return geoLocModel.getGeoLoc();
    }

    /**
     * Closes the helper's shared connection if it is open. getReadableDatabase may open the
     * database just so it can be closed, and later calls open it again.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
}
