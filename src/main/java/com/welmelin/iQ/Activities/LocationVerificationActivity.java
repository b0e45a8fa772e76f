/*
 * Shows a list of places found for a search text, lets the user refine the search in an
 * autocomplete box, and opens ResultsActivity for a chosen place or for the current location.
 * onCreate takes the first result list, search text and page token from the launching intent.
 * searchLocation and the show-more button run FindLocationAsyncTask, which fetches a text search,
 * turns up to 100 results into ListModel rows and appends them to locationArrayListData, the list
 * behind locationAdapter. Typing runs PlacesTask and then ParserTask, which merge autocomplete
 * predictions into recentSearchesList and filter them into the dropdown. The fields more,
 * repeatProcess, next_page_token and encodedSearchtext carry paging and retry state from one task
 * run to the next.
 */
package com.welmelin.iQ.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmelin.iQ.Adapters.LocationAdapter;
import com.welmelin.iQ.Adapters.SuggestionDropDownAdapter;
import com.welmelin.iQ.BaseActivity;
import com.welmelin.iQ.CustomView.CustomAutoCompleteText;
import com.welmelin.iQ.DefaultExceptionHandler;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.Connectivity;
import com.welmelin.iQ.Utils.DatabaseHelperIQ;
import com.welmelin.iQ.Utils.ListModel;
import com.welmelin.iQ.Utils.PlaceJSONParser;
import com.welmelin.iQ.Utils.RecentAddressModel;
import com.welmelin.iQ.Utils.VerifiedAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import me.shkschneider.runtimepermissionscompat.RuntimePermissionsCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationVerificationActivity extends BaseActivity {

    /**
     * Written on the background thread of FindLocationAsyncTask, as are the other JSON and address
     * fields next to it.
     */
    JSONObject jsonObject;
    JSONArray jsonArray;
    JSONObject location;
    JSONObject requiredJsonObject;
    String address;
    Double latitute, longitute;
    static String formattedDate;
    static String distanceCal;
    CustomAutoCompleteText searchBox;
    /**
     * next_page_token comes first from the intent and is later replaced by each text-search
     * response; the show-more button is visible only while it holds more than two characters.
     */
    String searchtext, encodedSearchtext, next_page_token;
    Typeface myTypeface, myTypefaceSemibold;
    FindLocationAsyncTask findLocationAsyncTask;
    LocationAdapter locationAdapter;
    ListView listView;
    LocationManager lm;
    PlacesTask placesTask;
    ParserTask parserTask;
    List<RecentAddressModel> recentSearchesList;
    SuggestionDropDownAdapter adapterRecentSearch;
    /**
     * This same list instance is handed to LocationAdapter, so code changes it in place and then
     * calls notifyDataSetChanged rather than replacing it.
     */
    ArrayList<ListModel> locationArrayListData = new ArrayList<ListModel>();
    DatabaseHelperIQ dbIq;
    /**
     * True only while a show-more request is running: it makes FindLocationAsyncTask keep the
     * current rows and send the page token, and onPostExecute resets it to false.
     */
    boolean more = false;
    boolean alert_tag = false;
    Button showMore;
    List<String> suggestionList;
    /**
     * Counts the empty results for the current search; searchLocation sets it to 0 so that an
     * empty result is retried once before the user is alerted.
     */
    int repeatProcess;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The handler is installed before any other setup so that failures later in onCreate also
        // reach it.
        if( AppConstant.flagUncoughtException ) {
            Thread.setDefaultUncaughtExceptionHandler( new DefaultExceptionHandler( this ) );
        }

        // Asks for each missing permission before the layout is inflated; the requests do not
        // block, so the rest of onCreate runs at once.
        allPermission();

        setContentView(R.layout.activity_location_verification);

        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/josefinsans_regular.ttf");

        // The caller must pass an ArrayList of ListModel under "arrayData"; it becomes the live
        // adapter list, and an empty list starts a search at the end of onCreate.
        locationArrayListData = (ArrayList<ListModel>) getIntent().getSerializableExtra("arrayData");
        // getExtras() is dereferenced directly, so the activity expects to be started with extras.
        searchtext = getIntent().getExtras().getString("search");
        next_page_token = getIntent().getExtras().getString("next_page_token");
        showMore = (Button) findViewById(R.id.btnShowMore);

        showMore.setTypeface(myTypeface);
        alert_tag = true;

        // The same token-length test is used at the end of FindLocationAsyncTask, so both paths
        // show or hide the button by the same rule.
        if (next_page_token != null && next_page_token.length() > 2) {
            showMore.setVisibility(View.VISIBLE);
        } else {
            showMore.setVisibility(View.GONE);
        }

        listView = (ListView) findViewById(R.id.list_view);

        myTypefaceSemibold = Typeface.createFromAsset(getAssets(), "fonts/josefinsans_semibold.ttf");

        searchBox = (CustomAutoCompleteText) findViewById(R.id.inputSearch);
        searchBox.setTypeface(myTypefaceSemibold);
        // Suggestions are offered from the first typed character.
        searchBox.setThreshold(1);
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                searchBox.showDropDown();
                return false;
            }
        });

        // The dropdown has already copied the chosen suggestion into the box at this point, so
        // searchLocation reads the new text.
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                searchLocation();
            }
        });

        // Only the keyboard's search action is handled here; returning false for other actions
        // keeps their default behavior.
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchLocation();
                    return true;
                }
                return false;
            }
        });

        // This runs before the TextWatcher is added further down, so the starting text does not
        // trigger an autocomplete request.
        searchBox.setText(searchtext);

        // A row tap opens ResultsActivity in one of two ways. A stored verified address wins;
        // otherwise the row's own coordinates and distance are used. A row whose distance text is
        // the image_not_found string only shows a dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The distance is read from the row's rendered TextView, not from the model, so
                // the comparison below depends on the exact text LocationAdapter puts there.
                TextView textView = (TextView) view.findViewById(R.id.dist_to_img);
                String distanceString = textView.getText().toString();
                ListModel listModel = locationArrayListData.get(position);

                if (!distanceString.equals(getResources().getString(R.string.image_not_found))) {

                    // The database is opened and closed around this single lookup, keyed by the
                    // row's address text.
                    dbIq = new DatabaseHelperIQ(getApplicationContext());
                    VerifiedAddress verifiedAddress = dbIq.isStoredAddressIQ(listModel.getAddress());
                    dbIq.closeDB();

                    if (verifiedAddress != null) {

                        // Coordinates are stored as strings, so they are parsed here and turned
                        // back into strings for the extras.
                        double lat = Double.parseDouble(verifiedAddress.getKEY_Latitude());
                        double lon = Double.parseDouble(verifiedAddress.getKEY_Longitude());

                        Intent intent = new Intent(LocationVerificationActivity.this, ResultsActivity.class);
                        intent.putExtra("lat", lat + "");
                        intent.putExtra("lng", lon + "");
                        intent.putExtra("search", verifiedAddress.getKEY_Search_Text());
                        intent.putExtra("address", verifiedAddress.getKEY_Address());
                        intent.putExtra("tier", verifiedAddress.getTIRE());
                        // "sa" marks a launch from a saved address and "la" a launch from this
                        // list; the else branch also sends the whole list and the nearest-image
                        // distance.
                        intent.putExtra("tag", "sa");
                        intent.putExtra("type", verifiedAddress.getType());
                        startActivity(intent);

                    } else {

                        String nearest_img_str = "";
                        // The number is taken as the first space-separated token of the distance
                        // text; if the text is empty, nearest_img_str stays "".
                        StringTokenizer st = new StringTokenizer(distanceString, " ");

                        if (st.hasMoreTokens()) {
                            nearest_img_str = st.nextToken();
                        }
                        // The saved list reads nearest_img in miles; the place list shows short distances in feet.
                        if (distanceString.endsWith(" feet")) {
                            // Converts feet to miles, e.g. "2640 feet" gives 2640 / 5280 = "0.50".
                            // Locale.US keeps a dot as the decimal separator so the receiver can
                            // parse the number.
                            nearest_img_str = String.format(Locale.US, "%.2f", Double.parseDouble(nearest_img_str) / 5280);
                        }

                        double lat = listModel.getLatitute();
                        double lon = listModel.getLongitute();
                        String addr = listModel.getAddress();

                        Intent intent = new Intent(LocationVerificationActivity.this, ResultsActivity.class);
                        intent.putExtra("data", locationArrayListData);
                        intent.putExtra("lat", lat + "");
                        intent.putExtra("lng", lon + "");
                        intent.putExtra("address", addr);
                        intent.putExtra("tag", "la");
                        intent.putExtra("search", searchtext);
                        intent.putExtra("nearest_img", nearest_img_str);
                        intent.putExtra("type", locationArrayListData.get(position).getType());
                        startActivity(intent);
                    }
                } else {

                    // Rows with no nearby picture never leave this screen; the dialog cannot be
                    // cancelled and has only an OK button.
                    String msg = getString(R.string.no_pic_near_by);

                    new AlertDialog.Builder(LocationVerificationActivity.this)
                            .setMessage(msg)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .show();
                }
            }
        });

        locationAdapter = new LocationAdapter(this, locationArrayListData);
        listView.setAdapter(locationAdapter);

        // Loads the recent searches that ParserTask later extends with autocomplete predictions.
        dbIq = new DatabaseHelperIQ(getApplicationContext());
        recentSearchesList = dbIq.getAllRecentPrevNew();
        dbIq.closeDB();

        // Tapping the right drawable clears the text, tapping the left one starts a search
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getCompoundDrawables returns left, top, right and bottom in that order, hence
                // the indexes 0 and 2.
                final int DRAWABLE_LEFT = 0;
                final int DRAWABLE_RIGHT = 2;

                Drawable[] drawables = searchBox.getCompoundDrawables();

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Both icon actions work only when the box holds text and only on finger lift.
                    if (searchBox.getText().toString().length() > 0) {

                        // The right icon occupies the last intrinsic-width pixels: with a width of
                        // 600 and a 48-pixel icon, a lift at x > 552 clears the text.
                        if (event.getX() > searchBox.getWidth() - drawables[DRAWABLE_RIGHT].getIntrinsicWidth()) {

                            searchBox.setText("");
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }

                        // A lift within the left icon's bounds runs the search and drops focus.
                        // Changing the event to ACTION_CANCEL keeps the text view from treating
                        // the tap as a normal click, and returning false still lets the view see
                        // it.
                        if (event.getX() <= drawables[DRAWABLE_LEFT].getBounds().width()) {

                            searchLocation();
                            searchBox.clearFocus();
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }
                    }
                }
                return false;
            }
        });

        // Fetch autocomplete suggestions as the user types
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each text change, including clearing the box, starts a new PlacesTask with the
                // full current text; each one then chains its own ParserTask.
                placesTask = new PlacesTask();
                placesTask.execute(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // With no rows passed in, the search text from the intent, already placed in the box, is
        // searched at once.
        if (locationArrayListData.size() == 0) {
            searchLocation();
        }
    } // End OnCreate. Now all the functional Method are below.

    //***************************************** For All Permission **********************************************

    private void allPermission() {

        // Camera, fine location and external-storage read are each checked and requested on their
        // own.
        if (!RuntimePermissionsCompat.isGranted(getApplicationContext(),
                Manifest.permission.CAMERA)) {

            requestPermission(Manifest.permission.CAMERA);
        }
        if (!RuntimePermissionsCompat.isGranted(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)) {

            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!RuntimePermissionsCompat.isGranted(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {

            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Shows a toast and asks for the permission if it is not yet held, with an extra toast when
     * the library says a prompt should be shown.
     */
    private void requestPermission(final String permission) {

        if (RuntimePermissionsCompat.isGranted(getApplicationContext(), permission)) {

            Toast.makeText(getApplicationContext(), "Permission already GRANTED", Toast.LENGTH_SHORT).show();

        } else {

            if (RuntimePermissionsCompat.shouldPrompt(this, permission)) {

                Toast.makeText(getApplicationContext(), "We need to access " + permission, Toast.LENGTH_SHORT).show();
            }
            RuntimePermissionsCompat.requestPermission(this, permission);
        }
    }

    //****************************************** For Permission Ends ******************************************

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result code of 46 from request 45 also closes this screen; every other result is
        // ignored.
        if (requestCode == 45) {
            if (resultCode == 46) {
                finish();
            }
        }
    }

    //************************************** For Hiding Soft Keyboard *******************************************

    public void hideSoftKeyboard() {

        // The soft keyboard is hidden through the focused view's window token, so nothing happens
        // when no view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    //********************************* For Button on Click Function ************************************************

    public void buttonOnClick(View v) {

        // Ids from the layout's buttons choose the action here.
        switch (v.getId()) {

            case R.id.locBtn:
                locationMethod();
                break;

            case R.id.gear_btn:

                SettingsPopupCustom cdd = new SettingsPopupCustom(LocationVerificationActivity.this);
                cdd.show();
                break;

            case R.id.btnBtn:

                // CLEAR_TOP returns to an existing SearchScreenActivity and finishes the
                // activities above it, this one included. The title image does the same.
                Intent intent = new Intent(LocationVerificationActivity.this, SearchScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.location_title_image:

                Intent it = new Intent(LocationVerificationActivity.this, SearchScreenActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                break;

            case R.id.btnShowMore:
                // Paging reuses the encodedSearchtext and next_page_token of the last search; the
                // task disables the button until it finishes.
                more = true;
                findLocationAsyncTask = new FindLocationAsyncTask();
                findLocationAsyncTask.execute(encodedSearchtext);
                break;
        }
    }

    //*************************************** For Finding Current Location *******************************************

    private void locationMethod() {

        // A latitude and longitude of 0 are taken to mean no known position; otherwise
        // ResultsActivity is opened at once with the "saloc" tag.
        if ((AppConstant.lat != 0) && (AppConstant.lon != 0)) {

            Intent intent = new Intent(LocationVerificationActivity.this, ResultsActivity.class);
            intent.putExtra("lat", "" + AppConstant.lat);
            intent.putExtra("lng", "" + AppConstant.lon);
            intent.putExtra("tag", "saloc");
            intent.putExtra("type", "currentLoc");
            startActivity(intent);

            if (AppConstant.logTag) {
                Toast.makeText(getApplicationContext(), "Now it will display result for the current location.", Toast.LENGTH_SHORT).show();
            }
            Log.i("debug:", "Now it will display result for the current location.");

        } else {
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;

            try {
                // An exception from the provider check is logged and leaves gps_enabled false,
                // which leads to the settings prompt.
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (gps_enabled) {

                try {

                    // This repeats the coordinate test, so with GPS on but no position yet,
                    // nothing is launched.
                    if ((AppConstant.lat != 0) && (AppConstant.lon != 0)) {

                        Intent intent = new Intent(LocationVerificationActivity.this, ResultsActivity.class);
                        intent.putExtra("lat", "" + AppConstant.lat);
                        intent.putExtra("lng", "" + AppConstant.lon);
                        intent.putExtra("tag", "saloc");
                        intent.putExtra("type", "currentLoc");
                        startActivity(intent);

                        Toast.makeText(getApplicationContext(), "Now it will display result for the current location after re-connect.", Toast.LENGTH_SHORT).show();
                        Log.i("debug:", "Now it will display result for the current location after re-connect.");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please Turn on your GPS.", Toast.LENGTH_SHORT).show();
                Log.i("debug:", "Please Turn on your GPS.");
                showSettingsAlert();
            }
        }
    }

    /**
     * Offers to open the system location-source settings. Returning from there does not start a
     * search again; the user has to tap the location button once more.
     */
    public void showSettingsAlert() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LocationVerificationActivity.this);

        alertDialog.setTitle("GPS is settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                LocationVerificationActivity.this.startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    //********************************* For Search Function ************************************************************

    private void searchLocation() {

        // Clears the rows right away so old results vanish while the new request runs, and resets
        // the retry counter for this new text.
        alert_tag = true;

        if (locationArrayListData != null) {
            locationArrayListData.clear();
            locationAdapter.notifyDataSetChanged();
        }
        repeatProcess = 0;

        searchtext = searchBox.getText().toString();

        if ((searchtext != null) && (searchtext.length() > 0)) {

            // Trims the text, removes apostrophes and URL-encodes it, e.g. "Baker's Dozen" becomes
            // "Bakers+Dozen". That encoded value is kept for show-more and for the retry.
            searchtext = searchtext.trim();
            encodedSearchtext = searchtext;
            encodedSearchtext = encodedSearchtext.replace("'", "");
            try {
                encodedSearchtext = URLEncoder.encode(encodedSearchtext, "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // Empty text starts nothing; otherwise the request starts and the keyboard is hidden.
            FindLocationAsyncTask findLocationAsyncTask = new FindLocationAsyncTask();
            findLocationAsyncTask.execute(encodedSearchtext);
            hideSoftKeyboard();
        }
    }

    /**
     * A method to download json data from url
     */
    private String downloadUrl(String strUrl) throws IOException {

        // Reads the whole response line by line and joins the lines without separators, which
        // keeps JSON valid. A failure while connecting or reading is logged, and "" is returned.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();
            String line = "";

            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();
            br.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Parses autocomplete results and merges them into the recent searches suggestions
     */
    private class ParserTask extends AsyncTask<String, Integer, List<RecentAddressModel>> {

        /**
         * Runs the parsing off the main thread and then rebuilds the dropdown. Predictions already
         * in recentSearchesList are skipped, so each text appears once.
         */
        JSONObject jObject;

        @Override
        protected List<RecentAddressModel> doInBackground(String... jsonData) {

            // Instantiating json parser class
            PlaceJSONParser placeJsonParser = new PlaceJSONParser();

            try {

                // Getting the parsed data as a List construct
                jObject = new JSONObject(jsonData[0]);
                // PlaceJSONParser turns the response into plain suggestion strings; an empty or
                // bad response throws, and the list is returned unchanged.
                suggestionList = placeJsonParser.parse(jObject);

                for (String s : suggestionList) {

                    boolean tag = true;

                    for (RecentAddressModel recentAddressModel : recentSearchesList) {

                        if (recentAddressModel.getRecent().equals(s)) {

                            tag = false;
                            break;
                        }
                    }
                    if (tag) {

                        // New predictions are added with the value 3, while verified search texts
                        // are added elsewhere with 1.
                        recentSearchesList.add(new RecentAddressModel(s, 3));
                    }
                }

            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return recentSearchesList;
        }

        @Override
        protected void onPostExecute(List<RecentAddressModel> result) {

            List<RecentAddressModel> recentList = new ArrayList<RecentAddressModel>();
            // Keeps entries containing the current text regardless of case, e.g. text "caf" keeps
            // "Cafe Roma". It uses the box's text at this moment, which may be newer than the
            // request.
            String constraint = searchBox.getText().toString().toLowerCase();

            for (int i = 0; i < recentSearchesList.size(); i++) {

                if (recentSearchesList.get(i).getRecent().toLowerCase().contains(constraint)) {
                    recentList.add(recentSearchesList.get(i));
                }
            }

            // A new adapter is set on each run, and clearListSelection drops any highlighted row
            // from the previous list.
            adapterRecentSearch = new SuggestionDropDownAdapter(getApplicationContext(), R.id.tv, recentList);
            searchBox.clearListSelection();
            searchBox.setAdapter(adapterRecentSearch);
        }
    }

    /**
     * Fetches data from url passed
     */

    private class PlacesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... place) {

            String data = "";
            String input = "";

            try {

                // The raw text is encoded here, unlike the text search, which gets pre-encoded
                // input.
                input = "input=" + URLEncoder.encode(place[0], "utf-8");

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // Building the parameters to the web service
            String parameters = input + "&types=establishment";
            // The results are biased to the app's current coordinates within 1000 m and limited to
            // establishments.
            String location = "&location=" + AppConstant.lat + "," + AppConstant.lon;
            String radius = "&radius=1000";

            // Output format
            String output = "json";

            // Building the url to the web service
            String URL = AppConstant.mapsApiBase + "place/autocomplete/" + output + "?" + parameters + location + radius + "&key=" + getResources().getString(R.string.GOOGLE_API_KEY);

            try {
                // Fetching the data from web service in background
                data = downloadUrl(URL);

            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            // Returns "" on any failure; ParserTask then fails to parse it and leaves the
            // suggestions unchanged.
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Creating ParserTask
            parserTask = new ParserTask();

            // Starting Parsing the JSON string
            // This causes to execute doInBackground() of ParserTask class
            parserTask.execute(result);
        }
    }


    //********************************************* For Location Finding Method Asynctask ********************************

    private class FindLocationAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Fetches one text-search page and turns it into rows. onPreExecute shows a wait dialog
         * and locks the show-more button. doInBackground builds the rows into listModels, and
         * onPostExecute appends them, handles retry and alerts, and sets the show-more button
         * again.
         */
        Dialog dialog;
        String response = "";
        ArrayList<JSONObject> all_data_array_list = new ArrayList<JSONObject>();
        ArrayList<ListModel> listModels = new ArrayList<ListModel>();

        @Override
        protected void onPreExecute() {

            // A normal search starts from an empty list; a show-more run keeps the rows and
            // appends the next page.
            if (!more) {
                locationArrayListData.clear();
            }

            dialog = new Dialog(LocationVerificationActivity.this);

            try {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dialog.setContentView(R.layout.dialog_layout_gal_sync_2);
            TextView dialog_info = (TextView) dialog.findViewById(R.id.dialog_info);
            dialog_info.setText(getString(R.string.please_wait));

            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.getWindow().setDimAmount(0.2f);
            dialog.setCancelable(false);

            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Disabling show-more while a request runs keeps a second paging request from starting
            // before next_page_token is updated.
            showMore.setEnabled(false);

            AppConstant.searchCount++;
        }

        @Override
        protected String doInBackground(String... param) {

            try {
                response = "";

                URL url;

                // param[0] is already URL-encoded by searchLocation. The page token is sent only
                // for show-more; both forms bias results to the current coordinates within 5000 m.
                if (more) {
                    url = new URL(AppConstant.mapsApiBase + "place/textsearch/json?query="
                            + param[0] + "&location="
                            + AppConstant.lat
                            + "," + AppConstant.lon
                            + "&radius=5000" + "&key="
                            + getResources().getString(R.string.GOOGLE_API_KEY) + "&pagetoken=" + next_page_token);
                } else {
                    url = new URL(AppConstant.mapsApiBase + "place/textsearch/json?query="
                            + param[0] + "&location="
                            + AppConstant.lat
                            + "," + AppConstant.lon
                            + "&radius=5000" + "&key="
                            + getResources().getString(R.string.GOOGLE_API_KEY));
                }

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoOutput(false);
                Reader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                // The body is read one character at a time into a String; a failure anywhere here
                // leaves listModels empty.
                for (int c; (c = in.read()) != -1; ) {
                    response += (char) c;
                }

                in.close();

                jsonObject = new JSONObject(response);

                try {

                    try {
                        // A response without a token sets next_page_token to null, which hides
                        // show-more in onPostExecute.
                        next_page_token = jsonObject.getString("next_page_token");
                    } catch (JSONException e) {
                        next_page_token = null;
                        e.printStackTrace();
                    }
                    jsonArray = jsonObject.getJSONArray("results");

                    int x;

                    // At most 100 results are turned into rows, e.g. 130 results give 100 rows and
                    // 20 give 20.
                    if (jsonArray.length() > 100) {
                        x = 100;
                    } else {
                        x = jsonArray.length();
                    }

                    for (int i = 0; i < x; i++) {

                        requiredJsonObject = jsonArray.getJSONObject(i);
                        all_data_array_list.add(requiredJsonObject);
                        // A result lacking formatted_address, geometry or types throws and ends
                        // the loop; rows built before it are kept.
                        address = requiredJsonObject.getString("formatted_address");
                        JSONObject geometryObj = requiredJsonObject.getJSONObject("geometry");
                        location = geometryObj.getJSONObject("location");
                        latitute = location.getDouble("lat");
                        longitute = location.getDouble("lng");

                        JSONArray types = requiredJsonObject.getJSONArray("types");
                        String type = "Region";

                        // The first type that decides wins. ["route", ...] gives POI, ["country",
                        // "political"] gives Country, and a list with neither, such as
                        // ["locality", "political"], stays Region.
                        for (int j = 0; j < types.length(); j++) {
                            if (types.getString(j).equals("point_of_interest") || types.getString(j).equals("premise")
                                    || types.getString(j).equals("street_address") || types.getString(j).equals("route")
                                    || types.getString(j).equals("neighborhood")) {
                                type = "POI";
                                break;
                            } else if (types.getString(j).equals("country")) {
                                type = "Country";
                                break;
                            } else {
                                type = "Region";
                            }
                        }

                        ListModel listModel = new ListModel();

                        listModel.setAddress(address);
                        listModel.setLatitute(latitute);
                        listModel.setLongitute(longitute);
                        listModel.setDist(distanceCal);
                        listModel.setDate(formattedDate);
                        listModel.setType(type);

                        listModels.add(listModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {

            try {
                // Dismissal is wrapped in a try block because the dialog may no longer be attached
                // once the activity goes away.
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            locationArrayListData.addAll(listModels);
            locationAdapter.notifyDataSetChanged();

            if (locationArrayListData != null) {

                // The alert appears only on the second empty result. With a first empty result,
                // repeatProcess is 0, so no alert is shown; it becomes 1 below and the search runs
                // again. With a second empty result, the alert shows and repeatProcess becomes 2,
                // so there is no further retry.
                if ((locationArrayListData.size() == 0) && (repeatProcess >= 1)) {

                    // The message tells a search that found nothing apart from a device with no
                    // network.
                    if (Connectivity.isConnected(LocationVerificationActivity.this)) {

                        AlertDialog.Builder popup_alert = new AlertDialog.Builder(LocationVerificationActivity.this)
                                .setMessage(getResources().getString(R.string.no_loc_msg))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(true);
                        popup_alert.show();

                    } else {
                        AlertDialog.Builder popup_alert = new AlertDialog.Builder(LocationVerificationActivity.this)
                                .setMessage(getResources().getString(R.string.check_network_connectivity))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(true);
                        popup_alert.show();
                    }
                }
            }

            // Reloads recent searches and verified addresses from the database, after any
            // suggestions ParserTask added to the old list.
            dbIq = new DatabaseHelperIQ(getApplicationContext());
            recentSearchesList = dbIq.getAllRecentPrevNew();
            ArrayList<VerifiedAddress> verifiedAddressesList = dbIq.getAllAddresses();
            dbIq.closeDB();

            // Each verified search text loses its first matching recent entry and is appended
            // again with the value 1, so it appears once at the end of the list.
            for (int i = 0; i < verifiedAddressesList.size(); i++) {

                for (int j = 0; j < recentSearchesList.size(); j++) {

                    if (recentSearchesList.get(j).getRecent().equals(verifiedAddressesList.get(i).getKEY_Search_Text())) {
                        recentSearchesList.remove(j);
                        break;
                    }
                }
                recentSearchesList.add(new RecentAddressModel(verifiedAddressesList.get(i).getKEY_Search_Text(), 1));
            }

            adapterRecentSearch = new SuggestionDropDownAdapter(getApplicationContext(), R.id.tv, recentSearchesList);

            // An empty result schedules one automatic retry with the same encoded text, guarded by
            // repeatProcess.
            if (locationArrayListData.size() == 0) {

                repeatProcess++;

                if (repeatProcess <= 1) {
                    findLocationAsyncTask = new FindLocationAsyncTask();
                    findLocationAsyncTask.execute(encodedSearchtext);
                }
            }

            // Reset after each run so that the next plain search clears the list and sends no page
            // token.
            more = false;

            // The button is shown only when the response just handled gave a new token.
            if (next_page_token != null && next_page_token.length() > 2) {
                showMore.setVisibility(View.VISIBLE);
            } else {
                showMore.setVisibility(View.GONE);
            }

            showMore.setEnabled(true);
        }
    }
}
