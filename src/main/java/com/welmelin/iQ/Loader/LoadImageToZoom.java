package com.welmelin.iQ.Loader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.welmelin.iQ.Activities.ZoomActivity;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.listener.GestureSwipeListener;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

// Load image HD-Quality when user zoome_in Asynchronously. This is obtained from swipe_view_pager items or selected form gridview.

public class LoadImageToZoom extends AsyncTask<Void, Void, Void> {

    Bitmap bitmap = null;
    SubsamplingScaleImageView iv_zoom;
    Activity mContext;
    String path;
    int width, height;
    boolean ivp, ivg;
    GestureDetector gestureDetector;
    /**
     * Guards against one gesture triggering several swipes: it is cleared when a swipe is handled
     * and set again by a 400 ms timer.
     */
    boolean isDoneSwipe = true;
    /**
     * Index of path within dModelList. It stays 0 until onPostExecute finds a match and is moved
     * by the swipe methods.
     */
    int postion;
    ArrayList<DetailsModel> dModelList = new ArrayList<>();

    /**
     * iVp and iVg tell whether the view was opened from the swipe pager or the grid; when both are
     * false it was opened from an info window. They choose the image list and whether
     * ZoomActivity.img_path_for_zoom is updated.
     */
    public LoadImageToZoom(Activity mCtx, SubsamplingScaleImageView iv, String p, boolean iVp, boolean iVg) {
        mContext = mCtx;
        iv_zoom = iv;
        path = p;
        ivp = iVp;
        ivg = iVg;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // path must be a URL that URL accepts, and it is opened as a network or stream
            // connection; a plain file path throws here and is only printed.
            URL url = new URL(path);
            try (InputStream in = url.openConnection().getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            // Doubles both dimensions with filtering, for example 800x600 becomes 1600x1200. If
            // decodeStream returned null, this line throws, the catch prints it and bitmap stays
            // null.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, true); // multiply factor
            height = bitmap.getHeight();
            width = bitmap.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (bitmap != null) {
            // All of the touch and list setup below depends on a decoded bitmap; when none was
            // decoded, only the index search after this block runs, against the initial empty
            // list.
            iv_zoom.setImage(ImageSource.cachedBitmap(bitmap));
            Log.i("BitMap width:", "" + width);
            Log.i("BitMap Height:", "" + height);
            gestureDetector = new GestureDetector(mContext, new GestureSwipeListener());
            iv_zoom.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final float minScale = iv_zoom.getMinScale();
                    final float scale = iv_zoom.getScale();
                    // Swipes are handled only when the image is not zoomed in, so panning a zoomed
                    // image is never taken as navigation.
                    if (minScale == scale || scale <= minScale) {
                        final boolean eventConsumed = gestureDetector.onTouchEvent(event);
                        // Clearing isDoneSwipe here blocks further swipes until the timer below
                        // sets it again.
                        if (eventConsumed && isDoneSwipe) {
                            isDoneSwipe = false;
                            // The swipe must cover more than 100 in x. For example, start 50 and
                            // end 200 (difference 150) goes to the previous item. The static
                            // coordinates are reset so the same gesture is not read again.
                            if (GestureSwipeListener.scrollEndX > GestureSwipeListener.scrollStartX) {
                                if ((GestureSwipeListener.scrollEndX - GestureSwipeListener.scrollStartX) > 100) {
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
                            // Ticks every 200 ms and finishes after 400 ms, at which point the
                            // next swipe is accepted.
                            new CountDownTimer(400, 200) {
                                @Override
                                public void onTick(long l) {
                                }

                                @Override
                                public void onFinish() {
                                    isDoneSwipe = true;
                                }

                            }.start();
                        }
                    }
                    // Returning false leaves the event unconsumed, so the image view still gets it
                    // for its own pinch and pan handling.
                    return false;
                }
            });

            // Get the details model list based on the point of inovaction
            if (ivp) {
                // coming from swipe view
                if (AppConstant.lsTimeline) {
                    // The AppConstant flags are checked in a fixed order (timeline, location,
                    // hashtag) and the first true one picks the list; the fallback differs by
                    // entry point.
                    dModelList = AppConstant.galleryImagesList;
                } else if (AppConstant.lsLocationImages) {
                    dModelList = AppConstant.locationImagesList;
                } else if (AppConstant.lsHashtag) {
                    dModelList = AppConstant.dmListHashTag;
                } else {
                    dModelList = AppConstant.resultImagesList;
                }

            } else if (ivg) {
                // coming from grid view
                dModelList = AppConstant.galleryImagesList;
            } else {
                // coming from infoWindow view
                if (AppConstant.lsTimeline) {
                    dModelList = AppConstant.galleryImagesList;
                } else if (AppConstant.lsLocationImages) {
                    dModelList = AppConstant.locationImagesList;
                } else if (AppConstant.lsHashtag) {
                    dModelList = AppConstant.dmListHashTag;
                } else {
                    // The info-window entry point falls back to the zoom collection list instead
                    // of the result list.
                    dModelList = AppConstant.dListZoomCollection;
                }
            }
        }
        // Matches by exact image path. If nothing matches, postion keeps its previous value, 0 on
        // a new task.
        for (int k = 0; k < dModelList.size(); k++) {
            if (path.equals(dModelList.get(k).getImage())) {
                postion = k;
                break;
            }
        }
    }

    /**
     * Shows the previous item in dModelList. At index 0 it does nothing, and the bounds check
     * undoes the decrement if the index is past the end of the list.
     */
    private void swipeRight() {
        try {
            if (postion > 0) {
                postion--;
                if (postion < dModelList.size()) {
                    DetailsModel dModel = dModelList.get(postion);
                    path = dModel.getImage();
                    // Updates ZoomActivity's static id for every entry point, but its zoom path
                    // only for pager and grid entries.
                    ZoomActivity.imgid = dModel.getId();
                    if (ivg || ivp)
                        ZoomActivity.img_path_for_zoom = dModel.getImage();
                    if (path != null) {
                        // Remote images start a new instance of this task. When that bitmap
                        // decodes, its onPostExecute installs its own touch listener and finds the
                        // index again.
                        if (path.contains("https://")) {
                            try {
                                new LoadImageToZoom(mContext, iv_zoom, path, ivp, ivg).execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Local files are shown by URI and rotated by the orientation that
                            // ZoomActivity.getCameraPhotoOrientation returns.
                            iv_zoom.setImage(ImageSource.uri(path));
                            Uri uri = Uri.fromFile(new File(path));
                            int rotateImage = ZoomActivity.getCameraPhotoOrientation(mContext, uri, path);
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

    /**
     * Shows the next item in dModelList, with the same remote and local loading rules as
     * swipeRight.
     */
    private void swipeLeft() {
        try {
            // Increments first; the else branch reverts it when that passes the end of the list.
            postion++;
            if (postion < dModelList.size()) {
                DetailsModel dModel = dModelList.get(postion);
                path = dModel.getImage();
                ZoomActivity.imgid = dModel.getId();
                if (ivg || ivp)
                    ZoomActivity.img_path_for_zoom = dModel.getImage();
                if (path != null) {
                    if (path.contains("https://")) {
                        try {
                            new LoadImageToZoom(mContext, iv_zoom, path, ivp, ivg).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        iv_zoom.setImage(ImageSource.uri(path));
                        Uri uri = Uri.fromFile(new File(path));
                        int rotateImage = ZoomActivity.getCameraPhotoOrientation(mContext, uri, path);
                        iv_zoom.setOrientation(rotateImage);
                    }
                }
            } else {
                postion--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
