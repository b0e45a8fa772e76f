/*
 * Starts the gallery build for the main screen in two stages. The background step only constructs
 * an ExpandableGalleryLandscapeLoader from the stored headers, children, container, grids, tier
 * and type, and the UI-thread completion step then starts it with execute. Cancelling this task
 * before it completes also cancels a loader that was already built.
 */
package com.welmelin.iQ.landscape;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.welmelin.iQ.Adapters.LandscapeScreenGalleryAdapter;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AsyncTask to populate the elements on main screen
 */
public class PrepareAllGridAdapterAsyncTask extends AsyncTask<Void, Void, Void> {
    Activity mContext;
    LandscapeScreenGalleryAdapter gridAdapter;
    ArrayList<String> listDataHeader;
    HashMap<String, List<DetailsModel>> listDataChild;
    LinearLayout ll_expandable_container;
    GridView gvTimeLine;
    GridView gvHashtag;
    ExpandableGalleryLandscapeLoader loadExpandableElements;
    List<DetailsModel> list;
    Map<String, LandscapeScreenGalleryAdapter> map;
    int tier;
    String type;

    public PrepareAllGridAdapterAsyncTask(Activity mContext, LinearLayout ll_expandable_container,
                                          ArrayList<String> listDataHeader,
                                          HashMap<String, List<DetailsModel>> listDataChild,
                                          GridView gvTimeLine, GridView gvHashtag, int tier, String type) {
    	this.mContext = mContext;
    	this.ll_expandable_container = ll_expandable_container;
    	this.listDataHeader = listDataHeader;
    	this.listDataChild = listDataChild;
    	this.gvTimeLine = gvTimeLine;
    	this.gvHashtag = gvHashtag;
    	this.tier = tier;
    	this.type = type;
        // Replaces the shared galleryList2 with an empty list when the task is created, before any
        // background work.
        AppConstant.galleryList2 = new ArrayList<>();

    }

    @Override
    protected Void doInBackground(Void... params) {
        // Only builds the loader off the UI thread; its own work begins when onPostExecute calls
        // execute.
        loadExpandableElements = new ExpandableGalleryLandscapeLoader(mContext,  listDataHeader,
                listDataChild, ll_expandable_container, gvTimeLine, gvHashtag, tier, type);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if(loadExpandableElements != null) {
            loadExpandableElements.execute();
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this in place of onPostExecute, so a loader built by doInBackground is
        // cancelled instead of being started.
        if(loadExpandableElements != null) {
            loadExpandableElements.cancel(true);
        }
    }
}
