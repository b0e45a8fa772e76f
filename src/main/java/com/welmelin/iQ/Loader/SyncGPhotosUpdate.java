/*
 * Checks each image URL in the given path set in the background by opening a connection and
 * decoding the stream. A path whose load throws is deleted from the database by path, and its
 * entries are removed from AppConstant.galleryImagesList.
 */
package com.welmelin.iQ.Loader;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import java.io.InputStream;
import java.net.URL;
import java.util.Set;

public class SyncGPhotosUpdate extends AsyncTask<Void, Void, Void>{

    Set<String> pathSet;
    Activity mContext;

    public SyncGPhotosUpdate(Activity mContext, Set<String> pathSet){
        this.pathSet = pathSet;
        this.mContext = mContext;
    }

    @Override
    protected Void doInBackground(Void... params) {


        for(String path : pathSet){
            try {
                URL url = new URL(path);
                try (InputStream in = url.openConnection().getInputStream()) {
                    // The decoded bitmap is discarded. Only an exception counts as failure, so a
                    // stream that decodes to null keeps its record.
                    BitmapFactory.decodeStream(in);
                }
            } catch (Exception e){
                // Image can no longer be loaded: drop it from the database and the gallery list
                e.printStackTrace();
                ImageDBHelperIQ imageDBHelperIQ = new ImageDBHelperIQ(mContext);
                long rowsDeleted = imageDBHelperIQ.deleteImageWithPath(path);
                imageDBHelperIQ.closeDB();
                if(rowsDeleted !=0) {
                    Log.i("Img", "Deleted");
                }
                try {
                    for (DetailsModel dModel : AppConstant.galleryImagesList) {
                        // Compares the stored image string with the path exactly, so only the same
                        // URL text matches.
                        if (dModel.getImage().equals(path)) {
                            AppConstant.galleryImagesList.remove(dModel);
                        }
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

        return null;
    }
}
