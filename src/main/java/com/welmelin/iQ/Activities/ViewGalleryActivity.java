/*
 * Shows the shared static gallery list in a grid, newest first, and opens ZoomActivity for a
 * tapped cell. The LoadGallery task runs in the background: it fills AppConstant.galleryImagesList
 * from the database only when the list is empty, sorts it in place by date, and builds the
 * adapter. onPostExecute then attaches the adapter and the click listener on the UI thread. Each
 * resume holds portrait for two seconds before handing rotation back to the sensor. A later switch
 * to landscape opens LandScapeSearchActivity, with coordinates picked from the same list.
 */
package com.welmelin.iQ.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.welmelin.iQ.Adapters.GridAdapterViewGallery;
import com.welmelin.iQ.DefaultExceptionHandler;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.landscape.LandScapeSearchActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ViewGalleryActivity extends Activity {
    GridAdapterViewGallery gridAdapter;
    GridView mGridView;
    ImageDBHelperIQ imageDBHelperIQ;
    LoadGallery loadGallery;
    /**
     * Created anew in every onResume and cancelled in onPause.
     */
    CountDownTimer resumeTimer;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConstant.flagUncoughtException) {
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
        }
        setContentView(R.layout.activity_view_gallery);

        init();

    }

    private void init() {
        mGridView = (GridView) findViewById(R.id.gridView);

        // The task is kept in a field so that onDestroy can cancel it.
        loadGallery = new LoadGallery();
        loadGallery.execute();

    }

    private class LoadGallery extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The database is opened and closed within this branch, so no helper stays open after
            // loading.
            if (AppConstant.galleryImagesList.size() == 0) {
                imageDBHelperIQ = new ImageDBHelperIQ(ViewGalleryActivity.this);
                AppConstant.galleryImagesList = imageDBHelperIQ.getAllImages();
                imageDBHelperIQ.closeDB();
            }

            /**
             Sort images list on basis of DateTime component
             */
            try {
                // Sorts the shared static list in place, so other screens that read it afterwards
                // see the new order.
                Collections.sort(AppConstant.galleryImagesList, new Comparator<DetailsModel>() {
                    // Parses both DateTime strings on every comparison. If d1 is the later time,
                    // date2.compareTo(date1) is negative and d1 sorts first, which gives
                    // newest-first order.
                    public int compare(DetailsModel d1, DetailsModel d2) {
                        String pattern = "yyyy:MM:dd HH:mm:ss";
                        Date date1 = null, date2 = null;
                        SimpleDateFormat inputFormat = new SimpleDateFormat(pattern);
                        try {
                            date1 = inputFormat.parse(d1.getDateTime());
                            date2 = inputFormat.parse(d2.getDateTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A pair in which either value fails to parse compares as equal.
                        if (date1 != null && date2 != null) {
                            return date2.compareTo(date1);
                        } else {
                            return 0;
                        }
                    }
                });
            } catch (Exception e) {
                // A failed sort is only logged; the adapter below is still built from the list.
                e.printStackTrace();
            }

            // The adapter is built here but attached in onPostExecute, because views may be
            // touched only on the main thread.
            gridAdapter = new GridAdapterViewGallery(ViewGalleryActivity.this, AppConstant.galleryImagesList);
            return null;
        }

        protected void onPostExecute(Void result) {
            if (gridAdapter != null) {
                mGridView.setAdapter(gridAdapter);
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        // Each cell carries its image id as text in tv_id; the id is parsed and
                        // matched against the list to find the model.
                        TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                        int imgId = Integer.parseInt(tv_id.getText().toString());


                        // If no entry has that id, the blank new DetailsModel is passed on, so the
                        // zoom screen receives its default values.
                        DetailsModel dModel = new DetailsModel();
                        for (DetailsModel detailsModel : AppConstant.galleryImagesList) {
                            if (detailsModel.getId() == imgId) {
                                dModel = detailsModel;
                                break;
                            }
                        }

                        String path = dModel.getImage();
                        double lat = dModel.getLatitude();
                        double lon = dModel.getLongitude();
                        int iId    = dModel.getId();

                        Log.i("Tag:", path + lat + lon + iId);
                        Intent i1 = new Intent(ViewGalleryActivity.this, ZoomActivity.class);
                        i1.putExtra("imp_path_for_zoom", dModel.getImage());
                        i1.putExtra("lat", dModel.getLatitude());
                        i1.putExtra("lon", dModel.getLongitude());
                        i1.putExtra("imgid", dModel.getId());
                        i1.putExtra("tier", 1);
                        i1.putExtra("type", "POI");
                        i1.putExtra("addr", "Location");
                        i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i1);
                    }
                });
            }

            super.onPostExecute(result);
        }
    }

    public void onClickViewGall(View view) {
        switch (view.getId()) {
            case R.id.iqBtn:
                Intent intent = new Intent(this, SearchScreenActivity.class);
                // After the search screen starts, finishAffinity closes this activity and the ones
                // below it in the task that share its affinity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finishAffinity();
                break;
            case R.id.backBtn:
                finish();
                break;
        }
    }


    /**
     * Maps the EXIF orientation of the file to a rotation in degrees: 90, 180 or 270. Any other
     * tag value returns 0, and so does any exception while reading. It first calls notifyChange on
     * the given Uri.
     */
    public int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath) {
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadGallery != null) {
            // cancel(true) may interrupt the background work, and a cancelled AsyncTask does not
            // run onPostExecute, so the grid is not touched after destroy.
            loadGallery.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Holds portrait for 2000 ms after each resume, then hands rotation back to the sensor. If
        // the device is already in landscape at that moment, the switch happens at once instead of
        // waiting for a configuration change. A pause before then cancels the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        resumeTimer = new CountDownTimer(2000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                int currentOrientation = getResources().getConfiguration().orientation;
                if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
                    changeOrientation();
                }
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Not null here, because onResume always assigns it and onPause follows onResume.
        resumeTimer.cancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While the portrait hold is active no landscape change arrives; after the timer releases
        // rotation, turning the device lands here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeOrientation();
        }
    }

    /**
     * Does nothing when the list is empty. With nonGeotagFlag set it opens landscape search with
     * only "nongeotag" true. Otherwise it stores the first item's id and path statically and sends
     * coordinates in this order: the first item's, then the first later item with both values
     * non-zero, then AppConstant.lat/lon. For example, if item 0 is (0, 12.5) and item 1 is (48.1,
     * 11.6), item 1's pair is sent. Every launch increments rotationCount.
     */
    private void changeOrientation() {
        Intent intent;
        if (AppConstant.galleryImagesList.size() > 0) {
            if (!AppConstant.nonGeotagFlag) {
                intent = new Intent(this, LandScapeSearchActivity.class);
                DetailsModel detailsModel = AppConstant.galleryImagesList.get(0);
                AppConstant.imgId = detailsModel.getId();
                AppConstant.imgPath = detailsModel.getImage();
                boolean coordinatesFound = false;
                // A zero in either coordinate counts as missing.
                if (detailsModel.getLatitude() == 0 || detailsModel.getLongitude() == 0) {
                    for (int i = 0; i < AppConstant.galleryImagesList.size(); i++) {
                        if (AppConstant.galleryImagesList.get(i).getLatitude() != 0 && AppConstant.galleryImagesList.get(i).getLongitude() != 0) {
                            DetailsModel detailsModel1 = AppConstant.galleryImagesList.get(i);
                            intent.putExtra("lat", detailsModel1.getLatitude());
                            intent.putExtra("lon", detailsModel1.getLongitude());
                            coordinatesFound = true;
                        }
                        if (coordinatesFound) {
                            break;
                        }
                    }
                } else {
                    intent.putExtra("lat", detailsModel.getLatitude());
                    intent.putExtra("lon", detailsModel.getLongitude());
                    coordinatesFound = true;
                }
                if (!coordinatesFound) {
                    intent.putExtra("lat", AppConstant.lat);
                    intent.putExtra("lon", AppConstant.lon);
                }
                startActivity(intent);
                AppConstant.rotationCount++;
            } else {
                intent = new Intent(this, LandScapeSearchActivity.class);
                intent.putExtra("nongeotag", true);
                startActivity(intent);
                AppConstant.rotationCount++;

            }
        }
    }
}
