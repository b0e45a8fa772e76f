/*
 * A bottom dialog opened for a long-pressed coordinate that reloads the host Activity's location
 * feed. onCreate does all the work on the UI thread: it switches the host views to the feed and
 * starts an address lookup. It then fills AppConstant.locationImagesList from the database using
 * points one radius around the coordinate; the radius is fixed by type and tier, or for tier 0 is
 * the smallest one with any images. The list is sorted newest first, grouped by day, and handed to
 * ExpandableGalleryLandscapeLoader before LoadAdapterLandscape starts. The dialog dismisses itself
 * after three seconds.
 */
package com.welmelin.iQ.landscape;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welmelin.iQ.Loader.LoadAddressToTextViewLongPress;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.Utils.PointF;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class LongPressPopup extends Dialog {

    public Activity c;
    LinearLayout ll_expandable_container;
    TextView tvAddr;
    LoadAddressToTextViewLongPress loadAddressToTextView;
    ExpandableGalleryLandscapeLoader loadExpandableElements;
    GridView gvTimeLine;
    GridView gvHashtag;
    ImageDBHelperIQ imageDBHelperIQ;
    LoadAdapterLandscape loadAdapter;
    /**
     * Near-me search order, smallest to largest. The static tier constants it reads are
     * initialised when the class loads, before any instance field, so these forward references see
     * their values.
     */
    private double[] radiusArray={RADIUS_TIER_1,RADIUS_TIER_2,RADIUS_TIER_3,RADIUS_TIER_4,RADIUS_TIER_5,RADIUS_TIER_6,RADIUS_TIER_7,RADIUS_TIER_8,RADIUS_TIER_9,RADIUS_TIER_10,RADIUS_TIER_11};

    /**
     * Radii in metres (miles times 1609.34) for tiers 1 to 11 when type is POI.
     */
    private static double RADIUS_TIER_1=160.934;// 0.1 Mile
    private static double RADIUS_TIER_2=402.336;// 0.25 Mile
    private static double RADIUS_TIER_3=804.672;// 0.5 Mile
    private static double RADIUS_TIER_4=1207.008;// 0.75 Mile
    private static double RADIUS_TIER_5=1609.34;// 1.0 Mile
    private static double RADIUS_TIER_6=3218.69;// 2.0 Mile
    private static double RADIUS_TIER_7=4828.03;// 3.0 Mile
    private static double RADIUS_TIER_8=6437.38;// 4.0 Mile
    private static double RADIUS_TIER_9=8046.72;// 5.0 Mile
    private static double RADIUS_TIER_10=16093.4;// 10.0 Mile
    private static double RADIUS_TIER_11=321869.0;// 200.0 Mile

    /**
     * Radii in metres for tiers 1 to 14 when type is non-null and not POI.
     */
    private static double R_RADIUS_TIER_1=160.934;// 0.1 Mile
    private static double R_RADIUS_TIER_2=8046.72;// 5.0 Mile
    private static double R_RADIUS_TIER_3=16093.4;// 10.0 Mile
    private static double R_RADIUS_TIER_4=32186.8;// 20.0 Mile
    private static double R_RADIUS_TIER_5=48280.2;// 30.0 Mile
    private static double R_RADIUS_TIER_6=64373.6;// 40.0 Mile
    private static double R_RADIUS_TIER_7=80467.0;// 50.0 Mile
    private static double R_RADIUS_TIER_8=96560.4;// 60.0 Mile
    private static double R_RADIUS_TIER_9=112653.8;// 70.0 Mile
    private static double R_RADIUS_TIER_10=128747.2;// 80.0 Mile
    private static double R_RADIUS_TIER_11=144840.6;// 90.0 Mile
    private static double R_RADIUS_TIER_12=160934.0;// 100.0 Mile
    private static double R_RADIUS_TIER_13=241401.0;// 150.0 Mile
    private static double R_RADIUS_TIER_14=321869.0;// 200.0 Mile


    double lat;
    double lon;
    boolean nearMe;
    String type;
    int tier;
    /**
     * Set only on the fixed-tier path; on the near-me path it stays 0 because getRadiusForNearMe
     * uses a local of the same name.
     */
    double radius = 0;
    ArrayList<DetailsModel> localDetailsArrayList;
    HashMap<String, List<DetailsModel>> listDataChild;
    ArrayList<String> listDataHeader;

    private Set<String> sectionMap = new HashSet<String>();
    private ArrayList<String> sectionList = new ArrayList<String>();

    /**
     * Only stores the arguments; the queries and view changes run in onCreate, when the dialog is
     * first shown.
     */
    public LongPressPopup(Activity activity, double lat, double lon, String type, int tier) {
        super(activity);
        this.c = activity;
        this.lat = lat;
        this.lon = lon;
        this.type = type;
        this.tier = tier;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.longpress_dialog);
        tvAddr = (TextView) findViewById(R.id.tvAddr);
        ScrollView mScrollViewFeed=(ScrollView)c.findViewById(R.id.mScrollViewFeed);
        GridView gvLocation=(GridView)c.findViewById(R.id.gridLocation);
        Button tl1=(Button)c.findViewById(R.id.btnTl1);
        Button tl2=(Button)c.findViewById(R.id.btnTl2);
        TextView tvLi=(TextView)c.findViewById(R.id.tvLi);

        // The try covers only these host-view changes, so a missing view skips the rest of them
        // without stopping the dialog's setup.
        try{
            mScrollViewFeed.setVisibility(View.VISIBLE);
            gvLocation.setVisibility(View.GONE);
            tl2.setVisibility(View.GONE);
            tvLi.setText(c.getResources().getString(R.string.loc_line));

        }catch(Exception e){
            e.printStackTrace();
        }

        // The raw coordinates fill the address line first; the address task below is handed this
        // same TextView.
        tvAddr.setText("Searching Address:" + lat + "\n" + lon);

        getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setWindowAnimations(R.style.DialogSlideAnim);
        this.getWindow().setDimAmount(0.2f);
        setCanceledOnTouchOutside(true);

        TextView tvLoc=(TextView)c.findViewById(R.id.tvLi);
        // tvLoc is the same tvLi view whose text was set above.
        loadAddressToTextView = new LoadAddressToTextViewLongPress(c, tvAddr,tvLoc, lat, lon);
        loadAddressToTextView.execute();

        TextView tvTL=(TextView)c.findViewById(R.id.tvTL);
        tvTL.setText(c.getResources().getString(R.string.time_line));
        TextView tvHt=(TextView)c.findViewById(R.id.tvHt);
        tvHt.setText(c.getResources().getString(R.string.hash_line));

        // Tier 0 searches outward from the point until images are found; any other tier uses its
        // fixed radius.
        if (tier == 0) {
            nearMe = true;
            getRadiusForNearMe();
        } else {
            // For example, type POI with tier 3 gives 804.672 m, while any other type with tier 3
            // gives 16093.4 m.
            radius = getRadius();
            PointF center = new PointF(lat, lon);
            // Points at north, east, south and west of the center
            PointF p1 = calculateDerivedPosition(center, 1 * radius, 0);
            PointF p2 = calculateDerivedPosition(center, 1 * radius, 90);
            PointF p3 = calculateDerivedPosition(center, 1 * radius, 180);
            PointF p4 = calculateDerivedPosition(center, 1 * radius, 270);

            // The helper is opened just for this query and closed straight after it.
            imageDBHelperIQ = new ImageDBHelperIQ(c);
            AppConstant.locationImagesList = imageDBHelperIQ.getImagesAcurate(p1, p2, p3, p4);
            imageDBHelperIQ.closeDB();

        }

        //Sort DetailsModelArrayList on DateTime, newest first
        Collections.sort(AppConstant.locationImagesList, new Comparator<DetailsModel>() {
            @Override
            public int compare(DetailsModel d1, DetailsModel d2) {
                // Each comparison parses both dates again. A null or malformed dateTime makes
                // parse throw, which is caught and leaves that date null. With d1 undated and d2
                // dated the result is 1 - 0 = 1, so d1 sorts later; two undated items compare as 0
                // and, because Collections.sort is stable, keep their order. Only getDateTime is
                // read here, so an undated item goes last even though its day label later comes
                // from the file time.
                Date date1 = null;
                Date date2 = null;
                String inputPattern = "yyyy:MM:dd HH:mm:ss";
                SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
                try {

                    date1 = inputFormat.parse(d1.getDateTime());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    date2 = inputFormat.parse(d2.getDateTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Items without a readable date go after all dated ones.
                if (date1 != null && date2 != null)
                    return date2.compareTo(date1);
                else
                    return (date1 == null ? 1 : 0) - (date2 == null ? 1 : 0);
            }
        });
        DetailsModel mGridItem;
        // Grouping runs after sorting, so the headers come out newest day first and each day's
        // items stay newest first.
        localDetailsArrayList = AppConstant.locationImagesList;

        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<DetailsModel>>();

        // Group the items by day, keeping the order in which the days first appear
        for (ListIterator<DetailsModel> iter = localDetailsArrayList.listIterator(); iter.hasNext(); ) {
            mGridItem = iter.next();
            String dayLabel = parseDateToShort(mGridItem);
            // The set gives a constant-time check for a day already seen, instead of searching
            // listDataHeader.
            if (!sectionMap.contains(dayLabel)) {
                sectionMap.add(dayLabel);
                sectionList.add(dayLabel);
                listDataHeader.add(dayLabel);
                listDataChild.put(dayLabel, new ArrayList<DetailsModel>());
            }
            List<DetailsModel> detailsList = listDataChild.get(dayLabel);
            detailsList.add(mGridItem);
        }

        gvTimeLine = (GridView) c.findViewById(R.id.gridTimeLine);
        gvHashtag = (GridView) c.findViewById(R.id.gridHashtags);

// With no images no sections are built, and the expandable flag is set to loaded directly.
if(localDetailsArrayList.size()>0){
    ll_expandable_container = (LinearLayout) c.findViewById(R.id.ll_image);
    // Removing the previous content keeps repeated long presses from stacking one expandable
    // layout on another.
    if (ll_expandable_container.getChildCount() > 0) {
        ll_expandable_container.removeAllViews();
    }
    LayoutInflater inflater = (LayoutInflater) c
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View viewExpandable = inflater.inflate(R.layout.expandable_item4, null);
    ll_expandable_container.addView(viewExpandable);

    // This local shadows the field: the loader gets the container inside the inflated layout,
    // while the field keeps the outer ll_image view.
    LinearLayout ll_expandable_container = (LinearLayout) viewExpandable
            .findViewById(R.id.ll_expandable_container);

    loadExpandableElements = new ExpandableGalleryLandscapeLoader(c, listDataHeader, listDataChild,
            ll_expandable_container, gvTimeLine,
            gvHashtag, tier, type);
    loadExpandableElements.execute();
}else{
    AppConstant.expandable_loaded_landscape=true;
}

        // Starts whether or not any images were found.
        loadAdapter=new  LoadAdapterLandscape(c, gvTimeLine,
                gvHashtag, tier, type,null,false);
        loadAdapter.execute();

        // Only onFinish does anything: three seconds after onCreate the dialog dismisses itself,
        // and any exception from dismiss is printed and ignored.
        new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                try {

                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Calling this closes the database helper if one was created; the listener passed in is not
     * handed on to the Dialog.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (imageDBHelperIQ != null)
            imageDBHelperIQ.closeDB();
    }


    /**
     * Same day-label conversion as in the location task. The item's date string, or else the
     * file's last-modified time, is parsed as yyyy:MM:dd HH:mm:ss and reformatted, so "2016:03:05
     * 14:02:11" becomes "Saturday March 5, 2016". A parse failure returns null.
     */
    public String parseDateToShort(DetailsModel detailsModel) {
        String myDate = detailsModel.getDateTime();
        if (myDate == null) {
            myDate = getCreationDateTime(detailsModel.getImage());
        }
        String inputPattern = "yyyy:MM:dd HH:mm:ss";
        String outputPattern = "EEEE MMMM d, yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        String timeStamp = null;
        try {
            Date date = inputFormat.parse(myDate);
            timeStamp = outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * Uses the same pattern as the parser so the fallback round-trips; a missing file gives
     * lastModified 0, the 1970 epoch.
     */
    private String getCreationDateTime(String image) {
        File file= new File(image);
        Date lastModDate = new Date(file.lastModified());
        String inputPattern = "yyyy:MM:dd HH:mm:ss";
        DateFormat dateFormat = new SimpleDateFormat(inputPattern);

        return dateFormat.format(lastModDate);
    }

    /**
     * A null type always gives the 0.1-mile radius whatever the tier; POI reads the 11-step table
     * and any other type reads the 14-step one. A tier with no case, such as 12 for POI, returns
     * 0, so all four query points fall on the center.
     */
    private double getRadius() {
        double radius = 0;
        if (type == null) {
            radius = RADIUS_TIER_1;
        } else if (type.equals("POI")) {
            switch (tier) {
                case 1:
                    radius = RADIUS_TIER_1;
                    break;
                case 2:
                    radius = RADIUS_TIER_2;
                    break;
                case 3:
                    radius = RADIUS_TIER_3;
                    break;
                case 4:
                    radius = RADIUS_TIER_4;
                    break;
                case 5:
                    radius = RADIUS_TIER_5;
                    break;
                case 6:
                    radius = RADIUS_TIER_6;
                    break;
                case 7:
                    radius = RADIUS_TIER_7;
                    break;
                case 8:
                    radius = RADIUS_TIER_8;
                    break;
                case 9:
                    radius = RADIUS_TIER_9;
                    break;
                case 10:
                    radius = RADIUS_TIER_10;
                    break;
                case 11:
                    radius = RADIUS_TIER_11;
                    break;
            }
        } else {
            switch (tier) {
                case 1:
                    radius = R_RADIUS_TIER_1;
                    break;
                case 2:
                    radius = R_RADIUS_TIER_2;
                    break;
                case 3:
                    radius = R_RADIUS_TIER_3;
                    break;
                case 4:
                    radius = R_RADIUS_TIER_4;
                    break;
                case 5:
                    radius = R_RADIUS_TIER_5;
                    break;
                case 6:
                    radius = R_RADIUS_TIER_6;
                    break;
                case 7:
                    radius = R_RADIUS_TIER_7;
                    break;
                case 8:
                    radius = R_RADIUS_TIER_8;
                    break;
                case 9:
                    radius = R_RADIUS_TIER_9;
                    break;
                case 10:
                    radius = R_RADIUS_TIER_10;
                    break;
                case 11:
                    radius = R_RADIUS_TIER_11;
                    break;
                case 12:
                    radius = R_RADIUS_TIER_12;
                    break;
                case 13:
                    radius = R_RADIUS_TIER_13;
                    break;
                case 14:
                    radius = R_RADIUS_TIER_14;
                    break;
            }

        }
        return radius;
    }

    /**
     * Tries the radii from smallest to largest and loads the images of the first one whose count
     * is above 0, so at most 11 count queries run. Each helper is closed before the next is
     * opened. If no radius finds an image, locationImagesList keeps its previous contents.
     */
    private void getRadiusForNearMe() {

        // Use the smallest radius around the point that contains any images
        for (int i = 0; i < radiusArray.length; i++) {
            // A local that shadows the field, so this search leaves the field radius unchanged.
            double radius = radiusArray[i];

            PointF center = new PointF(lat, lon);
            // Points at north, east, south and west of the center
            PointF p1 = calculateDerivedPosition(center, 1 * radius, 0);
            PointF p2 = calculateDerivedPosition(center, 1 * radius, 90);
            PointF p3 = calculateDerivedPosition(center, 1 * radius, 180);
            PointF p4 = calculateDerivedPosition(center, 1 * radius, 270);
            // A count query runs first; the full image query runs only for the first radius whose
            // count is above 0.
            imageDBHelperIQ = new ImageDBHelperIQ(c);
            long count = imageDBHelperIQ.getImagesCountAcurate(p1, p2, p3, p4);
            imageDBHelperIQ.closeDB();
            // Example: with no images within 0.1 or 0.25 mile but some within 0.5 mile, three
            // counts run and the images within 804.672 m are loaded.
            if (count > 0) {
                imageDBHelperIQ = new ImageDBHelperIQ(c);
                AppConstant.locationImagesList = imageDBHelperIQ.getImagesAcurate(p1, p2, p3, p4);
                imageDBHelperIQ.closeDB();

                break;
            }

        }
    }

    /**
     * Destination point on a sphere of radius 6371000 m, with point.x as latitude and point.y as
     * longitude in degrees, and bearing measured clockwise from north. From (0, 0), a range of
     * 111195 m (one degree of arc) at bearing 90 gives lat 0 and dlon of one degree, so the result
     * is (0, 1).
     */
    private PointF calculateDerivedPosition(PointF point, double range, double bearing) {
        double EarthRadius = 6371000; // m

        double latA = Math.toRadians(point.x);
        double lonA = Math.toRadians(point.y);
        double angularDistance = range / EarthRadius;
        double trueCourse = Math.toRadians(bearing);

        double lat = Math.asin(
                Math.sin(latA) * Math.cos(angularDistance) +
                        Math.cos(latA) * Math.sin(angularDistance)
                                * Math.cos(trueCourse));

        double dlon = Math.atan2(
                Math.sin(trueCourse) * Math.sin(angularDistance)
                        * Math.cos(latA),
                Math.cos(angularDistance) - Math.sin(latA) * Math.sin(lat));

        // Wraps the longitude back into range past the 180 meridian: starting at 179.5 degrees and
        // moving 1 degree east gives (180.5 + 180) mod 360 - 180 = -179.5.
        double lon = ((lonA + dlon + Math.PI) % (Math.PI * 2)) - Math.PI;

        lat = Math.toDegrees(lat);
        lon = Math.toDegrees(lon);

        // The casts reduce the returned point to float precision.
        PointF newPoint = new PointF((float) lat, (float) lon);

        return newPoint;
    }
}
