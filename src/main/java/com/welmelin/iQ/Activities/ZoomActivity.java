/*
 * Shows one photo full-screen with pinch zoom, from a local path or an https address, and lets the
 * user swipe through a list taken from the shared AppConstant lists. The intent extras set the
 * static path and id. The touch listener turns horizontal swipes made at minimum zoom into
 * swipeLeft or swipeRight, which move postion and reload the image while keeping path, id and
 * coordinates in step. Turning the device to landscape opens a landscape search screen with the
 * current image and a copy of the list, and onResume holds portrait for 2 s before allowing that.
 * The buttons share, map, tag, switch to a grid layer, or return the current id to the caller.
 */
package com.welmelin.iQ.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.welmelin.iQ.Activities.popup.HashPopupCustom;
import com.welmelin.iQ.Adapters.GridAdapterImageDisplayGallery;
import com.welmelin.iQ.DefaultExceptionHandler;
import com.welmelin.iQ.Loader.LoadImageToZoom;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.landscape.LandScapeSearchActivity;
import com.welmelin.iQ.listener.GestureSwipeListener;

import java.io.File;
import java.util.ArrayList;

public class ZoomActivity extends Activity {
    /**
     * Result code passed to setResult by the back button; the caller finds the shown image under
     * the intent extra "img_id".
     */
    public static int POSITION_SELECTED_ZOOM = 256;
    /**
     * Path or https address of the image on screen; being public and static, it is one value
     * shared by every instance and readable from other classes, and each swipe overwrites it.
     */
    public static String img_path_for_zoom;
    /**
     * Id of the image on screen, kept in step with img_path_for_zoom by swipes and handed to the
     * hashtag popup and back to the caller.
     */
    public static int imgid;
    /**
     * True while the single-image layer is in front, false while the grid layer is.
     */
    boolean showingImage = true;
    /**
     * Swipe gate: cleared when a gesture is handled and set again by a 400 ms timer, so one fling
     * gives at most one image change.
     */
    boolean isDoneSwipe = true;
    Button hashBtn, iqBtn, image_display_back_btn2, image_display_back_btn, shareBtn, mapBtn;
    SubsamplingScaleImageView iv_zoom;
    FrameLayout fl_zoom;
    RelativeLayout rl_grid, rl_iv;
    GridView gridZoom;
    TextView tv_heading;
    /**
     * Together with tier, read from the launching intent and forwarded unchanged to the landscape
     * screen in changeOrientation.
     */
    String type, addr;
    String lat, lon;
    int tier;
    /**
     * Index of the shown image in dModelList; it stays 0 when the path is not found in the list.
     */
    int postion;
    GestureDetector gestureDetector;
    /**
     * Holds the list object from AppConstant itself rather than a copy, so changes made to that
     * shared list show up here.
     */
    ArrayList<DetailsModel> dModelList;
    /**
     * Set in every onResume so onPause can cancel the pending orientation switch.
     */
    CountDownTimer resumeTimer;

    /**
     * Reads the EXIF orientation tag of the file at imagePath and turns it into clockwise degrees
     * for the image view. Only the three rotate tags map to 270, 180 and 90. Normal, missing or
     * mirrored tags give 0, and so does any exception, such as an unreadable file, because it is
     * caught and printed. The Uri is used only to notify the content resolver before the read.
     */
    public static int getCameraPhotoOrientation(Context context, Uri imageUri,
                                                String imagePath) {
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Example: a tag of ORIENTATION_ROTATE_90 gives 90, which the caller passes to
            // setOrientation as a 90-degree clockwise turn.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the crash handler only when that AppConstant flag is set; it becomes the
        // default for every thread in the process.
        if (AppConstant.flagUncoughtException) {
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(ZoomActivity.this));
        }
        setContentView(R.layout.activity_zoom);

        iv_zoom = (SubsamplingScaleImageView) findViewById(R.id.iv_zoom);
        fl_zoom = (FrameLayout) findViewById(R.id.fl_zoom);
        rl_grid = (RelativeLayout) findViewById(R.id.rl_grid);
        rl_iv = (RelativeLayout) findViewById(R.id.rl_iv);
        gridZoom = (GridView) findViewById(R.id.gridZoom);

        shareBtn = (Button) findViewById(R.id.shareBtn);
        mapBtn = (Button) findViewById(R.id.mapBtn);
        hashBtn = (Button) findViewById(R.id.hashBtn);
        iqBtn = (Button) findViewById(R.id.iqBtn);
        image_display_back_btn2 = (Button) findViewById(R.id.image_display_back_btn2);
        image_display_back_btn = (Button) findViewById(R.id.image_display_back_btn);
        tv_heading = (TextView) findViewById(R.id.tv_heading);

        // The extra key is "imp_path_for_zoom". A path stored under any other key leaves this
        // null, and the image is then not loaded.
        img_path_for_zoom = getIntent().getStringExtra("imp_path_for_zoom");
        imgid = getIntent().getIntExtra("imgid", 0);
        // Missing coordinates fall back to the values in AppConstant and are then kept as text;
        // for example, 12.5 becomes "12.5".
        lat = String.valueOf(getIntent().getDoubleExtra("lat", AppConstant.lat));
        lon = String.valueOf(getIntent().getDoubleExtra("lon", AppConstant.lon));

        tier = getIntent().getIntExtra("tier", 0);
        type = getIntent().getStringExtra("type");
        addr = getIntent().getStringExtra("addr");

        // Web addresses are fetched by LoadImageToZoom, with the "ivp" and "ivg" flags passed
        // through. Local files are set on the view directly and then turned by the angle read from
        // their EXIF tag.
        if (img_path_for_zoom != null) {
            if (img_path_for_zoom.contains("https://")) {
                try {
                    new LoadImageToZoom(ZoomActivity.this, iv_zoom, img_path_for_zoom, getIntent().getBooleanExtra("ivp", false), getIntent().getBooleanExtra("ivg", false)).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                iv_zoom.setImage(ImageSource.uri(img_path_for_zoom));
                Uri uri = Uri.fromFile(new File(img_path_for_zoom));
                int rotateImage = getCameraPhotoOrientation(
                        getApplicationContext(), uri, img_path_for_zoom);
                iv_zoom.setOrientation(rotateImage);
            }
        }

        // GestureSwipeListener keeps the scroll start and end x positions in static fields, which
        // the touch listener below reads and resets.
        gestureDetector = new GestureDetector(ZoomActivity.this, new GestureSwipeListener());
        iv_zoom.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swipes count only when the image is fully zoomed out, so dragging a zoomed image
                // pans it instead of changing the photo.
                if (iv_zoom.getMinScale() == iv_zoom.getScale()) {
                    boolean eventConsumed = gestureDetector.onTouchEvent(event);
                    if (eventConsumed) {
                        if (isDoneSwipe) {
                            isDoneSwipe = false;

                            // The distance must exceed 100. A start of 300 and an end of 450 (150)
                            // shows the previous image; a start of 450 and an end of 300 shows the
                            // next. A drift of 60 changes nothing but still closes the gate until
                            // the timer fires.
                            if (GestureSwipeListener.scrollEndX > GestureSwipeListener.scrollStartX) {
                                if ((GestureSwipeListener.scrollEndX - GestureSwipeListener.scrollStartX) > 100) {
                                    // Reset so the stored positions cannot cause a second change
                                    // on a later consumed event.
                                    GestureSwipeListener.scrollEndX = 0;
                                    GestureSwipeListener.scrollStartX = 0;
                                    swipeRight();
                                }
                            } else if (GestureSwipeListener.scrollEndX < GestureSwipeListener.scrollStartX) {
                                if ((GestureSwipeListener.scrollStartX - GestureSwipeListener.scrollEndX) > 100) {
                                    GestureSwipeListener.scrollEndX = 0;
                                    GestureSwipeListener.scrollStartX = 0;
                                    swipeLeft();
                                }
                            }

                            // Reopens the swipe gate 400 ms later; the ticks do nothing.
                            new CountDownTimer(400, 200) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    isDoneSwipe = true;
                                }
                            }.start();
                        }
                    }
                }
                // Returning false lets the image view still receive the event for its own zoom and
                // pan.
                return false;
            }
        });

        // With "ivp", the list follows the first flag that is set among timeline, location and
        // hashtag, and falls back to the search results; without it, the gallery list is used.
        if (getIntent().getBooleanExtra("ivp", false)) {
            if (AppConstant.lsTimeline) {
                dModelList = AppConstant.galleryImagesList;
            } else if (AppConstant.lsLocationImages) {
                dModelList = AppConstant.locationImagesList;
            } else if (AppConstant.lsHashtag) {
                dModelList = AppConstant.dmListHashTag;
            } else {
                dModelList = AppConstant.resultImagesList;
            }
        } else {
            dModelList = AppConstant.galleryImagesList;
        }


        // Finds the shown path in the list so swipes start from it; a path listed twice resolves
        // to its first index.
        for (int k = 0; k < dModelList.size(); k++) {
            if (img_path_for_zoom.equals(dModelList.get(k).getImage())) {
                postion = k;
                break;
            }
        }
        // The "All Photos" layer shows the gallery, as ImageDisplayScreenActivity's grid does.
        gridZoom.setAdapter(new GridAdapterImageDisplayGallery(getApplicationContext(),
                dModelList == AppConstant.galleryImagesList ? postion : -1));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only on a switch to landscape. With no popup flagged, the landscape screen opens.
        // With one, portrait is forced and the sensor is allowed again 3 s later.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!AppConstant.popupFlag) {
                changeOrientation();
            } else {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }.start();
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // Portrait is locked for 2 s after each resume. Then the sensor decides, and the landscape
        // screen opens if the device is already sideways; a pause before then cancels the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Kept in resumeTimer so that a pause within the 2 s can stop it.
        resumeTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                int orientation = getResources().getConfiguration().orientation;

                // The configuration is read after the sensor is allowed again; if the device is
                // already sideways, the landscape screen opens at once.
                if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                    changeOrientation();
                }
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // resumeTimer is assigned in every onResume, which always runs before onPause, so it is
        // set here. Cancelling it keeps a paused screen from launching the landscape activity.
        resumeTimer.cancel();
    }

    /**
     * Opens LandScapeSearchActivity for the current image, taking its id and coordinates from the
     * gallery list by path. If the path is not in that list, the path stays null, the id 0 and the
     * coordinates 0. Each branch stores a copy of dModelList in AppConstant.dListZoomCollection
     * before starting the screen, and each counts the rotation in AppConstant.rotationCount.
     */
    private void changeOrientation() {
        String imagePath = null;
        int imageId = 0;
        double latOfImage = 0;
        double lonOfImage = 0;
        for (int k = 0; k < AppConstant.galleryImagesList.size(); k++) {
            if (img_path_for_zoom.equals(
                    AppConstant.galleryImagesList.get(k).getImage())) {
                imagePath = AppConstant.galleryImagesList.get(k).getImage();
                imageId = AppConstant.galleryImagesList.get(k).getId();
                try {
                    latOfImage =
                            AppConstant.galleryImagesList.get(k).getLatitude();
                    lonOfImage =
                            AppConstant.galleryImagesList.get(k).getLongitude();
                } catch (Exception e) {
                    e.printStackTrace();
                    latOfImage = 0;
                    lonOfImage = 0;
                }

                break;
            }
        }
        Intent intent = new Intent(ZoomActivity.this,
                LandScapeSearchActivity.class);
        intent.putExtra("tier", tier);
        intent.putExtra("type", type);
        intent.putExtra("addr", addr);
        intent.putExtra("zvptag", true);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("image_id", imageId);
        intent.putExtra("lat", latOfImage);
        intent.putExtra("lon", lonOfImage);
        // Only latitude decides: a latitude of exactly 0 counts as untagged even when the
        // longitude is not 0. Untagged images go either with the "nongeotag" flag and no
        // coordinates, or with the device position from AppConstant. Neither of those intents
        // carries tier, type or addr.
        if (latOfImage == 0) {
            if (AppConstant.nonGeotagFlag) {
                Intent intent1 = new Intent(ZoomActivity.this,
                        LandScapeSearchActivity.class);
                intent1.putExtra("nongeotag", true);
                intent1.putExtra("zvptag", true);
                intent1.putExtra("image_path", imagePath);
                intent1.putExtra("image_id", imageId);
                // A new list, so later changes to the shared list behind dModelList do not alter
                // the snapshot given to the landscape screen.
                AppConstant.dListZoomCollection = new ArrayList<DetailsModel>(dModelList);
                startActivity(intent1);
                AppConstant.rotationCount++;
            } else {
                Intent intent2 = new Intent(ZoomActivity.this,
                        LandScapeSearchActivity.class);
                intent2.putExtra("lat", AppConstant.lat);
                intent2.putExtra("lon", AppConstant.lon);
                intent2.putExtra("zvptag", true);
                intent2.putExtra("image_path", imagePath);
                intent2.putExtra("image_id", imageId);
                AppConstant.dListZoomCollection = new ArrayList<DetailsModel>(dModelList);
                startActivity(intent2);
                AppConstant.rotationCount++;
            }
        } else {
            AppConstant.dListZoomCollection = new ArrayList<DetailsModel>(dModelList);
            startActivity(intent);
            AppConstant.rotationCount++;
        }
    }

    /**
     * Shares the image through a chooser with a generic image type: a file Uri for a local file,
     * the web address itself for a cloud photo.
     */
    private void shareImage(String path) {
        Intent sharingIntent = new Intent(
                android.content.Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        File f = new File(path);
        Uri screenshotUri = path.contains("https://") ? Uri.parse(path) : Uri.fromFile(f);
        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
        startActivity(Intent.createChooser(sharingIntent, "iQ : Share Image"));
    }

    public void onClickZoomActivity(View v) {
        switch (v.getId()) {
            case R.id.shareBtn:
                shareImage(img_path_for_zoom);
                break;

            // Coordinates come from the gallery list even when dModelList is another list. An
            // image missing from the gallery, or with both coordinates 0, gets the geo_code_msg
            // toast and no map.
            case R.id.mapBtn:
                double latOfImage = 0;
                double lonOfImage = 0;
                for (int k = 0; k < AppConstant.galleryImagesList.size(); k++) {
                    if (img_path_for_zoom.equals(
                            AppConstant.galleryImagesList.get(k).getImage())) {
                        try {
                            latOfImage =
                                    AppConstant.galleryImagesList.get(k).getLatitude();
                            lonOfImage =
                                    AppConstant.galleryImagesList.get(k).getLongitude();
                        } catch (Exception e) {
                            e.printStackTrace();
                            latOfImage = 0;
                            lonOfImage = 0;
                        }
                        break;
                    }
                }

                if (latOfImage == 0 && lonOfImage == 0) {
                    Toast.makeText(ZoomActivity.this,
                            getResources().getString(R.string.geo_code_msg),
                            Toast.LENGTH_SHORT).show();
                    // Leaves the whole click handler, not only the switch.
                    return;
                }

                Intent intent = new Intent(ZoomActivity.this, MapCustomActivity.class);
                intent.putExtra("lat", latOfImage);
                intent.putExtra("lon", lonOfImage);
                intent.putExtra("tag", "va");
                startActivity(intent);
                break;

            case R.id.hashBtn:
                // Opens the hashtag popup for the id of the image on screen, which swipes keep up
                // to date.
                HashPopupCustom hashPopupCustom = new HashPopupCustom(ZoomActivity.this, 2, imgid, false);
                hashPopupCustom.show();
                break;

            case R.id.iqBtn:
                Intent i = new Intent(ZoomActivity.this, SearchScreenActivity.class);
                // clear the activities above the search screen
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;

            case R.id.image_display_back_btn:
                // Returns the launching intent itself, with "img_id" added, so the caller learns
                // which image was last shown after any swipes.
                Intent intent1 = getIntent();
                intent1.putExtra("img_id", imgid);
                setResult(POSITION_SELECTED_ZOOM, intent1);
                finish();
                break;

            case R.id.appBtn:
                // showingImage is true with the single image in front, false with the grid layer
                // in front, with the buttons switched to match.
                showingImage = !showingImage;
                if (showingImage) {
                    fl_zoom.bringChildToFront(rl_iv);
                    shareBtn.setVisibility(View.VISIBLE);
                    mapBtn.setVisibility(View.VISIBLE);
                    tv_heading.setText("Zoom View");
                    hashBtn.setVisibility(View.VISIBLE);
                    iqBtn.setVisibility(View.INVISIBLE);
                } else {
                    fl_zoom.bringChildToFront(rl_grid);
                    shareBtn.setVisibility(View.INVISIBLE);
                    mapBtn.setVisibility(View.INVISIBLE);
                    tv_heading.setText("All Photos");
                    hashBtn.setVisibility(View.INVISIBLE);
                    iqBtn.setVisibility(View.VISIBLE);
                }
                break;

            // Brings the single-image layer forward and restores its buttons, hiding this button
            // and showing the main back button.
            case R.id.image_display_back_btn2:
                image_display_back_btn2.setVisibility(View.GONE);
                image_display_back_btn.setVisibility(View.VISIBLE);
                fl_zoom.bringChildToFront(rl_iv);
                shareBtn.setVisibility(View.VISIBLE);
                mapBtn.setVisibility(View.VISIBLE);
                tv_heading.setText("Zoom View");
                hashBtn.setVisibility(View.VISIBLE);
                iqBtn.setVisibility(View.INVISIBLE);
                break;
        }
    }

    // Shows the previous image in the list
    private void swipeRight() {
        try {
            // At index 0 nothing happens. The inner check restores the index when it lies past the
            // list end, for example after the shared list has shrunk.
            if (postion > 0) {
                postion--;

                if (postion < dModelList.size()) {
                    DetailsModel dModel = dModelList.get(postion);
                    img_path_for_zoom = dModel.getImage();
                    imgid = dModel.getId();
                    // Id and coordinates are updated with the path so that share, map, hashtag and
                    // back act on the new image; a latitude of 0.0 is stored as "0.0".
                    lat = String.valueOf(dModel.getLatitude());
                    lon = String.valueOf(dModel.getLongitude());

                    if (img_path_for_zoom != null) {
                        if (img_path_for_zoom.contains("https://")) {
                            try {
                                new LoadImageToZoom(ZoomActivity.this, iv_zoom, img_path_for_zoom, getIntent().getBooleanExtra("ivp", false), getIntent().getBooleanExtra("ivg", false)).execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Loading follows the same two routes as onCreate: web addresses
                            // through LoadImageToZoom, local files set directly and turned by
                            // their EXIF angle.
                            iv_zoom.setImage(ImageSource.uri(img_path_for_zoom));
                            Uri uri = Uri.fromFile(new File(img_path_for_zoom));
                            int rotateImage = getCameraPhotoOrientation(
                                    getApplicationContext(), uri, img_path_for_zoom);
                            iv_zoom.setOrientation(rotateImage);
                        }
                    }

                } else {
                    postion++;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows the next image in the list
    private void swipeLeft() {
        try {
            // Steps forward first and steps back if that passes the end. With 5 images and postion
            // at 4, it becomes 5, fails the check and returns to 4, so the last image stays on
            // screen.
            postion++;

            if (postion < dModelList.size()) {
                DetailsModel dModel = dModelList.get(postion);
                img_path_for_zoom = dModel.getImage();
                imgid = dModel.getId();
                lat = String.valueOf(dModel.getLatitude());
                lon = String.valueOf(dModel.getLongitude());

                if (img_path_for_zoom != null) {
                    if (img_path_for_zoom.contains("https://")) {
                        try {
                            new LoadImageToZoom(ZoomActivity.this, iv_zoom, img_path_for_zoom, getIntent().getBooleanExtra("ivp", false), getIntent().getBooleanExtra("ivg", false)).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        iv_zoom.setImage(ImageSource.uri(img_path_for_zoom));
                        Uri uri = Uri.fromFile(new File(img_path_for_zoom));
                        int rotateImage = getCameraPhotoOrientation(
                                getApplicationContext(), uri, img_path_for_zoom);
                        iv_zoom.setOrientation(rotateImage);
                    }
                }

            } else {
                postion--;
            }

        } catch (Exception e) {
            // Any exception while loading is printed, and the index keeps its new value.
            e.printStackTrace();
        }

    }


}
