/*
 * Shows a Google map centred on a point taken from the launching intent, keeps a single marker on
 * it, and turns map taps, typed searches and info-window buttons into new marker positions or
 * other screens. Every placement goes through setFristMark or setMark, which store the point in
 * latLngGlobal, resolve its address through getAddress (local cache, then Geocoder) into addr and
 * the search field, and show the distance from AppConstant.lat/lon. Typed searches run
 * FindLocationAsyncTask against the Places text-search endpoint off the main thread and hand its
 * first result back to setFristMark. The custom info window reads the shared addr and latLngGlobal
 * fields that these methods keep current.
 */
package com.welmelin.iQ.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welmelin.iQ.Activities.CustomMarker.MapWrapperLayout;
import com.welmelin.iQ.Activities.CustomMarker.OnInfoWindowElemTouchListener;
import com.welmelin.iQ.BaseActivity;
import com.welmelin.iQ.DefaultExceptionHandler;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.Connectivity;
import com.welmelin.iQ.Utils.GeoLocModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.Utils.ListModel;
import com.welmelin.iQ.custom_fonts.TextViewRegular;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapCustomActivity extends BaseActivity {

    /**
     * Assigned in initMap, which onCreate calls before any marker or tag handling; the setters and
     * the async task all assume it is non-null.
     */
    GoogleMap mMap;
    private TextView infoTitle;
    private TextView infoSnippet;
    private Button infoButtonWeb,infoButtonNav,infoButtonClose,infoButtonSearch;
    /**
     * Info-window contents are drawn by the map as a static image, so plain click listeners on
     * these buttons would not fire; these touch listeners carry the marker instead and run
     * onClickConfirmed.
     */
    private OnInfoWindowElemTouchListener infoButtonListenerWeb,infoButtonListenerWebSearch,infoButtonListenerNav,infoButtonListenerClose;
    /**
     * Last point passed to setFristMark or setMark; the navigate button uses it as the destination
     * and the close button re-places the marker there.
     */
    LatLng latLngGlobal;
    Context context;
    Button iqBtn, iqSearch;
    EditText et_Search;
    TextViewRegular textView;
    FrameLayout fl_top;
    /**
     * addr holds the most recently resolved address and is what the web and search buttons send as
     * web_url; it is overwritten by getAddress on a fresh geocode, by getInfoContents and by both
     * marker setters.
     */
    String addr, searchtext;
    private ViewGroup infoWindow;
    ImageDBHelperIQ imageDBHelperIQ;
    double lat, lon;
    String tag;
    Typeface myTypeface;

    /**
     * Converts density-independent pixels to pixels, adding 0.5 before the int cast so positive
     * values round to nearest: 59 dp at density 1.5 gives 88.5 + 0.5 = 89, at density 2.0 gives
     * 118.5, truncated to 118.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dp * scale +0.5f);
    }
    /**
     * Holds every marker this activity has added so the next placement can remove them all,
     * keeping at most one marker on the map.
     */
    private Set<Marker> markerSet = new HashSet<Marker>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the app-wide crash handler only when the AppConstant flag is on.
        if (AppConstant.flagUncoughtException) {
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
        }
        setContentView(R.layout.activity_map_custom);

        textView = (TextViewRegular) findViewById(R.id.tv_dist);
        et_Search = (EditText) findViewById(R.id.et_Search);
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/josefinsans_semibold.ttf");
        et_Search.setTypeface(myTypeface);
        fl_top = (FrameLayout) findViewById(R.id.fl_top);
        iqSearch = (Button) findViewById(R.id.iqSearch);
        iqBtn = (Button) findViewById(R.id.iqBtn);
        // Double extras default to 0.0; a 0.0/0.0 pair is treated below as "not supplied" and the
        // same keys are retried as strings.
        lat = getIntent().getDoubleExtra("lat", 0.0);
        lon = getIntent().getDoubleExtra("lon", 0.0);

        try {
            int imgId = getIntent().getIntExtra("imgId", 0);
            if (imgId > 0)
                ZoomActivity.imgid = imgId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the string extras are missing or unparsable, parseDouble or getExtras throws and the
        // point falls back to AppConstant.lat/lon with a toast.
        if (lat == 0.0 && lon == 0.0) {
            try {
                lat = Double.parseDouble(getIntent().getExtras().getString("lat"));
                lon = Double.parseDouble(getIntent().getExtras().getString("lon"));
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "This Image not having Geo Tag Info !!!", Toast.LENGTH_SHORT).show();
                lat = AppConstant.lat;
                lon = AppConstant.lon;
            }
        }

        tag = getIntent().getExtras().getString("tag");

        Log.i("fetched:",lat+lon+tag);
        // initMap already places the first marker and fills the search field and distance, so the
        // tag branches below only overwrite those values.
        initMap();

        // "loc" always fills the search field; "va" fills it and the distance only when neither
        // coordinate is 0.0; any other tag keeps what initMap set.
        if (tag.equals("loc")) {
            et_Search.setText(getAddress(new LatLng(lat, lon)).trim());
        } else if (tag.equals("va")) {
            if (lat != 0.0 && lon != 0.0) {
                et_Search.setText(getAddress(new LatLng(lat, lon)).trim());
                textView.setText(getDistance(lat, lon));
            }
        }

        et_Search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right-hand drawable in the left, top, right, bottom order that
                // getCompoundDrawables returns.
                final int DRAWABLE_RIGHT = 2;
                Drawable[] dRight = et_Search.getCompoundDrawables();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A finger lifted within the right drawable's width from the right edge clears
                    // a non-empty field; returning false still lets the EditText handle the touch
                    // normally.
                    if (et_Search.getText().toString().length() > 0 && event.getX() > et_Search.getWidth() - dRight[DRAWABLE_RIGHT].getIntrinsicWidth()) {
                        et_Search.setText("");
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                return false;
            }
        });
        et_Search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a place lookup; returning true consumes
                // it, other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchtext = et_Search.getText().toString();

                    FindLocationAsyncTask findLocationAsyncTask = new FindLocationAsyncTask();
                    findLocationAsyncTask.execute(searchtext);


                    handled = true;
                }
                return handled;
            }
        });
    }

    private void initMap() {
        MapFragment mapFragment= (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        final MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
        mMap = mapFragment.getMap();
        // Hands the map and a 59 dp value converted to pixels to the wrapper layout, which works
        // with the touch listeners below.
        mapWrapperLayout.init(mMap, getPixelsFromDp(this, 59));

        // Inflated once and reused for every marker; getInfoContents refills its views each time
        // an info window is shown.
        infoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.custommarker, null);
        infoTitle = (TextView) infoWindow.findViewById(R.id.tv_miles);
        infoSnippet = (TextView)infoWindow.findViewById(R.id.tv_address);
        infoButtonWeb = (Button)infoWindow.findViewById(R.id.btn_web);
        infoButtonSearch = (Button)infoWindow.findViewById(R.id.infoButtonSearch);
        infoButtonNav = (Button) infoWindow.findViewById(R.id.btnNav);
        infoButtonClose = (Button) infoWindow.findViewById(R.id.close);



        infoButtonNav.setTypeface(myTypeface);
        infoButtonSearch.setTypeface(myTypeface);


        // The search and web buttons both open WebViewActivity with the current addr. The search
        // button has no pressed/unpressed drawables.
        infoButtonListenerWebSearch = new OnInfoWindowElemTouchListener(infoButtonSearch,
                null, null) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                // Here we can perform some action triggered after clicking the button
                Intent i = new Intent(MapCustomActivity.this, WebViewActivity.class);
                i.putExtra("web_url", addr);
                startActivity(i);
            }
        };
        infoButtonListenerWeb = new OnInfoWindowElemTouchListener(infoButtonWeb,
                getResources().getDrawable(R.drawable.websrch),
                getResources().getDrawable(R.drawable.websrch)){
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                // Here we can perform some action triggered after clicking the button
                Intent i = new Intent(MapCustomActivity.this, WebViewActivity.class);
                i.putExtra("web_url", addr);
                startActivity(i);
            }
        };
        infoButtonWeb.setOnTouchListener(infoButtonListenerWeb);
        infoButtonSearch.setOnTouchListener(infoButtonListenerWebSearch);

        infoButtonListenerNav = new OnInfoWindowElemTouchListener(infoButtonNav,
                null, null){
                    @Override
                    protected void onClickConfirmed(View v, Marker marker) {

                        // Builds a directions request from AppConstant.lat/lon to latLngGlobal and
                        // aims it at the Google Maps app by explicit class name.
                        Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?" +
                                        "saddr="+ AppConstant.lat+","+AppConstant.lon+"&daddr="+latLngGlobal.latitude+","+latLngGlobal.longitude));
                        i.setClassName("com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity");
                        startActivity(i);

                    }
                };
        infoButtonNav.setOnTouchListener(infoButtonListenerNav);

        infoButtonListenerClose = new OnInfoWindowElemTouchListener(infoButtonClose,
                getResources().getDrawable(R.drawable.ic_action_remove),
                getResources().getDrawable(R.drawable.ic_action_remove)){
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                // Re-places the marker at the same point with zoom 16; setMark never calls
                // showInfoWindow, so the info window closes.
                setMark(latLngGlobal, 16);
            }
        };
        infoButtonClose.setOnTouchListener(infoButtonListenerClose);

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the map's default window frame and makes it call
                // getInfoContents for the body.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                // Runs each time a window opens, so a cache miss means a Geocoder call on the main
                // thread.
                addr = getAddress(marker.getPosition());

                // Swaps the top button: while a window is open iqSearch is shown and iqBtn hidden
                // and disabled; both setters swap them back.
                fl_top.bringChildToFront(iqSearch);
                iqBtn.setVisibility(View.GONE);
                iqBtn.setEnabled(false);
                iqSearch.setVisibility(View.VISIBLE);

                infoTitle.setText(getDistance(marker.getPosition().latitude, marker.getPosition().longitude));
                infoSnippet.setText(addr);
                et_Search.setText(addr);
                infoButtonListenerWeb.setMarker(marker);
                infoButtonListenerNav.setMarker(marker);
                infoButtonListenerClose.setMarker(marker);


                // We must call this to set the current marker and infoWindow references
                // to the MapWrapperLayout
                mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
                return infoWindow;
            }
        });

        // Taps and long presses both move the marker to the touched point at the current zoom
        // without opening its info window.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                setMark(latLng, mMap.getCameraPosition().zoom);
            }
        });

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                setMark(latLng, mMap.getCameraPosition().zoom);
            }
        });

        latLngGlobal =new LatLng(lat, lon);
        setFristMark(latLngGlobal, 16);
    }

    /**
     * Straight-line distance from AppConstant.lat/lon in metres, shown in miles above a quarter
     * mile (about 402 m) and in feet otherwise: 1000 m gives 0.6214 mi, printed "0.62 mi"; 300 m
     * gives 0.1864 mi, so 984.24 feet is printed "984.24 feet".
     */
    private String getDistance(double lat, double lon) {
        Location loc1 = new Location("A");
        loc1.setLatitude(AppConstant.lat);
        loc1.setLongitude(AppConstant.lon);
        Location loc2 = new Location("B");
        loc2.setLatitude(lat);
        loc2.setLongitude(lon);
        float distance = loc1.distanceTo(loc2);

        String str_dist;
        float miles = distance / 1609.34f;
        if (miles > 0.25f) {
            str_dist = String.format("%.2f", miles) + " mi";
            return str_dist.trim();
        } else {
            str_dist = String.valueOf(convertMetersToFeet(distance)) + " feet";
            return str_dist.trim();
        }
    }

    /**
     * Multiplies by 3.2808 and rounds to two decimals by formatting with US symbols (a dot
     * separator) and parsing back, so Double.valueOf always sees a dot.
     */
    private double convertMetersToFeet(double converted_value) {
        converted_value *= 3.2808;
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String formate = df.format(converted_value);
        return Double.valueOf(formate.trim());
    }

    /**
     * Dispatches on the clicked view's id; ids not listed are ignored.
     */
    public void onClickMap(View view) {
        switch (view.getId()) {

            case R.id.settingsBtn:
                SettingsPopupCustom cdd = new SettingsPopupCustom(this);
                cdd.show();
                break;
            case R.id.btnHistory:
                Intent i = new Intent(MapCustomActivity.this, RecentSearchsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            case R.id.iqBtn:
                Intent iqNext = new Intent(MapCustomActivity.this, SearchScreenActivity.class);
                iqNext.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iqNext);
                break;
            case R.id.image_display_back_btn:
                finish();
                break;
            case R.id.iqSearch:
                searchtext = et_Search.getText().toString();

                // An empty field does nothing; otherwise LocationVerificationActivity gets an
                // empty model list plus the typed text.
                if (searchtext != null && searchtext.length() > 0) {
                    ArrayList<ListModel> modelsList = new ArrayList<>();
                    Intent iqNextSearch = new Intent(MapCustomActivity.this, LocationVerificationActivity.class);
                    iqNextSearch.putExtra("arrayData", modelsList);
                    iqNextSearch.putExtra("search", searchtext);
                    startActivity(iqNextSearch);
                }
                break;
        }
    }


    /**
     * Returns a cached address when the local database has one for these exact coordinates, a
     * fixed string when offline, and otherwise the first Geocoder match, which is then cached and
     * also stored in addr.
     */
    public String getAddress(LatLng latLng) {
        String s = null;
        imageDBHelperIQ = new ImageDBHelperIQ(getApplicationContext());
        s = imageDBHelperIQ.getGeoAddressifAvailable(latLng.latitude, latLng.longitude);
        if (s == null) {
            if (!Connectivity.isConnected(this)) {
                s = getString(R.string.no_address_found2);
            } else {
                List<Address> addresses = new ArrayList<>();
                Geocoder geocoder = new Geocoder(this, Locale.US);
                try {
                    // If this throws, addresses stays an empty list and get(0) below throws, which
                    // returns "".
                    addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Address address;
                String str;
                try {
                    address = addresses.get(0);
                    if (address == null)
                        return "";

                    str = "";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
                // Joins every address line with ", ": lines "A" and "B" give "A, B, ", and trim
                // leaves "A, B," with the trailing comma.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    str = str + address.getAddressLine(i).concat(", ");
                }
                // Anything of two characters or fewer is treated as no address, returned as "" and
                // not cached.
                if (str.length() > 2) {
                    GeoLocModel geoLocModel = new GeoLocModel();
                    geoLocModel.setGeoLoc(str.trim());
                    geoLocModel.setLat(latLng.latitude);
                    geoLocModel.setLon(latLng.longitude);
                    imageDBHelperIQ.createGeoLocRecord(geoLocModel);
                    addr = str.trim();
                    imageDBHelperIQ.closeDB();
                    return addr;
                } else {
                    return "";
                }
            }

        }
        return s;
    }

    /**
     * Same steps as setMark plus showInfoWindow, so the first point and search results open the
     * window and trigger getInfoContents.
     */
    private void setFristMark(LatLng latLng, float zoom) {
        fl_top.bringChildToFront(iqBtn);
        iqSearch.setVisibility(View.GONE);
        iqBtn.setVisibility(View.VISIBLE);
        iqBtn.setEnabled(true);
        latLngGlobal = latLng;
        textView.setText(getDistance(latLng.latitude, latLng.longitude));

        addr = getAddress(latLng).trim();
        et_Search.setText(addr);
        // The replacement source reports one Location created with only a provider name when
        // activated and never updates afterwards.
        mMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(LocationSource.OnLocationChangedListener listener) {
                listener.onLocationChanged(new Location("gps"));
            }

            @Override
            public void deactivate() {
            }

        });

        // Removing before adding keeps the map and markerSet at a single marker.
        for (Marker m : markerSet) {
            m.remove();
        }
        markerSet.clear();

        Marker marker = mMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(addr)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.current_loction)));
        markerSet.add(marker);
        marker.showInfoWindow();

        // The first move only centres; the second sets target and zoom together, and that second
        // position is the one left on screen.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(zoom)
                .build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        mMap.moveCamera(cameraUpdate);
    }
    private void setMark(LatLng latLng, float zoom) {
        fl_top.bringChildToFront(iqBtn);
        iqSearch.setVisibility(View.GONE);
        iqBtn.setVisibility(View.VISIBLE);
        iqBtn.setEnabled(true);
        latLngGlobal = latLng;
        textView.setText(getDistance(latLng.latitude, latLng.longitude));

        addr = getAddress(latLng).trim();
        et_Search.setText(addr);
        mMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(LocationSource.OnLocationChangedListener listener) {
                listener.onLocationChanged(new Location("gps"));
            }

            @Override
            public void deactivate() {
            }

        });

        for (Marker m : markerSet) {
           m.remove();
        }
        markerSet.clear();

        Marker marker = mMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(addr)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.current_loction)));
        markerSet.add(marker);

        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(zoom)
                .build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        mMap.moveCamera(cameraUpdate);
    }

    /**
     * Finds a typed place with the Places text-search web service; only the first result is used,
     * and onPostExecute places it through setFristMark.
     */
    private class FindLocationAsyncTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;
        String response = "";
        /**
         * Receives only the first result because the loop below runs once.
         */
        ArrayList<JSONObject> all_data_array_list = new ArrayList<>();
        JSONObject jsonObject, location, requiredJsonObject;
        JSONArray jsonArray;
        LatLng latLng;
        double latitute, longitute;
        /**
         * Set from the result but never read after doInBackground.
         */
        String address;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MapCustomActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait...");
            // The spinner cannot be dismissed by the user, so it stays until onPostExecute runs.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... param) {
            try {
                response = "";
                String finalUrl = "";
                // The query is URL-encoded as UTF-8 ("coffee shop" becomes "coffee+shop") and
                // results are biased to a 5000 m radius around AppConstant.lat/lon.
                finalUrl = AppConstant.mapsApiBase + "place/textsearch/json?query=" + URLEncoder.encode(param[0], "UTF-8") + "&location=" + AppConstant.lat + "," + AppConstant.lon + "&radius=5000&key=" + getResources().getString(R.string.GOOGLE_API_KEY);
                URL url = new URL(finalUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoOutput(false);
                Reader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                // Reads the body one character at a time into response before parsing it as JSON.
                for (int c = in.read(); c != -1; c = in.read()) {
                    response += (char) c;
                }
                in.close();

                jsonObject = new JSONObject(response);
                try {
                    // A missing results array or malformed entry is caught here and leaves latLng
                    // null, which onPostExecute reports as an invalid location.
                    jsonArray = jsonObject.getJSONArray("results");

                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < 1; i++) {
                            requiredJsonObject = jsonArray.getJSONObject(i);
                            all_data_array_list.add(requiredJsonObject);

                            address = requiredJsonObject.getString("formatted_address");

                            location = requiredJsonObject.getJSONObject("geometry").getJSONObject("location");


                            latitute = location.getDouble("lat");
                            longitute = location.getDouble("lng");
                            latLng = new LatLng(latitute, longitute);

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The raw body is returned but onPostExecute ignores it and reads the latLng field
            // instead.
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();

            if (latLng != null) {
                // A found point is placed at the current zoom rather than the 16 used for the
                // first mark.
                setFristMark(latLng, mMap.getCameraPosition().zoom);
            } else {
                Toast.makeText(MapCustomActivity.this, "Enter Valid Location !", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
