/*
 * Scans every image in external MediaStore, newest ID first, and reads each file's EXIF data into
 * a DetailsModel. That data is the GPS position, GPS date stamp, date-time and camera model, and
 * the model is then handed to ImageDBHelperIQ.checkImage. AppConstant.initialgalleryLoading is set
 * to false when the task is built and back to true in onPostExecute, marking the scan as running.
 * With AppConstant.logTag set, toasts on the main thread report the start, the result of the last
 * image checked, and the end.
 */
package com.welmelin.iQ.Loader;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

/*** reads location, date and model from the exif of each gallery image and checks it against the image db */

public class CheckAndStoreRecentImages extends AsyncTask<Void, Void, Void>
{

    Context context;
    /**
     * Holds checkImage's result for the most recent image that got that far; earlier results are
     * overwritten.
     */
    boolean imageTag = false;
    ImageDBHelperIQ imageDBHelperIQ;

    public CheckAndStoreRecentImages(Context context) {
        this.context = context;
       AppConstant.initialgalleryLoading = false;
    }

    @Override
    protected void onPreExecute()
    {

        if (AppConstant.logTag)
        {
            Toast.makeText(context, "Checking for new images started.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        String image_name;

        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE
        };
        // Only the DATA column, the file path, is read below; sorting by _ID descending visits the
        // most recently added rows first.
        Cursor imagecursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Images.Media._ID + " DESC");

        int actual_image_column_index = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        try {
            DetailsModel detailsModel ;
            for (int i = 0; i < imagecursor.getCount(); i++)
            {
                imagecursor.moveToPosition(i);
                image_name = imagecursor.getString(actual_image_column_index);
                // A per-image try: a file ExifInterface cannot read is printed and skipped, and
                // the loop moves on to the next image.
                try
                {
                    ExifInterface exifInterface = new ExifInterface(image_name);
                    float LatLong[] = new float[2];
                    float latitude = 0;
                    float longitude = 0;
                    // getLatLong returns false when the GPS tags are missing, so such images keep
                    // 0 for both latitude and longitude.
                    if (exifInterface.getLatLong(LatLong)) {
                        latitude = LatLong[0];
                        longitude = LatLong[1];
                    }
                    // The GPS date stamp and the camera date-time are separate tags, and either
                    // may be null when the file lacks it.
                    String date = exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);

                    String dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);

                    String source = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
                    source = exifInterface.getAttribute(ExifInterface.TAG_MODEL);

                    detailsModel = new DetailsModel();
                    detailsModel.setImage(image_name);
                    detailsModel.setSource(source);
                    detailsModel.setDate(date);
                    detailsModel.setDateTime(dateTime);
                    detailsModel.setDateMillis(FetchAndStore.getMillis(dateTime,image_name));
                    detailsModel.setLatitude(latitude);
                    detailsModel.setLongitude(longitude);
                    // A helper is opened and closed around each check rather than held open across
                    // the loop.
                    imageDBHelperIQ = new ImageDBHelperIQ(context);
                    imageTag = imageDBHelperIQ.checkImage(detailsModel);
                    imageDBHelperIQ.closeDB();

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even if the outer loop throws.
            imagecursor.close();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        if (imageDBHelperIQ != null) {
            imageDBHelperIQ.closeDB();
        }
        // Set before the toasts, so the flag flips back whether or not logging is on.
        AppConstant.initialgalleryLoading = true;

        if (AppConstant.logTag)
        {
            // AppConstant.query is shown on success; a false result from the last check shows the
            // problem message instead.
            if (imageTag)
                Toast.makeText(context, AppConstant.query, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, "Problem while taking images from iQ_Camera !", Toast.LENGTH_LONG).show();
            Toast.makeText(context, "Checking for new images stoped.", Toast.LENGTH_SHORT).show();

        }
    }
}
