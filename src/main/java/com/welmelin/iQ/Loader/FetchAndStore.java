/*
 * Copies metadata for every image in the device's external MediaStore into the app's SQLite store,
 * showing a blocking progress dialog while it runs. onPreExecute builds the dialog, doInBackground
 * walks the MediaStore cursor newest-first and writes one record per image, and onPostExecute
 * dismisses the dialog and rearranges the launch screen's buttons.
 * AppConstant.initialgalleryLoading is false from construction until onPostExecute, so other code
 * can tell whether the sync has finished. getMillis is static and turns an EXIF date string or a
 * file's modification time into epoch milliseconds.
 */
package com.welmelin.iQ.Loader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.Connectivity;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fetching our local gallery images and storing in DB Asynchronously
 */

public class FetchAndStore extends AsyncTask<Void, Integer, Void> {

    /**
     * Held as an Activity rather than a plain Context because onPostExecute looks up layout views
     * by id, and the dialogs are attached to this window.
     */
    Activity context;
    Dialog dialog;
    private Cursor imagecursor;
    ImageDBHelperIQ imageDBHelperIQ;
    DetailsModel detailsModel;

    /**
     * Clearing the shared flag here, not in onPreExecute, marks the sync as pending as soon as the
     * task object exists.
     */
    public FetchAndStore(Activity ctx) {
        context = ctx;
        AppConstant.initialgalleryLoading = false;
    }

    @Override
    protected void onPreExecute() {
        // A progress dialog with no title that cannot be cancelled, so the user waits until
        // onPostExecute dismisses it; failures of requestWindowFeature or show are printed and
        // ignored, and the sync still runs.
        dialog = new Dialog(context);
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setContentView(R.layout.dialog_layout_gal_sync_2);
        TextView dialog_info = (TextView) dialog.findViewById(R.id.dialog_info);
        dialog_info.setText(context.getResources().getString(R.string.loading_gal_sync));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.getWindow().setDimAmount(0.2f);
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The order of this array sets the cursor indexes: getString(1) below reads DATA, the
        // image's file path.
        final String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.MIME_TYPE};
        // order data by date
        final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        imagecursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
        String image;
        try {
            for (int i = 0; i < imagecursor.getCount(); i++) {
                imagecursor.moveToPosition(i);
                image = imagecursor.getString(1);
                // Each image has its own try, so an unreadable file, bad EXIF data or a failed
                // insert skips only that image and the loop goes on.
                try {
                    ExifInterface exifInterface = new ExifInterface(image);
                    // These stay 0 when getLatLong finds no GPS tags, so images without a geotag
                    // are stored at latitude 0, longitude 0.
                    float lat = 0;
                    float lon = 0;
                    float[] LatLong = new float[2];
                    if (exifInterface.getLatLong(LatLong)) {
                        lat = LatLong[0];
                        lon = LatLong[1];
                    }
                    String date = exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
                    String dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                    String source = exifInterface.getAttribute(ExifInterface.TAG_MODEL);

                    detailsModel = new DetailsModel();
                    detailsModel.setImage(image);
                    detailsModel.setSource(source);
                    detailsModel.setDate(date);
                    detailsModel.setDateTime(dateTime);
                    // The sort time comes from the EXIF DATETIME tag, or from the file's
                    // last-modified time when that tag is missing (see getMillis).
                    detailsModel.setDateMillis(getMillis(dateTime, image));
                    detailsModel.setLatitude(lat);
                    detailsModel.setLongitude(lon);
                    // A new helper is opened and closed for every image rather than once for the
                    // whole loop.
                    imageDBHelperIQ = new ImageDBHelperIQ(context);
                    imageDBHelperIQ.createImageRecord(detailsModel);
                    imageDBHelperIQ.closeDB();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (imagecursor != null) {
                imagecursor.close();
            }
        }
        return null;
    }

    /**
     * Parses tagDate with the EXIF date layout "yyyy:MM:dd HH:mm:ss" in the default time zone and
     * returns its epoch milliseconds. If tagDate is null it falls back to File.lastModified, which
     * is 0 when the file does not exist. If tagDate is present but does not parse, the exception
     * is printed and 0 is returned; the file time is not tried in that case.
     */
    public static long getMillis(String tagDate, String filePath) {
        long millis = 0;
        String inputPattern = "yyyy:MM:dd HH:mm:ss";
        DateFormat dateFormat = new SimpleDateFormat(inputPattern);
        Date date = null;
        if (tagDate != null) {
            try {
                date = dateFormat.parse(tagDate);
                millis = date.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            File file = new File(filePath);
            millis = file.lastModified();
        }
        return millis;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // gallery caching, loading in advance, hence quicker at launch time
        if (AppConstant.galleryCache) {
            // Starts MasterGalleryLoader with this activity and true before the dialog is
            // dismissed, so it runs after the database has been filled.
            MasterGalleryLoader masterGalleryLoader = new MasterGalleryLoader(context, true);
            masterGalleryLoader.execute();
        }

        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Marks the initial sync as finished for the rest of the app.
        AppConstant.initialgalleryLoading = true;
        RelativeLayout rlNearMe = (RelativeLayout) context.findViewById(R.id.rl_near_me);
        RelativeLayout rlViewGallery = (RelativeLayout) context.findViewById(R.id.rl_view_gal);
        imageDBHelperIQ = new ImageDBHelperIQ(context);
        // When the helper reports many images without geotags, both buttons are shown and the
        // gallery option is offered. Otherwise, with a network connection, only the near-me button
        // is shown.
        if (imageDBHelperIQ.isMoreNonGeotagImages()) {
            // There are more than N-number of images without geotags
            // alert user about this and show the gallery option
            AppConstant.nonGeotagFlag = true;
            // One params object is shared by both views: width 0 with weight 1 each splits the row
            // evenly, at a height of 100.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 100);
            lp.weight = 1;
            rlViewGallery.setLayoutParams(lp);
            rlNearMe.setLayoutParams(lp);
            rlViewGallery.setVisibility(View.VISIBLE);
            SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context.getBaseContext());
            // "firstStart2" defaults to true, so the warning appears on the first run that reaches
            // this branch, and writing false afterward stops it from appearing again.
            boolean isFirstStart = getPrefs.getBoolean("firstStart2", true);
            if (isFirstStart) {
                showLessImageHavingGeotagWarning(context.getResources().getString(R.string.less_image_warning));
                SharedPreferences.Editor e = getPrefs.edit();
                e.putBoolean("firstStart2", false);
                e.apply(); // use apply() instead of commit() !
            }
        } else {
            // With neither Wi-Fi nor mobile data, this branch changes nothing and the layout keeps
            // its inflated state.
            if (Connectivity.isConnectedWifi(context) || Connectivity.isConnectedMobile(context)) {
                // connected to internet or Wifi
                // show only nearYou option
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 100);
                lp.weight = 2;
                rlNearMe.setLayoutParams(lp);
                rlViewGallery.setVisibility(View.GONE);
            }
        }
        if (imageDBHelperIQ != null)
            imageDBHelperIQ.closeDB();
    }

    /**
     * Shows msg in a modal alert that cannot be cancelled, so only its "Ok" button closes it.
     */
    public void showLessImageHavingGeotagWarning(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
