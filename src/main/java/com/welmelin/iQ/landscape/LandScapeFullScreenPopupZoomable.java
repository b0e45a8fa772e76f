package com.welmelin.iQ.landscape;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.welmelin.iQ.Loader.LoadImageToZoom;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.listener.GestureSwipeListener;

import java.io.File;
import java.util.ArrayList;

public class LandScapeFullScreenPopupZoomable extends Dialog implements android.view.View.OnClickListener {
    public Activity c;
    Button btnHash, btnClose;
    int imgId;
    /**
     * Index into dModelList of the image on screen; it stays 0 when onCreate finds no entry whose
     * path matches.
     */
    int postion;
    String imagePath;
    SubsamplingScaleImageView imageView;
    GestureDetector gestureDetector;
    /**
     * Stays null when none of the list choices in onCreate apply.
     */
    ArrayList<DetailsModel> dModelList;
    /**
     * Gate so that only one swipe is handled per 400 ms window; the touch listener clears it and a
     * timer sets it again.
     */
    boolean isDoneSwipe = true;
    /**
     * gal picks the gallery lists in onCreate and close; popupGif allows the GIF popup in close.
     */
    boolean gal, popupGif;

    /**
     * Only stores the arguments; nothing is loaded or shown until onCreate runs.
     */
    public LandScapeFullScreenPopupZoomable(Activity a, String path, int id, boolean gal, boolean popupGif) {
        super(a);
        this.c = a;
        this.imagePath = path;
        this.imgId = id;
        this.gal = gal;
        this.popupGif = popupGif;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_full_screen_zoomable);
        // Set while this dialog is open; the close button and back both clear it.
        AppConstant.zoomTag = true;

        getWindow().setWindowAnimations(R.style.DialogSlideAnim);
        getWindow().setDimAmount(0.3f);

        RelativeLayout rl_parent= (RelativeLayout) findViewById(R.id.rl_parent);
        // The parent layout is forced to the display width in pixels, so the dialog spans the
        // whole screen width.
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        rl_parent.getLayoutParams().width=width;
        rl_parent.requestLayout();
        imageView = (SubsamplingScaleImageView) findViewById(R.id.ivImage);
        btnClose = (Button) findViewById(R.id.btnClose);
        btnHash = (Button) findViewById(R.id.btnHash);

        if (imagePath != null) {
            // Any path without this substring is read as a local file.
            if (imagePath.contains("https://")) {
                try {
                    (new LoadImageToZoom( c, imageView, imagePath, false, false)).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                imageView.setImage(ImageSource.uri(imagePath));
                Uri uri = Uri.fromFile(new File(imagePath));
                // EXIF rotation is applied so sideways camera photos show upright; it is 0 when
                // the file cannot be read.
                int rotateImg = getCameraPhotoOrientation(c, uri, imagePath);
                imageView.setOrientation(rotateImg);
            }
        }
        btnClose.setOnClickListener(this);
        btnHash.setOnClickListener(this);

        gestureDetector = new GestureDetector(c, new GestureSwipeListener());
        // Swipes change the image only while it is not zoomed in
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swipes are checked only at minimum scale, that is fully zoomed out; when zoomed
                // in, touches go only to the image view for panning.
                if (imageView.getMinScale() == imageView.getScale()) {
                    boolean res = gestureDetector.onTouchEvent(event);
                    if (res) {
                        if (isDoneSwipe) {
                            isDoneSwipe = false;
                            // The start and end X come from static fields that
                            // GestureSwipeListener records. Example: start 300 and end 450 give
                            // swipeX 150, which is above 100, so swipeRight shows the previous
                            // image. A move of 100 or less changes nothing and leaves the
                            // coordinates in place.
                            if (GestureSwipeListener.scrollEndX > GestureSwipeListener.scrollStartX) {
                                float swipeX = GestureSwipeListener.scrollEndX - GestureSwipeListener.scrollStartX;
                                if (swipeX > 100) {
                                    GestureSwipeListener.scrollEndX = 0;
                                    GestureSwipeListener.scrollStartX = 0;
                                    swipeRight();
                                }
                            } else if (GestureSwipeListener.scrollEndX < GestureSwipeListener.scrollStartX) {
                                float swipeX = GestureSwipeListener.scrollStartX - GestureSwipeListener.scrollEndX;
                                if (swipeX > 100) {
                                    GestureSwipeListener.scrollEndX = 0;
                                    GestureSwipeListener.scrollStartX = 0;
                                    swipeLeft();
                                }
                            }
                            // Started after every detected gesture, even one too short to swipe.
                            // It sets isDoneSwipe back after 400 ms; the 200 ms ticks do nothing.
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
                // Returning false lets the image view still get the event for its own zoom and
                // pan.
                return false;
            }
        });
        // The list to swipe through follows the same flags the host screen sets. In hashtag mode
        // it is taken from the adapter of the host activity's hashtag grid.
        if (!gal) {
            if (AppConstant.lsTimeline) {
                dModelList = AppConstant.galleryImagesList;
            } else if (AppConstant.lsLocationImages) {
                dModelList = AppConstant.locationImagesList;
            } else if (AppConstant.lsHashtag) {
                GridView gvHash = (GridView) c.findViewById(R.id.gridHashtags);
                final GridAdapterLandscapeHash gridAdapterLandscapeHash = (GridAdapterLandscapeHash) gvHash.getAdapter();
                dModelList = gridAdapterLandscapeHash.getDetailsModel();
            } else {
                // Without gal and with no flag set, dModelList gets a value only when
                // dListZoomCollection has entries.
                if (AppConstant.dListZoomCollection.size() > 0) {
                    dModelList = AppConstant.dListZoomCollection;
                }
            }
        } else {

            if (AppConstant.dListZoomCollection.size() > 0) {
                dModelList = AppConstant.dListZoomCollection;
            } else {
                dModelList = AppConstant.galleryImagesList;
            }
        }
        // The loop does not break, so with duplicate paths postion ends at the last match.
        if (dModelList != null) {
            for (int k = 0; k < dModelList.size(); k++) {

                if (imagePath.equals(dModelList.get(k).getImage()))
                    postion = k;

            }
        }
    }


    /**
     * Reads the EXIF orientation tag and returns 90, 180 or 270 for the three rotate values. Every
     * other tag value, and any exception while reading, gives 0.
     */
    public int getCameraPhotoOrientation(Context context, Uri imageUri,
                                         String imagePath) {
        int rotate = 0;
        try {

            // Sends a change notice for the URI through the content resolver before the EXIF data
            // is read.
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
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
        switch (v.getId()) {
            // Clears every landscape flag and dismisses both stored fullscreen popups. Each
            // dismiss is wrapped in try so that a failing dismiss does not stop the rest. close()
            // then refreshes the host grids.
            case R.id.btnClose:
                AppConstant.zoomTag = false;
                AppConstant.landscapeTag = false;
                AppConstant.lsTimeline = false;
                AppConstant.lsHashtag = false;
                AppConstant.lsLocationImages = false;
                this.dismiss();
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

            case R.id.btnHash:
                // Passes imgId, which swipes update, so hashtags go to the image now on screen.
                HashPopupCustom hashPopupCustom = new HashPopupCustom(c, 2, imgId, true);
                hashPopupCustom.show();
                break;
        }
    }

    /**
     * Same cleanup as the close button, except that only landScapeFullScreenPopup is dismissed
     * here, not landScapeFullScreenPopup2.
     */
    @Override
    public void onBackPressed() {
        AppConstant.zoomTag = false;
        AppConstant.landscapeTag = false;
        AppConstant.lsTimeline = false;
        AppConstant.lsHashtag = false;
        AppConstant.lsLocationImages = false;
        this.dismiss();
        if (AppConstant.landScapeFullScreenPopup != null) {
            try {
                AppConstant.landScapeFullScreenPopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        close();
    }

    /**
     * Rebuilds the hashtag data only when AppConstant.hasTagModified is set, and clears that flag
     * first. It then always scrolls the grids to the current image and may show the GIF popup.
     */
    private void close() {
        if (AppConstant.hasTagModified) {
            AppConstant.hasTagModified = false;
            if (gal) {
                // The hashtag list is read from the gallery list when gal is set, and from the
                // location list otherwise. If that list is empty, dmListHashTag keeps its previous
                // value.
                if (AppConstant.galleryImagesList.size() > 0) {

                    ImageDBHelperIQ imageDBHelperIQ = new ImageDBHelperIQ(c);
                    AppConstant.dmListHashTag = imageDBHelperIQ.getAllHashDetailsFromDetailsList(AppConstant.galleryImagesList);
                    imageDBHelperIQ.closeDB();
                }
            } else {
                if (AppConstant.locationImagesList.size() > 0) {
                    ImageDBHelperIQ imageDBHelperIQ = new ImageDBHelperIQ(c);
                    AppConstant.dmListHashTag = imageDBHelperIQ.getAllHashDetailsFromDetailsList(AppConstant.locationImagesList);
                    imageDBHelperIQ.closeDB();
                }
            }
            // A new adapter replaces the grid's old one, so the grid shows the rebuilt
            // dmListHashTag.
            AppConstant.hashtagsImagesAdapter = new GridAdapterLandscapeHash(c, AppConstant.dmListHashTag, true);

            GridView gvHash = (GridView) c.findViewById(R.id.gridHashtags);
            LayoutInflater inflat = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gvHash.setAdapter(AppConstant.hashtagsImagesAdapter);
            ImageDBHelperIQ imageDBHelperIQ = new ImageDBHelperIQ(c);
            long count = imageDBHelperIQ.getHashCount();
            // With no hashtag records, the grid is hidden and the ll_no_tag placeholder is shown
            // in its place.
            if (count <= 0) {
                gvHash.setVisibility(View.GONE);
                LinearLayout llNO = (LinearLayout) (c.findViewById(R.id.ll_no_tag));
                llNO.setVisibility(View.VISIBLE);
            } else {
                gvHash.setVisibility(View.VISIBLE);
                LinearLayout llNO = (LinearLayout) (c.findViewById(R.id.ll_no_tag));
                llNO.setVisibility(View.GONE);
            }
            imageDBHelperIQ.closeDB();
            AppConstant.timeLineAdapter.notifyDataSetChanged();


            // Both view lists are emptied, or created when null, then refilled below. They end up
            // with one view per dmListHashTag entry, in the landscape and portrait pager layouts.
            if (AppConstant.ivArrayListHTLandscape != null) {
                AppConstant.ivArrayListHTLandscape.clear();
            } else {
                AppConstant.ivArrayListHTLandscape = new ArrayList<View>();
            }
            if (AppConstant.ivArrayListHT != null) {
                AppConstant.ivArrayListHT.clear();
            } else {
                AppConstant.ivArrayListHT = new ArrayList<View>();
            }
            try {
                for (int i = 0; i < AppConstant.dmListHashTag.size(); i++) {
                    View v = inflat.inflate(R.layout.overlay_landscape_pager_item,
                            null);
                    AppConstant.ivArrayListHTLandscape.add(v);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                for (int i = 0; i < AppConstant.dmListHashTag.size(); i++) {
                    View v = inflat.inflate(R.layout.portrait_pager_item,
                            null);
                    AppConstant.ivArrayListHT.add(v);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Any exception here is ignored, for example when a grid or its adapter is absent from the
        // host layout.
        try {
            repostionGridTimeLine();
        } catch (Exception e) {
        }

        ImageDBHelperIQ imageDBHelperIQ = new ImageDBHelperIQ(c);
        long count = imageDBHelperIQ.getHashCount();

        // The GIF popup appears only when the caller asked for it and the database holds no
        // hashtags.
        if (popupGif && (count == 0)) {
            GifFullScreenLandscapePopup gifPopup = new GifFullScreenLandscapePopup(c);
            gifPopup.show();
        }
        imageDBHelperIQ.closeDB();
        this.dismiss();
    }

    /**
     * Scrolls the timeline and hashtag grids of the host activity to the first item whose id
     * equals AppConstant.imgId, the last image shown here. -1 marks "not found", and a grid
     * without a match is not scrolled.
     */
    private void repostionGridTimeLine() {
        GridView gridTimeLine = (GridView) c.findViewById(R.id.gridTimeLine);
        GridView gvHashtag = (GridView) c.findViewById(R.id.gridHashtags);
        // Both casts assume the grids hold these adapter types. A missing grid or a different
        // adapter throws here, and close() ignores the exception.
        GridAdapterLandscapeTimeLine timeLineAdapter = (GridAdapterLandscapeTimeLine) gridTimeLine.getAdapter();
        GridAdapterLandscapeHash hashAdapter = (GridAdapterLandscapeHash) gvHashtag.getAdapter();
        ArrayList<DetailsModel> mListTL = timeLineAdapter.getDetailsModel();
        ArrayList<DetailsModel> mListHT = hashAdapter.getDetailsModel();
        if (mListTL != null) {
            int positionTimeline = -1;
            for (int i = 0; i < mListTL.size(); i++) {
                if (mListTL.get(i).getId() == AppConstant.imgId) {
                    positionTimeline = i;
                    break;
                }
            }
            if (positionTimeline != -1) {
                gridTimeLine.setSelection(positionTimeline);
            }
        }

        if (mListHT != null) {
            int positionHashTag = -1;
            for (int i = 0; i < mListHT.size(); i++) {
                if (mListHT.get(i).getId() == AppConstant.imgId) {
                    positionHashTag = i;
                    break;
                }
            }
            if (positionHashTag != -1) {
                gvHashtag.setSelection(positionHashTag);
            }
        }
        try {
            timeLineAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the previous image; at index 0 nothing happens. Example: postion 3 becomes 2, and
     * the path, id and AppConstant fields take entry 2.
     */
    private void swipeRight() {
        try {
            if (postion > 0) {
                postion = postion - 1;
                // If the list has shrunk below the new index, the else branch restores postion.
                if (postion < dModelList.size()) {
                    DetailsModel dModel = dModelList.get(postion);
                    imagePath = dModel.getImage();
                    imgId = dModel.getId();
                    AppConstant.imgPath = imagePath;
                    AppConstant.imgId = imgId;
                    if (imagePath != null) {
                        if (imagePath.contains("https://")) {
                            try {
                                (new LoadImageToZoom(c, imageView, imagePath, false,false)).execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            imageView.setImage(ImageSource.uri(imagePath));
                            Uri uri = Uri.fromFile(new File(imagePath));
                            int rotateImage = getCameraPhotoOrientation(
                                    c, uri, imagePath);
                            imageView.setOrientation(rotateImage);
                        }

                    }
                } else {
                    // Undoes the decrement so postion still points at the shown image.
                    postion = postion + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next image. Example: with 5 entries and postion 4, the step gives 5, which is
     * not below 5, so the else branch puts it back to 4.
     */
    private void swipeLeft() {
        try {
            postion = postion + 1;
            // If dModelList is null, size() throws after the increment; the catch logs it and
            // postion stays one higher.
            if (postion < dModelList.size()) {
                DetailsModel dModel = dModelList
                        .get(postion);
                imagePath = dModel.getImage();
                imgId = dModel.getId();
                AppConstant.imgPath = imagePath;
                AppConstant.imgId = imgId;
                if (imagePath != null) {
                    if (imagePath.contains("https://")) {
                        try {
                            (new LoadImageToZoom(c, imageView, imagePath, false, false)).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        imageView.setImage(ImageSource.uri(imagePath));
                        Uri uri = Uri.fromFile(new File(imagePath));
                        int rotateImage = getCameraPhotoOrientation(
                                c, uri, imagePath);
                        imageView.setOrientation(rotateImage);
                    }
                }
            } else {
                postion = postion - 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
