/*
 * Persists searched addresses and recent-search data in a local SQLite database of three tables:
 * found addresses keyed by the pair (address, search_text), recent addresses keyed by address, and
 * recent search results keyed by date with a unique search_text. Each method asks the helper for a
 * readable or writable database and either fills ContentValues from a model object or runs a
 * parameterised query whose cursor rows are copied into VerifiedAddress, RecentAddressModel or
 * RecentSearchModel objects. Several writes first run one of the lookups here: inserts and deletes
 * of recent addresses check existence, result saves choose between insert and update, and image
 * updates re-read the stored row before rewriting it. Query failures inside the read methods are
 * caught and printed, so callers get a default object, null, false or a partial list rather than
 * an exception.
 */
package com.welmelin.iQ.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseHelperIQ extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * discards every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String LOG = "DatabaseHelperIQ";
    private static final String DATABASE_NAME = "DBIQ";
    private static final String ADDRESS_TABLE = "iq_address_table";
    private static final String RECENT_SEARCH_TABLE = "iq_recent_search_table";
    private static final String RECENT_SEARCH_RES = "iq_recent_search_res_table";
    private static final String KEY_ID = "id";
    private static final String KEY_Address = "address";
    private static final String KEY_Latitude = "latitude";
    private static final String KEY_Longitude = "longitude";
    private static final String KEY_Img_Count = "img_count";
    private static final String KEY_dt = "dte";
    private static final String KEY_Search_Text = "search_text";
    private static final String KEY_Type = "type";
    private static final String KEY_Image_One = "image_one";
    private static final String KEY_Image_Two = "image_two";
    private static final String KEY_Image_Three = "image_three";
    private static final String KEY_Image_Four = "image_four";
    private static final String NEAREST_IMG = "nearest_img";
    private static final String Tier = "tier";


    /**
     * A second set of names for column strings: the address table is created with ID and ADDR but
     * read and written through KEY_ID and KEY_Address, so each pair must keep the same text or
     * queries will name columns that do not exist.
     */
    private static final String ID = "id";
    private static final String ADDR = "address";
    private static final String IMG_COUNT = "img_count";
    /**
     * The results table uses its own column names (search_type rather than type, lat and lon
     * rather than latitude and longitude), so keys from the address set cannot be used against it.
     */
    private static final String SEARCH_TYPE = "search_type";
    private static final String TIER = "tier";
    private static final String LAT = "lat";
    private static final String LON = "lon";
    private static final String HASH_ID_STR = "hash_id_str";
    private static final String SEARCH_TEXT = "search_text";
    private static final String DATE = "date";


    /**
     * The composite key is spelled as literal column names rather than built from the constants,
     * so renaming ADDR or KEY_Search_Text also needs this text changed; the same address may
     * appear once per distinct search text.
     */
    private static final String CREATE_ADDRESS_TABLE =
            "CREATE TABLE " + ADDRESS_TABLE +
                    "("
                    + ID + " INTEGER,"
                    + ADDR + " TEXT,"
                    + KEY_Latitude + " TEXT,"
                    + KEY_Longitude + " TEXT,"
                    + KEY_Img_Count + " INTEGER,"
                    + KEY_dt + " TEXT,"
                    + KEY_Search_Text + " TEXT,"
                    + KEY_Type + " TEXT,"
                    + KEY_Image_One + " TEXT,"
                    + KEY_Image_Two + " TEXT,"
                    + KEY_Image_Three + " TEXT,"
                    + KEY_Image_Four + " TEXT,"
                    + NEAREST_IMG + " DOUBLE,"
                    + Tier + " TEXT,"
                    + "PRIMARY KEY(address,search_text)"
                    + ")";

    /**
     * Address is the primary key, so a second insert of the same address is rejected;
     * createRecentAddress checks for it first.
     */
    private static final String CREATE_RECENT_SEARCH_TABLE =
            "CREATE TABLE " + RECENT_SEARCH_TABLE +
                    "("
                    + ID + " INTEGER,"
                    + ADDR + " TEXT PRIMARY KEY"
                    + ")";

    /**
     * Two separate uniqueness rules apply: date is the primary key and search_text is unique, so
     * an insert whose search text is new but whose date already exists is still rejected.
     */
    private static final String CREATE_RECENT_SEARCH_RES =
            "CREATE TABLE " + RECENT_SEARCH_RES +
                    "("
                    + IMG_COUNT + " INTEGER,"
                    + DATE + " TEXT PRIMARY KEY,"
                    + SEARCH_TYPE + " INTEGER,"
                    + TIER + " INTEGER,"
                    + LAT + " TEXT,"
                    + LON + " TEXT,"
                    + HASH_ID_STR + " TEXT,"
                    + SEARCH_TEXT + " TEXT UNIQUE"
                    + ")";

    /**
     * Opening is lazy: the file DBIQ is created or upgraded only on the first getReadableDatabase
     * or getWritableDatabase call.
     */
    public DatabaseHelperIQ(Context mContext) {
        super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not yet exist; the three tables have no references to
     * each other, so their order does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ADDRESS_TABLE);
        db.execSQL(CREATE_RECENT_SEARCH_TABLE);
        db.execSQL(CREATE_RECENT_SEARCH_RES);

    }

    /**
     * No migration is done: all three tables are dropped and rebuilt empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + ADDRESS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + RECENT_SEARCH_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + RECENT_SEARCH_RES);
        onCreate(db);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example when the same
     * address and search text pair is already stored.
     */
    public long createAddressIQ(VerifiedAddress varifiedAddress) {
        SQLiteDatabase db = this.getWritableDatabase();
        long addr_iq;
        ContentValues values = new ContentValues();
        values.put(KEY_ID, varifiedAddress.getKEY_ID());
        values.put(KEY_Address, varifiedAddress.getKEY_Address());
        values.put(KEY_Latitude, varifiedAddress.getKEY_Latitude());
        values.put(KEY_Longitude, varifiedAddress.getKEY_Longitude());
        values.put(KEY_Img_Count, varifiedAddress.getKEY_ImgCount());
        values.put(KEY_dt, varifiedAddress.getKEY_dt());
        values.put(KEY_Search_Text, varifiedAddress.getKEY_Search_Text());
        values.put(KEY_Type, varifiedAddress.getType());
        values.put(KEY_Image_One, varifiedAddress.getKEY_Image_One());
        values.put(KEY_Image_Two, varifiedAddress.getKEY_Image_Two());
        values.put(KEY_Image_Three, varifiedAddress.getKEY_Image_Three());
        values.put(KEY_Image_Four, varifiedAddress.getKEY_Image_Four());
        values.put(Tier, varifiedAddress.getTIRE());
        values.put(NEAREST_IMG, varifiedAddress.getNearImg());
        addr_iq = db.insert(ADDRESS_TABLE, null, values);

        return addr_iq;
    }

    /**
     * Returns 0 without writing when the address is already present, otherwise the new row id or
     * -1 on failure.
     */
    public long createRecentAddress(String addr) {
        SQLiteDatabase db = this.getWritableDatabase();
        long addr_iq = 0;
        if (!isAvailableRecentSearches(addr)) {
            ContentValues values = new ContentValues();
            values.put(KEY_ID, "");
            values.put(ADDR, addr);
            addr_iq = db.insert(RECENT_SEARCH_TABLE, null, values);
        }
        return addr_iq;
    }

    /**
     * Despite the name, looks up by search text, and only the first matching row is read when
     * several addresses share it.
     */
    public VerifiedAddress isAvailableAddressIQ(String add_id) {
        String selectQuery = "SELECT  * FROM " + ADDRESS_TABLE + " WHERE " + KEY_Search_Text + " = ?";

        Cursor c = null;
        VerifiedAddress td = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // String.valueOf turns a null argument into the text "null", so a null is matched
            // against that literal rather than SQL NULL.
            c = db.rawQuery(selectQuery, new String[]{String.valueOf(add_id)});
            if (c != null) {
                c.moveToFirst();
            }
            // The object is created before knowing whether a row exists, so a miss returns a
            // VerifiedAddress with default fields, not null; null comes back only if opening or
            // querying throws first.
            td = new VerifiedAddress();
            try {
                td.setKEY_ID(c.getString(c.getColumnIndex(KEY_ID)));
                td.setKEY_Address(c.getString(c.getColumnIndex(KEY_Address)));
                td.setKEY_Latitude(c.getString(c.getColumnIndex(KEY_Latitude)));
                td.setKEY_Longitude(c.getString(c.getColumnIndex(KEY_Longitude)));
                td.setKEY_ImgCount(c.getInt(c.getColumnIndex(KEY_Img_Count)));
                td.setKEY_dt(c.getString(c.getColumnIndex(KEY_dt)));
                td.setKEY_Search_Text(c.getString(c.getColumnIndex(KEY_Search_Text)));
                td.setType(c.getString(c.getColumnIndex(KEY_Type)));
                td.setKEY_Image_One(c.getString(c.getColumnIndex(KEY_Image_One)));
                td.setKEY_Image_Two(c.getString(c.getColumnIndex(KEY_Image_Two)));
                td.setKEY_Image_Three(c.getString(c.getColumnIndex(KEY_Image_Three)));
                td.setKEY_Image_Four(c.getString(c.getColumnIndex(KEY_Image_Four)));
                td.setTIRE(c.getString(c.getColumnIndex(Tier)));
                td.setNearImg(c.getDouble(c.getColumnIndex(NEAREST_IMG)));
            } catch (CursorIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return td;
    }

    /**
     * Looks up by address; unlike isAvailableAddressIQ, a miss returns null, and with several
     * search texts per address only the first row is returned.
     */
    public VerifiedAddress isStoredAddressIQ(String address) {
        String selectQuery = "SELECT  * FROM " + ADDRESS_TABLE + " WHERE " + KEY_Address + " = ?";
        Cursor c = null;
        VerifiedAddress td = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, new String[]{String.valueOf(address)});

            if (c != null) {
                c.moveToFirst();
                td = new VerifiedAddress();
                try {
                    td.setKEY_ID(c.getString(c.getColumnIndex(KEY_ID)));
                    td.setKEY_Address(c.getString(c.getColumnIndex(KEY_Address)));
                    td.setKEY_Latitude(c.getString(c.getColumnIndex(KEY_Latitude)));
                    td.setKEY_Longitude(c.getString(c.getColumnIndex(KEY_Longitude)));
                    td.setKEY_ImgCount(c.getInt(c.getColumnIndex(KEY_Img_Count)));
                    td.setKEY_dt(c.getString(c.getColumnIndex(KEY_dt)));
                    td.setKEY_Search_Text(c.getString(c.getColumnIndex(KEY_Search_Text)));
                    td.setType(c.getString(c.getColumnIndex(KEY_Type)));
                    td.setKEY_Image_One(c.getString(c.getColumnIndex(KEY_Image_One)));
                    td.setKEY_Image_Two(c.getString(c.getColumnIndex(KEY_Image_Two)));
                    td.setKEY_Image_Three(c.getString(c.getColumnIndex(KEY_Image_Three)));
                    td.setKEY_Image_Four(c.getString(c.getColumnIndex(KEY_Image_Four)));
                    td.setTIRE(c.getString(c.getColumnIndex(Tier)));
                    td.setNearImg(c.getDouble(c.getColumnIndex(NEAREST_IMG)));
                } catch (CursorIndexOutOfBoundsException e) {
                    // Clearing the half-filled object here is what lets callers treat null as not
                    // found.
                    td = null;
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return td;
    }

    /**
     * The subquery sets OFFSET to the row count minus ten, so only the last ten rows in SQLite's
     * scan order are returned (no ORDER BY is given): with 25 rows the offset is 15 and rows 16 to
     * 25 come back; with 4 rows the offset is -6, which SQLite treats as 0, so all 4 come back.
     */
    public ArrayList<VerifiedAddress> getAllAddresses() {
        ArrayList<VerifiedAddress> addresses = new ArrayList<VerifiedAddress>();
        String selectQuery = "SELECT * FROM " + ADDRESS_TABLE + " LIMIT 10 OFFSET (SELECT COUNT(*) FROM " + ADDRESS_TABLE + ")-10" ;
        Cursor c = null;
        // Opened outside the try, so a failure to open the database reaches the caller instead of
        // yielding an empty list.
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            c = db.rawQuery(selectQuery, null);

            // An empty table skips the loop and returns an empty list; an exception on any row
            // stops the loop but keeps the rows already added.
            if (c.moveToFirst()) {
                do {
                    VerifiedAddress td = new VerifiedAddress();
                    td.setKEY_ID(c.getString(c.getColumnIndex(KEY_ID)));
                    td.setKEY_Address(c.getString(c.getColumnIndex(KEY_Address)));
                    td.setKEY_Latitude(c.getString(c.getColumnIndex(KEY_Latitude)));
                    td.setKEY_Longitude(c.getString(c.getColumnIndex(KEY_Longitude)));
                    td.setKEY_ImgCount(c.getInt(c.getColumnIndex(KEY_Img_Count)));
                    td.setKEY_dt(c.getString(c.getColumnIndex(KEY_dt)));
                    td.setKEY_Search_Text(c.getString(c.getColumnIndex(KEY_Search_Text)));
                    td.setType(c.getString(c.getColumnIndex(KEY_Type)));
                    td.setKEY_Image_One(c.getString(c.getColumnIndex(KEY_Image_One)));
                    td.setKEY_Image_Two(c.getString(c.getColumnIndex(KEY_Image_Two)));
                    td.setKEY_Image_Three(c.getString(c.getColumnIndex(KEY_Image_Three)));
                    td.setKEY_Image_Four(c.getString(c.getColumnIndex(KEY_Image_Four)));
                    td.setTIRE(c.getString(c.getColumnIndex(Tier)));
                    td.setNearImg(c.getDouble(c.getColumnIndex(NEAREST_IMG)));

                    addresses.add(td);

                    String s =  td.getKEY_Search_Text();

                    Log.i("tag",s);


                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return addresses;
    }

    /**
     * Scans every address row and deletes by address each one whose address matches no entry in
     * the given list, so an empty list removes every row.
     */
    public int deleteExceedingAddresses(ArrayList<VerifiedAddress> verifiedAddressArrayList) {
        String selectQuery = "SELECT  * FROM " + ADDRESS_TABLE;
        int count = 0;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    boolean tag = false;
                    String address = c.getString(c.getColumnIndex(KEY_Address));

                    for(VerifiedAddress verifiedAddress : verifiedAddressArrayList){
                        // Matching is exact, case-sensitive String.equals on the address only;
                        // search text and other fields are not compared.
                        if(verifiedAddress.getKEY_Address().equals(address)){
                          tag = true;
                          break;
                        }
                    }
                    if(!tag){
                        // deleteAddress removes every row with this address across all search
                        // texts, while the cursor over the same table is still open.
                        deleteAddress(address);
                        // Counts scanned rows whose address was missing from the list, not the
                        // number of rows deleteAddress reports.
                        count++;
                    }
                    Log.i("tag",address);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Returns false both when no row matches and when the query throws, so an error reads as
     * absent.
     */
    public boolean isAvailableRecentSearches(String address) {
        String selectQuery = "SELECT  * FROM " + RECENT_SEARCH_TABLE + " WHERE " + ADDR + " = ?";
        Cursor c = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            c = db.rawQuery(selectQuery, new String[]{String.valueOf(address)});
            if (c.moveToFirst()) {
                String addr = c.getString(c.getColumnIndex(ADDR));
                // With SQLite's default binary comparison the query and equals agree, so a
                // returned row gives true.
                if (addr.equals(address))
                    return true;
                else
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }


    /**
     * Returns one model per stored recent address in scan order, each built with the constant 2 as
     * its second argument.
     */
    public ArrayList<RecentAddressModel> getAllRecentPrevNew() {

        ArrayList<RecentAddressModel> addresses = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + RECENT_SEARCH_TABLE;

        Cursor c = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do{
                    String s = c.getString(c.getColumnIndex(ADDR));
                    RecentAddressModel recentAddressModel = new RecentAddressModel(s, 2);
                    addresses.add(recentAddressModel);
                }while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return addresses;
    }

    /**
     * Matches on the composite key, address and search_text, so only that one row is rewritten.
     */
    public int updateVarifiedAddress(VerifiedAddress varifiedAddress) {
        // Returns the number of rows changed, 0 when no row holds that address and search text;
        // both keys are written back with the same values they are matched on.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, varifiedAddress.getKEY_ID());
        values.put(KEY_Address, varifiedAddress.getKEY_Address());
        values.put(KEY_Latitude, varifiedAddress.getKEY_Latitude());
        values.put(KEY_Longitude, varifiedAddress.getKEY_Longitude());
        values.put(KEY_Img_Count, varifiedAddress.getKEY_ImgCount());
        values.put(KEY_dt, varifiedAddress.getKEY_dt());
        values.put(KEY_Search_Text, varifiedAddress.getKEY_Search_Text());
        values.put(KEY_Type, varifiedAddress.getType());
        values.put(KEY_Image_One, varifiedAddress.getKEY_Image_One());
        values.put(KEY_Image_Two, varifiedAddress.getKEY_Image_Two());
        values.put(KEY_Image_Three, varifiedAddress.getKEY_Image_Three());
        values.put(KEY_Image_Four, varifiedAddress.getKEY_Image_Four());
        values.put(Tier, varifiedAddress.getTIRE());
        values.put(NEAREST_IMG, varifiedAddress.getNearImg());
        // updating row
        return db.update(ADDRESS_TABLE, values, KEY_Address + " = ? AND " + KEY_Search_Text + " = ?", new String[] { String.valueOf(varifiedAddress.getKEY_Address()), String.valueOf(varifiedAddress.getKEY_Search_Text())});
    }

    /**
     * Rewrites the stored row for this search text with its current values except the four image
     * columns, which come from imgList positions 0 to 3 in order; the list needs at least four
     * entries, or get throws before any update.
     */
    public int updateImages(String sText, ArrayList<String> imgList) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A miss yields a default object, so the update below matches no rows and returns 0; if
        // the lookup itself threw, va is null and the first getter call throws.
        VerifiedAddress va = isAvailableAddressIQ(sText);
        int no_rows_updated = 0;
        ContentValues values = new ContentValues();
        values.put(KEY_ID, va.getKEY_ID());
        values.put(KEY_Address, va.getKEY_Address());
        values.put(KEY_Latitude, va.getKEY_Latitude());
        values.put(KEY_Longitude, va.getKEY_Longitude());
        values.put(KEY_Img_Count, va.getKEY_ImgCount());
        values.put(KEY_dt, va.getKEY_dt());
        values.put(KEY_Search_Text, va.getKEY_Search_Text());
        values.put(KEY_Type, va.getType());
        values.put(KEY_Image_One, imgList.get(0));
        values.put(KEY_Image_Two, imgList.get(1));
        values.put(KEY_Image_Three, imgList.get(2));
        values.put(KEY_Image_Four, imgList.get(3));
        values.put(Tier, va.getTIRE());
        values.put(NEAREST_IMG, va.getNearImg());
        try {
            // Matches by search text only: rows holding this text under other addresses are also
            // given the first row's address, and the resulting key clash makes update throw, which
            // is caught and reported as 0 rows.
            no_rows_updated = db.update(ADDRESS_TABLE, values, KEY_Search_Text + " = ?", new String[] { String.valueOf(sText)});
        } catch (Exception ex) {
            Log.i("info :","no rows updated.");
        }
        return no_rows_updated;
    }


    public int deleteAddress(String address) {
        SQLiteDatabase db = this.getWritableDatabase();
        // ADDR and KEY_Address hold the same column name; returns how many rows were removed,
        // counting all search texts for the address.
        int i = db.delete(ADDRESS_TABLE, ADDR + " = ?", new String[] { String.valueOf(address) });
        return i;
    }

    public int deleteRecent(String address) {
        SQLiteDatabase db = this.getWritableDatabase();
        int i = 0;
        // The existence check means a missing address returns 0 without issuing a delete.
        if (isAvailableRecentSearches(address))
            i = db.delete(RECENT_SEARCH_TABLE, ADDR + " = ?", new String[] { String.valueOf(address) });
        return i;
    }


    /**
     * Works as insert-or-update keyed on search text: returns the new row id on insert, -1 if the
     * insert fails, for example on a duplicate date, and 0 after an update, whose row count is
     * discarded.
     */
    public long createRecentSerchResults(RecentSearchModel recentSearchModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        long addr_iq = 0;
        ContentValues values = new ContentValues();
        values.put(IMG_COUNT, recentSearchModel.getImgCount());
        values.put(DATE, recentSearchModel.getDate());
        values.put(SEARCH_TYPE, recentSearchModel.getType());
        values.put(TIER, recentSearchModel.getTier());
        values.put(LAT, recentSearchModel.getLat());
        values.put(LON, recentSearchModel.getLon());
        values.put(HASH_ID_STR, recentSearchModel.getHashIdStr());
        values.put(SEARCH_TEXT, recentSearchModel.getSearchText());
        if (isRecentSearchesNotFound(recentSearchModel.getSearchText()))
            addr_iq = db.insert(RECENT_SEARCH_RES, null, values);
        else
            db.update(RECENT_SEARCH_RES, values, SEARCH_TEXT + " = ?", new String[]{String.valueOf(recentSearchModel.getSearchText())});
        return addr_iq;
    }

    /**
     * Returns true on no match and also when the query throws, so a failed lookup sends
     * createRecentSerchResults down the insert path.
     */
    public boolean isRecentSearchesNotFound(String address) {
        String selectQuery = "SELECT  * FROM " + RECENT_SEARCH_RES + " WHERE " + SEARCH_TEXT + " = ?";
        Cursor c = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            c = db.rawQuery(selectQuery, new String[]{String.valueOf(address)});
            if (c.moveToFirst()) {
                String addr = c.getString(c.getColumnIndex(SEARCH_TEXT));
                if (addr.equals(address))
                    return false;
                else
                    return true;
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
     * Returns every stored search result, in SQLite's scan order, with no limit applied.
     */
    public ArrayList<RecentSearchModel> getAllRecentSearches() {
        ArrayList<RecentSearchModel> addresses = new ArrayList<RecentSearchModel>();
        String selectQuery = "SELECT  * FROM " + RECENT_SEARCH_RES;
        Cursor c = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    RecentSearchModel recentSearchModel = new RecentSearchModel();
                    recentSearchModel.setImgCount(c.getInt(c.getColumnIndex(IMG_COUNT)));
                    recentSearchModel.setDate(c.getString(c.getColumnIndex(DATE)));
                    recentSearchModel.setType(c.getInt(c.getColumnIndex(SEARCH_TYPE)));
                    recentSearchModel.setTier(c.getInt(c.getColumnIndex(TIER)));
                    recentSearchModel.setLat(c.getString(c.getColumnIndex(LAT)));
                    recentSearchModel.setLon(c.getString(c.getColumnIndex(LON)));
                    recentSearchModel.setHashIdStr(c.getString(c.getColumnIndex(HASH_ID_STR)));
                    recentSearchModel.setSearchText(c.getString(c.getColumnIndex(SEARCH_TEXT)));
                    addresses.add(recentSearchModel);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return addresses;
    }


    public int deleteRecentSearchesResult(String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Date is the primary key, so at most one row is removed and the result is 0 or 1.
        int i = db.delete(RECENT_SEARCH_RES, DATE + " = ?", new String[] { String.valueOf(date) });
        return i;
    }

    public void closeDB() {
        // Fetches the helper's database, opening it first if it is not open yet, then closes it; a
        // later getReadableDatabase or getWritableDatabase call reopens it.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

}
