/*
 * Shows a full-screen, slide-animated dialog that pages through a list given by the caller, always
 * using AppConstant.iVLandScapeMasterViewList for the page views. In this variant, feed only
 * chooses which AppConstant mode flag is set. Scrolling keeps AppConstant.imgPath and imgId on the
 * shown entry of that list, and btnHash opens a HashPopupCustom for the current entry's id.
 * Closing clears the flags, rebuilds the hashtag data from the database if it was modified, and
 * selects the last viewed image in both landscape grids. Any exception from that selection step is
 * ignored, so the dialog is still dismissed.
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

public class LandScapeFullScreenPopup2 extends Dialog implements View.OnClickListener {

    Button btnHash, btnClose;
    CustomViewPager viewPager;
    /**
     * Unlike the static field in the first popup, each instance keeps its own activity, so the
     * repositioning method here is an instance method.
     */
    public Activity c;
    FullScreenPagerAdapter fullScreenPagerAdapter;
    int feed, initialPos;
    ArrayList<DetailsModel> mList;
    GridView gvHash;
    LayoutInflater inflater;

    /**
     * mList is used as passed; initialPos must index into it or onCreate throws.
     */
    public LandScapeFullScreenPopup2(Activity a, ArrayList<DetailsModel> mList, int feed, int initialPos, GridView gvHash) {
        super(a);
        c = a;
        this.feed = feed;
        this.initialPos = initialPos;
        this.mList = mList;
        this.gvHash = gvHash;

        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_full_screen_image);
        AppConstant.landscapeTag = true;

        // Dismisses a zoomable popup flagged as open; failures there are printed and do not stop
        // this dialog from opening.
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
        // Stretches the root layout to the full display width in pixels.
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        rl_parent.getLayoutParams().width = width;
        rl_parent.requestLayout();

        viewPager = (CustomViewPager) findViewById(R.id.view_pager);

        btnClose = (Button) findViewById(R.id.btnClose);
        btnHash = (Button) findViewById(R.id.btnHash);

        // The start image and the adapter come from mList whatever feed is, so here the adapter is
        // never null.
        AppConstant.imgPath = mList.get(initialPos).getImage();
        AppConstant.imgId = mList.get(initialPos).getId();
        fullScreenPagerAdapter = new FullScreenPagerAdapter(c, AppConstant.iVLandScapeMasterViewList, mList);
        // Only the mode flags depend on feed; a value outside 1 to 3 leaves them as they were.
        switch (feed) {
            case 1:
                AppConstant.lsHashtag = false;
                AppConstant.lsLocationImages = false;
                AppConstant.lsTimeline = true;
                break;

            case 2:
                AppConstant.lsHashtag = false;
                AppConstant.lsLocationImages = true;
                AppConstant.lsTimeline = false;
                break;

            case 3:
                AppConstant.lsHashtag = true;
                AppConstant.lsLocationImages = false;
                AppConstant.lsTimeline = false;
                break;

        }

        if (fullScreenPagerAdapter != null) {
            viewPager.setAdapter(fullScreenPagerAdapter);

            if (feed == 2) {

            }
            viewPager.setCurrentItem(initialPos, true);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                    // The position passed is the leftmost visible page, so during a drag
                    // imgPath/imgId keep the previous entry until the new page settles.
                    AppConstant.imgPath = mList.get(i).getImage();
                    AppConstant.imgId = mList.get(i).getId();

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
                // The pager index reads straight from mList, so the mode flags play no part here.
                int i = viewPager.getCurrentItem();

                HashPopupCustom hashPopupCustom = new HashPopupCustom(c, 2, mList.get(i).getId(), true);
                hashPopupCustom.show();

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
     * Flags are reset first, the rebuild runs only when hasTagModified is set, and repositioning
     * uses the imgId from the last scroll before the dismiss.
     */
    private void close() {

        AppConstant.landscapeTag = false;
        AppConstant.lsTimeline = false;
        AppConstant.lsHashtag = false;
        AppConstant.lsLocationImages = false;


        if (AppConstant.hasTagModified) {
            AppConstant.hasTagModified = false;
            ImageDBHelperIQ imageDBHelperIQ = new ImageDBHelperIQ(c);
            // The feed scroll view being GONE rebuilds from the gallery list; otherwise the
            // rebuild uses the location list.
            ScrollView mScrollViewFeed = (ScrollView) c.findViewById(R.id.mScrollViewFeed);
            if (mScrollViewFeed.getVisibility() == View.GONE) {
                AppConstant.dmListHashTag = imageDBHelperIQ.getAllHashDetailsFromDetailsList(AppConstant.galleryImagesList);
            } else {
                AppConstant.dmListHashTag = imageDBHelperIQ.getAllHashDetailsFromDetailsList(AppConstant.locationImagesList);
            }

            AppConstant.hashtagsImagesAdapter = new GridAdapterLandscapeHash(c, AppConstant.dmListHashTag, true);

            imageDBHelperIQ.closeDB();
            imageDBHelperIQ = new ImageDBHelperIQ(c);
            // A hash count of zero or less shows the no-tag layout instead of the hashtag grid.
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

            // Both shared view lists are cleared or created, then given one inflated view per
            // hashtag entry, so their sizes match dmListHashTag. An exception partway leaves a
            // list short.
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

        // Any exception from the grid lookup or adapter casts is swallowed so that dismiss() below
        // always runs.
        try {
            repostionGridTimeLine();
        } catch (Exception ex) {

        }
        dismiss();
    }

    /**
     * Back presses take the same close() path as the close button.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * In each grid's non-null list it selects the first entry whose id equals AppConstant.imgId.
     * Example: ids [3, 9] with imgId 9 selects position 1; no match changes nothing.
     */
    private void repostionGridTimeLine() {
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
