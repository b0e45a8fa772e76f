/*
 * Builds one collapsible section per date group, one group at a time, and appends each to the
 * given container: a header that toggles the body, a horizontal Gallery of the group's images and
 * a label showing the group's address or relative date. The outer task does no background work
 * and, when it finishes, starts a chain of LoadRepeatedly tasks; each inflates a section off the
 * main thread, wires and adds it on the main thread, starts a LoadAddress for its label and then
 * starts the task for the next index. After the last group it starts the pager preparation task
 * and sets AppConstant.expandable_loaded_landscape. Item presses open popups through shared
 * AppConstant fields, and gallery swipes resize three panes of the host activity.
 */
package com.welmelin.iQ.landscape;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelin.iQ.Adapters.ResultScreenGalleryAdapter;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.Connectivity;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.GeoLocModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.listener.GestureListener;
import com.welmelin.iQ.listener.LinearLayoutTouchListener;
import com.welmelin.iQ.listener.RelativeLayoutTouchListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Its background step is empty, so its only effect is to start the section chain from
 * onPostExecute on the main thread; cancelling it stops only the pager task, and only if that task
 * has already been created.
 */
public class ExpandableGalleryLandscapeLoader extends AsyncTask<Void, Void, Void> {

    private Activity mContex;
    LinearLayout container;
    /**
     * Shared between each LoadRepeatedly's background and main-thread steps; the next task is
     * started only at the end of onPostExecute, so one section's view is never replaced while it
     * is being wired.
     */
    View viewExpandable;
    ImageDBHelperIQ imageDBHelperIQ;
    GridView gvTimeLine, gvHashtag;
    int tier;
    String type;
    /**
     * The gesture detector, used to detect swipes on the gallery.
     */
    GestureDetector mGestureDetector;
    private List<String> mListDataHeader;
    private HashMap<String, List<DetailsModel>> mListDataChild;
    /**
     * Layout inflater.
     */
    private LayoutInflater mInflater;
    PreparePagerLandscapeImageDisplay preparePagerImageDisplay;
    /**
     * Label text of the last finished LoadAddress; starting empty means the first group shows its
     * address unless that address is itself empty.
     */
    private String prevAddress = "";
    private LoadRepeatedly loadRepeatedly;

    public ExpandableGalleryLandscapeLoader(Activity mContex, List<String> mListDataHeader, HashMap<String, List<DetailsModel>> mListDataChild, LinearLayout container, GridView gvTimeLine, GridView gvHashtag, int tier, String type) {
        this.mContex = mContex;
        this.container = container;
        this.mListDataHeader = mListDataHeader;
        this.mListDataChild = mListDataChild;
        this.gvTimeLine = gvTimeLine;
        this.gvHashtag = gvHashtag;
        this.tier = tier;
        this.type = type;
        this.mInflater = (LayoutInflater) mContex
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    /**
     * Starts loading the date groups one after another.
     */
    @Override
    protected void onPostExecute(Void nothing) {

        // With an empty header list a single section is still added: its gallery gets no adapter
        // and its label gets the no_address_found2 text.
        loadRepeatedly = new LoadRepeatedly(0);
        loadRepeatedly.execute();
    }

    @Override
    protected void onCancelled() {
        if (preparePagerImageDisplay != null)
            preparePagerImageDisplay.cancel(true);

    }

    /**
     * One link of the chain: builds the section for index pos, then starts the link for pos + 1.
     */
    private class LoadRepeatedly extends AsyncTask<Void, Void, Void> {
        int pos;

        LoadRepeatedly(int position) {
            this.pos = position;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Inflated with no parent, so the root's XML layout parameters are not applied; the
            // container supplies default ones when the view is added.
            viewExpandable = mInflater.inflate(R.layout.expandable_header_child_layout_landscape, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            final LinearLayout ll_top = (LinearLayout) viewExpandable.findViewById(R.id.ll_top);
            final LinearLayout ll_bottom = (LinearLayout) viewExpandable.findViewById(R.id.ll_bottom);

            final ImageView iv = (ImageView) viewExpandable.findViewById(R.id.iv);

            // Header click shows the body if it is GONE and otherwise hides it with GONE, swapping
            // the icon to match.
            ll_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

            // The cast holds only because addView above already replaced the plain LayoutParams
            // with LinearLayout's own, which extend MarginLayoutParams; casting before that call
            // would throw ClassCastException.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
            int width = 70;
            // Convert the dps to pixels, based on density scale
            int mGalleryItemSize = Math.round(width * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
            int orientation = mContex.getResources().getConfiguration().orientation;
            // Pulls the gallery left by a sixth of the screen side chosen by orientation plus half
            // an item. Example: xdpi 320 gives an item size of 70 × 2.0 = 140; a landscape height
            // of 1080 gives 1080 / 3 / 2 = 180, so the left margin becomes -(180 + 70) = -250.
            if (Configuration.ORIENTATION_LANDSCAPE == orientation)
                mlp.setMargins(-(metrics.heightPixels / 3 / 2 + mGalleryItemSize / 2), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
            else
                mlp.setMargins(-(metrics.widthPixels / 3 / 2 + mGalleryItemSize / 2), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);


            ResultScreenGalleryAdapter galleryAdapter = null;
            // An index past the header list leaves the gallery without an adapter, so it shows no
            // items.
            if (pos < mListDataHeader.size()) {
                List<DetailsModel> groupChildren = mListDataChild.get(mListDataHeader.get(pos));
                galleryAdapter = new ResultScreenGalleryAdapter(mContex, groupChildren);
            }
            if (galleryAdapter != null) {
                gallery.setAdapter(galleryAdapter);
            }

            //click listeners for the popup and full screen mode
            //long click
            gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapter, View view, int i, long l) {
                    // Cleared before the popup opens; only the final link of a LoadRepeatedly
                    // chain sets it back to true.
                    AppConstant.expandable_loaded_landscape = false;
                    TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                    // The id comes from the item's tv_id text; text that is not an int makes
                    // parseInt throw NumberFormatException.
                    int imgId = Integer.parseInt(tv_id.getText().toString());
                    // Searches the shared AppConstant.locationImagesList, not this group's list,
                    // and acts on every match, so a duplicated id opens one popup per entry and
                    // leaves imgId and imgPath from the last.
                    for (DetailsModel detailsModel : AppConstant.locationImagesList) {
                        if (detailsModel.getId() == imgId) {
                            AppConstant.imgId = imgId;
                            AppConstant.imgPath = detailsModel.getImage();

                            LongPressPopup longPressPopup = new LongPressPopup(mContex, detailsModel.getLatitude(), detailsModel.getLongitude(), ExpandableGalleryLandscapeLoader.this.type, 1);

                            longPressPopup.show();

                        }
                    }
                    // Returning true consumes the long press, so the short-click listener is not
                    // also fired for it.
                    return true;
                }
            });

            //short click
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                    int imgId = Integer.parseInt(tv_id.getText().toString());
                    // Counts every entry before the match, so it is an index into
                    // AppConstant.locationImagesList as a whole, not into this group; the
                    // first entry is 0.
                    int posInArray = 0;
                    for (DetailsModel detailsModel : AppConstant.locationImagesList) {
                        if (detailsModel.getId() == imgId) {
                            // Entries with a null image open nothing, but posInArray still
                            // advances so later indexes stay aligned with the list.
                            if (detailsModel.getImage() != null) {
                                AppConstant.landScapeFullScreenPopup = new LandScapeFullScreenPopup(mContex, detailsModel.getImage(), detailsModel.getId(), 2, posInArray, gvHashtag);
                                AppConstant.landScapeFullScreenPopup.show();
                            }
                        }

                        posInArray++;
                    }
                }
            });
            //to implement swipe left right
            mGestureDetector = new GestureDetector(mContex, new GestureListener());

            gallery.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // pass the events to the gesture detector
                    // a return value of true means the detector is handling it
                    // a return value of false means the detector didn't
                    // recognize the event
                    boolean eventConsumed = mGestureDetector.onTouchEvent(motionEvent);
                    if (eventConsumed) {
                        Rect rectf = new Rect();
                        Rect rectRL = new Rect();
                        // Looked up through the activity, which returns the first view with this
                        // id in the whole hierarchy rather than the one inside this section.
                        RelativeLayout rl_swipe = (RelativeLayout) mContex.findViewById(R.id.rl_swipe);
                        rl_swipe.getLocalVisibleRect(rectRL);
                        gallery.getLocalVisibleRect(rectf);
                        // Uses the static GestureListener.scrollEndX left by the detector: a point
                        // past the gallery's visible right edge swipes right, and one left of its
                        // visible left edge by more than rl_swipe's width swipes left. Example: a
                        // left edge of 0 and a width of 200 need scrollEndX below -200.
                        if (GestureListener.scrollEndX > rectf.right) {
                            swipeRightGallery();
                        } else {
                            if (GestureListener.scrollEndX < rectf.left - rectRL.width()) {
                                swipeLeftGallery();
                            }
                        }
                        // Both branches return false, so the Gallery still receives the event and
                        // scrolls normally even after a swipe changed the panes.
                        return false;
                    } else {
                        return false;

                    }
                }
            });


            //set the image location to view
            final TextView tvLocation = (TextView) viewExpandable.findViewById(R.id.tv_loc_name);
            RelativeLayout rl_swipe = (RelativeLayout) viewExpandable.findViewById(R.id.rl_swipe);
            // add swipe touch listeners
            rl_swipe
                    .setOnTouchListener(new RelativeLayoutTouchListener(mContex));

            ll_top
                    .setOnTouchListener(new LinearLayoutTouchListener(mContex));

            //load the address (or the date) into the header
            new LoadAddress(tvLocation).execute(pos);

            // Added before the emptiness check, so a section for an empty group stays in the
            // container with its header and body hidden.
            container.addView(viewExpandable);
            // Catches the lookup failing, such as an index past the header list or a key with no
            // list whose size() call throws; the section then stays visible.
            try {
                List<DetailsModel> groupChildren = mListDataChild.get(mListDataHeader.get(pos));

                if (groupChildren.size() == 0) {
                    ll_top.setVisibility(View.GONE);
                    ll_bottom.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Advances to the next group; the final link starts the pager preparation task without
            // waiting for it and then sets the loaded flag.
            pos++;
            if (mListDataHeader.size() > pos) {
                loadRepeatedly = new LoadRepeatedly(pos);
                loadRepeatedly.execute();
            } else {
                //all groups loaded, prepare the pager images
                preparePagerImageDisplay = new PreparePagerLandscapeImageDisplay(mContex);
                preparePagerImageDisplay.execute();
                AppConstant.expandable_loaded_landscape = true;
            }

        }
    }

    private class LoadAddress extends AsyncTask<Integer, Void, String> {
        TextView header;
        String dateTime;

        LoadAddress(TextView header) {
            this.header = header;
        }

        /**
         * Resolves a label for one group from its first image's coordinates: a cached address from
         * the local database, else a reverse geocode that is then cached, else one of the two
         * no-address strings.
         */
        protected String doInBackground(Integer... pos) {
            String str = "";
            String addr = "";

            if (pos[0] >= mListDataHeader.size()) {
                str = mContex.getResources().getString(
                        R.string.no_address_found2);
            } else {
                String date = mListDataHeader.get(pos[0]);
                List<DetailsModel> detailsFeedChilds = mListDataChild
                        .get(date);

                if (detailsFeedChilds.size() > 0) {
                    DetailsModel detailsModel = detailsFeedChilds.get(0);
                    // dateTime is set only for non-empty groups; for an empty group it stays null
                    // and the label text is a single space.
                    dateTime = getDateAsTime(date);
                    // Exactly 0,0 is taken to mean the image has no location and gets the
                    // no_address_found text without any lookup.
                    if (detailsModel.getLatitude() == 0.0
                            && detailsModel.getLongitude() == 0.0) {
                        str = mContex.getResources().getString(
                                R.string.no_address_found);

                    } else {
                        imageDBHelperIQ = new ImageDBHelperIQ(
                                mContex);

                        // A null result means no cached address exists for these exact
                        // coordinates; any non-null value, even an empty one, is used as is.
                        addr = imageDBHelperIQ
                                .getGeoAddressifAvailable(
                                        detailsModel.getLatitude(),
                                        detailsModel.getLongitude());

                        imageDBHelperIQ.closeDB();

                        if (addr == null) {
                            // Without a connection no geocoder call is made and the
                            // no_address_found2 text is returned.
                            if (!Connectivity.isConnected(mContex)) {
                                str = mContex.getResources().getString(
                                        R.string.no_address_found2);
                            } else {

                                List<Address> addresses = new ArrayList<Address>();
                                Address address = null;
                                // Asks for at most one result, with address lines in US-English
                                // form; failures are only printed, leaving the list empty.
                                Geocoder geocoder = new Geocoder(mContex,
                                        Locale.US);
                                try {
                                    addresses = geocoder.getFromLocation(
                                            detailsModel.getLatitude(),
                                            detailsModel.getLongitude(), 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (addresses != null) {
                                    try {
                                        // An empty list makes get(0) throw, which returns
                                        // no_address_found2 at once.
                                        address = addresses.get(0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        str = mContex.getResources().getString(
                                                R.string.no_address_found2);
                                        return str;
                                    }
                                }

                                if (address == null) {
                                    str = mContex.getResources().getString(
                                            R.string.no_address_found2);
                                } else {
                                    String addressString = "";
                                    int maxIndex = address
                                            .getMaxAddressLineIndex();
                                    if (maxIndex >= 4)
                                        maxIndex = 4;
                                    for (int i = 0; i <= maxIndex; i++) {
                                        addressString += address
                                                .getAddressLine(i).concat(
                                                        ",");
                                    }

                                    // Drops the comma appended after the last line. Example: lines
                                    // "A" and "B" build "A,B,", which is trimmed to "A,B" and, at
                                    // three characters, passes the length test.
                                    if (addressString.endsWith(",")) {
                                        addressString = addressString
                                                .substring(
                                                        0,
                                                        addressString
                                                                .length() - 1);
                                    }

                                    // Strings of two characters or fewer are treated as no address
                                    // and are not cached.
                                    if (addressString.length() > 2) {

                                        str = addressString.trim();
                                        // Caches the trimmed text under these coordinates so the
                                        // next lookup for them is answered from the database.
                                        GeoLocModel geoLocModel = new GeoLocModel();
                                        geoLocModel.setGeoLoc(str);
                                        geoLocModel.setLat(detailsModel.getLatitude());
                                        geoLocModel.setLon(detailsModel.getLongitude());
                                        imageDBHelperIQ = new ImageDBHelperIQ(mContex);
                                        imageDBHelperIQ.createGeoLocRecord(geoLocModel);
                                        imageDBHelperIQ.closeDB();
                                    } else {
                                        str = mContex.getResources()
                                                .getString(
                                                        R.string.no_address_found2);

                                    }
                                }
                            }
                        } else {
                            str = addr;
                        }

                    }
                } else {
                    str = " ";
                }
            }

            return str;
        }

        @Override
        protected void onPostExecute(String addr) {
            // When a group resolves to the same text as the group before it, the relative date is
            // shown instead, so consecutive groups at one place are told apart by day.
            if (prevAddress.equals(addr)) {
                header.setText(dateTime);
            } else {
                header.setText(addr);
            }
            // Stored even when the date was shown, so three consecutive groups at one place show
            // address, date, date.
            prevAddress = addr;

        }

        private String getDateAsTime(String pastDate) {

            String daysAsTime = "";

            String OUTPUT_PATTERN = "EEEE MMMM d, yyyy";

            // Formats and parses with the device's default locale, so the group keys must use that
            // locale's day and month names to parse.
            SimpleDateFormat outputFormat = new SimpleDateFormat(OUTPUT_PATTERN);
            Calendar c = Calendar.getInstance();

            // Formatting today and parsing it back drops the time of day, so both dates are
            // midnight and the difference is whole days.
            String currentDate = outputFormat.format(c.getTime());

            long diffDays = 0, diffInMillies = 0;
            try {
                if (pastDate == null) {
                    return "Unknown";
                }
                Date date1 = outputFormat.parse(pastDate);
                Date date2 = outputFormat.parse(currentDate);


                diffInMillies = date2.getTime() - date1.getTime();

                // Whole days, rounded so that a 23- or 25-hour day at a clock change still counts
                // as one: a difference of 3 days gives "3 days ago", and a key later than today
                // gives a negative count.
                diffDays = Math.round(diffInMillies / (double) TimeUnit.DAYS.toMillis(1));


            } catch (ParseException e) {
                e.printStackTrace();

            }
            // A key that fails to parse leaves diffDays at 0 and so reads "Today"; a difference of
            // 1 reads "1 days ago".
            if (diffDays == 0)
                daysAsTime = "Today";
            else
                daysAsTime = String.valueOf(diffDays) + " days ago";
            return daysAsTime;
        }

    }

    /**
     * Swipe right works on three panes of the activity: with the left pane hidden it gives all
     * three weight 1 and shows it; with it shown and the right pane visible it gives the left and
     * middle 1.5 each and hides the right; otherwise nothing changes.
     */
    private void swipeRightGallery() {
        LinearLayout ll_1 = (LinearLayout) mContex.findViewById(R.id.ll_left);
        LinearLayout ll_2 = (LinearLayout) mContex.findViewById(R.id.ll_img);
        LinearLayout ll_3 = (LinearLayout) mContex.findViewById(R.id.ll_3);

        if (ll_1.getVisibility() != View.VISIBLE) {
            // Width 0 with a weight lets LinearLayout split the space by weight; the same params
            // object is set on each pane, so all get equal shares.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            param.weight = 1;

            ll_1.setLayoutParams(param);
            ll_3.setLayoutParams(param);
            ll_2.setLayoutParams(param);
            ll_1.setVisibility(View.VISIBLE);
        } else {
            if (ll_3.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // With the third pane GONE, both remaining panes at 1.5 still split the row
                // evenly, half each.
                param.weight = 1.5f;

                ll_1.setLayoutParams(param);
                ll_2.setLayoutParams(param);
                ll_3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirror of swipeRightGallery with the third and left panes swapped: it shows the third pane
     * at equal weights, or hides the left pane when both side panes are visible.
     */
    private void swipeLeftGallery() {
        LinearLayout ll_1 = (LinearLayout) mContex.findViewById(R.id.ll_left);
        LinearLayout ll_2 = (LinearLayout) mContex.findViewById(R.id.ll_img);
        LinearLayout ll_3 = (LinearLayout) mContex.findViewById(R.id.ll_3);

        if (ll_3.getVisibility() != View.VISIBLE) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            param.weight = 1;

            ll_1.setLayoutParams(param);
            ll_3.setLayoutParams(param);
            ll_2.setLayoutParams(param);
            ll_3.setVisibility(View.VISIBLE);
        } else {
            if (ll_1.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                param.weight = 1.5f;

                ll_3.setLayoutParams(param);
                ll_2.setLayoutParams(param);
                ll_1.setVisibility(View.GONE);
            }
        }
    }
}
