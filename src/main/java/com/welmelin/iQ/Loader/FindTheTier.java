/*
 * Finds the smallest distance tier, in miles, around a list item's coordinates that contains any
 * geo-tagged image. It scans a fixed ladder of radii from smallest to largest. For each radius it
 * derives four points north, east, south and west of the center and asks the database helper for
 * an image count within them. The first tier with a count above zero is returned and written as
 * text into the given TextView.
 */
package com.welmelin.iQ.Loader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.Utils.ListModel;
import com.welmelin.iQ.Utils.PointF;

/**
 * Finds the smallest distance tier (in miles) around the selected item that contains geo-tagged images
 */

public class FindTheTier extends AsyncTask<Void, Void, Double> {

    Context mContext;
    ImageDBHelperIQ imageDBHelperIQ;
    ListModel listModel;
    PointF center;
    double[] radius;
    double[] mile;
    long iCount;
    double tier;
    final double mult = 1.0;
    TextView textView;

    public FindTheTier(Context ctx, ListModel lModel, TextView tv1) {
        // These are parallel arrays paired by index: each radius is the mile value in metres, for
        // example 1609.34 m for 1 mile and 321869 m for 200 miles.
        radius = new double[]{402.336, 804.672, 1207.008, 1609.34, 3218.69, 4828.03, 6437.38, 8046.72, 16093.4, 321869.};
        mile = new double[]{.25, .5, .75, 1., 2., 3., 4., 5., 10., 200.};
        mContext = ctx;
        listModel = lModel;
        textView = tv1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        center = new PointF(listModel.getLatitute(), listModel.getLongitute());
        imageDBHelperIQ = new ImageDBHelperIQ(mContext);
    }

    @Override
    protected Double doInBackground(Void... params) {
        Log.i("Test", "" + radius.length);
        // The loop stops at the first radius with a positive count. If no radius qualifies, tier
        // keeps its default of 0.0, so the view shows "0.0".
        for (int i = 0; i < radius.length; i++) {
            // polygon North
            PointF p1 = calculateDerivedPosition(center, mult * radius[i], 0);
            // polygon East
            PointF p2 = calculateDerivedPosition(center, mult * radius[i], 90);
            // polygon south
            PointF p3 = calculateDerivedPosition(center, mult * radius[i], 180);
            // polygon west
            PointF p4 = calculateDerivedPosition(center, mult * radius[i], 270);
            // count geo-tagged images at particular geo-coord
            iCount = imageDBHelperIQ.getImagesCountAcurate(p1, p2, p3, p4);
            if (iCount > 0) {
                tier = mile[i];
                break;
            }
        }
        imageDBHelperIQ.closeDB();
        return tier;
    }

    @Override
    protected void onPostExecute(Double result) {
        textView.setText("" + result);
    }

    /**
     * Moves point (x is latitude, y is longitude, in degrees) by range metres along a bearing in
     * degrees clockwise from north, using the great-circle formula on a sphere of radius 6371 km.
     * Example: at bearing 0, sin(trueCourse) is 0, so dlon is 0 and the latitude rises by
     * 1609.34/6371000 ≈ 0.0002526 rad ≈ 0.01447°.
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
        // Shifts the longitude by π, takes the remainder modulo 2π, then shifts it back, which
        // wraps results that pass the antimeridian.
        double lon = ((lonA + dlon + Math.PI) % (Math.PI * 2)) - Math.PI;
        lat = Math.toDegrees(lat);
        lon = Math.toDegrees(lon);

        PointF newPoint = new PointF((float) lat, (float) lon);
        return newPoint;
    }
}
