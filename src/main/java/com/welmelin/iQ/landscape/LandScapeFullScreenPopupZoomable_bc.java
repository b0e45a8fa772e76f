/*
 * Shows one image file at screen width in a zoomable view, turned by its EXIF orientation, with
 * one button that opens a hashtag popup for the image and one that closes it. Closing, by the
 * button or by back, clears shared flags in AppConstant and dismisses two other stored landscape
 * popups. It then calls close(). When a hashtag edit was flagged, close() reloads the shared
 * hashtag list and rebuilds the host activity's hashtag grid, its empty-state view and two cached
 * pager-view lists. Last, it scrolls the host grids to AppConstant.imgId and may show a GIF popup
 * when no hashtags remain.
 */
package com.welmelin.iQ.landscape;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.welmelin.iQ.Activities.popup.HashPopupCustom;
import com.welmelin.iQ.Activities.timeout.GifFullScreenLandscapePopup;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import java.io.File;
import java.util.ArrayList;

public class LandScapeFullScreenPopupZoomable_bc extends Dialog implements
        View.OnClickListener {

    /**
     * Host activity, used for resources, database helpers, new popups and the host's own grid
     * views.
     */
    public Activity c;
    SubsamplingScaleImageView imageView;
    Button btnClose, btnHash;
    String imagePath;
    int feed;
    /**
     * Chooses the source list that close() reloads hashtag details from: true for the gallery
     * list, false for the location list.
     */
    boolean gal = false;
    /**
     * When true, close() shows the GIF popup if the hashtag count is zero.
     */
    boolean popupGif ;
    /**
     * Image id handed to the hashtag popup. The grid repositioning matches on AppConstant.imgId
     * instead.
     */
    int imgId = 0;

    public LandScapeFullScreenPopupZoomable_bc(Activity a, String imagePath, int imgId , boolean gal , boolean popupGif) {
        super(a);
        this.c = a;
        this.imagePath = imagePath;
        this.imgId = imgId;
        this.gal = gal;
        this.popupGif = popupGif ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_full_screen_zoomable);

        // Stays true while this dialog is open. Both close paths reset it.
        AppConstant.zoomTag = true;
        getWindow().setWindowAnimations(R.style.DialogSlideAnim);
        getWindow().setDimAmount((float) 0.3);

        RelativeLayout rl_parent = findViewById(R.id.rl_parent);
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // Sets the parent layout's width in pixels to the display width, so the image spans the
        // screen.
        rl_parent.getLayoutParams().width = width;
        rl_parent.requestLayout();

        imageView = findViewById(R.id.ivImage);
        btnClose = findViewById(R.id.btnClose);
        btnHash = findViewById(R.id.btnHash);

        // A null path leaves the view empty and skips the orientation lookup.
        if (imagePath != null) {
            imageView.setImage(ImageSource.uri(imagePath));

            Uri photoUri = Uri.fromFile(new File(imagePath));
            // For example, an EXIF ROTATE_90 tag gives 90, which setOrientation takes as a 90
            // degree turn.
            int orientation = getCameraPhotoOrientation(c, photoUri, imagePath);

            imageView.setOrientation(orientation);

        }

        btnClose.setOnClickListener(this);
        btnHash.setOnClickListener(this);

    }

    /**
     * Returns 0, 90, 180 or 270. Normal, flipped, transposed or missing tags give 0. Any exception
     * while reading, such as an unreadable file, is printed and also gives 0.
     */
    public int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath) {
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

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
    public void onClick(View v) {
        HashPopupCustom hashPopupCustom = null ;
        switch (v.getId()) {
            case R.id.btnHash:
                // Opens the popup on top of this dialog, which stays open.
                hashPopupCustom = new HashPopupCustom(c, 2, imgId, true);
                hashPopupCustom.show();
                break;
            case R.id.btnClose:
                // Same teardown as onBackPressed, so a change to one sequence needs the same
                // change in the other.
                AppConstant.zoomTag = false;
                AppConstant.landscapeTag = false;
                AppConstant.lsTimeline = false;
                AppConstant.lsHashtag = false;
                AppConstant.lsLocationImages = false;
                dismiss();

                // Each stored popup is dismissed in its own try block, so a failure with one still
                // lets the other close and close() run.
                if (AppConstant.landScapeFullScreenPopup != null) {
                    try {
                        AppConstant.landScapeFullScreenPopup.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (AppConstant.landScapeFullScreenPopup2 != null) {
                    try {
                        AppConstant.landScapeFullScreenPopup2.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                close();
                break;
            default:
                break;
        }

    }

    /**
     * Back press runs the same flag reset and popup dismissal as the close button.
     */
    @Override
    public void onBackPressed() {
        AppConstant.zoomTag = false;
        AppConstant.landscapeTag = false;
        AppConstant.lsTimeline = false;
        AppConstant.lsHashtag = false;
        AppConstant.lsLocationImages = false;
        dismiss();

        if (AppConstant.landScapeFullScreenPopup != null) {
            try {
                AppConstant.landScapeFullScreenPopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (AppConstant.landScapeFullScreenPopup2 != null) {
            try {
                AppConstant.landScapeFullScreenPopup2.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        close();
    }

    /**
     * Rebuilds only while hasTagModified is set. Clearing it first means one edit triggers one
     * rebuild.
     */
    private void close() {
        if (AppConstant.hasTagModified) {
            AppConstant.hasTagModified = false;

            if (gal) {
                // An empty source list leaves dmListHashTag as it was, but the adapter below is
                // still rebuilt from it.
                if (AppConstant.galleryImagesList.size() > 0) {
                    ImageDBHelperIQ dbHelperIQ = new ImageDBHelperIQ(c);
                    AppConstant.dmListHashTag = dbHelperIQ.getAllHashDetailsFromDetailsList(AppConstant.galleryImagesList);
                    dbHelperIQ.closeDB();
                }
            } else {

                if (AppConstant.locationImagesList.size() > 0) {
                    ImageDBHelperIQ dbHelperIQ = new ImageDBHelperIQ(c);
                    AppConstant.dmListHashTag = dbHelperIQ.getAllHashDetailsFromDetailsList(AppConstant.locationImagesList);
                    dbHelperIQ.closeDB();
                }
            }


            AppConstant.hashtagsImagesAdapter = new GridAdapterLandscapeHash(c, AppConstant.dmListHashTag, true);
            // gvHash is used without a null check, so the host layout needs gridHashtags when this
            // branch runs.
            GridView gvHash = c.findViewById(R.id.gridHashtags);
            final LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gvHash.setAdapter(AppConstant.hashtagsImagesAdapter);

            ImageDBHelperIQ dbHelperIQ = new ImageDBHelperIQ(c);

            // A count of zero or less hides the grid and shows the ll_no_tag view. Otherwise the
            // two swap.
            if (dbHelperIQ.getHashCount() <= 0) {
                gvHash.setVisibility(View.GONE);
                ((LinearLayout) c.findViewById(R.id.ll_no_tag)).setVisibility(View.VISIBLE);
            } else {
                gvHash.setVisibility(View.VISIBLE);
                ((LinearLayout) c.findViewById(R.id.ll_no_tag)).setVisibility(View.GONE);
            }

            dbHelperIQ.closeDB();
            AppConstant.timeLineAdapter.notifyDataSetChanged();

            /////Refreshing the Pager items cache obj
            if (AppConstant.ivArrayListHTLandscape != null) {
                AppConstant.ivArrayListHTLandscape.clear();
            } else {
                AppConstant.ivArrayListHTLandscape = new ArrayList<>();
            }

            if (AppConstant.ivArrayListHT != null) {
                AppConstant.ivArrayListHT.clear();
            } else {
                AppConstant.ivArrayListHT = new ArrayList<>();
            }

            //////Populating the latest ones.


            View view = null;

            try {
                // If dmListHashTag is null, the exception is caught here and this cache stays
                // empty.
                for (int j = 0; j < AppConstant.dmListHashTag.size(); j++) {

                    // Inflated with no parent, so each pager item view stands alone until it is
                    // attached.
                    view = inflater.inflate(R.layout.overlay_landscape_pager_item, null);
                    AppConstant.ivArrayListHTLandscape.add(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                for (int j = 0; j < AppConstant.dmListHashTag.size(); j++) {

                    view = inflater.inflate(R.layout.portrait_pager_item, null);
                    AppConstant.ivArrayListHT.add(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Errors are ignored here, for example a missing grid or an adapter of another type, so
        // the GIF check and dismissal still run.
        try {
            repostionGridTimeLine();
        }catch (Exception e){}

        // Runs even when no hashtag edit happened. It needs popupGif and a hashtag count of
        // exactly zero.
        ImageDBHelperIQ dbHelperIQ = new ImageDBHelperIQ(c);
        if(popupGif && dbHelperIQ.getHashCount()==0) {
            GifFullScreenLandscapePopup gifPopup = new GifFullScreenLandscapePopup(c);
            gifPopup.show();
        }
        dbHelperIQ.closeDB();
        dismiss();
    }

    /**
     * In each grid, finds the first item whose id equals AppConstant.imgId and scrolls to it. For
     * example, a match at index 3 gives setSelection(3). No match, or a null list, leaves that
     * grid where it was.
     */
    private  void repostionGridTimeLine(){
        GridView gvTimeLine = c.findViewById(R.id.gridTimeLine);
        GridView gvHashtag = c.findViewById(R.id.gridHashtags);
        GridAdapterLandscapeTimeLine timeLineAdapter = ((GridAdapterLandscapeTimeLine)gvTimeLine.getAdapter());
        GridAdapterLandscapeHash hashAdapter = ((GridAdapterLandscapeHash)gvHashtag.getAdapter());
        // A ClassCastException on either cast goes to the caller, which catches it.
        ArrayList<DetailsModel> mListTL = timeLineAdapter.getDetailsModel();
        ArrayList<DetailsModel> mListHT = hashAdapter.getDetailsModel();
        // select the current image in both grids
        if (mListTL !=null) {
            int position = -1;
            for (int index = 0; index < mListTL.size(); index++) {
                if (mListTL.get(index).getId() == AppConstant.imgId) {
                    position = index;
                    break;
                }
            }
            if (position != -1)
                gvTimeLine.setSelection(position);
        }
        if (mListHT !=null) {
            int position = -1;
            for (int index = 0; index < mListHT.size(); index++) {
                if (mListHT.get(index).getId() == AppConstant.imgId) {
                    position = index;
                    break;
                }
            }
            if (position != -1)
                gvHashtag.setSelection(position);
        }


    }


}
