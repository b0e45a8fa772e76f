/*
 * Holds the app's shared state as static fields: flags, counters, the current query and location,
 * image model lists, adapters, views, popup instances and event loggers. Any class can read and
 * change these fields without locking, so the order in which screens set and read them matters.
 * Two helpers give an image's age in whole days, using its date string or else its file's
 * modification time. A third scales dp to pixels for the screen density.
 */
package com.welmelin.iQ.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.BaseAdapter;

import com.facebook.appevents.AppEventsLogger;
import com.kochava.android.tracker.Feature;
import com.welmelin.iQ.Activities.timeout.GifFullScreenPopup;
import com.welmelin.iQ.Adapters.LandscapeScreenGalleryAdapter;
import com.welmelin.iQ.landscape.LandScapeFullScreenPopup;
import com.welmelin.iQ.landscape.LandScapeFullScreenPopup2;
import com.welmelin.iQ.landscape.LandScapeFullScreenPopupZoomable;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AppConstant {
    public static int imgId = 0;
    public static double lat = 0, lon = 0;
    public static boolean popupHome = true, popupResult = true, locIcon = true;
    public static boolean logTag = false, logTag3 = false, landscapeTag = false, lsTimeline = false, lsLocationImages = false, lsHashtag = false, zoomTag = false, preparePagerLandscape = true;
    public static int searchCount = 0, longpressCount = 0, rotationCount = 0;
    public static int hashtagCount = 0;
    // Volatile: background loops wait on galleryCache and gphotoindexing until another thread sets them.
    public static volatile boolean galleryCache = true, gphotoindexing = true, gphotoindexingDialog = true, initialgalleryLoading = true, firstLoading = false, flagUncoughtException = true;
    public static boolean expandable_loaded_portrait = false, expandable_loaded_landscape = false;
    /**
     * The image model lists start empty and are plain ArrayLists, so code that changes them from
     * more than one thread has to synchronize on its own.
     */
    public static ArrayList<DetailsModel> galleryImagesList = new ArrayList<>();
    public static ArrayList<DetailsModel> detailsModelsArrayList = new ArrayList<>();
    public static ArrayList<DetailsModel> resultImagesList = new ArrayList<>();
    public static ArrayList<DetailsModel> locationImagesList = new ArrayList<>();
    public static ArrayList<DetailsModel> dListZoomCollection = new ArrayList<>();
    public static ArrayList<DetailsModel> dmListHashTag = new ArrayList<>();
    /**
     * Which models count as duplicates in this set depends on how DetailsModel defines equals and
     * hashCode.
     */
    public static Set<DetailsModel> detailsModelsSet = new HashSet<>();
    public static ArrayList<DetailsModel> detailsModelsArrayListTemp = new ArrayList<>();
    /**
     * This field has no initializer, so it stays null until assigned, as do the location, view
     * lists, adapters, popups and loggers below.
     */
    public static ArrayList<RecentSearchModel> recentSearchModelArrayList;
    public static Location mLastLocation;
    public static ArrayList<View> ivArrayList, ivArrayListLI, ivArrayListHT, ivArrayListHTLandscape, ivArrayListLILandscape;
    public static ArrayList<Map<String, LandscapeScreenGalleryAdapter>> galleryList2;
    public static String query = "", imgPath = "";
    /**
     * The base ends in a slash so endpoint paths can be appended directly.
     */
    public static String mapsApiBase = "https://maps.googleapis.com/maps/api/";
    public static boolean nonGeotagFlag = false, popupFlag = false, hinttoRotate = false;
    public static BaseAdapter timeLineAdapter, locationAdapter, hashtagsImagesAdapter;
    public static ArrayList<String> listDataHeaderMaster = new ArrayList<>();
    public static HashMap<String, List<DetailsModel>> listDataChildMaster = new HashMap<>();
    public static ArrayList<DetailsModel> galImgList_0_1_month = new ArrayList<>();
    public static ArrayList<DetailsModel> galImgList_1_3_month = new ArrayList<>();
    public static ArrayList<DetailsModel> galImgList_3m_1yr = new ArrayList<>();
    public static ArrayList<DetailsModel> galImgList_1yr_older = new ArrayList<>();
    public static ArrayList<DetailsModel> galImgList_1m_older = new ArrayList<>();
    public static ArrayList<View> iVLandScapeMasterViewList, iVPMasterViewList;
    public static boolean gphotoPermission = false;
    public static boolean hasTagModified = false;
    public static GifFullScreenPopup gifPopup;

    public static LandScapeFullScreenPopup landScapeFullScreenPopup;
    public static LandScapeFullScreenPopup2 landScapeFullScreenPopup2;
    public static LandScapeFullScreenPopupZoomable landScapeFullScreenPopupZoomable;

    public static AppEventsLogger fbLogger;
    public static Feature kTracker;

    /**
     * Parses the image's date string in the colon form "yyyy:MM:dd HH:mm:ss", in the default time
     * zone, and subtracts it from the current time.
     */
    public static long knowHowMuchOld(DetailsModel image) {

        String dateTime = image.getDateTime();
        long diff = 0;

        SimpleDateFormat currentdateFormat = new SimpleDateFormat(
                "yyyy:MM:dd HH:mm:ss");
        java.util.Calendar c = java.util.Calendar.getInstance();

        try {
            // With no stored date, the file's modification time is formatted in the same pattern
            // so that the single parse below handles both cases.
            if (dateTime == null) {
                dateTime = getCreationDateTime(image.getImage());
            }
            Date dateToMatch = currentdateFormat.parse(dateTime);
            diff = c.getTimeInMillis() - dateToMatch.getTime();
            // The conversion truncates, so an image 36 hours old gives 1 and a date in the future
            // gives a negative count.
            long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

            diff = days;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return diff;

    }

    /**
     * Formats File.lastModified in the pattern knowHowMuchOld parses. A missing file reports 0,
     * which formats as the epoch in local time, so such an image looks decades old.
     */
    public static String getCreationDateTime(String filePath) {

        File file = new File(filePath);
        Date lastModDate = new Date(file.lastModified());
        String dateTime = "";

        SimpleDateFormat currentdateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

            dateTime = currentdateFormat.format(lastModDate);

        return dateTime;

    }

    /**
     * The result is an unrounded float, so callers that need whole pixels must round or cast it
     * themselves.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // At DENSITY_DEFAULT (160 dpi) one dp equals one px. The float cast keeps the division in
        // float, so 240 dpi turns 10 dp into 15 px rather than 10.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

}
