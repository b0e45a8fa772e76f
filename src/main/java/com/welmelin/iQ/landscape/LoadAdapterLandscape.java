/*
 * Loads the landscape gallery screen off the main thread and then wires its two grids, a
 * date-ordered timeline and a hashtag grid. onPreExecute may show a blocking spinner.
 * doInBackground rebuilds the hashtag list from the location images, sorts the gallery newest
 * first, flags day boundaries, splits items into age buckets and builds both adapters.
 * onPostExecute attaches the adapters, adds click and long-click handlers, scrolls both grids to
 * the current image and dismisses the spinner. All data passes through static fields of
 * AppConstant, and AsyncTask runs the background step before onPostExecute reads the adapters it
 * stores.
 */
package com.welmelin.iQ.landscape;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Holds only view targets and options; every list it reads or writes is a static field of
 * AppConstant, so other screens see the results too.
 */
public class LoadAdapterLandscape extends AsyncTask<Void, Void, Void> {
    Activity context;
    ProgressDialog progressDialog;
    GridView gvTimeLine, gvHashtag;
    String type;
    boolean progressbar;
    int tier;
    /**
     * Replaced by each long press on a geotagged item, in either grid.
     */
    LongPressPopup longPressPopup;
    /**
     * Each database use creates a new helper and closes it before returning.
     */
    ImageDBHelperIQ imgDb;
    /**
     * When non-null, it is appended to the spinner message; null selects the generic wait text.
     */
    String addr;

    /**
     * tier is only stored; type is passed unchanged to each LongPressPopup this task opens.
     */
    public LoadAdapterLandscape(Activity context, GridView gvTimeLine, GridView gvHashtag, int tier, String type, String addr, boolean progressbar) {
        this.context = context;
        this.gvHashtag = gvHashtag;
        this.gvTimeLine = gvTimeLine;
        this.tier = tier;
        this.type = type;
        this.addr = addr;
        this.progressbar = progressbar;
    }

    @Override
    protected void onPreExecute() {
        // Without progressbar the dialog field stays null, and onPostExecute then skips the
        // dismissal.
        if (progressbar) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if (addr != null) {
                progressDialog.setMessage(context.getResources().getString(R.string.loading_res_for_address) + addr);
            } else {
                progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
            }
            // Not cancelable, so the spinner stays up until onPostExecute has filled both grids.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);

            // show() can throw when the activity window is gone; the error is logged and loading
            // continues with no visible spinner.
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        // The hashtag list is rebuilt only when locationImagesList has items; otherwise the
        // previous dmListHashTag is kept.
        if (AppConstant.locationImagesList.size() > 0) {
            imgDb = new ImageDBHelperIQ(context);
            AppConstant.dmListHashTag = imgDb.getAllHashDetailsFromDetailsList(AppConstant.locationImagesList);
            imgDb.closeDB();
        }

        try {
            // Sorts newest first because the compare is b against a: for o1 at 2016:08:14 and o2
            // at 2016:08:15, b is later, the result is positive and o2 goes first.
            Collections.sort(AppConstant.galleryImagesList, new Comparator<DetailsModel>() {
                @Override
                public int compare(DetailsModel o1, DetailsModel o2) {
                    // Colon-separated date pattern, as in "2016:08:14 10:30:00"; parseDateToShort
                    // and getCreationDateTime use the same one.
                    String sortBy = "yyyy:MM:dd HH:mm:ss";
                    Date a = null, b = null;
                    SimpleDateFormat parser = new SimpleDateFormat(sortBy);
                    // A null or unparseable stored date (null makes parse throw) falls back to the
                    // file's last-modified time, written in this same pattern.
                    try {
                        a = parser.parse(o1.getDateTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            a = parser.parse(getCreationDateTime(o1.getImage()));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    try {
                        b = parser.parse(o2.getDateTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            b = parser.parse(getCreationDateTime(o2.getImage()));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    // If either date still fails to parse, the pair counts as equal, and the
                    // stable sort keeps their current order.
                    if (a == null || b == null)
                        return 0;
                    return b.compareTo(a);
                }

            });
        } catch (Exception e) {
            // If sorting throws, the failure is logged and the list is used in whatever order it
            // was left.
            e.printStackTrace();
        }

        // Cleared first so that running the task again does not add items twice.
        AppConstant.galImgList_0_1_month.clear();
        AppConstant.galImgList_1_3_month.clear();
        AppConstant.galImgList_3m_1yr.clear();
        AppConstant.galImgList_1yr_older.clear();
        AppConstant.galImgList_1m_older.clear();
        String currentDate, oldDate;
        if (AppConstant.galleryImagesList.size() > 0) {
            // Seeded with the first item's day, so that item gets mark false in the loop; the
            // bucket pass below sets its header mark again.
            oldDate = parseDateToShort(AppConstant.galleryImagesList.get(0));
            for (int k = 0; k < AppConstant.galleryImagesList.size(); k++) {
                DetailsModel dm = AppConstant.galleryImagesList.get(k);
                currentDate = parseDateToShort(dm);
                // A mark starts a new day heading: days Aug 15, Aug 15, Aug 14 give false, false,
                // true. TextUtils.equals treats two null days as equal.
                if (!TextUtils.equals(oldDate, currentDate)) {
                    dm.setMark(true);
                    oldDate = currentDate;
                } else {
                    dm.setMark(false);
                }
                // bucket by age in days
                long days = AppConstant.knowHowMuchOld(dm);
                // Example: 10 days goes only to 0_1_month; 45 goes to 1m_older and 1_3_month; 200
                // to 1m_older and 3m_1yr; 400 to 1m_older and 1yr_older. So 1m_older holds every
                // item older than 30 days.
                if (days > 30L) {
                    AppConstant.galImgList_1m_older.add(dm);
                    if (days > 30L && days <= 90L) {
                        AppConstant.galImgList_1_3_month.add(dm);
                    } else if (days > 90L
                            && days <= 365L) {
                        AppConstant.galImgList_3m_1yr.add(dm);
                    } else {
                        AppConstant.galImgList_1yr_older.add(dm);
                    }
                } else {
                    AppConstant.galImgList_0_1_month.add(dm);
                }
            }
            // Each non-empty bucket's first item starts a heading even when it shares a day with
            // the item before it; an empty bucket throws on get(0), and that is logged and
            // ignored.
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

        // Built here but attached to the grids only in onPostExecute, on the UI thread.
        AppConstant.timeLineAdapter = new GridAdapterLandscapeTimeLine(context, AppConstant.galleryImagesList, false);

        AppConstant.hashtagsImagesAdapter = new GridAdapterLandscapeHash(context, AppConstant.dmListHashTag, true);

        return null;
    }

    /**
     * Returns the long, locale-dependent day name used to compare days in doInBackground, or null
     * when the date cannot be parsed.
     */
    public String parseDateToShort(DetailsModel dm) {
        String time = dm.getDateTime();
        String inputPattern = "yyyy:MM:dd HH:mm:ss";
        String outputPattern = "EEEE MMMM d, yyyy";       //Sunday August 14, 2016

        // Only a null date falls back to the file time; a non-null but malformed date makes the
        // method return null.
        if (time == null) {
            time = getCreationDateTime(dm.getImage());
        }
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
     * Formats the file's last-modified time in the pattern the callers parse, so it reads back as
     * a Date. A missing file gives lastModified 0, the 1970 epoch; a null path throws and the
     * current time is used.
     */
    private String getCreationDateTime(String imgPath) {
        String time;
        String inputPattern = "yyyy:MM:dd HH:mm:ss";
        DateFormat dFormat = new SimpleDateFormat(inputPattern);
        try {
            File file = new File(imgPath);
            long timeInMillisec = file.lastModified();
            Date date = new Date(timeInMillisec);
            time = dFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            Calendar cal = Calendar.getInstance();
            time = dFormat.format(cal.getTime());
        }
        return time;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        try {
            // The timeline handlers are added only when its adapter was built.
            if (AppConstant.timeLineAdapter != null) {
                gvTimeLine.setAdapter(AppConstant.timeLineAdapter);
                gvTimeLine.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the list from the adapter now attached, so positions match what
                        // the grid shows even after the static list changes.
                        GridAdapterLandscapeTimeLine gAT = (GridAdapterLandscapeTimeLine) gvTimeLine.getAdapter();
                        ArrayList<DetailsModel> galleryList = gAT.getDetailsModel();
                        AppConstant.longpressCount++;
                        TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                        // The id in the row's tv_id must match the item at this position; on a
                        // mismatch the press does nothing but is still consumed.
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
                            // Either coordinate at exactly 0 counts as not geotagged, so such
                            // images never open the map popup.
                            if (latOfImage != 0 && lonOfImage != 0) {
                                AppConstant.preparePagerLandscape = false;
                                AppConstant.expandable_loaded_landscape = false;
                                longPressPopup = new LongPressPopup(context, detailsModel.getLatitude(), detailsModel.getLongitude(), type, 1);
                                longPressPopup.show();
                            } else {
                                // For an image with no location, the hashtag grid is rebuilt for
                                // this one image id and a toast explains the case.
                                refreshHashList(detailsModel.getId());

                                Toast.makeText(context, context.getResources().getString(R.string.longpress_on_non_geotag), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Returning true consumes the long press, so no item click follows.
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
                        if (detailsModel.getId() == imageId) {
                            if (detailsModel.getImage() != null ) {
                                // The timeline passes mode 1, the hashtag grid passes 3; both pass
                                // the hashtag grid itself.
                                AppConstant.landScapeFullScreenPopup = new LandScapeFullScreenPopup(context, detailsModel.getImage(), detailsModel.getId(), 1, position, gvHashtag);
                                AppConstant.landScapeFullScreenPopup.show();
                            }
                        }
                    }
                });
            }

            if (AppConstant.hashtagsImagesAdapter != null) {
                imgDb = new ImageDBHelperIQ(context);
                // When the database holds no hashtags the grid is hidden and the no-tag layout
                // shown, but the adapter is still attached below.
                if (imgDb.getHashCount() <= 0) {
                    gvHashtag.setVisibility(View.GONE);
                    ((LinearLayout) (context.findViewById(R.id.ll_no_tag))).setVisibility(View.VISIBLE);
                }
                imgDb.closeDB();
                gvHashtag.setAdapter(AppConstant.hashtagsImagesAdapter);
                gvHashtag.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // Like the timeline handler, but reads from the hashtag adapter's list,
                        // which refreshHashList may have replaced.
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
                                longPressPopup = new LongPressPopup(context, detailsModel.getLatitude(), detailsModel.getLongitude(), type, 1);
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
                        // Opens the full-screen popup in mode 3 for the tapped hashtag item if its
                        // id and image path check out.
                        GridAdapterLandscapeHash gaH = (GridAdapterLandscapeHash) gvHashtag.getAdapter();
                        ArrayList<DetailsModel> hashDetailsList = gaH.getDetailsModel();
                        TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                        int imageId = Integer.parseInt(tv_id.getText().toString());
                        DetailsModel detailsModel = hashDetailsList.get(position);
                        if (detailsModel.getId() == imageId) {
                            if (detailsModel.getImage() != null) {
                                AppConstant.landScapeFullScreenPopup = new LandScapeFullScreenPopup(context, detailsModel.getImage(), detailsModel.getId(), 3, position, gvHashtag);
                                AppConstant.landScapeFullScreenPopup.show();
                            }
                        }
                    }
                });
            }

            // -1 means the current image is not in that list, so that grid keeps its scroll
            // position.
            int positionTimeline = -1, positionHashTag = -1;
            // An imgId of 0 means nothing is selected yet, so the first item of
            // locationImagesList becomes the current image.
            if (AppConstant.imgId == 0 && AppConstant.locationImagesList.size() > 0) {
                AppConstant.imgId = AppConstant.locationImagesList.get(0).getId();
                AppConstant.imgPath = AppConstant.locationImagesList.get(0).getImage();
            }

            // Linear scan; the first item with a matching id wins.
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
            // setSelection scrolls the grid so the current image is visible.
            if (positionTimeline != -1)
                gvTimeLine.setSelection(positionTimeline);
            if (positionHashTag != -1)
                gvHashtag.setSelection(positionHashTag);
            if (imgDb != null)
                imgDb.closeDB();
            // dismiss() can throw IllegalArgumentException when the dialog's window is already
            // detached; that is logged.
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the global hashtag list and adapter with the results for one image id and attaches
     * it at once; later hashtag clicks read this new list through getAdapter.
     */
    private void refreshHashList(int id) {
        imgDb = new ImageDBHelperIQ(context);
        AppConstant.dmListHashTag = imgDb.getAllHashDetailsFromDetailsList(id);
        imgDb.closeDB();
        AppConstant.hashtagsImagesAdapter = new GridAdapterLandscapeHash(context, AppConstant.dmListHashTag, true);
        gvHashtag.setAdapter(AppConstant.hashtagsImagesAdapter);
    }
}
