/*
 * Lists up to twenty recent searches from the shared AppConstant list. Each row shows the first
 * comma-separated part of the entry's date, its search text, and a count of images found near its
 * coordinates. Each bind of a row starts a FetchImageCount task. The task turns the entry's tier
 * into a radius in metres, from one of two tables chosen by the entry's type, and finds the points
 * that distance due north, east, south and west of the centre. ImageDBHelperIQ counts images
 * within those four points, and the count is written into the row as "<n> Results". Rows are
 * recycled, so each task tags its text view with itself and writes only while that tag is still
 * its own.
 */
package com.welmelin.iQ.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DatabaseHelperIQ;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.Utils.PointF;
import com.welmelin.iQ.Utils.RecentSearchModel;
import com.welmelin.iQ.custom_fonts.TextViewRegular;
import com.welmelin.iQ.custom_fonts.TextViewSemiBold;

import java.util.StringTokenizer;

public class RecentSearchesAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Holds the row currently being bound; getView overwrites it on every call, as it does
     * recentSearchModel.
     */
    ViewHolder viewHolder;
    RecentSearchModel recentSearchModel;
    Context mContext;
    Typeface myTypefaceSemibold;
    ImageDBHelperIQ imageDBHelperIQ;
    DatabaseHelperIQ dbiq;
    ListView listView;

    public RecentSearchesAdapter(Context mContext, ListView listView) {
        this.mContext = mContext;
        this.listView = listView;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myTypefaceSemibold = Typeface.createFromAsset(mContext.getAssets(), "fonts/josefinsans_semibold.ttf");

    }

    /**
     * Rounds value to places decimal digits: it scales up by a power of ten, rounds to the nearest
     * long, then scales back down. A negative places throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // For value 12.3456789012 and places 7, factor is 10000000, tmp is 123456789 and the
        // result is 12.3456789.
        long factor = (long) Math.pow(10, places);
        long tmp = Math.round(value * factor);
        return (double) tmp / factor;
    }

    @Override
    public int getCount() {
        // Shows at most the first 20 entries, so a list of 35 gives 20 rows (positions 0 to 19)
        // and a list of 5 gives 5.
        return (AppConstant.recentSearchModelArrayList.size() < 20) ? AppConstant.recentSearchModelArrayList.size() : 20;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For a fresh row, the holder goes in the default tag and each text view is also stored
        // under its own id key; later binds read back only the default tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.recent_search_adapter_item1, null);
            viewHolder.tv_date = (TextViewRegular) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_res = (TextViewSemiBold) convertView.findViewById(R.id.tv_res);
            viewHolder.tv_heading = (TextViewSemiBold) convertView.findViewById(R.id.tv_heading);
            convertView.setTag(viewHolder);
            convertView.setTag(R.id.tv_date, viewHolder.tv_date);
            convertView.setTag(R.id.tv_res, viewHolder.tv_res);
            convertView.setTag(R.id.tv_heading, viewHolder.tv_heading);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        recentSearchModel = AppConstant.recentSearchModelArrayList.get(position);
        // Only the text before the first comma is shown. A date with no comma is shown whole, and
        // an empty or all-comma date makes nextToken throw NoSuchElementException.
        StringTokenizer stringTokenizer = new StringTokenizer(recentSearchModel.getDate(), ",");


        viewHolder.tv_date.setText(stringTokenizer.nextToken());

        // Type 0 counts with the point radii of getDistanceFromTier, and any other type uses the
        // wider region radii. Latitude and longitude must parse as doubles or parseDouble throws
        // NumberFormatException; the longitude is rounded to 7 decimal places first.
        if (recentSearchModel.getType() == 0) {
            new FetchImageCount(viewHolder.tv_res, Double.parseDouble(recentSearchModel.getLat()),
                    round(Double.parseDouble(recentSearchModel.getLon()), 7), recentSearchModel.getTier(), false).execute();
        } else {
            new FetchImageCount(viewHolder.tv_res, Double.parseDouble(recentSearchModel.getLat()),
                    round(Double.parseDouble(recentSearchModel.getLon()), 7), recentSearchModel.getTier(), true).execute();
        }

        viewHolder.tv_heading.setText(recentSearchModel.getSearchText());
        return convertView;
    }

    class ViewHolder {
        TextViewRegular tv_date;
        TextViewSemiBold tv_res;
        TextViewSemiBold tv_heading;
    }

    /**
     * Region radii in metres for tiers 1 to 14, read by getDistanceFromTierRegion. They are metres
     * because calculateDerivedPosition divides them by the earth radius in metres.
     */
    private static double R_RADIOUS_TIER_1 = 160.934;
    private static double R_RADIOUS_TIER_2 = 8046.72;
    private static double R_RADIOUS_TIER_3 = 16093.4;
    private static double R_RADIOUS_TIER_4 = 32186.8;
    private static double R_RADIOUS_TIER_5 = 48280.2;
    private static double R_RADIOUS_TIER_6 = 64373.6;
    private static double R_RADIOUS_TIER_7 = 80467.0;
    private static double R_RADIOUS_TIER_8 = 96560.4;
    private static double R_RADIOUS_TIER_9 = 112653.8;
    private static double R_RADIOUS_TIER_10 = 128747.2;
    private static double R_RADIOUS_TIER_11 = 144840.6;
    private static double R_RADIOUS_TIER_12 = 160934.0;
    private static double R_RADIOUS_TIER_13 = 241401.0;
    private static double R_RADIOUS_TIER_14 = 321869.0;
    /**
     * Point radii in metres for tiers 1 to 11, read by getDistanceFromTier.
     */
    private static double RADIOUS_TIER_1 = 160.934;
    private static double RADIOUS_TIER_2 = 402.336;
    private static double RADIOUS_TIER_3 = 804.672;
    private static double RADIOUS_TIER_4 = 1207.008;
    private static double RADIOUS_TIER_5 = 1609.34;
    private static double RADIOUS_TIER_6 = 3218.69;
    private static double RADIOUS_TIER_7 = 4828.03;
    private static double RADIOUS_TIER_8 = 6437.38;
    private static double RADIOUS_TIER_9 = 8046.72;
    private static double RADIOUS_TIER_10 = 16093.4;
    private static double RADIOUS_TIER_11 = 321869.0;  //200 miles

    /**
     * Maps a tier to its point radius. Any tier outside 1 to 11, such as 0 or 12, falls back to
     * the tier 1 value of 160.934.
     */
    private double getDistanceFromTier(int tier) {
        double radius;
        switch (tier) {
            case 1:
                radius = RADIOUS_TIER_1;
                break;
            case 2:
                radius = RADIOUS_TIER_2;
                break;
            case 3:
                radius = RADIOUS_TIER_3;
                break;
            case 4:
                radius = RADIOUS_TIER_4;
                break;
            case 5:
                radius = RADIOUS_TIER_5;
                break;
            case 6:
                radius = RADIOUS_TIER_6;
                break;
            case 7:
                radius = RADIOUS_TIER_7;
                break;
            case 8:
                radius = RADIOUS_TIER_8;
                break;
            case 9:
                radius = RADIOUS_TIER_9;
                break;
            case 10:
                radius = RADIOUS_TIER_10;
                break;
            case 11:
                radius = RADIOUS_TIER_11;
                break;
            default:
                radius = RADIOUS_TIER_1;
                break;
        }
        return radius;
    }

    /**
     * Maps a tier to its region radius. Tiers outside 1 to 14 fall back to 160.934, so an unknown
     * tier gives the same small area in both tables.
     */
    private double getDistanceFromTierRegion(int tier) {
        double radius;
        switch (tier) {
            case 1:
                radius = R_RADIOUS_TIER_1;
                break;
            case 2:
                radius = R_RADIOUS_TIER_2;
                break;
            case 3:
                radius = R_RADIOUS_TIER_3;
                break;
            case 4:
                radius = R_RADIOUS_TIER_4;
                break;
            case 5:
                radius = R_RADIOUS_TIER_5;
                break;
            case 6:
                radius = R_RADIOUS_TIER_6;
                break;
            case 7:
                radius = R_RADIOUS_TIER_7;
                break;
            case 8:
                radius = R_RADIOUS_TIER_8;
                break;
            case 9:
                radius = R_RADIOUS_TIER_9;
                break;
            case 10:
                radius = R_RADIOUS_TIER_10;
                break;
            case 11:
                radius = R_RADIOUS_TIER_11;
                break;
            case 12:
                radius = R_RADIOUS_TIER_12;
                break;
            case 13:
                radius = R_RADIOUS_TIER_13;
                break;
            case 14:
                radius = R_RADIOUS_TIER_14;
                break;
            default:
                radius = R_RADIOUS_TIER_1;
                break;
        }
        return radius;
    }

    /**
     * Finds the point range metres from point along a bearing given in degrees clockwise from
     * north, using the spherical destination formulas. point.x is read as latitude and point.y as
     * longitude, both in degrees.
     */
    private PointF calculateDerivedPosition(PointF point,
                                            double range, double bearing) {
        double EarthRadius = 6371000; // m

        double latA = Math.toRadians(point.x);
        double lonA = Math.toRadians(point.y);
        // Converts the distance to an angle at the earth's centre. For example, 160.934 m gives
        // about 2.526e-5 radians, so going due north from latitude 0 lands near latitude 0.001447
        // degrees with the longitude unchanged.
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

        // Wraps the new longitude back toward the -180 to 180 degree range after adding the
        // offset; for example, 179.9 degrees plus an offset of 0.2 comes out as -179.9.
        double lon = ((lonA + dlon + Math.PI) % (Math.PI * 2)) - Math.PI;

        lat = Math.toDegrees(lat);
        lon = Math.toDegrees(lon);

        // The result is narrowed to float, which keeps about seven significant digits of each
        // coordinate.
        return new PointF((float) lat, (float) lon);

    }

    /**
     * Counts images inside the area bounded by four points one radius north, east, south and west
     * of the centre, then writes "<count> Results" into the given view, unless a later bind of the
     * recycled row has started another count for it.
     */
    private class FetchImageCount extends AsyncTask<Void, Void, Void> {
        TextView mTextView;
        long imagesFound = 0;
        double lat, lon;
        int tier;
        boolean isRegion;

        /**
         * Tagging the view with this task marks it as the latest count for that row. A task
         * started earlier for a recycled row loses the tag, and onPostExecute drops its result.
         */
        FetchImageCount(TextView mTextView, double lat, double lon, int tier, boolean isRegion) {
            this.mTextView = mTextView;
            mTextView.setTag(this);
            this.lat = lat;
            this.lon = lon;
            this.tier = tier;
            this.isRegion = isRegion;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            PointF center = new PointF(lat, lon);
            double radius;
            // isRegion comes from the entry's type in getView.
            if (isRegion) {
                radius = getDistanceFromTierRegion(tier);
            } else {
                radius = getDistanceFromTier(tier);
            }


            // Bearings 0, 90, 180 and 270 give the points one radius due north, east, south and
            // west of the centre.
            PointF p1 = calculateDerivedPosition(center, 1 * radius, 0);
            PointF p2 = calculateDerivedPosition(center, 1 * radius, 90);
            PointF p3 = calculateDerivedPosition(center, 1 * radius, 180);
            PointF p4 = calculateDerivedPosition(center, 1 * radius, 270);

            // Runs off the UI thread, and the helper is opened and closed within this one count.
            imageDBHelperIQ = new ImageDBHelperIQ(mContext);
            imagesFound = imageDBHelperIQ.getImagesCountAcurate(p1, p2, p3, p4);
            imageDBHelperIQ.closeDB();


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Checks identity against the tag set in the constructor, so only the most recent task
            // for this view may write its text.
            if (mTextView.getTag() == this)
                mTextView.setText(String.valueOf(imagesFound).concat(" Results"));


        }
    }
}
