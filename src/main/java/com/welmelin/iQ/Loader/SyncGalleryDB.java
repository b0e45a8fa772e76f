/*
 * Removes database records for local images whose file has disappeared, working from a snapshot of
 * all records read in the background. Each deletion opens and closes its own helper, and
 * successful deletions are counted for an optional toast.
 */
package com.welmelin.iQ.Loader;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;

public class SyncGalleryDB extends AsyncTask<Void, Integer, Void> {

    ArrayList<DetailsModel> listAll;
    ImageDBHelperIQ imageDBHelperIQ;
    DetailsModel detailsModel;
    int imgCount=0;
    Activity activity;

    public  SyncGalleryDB(Activity activity){
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        listAll = new ArrayList<>();
        imageDBHelperIQ = new ImageDBHelperIQ(activity);
        listAll = imageDBHelperIQ.getAllImages();
        imageDBHelperIQ.closeDB();
        ListIterator<DetailsModel> it = listAll.listIterator();
        while (it.hasNext()) {
            detailsModel = it.next();
            // Local images whose file no longer exists are removed from the database
            if(detailsModel != null && detailsModel.getImage() != null && !detailsModel.getImage().contains("https://")) {
                File imgs = new File(detailsModel.getImage());
                if (!imgs.exists()) {
                    imageDBHelperIQ = new ImageDBHelperIQ(activity);
                    int row = imageDBHelperIQ.deleteImage(detailsModel);
                    imageDBHelperIQ.closeDB();
                    // Only a nonzero row count is counted. Example: three records, one remote and
                    // two local with one file missing, give imgCount 1.
                    if (row != 0) {
                        imgCount += 1;
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if(imageDBHelperIQ != null) {
            imageDBHelperIQ.closeDB();
        }
        // The toast appears only when logTag3 is set, and reads for example "1 number of deleted
        // images removed from iQ."
        if(AppConstant.logTag3) {
            Toast.makeText(activity, imgCount + " number of deleted images removed from iQ.", Toast.LENGTH_LONG).show();
        }
    }
}
