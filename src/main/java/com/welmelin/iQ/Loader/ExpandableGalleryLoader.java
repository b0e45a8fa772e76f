/*
 * Builds a vertical list of collapsible date sections, each holding a horizontal image gallery,
 * inside the given container, while a non-cancelable loading dialog is shown. The outer task sorts
 * the date header strings newest first in the background, then starts a chain of LoadRepeatedly
 * tasks that handle one header index at a time. Each link inflates a section, wires its expand
 * toggle and item clicks, starts a LoadAddress task for its location and age labels, appends it to
 * the container, merges its items into the shared AppConstant master collections, and then starts
 * the next link. After the last header the chain starts PreparePagerImageDisplay, marks the
 * portrait list as loaded, dismisses the dialog and may show a rotate hint.
 */
package com.welmelin.iQ.Loader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmelin.iQ.Activities.ImageDisplayScreenActivity;
import com.welmelin.iQ.Adapters.ResultScreenGalleryAdapter;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.Connectivity;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.GeoLocModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ExpandableGalleryLoader extends AsyncTask<Void, Void, Void> {
    /**
     * Shared by every LoadRepeatedly link: its doInBackground overwrites this field and its
     * onPostExecute reads it, and the next link is created only after all those reads, so no link
     * sees another's view.
     */
    View viewExpandable;
    LoadRepeatedly loadRepeatedly;
    PreparePagerImageDisplay preparePagerImageDisplay;
    LinearLayout container;
    Dialog dialog;
    ArrayList<View> viewArrayList = new ArrayList<View>();
    private Activity mContex;
    private List<String> mListDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, List<DetailsModel>> mListDataChild;
    ImageDBHelperIQ imageDBHelperIQ;
    private LayoutInflater mInflater;
    /**
     * Passed through unchanged as extras to ImageDisplayScreenActivity when a gallery item is
     * tapped.
     */
    String lat, lon, address, hashTag;
    int TIER;
    String type;

    /**
     * Only stores references; the header list passed in is later sorted in place, so the caller's
     * list changes order too.
     */
    public ExpandableGalleryLoader(
            Activity context, List<String> listDataHeader,
            HashMap<String, List<DetailsModel>> listChildData, String lat,
            String lon, String hashTag, String address,
            LinearLayout container, int TIER, String type) {
        this.mContex = context;
        this.mListDataHeader = listDataHeader;
        this.mListDataChild = listChildData;
        this.lat = lat;
        this.lon = lon;
        this.address = address;
        this.hashTag = hashTag;
        this.container = container;
        this.TIER = TIER;
        this.type = type;
        mInflater = (LayoutInflater) this.mContex
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Runs on the UI thread before sorting; the dialog stays up until the last section has been
     * built in LoadRepeatedly.
     */
    protected void onPreExecute() {
        dialog = new Dialog(mContex);
        try {
            // requestWindowFeature has to come before setContentView; a failure here only costs
            // the title removal.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setContentView(R.layout.dialog_layout_gal_sync_2);
        TextView dialog_info = (TextView) dialog.findViewById(R.id.dialog_info);
        dialog_info.setText(mContex.getResources().getString(R.string.loading_res_msg));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.getWindow().setDimAmount(.2f);
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        // Sorts the caller's header list in place; SimpleDateFormat without a locale uses the
        // device default, so headers must use that locale's day and month names to parse.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        String outputPattern = "EEEE MMMM d, yyyy";
        final SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        // newest date first
        Collections.sort(mListDataHeader, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                int val = 0;
                Date c;
                try {
                    c = outputFormat.parse(lhs);
                    Date b = outputFormat.parse(rhs);

                    // Comparing b to c instead of c to b puts later dates first, so a header for
                    // yesterday sorts before one for last week; if either string fails to parse,
                    // the pair compares as equal.
                    val = b.compareTo(c);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return val;
            }
        });
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Starts the chain at index 0; each link starts the next, so sections are added in the
        // sorted order.
        loadRepeatedly = new LoadRepeatedly(0);
        loadRepeatedly.execute();
    }

    /**
     * Turns a header string into the age label shown beside each section; it runs on LoadAddress's
     * background thread.
     */
    private String getDateAsTime(String datePrev) {

        long daysBetween = 0;
        String finalTime;
        String outputPattern = "EEEE MMMM d, yyyy";
        final SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Calendar c = Calendar.getInstance();
        // Formatting now and parsing it back drops the time of day, so both dates are local
        // midnights. For a header two days before today, the difference rounds to 2 and gives "2
        // days ago"; rounding keeps a 23- or 25-hour day at a clock change a whole day.
        String dateCurrent = outputFormat.format(c.getTime());


        try {
            if (datePrev != null) {
                Date a = outputFormat.parse(datePrev);
                Date b = outputFormat.parse(dateCurrent);

                long diff = b.getTime() - a.getTime();

                daysBetween = Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
            } else {
                // Null header gives "Unknown"; a header that fails to parse leaves daysBetween at
                // 0 and so reads "Today".
                return "Unknown";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (daysBetween == 0) {
            finalTime = "Today";
        } else {
            // A header later than today gives a negative count, such as "-1 days ago".
            finalTime = String.valueOf(daysBetween).concat(" days ago");
        }
        return finalTime;
    }

    /**
     * Builds the section for header index pos: inflation runs in the background, all view work in
     * onPostExecute on the UI thread.
     */
    private class LoadRepeatedly extends AsyncTask<Void, Void, Void> {

        int pos;

        LoadRepeatedly(int pos) {
            this.pos = pos;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Inflated with no parent, so the section gets its final layout only when it is added
            // to the container.
            viewExpandable = mInflater.inflate(R.layout.expandable_header_child_layout, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            final LinearLayout ll_top = (LinearLayout) viewExpandable.findViewById(R.id.ll_top);
            final LinearLayout ll_bottom = (LinearLayout) viewExpandable.findViewById(R.id.ll_bottom);
            final ImageView iv = (ImageView) viewExpandable.findViewById(R.id.iv);

            // Tapping the header row flips the item row between shown and hidden and swaps the
            // icon to match.
            ll_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ll_bottom.getVisibility() == View.GONE) {
                        ll_bottom.setVisibility(View.VISIBLE);
                        iv.setImageResource(R.drawable.less_16);
                    } else {
                        ll_bottom.setVisibility(View.GONE);
                        iv.setImageResource(R.drawable.add_16);
                    }
                }
            });

            final Gallery gallery = new Gallery(mContex);

            LinearLayout linearLayout = (LinearLayout) viewExpandable.findViewById(R.id.ll_gal_container);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            gallery.setSpacing(10);

            gallery.setPadding(0, 8, 0, 5);
            gallery.setLayoutParams(params);
            linearLayout.addView(gallery);
            DisplayMetrics metrics = mContex.getResources().getDisplayMetrics();
            int imgWidth = 70;
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
            // Converts the 70-unit item width to pixels using the horizontal dpi; at xdpi 320 that
            // gives 140 px.
            int px = Math.round(imgWidth * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
            int orientation = mContex.getResources().getConfiguration().orientation;
            // shift the gallery left so its first item starts at the left edge
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                mlp.setMargins(-(metrics.heightPixels / 2 + px / 2),
                        mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
            } else {
                // Worked example: portrait width 1080 and px 140 give a left margin of -(540 + 70)
                // = -610.
                mlp.setMargins(-(metrics.widthPixels / 2 + px / 2),
                        mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
            }
            // The adapter gets the child list stored under this section's header string.
            ResultScreenGalleryAdapter galleryAdapter = new ResultScreenGalleryAdapter(mContex, mListDataChild.get(mListDataHeader.get(pos)));
            if (galleryAdapter != null) {
                gallery.setAdapter(galleryAdapter);
            }
            Log.i("gallery", " getting wrong");

            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // The item view's tv_id text must be an integer, since it is parsed for the
                    // image_id extra; the same text is also sent as the image extra.
                    TextView tv_id = (TextView) v.findViewById(R.id.tv_id);

                    Intent intent = new Intent(mContex, ImageDisplayScreenActivity.class);
                    intent.putExtra("image", tv_id.getText().toString());
                    intent.putExtra("image_id", Integer.parseInt(tv_id.getText().toString()));
                    intent.putExtra("lat", lat);
                    intent.putExtra("lon", lon);
                    intent.putExtra("hashtag", hashTag);
                    intent.putExtra("address", address);
                    intent.putExtra("tier", TIER);
                    intent.putExtra("type", type);
                    // NEW_TASK lets the activity start from mContex whatever the current task
                    // state.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContex.startActivity(intent);
                }
            });

            TextView tvDate = (TextView) viewExpandable.findViewById(R.id.tv_time);
            TextView tvLocation = (TextView) viewExpandable.findViewById(R.id.tv_loc_name);

            // Location and age labels are filled later by LoadAddress; the section is added to the
            // container now.
            new LoadAddress(tvLocation, tvDate).execute(pos);
            container.addView(viewExpandable);
            // A header with no items still adds its section, but both rows are hidden so it takes
            // no visible space.
            if (mListDataChild.get(mListDataHeader.get(pos)).size() == 0) {
                ll_top.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.GONE);
            }


            // Merges this section into the shared master data: a known header gets these items
            // appended, a new one is registered with this same list object, so later appends for
            // that header also change the list in mListDataChild.
            List<DetailsModel> detailsListCurrent = mListDataChild.get(mListDataHeader.get(pos));
            String headerString = mListDataHeader.get(pos);
            List<DetailsModel> detailsModelList = AppConstant.listDataChildMaster.get(headerString);
            if (detailsModelList != null) {
                detailsModelList.addAll(detailsListCurrent);
            } else {
                AppConstant.listDataHeaderMaster.add(headerString);
                AppConstant.listDataChildMaster.put(headerString, detailsListCurrent);
            }
            AppConstant.detailsModelsSet.addAll(detailsListCurrent);

            // Advances to the next header; the next link is created only here, after this section
            // is fully built.
            pos = pos + 1;
            if (mListDataHeader.size() > pos) {
                loadRepeatedly = new LoadRepeatedly(pos);
                loadRepeatedly.execute();
            } else {
                preparePagerImageDisplay = new PreparePagerImageDisplay(mContex);
                preparePagerImageDisplay.execute();
                // Reached only after the last header, so the flag marks the whole list as built.
                AppConstant.expandable_loaded_portrait = true;
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (AppConstant.hinttoRotate) {
                    // The flag is cleared before the preference is checked, so the hint is
                    // considered at most once per time the flag is set; this code only reads
                    // first3Run, defaulting to true.
                    AppConstant.hinttoRotate = false;
                    SharedPreferences getPrefs = PreferenceManager
                            .getDefaultSharedPreferences(mContex);
                    if (getPrefs.getBoolean("first3Run", true)) {

                        try {
                            new PopupLoader(mContex, mContex.getString(R.string.res_popup_to_try_landscape)).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }

    /**
     * Produces the location label for one section off the UI thread and, as a side effect, stores
     * the age label in dateTime.
     */
    private class LoadAddress extends AsyncTask<Integer, Void, String> {

        TextView header, timeStamp;
        String dateTime;

        LoadAddress(TextView header, TextView timeStamp) {
            this.header = header;
            this.timeStamp = timeStamp;
        }

        @Override
        protected String doInBackground(Integer... params) {
            String address1 = "";
            String dateStr = mListDataHeader.get(params[0]);
            List<DetailsModel> detailsModelList = mListDataChild.get(dateStr);
            // For an empty section dateTime stays null, so the age label is cleared and the
            // location reads "Loading address...".
            if (detailsModelList.size() > 0) {
                // Only the section's first item decides its location.
                DetailsModel detailsModel = detailsModelList.get(0);
                dateTime = getDateAsTime(dateStr);
                // Coordinates of exactly 0,0 are treated as having no location.
                if (detailsModel.getLatitude() == 0 && detailsModel.getLongitude() == 0) {
                    address1 = mContex.getResources().getString(R.string.no_address_found);
                } else {
                    // cached address first, geocoder only when missing
                    imageDBHelperIQ = new ImageDBHelperIQ(mContex);
                    address1 = imageDBHelperIQ.getGeoAddressifAvailable(detailsModel.getLatitude(), detailsModel.getLongitude());
                    imageDBHelperIQ.closeDB();
                    // A null result from the cache lookup means no stored address for these
                    // coordinates.
                    if (address1 == null) {
                        if (!Connectivity.isConnected(mContex)) {
                            address1 = mContex.getResources().getString(R.string.no_address_found2);
                        } else {
                            Address address = null;
                            List<Address> addresses = new ArrayList<>();
                            Geocoder geocoder;
                            geocoder = new Geocoder(mContex, Locale.US);
                            try {
                                // Asks for a single result; a thrown exception leaves addresses as
                                // the empty list, so get(0) below throws and the offline-style
                                // message is returned early.
                                addresses = geocoder.getFromLocation(detailsModel.getLatitude(), detailsModel.getLongitude(), 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (addresses != null) {
                                try {
                                    address = addresses.get(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    address1 = mContex.getResources().getString(R.string.no_address_found2);
                                    return address1;
                                }
                            }
                            // Also reached when the geocoder returns null.
                            if (address == null) {
                                address1 = mContex.getResources().getString(R.string.no_address_found2);
                            } else {
                                String addressLines = "";
                                // Takes lines 0 to maxIndex, capped at index 4, each followed by a
                                // comma.
                                int maxIndex = address.getMaxAddressLineIndex();
                                if (maxIndex >= 4) {
                                    maxIndex = 4;
                                }
                                for (int i = 0; i <= maxIndex; i++) {
                                    String addressStr = address.getAddressLine(i);
                                    addressLines += addressStr.concat(",");
                                }
                                if (addressLines.endsWith(",")) {
                                    addressLines = addressLines.substring(0, addressLines.length() - 1);
                                }
                                // Only results longer than two characters are saved to the cache
                                // and shown; shorter ones fall back to the no-address message.
                                if (addressLines.length() > 2) {
                                    GeoLocModel geoLocModel = new GeoLocModel();
                                    geoLocModel.setGeoLoc(addressLines.trim());
                                    geoLocModel.setLat(detailsModel.getLatitude());
                                    geoLocModel.setLon(detailsModel.getLongitude());
                                    imageDBHelperIQ = new ImageDBHelperIQ(mContex);
                                    imageDBHelperIQ.createGeoLocRecord(geoLocModel);
                                    imageDBHelperIQ.closeDB();
                                    address1 = addressLines.trim();
                                } else {
                                    address1 = mContex.getResources().getString(R.string.no_address_found2);
                                }
                            }
                        }
                    }
                }
            } else {
                address1 = "Loading address...";
            }
            return address1;

        }

        /**
         * Runs on the UI thread, where both labels can be set.
         */
        @Override
        protected void onPostExecute(String address1) {
            header.setText(address1);
            timeStamp.setText(dateTime);
        }
    }


}
