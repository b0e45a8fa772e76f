/*
 * Builds AppConstant.ivArrayList, the portrait pager views for the details screen, with one view
 * per entry of AppConstant.detailsModelsSet as copied into resultImagesList. When the master
 * portrait list already holds at least that many views, its first ones are reused; otherwise fresh
 * views are inflated.
 */
package com.welmelin.iQ.Loader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;

import java.util.ArrayList;

public class PreparePagerImageDisplay extends AsyncTask<Void, Void, Void> {

    Context context;
    LayoutInflater inflater;
    View view;

    public PreparePagerImageDisplay(Context context){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    protected void onPreExecute() {
        // Created on the main thread before doInBackground fills it; each run replaces the
        // previous list object.
        AppConstant.ivArrayList = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... params) {

        AppConstant.resultImagesList = new ArrayList<>(AppConstant.detailsModelsSet);

        // Example: 20 master views and 5 results reuse views 0 to 4. With 3 master views and 5
        // results, 5 new views are inflated and none is reused.
        if(AppConstant.iVPMasterViewList != null &&
                AppConstant.iVPMasterViewList.size() >= AppConstant.resultImagesList.size()){
            try {
                for (int i = 0; i < AppConstant.resultImagesList.size(); i++) {
                    AppConstant.ivArrayList.add(AppConstant.iVPMasterViewList.get(i));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else{
            try {
                for (int i = 0; i < AppConstant.resultImagesList.size(); i++) {
                    view = inflater.inflate(R.layout.portrait_pager_item, null);
                    AppConstant.ivArrayList.add(view);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Log.i("Log :", "Background Loading for details Screen");
    }

}
