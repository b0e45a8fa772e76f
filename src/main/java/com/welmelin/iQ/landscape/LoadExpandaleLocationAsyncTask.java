/*
 * Builds the day-grouped data for the location gallery. doInBackground walks
 * AppConstant.locationImagesList in its current order, turns each item's timestamp into a long day
 * label, and collects the items under that label. onPostExecute then hands the ordered headers and
 * the label-to-items map to a new ExpandableGalleryLandscapeLoader and starts it. The shared list
 * must already be filled, and ordered as the sections should appear, before execute() is called.
 */
package com.welmelin.iQ.landscape;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Groups AppConstant.locationImagesList into day sections off the UI thread, then passes them
 * to ExpandableGalleryLandscapeLoader. An AsyncTask executes only once, so sectionMap and
 * sectionList never need clearing.
 */
public class LoadExpandaleLocationAsyncTask extends AsyncTask<Integer, Void, Void> {
    Activity mContext;
    LinearLayout ll_expandable_container;
    View viewExpandable;
    GridView gvTimeLine;
    GridView gvHashtag;
    String type;
    int tier;
    ArrayList<DetailsModel> localDetailsArrayList;
    HashMap<String, List<DetailsModel>> listDataChild;
    ArrayList<String> listDataHeader;
    ExpandableGalleryLandscapeLoader loadExpandableElements;
    private Set<String> sectionMap = new HashSet<String>();
    private ArrayList<String> sectionList = new ArrayList<String>();

    LoadExpandaleLocationAsyncTask(Activity mContext,
                                   LinearLayout ll_expandable_container, View viewExpandable,
                                   GridView gvTimeLine, GridView gvHashtag, int tier, String type) {
        this.mContext = mContext;
        this.ll_expandable_container = ll_expandable_container;
        this.viewExpandable = viewExpandable;
        this.gvTimeLine = gvTimeLine;
        this.gvHashtag = gvHashtag;
        this.type = type;
        this.tier = tier;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        DetailsModel mGridItem;
        // Reads the shared static list by reference, so whatever it holds when the task runs is
        // what gets grouped.
        localDetailsArrayList = AppConstant.locationImagesList;

        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<DetailsModel>>();

        // Group the items by day, keeping the order in which the days first appear
        for (ListIterator<DetailsModel> iter = localDetailsArrayList.listIterator(); iter.hasNext(); ) {
            mGridItem = iter.next();
            // A date that fails to parse gives a null label, which HashSet and HashMap accept as a
            // key, so all such items share one null section.
            String dayLabel = parseDateToShort(mGridItem);
            if (!sectionMap.contains(dayLabel)) {
                sectionMap.add(dayLabel);
                sectionList.add(dayLabel);
                listDataHeader.add(dayLabel);
                listDataChild.put(dayLabel, new ArrayList<DetailsModel>());
            }
            // The list fetched here is the one stored in the map, so adding to it fills that
            // section in place.
            List<DetailsModel> detailsList = listDataChild.get(dayLabel);
            detailsList.add(mGridItem);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread after grouping, so the loader receives the finished header order
        // and map.
        loadExpandableElements = new ExpandableGalleryLandscapeLoader(mContext, listDataHeader, listDataChild,
                ll_expandable_container, gvTimeLine,
                gvHashtag, tier, type);
        loadExpandableElements.execute();
    }

    @Override
    protected void onCancelled() {
        if (loadExpandableElements != null)
            loadExpandableElements.cancel(true);
    }

    /**
     * Turns the item's date string into a day label, or the file's last-modified time when the
     * item has no date: "2016:03:05 14:02:11" becomes "Saturday March 5, 2016", with names in the
     * default locale. A parse failure is printed and null is returned.
     */
    public String parseDateToShort(DetailsModel detailsModel) {
        String myDate = detailsModel.getDateTime();
        if (myDate == null) {
            myDate = getCreationDateTime(detailsModel.getImage());
        }
        String inputPattern = "yyyy:MM:dd HH:mm:ss";
        String outputPattern = "EEEE MMMM d, yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        String timeStamp = null;
        try {
            Date date = inputFormat.parse(myDate);
            timeStamp = outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * Formats the file's last-modified time in the same pattern parseDateToShort reads, so the
     * fallback parses back. File.lastModified gives 0 for a missing file, which formats as the
     * 1970 epoch in local time.
     */
    private String getCreationDateTime(String image) {
        File file = new File(image);
        Date lastModDate = new Date(file.lastModified());
        String inputPattern = "yyyy:MM:dd HH:mm:ss";
        DateFormat dateFormat = new SimpleDateFormat(inputPattern);

        return dateFormat.format(lastModDate);
    }
}
