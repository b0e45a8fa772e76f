/*
 * Resolves a coordinate pair to a street address in the background and shows it in one TextView.
 * It first reads a cached address from the SQLite helper and only falls back to the platform
 * Geocoder when nothing is cached and the device is online. A geocoded result is trimmed to at
 * most five lines, joined with commas and written back to the database, so later lookups for the
 * same coordinates come from the cache. When lookup fails, onPostExecute leaves the view
 * unchanged.
 */
package com.welmelin.iQ.Loader;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.TextView;

import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.Connectivity;
import com.welmelin.iQ.Utils.GeoLocModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fetching Address from the Geocoder or SQLite-DB asynchronously
 */

public class LoadAddressToTextView extends AsyncTask<Void, Void, String> {

    TextView textView1;
    Context context;
    ImageDBHelperIQ imageDBHelperIQ;
    double lat;
    double lon;

    public LoadAddressToTextView(Context c, TextView tv1, double lati, double longi) {
        context = c;
        textView1 = tv1;
        lat = lati;
        lon = longi;
    }

    @Override
    protected String doInBackground(Void... params) {
        String addressLines = "";
        imageDBHelperIQ = new ImageDBHelperIQ(context);
        String adr = imageDBHelperIQ.getGeoAddressifAvailable(lat, lon);
        imageDBHelperIQ.closeDB();
        // if DB does not have any record
        if (adr == null) {
            // When offline, the "no address" string is returned as if it were an address, so it is
            // displayed but not cached.
            if (!Connectivity.isConnected(context)) {
                adr = context.getResources().getString(R.string.no_address_found2);
                return adr;
            } else {
                Address address = null;
                List<Address> addresses = new ArrayList<>();
                Geocoder geocoder = new Geocoder(context, Locale.US);
                try {
                    addresses = geocoder.getFromLocation(lat, lon, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (addresses != null) {
                    try {
                        // An empty result list makes get(0) throw, and the task returns null,
                        // which leaves the view's current text in place.
                        address = addresses.get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                if (address == null) {
                    return adr; // adr will be null here
                } else {
                    // upto 5 lines are sufficient (As geoCoder gives much more, we dont need that)
                    int maxIndexOfAddress = address.getMaxAddressLineIndex();
                    if (maxIndexOfAddress >= 4)
                        maxIndexOfAddress = 4;
                    // This reads address line indexes 0 up to 4 at most, so up to five lines. If
                    // getMaxAddressLineIndex is -1 the loop does not run, addressLines stays
                    // empty, nothing is cached and null is returned.
                    for (int i = 0; i <= maxIndexOfAddress; i++) {
                        addressLines += address.getAddressLine(i).concat(",");
                    }
                    if (addressLines.endsWith(",")) {
                        addressLines = addressLines.substring(0, addressLines.length() - 1);
                    }
                    // Only results longer than two characters are cached. For lines "A" and "BB"
                    // the joined string is "A,BB" (length 4), which is stored and returned.
                    if (addressLines.length() > 2) {
                        // Address fetching was successful
                        // on spot create record for loaded address
                        GeoLocModel geoLocModel = new GeoLocModel();
                        geoLocModel.setGeoLoc(addressLines.trim());
                        geoLocModel.setLat(lat);
                        geoLocModel.setLon(lon);
                        imageDBHelperIQ = new ImageDBHelperIQ(context);
                        imageDBHelperIQ.createGeoLocRecord(geoLocModel);
                        imageDBHelperIQ.closeDB();
                        adr = addressLines;
                    }
                }
            }
        }
        return adr;
    }

    @Override
    protected void onPostExecute(String addr) {
        if (addr != null) {
            // Stored and returned strings use bare commas, so "A,BB" is shown as "A, BB".
            textView1.setText(addr.replaceAll(",", ", ").trim());
        }
    }
}
