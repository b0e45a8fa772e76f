/*
 * Handles a broadcast whose data URI points at a media image. onReceive resolves that URI to a
 * file path through the content resolver. storeFiletoDb then reads the file's EXIF location, dates
 * and camera model into a DetailsModel and passes it to ImageDBHelperIQ.checkImage, opening and
 * closing its own helper on each call.
 */
package com.welmelin.iQ.LocationHistory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.util.Log;

import com.welmelin.iQ.Loader.FetchAndStore;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

public class CameraReceiver extends BroadcastReceiver{
    /**
     * Holds the result of the latest checkImage call; it starts false and keeps its earlier value
     * when storeFiletoDb throws before reaching that call.
     */
    boolean imageTag;//to see whether the img stored to db or not

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("INFO","Enter BroadcastReceiver");
        // Only the first row of this query is read, and its DATA column supplies the file path
        // that ExifInterface opens.
        Cursor cursor = context.getContentResolver().query( intent.getData(), null, null, null, null);
        cursor.moveToFirst();
        String image_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        cursor.close();
        storeFiletoDb(context,image_path);
    }
    private void storeFiletoDb(Context con,String image){
        try {
            ExifInterface exifInterface = new ExifInterface(image);
            // Both coordinates stay 0 when the file has no GPS tags, because getLatLong then
            // returns false and the array is not read.
            float lat = 0,lon=0;
            float[] LatLong = new float[2];
            if (exifInterface.getLatLong(LatLong)) {
                lat = LatLong[0];
                lon = LatLong[1];
            }
            String date = exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
            String dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            String source = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            DetailsModel detailsModel=new DetailsModel();
            detailsModel.setImage(image);
            detailsModel.setSource(source);
            detailsModel.setDate(date);
            detailsModel.setDateTime(dateTime);
            // Epoch milliseconds come from FetchAndStore.getMillis, given the EXIF date-time
            // string, which is null when the tag is absent, together with the path.
            detailsModel.setDateMillis(FetchAndStore.getMillis(dateTime,image));
            detailsModel.setLatitude(lat);
            detailsModel.setLongitude(lon);
            ImageDBHelperIQ imageDBHelperIQ=new ImageDBHelperIQ(con);
            imageTag=imageDBHelperIQ.checkImage(detailsModel);
            imageDBHelperIQ.closeDB();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
