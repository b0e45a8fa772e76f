/*
 * Shows a full-screen, slide-animated dialog that pages through one of three image lists held in
 * AppConstant, picked by feed (1 gallery, 2 location, 3 hashtag), each paired with its own list of
 * prebuilt pager views. While the user scrolls, AppConstant.imgPath and imgId follow the shown
 * page. btnHash opens a HashPopupCustom for the current image's id. Closing clears the shared mode
 * flags and, if hashtags were modified, rebuilds the hashtag list, adapter and view lists from the
 * database. It then scrolls both landscape grids of the activity to the last viewed image. All
 * coordination goes through static AppConstant fields and the static activity c.
 */
package com.welmelin.iQ.landscape;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.welmelin.iQ.Activities.popup.HashPopupCustom;
import com.welmelin.iQ.CustomView.CustomViewPager;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import java.util.ArrayList;

public class LandScapeFullScreenPopup extends Dialog implements View.OnClickListener {

    Button btnHash, btnClose;
    CustomViewPager viewPager;
    /**
     * Static, so every instance shares it and each constructor call overwrites it; the static
     * repostionGridTimeLine depends on it having been set by a constructor first.
     */
    public static Activity c;
    FullScreenPagerAdapter fullScreenPagerAdapter;
    String imagePath;
    int imgId, feed, initialPos;
    GridView gvHash;
    LayoutInflater inflater;

    /**
     * initialPos must be a valid index into the list that feed selects, otherwise the get calls in
     * onCreate throw IndexOutOfBoundsException.
     */
    public LandScapeFullScreenPopup(Activity a, String imagePath, int imgId, int feed, int initialPos, GridView gvHash) {
        super(a);
        c = a;
        this.imagePath = imagePath;
        this.imgId = imgId;
        this.feed = feed;
        this.initialPos = initialPos;
        this.gvHash = gvHash;

        // Kept for close(), which inflates one pager view per hashtag entry after an edit.
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView; Android rejects requesting a window feature once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_full_screen_image);
        // Marks the landscape popup as open; close() is the only place here that resets it.
        AppConstant.landscapeTag = true;

        // If a zoomable popup is flagged as open, the flag is cleared and that popup dismissed;
        // any exception from the dismiss, such as a null reference, is printed and ignored so this
        // dialog still opens.
        if (AppConstant.zoomTag) {
            AppConstant.zoomTag = false;
            try {
                AppConstant.landScapeFullScreenPopupZoomable.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Window window = getWindow();
        window.setWindowAnimations(R.style.DialogSlideAnim);
        getWindow().setDimAmount(0.3f);
        RelativeLayout rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        // Forces the root layout to the full display width in pixels, overriding whatever width
        // the layout resource gives it.
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        rl_parent.getLayoutParams().width = width;
        rl_parent.requestLayout();

        viewPager = (CustomViewPager) findViewById(R.id.view_pager);

        btnClose = (Button) findViewById(R.id.btnClose);
        btnHash = (Button) findViewById(R.id.btnHash);

        if (imagePath != null) {

        }

        // Sets exactly one mode flag and seeds imgPath/imgId from the start image. Example:
        // feed=2, initialPos=4 reads locationImagesList.get(4) and pairs ivArrayListLILandscape
        // with locationImagesList. Any other feed value leaves the adapter null and the flags
        // unchanged.
        switch (feed) {
            case 1:
                AppConstant.lsHashtag = false;
                AppConstant.lsLocationImages = false;
                AppConstant.lsTimeline = true;
                AppConstant.imgPath = AppConstant.galleryImagesList.get(initialPos).getImage();
                AppConstant.imgId = AppConstant.galleryImagesList.get(initialPos).getId();
                fullScreenPagerAdapter = new FullScreenPagerAdapter(c, AppConstant.iVLandScapeMasterViewList, AppConstant.galleryImagesList);
                break;

            case 2:
                AppConstant.lsHashtag = false;
                AppConstant.lsLocationImages = true;
                AppConstant.lsTimeline = false;
                AppConstant.imgPath = AppConstant.locationImagesList.get(initialPos).getImage();
                AppConstant.imgId = AppConstant.locationImagesList.get(initialPos).getId();
                fullScreenPagerAdapter = new FullScreenPagerAdapter(c, AppConstant.ivArrayListLILandscape, AppConstant.locationImagesList);
                break;

            case 3:
                AppConstant.lsHashtag = true;
                AppConstant.lsLocationImages = false;
                AppConstant.lsTimeline = false;
                AppConstant.imgPath = AppConstant.dmListHashTag.get(initialPos).getImage();
                AppConstant.imgId = AppConstant.dmListHashTag.get(initialPos).getId();
                fullScreenPagerAdapter = new FullScreenPagerAdapter(c, AppConstant.ivArrayListHTLandscape, AppConstant.dmListHashTag);
                break;

        }

        // With no adapter (unknown feed) the pager is left empty and no scroll listener is
        // attached.
        if (fullScreenPagerAdapter != null) {
            viewPager.setAdapter(fullScreenPagerAdapter);

            if (feed == 2) {

            }
            viewPager.setCurrentItem(initialPos, true);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                    switch (feed) {
                        case 1:
                            AppConstant.imgPath = AppConstant.galleryImagesList.get(i).getImage();
                            AppConstant.imgId = AppConstant.galleryImagesList.get(i).getId();
                            break;

                        case 2:
                            AppConstant.imgPath = AppConstant.locationImagesList.get(i).getImage();
                            AppConstant.imgId = AppConstant.locationImagesList.get(i).getId();
                            break;

                        case 3:
                            AppConstant.imgPath = AppConstant.dmListHashTag.get(i).getImage();
                            AppConstant.imgId = AppConstant.dmListHashTag.get(i).getId();
                            break;
                    }
                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

        }

        btnClose.setOnClickListener(this);
        btnHash.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHash:
                // The mode flags set in onCreate choose which list the pager index reads; if no
                // flag is set, resultImagesList is used instead.
                int i = viewPager.getCurrentItem();
                if (AppConstant.lsTimeline) {
                    HashPopupCustom hashPopupCustom = new HashPopupCustom(c, 2, AppConstant.galleryImagesList.get(i).getId(), true);
                    hashPopupCustom.show();
                } else if (AppConstant.lsLocationImages) {

                    HashPopupCustom hashPopupCustom = new HashPopupCustom(c, 2, AppConstant.locationImagesList.get(i).getId(), true);
                    hashPopupCustom.show();
                } else if (AppConstant.lsHashtag) {

                    HashPopupCustom hashPopupCustom = new HashPopupCustom(c, 2, AppConstant.dmListHashTag.get(i).getId(), true);
                    hashPopupCustom.show();
                } else {
                    HashPopupCustom hashPopupCustom = new HashPopupCustom(c, 2, AppConstant.resultImagesList.get(i).getId(), true);
                    hashPopupCustom.show();
                }
                break;

            case R.id.btnClose:
                close();
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Order matters: the flags are cleared first, the optional hashtag rebuild runs next, then the
     * grids are repositioned using the imgId left by the last scroll, and the dialog is dismissed
     * last.
     */
    private void close() {

        AppConstant.landscapeTag = false;
        AppConstant.lsTimeline = false;
        AppConstant.lsHashtag = false;
        AppConstant.lsLocationImages = false;

        if (AppConstant.hasTagModified) {
            AppConstant.hasTagModified = false;
            ImageDBHelperIQ imageDBHelperIQ = new ImageDBHelperIQ(c);
            // The visibility of the feed scroll view picks the source: GONE rebuilds the hashtag
            // list from the gallery list, otherwise from the location list.
            ScrollView mScrollViewFeed = (ScrollView) c.findViewById(R.id.mScrollViewFeed);
            if (mScrollViewFeed.getVisibility() == View.GONE) {
                AppConstant.dmListHashTag = imageDBHelperIQ.getAllHashDetailsFromDetailsList(AppConstant.galleryImagesList);
            } else {
                AppConstant.dmListHashTag = imageDBHelperIQ.getAllHashDetailsFromDetailsList(AppConstant.locationImagesList);
            }

            AppConstant.hashtagsImagesAdapter = new GridAdapterLandscapeHash(c, AppConstant.dmListHashTag, true);

            // A fresh helper is opened for the hash count. A count of zero or less hides the
            // hashtag grid and shows the no-tag layout; otherwise the reverse.
            imageDBHelperIQ.closeDB();
            imageDBHelperIQ = new ImageDBHelperIQ(c);
            if (imageDBHelperIQ.getHashCount() <= 0) {
                gvHash.setVisibility(View.GONE);
                LinearLayout ll_no_hash = (LinearLayout) c.findViewById(R.id.ll_no_tag);
                ll_no_hash.setVisibility(View.VISIBLE);
            } else {
                gvHash.setVisibility(View.VISIBLE);
                LinearLayout ll_no_hash = (LinearLayout) c.findViewById(R.id.ll_no_tag);
                ll_no_hash.setVisibility(View.GONE);
            }
            imageDBHelperIQ.closeDB();
            gvHash.setAdapter(AppConstant.hashtagsImagesAdapter);
            AppConstant.timeLineAdapter.notifyDataSetChanged();

            // Both view lists are emptied, or created when null, and then refilled with one
            // inflated view per dmListHashTag entry. This keeps ivArrayListHTLandscape the same
            // length as the list it is paired with in feed 3. An exception mid-loop is printed and
            // leaves that list partly filled.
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

            try {
                for (int i = 0; i < AppConstant.dmListHashTag.size(); i++) {
                    View view = inflater.inflate(R.layout.overlay_landscape_pager_item, null);
                    AppConstant.ivArrayListHTLandscape.add(view);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                for (int i = 0; i < AppConstant.dmListHashTag.size(); i++) {
                    View view = inflater.inflate(R.layout.portrait_pager_item, null);
                    AppConstant.ivArrayListHT.add(view);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        repostionGridTimeLine();
        dismiss();
    }

    /**
     * Routing back through close() makes a back press reset the flags and reposition the grids,
     * just as the close button does.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Expects both grids in activity c to hold adapters of these two types. In each non-null list
     * it finds the first entry whose id equals AppConstant.imgId and selects it. Example: timeline
     * ids [7, 12, 5] with imgId 12 gives setSelection(1); no match leaves the selection alone.
     */
    public static void repostionGridTimeLine() {
        GridView gridTimeLine = (GridView) c.findViewById(R.id.gridTimeLine);
        GridView gvHashtag = (GridView) c.findViewById(R.id.gridHashtags);
        GridAdapterLandscapeTimeLine adapterLandscapeTimeLine = (GridAdapterLandscapeTimeLine) gridTimeLine.getAdapter();
        GridAdapterLandscapeHash adapterLandscapeHash = (GridAdapterLandscapeHash) gvHashtag.getAdapter();

        ArrayList<DetailsModel> mListTL = adapterLandscapeTimeLine.getDetailsModel();
        ArrayList<DetailsModel> mListHT = adapterLandscapeHash.getDetailsModel();

        int i, positionTimeline, positionHashTag;

        if (mListTL != null) {
            positionTimeline = -1;
            for (i = 0; i < mListTL.size(); i++) {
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
            positionHashTag = -1;
            for (i = 0; i < mListHT.size(); i++) {
                if (mListHT.get(i).getId() == AppConstant.imgId) {
                    positionHashTag = i;
                    break;
                }
            }
            if (positionHashTag != -1) {
                gvHashtag.setSelection(positionHashTag);
            }
        }
    }
}
