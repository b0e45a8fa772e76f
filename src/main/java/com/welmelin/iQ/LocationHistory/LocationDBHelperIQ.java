/*
 * Keeps a SQLite table of location fixes, each row holding latitude, longitude and a date, all
 * stored as text. createLocationRecord appends a row, getAllLocations returns every row, and
 * getLastLocation returns the last row in query order. When the table is empty, getLastLocation
 * falls back to the coordinates in AppConstant and the current time. A database version change
 * drops and rebuilds the table, so all stored rows are lost.
 */
package com.welmelin.iQ.LocationHistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmelin.iQ.Utils.AppConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LocationDBHelperIQ extends SQLiteOpenHelper{
    private static final String LOG = "LocationDBiQ";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "LocationDBiQ";

    private static final String LOC_TABLE = "iq_loc_table";

    private static final String KEY_ID = "id";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LON = "lon";
    private static final String KEY_DATE = "date";

    /**
     * The id constant is not among the declared columns, so the rowid that insert returns is the
     * only row identity.
     */
    private static final String CREATE_LOC_TABLE = "CREATE TABLE "
            + LOC_TABLE + "(" + KEY_LAT + " TEXT,"
            + KEY_LON + " TEXT,"
            + KEY_DATE + " TEXT"+")";

    public LocationDBHelperIQ(Context con){
        super(con,DATABASE_NAME,null,DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_LOC_TABLE);
    }

    /**
     * Any version change discards every stored location, because the table is dropped before
     * onCreate recreates it empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + LOC_TABLE);
        // create new tables
        onCreate(db);
    }
    /**
     * Inserts one row into the writable database and returns its rowid, or -1 if
     * SQLiteDatabase.insert fails. The database is left open, and callers close it with closeDB.
     */
    public long createLocationRecord(LocationModel locationModel){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_LAT, locationModel.getLat());
        values.put(KEY_LON, locationModel.getLon());
        values.put(KEY_DATE, locationModel.getDate());

        // insert row
        long rowId = db.insert(LOC_TABLE, null, values);

        return rowId;
    }
    /**
     * The select has no ORDER BY, so rows come back in SQLite's order. An empty table gives an
     * empty list, because moveToFirst then returns false.
     */
    public ArrayList<LocationModel> getAllLocations() {
        ArrayList<LocationModel> locations= new ArrayList<LocationModel>();
        String selectQuery = "SELECT  * FROM " + LOC_TABLE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                LocationModel td = new LocationModel();
                td.setLat(c.getString(c.getColumnIndex(KEY_LAT)));
                td.setLon(c.getString(c.getColumnIndex(KEY_LON)));
                td.setDate(c.getString(c.getColumnIndex(KEY_DATE)));


                // adding to location list
                locations.add(td);
            } while (c.moveToNext());
        }

        return locations;
    }
    /**
     * The model is first filled with fallback values, and these are overwritten only when the
     * query returns at least one row.
     */
    public LocationModel getLastLocation() {
        ArrayList<LocationModel> locations= new ArrayList<LocationModel>();
        String selectQuery = "SELECT  * FROM " + LOC_TABLE;
        Calendar calendar= Calendar.getInstance();
        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // default to the app's current location when no row is stored
        LocationModel td = new LocationModel();
        td.setLat(String.valueOf(AppConstant.lat));
        td.setLon(String.valueOf(AppConstant.lon));
        // The fallback date ends with a trailing period, unlike the dates MyService stores with
        // the same pattern.
        td.setDate(df.format(calendar.getTime())+".");
        if (c != null) {
            int x = c.getCount();
            if (x > 0) {
                // With x rows, the last row is at index x - 1; for 3 rows the cursor moves to
                // index 2.
                c.moveToPosition(x - 1);
                td.setLat(c.getString(c.getColumnIndex(KEY_LAT)));
                td.setLon(c.getString(c.getColumnIndex(KEY_LON)));
                td.setDate(c.getString(c.getColumnIndex(KEY_DATE)));
            }
        }

        return td;
    }
    /**
     * getReadableDatabase returns the connection this helper holds, so closing it also closes the
     * one used by the insert and query methods.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

}
