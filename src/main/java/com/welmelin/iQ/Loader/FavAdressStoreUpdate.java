/*
 * Saves a verified address record holding the distance in miles to the nearest result image,
 * updating the stored record when updateTag is set and inserting a new one otherwise. onPreExecute
 * turns the address's coordinates into a reference location and seeds the minimum with the first
 * image in AppConstant.resultImagesList. In the background a non-empty nearest_dist string is used
 * as the distance; otherwise the minimum over all result images is computed. With no string and no
 * images nothing is written.
 */
package com.welmelin.iQ.Loader;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DatabaseHelperIQ;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.VerifiedAddress;

public class FavAdressStoreUpdate extends AsyncTask<Void, Void, Void> {

    Context context;
    DatabaseHelperIQ dbiQ;
    VerifiedAddress verifiedAddress;
    Location loc1, loc2;
    double distFinal;
    boolean updateTag;
    String nearest_dist;

    public FavAdressStoreUpdate(Context context, VerifiedAddress verifiedAddress, boolean updateTag, String nearest_dist) {
        this.context = context;
        this.verifiedAddress = verifiedAddress;
        this.updateTag = updateTag;
        this.nearest_dist = nearest_dist;
    }

    /**
     * Multiplies by 10^places, rounds to a whole number and divides back: 3.14159 with 2 places
     * becomes 314.159, then 314, then 3.14.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    @Override
    protected void onPreExecute() {
        loc1 = new Location("A");
        // The stored coordinates are strings; non-numeric text makes parseDouble throw here on the
        // UI thread.
        loc1.setLatitude(Double.parseDouble(verifiedAddress.getKEY_Latitude()));
        loc1.setLongitude(Double.parseDouble(verifiedAddress.getKEY_Longitude()));
        // With an empty image list distFinal stays 0, but the branch that reads it then is not
        // taken.
        if (AppConstant.resultImagesList.size() > 0) {
            distFinal = getDistance(AppConstant.resultImagesList.get(0).getLatitude(), AppConstant.resultImagesList.get(0).getLongitude());
        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        long number;
        // A distance supplied by the caller takes precedence over computing one from the images.
        if (nearest_dist != null && !nearest_dist.equals("")) {
            verifiedAddress.setNearImg(Double.parseDouble(nearest_dist));
            if (updateTag) {
                dbiQ = new DatabaseHelperIQ(context);
                number = dbiQ.updateVarifiedAddress(verifiedAddress);
                dbiQ.closeDB();
                Log.i("Tag Update: ", number + " record updated");
            } else {
                dbiQ = new DatabaseHelperIQ(context);
                number = dbiQ.createAddressIQ(verifiedAddress);
                dbiQ.closeDB();
                Log.i("Tag Create:", number + " record created");
            }
        } else if (AppConstant.resultImagesList.size() > 0) {

            // nearest image distance in miles
            for (DetailsModel detailsModel : AppConstant.resultImagesList) {
                double distaceNew = getDistance(detailsModel.getLatitude(), detailsModel.getLongitude());
                if (distaceNew < distFinal) {
                    distFinal = distaceNew;
                }
            }


            verifiedAddress.setNearImg(distFinal);

            if (updateTag) {
                dbiQ = new DatabaseHelperIQ(context);
                number = dbiQ.updateVarifiedAddress(verifiedAddress);
                dbiQ.closeDB();
                Log.i("Tag Update: ", number + " record updated");
            } else {
                dbiQ = new DatabaseHelperIQ(context);
                number = dbiQ.createAddressIQ(verifiedAddress);
                dbiQ.closeDB();
                Log.i("Tag Create:", number + " record created");
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        Log.i("Log :", "Favorited address Stored ");
        if (dbiQ != null) {
            dbiQ.closeDB();
        }
    }

    /**
     * Measures from loc1 to the given point, replacing loc2 on each call; meters divided by
     * 1609.34 give miles, rounded to two places, so 3218.68 m becomes 2.0.
     */
    private double getDistance(double lat2, double lon2) {
        float mile;
        loc2 = new Location("B");

        loc2.setLatitude(lat2);
        loc2.setLongitude(lon2);

        mile = (loc1.distanceTo(loc2) / 1609.34f);


        return round(mile, 2);
    }

}
