/*
 * Full-screen camera that captures a photo through DemoCameraFragment and records it in the app's
 * image database. After takePicture and a 7 s wait, CheckAndStoreRecentImages takes the newest
 * MediaStore image, stamps it with the last known location, reads its EXIF data into a
 * DetailsModel and inserts it. On success the model is put at the head of the shared gallery list
 * and one landscape and one portrait page view are appended to the shared view lists. The activity
 * then finishes with result code CAMERA_IMAGE_TAKEN and the new id.
 */
package com.welmelin.iQ.Activities.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welmelin.iQ.Activities.popup.HashPopupCustom;
import com.welmelin.iQ.DefaultExceptionHandler;
import com.welmelin.iQ.Loader.FetchAndStore;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CameraScreenActivity extends Activity implements DemoCameraFragment.Contract {

    /**
     * Sent back instead of RESULT_OK, so the caller must compare the result code against 445 to
     * read the new image id from the "img_id" extra.
     */
    public static int CAMERA_IMAGE_TAKEN = 445;
    TextView textView;
    Button btnCam;
    CheckAndStoreRecentImages checkAndStoreRecentImages;
    String image;
    DemoCameraFragment frag = null;
    /**
     * Assigned on the background thread by CheckAndStoreRecentImages; attachHash only acts once it
     * holds a record with a nonzero id.
     */
    DetailsModel detailsModel;
    String date;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed only when the AppConstant flag is set, and it then applies to every thread
        // that has no handler of its own.
        if (AppConstant.flagUncoughtException) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new DefaultExceptionHandler(this));
        }
        setContentView(R.layout.camera_screen_fullscreen_activity);
        textView = findViewById(R.id.tvPath);
        btnCam = findViewById(R.id.btnTake);
        // The camera fragment is declared in the layout, so it exists after setContentView;
        // takePicture relies on frag being non-null.
        frag = (DemoCameraFragment) getFragmentManager().findFragmentById(R.id.camera_preview);

    }

    @Override
    public boolean isSingleShotMode() {
        return false;
    }

    @Override
    public void setSingleShotMode(boolean mode) {

    }

    /**
     * Disables the button passed in and shows the waiting text until the delayed task starts.
     * closeActivity and attachHash check btnCam, so a disabled camera button makes them do
     * nothing.
     */
    public void takePicture(final View v) {
        frag.takeSimplePicture();
        v.setEnabled(false);
        v.setBackgroundResource(R.drawable.camera_iq_100);
        textView.setText(getResources().getString(R.string.please_wait_camera));

        // Give the camera time to write the picture before reading the newest image
        new Handler().postDelayed(new Runnable() {
            // Runs on the main thread; the button is re-enabled as soon as the task starts, not
            // when it finishes, and onPostExecute clears the waiting text.
            public void run() {
                checkAndStoreRecentImages = new CheckAndStoreRecentImages(CameraScreenActivity.this);
                checkAndStoreRecentImages.execute();
                v.setEnabled(true);
                v.setBackgroundResource(R.drawable.camera_white_100);
            }
        }, 7000);
    }

    public void closeActivity(View v) {
        if (btnCam.isEnabled()) {
            finish();
        }
    }

    /**
     * Opens HashPopupCustom (arguments 2 and false) for the stored image, only when a capture has
     * produced a database id other than 0.
     */
    public void attachHash(View v) {
        if (btnCam.isEnabled()) {
            if (detailsModel != null) {
                if (detailsModel.getId() != 0) {
                    HashPopupCustom hashPopupCustom = new HashPopupCustom(CameraScreenActivity.this, 2, detailsModel.getId(), false);
                    hashPopupCustom.show();
                }
            }
        }
    }

    /**
     * Turns a "yyyy:MM:dd HH:mm:ss" timestamp into weekday, full month name, unpadded day, comma
     * and four-digit year, in the default locale. Without an EXIF DateTime it falls back to the
     * file's last-modified time. Returns null if parsing fails, since only the try block sets
     * dateStamp.
     */
    public String parseDateToShort(DetailsModel detailsModel) {
        String time = "", dateStamp = null;
        String inputPattern = "yyyy:MM:dd HH:mm:ss";
        String outputPattern = "EEEE MMMM d, yyyy";
        SimpleDateFormat inputFormat = null;
        SimpleDateFormat outputFormat = null;

        time = detailsModel.getDateTime();
        if (time == null) {
            time = getCreationDateTime(detailsModel.getImage());
        }
        inputFormat = new SimpleDateFormat(inputPattern);
        outputFormat = new SimpleDateFormat(outputPattern);

        Date _date = null;
        try {
            _date = inputFormat.parse(time);
            dateStamp = outputFormat.format(_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStamp;
    }

    /**
     * Formats the last-modified time in the same pattern so parseDateToShort can parse it back. A
     * missing file gives modification time 0, the epoch start; a null path throws inside the try
     * and falls back to the current time.
     */
    private String getCreationDateTime(String path) {
        String time = "";
        String inputPattern = "yyyy:MM:dd HH:mm:ss";
        DateFormat dateFormat = new SimpleDateFormat(inputPattern);
        try {
            File file = new File(path);
            Date d = new Date(file.lastModified());
            time = dateFormat.format(d);
        } catch (Exception e) {
            e.printStackTrace();
            Calendar c = Calendar.getInstance();
            time = dateFormat.format(c.getTime());
        }
        return time;
    }

    public class CheckAndStoreRecentImages extends AsyncTask<Void, Void, Void> {

        ImageDBHelperIQ imageDBHelperIQ;
        long imgId;
        Context context;

        /**
         * Stay 0 when the file has no readable GPS tags, so such an image is stored at 0,0.
         */
        float lat = 0.00f, lon = 0.00f;

        public CheckAndStoreRecentImages(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            final String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.MIME_TYPE};
            // Sorting by _ID descending makes the first row the most recently inserted image, the
            // one taken as the new photo.
            final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID + " DESC");
            if (cursor.moveToFirst()) {
                // Index 1 is DATA in the projection above, the image's file path.
                String imageLocation = cursor.getString(1);
                image = imageLocation;
                String date = null, dateTime = null;
                try {
                    // A location is written into the file only when one is known; a write failure
                    // is logged and the record is still created.
                    if (AppConstant.mLastLocation != null) {
                        ExifInterfaceEx exifInterfaceEx = new ExifInterfaceEx(imageLocation);
                        exifInterfaceEx.setLocation(AppConstant.mLastLocation);
                        exifInterfaceEx.saveAttributes();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Re-reads the file so the record reflects the EXIF it now holds, including a
                // location just written.
                try {
                    ExifInterfaceEx exifInterface = new ExifInterfaceEx(imageLocation);
                    float[] latlong = new float[2];
                    if (exifInterface.getLatLong(latlong)) {
                        lat = latlong[0];
                        lon = latlong[1];
                    }
                    date = exifInterface.getAttribute(ExifInterfaceEx.TAG_GPS_DATESTAMP);
                    dateTime = exifInterface.getAttribute(ExifInterfaceEx.TAG_DATETIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                detailsModel = new DetailsModel();
                detailsModel.setImage(image);
                detailsModel.setDate(date);
                detailsModel.setDateTime(dateTime);
                detailsModel.setDateMillis(FetchAndStore.getMillis(dateTime, image));
                detailsModel.setLatitude(lat);
                detailsModel.setLongitude(lon);
                imageDBHelperIQ = new ImageDBHelperIQ(context);
                // onPostExecute treats id 0 as a failed insert; the long id is narrowed to int for
                // the model and the result extra.
                imgId = imageDBHelperIQ.createImageRecord(detailsModel);
                detailsModel.setId((int) imgId);
                imageDBHelperIQ.closeDB();
            }
            cursor.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            textView.setText("");
            // imgId keeps its default 0 when the query returned no rows, so that case also ends in
            // the error toast.
            if (imgId != 0) {
                if (AppConstant.logTag3) {
                    Toast.makeText(context, "Image saved", Toast.LENGTH_SHORT).show();
                }
                // New images go to the front; for an empty list a plain append lands at the same
                // position.
                if (AppConstant.galleryImagesList != null && AppConstant.galleryImagesList.size() == 0) {
                    AppConstant.galleryImagesList.add(detailsModel);
                } else {
                    AppConstant.galleryImagesList.add(0, detailsModel);
                }
                LayoutInflater inflater = (LayoutInflater) CameraScreenActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View landscapeView = inflater.inflate(R.layout.overlay_landscape_pager_item, null);
                try {
                    AppConstant.iVLandScapeMasterViewList.add(landscapeView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                View portraitView = inflater.inflate(R.layout.portrait_pager_item, null);
                try {
                    AppConstant.iVPMasterViewList.add(portraitView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns the new id on the intent that started this activity, then closes the
                // camera screen.
                try {
                    Intent i = getIntent();
                    i.putExtra("img_id", detailsModel.getId());
                    setResult(CAMERA_IMAGE_TAKEN, i);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, "Problem while taking images from iQ_Camera !", Toast.LENGTH_LONG).show();
            }
        }
    }


}
