/*
 * Looks up an address for a coordinate pair, using the SQLite cache first and the platform
 * Geocoder when nothing is cached and the device is online. It fills two views: the first gets the
 * full address and the optional second gets only its first comma-separated part. Geocoded results
 * are cut to five lines, joined with commas and cached. Unlike the sibling task, every failure,
 * including being offline, comes back as null, and onPostExecute replaces null with the "no
 * address" text in both views.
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
import java.util.StringTokenizer;

/**
 * Fetching Address from the Geocoder or SQLite-DB asynchronously
 */

public class LoadAddressToTextViewLongPress extends AsyncTask<Void, Void, String> {

    TextView textView1;
    TextView textView2;
    Context context;
    ImageDBHelperIQ imageDBHelperIQ;
    double lat;
    double lon;

    public LoadAddressToTextViewLongPress(Context c, TextView tv1, TextView tv2, double lati, double longi) {
        context = c;
        textView1 = tv1;
        textView2 = tv2;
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
            // When offline this returns null instead of the message string, so the message is
            // chosen in onPostExecute for both views.
            if (!Connectivity.isConnected(context)) {
                adr = null;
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
                        // An empty result list makes get(0) throw, and null is returned, which
                        // leads to the "no address" text.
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
                    // Reads up to five address lines, index 0 through 4. If the address has no
                    // lines, addressLines stays empty and adr remains null.
                    for (int i = 0; i <= maxIndexOfAddress; i++) {
                        addressLines += address.getAddressLine(i).concat(",");
                    }
                    if (addressLines.endsWith(",")) {
                        addressLines = addressLines.substring(0, addressLines.length() - 1);
                    }
                    // The result is cached only when the joined string is longer than two
                    // characters; a shorter one leaves adr null.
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
            // Bare commas become ", " for display, so "A,BB" is shown as "A, BB".
            textView1.setText(addr.replaceAll(",", ", ").trim());
            if (textView2 != null) {
                if (!addr.equals("") && addr.length() > 0) {
                    // Addresses this class stores are joined with bare commas, so the first token
                    // is the first address line. For "A,BB", textView2 shows "A".
                    StringTokenizer st = new StringTokenizer(addr, ",");
                    if (st.hasMoreTokens()) {
                        String firstToken = st.nextToken();
                        textView2.setText(firstToken.trim());
                    }
                }
            }
        } else {
            // A null result puts the same "no address" string in both views; textView2 is optional
            // and skipped when null.
            textView1.setText(context.getResources().getString(R.string.no_address_found2));
            if (textView2 != null)
                textView2.setText(context.getResources().getString(R.string.no_address_found2));

        }
    }
}
