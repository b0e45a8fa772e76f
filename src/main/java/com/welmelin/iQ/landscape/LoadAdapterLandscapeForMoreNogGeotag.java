/*
 * Loads the landscape gallery screen in the background. It sorts the shared image list newest
 * first, sorts the images into age buckets, builds three grid adapters, and then binds them on the
 * UI thread to the timeline, location and hashtag grids. All lists and adapters live in static
 * AppConstant fields: doInBackground fills them and onPostExecute reads them, so the two must run
 * in AsyncTask order. A modal progress dialog opens in onPreExecute and closes only at the end of
 * onPostExecute. Click and long-press handlers on each grid open full-screen or map popups, or
 * narrow the hashtag grid to one image.
 */
package com.welmelin.iQ.landscape;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.listener.OnSwipeTouchListener;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class LoadAdapterLandscapeForMoreNogGeotag extends AsyncTask<Void, Void, Void> {
    Activity context;
    String type;
    ImageDBHelperIQ imageDBHelperIQ;
    GridView gvTimeLine, gvHashtag, gvLocation;
    LongPressPopup longPressPopup;
    int tier;
    ProgressDialog progressDialog;
    /**
     * Appended to the progress message when non-null; null shows the generic wait text instead.
     */
    String addr;
    /**
     * When true, the hashtag list is built from AppConstant.detailsModelsSet instead of the whole
     * gallery list.
     */
    boolean resulttag;

    /**
     * Only stores references. The work starts when the task is executed.
     */
    public LoadAdapterLandscapeForMoreNogGeotag(Activity context, GridView gvTimeLine, GridView gvHashtag
            , GridView gvLocation, int tier, String type, String addr, boolean resulttag) {
        this.context = context;
        this.gvHashtag = gvHashtag;
        this.gvTimeLine = gvTimeLine;
        this.gvLocation = gvLocation;
        this.tier = tier;
        this.type = type;
        this.addr = addr;
        this.resulttag = resulttag;
    }

    @Override
    protected void onPreExecute() {
        // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (addr != null) {
            // The address is concatenated directly after the resource text, with no separator
            // added here.
            progressDialog.setMessage(context.getResources().getString(R.string.loading_res_for_address).concat(addr));
        } else
            progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        // If showing the dialog throws, the error is printed and loading still goes ahead. The
        // later dismiss is guarded separately.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (resulttag) {
            // The set is copied into an ArrayList because the helper takes a list. If the set is
            // empty, dmListHashTag keeps whatever it held before.
            ArrayList<DetailsModel> dList = new ArrayList<DetailsModel>(AppConstant.detailsModelsSet);
            if (dList.size() > 0) {
                // A helper is opened for each use and closed right after the query.
                imageDBHelperIQ = new ImageDBHelperIQ(context);
                AppConstant.dmListHashTag = imageDBHelperIQ.getAllHashDetailsFromDetailsList(dList);
                imageDBHelperIQ.closeDB();
            }
        } else if (AppConstant.galleryImagesList.size() > 0) {
            imageDBHelperIQ = new ImageDBHelperIQ(context);
            AppConstant.dmListHashTag = imageDBHelperIQ.getAllHashDetailsFromDetailsList(AppConstant.galleryImagesList);
            imageDBHelperIQ.closeDB();
        } else if (AppConstant.dmListHashTag != null) {
            AppConstant.dmListHashTag.clear();
        }
        try {
            // Sorts newest first, because compare returns d2.compareTo(d1). For example, an image
            // dated 2020:06:01 comes before one dated 2020:05:01. Any exception from the sort is
            // printed, and the list is used in whatever order it is left.
            Collections.sort(AppConstant.galleryImagesList, new Comparator<DetailsModel>() {
                @Override
                public int compare(DetailsModel o1, DetailsModel o2) {
                    // Colons separate the date fields as well as the time fields, the EXIF
                    // DateTime layout. A value in any other layout fails to parse.
                    String pattern = "yyyy:MM:dd HH:mm:ss";
                    Date d1 = null;
                    Date d2 = null;
                    SimpleDateFormat inputFormat = new SimpleDateFormat(pattern);
                    try {
                        // A null or malformed date throws. The fallback then formats the file's
                        // last-modified time in the same pattern and parses that.
                        d1 = inputFormat.parse(o1.getDateTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            d1 = inputFormat.parse(getCreationDateTime(o1.getImage()));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    try {
                        d2 = inputFormat.parse(o2.getDateTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            d2 = inputFormat.parse(getCreationDateTime(o2.getImage()));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    // If either date is still unknown, the pair counts as equal, so undated images
                    // stay wherever the sort leaves them relative to others.
                    return d1 != null && d2 != null ? d2.compareTo(d1) : 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All five buckets are emptied first so that running the task again does not add items
        // twice.
        AppConstant.galImgList_0_1_month.clear();
        AppConstant.galImgList_1_3_month.clear();
        AppConstant.galImgList_3m_1yr.clear();
        AppConstant.galImgList_1yr_older.clear();
        AppConstant.galImgList_1m_older.clear();
        if (AppConstant.galleryImagesList.size() > 0) {
            // Seeding with the first item's day means the first comparison is always equal. If
            // both formatted days are null, TextUtils.equals also treats them as equal, so no mark
            // is set.
            String prevDate = parseDateToShort(AppConstant.galleryImagesList.get(0));
            for (int i = 0; i < AppConstant.galleryImagesList.size(); i++) {
                DetailsModel detailsModel = AppConstant.galleryImagesList.get(i);
                String nextDate = parseDateToShort(detailsModel);
                // A mark flags the first item of each new day in the sorted list. The first item
                // overall never differs from prevDate, so it is left unmarked here and gets its mark
                // from the bucket step below.
                if (!TextUtils.equals(prevDate, nextDate)) {
                    detailsModel.setMark(true);
                    prevDate = nextDate;
                } else
                    detailsModel.setMark(false);
                // Each image goes into exactly one of the three older buckets, chosen by the day
                // value; 1m_older also collects all images past 30. For example, 45 lands in
                // 1m_older and 1_3_month, 200 in 1m_older and 3m_1yr, 400 in 1m_older and
                // 1yr_older, and 30 only in 0_1_month.
                long day = AppConstant.knowHowMuchOld(detailsModel);
                if (day > 30) {
                    AppConstant.galImgList_1m_older.add(detailsModel);
                    if (day > 30 && day <= 90) {
                        AppConstant.galImgList_1_3_month.add(detailsModel);
                    } else if (day > 90 && day <= 365) {
                        AppConstant.galImgList_3m_1yr.add(detailsModel);
                    } else
                        AppConstant.galImgList_1yr_older.add(detailsModel);
                } else {
                    AppConstant.galImgList_0_1_month.add(detailsModel);
                }
            }
            // The first item of each non-empty bucket is marked so every bucket starts with a day
            // header. An empty bucket throws IndexOutOfBoundsException, which is printed and
            // ignored. 1m_older needs no step of its own: its first entry is also the first one
            // added to one of the three sub-buckets.
            try {
                AppConstant.galImgList_0_1_month.get(0).setMark(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AppConstant.galImgList_1_3_month.get(0).setMark(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AppConstant.galImgList_3m_1yr.get(0).setMark(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AppConstant.galImgList_1yr_older.get(0).setMark(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The timeline grid gets the 0–30 bucket and the location grid gets everything over 30.
        // All three adapters are assigned here and read back in onPostExecute.
        AppConstant.timeLineAdapter = new GridAdapterLandscapeTimeLine(context, AppConstant.galImgList_0_1_month, false);
        AppConstant.locationAdapter = new GridAdapterLandscapeTimeLine(context, AppConstant.galImgList_1m_older, false);
        AppConstant.hashtagsImagesAdapter = new GridAdapterLandscapeHash(context, AppConstant.dmListHashTag, true);
        return null;

    }

    /**
     * Turns a stored date such as "2020:05:01 10:00:00" into "Friday May 1, 2020" in the default
     * locale. A missing date falls back to the file's time. A string that cannot be parsed returns
     * null, which the marking loop compares as just another value.
     */
    public String parseDateToShort(DetailsModel detailsModel) {

        String time = detailsModel.getDateTime();
        String inputPattern = "yyyy:MM:dd HH:mm:ss";
        String outputPattern = "EEEE MMMM d, yyyy";
        if (time == null)
            time = getCreationDateTime(detailsModel.getImage());
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date = null;
        String str = null;
        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Formats the file's last-modified time in the same colon pattern the parsers expect. A file
     * that does not exist reports 0, which gives the epoch rather than now. Only an exception,
     * such as from a null path, falls back to the current time.
     */
    private String getCreationDateTime(String path) {
        String time;
        String inputPattern = "yyyy:MM:dd HH:mm:ss";
        DateFormat dateFormat = new SimpleDateFormat(inputPattern);
        try {
            File file = new File(path);
            Date lastModDate = new Date(file.lastModified());
            time = dateFormat.format(lastModDate);
        } catch (Exception e) {
            e.printStackTrace();
            Calendar c = Calendar.getInstance();
            time = dateFormat.format(c.getTime());
        }
        return time;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Swipe handling for the location grid is attached on every run, before the adapters are
        // bound.
        setSwipeListener();
        if (AppConstant.timeLineAdapter != null) {
            gvTimeLine.setAdapter(AppConstant.timeLineAdapter);
            // Long press on a timeline cell: it either opens the map popup for a geotagged image
            // or narrows the hashtag grid to that image.
            gvTimeLine.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                    GridAdapterLandscapeTimeLine gAT = (GridAdapterLandscapeTimeLine) gvTimeLine.getAdapter();
                    ArrayList<DetailsModel> galleryList = gAT.getDetailsModel();
                    AppConstant.longpressCount++;
                    TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                    // The id shown in the cell must match the model at the same position before
                    // anything happens. This guards against the view and the adapter's list being
                    // out of step.
                    int imageId = Integer.parseInt(tv_id.getText().toString());
                    DetailsModel detailsModel = galleryList.get(position);
                    if (detailsModel.getId() == imageId) {
                        AppConstant.imgId = detailsModel.getId();
                        AppConstant.imgPath = detailsModel.getImage();
                        double latOfImage = 0, lonOfImage = 0;
                        try {
                            latOfImage = detailsModel.getLatitude();
                            lonOfImage = detailsModel.getLongitude();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Both coordinates must be non-zero to count as geotagged. For example,
                        // latitude 0 with longitude 12.5 is treated as having no geotag.
                        if (latOfImage != 0 && lonOfImage != 0) {
                            // The pager and expandable flags are reset before the popup opens.
                            AppConstant.preparePagerLandscape = false;
                            AppConstant.expandable_loaded_landscape = false;
                            longPressPopup = new LongPressPopup(context, detailsModel.getLatitude(),
                                    detailsModel.getLongitude(), type, 1);
                            longPressPopup.show();
                        } else {
                            // For an image without a geotag, the hashtag grid is rebuilt for just
                            // this image, then a toast explains why no map opened.
                            refreshHashList(detailsModel.getId());
                            Toast.makeText(context, context.getResources().getString(R.string.longpress_on_non_geotag), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Returning true consumes the long press, so the click listener does not fire
                    // as well.
                    return true;
                }
            });
            gvTimeLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GridAdapterLandscapeTimeLine gAT = (GridAdapterLandscapeTimeLine) gvTimeLine.getAdapter();
                    ArrayList<DetailsModel> galleryList = gAT.getDetailsModel();
                    TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                    int imageId = Integer.parseInt(tv_id.getText().toString());
                    DetailsModel detailsModel = galleryList.get(position);
                    // Only a cell whose id matches and that has an image path opens the
                    // full-screen pager. The pager starts at the tapped position in this adapter's
                    // list.
                    if (detailsModel.getId() == imageId && detailsModel.getImage() != null) {
                        AppConstant.landScapeFullScreenPopup2 = new LandScapeFullScreenPopup2(context, galleryList, 1, position, gvHashtag);
                        AppConstant.landScapeFullScreenPopup2.show();
                    }
                }
            });
        }
        if (AppConstant.locationAdapter != null) {
            gvLocation.setAdapter(AppConstant.locationAdapter);
            gvLocation.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                    GridAdapterLandscapeTimeLine gAT = (GridAdapterLandscapeTimeLine) gvLocation.getAdapter();
                    ArrayList<DetailsModel> galleryList = gAT.getDetailsModel();
                    AppConstant.longpressCount++;
                    TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                    int imageId = Integer.parseInt(tv_id.getText().toString());
                    DetailsModel detailsModel = galleryList.get(position);
                    if (detailsModel.getId() == imageId) {
                        AppConstant.imgId = detailsModel.getId();
                        AppConstant.imgPath = detailsModel.getImage();
                        // Unlike the timeline handler, the coordinates are read here without a try
                        // block. Zero still means no geotag.
                        if (detailsModel.getLatitude() != 0 && detailsModel.getLongitude() != 0) {
                            AppConstant.preparePagerLandscape = false;
                            AppConstant.expandable_loaded_landscape = false;
                            longPressPopup = new LongPressPopup(context, detailsModel.getLatitude(),
                                    detailsModel.getLongitude(), type, 1);
                            longPressPopup.show();
                        } else {
                            refreshHashList(detailsModel.getId());
                            Toast.makeText(context, context.getResources().getString(R.string.longpress_on_non_geotag), Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
            });
            gvLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GridAdapterLandscapeTimeLine gAT = (GridAdapterLandscapeTimeLine) gvLocation.getAdapter();
                    ArrayList<DetailsModel> galleryList = gAT.getDetailsModel();
                    TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                    int imageId = Integer.parseInt(tv_id.getText().toString());
                    DetailsModel detailsModel = galleryList.get(position);
                    if (detailsModel.getId() == imageId && detailsModel.getImage() != null) {
                        AppConstant.landScapeFullScreenPopup2 = new LandScapeFullScreenPopup2(context, galleryList, 1, position, gvHashtag);
                        AppConstant.landScapeFullScreenPopup2.show();
                    }
                }
            });
        }

        if (AppConstant.hashtagsImagesAdapter != null) {

            // A temporary helper checks whether any hashtags exist at all. If none do, the grid is
            // hidden and the no-tag placeholder is shown, but the adapter is still set below.
            imageDBHelperIQ = new ImageDBHelperIQ(context);
            if (imageDBHelperIQ.getHashCount() <= 0) {
                gvHashtag.setVisibility(View.GONE);
                ((LinearLayout) context.findViewById(R.id.ll_no_tag)).setVisibility(View.VISIBLE);
            }
            imageDBHelperIQ.closeDB();
            gvHashtag.setAdapter(AppConstant.hashtagsImagesAdapter);
            gvHashtag.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                    GridAdapterLandscapeHash gaH = (GridAdapterLandscapeHash) gvHashtag.getAdapter();
                    ArrayList<DetailsModel> hashDetailsList = gaH.getDetailsModel();
                    AppConstant.longpressCount++;
                    TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                    int imageId = Integer.parseInt(tv_id.getText().toString());
                    DetailsModel detailsModel = hashDetailsList.get(position);
                    if (detailsModel.getId() == imageId) {
                        AppConstant.imgId = detailsModel.getId();
                        AppConstant.imgPath = detailsModel.getImage();
                        double latOfImage = 0, lonOfImage = 0;
                        try {
                            latOfImage = detailsModel.getLatitude();
                            lonOfImage = detailsModel.getLongitude();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (latOfImage != 0 && lonOfImage != 0) {
                            AppConstant.preparePagerLandscape = false;
                            AppConstant.expandable_loaded_landscape = false;
                            longPressPopup = new LongPressPopup(context, detailsModel.getLatitude(),
                                    detailsModel.getLongitude(), type, 1);
                            longPressPopup.show();
                        } else {
                            refreshHashList(detailsModel.getId());
                            Toast.makeText(context, context.getResources().getString(R.string.longpress_on_non_geotag), Toast.LENGTH_SHORT).show();
                        }

                    }
                    return true;
                }
            });
            gvHashtag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GridAdapterLandscapeHash gaH = (GridAdapterLandscapeHash) gvHashtag.getAdapter();
                    ArrayList<DetailsModel> hashDetailsList = gaH.getDetailsModel();
                    TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                    int imageId = Integer.parseInt(tv_id.getText().toString());
                    DetailsModel detailsModel = hashDetailsList.get(position);
                    if (detailsModel.getId() == imageId && detailsModel.getImage() != null) {
                        // The shared dmListHashTag is passed here instead of the adapter's list,
                        // along with mode 3 rather than 1.
                        AppConstant.landScapeFullScreenPopup2 = new LandScapeFullScreenPopup2(context, AppConstant.dmListHashTag, 3, position, gvHashtag);
                        AppConstant.landScapeFullScreenPopup2.show();
                    }
                }
            });

        }
        // Finds where the previously selected image (AppConstant.imgId) sits so each grid can
        // scroll back to it. -1 means it was not found and the grid is left alone.
        int positionTimeline = -1;
        int positionHashTag = -1;
        // The index is looked up in the full sorted galleryImagesList and then applied to the
        // timeline grid.
        for (int i = 0; i < AppConstant.galleryImagesList.size(); i++) {
            if (AppConstant.galleryImagesList.get(i).getId() == AppConstant.imgId) {
                positionTimeline = i;
                break;
            }
        }
        for (int i = 0; i < AppConstant.dmListHashTag.size(); i++) {
            if (AppConstant.dmListHashTag.get(i).getId() == AppConstant.imgId) {
                positionHashTag = i;
                break;
            }
        }
        if (positionTimeline != -1)
            gvTimeLine.setSelection(positionTimeline);
        if (positionHashTag != -1)
            gvHashtag.setSelection(positionHashTag);
        // Closes whichever helper the field last held, because refreshHashList and the hash-count
        // check both reassign it.
        if (imageDBHelperIQ != null)
            imageDBHelperIQ.closeDB();
        if (progressDialog != null) {
            try {
                // The dismiss throws IllegalArgumentException when the dialog's window is no
                // longer attached, for example if the activity went away during loading. It is
                // caught so the rest of the screen is unaffected.
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Swipes on the location grid reshape a row of three panes: ll_left, ll_img and ll_3. A width
     * of 0 with weights splits the row by weight.
     */
    private void setSwipeListener() {
        final LinearLayout ll_left = (LinearLayout) context.findViewById(R.id.ll_left);
        final LinearLayout ll_img = (LinearLayout) context.findViewById(R.id.ll_img);
        final LinearLayout ll_right = (LinearLayout) context.findViewById(R.id.ll_3);
        gvLocation.setOnTouchListener(new OnSwipeTouchListener(context) {
            @Override
            public void onSwipeRight() {
                LinearLayout.LayoutParams lp;
                // A right swipe first reveals the left pane with all three at weight 1, so each
                // gets a third. If the left pane is already visible and the right one is showing,
                // the right pane is hidden and the two remaining panes take 1.5 each, so each gets
                // half.
                if (ll_left.getVisibility() != View.VISIBLE) {
                    lp = new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;
                    ll_left.setLayoutParams(lp);
                    ll_right.setLayoutParams(lp);
                    ll_img.setLayoutParams(lp);
                    ll_left.setVisibility(View.VISIBLE);
                } else if (ll_right.getVisibility() == View.VISIBLE) {
                    lp = new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.5f;
                    ll_left.setLayoutParams(lp);
                    ll_img.setLayoutParams(lp);
                    ll_right.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSwipeLeft() {
                LinearLayout.LayoutParams lp;
                // This mirrors onSwipeRight: the right pane is revealed first, then the left pane
                // is hidden, leaving the right pane and the image pane sharing the row equally.
                if (ll_right.getVisibility() != View.VISIBLE) {
                    lp = new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;
                    ll_left.setLayoutParams(lp);
                    ll_right.setLayoutParams(lp);
                    ll_img.setLayoutParams(lp);
                    ll_right.setVisibility(View.VISIBLE);
                } else if (ll_left.getVisibility() == View.VISIBLE) {
                    lp = new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.5f;
                    ll_right.setLayoutParams(lp);
                    ll_img.setLayoutParams(lp);
                    ll_left.setVisibility(View.GONE);
                }

            }

        });
    }

    /**
     * Replaces the shared hashtag list with the entries found for one image id, then builds and
     * binds a fresh adapter. Later hashtag clicks therefore see only that image's tags until the
     * task runs again.
     */
    private void refreshHashList(int imgId) {
        imageDBHelperIQ = new ImageDBHelperIQ(context);
        AppConstant.dmListHashTag = imageDBHelperIQ.getAllHashDetailsFromDetailsList(imgId);
        imageDBHelperIQ.closeDB();
        AppConstant.hashtagsImagesAdapter = new GridAdapterLandscapeHash(context, AppConstant.dmListHashTag, true);
        gvHashtag.setAdapter(AppConstant.hashtagsImagesAdapter);
    }

}
