/*
 * Fills four shared AppConstant view lists used by the pager screens: a portrait and a landscape
 * list for location images, and the same pair for hashtag images. Each list gets one view per item
 * in locationImagesList or dmListHashTag. The views come from a prebuilt master view list when it
 * is non-empty and are inflated fresh otherwise. AppConstant.preparePagerLandscape stays false
 * from construction until onPostExecute sets it true, marking when the lists are complete.
 */
package com.welmelin.iQ.landscape;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;

import java.util.ArrayList;

/**
 * AsyncTask to populate the elements on pager display
 */
public class PreparePagerLandscapeImageDisplay extends AsyncTask<Void , Void, Void> {

	View portraitView;
	View overlayView;
	Context context;
	LayoutInflater inflater;

	public PreparePagerLandscapeImageDisplay(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Cleared as soon as the task is created, not when it starts running.
		AppConstant.preparePagerLandscape = false;
	}

	@Override
	protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so all four lists exist and are empty
        // before background filling begins.
        if(AppConstant.ivArrayListLI != null ){
            AppConstant.ivArrayListLI.clear();
        }else{
            AppConstant.ivArrayListLI = new ArrayList<View>();
        }

        if(AppConstant.ivArrayListHT != null ){
            AppConstant.ivArrayListHT.clear();
        }else{
            AppConstant.ivArrayListHT = new ArrayList<View>();

        }
        if(AppConstant.ivArrayListLILandscape != null ){
            AppConstant.ivArrayListLILandscape.clear();
        }else{
            AppConstant.ivArrayListLILandscape = new ArrayList<View>();

        }
        if(AppConstant.ivArrayListHTLandscape != null ){
            AppConstant.ivArrayListHTLandscape.clear();
        }else{
            AppConstant.ivArrayListHTLandscape = new ArrayList<View>();

        }

	}

	@Override
	protected Void doInBackground(Void... params) {
        // Master views are reused by index from 0 for both lists: with 3 location images, 2
        // hashtag images and 5 master views, LI gets views 0-2 and HT gets views 0-1, so the first
        // two views sit in both lists.
        if((AppConstant.iVLandScapeMasterViewList != null) &&
                (AppConstant.iVLandScapeMasterViewList.size() > 0)){
            // If the master list has fewer views than the count, get throws at the first missing
            // index, the trace is printed and the list stays partly filled; each loop has its own
            // try, so the other list is still built.
            try {
                for (int i = 0; i < AppConstant.locationImagesList.size(); i++) {
                    AppConstant.ivArrayListLILandscape.add(AppConstant.iVLandScapeMasterViewList.get(i));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            try {
                for (int i = 0; i < AppConstant.dmListHashTag.size(); i++) {
                    AppConstant.ivArrayListHTLandscape.add(AppConstant.iVLandScapeMasterViewList.get(i));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else {
            try {
                for (int i = 0; i < AppConstant.locationImagesList.size(); i++) {
                    // Inflated with no parent, so each overlay is a new detached view.
                    overlayView =  inflater.inflate(
                            R.layout.overlay_landscape_pager_item,
                            null);
                    AppConstant.ivArrayListLILandscape.add(overlayView);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            try {
                for (int i = 0; i < AppConstant.dmListHashTag.size(); i++) {
                    overlayView =  inflater.inflate(
                            R.layout.overlay_landscape_pager_item,
                            null);
                    AppConstant.ivArrayListHTLandscape.add(overlayView);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // Portrait lists follow the same rule on their own, so one orientation may reuse master
        // views while the other inflates new ones.
        if((AppConstant.iVPMasterViewList != null) &&
                (AppConstant.iVPMasterViewList.size() > 0) ) {
            try {
                for (int i = 0; i < AppConstant.locationImagesList.size(); i++) {
                    AppConstant.ivArrayListLI.add(AppConstant.iVPMasterViewList.get(i));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            try {
                for (int i = 0; i < AppConstant.dmListHashTag.size(); i++) {
                    AppConstant.ivArrayListHT.add(AppConstant.iVPMasterViewList.get(i));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else {

            try {
                for (int i = 0; i < AppConstant.locationImagesList.size(); i++) {
                    portraitView  = inflater.inflate(
                            R.layout.portrait_pager_item,
                            null);
                    AppConstant.ivArrayListLI.add(portraitView);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            try {
                for (int i = 0; i < AppConstant.dmListHashTag.size(); i++) {
                    portraitView  = inflater.inflate(
                            R.layout.portrait_pager_item,
                            null);
                    AppConstant.ivArrayListHT.add(portraitView);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		Log.i("Log :", "Background Loading for details Screen");

        // Set only after both orientations have been filled; onPostExecute runs on the UI thread.
        AppConstant.preparePagerLandscape = true;

		// The toast appears only when the logTag3 flag is on.
		if(AppConstant.logTag3) {
			Toast.makeText(context,
					"Background loading completed now!",
					Toast.LENGTH_SHORT).show();
		}
	}
}
