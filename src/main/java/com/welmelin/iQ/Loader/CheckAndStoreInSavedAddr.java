/*
 * Runs off the main thread once an image's details are known. For each saved address it checks, it
 * adds one to the address's image count when the image lies within that address's tier radius.
 * doInBackground reads every address through DatabaseHelperIQ and measures the straight-line
 * distance from the address coordinates to the image coordinates in detailsModel with
 * Location.distanceTo. It compares that distance with getRadiusFromTier and writes each matching
 * address back one at a time. Each database step opens its own helper and closes it right after.
 */
package com.welmelin.iQ.Loader;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.welmelin.iQ.Utils.DatabaseHelperIQ;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.VerifiedAddress;

import java.util.ArrayList;

/**
 * this class runs on background and updates the verified addresses.
 * for each of the first ten addresses, if the image is within the tier range
 * then add count++ and update varifiedaddr db.
 */
public class CheckAndStoreInSavedAddr extends AsyncTask<Void, Void, Void>
{


    DetailsModel detailsModel;
    Context context;
    ArrayList<VerifiedAddress> verifiedAddressArrayList;
    VerifiedAddress verifiedAddress;
    DatabaseHelperIQ dbIq;
    /**
     * Radii in meters for tiers 1 to 10; for example, 402.336 is a quarter of 1609.344, the number
     * of meters in a mile.
     */
    double RADIOUS_TIER_1 = 402.336;
    double RADIOUS_TIER_2 = 804.672;
    double RADIOUS_TIER_3 = 1207.008;
    double RADIOUS_TIER_4 = 1609.34;
    double RADIOUS_TIER_5 = 3218.69;
    double RADIOUS_TIER_6 = 4828.03;
    double RADIOUS_TIER_7 = 6437.38;
    double RADIOUS_TIER_8 = 8046.72;
    double RADIOUS_TIER_9 = 16093.4;
    double RADIOUS_TIER_10 = 321869;


    public CheckAndStoreInSavedAddr(Context context, DetailsModel detailsModel)
    {
        this.context = context;
        this.detailsModel = detailsModel;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

    }


    @Override
    protected Void doInBackground(Void... params)
    {
        dbIq = new DatabaseHelperIQ(context);
        // The helper is closed as soon as the list is read, and the list is used from memory
        // afterwards.
        verifiedAddressArrayList = dbIq.getAllAddresses();
        dbIq.closeDB();
        int addr_nu;
        // Taking the smaller of the list size and ten keeps get(i) in range: 4 addresses means 4
        // are checked, and 25 means 10 are checked.
        if(verifiedAddressArrayList.size() >= 10)
            addr_nu = 10;
        else
            addr_nu = verifiedAddressArrayList.size();
        for (int i = 0; i < addr_nu; i++) {     // max num of addr = 10
            verifiedAddress = verifiedAddressArrayList.get(i);
            Location addr_loc = new Location("Addr location");
            // parseDouble throws on a null or non-numeric coordinate, which ends the task with an
            // exception before later addresses are checked.
            addr_loc.setLatitude(Double.parseDouble(verifiedAddress.getKEY_Latitude()));
            addr_loc.setLongitude(Double.parseDouble(verifiedAddress.getKEY_Longitude()));

            Location imageLoc = new Location("Img Loc");
            imageLoc.setLatitude(detailsModel.getLatitude());
            imageLoc.setLongitude(detailsModel.getLongitude());

            // distanceTo returns meters, the same unit as the tier radii.
            double distance = addr_loc.distanceTo(imageLoc);

            // Addresses without a tier are skipped. A tier outside 1 to 10 falls back to the tier
            // 1 radius in getRadiusFromTier.
            if (verifiedAddress.getTIRE() != null) {
                // Example: tier "3" gives 1207.008 m. An image 900 m away raises the count from 4
                // to 5 and writes the row, while one 1300 m away leaves it alone. A non-numeric
                // tier throws NumberFormatException here.
                if (distance <= getRadiusFromTier(Integer.parseInt(verifiedAddress.getTIRE())))
                {
                    // The count is incremented on the in-memory object first, because
                    // updateVarifiedAddress writes that object back.
                    int imgCount = verifiedAddress.getKEY_ImgCount() + 1;
                    verifiedAddress.setKEY_ImgCount(imgCount);
                    dbIq = new DatabaseHelperIQ(context);
                    int rowsUpdated = dbIq.updateVarifiedAddress(verifiedAddress);
                    dbIq.closeDB();
                    Log.i("New Img Update", rowsUpdated + " records updated ");

                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (dbIq != null)
        {
            dbIq.closeDB();
        }
    }

    /**
     * Returns the radius of the given tier in meters.
     */
    double getRadiusFromTier(int i)
    {
        double res = RADIOUS_TIER_1;
        switch (i) {
            case 1:
                res = RADIOUS_TIER_1;
                break;

            case 2:
                res = RADIOUS_TIER_2;
                break;

            case 3:
                res = RADIOUS_TIER_3;
                break;

            case 4:
                res = RADIOUS_TIER_4;
                break;

            case 5:
                res = RADIOUS_TIER_5;
                break;

            case 6:
                res = RADIOUS_TIER_6;
                break;

            case 7:
                res = RADIOUS_TIER_7;
                break;

            case 8:
                res = RADIOUS_TIER_8;
                break;

            case 9:
                res = RADIOUS_TIER_9;
                break;

            case 10:
                res = RADIOUS_TIER_10;
                break;

            default:
                break;
        }
        return res;
    }
}
