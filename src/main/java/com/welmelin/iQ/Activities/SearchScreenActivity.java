/*
 * Runs the app's portrait home screen: a map with a marker and custom info window, two search
 * bars, a swipeable list of saved addresses, and buttons for location, hashtags, camera and
 * gallery. Typing starts PlacesTask, which downloads place suggestions; ParserTask then merges
 * them into recentSearchesList, and the result feeds the drop-down adapter. A search either opens
 * ResultsActivity with a stored verified address or opens LocationVerificationActivity with the
 * typed text. A photo account result from PicasaClient leads to reload, which shows an indexing
 * dialog while CountPhotos stores every album photo in the image database. Most state is shared
 * through static AppConstant fields (lat, lon, popupHome, galleryCache, gphotoindexing, session
 * counters), which background tasks poll and other screens read. onCreate must find the views
 * before initMap runs, and GoogleApiClient connects in onStart so that onConnected can fill
 * AppConstant.lat and AppConstant.lon.
 */
package com.welmelin.iQ.Activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renlabex.picasaclient.PicasaClient;
import com.renlabex.picasaclient.model.AlbumEntry;
import com.renlabex.picasaclient.model.AlbumFeed;
import com.renlabex.picasaclient.model.GeorssWhere;
import com.renlabex.picasaclient.model.GmlPoint;
import com.renlabex.picasaclient.model.MediaContent;
import com.renlabex.picasaclient.model.PhotoEntry;
import com.renlabex.picasaclient.model.SingleStringElement;
import com.renlabex.picasaclient.model.UserFeed;
import com.welmelin.iQ.Activities.CustomMarker.MapWrapperLayout;
import com.welmelin.iQ.Activities.CustomMarker.OnInfoWindowElemTouchListener;
import com.welmelin.iQ.Activities.camera.CameraScreenActivity;
import com.welmelin.iQ.Activities.camera.HashOptionPopup;
import com.welmelin.iQ.Activities.popup.HashPopupCustom;
import com.welmelin.iQ.Activities.timeout.ControlApplication;
import com.welmelin.iQ.Activities.timeout.GifFullScreenPopup;
import com.welmelin.iQ.Activities.timeout.Waiter;
import com.welmelin.iQ.Adapters.SuggestionDropDownAdapter;
import com.welmelin.iQ.Adapters.VerifiedAddressAdapter;
import com.welmelin.iQ.CustomView.CustomAutoCompleteText;
import com.welmelin.iQ.DefaultExceptionHandler;
import com.welmelin.iQ.Loader.CheckAndStoreRecentImages;
import com.welmelin.iQ.Loader.FetchAndStore;
import com.welmelin.iQ.Loader.LoadAddressToTextView;
import com.welmelin.iQ.Loader.SyncGPhotos;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.Connectivity;
import com.welmelin.iQ.Utils.DatabaseHelperIQ;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.GeoLocModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.Utils.ListModel;
import com.welmelin.iQ.Utils.PlaceJSONParser;
import com.welmelin.iQ.Utils.PointF;
import com.welmelin.iQ.Utils.RecentAddressModel;
import com.welmelin.iQ.Utils.VerifiedAddress;
import com.welmelin.iQ.landscape.LandScapeSearchActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CountDownLatch;

import me.shkschneider.runtimepermissionscompat.RuntimePermissionsCompat;

import org.json.JSONObject;

import rx.Completable;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Screen activity that also serves as the GoogleApiClient connection callback and failure
 * listener, and as the map-ready and map long-click callback. onConnected is where the last known
 * device location is copied into AppConstant.lat and AppConstant.lon.
 */
public class
        SearchScreenActivity
        extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMapLongClickListener {

    private static final String TAG = SearchScreenActivity.class.getName();
    /**
     * Default shared preferences, kept static and reassigned both in onResume and in
     * CountPhotos.doInBackground; holds the gPhotosCount, countGif and first25RunGif keys.
     */
    public static SharedPreferences getPrefsGif;
    /**
     * Static reference to the most recent instance, assigned in onCreate after the layout is set.
     */
    public static Activity mActivity;
    /**
     * Set by the first back press and cleared by a Handler 2000 ms later; a second press inside
     * that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    Animation slideDown;
    Animation slideUp;
    ParserTask parserTask;
    PlacesTask placesTask;
    /**
     * Suggestion strings parsed by ParserTask from the latest place autocomplete response.
     */
    List<String> suggestionList;
    DatabaseHelperIQ dbIq;
    /**
     * Drop-down source list: MyAsynCTask loads it from the database and moves saved search texts
     * to the front with type 1, and ParserTask appends new place suggestions with type 3.
     */
    List<RecentAddressModel> recentSearchesList;
    BaseAdapter baseAdapter;
    ArrayList<ListModel> modelsList = new ArrayList<>();
    SuggestionDropDownAdapter adapterRecentSearch;
    /**
     * Saved verified addresses, sorted with the latest KEY_dt first by MyAsynCTask; list positions
     * match the rows of listView_savedAddr.
     */
    ArrayList<VerifiedAddress> verifiedAddressesList;
    Button iqBtn, iqSearch, locBtn, hashBtn, cameraBtn;
    private GoogleMap mMap;
    GoogleApiClient mGoogleApiClient;
    /**
     * Album whose feed reload fetches when mAlbumMode is false.
     */
    private long mAlbumId;
    /**
     * Position of the current marker; setMark replaces it, and the navigate button, the close
     * button and the iqSearch button read it.
     */
    LatLng latLngGlobal;
    Marker mMarker;
    TextView tvCurrentLoc, tvViewGal, tv_near_me;
    CustomAutoCompleteText searchBox;
    CustomAutoCompleteText searchBox1;
    LinearLayout ll_top, ll_top1;
    SwipeMenuListView listView_savedAddr;
    Button showListBtn, closeListBtn;
    /**
     * The last resolved address, passed as web_url to WebViewActivity.
     */
    String addr = "";
    RelativeLayout rlViewGallery, rlNearMe;

    /**
     * Key for the chosen account name in the default shared preferences; updateAccount writes it
     * and RunUntilTrueGallery reads it back to resume syncing.
     */
    public static final String PREF_ACCOUNT = "pref_account";//store account name
    /**
     * Photos of the most recently fetched album feed, replaced by each onSuccess in CountPhotos or
     * reload.
     */
    public static List<PhotoEntry> mPhotoEntries;
    /**
     * Album list from the user feed; reload and reloadSync replace it, and CountPhotos iterates
     * it, so it must be set before CountPhotos runs.
     */
    public static List<AlbumEntry> mAlbumEntries;
    public static boolean mAlbumMode;
    private Account mAccount;

    /**
     * Creation timestamp in yyyy-MM-dd HH:mm:ss, written in onCreate.
     */
    static String formattedDate;
    /**
     * Created by every onResume and cancelled in onPause, so the landscape switch cannot fire
     * after the screen has left the foreground.
     */
    CountDownTimer resumeTimer;
    /**
     * Request code for the system location settings screen; a RESULT_OK for it makes
     * onActivityResult restart this activity.
     */
    private static final int SETTINGS_REQ = 124;

    Button btnBtn;
    RunUntilGooglePhotosIndex runGoogleThread;
    ImageDBHelperIQ imageDBHelperIQ;
    LocationManager lm;
    MyAsynCTask myAsynCTask;
    Typeface myTypefaceSemibold;
    /**
     * Static visibility flag kept by activityResumed and activityPaused, readable without an
     * instance through isActivityVisible.
     */
    private static boolean activityVisible;
    /**
     * A single inflated info window view, reused and refilled for each marker in getInfoContents.
     */
    private ViewGroup infoWindow;
    private TextView infoTitle;
    private TextView infoSnippet;
    private Button infoButtonSearch, infoButtonNav, infoButtonWeb, infoButtonClose;
    private OnInfoWindowElemTouchListener infoButtonListenerNav;
    private OnInfoWindowElemTouchListener infoButtonListenerWeb;
    private OnInfoWindowElemTouchListener infoButtonListenerWebSearch;
    private OnInfoWindowElemTouchListener infoButtonListenerClose;
    FrameLayout fl_top;//for iQ button bring to front in google info window
    /**
     * Request code for CameraScreenActivity; its result carries the stored image id.
     */
    private static final int CUSTOM_CAMERA_REG = 125;

    /**
     * Converts dp to pixels by multiplying by the display density and adding 0.5 before
     * truncating, which rounds to the nearest pixel. For example, 59 dp at density 1.5 gives 88.5
     * + 0.5 = 89 px.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Flushes the four per-session counters (hashtags, rotations, long presses, searches) as
     * events to the tracker, and to the logger when it exists, then zeros them so the next flush
     * reports only new activity. When kTracker is null nothing is sent and the counters are not
     * reset, so they keep accumulating. onStop and onBackPressed call it.
     */
    public void createEventKochava() {
        if (AppConstant.kTracker != null) {
            //events with integer values
            AppConstant.kTracker.event(getString(R.string.hashtag_created_in_landscape), String.valueOf(AppConstant.hashtagCount));
            AppConstant.kTracker.event(getString(R.string.screen_rotation_per_sassion), String.valueOf(AppConstant.rotationCount));
            AppConstant.kTracker.event(getString(R.string.long_press_per_sassion), String.valueOf(AppConstant.longpressCount));
            AppConstant.kTracker.event(getString(R.string.searches_per_sassion), String.valueOf(AppConstant.searchCount));
            if (AppConstant.fbLogger != null) {
                AppConstant.fbLogger.logEvent(getString(R.string.hashtag_created_in_landscape), AppConstant.hashtagCount);
                AppConstant.fbLogger.logEvent(getString(R.string.screen_rotation_per_sassion), AppConstant.rotationCount);
                AppConstant.fbLogger.logEvent(getString(R.string.long_press_per_sassion), AppConstant.longpressCount);
                AppConstant.fbLogger.logEvent(getString(R.string.searches_per_sassion), AppConstant.searchCount);
            }

            AppConstant.hashtagCount = 0;
            AppConstant.rotationCount = 0;
            AppConstant.longpressCount = 0;
            AppConstant.searchCount = 0;
        }
    }

    /**
     * Sets up the screen in a fixed order: version gates for the device services, then layout and
     * view lookups, then listeners, map, location prompt, saved-address loading and photo sync.
     * Early returns in the version gates skip all later setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts locked to portrait; onResume and onConnected later hand orientation back to the
        // sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The process-wide uncaught exception handler is replaced only when this AppConstant flag
        // is on.
        if (AppConstant.flagUncoughtException) {
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //requesting application permissions
            allPermission();
        }
        try {
            if (AppConstant.logTag)
                Toast.makeText(getApplicationContext(), "Using Map Version: " +
                        getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName, Toast.LENGTH_LONG).show();
            Log.i("Tag", "Using Map Version: " +
                    getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName);
            Log.i("Tag", "Using Version Code: " +
                    getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode);

            // minimum required Google Play Services version code
            if (getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode < 8489237) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.gms")));
                    Toast.makeText(getApplicationContext(), "Update the Google Play Services to Latest Release ", Toast.LENGTH_SHORT).show();
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                    Toast.makeText(getApplicationContext(), "Update the Google Play Services to Latest Release ", Toast.LENGTH_SHORT).show();
                }
                finish();
                return;
            }

            // Without the Maps app a non-cancelable dialog is shown whose button opens the store
            // and finishes the activity; setup below still continues meanwhile.
            if (!isGoogleMapsInstalled()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Please install Google Maps");
                builder.setCancelable(false);
                builder.setPositiveButton("Install", getGoogleMapsListener());
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                try {
                    // minimum required Google Maps version code
                    if (getPackageManager().getPackageInfo("com.google.android.apps.maps", 0).versionCode < 8703436) {

                        Log.i("Google Map version:", "" + getPackageManager().getPackageInfo("com.google.android.apps.maps", 0).versionCode);
                        Toast.makeText(getApplicationContext(), "Update your Google Maps Application!!!", Toast.LENGTH_SHORT).show();
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Please Update Google Maps");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Update", getGoogleMapsListener());
                        AlertDialog alert = builder.create();
                        alert.show();
                        // Leaves onCreate before setContentView while the update dialog is up; the
                        // dialog's button then finishes the activity.
                        return;
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        setContentView(R.layout.activity_search_screen);
        //Initializing global static Activity for later use
        try {
            mActivity = this;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dismisses a full-screen GIF popup left over from an earlier instance; the catch also
        // absorbs the case where no popup was created yet.
        try {
            if (AppConstant.gifPopup.isShowing()) {
                AppConstant.gifPopup.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Initializing Custom Font Asset
        myTypefaceSemibold = Typeface.createFromAsset(getAssets(), "fonts/josefinsans_semibold.ttf");

        tv_near_me = (TextView) findViewById(R.id.tv_near_me);
        tvViewGal = (TextView) findViewById(R.id.tv_view_gallery);
        tvCurrentLoc = (TextView) findViewById(R.id.tvCurrentLoc);
        searchBox = (CustomAutoCompleteText) findViewById(R.id.inputSearch);
        searchBox1 = (CustomAutoCompleteText) findViewById(R.id.inputSearch1);

        fl_top = (FrameLayout) findViewById(R.id.fl_top);

        iqBtn = (Button) findViewById(R.id.iqBtn);
        iqSearch = (Button) findViewById(R.id.iqSearch);
        rlNearMe = (RelativeLayout) findViewById(R.id.rl_near_me);
        rlViewGallery = (RelativeLayout) findViewById(R.id.rl_view_gal);

        //setting custom font to search bar
        searchBox.setTypeface(myTypefaceSemibold);
        searchBox1.setTypeface(myTypefaceSemibold);

        // A threshold of 1 means the drop-down can appear after a single typed character.
        searchBox.setThreshold(1);
        // A View holds only one OnTouchListener, so the listener set further down replaces this
        // one.
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchBox.showDropDown();
                return false;
            }
        });
        tv_near_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationMethod();
            }
        });
        /*Opens the gallery screen*/
        tvViewGal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppConstant.popupHome = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(SearchScreenActivity.this, ViewGalleryActivity.class);
                startActivity(intent);
            }
        });
        // Picking a drop-down entry runs the same search path as the keyboard's search action.
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchMethod();
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchMethod();
                    handled = true;
                }
                return handled;
            }
        });

        listView_savedAddr = (SwipeMenuListView) findViewById(R.id.list_view);

        btnBtn = (Button) findViewById(R.id.btnBtn);
        locBtn = (Button) findViewById(R.id.locBtn);

        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_top1 = (LinearLayout) findViewById(R.id.ll_top1);
        closeListBtn = (Button) findViewById(R.id.closeListBtn);
        showListBtn = (Button) findViewById(R.id.showListBtn);
        hashBtn = (Button) findViewById(R.id.hashBtn);
        cameraBtn = (Button) findViewById(R.id.cameraBtn);

        // Built here but connected in onStart and disconnected in onStop; the location API is
        // added only if available, so onConnected depends on it being present.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApiIfAvailable(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(AppIndex.API).build();

        // Must follow the view lookups above, because setMark inside initMap changes fl_top,
        // iqBtn, iqSearch, hashBtn and cameraBtn.
        initMap();

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formattedDate = df.format(c.getTime());

        // Loads saved addresses and recent searches in the background with restart true, which
        // lets onPostExecute choose the initial bar and list visibility.
        refresh();
        // Focusing the collapsed bar swaps it for the expanded bar and moves focus and the
        // keyboard to searchBox with the cursor at the start.
        searchBox1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ll_top1.setVisibility(View.GONE);
                    ll_top.setVisibility(View.VISIBLE);
                    searchBox.requestFocus();
                    //Places cursor at first of CustomAutoCompleteText searchBox
                    searchBox.setSelection(0);
                    // Showing Soft Keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        // Hit-tests the compound drawables of the box on finger-up while it holds text:
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the clear icon and
        // index 0 the search icon, and both must exist since both are dereferenced. For example,
        // with a 600 px wide box and a 48 px right icon, a release at x > 552 clears the text.
        // Returning false lets the box still handle the touch normally.
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btnBtn.setVisibility(View.VISIBLE);
                locBtn.setVisibility(View.GONE);

                final int DRAWABLE_LEFT = 0;
                final int DRAWABLE_RIGHT = 2;

                Drawable[] drawables = searchBox.getCompoundDrawables();
                if (event.getAction() == MotionEvent.ACTION_UP && searchBox.getText().toString().length() > 0) {
                    //for cross button using this we can clear edittext
                    if (event.getX() > searchBox.getWidth() - drawables[DRAWABLE_RIGHT].getIntrinsicWidth()) {
                        searchBox.setText("");
                        hideSoftKeyboard();
                        // Turning the event into a cancel stops the box from treating this release
                        // as an ordinary tap after the text was cleared.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    //for search button inside the edit text
                    if (event.getX() <= drawables[DRAWABLE_LEFT].getBounds().width()) {
                        searchMethod();
                        searchBox.clearFocus();
                        // Same cancel after a search, so the release does not also move the cursor
                        // or reopen the keyboard.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                return false;
            }
        });

        // Each text change resets the idle timer and starts a fresh PlacesTask, one request per
        // keystroke; results reach the adapter in whatever order the downloads finish.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Waiter.lastUsed = System.currentTimeMillis();
                Waiter.idle = 0;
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
        //Animation
        slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_in_bottom);

        //Animation
        slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        //Setting GPS Locations
        locationSetting();

        // Stores the same current time under three keys in the multi-process preference file;
        // commit writes synchronously before continuing.
        Date date = new Date(System.currentTimeMillis());
        SharedPreferences prefs = getSharedPreferences("iQSharedPref", MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("time", date.getTime());
        editor.putLong("last_7_days_notification", date.getTime());
        editor.putLong("last_5_days_notification", date.getTime());
        editor.commit();

        // Seeds the marker position from whatever location AppConstant already holds, which can be
        // 0,0 before a fix.
        latLngGlobal = new LatLng(AppConstant.lat, AppConstant.lon);

        // Each saved-address row gets a single red Delete item 90 dp wide; as the only item it
        // arrives as index 0 in the menu click listener set by MyAsynCTask.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("Delete");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        listView_savedAddr.setMenuCreator(creator);

        imageDBHelperIQ = new ImageDBHelperIQ(this);
        // When the image helper reports too many photos without a geotag, the flag is set and the
        // warning appears only on the first such start, guarded by firstStart2.
        if (imageDBHelperIQ.isMoreNonGeotagImages()) {
            //set flag for non geotag images more than 5%
            AppConstant.nonGeotagFlag = true;

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            if (settings.getBoolean("firstStart2", true)) {

                showLessImageHavingGeotagWarning(getResources().getString(R.string.less_image_warning));

                SharedPreferences.Editor edit = settings.edit();
                edit.putBoolean("firstStart2", false);
                edit.apply();
            }

        } else {
            // Offline, both search boxes are disabled; online, the gallery entry is hidden and the
            // near-me area takes its width through weight 2 (width 0 lets the weight decide,
            // height is 100 px).
            if (!Connectivity.isConnected(this)) {
                searchBox.setEnabled(false);
                searchBox1.setEnabled(false);
            } else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                        100);
                lp.weight = 2;
                rlNearMe.setLayoutParams(lp);
                rlViewGallery.setVisibility(View.GONE);
            }
        }
        imageDBHelperIQ.closeDB();


        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // On the first start a full FetchAndStore runs. Later starts store the photos new to
        // MediaStore and wait for the gallery only when launched with the launchSplash extra.
        if (settings.getBoolean("firstStart3", true)) {
            AppConstant.initialgalleryLoading = false;

            AppConstant.popupHome = false;
            // The client is given this activity before FetchAndStore or CheckAndStoreRecentImages
            // use it.
            PicasaClient.get().attachActivity(this);
            FetchAndStore fetchAndStore = new FetchAndStore(this);
            fetchAndStore.execute();
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean("firstStart3", false);
            edit.apply();
        } else {
            PicasaClient.get().attachActivity(this);
            new CheckAndStoreRecentImages(this).execute();
            // Only a launch carrying the launchSplash extra waits on galleryCache behind a sync
            // dialog, and then may show the nearby-photos popup.
            if (getIntent().getBooleanExtra("launchSplash", false)) {
                RunUntilTrueGallery runUntilTrueGallery = new RunUntilTrueGallery();
                runUntilTrueGallery.execute();
            }
        }
    }

    /**
     * Used for the swipe item width, so 90 dp scales with screen density.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Wires the map and its custom info window. One inflated view serves every marker, and the
     * button listeners are built once and handed the current marker when the window is shown. The
     * map must be available synchronously here, because it is used right away.
     */
    private void initMap() {

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        final MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
        mMap = mapFragment.getMap();
        // MapWrapperLayout initialization with the info window bottom offset
        mapWrapperLayout.init(mMap, getPixelsFromDp(this, 59 + 0));

        infoWindow = (ViewGroup) getLayoutInflater().inflate(R.layout.custommarker, null);
        infoTitle = (TextView) infoWindow.findViewById(R.id.tv_miles);
        infoSnippet = (TextView) infoWindow.findViewById(R.id.tv_address);
        infoButtonSearch = (Button) infoWindow.findViewById(R.id.infoButtonSearch);
        infoButtonWeb = (Button) infoWindow.findViewById(R.id.btn_web);
        infoButtonNav = (Button) infoWindow.findViewById(R.id.btnNav);
        infoButtonClose = (Button) infoWindow.findViewById(R.id.close);
        infoButtonNav.setTypeface(myTypefaceSemibold);
        infoButtonSearch.setTypeface(myTypefaceSemibold);

        // Setting custom OnTouchListener for large web search button..
        infoButtonListenerWebSearch = new OnInfoWindowElemTouchListener(infoButtonSearch,
                null, null) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                try {
                    AppConstant.popupHome = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(SearchScreenActivity.this, WebViewActivity.class);
                // addr was filled by getInfoContents before the window appeared, so it belongs to
                // the tapped marker.
                intent.putExtra("web_url", addr);
                startActivity(intent);
            }
        };

        infoButtonListenerWeb = new OnInfoWindowElemTouchListener(infoButtonWeb,
                getResources().getDrawable(R.drawable.websrch),
                getResources().getDrawable(R.drawable.websrch)) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                try {
                    AppConstant.popupHome = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(SearchScreenActivity.this, WebViewActivity.class);
                intent.putExtra("web_url", addr);
                startActivity(intent);
            }
        };
        infoButtonWeb.setOnTouchListener(infoButtonListenerWeb);
        infoButtonSearch.setOnTouchListener(infoButtonListenerWebSearch);

        // Setting custom OnTouchListener which deals with the pressed state
        // so it shows up
        infoButtonListenerNav = new OnInfoWindowElemTouchListener(infoButtonNav,
                null, null) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                // Opens navigation from the current location to the marked location
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + AppConstant.lat + "," + AppConstant.lon + "&daddr=" + latLngGlobal.latitude + "," + latLngGlobal.longitude));
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        };
        infoButtonNav.setOnTouchListener(infoButtonListenerNav);

        // Setting custom OnTouchListener for close button
        infoButtonListenerClose = new OnInfoWindowElemTouchListener(infoButtonClose,
                getResources().getDrawable(R.drawable.ic_action_remove),
                getResources().getDrawable(R.drawable.ic_action_remove)) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                // Clears both boxes and redraws the marker at zoom 16; setMark calls mMap.clear,
                // which also removes the open info window.
                searchBox.setText("");
                searchBox1.setText("");
                setMark(latLngGlobal, false, 16f);
            }
        };
        infoButtonClose.setOnTouchListener(infoButtonListenerClose);

        // Setting an info window adapter allows us to change the both the contents and look of the
        // info window.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and puts the view from
                // getInfoContents inside it.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Runs each time the window is built: getAddressPick reads the local cache and may
                // call the Geocoder on the main thread. It then switches the top bar to search
                // mode, with iqSearch in front and iqBtn, cameraBtn and hashBtn hidden; setMark
                // switches these back.
                addr = getAddressPick(marker.getPosition());
                searchBox.setText(addr);
                searchBox1.setText(addr);
                fl_top.bringChildToFront(iqSearch);
                iqBtn.setVisibility(View.GONE);
                iqBtn.setEnabled(false);
                cameraBtn.setVisibility(View.GONE);
                hashBtn.setVisibility(View.GONE);
                iqSearch.setVisibility(View.VISIBLE);
                ll_top1.setVisibility(View.GONE);
                ll_top.setVisibility(View.VISIBLE);
                // Distance text comes from getDistance, measured from the device location in
                // AppConstant to the marker.
                infoTitle.setText(getDistance(marker.getPosition().latitude, marker.getPosition().longitude));
                infoSnippet.setText(addr);

                infoButtonListenerWeb.setMarker(marker);
                infoButtonListenerNav.setMarker(marker);
                infoButtonListenerClose.setMarker(marker);

                // We must call this to set the current marker and infoWindow references
                // to the MapWrapperLayout
                mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);

                return infoWindow;
            }
        });

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A plain tap moves the marker without an address lookup (load false) and keeps
                // the current zoom.
                ll_top1.setVisibility(View.INVISIBLE);
                ll_top.setVisibility(View.VISIBLE);
                setMark(latLng, false, mMap.getCameraPosition().zoom);
            }
        });

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // A long press also looks up the address and writes it into both search boxes
                // (load true).
                ll_top1.setVisibility(View.INVISIBLE);
                ll_top.setVisibility(View.VISIBLE);
                setMark(latLng, true, mMap.getCameraPosition().zoom);
            }
        });

        latLngGlobal = new LatLng(AppConstant.lat, AppConstant.lon);
        // Draws the starting marker; setMark skips the marker when latitude or longitude is 0.
        setMark(latLngGlobal, false, mMap.getCameraPosition().zoom);

    }

    /**
     * The missing permissions, in the order camera, fine location, then storage, are requested
     * together: Android drops a request made while another one is pending.
     */
    private void allPermission() {
        List<String> missing = new ArrayList<>();
        if (!RuntimePermissionsCompat.isGranted(getApplicationContext(), Manifest.permission.CAMERA)) {
            missing.add(Manifest.permission.CAMERA);
        }

        if (!RuntimePermissionsCompat.isGranted(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            missing.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!RuntimePermissionsCompat.isGranted(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!missing.isEmpty()) {
            // Request code 1 covers the whole batch of missing permissions.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 1);
        }
    }

    /**
     * Shows a toast if the permission is already granted; otherwise it shows a reason toast when
     * the library says one is due, then asks for the permission.
     */
    private void requestPermission(String permission) {
        if (RuntimePermissionsCompat.isGranted(getApplicationContext(), permission)) {
            Toast.makeText(SearchScreenActivity.this, "Permission already GRANTED", Toast.LENGTH_SHORT).show();
        } else {
            if (RuntimePermissionsCompat.shouldPrompt(SearchScreenActivity.this, permission)) {
                Toast.makeText(SearchScreenActivity.this, "We need to access " + permission, Toast.LENGTH_SHORT).show();
            }
            RuntimePermissionsCompat.requestPermission(SearchScreenActivity.this, permission);
        }
    }

    /**
     * Great-circle destination point: from point (x = latitude, y = longitude, in degrees) it
     * moves range metres along bearing (degrees clockwise from north) on a sphere of radius 6371
     * km. For example, from 0,0 with range 160.934 m and bearing 0, the angular distance is about
     * 2.526e-5 rad, which gives latitude ≈ 0.001447° and longitude 0.
     */
    private PointF calculateDerivedPosition(PointF point,
                                            double range, double bearing)
    {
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

        // Wraps longitude back into the -π..π range when the sum passes 180°, e.g. a raw 180.001°
        // becomes -179.999°.
        double lon = ((lonA + dlon + Math.PI) % (Math.PI * 2)) - Math.PI;

        lat = Math.toDegrees(lat);
        lon = Math.toDegrees(lon);

        // Narrowed to float, which keeps about seven significant digits.
        PointF newPoint = new PointF((float) lat, (float) lon);

        return newPoint;
    }

    /**
     * Stores every photo of every album in mAlbumEntries into the image database and the shared
     * gallery lists, then sets the indexing flags other tasks wait on. The fields count photos and
     * titles only for this run.
     */
    private class CountPhotos extends AsyncTask<Void, Void, Void> {

        int mCount, locImgCount, nonLocImgCount;
        Set<String> mSet = new HashSet<>();
        LayoutInflater inflater;
        View portraitView, landscapeView;

        @Override
        protected void onPreExecute() {
            // Taken in onPreExecute on the main thread; the album callbacks also run on the main
            // thread and use it to inflate page views.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            getPrefsGif = PreferenceManager
                    .getDefaultSharedPreferences(SearchScreenActivity.this);

            Log.i("GPhoto Count:", "Gphoto counting started");
            // Each album feed is subscribed to here, and its results arrive later on the main
            // thread. doInBackground waits below until every album has answered, so onPostExecute
            // sets gphotoindexing and galleryCache after the photos are stored.
            final CountDownLatch albumsLeft = new CountDownLatch(mAlbumEntries.size());
            for (AlbumEntry albumEntry : mAlbumEntries) {
                PicasaClient.get().getAlbumFeed(albumEntry.getGphotoId()).toObservable().retry(5).toSingle()
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<AlbumFeed>() {
                    @Override
                    public void onSuccess(AlbumFeed value) {
                        // Counted first: onPostExecute is posted to this same main thread, so it
                        // still runs after this callback.
                        albumsLeft.countDown();
                        mPhotoEntries = value.getPhotoEntries();
                        // For each photo the model takes the URL of the first media content, the
                        // title, and the timestamp both as millis and as colon-separated
                        // yyyy:MM:dd HH:mm:ss text.
                        for (PhotoEntry gPhoto : mPhotoEntries) {
                            DetailsModel dModel = new DetailsModel();
                            dModel.setImage(((MediaContent) gPhoto
                                    .getMediaGroup().getContents().get(0))
                                    .getUrl());
                            dModel.setTitle(gPhoto.getTitle());

                            DateFormat formatter;
                            formatter = new SimpleDateFormat(
                                    "yyyy:MM:dd HH:mm:ss");
                            long milliSeconds = gPhoto.getGphotoTimestamp();

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(milliSeconds);
                            String dateTime = formatter.format(calendar
                                    .getTime());
                            dModel.setDateTime(dateTime);
                            dModel.setDateMillis(milliSeconds);

                            mSet.add(gPhoto.getTitle());
                            mCount += 1;

                            try {


                                // The position body is two space-separated numbers, latitude then
                                // longitude; for example "12.5 77.6" gives latitude 12.5 and
                                // longitude 77.6. A geotag without a point leaves both counters
                                // and coordinates untouched, and a parse failure is caught so the
                                // photo is still stored.
                                GeorssWhere geodata = gPhoto.getGeorssWhere();
                                if (geodata != null) {
                                    //you have geo-tag!


                                    //Enabling it to save GPS location coordinates
                                    GmlPoint gmlPoint = geodata.getGmlPoint();
                                    if (gmlPoint != null) {
                                        SingleStringElement ss = gmlPoint.getGmlPos();
                                        StringTokenizer st = new StringTokenizer(ss.getBody().trim(), " ");
                                        if (st.hasMoreTokens()) {
                                            dModel.setLatitude(Double.parseDouble(st.nextToken()));
                                        }
                                        if (st.hasMoreTokens()) {
                                            dModel.setLongitude(Double.parseDouble(st.nextToken()));
                                        }
                                        locImgCount = locImgCount + 1;
                                    }
                                } else {
                                    //dont't have geo-tag!



                                    //setting global variable
                                    nonLocImgCount = nonLocImgCount + 1;
                                    //default latitude, longitude of 00.000000
                                    dModel.setLatitude(0.000000);
                                    dModel.setLongitude(0.000000);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //setting image cloud tag to  1
                            dModel.setCloudTag(1);
                            //insert instance detail model into SQLite
                            imageDBHelperIQ = new ImageDBHelperIQ(SearchScreenActivity.this);
                            //method to insert new records in images table
                            long imgId = imageDBHelperIQ.createImageRecord(dModel);
                            imageDBHelperIQ.closeDB();
                            dModel.setId((int) imgId);
                            // Both branches put the model at the front of the list; the list has
                            // to exist, since the else branch adds to it directly.
                            if (AppConstant.galleryImagesList != null && AppConstant.galleryImagesList.size() == 0) {
                                AppConstant.galleryImagesList.add(dModel);
                            } else {
                                AppConstant.galleryImagesList.add(0, dModel);
                            }
                            /*creating new Model for LandscapeActivity*/
                            try {
                                // One landscape page view and one portrait page view are inflated
                                // per photo, so both view lists grow in step with
                                // galleryImagesList.
                                landscapeView = inflater.inflate(R.layout.overlay_landscape_pager_item, null);
                                {
                                    AppConstant.iVLandScapeMasterViewList.add(landscapeView);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            /*creating new Model for portraitActivity*/
                            try {
                                portraitView = inflater.inflate(R.layout.portrait_pager_item, null);
                                {
                                    AppConstant.iVPMasterViewList.add(portraitView);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Read-then-write increment of the stored cloud photo total, once per
                            // photo.
                            int imgCloudCount = getPrefsGif
                                    .getInt("gPhotosCount", 0);

                            SharedPreferences.Editor e = getPrefsGif.edit();
                            e.putInt("gPhotosCount", imgCloudCount + 1);
                            e.apply();

                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Errors count down too, so a failed album cannot keep await blocked.
                        albumsLeft.countDown();
                        SearchScreenActivity.this.onError(error);
                    }
                });
            }
            try {
                // Blocks only this background thread; the callbacks are delivered on the main
                // thread, so they do not depend on it.
                albumsLeft.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    
        @Override
        protected void onPostExecute(Void aVoid) {
            // RunUntilGooglePhotosIndex and RunUntilTrueGallery poll these flags, and
            // onConfigurationChanged requires galleryCache before it allows landscape.
            AppConstant.gphotoindexing = true;
            AppConstant.galleryCache = true;
            Log.i("GPhoto Count:", "Gphoto counting ended");
        }
    }

    /**
     * Keeps a non-cancelable indexing dialog up until AppConstant.gphotoindexing turns true.
     * gphotoindexingDialog stays false while the dialog exists and turns true on dismiss, and
     * onConfigurationChanged requires it before switching to landscape.
     */
    private class RunUntilGooglePhotosIndex extends AsyncTask<Void, Void, Void> {
    
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new Dialog(SearchScreenActivity.this);
            try {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setContentView(R.layout.dialog_layout_gal_sync_2);
            TextView dialog_info = (TextView) dialog.findViewById(R.id.dialog_info);
            dialog_info.setText(getString(R.string.loading_gphoto_indexing));
            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.getWindow().setDimAmount(0.2f);
            dialog.setCancelable(false);
            AppConstant.gphotoindexingDialog = false;
            try {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        AppConstant.gphotoindexingDialog = true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Spins on the background thread until CountPhotos.onPostExecute sets the flag.
            while ((AppConstant.gphotoindexing) == false) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // After indexing the dialog stays 30 s; each one-second tick resets Waiter's idle
            // state so the idle timeout cannot fire during that time, and onFinish dismisses it.
            CountDownTimer timer = new CountDownTimer(30 * 1000, 1000) {
                @Override
                public void onTick(long l) {
                    Waiter.lastUsed = System.currentTimeMillis();
                    Waiter.idle = 0;
                }

                @Override
                public void onFinish() {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }


    /**
     * Shows a sync dialog until AppConstant.galleryCache is true, then after 2 s may offer the
     * nearby-photos popup and, for splash launches, resumes syncing with the stored account.
     */
    private class RunUntilTrueGallery extends AsyncTask<Void, Void, Void> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {

            dialog = new Dialog(SearchScreenActivity.this);
            try {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setContentView(R.layout.dialog_layout_gal_sync_2);
            TextView dialog_info = (TextView) dialog.findViewById(R.id.dialog_info);
            dialog_info.setText(getString(R.string.loading_gal_sync));
            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.getWindow().setDimAmount(0.2f);
            dialog.setCancelable(false);
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            while ((AppConstant.galleryCache) == false) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            CountDownTimer timer = new CountDownTimer(2 * 1000, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    // A location counts as known if a fused location was stored, or if both
                    // AppConstant.lat and AppConstant.lon are non-zero.
                    boolean getLoc = false;
                    if (AppConstant.mLastLocation == null) {
                        if (AppConstant.lat == 0.0 || AppConstant.lon == 0.0) {

                        } else {
                            getLoc = true;
                        }
                    } else {
                        getLoc = true;
                    }

                    if (getLoc) {
                        // No popup during first loading or while the user has text in the search
                        // box; popupHome is cleared so later checks skip it too.
                        if (AppConstant.firstLoading || searchBox.getText().toString().length() != 0) {
                            AppConstant.popupHome = false;
                            return;
                        }
                        if (AppConstant.popupHome) {

                            PointF center = new PointF(AppConstant.lat, AppConstant.lon);
                            // 160.934 m is 0.1 mile; the four points lie that far north, east,
                            // south and west of the device.
                            double radius = 160.934; // m

                            PointF p1 = calculateDerivedPosition(center, radius * 1, 0);
                            PointF p2 = calculateDerivedPosition(center, radius * 1, 90);
                            PointF p3 = calculateDerivedPosition(center, radius * 1, 180);
                            PointF p4 = calculateDerivedPosition(center, radius * 1, 270);

                            imageDBHelperIQ = new ImageDBHelperIQ(SearchScreenActivity.this
                                    .getApplicationContext());
                            // Counts stored images inside the bounds given by the four compass
                            // points.
                            long imagesFound = imageDBHelperIQ.getImagesCountAcurate(p1, p2 ,p3 ,p4);
                            imageDBHelperIQ.closeDB();

                            if (imagesFound > 0) {
                                showDialogForBucket("You have taken " + imagesFound + " photos around here...!!");
                            } else {
                                AppConstant.popupHome = false;
                            }
                        }
                    } else {
                        // Without a location it retries the client connection, and this launch
                        // shows no popup.
                        if (mGoogleApiClient != null) {
                            mGoogleApiClient.connect();
                        }
                        AppConstant.popupHome = false;
                    }
                }
            }.start();

            if (getIntent().getBooleanExtra("launchSplash", false)) {
                String accountName = PreferenceManager
                        .getDefaultSharedPreferences(SearchScreenActivity.this)
                        .getString(PREF_ACCOUNT, null);
                // Needs a stored account name and a network connection. It replays an
                // account-selection result to PicasaClient with request code 1000 and RESULT_OK,
                // and on completion reloadSync refreshes the albums.
                if (accountName != null && Connectivity.isConnected(SearchScreenActivity.this)) {
                    PicasaClient.get().attachActivity(SearchScreenActivity.this);
                    Intent data = new Intent();
                    data.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);

                    PicasaClient.get().onActivityResult(1000, RESULT_OK, data).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Completable.CompletableSubscriber() {
                                @Override
                                public void onSubscribe(Subscription d) {

                                }

                                @Override
                                public void onCompleted() {
                                    reloadSync(true);
                                }

                                @Override
                                public void onError(Throwable e) {

                                }
                            });
                }
            }
        }

    }

    /**
     * Offers to show the photos taken near the current location. Both buttons clear popupHome;
     * View opens ResultsActivity for AppConstant's location with tag saloc and type currentLoc,
     * clearing activities above it.
     */
    private void showDialogForBucket(String msg) {
        final Dialog dialog = new Dialog(this);
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setContentView(R.layout.dialog_layout_home_popup);
        TextView dialog_info = (TextView) dialog.findViewById(R.id.dialog_info);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        Button view = (Button) dialog.findViewById(R.id.view);
        dialog_info.setText(msg);
        dialog.getWindow().setDimAmount(0.2f);
        dialog.setCancelable(false);
        //Applying custom font style
        cancel.setTypeface(myTypefaceSemibold);
        view.setTypeface(myTypefaceSemibold);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConstant.popupHome = false;
                Intent intent = new Intent(SearchScreenActivity.this, ResultsActivity.class);
                intent.putExtra("lat", "" + AppConstant.lat);
                intent.putExtra("lng", "" + AppConstant.lon);
                intent.putExtra("tag", "saloc");
                intent.putExtra("type", "currentLoc");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConstant.popupHome = false;
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable notice with a single OK button that only dismisses it.
     */
    public void showLessImageHavingGeotagWarning(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dbIq is shared and reassigned by the search path and the background tasks, so this closes
     * whichever helper was assigned last.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (dbIq != null)
            dbIq.closeDB();
    }

    /**
     * An exception from the provider check is treated as GPS being off, which also shows the
     * settings prompt.
     */
    private void locationSetting() {
        lm = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gps_enabled) {
            showSettingsAlert();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, goes to PicasaClient first; when it completes,
        // the account is saved and the photos are reloaded with force.
        PicasaClient.get().onActivityResult(requestCode, resultCode, data).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Completable.CompletableSubscriber() {
                    @Override
                    public void onSubscribe(Subscription d) {

                    }

                    @Override
                    public void onCompleted() {
                        updateAccount();
                        reload(true);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

        if (requestCode == SETTINGS_REQ) {
            // Coming back from location settings with RESULT_OK starts a fresh instance and
            // finishes this one, so setup reruns with GPS on.
            if (resultCode == RESULT_OK) {
                Log.i("GPS", "Enabled now!");
                Intent intent = new Intent(SearchScreenActivity.this, SearchScreenActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (requestCode == CUSTOM_CAMERA_REG && resultCode == CameraScreenActivity.CAMERA_IMAGE_TAKEN) {
            // Reads data without a null check, so this branch relies on the camera screen
            // returning an intent; an id of 0 is taken as no image and nothing is shown.
            int imageId = data.getIntExtra("img_id", 0);
            if (imageId != 0) {
                // To get access of running activity that creates it adding parameter(Activity)
                HashOptionPopup hashOptionPopup = new HashOptionPopup(this, imageId);
                try {
                    hashOptionPopup.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Dispatches the screen's button clicks by view id.
     */
    public void onClickSearchScreenActivityV2(View v) {

        switch (v.getId()) {
            case R.id.settingsBtn:
                SettingsPopupCustom cdd = new SettingsPopupCustom(this);
                try {
                    cdd.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btnHistory:
                Intent intent = new Intent(SearchScreenActivity.this, RecentSearchsActivity.class);
                startActivity(intent);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            //Added for HASHTAG feature
            case R.id.hashBtn:
                //pop up disabled when popupHome is true
                if (!(Connectivity.isConnected(this) && AppConstant.popupHome)) {
                    HashPopupCustom hashPopupCustom = new HashPopupCustom(this, 1, -1, false);
                    try {
                        hashPopupCustom.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.iqBtn:
                resetScreen();
                break;
            case R.id.locBtn:
                if (AppConstant.logTag)
                    Toast.makeText(getApplicationContext(), "Location Button Clicked", Toast.LENGTH_SHORT).show();
                locationMethod();
                break;
            case R.id.locBtn1:
                if (AppConstant.logTag)
                    Toast.makeText(getApplicationContext(), "Location Button Clicked", Toast.LENGTH_SHORT).show();
                locationMethod();
                break;
            case R.id.btnBtn:
                resetScreen();
                break;
            case R.id.iqSearch:
                // An empty local list, separate from the field of the same name, is passed as
                // arrayData.
                ArrayList<ListModel> modelsList = new ArrayList<>();

                // Address text for the marked position, from the local cache or the Geocoder, sent
                // to verification as the search.
                String searchtext = getAddressPick(latLngGlobal).trim();
                try {
                    AppConstant.popupHome = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent1 = new Intent(SearchScreenActivity.this, LocationVerificationActivity.class);
                intent1.putExtra("arrayData", modelsList);
                intent1.putExtra("search", searchtext);
                startActivity(intent1);
                break;
            case R.id.cameraBtn:
                try {
                    AppConstant.popupHome = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent cameraIntent = new Intent(SearchScreenActivity.this, CameraScreenActivity.class);
                startActivityForResult(cameraIntent, CUSTOM_CAMERA_REG);
                break;
            case R.id.closeListBtn:
                Handler handler = new Handler();
                // The bar swap is delayed 150 ms so the slide-down animation starts before the
                // expanded bar disappears.
                Runnable r = new Runnable() {
                    public void run() {
                        ll_top1.setVisibility(View.VISIBLE);
                        ll_top.setVisibility(View.GONE);
                    }
                };
                handler.postDelayed(r, 150);

                listView_savedAddr.startAnimation(slideDown);
                showListBtn.setVisibility(View.VISIBLE);
                closeListBtn.setVisibility(View.GONE);

                listView_savedAddr.setVisibility(View.GONE);
                break;

            case R.id.showListBtn:
                listView_savedAddr.setVisibility(View.VISIBLE);
                listView_savedAddr.startAnimation(slideUp);
                showListBtn.setVisibility(View.GONE);
                closeListBtn.setVisibility(View.VISIBLE);
                ll_top.setVisibility(View.VISIBLE);
                ll_top1.setVisibility(View.GONE);
                break;

            default:
                break;

        }
    }

    /**
     * Hides the keyboard at once and collapses the UI 200 ms later: both boxes cleared, the
     * collapsed bar shown, the list hidden, and the show-list button restored if the close button
     * was visible.
     */
    private void resetScreen() {
        hideSoftKeyboard();
        CountDownTimer timer = new CountDownTimer(200, 100) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (closeListBtn.getVisibility() == View.VISIBLE) {
                    closeListBtn.setVisibility(View.GONE);
                    showListBtn.setVisibility(View.VISIBLE);
                }
                searchBox.setText("");
                searchBox1.setText("");
                ll_top.setVisibility(View.GONE);
                ll_top1.setVisibility(View.VISIBLE);
                listView_savedAddr.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Only when saved addresses exist: clears both boxes, reopens the expanded bar with the list,
     * and redraws the marker at the current zoom. The keyboard is hidden in either case.
     */
    private void resetScreenForSavedAddress() {
        if (verifiedAddressesList != null && verifiedAddressesList.size() > 0) {
            searchBox.setText("");
            searchBox1.setText("");
            ll_top.setVisibility(View.VISIBLE);
            ll_top1.setVisibility(View.GONE);
            listView_savedAddr.setVisibility(View.VISIBLE);
            setMark(latLngGlobal, false, mMap.getCameraPosition().zoom);
        }
        hideSoftKeyboard();
    }

    /**
     * Opens results for the current location. Offline it shows a network dialog; with a zero
     * latitude or longitude it checks GPS and sends the user to settings if GPS is off; with both
     * coordinates set it opens ResultsActivity with tag saloc and type currentLoc.
     */
    private void locationMethod() {

        if (!Connectivity.isConnected(SearchScreenActivity.this)) {
            AlertDialog.Builder popup = new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.check_network_connectivity))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false);
            try {
                popup.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (AppConstant.lat == 0.0 || AppConstant.lon == 0.0) {
                lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                boolean gps_enabled = false;
                try {
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (gps_enabled) {
                    try {
                        if (AppConstant.lat != 0.0 && AppConstant.lon != 0.0) {
                            try {
                                AppConstant.popupHome = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(SearchScreenActivity.this, ResultsActivity.class);
                            intent.putExtra("lat", "" + AppConstant.lat);
                            intent.putExtra("lng", "" + AppConstant.lon);
                            intent.putExtra("tag", "saloc");
                            intent.putExtra("type", "currentLoc");
                            startActivity(intent);
                            Toast.makeText(getApplicationContext(), "Now it will display result for the current location after re-connect.", Toast.LENGTH_SHORT).show();
                            Log.i("debug:", "Now it will display result for the current location after re-connect.");
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Turn on your GPS.", Toast.LENGTH_SHORT).show();
                    Log.i("debug:", "Please Turn on your GPS.");
                    showSettingsAlert();
                }
            } else {
                try {
                    AppConstant.popupHome = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(SearchScreenActivity.this, ResultsActivity.class);
                intent.putExtra("lat", "" + AppConstant.lat);
                intent.putExtra("lng", "" + AppConstant.lon);
                intent.putExtra("tag", "saloc");
                intent.putExtra("type", "currentLoc");
                startActivity(intent);
                if (AppConstant.logTag)
                    Toast.makeText(getApplicationContext(), "Now it will display result for the current location.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Searches the saved verified addresses for the typed text. Offline it shows a network dialog,
     * and with GPS off it shows the settings prompt. A stored entry whose address equals the text
     * opens ResultsActivity with the stored coordinates and tag sa. A stored entry with a
     * different or null address opens LocationVerificationActivity with the text. A null lookup
     * result only hides the keyboard.
     */
    private void searchMethod() {
        if (!Connectivity.isConnected(SearchScreenActivity.this)) {
            AlertDialog.Builder popup = new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.check_network_connectivity))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false);

            try {
                popup.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            boolean gps_enabled = false;
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            if (gps_enabled) {
                String s = searchBox.getText().toString();
                if (s.length() > 0) {
                    // Apostrophes are removed before the database lookup, e.g. "Joe's Cafe "
                    // becomes "Joes Cafe " and, after trim, "Joes Cafe".
                    s = s.replace("'", "");
                }
                if (s != null && s.length() > 0) {
                    s = s.trim();
                    VerifiedAddress vA = null;
                    try {
                        dbIq = new DatabaseHelperIQ(SearchScreenActivity.this);
                        // The helper is opened and closed around the lookup; an exception leaves
                        // vA null, so no screen opens.
                        vA = dbIq.isAvailableAddressIQ(s);
                        dbIq.closeDB();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (vA != null) {
                        String storedSearchText = vA.getKEY_Address();
                        if (storedSearchText != null) {
                            if (storedSearchText.equals(s)) {
                                try {
                                    AppConstant.popupHome = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(SearchScreenActivity.this, ResultsActivity.class);
                                intent.putExtra("lat", vA.getKEY_Latitude());
                                intent.putExtra("lng", vA.getKEY_Longitude());
                                intent.putExtra("address", vA.getKEY_Address());
                                intent.putExtra("search", vA.getKEY_Search_Text());
                                intent.putExtra("type", vA.getType());
                                intent.putExtra("tag", "sa");
                                startActivity(intent);
                            } else {
                                Log.i("Status:", "No column Found");

                                try {
                                    AppConstant.popupHome = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Intent intent = new Intent(SearchScreenActivity.this, LocationVerificationActivity.class);
                                modelsList = new ArrayList<>();
                                intent.putExtra("arrayData", modelsList);
                                intent.putExtra("search", s);
                                startActivity(intent);
                            }
                        } else {
                            Log.i("Status:", "No column Found");
                            try {
                                AppConstant.popupHome = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(SearchScreenActivity.this, LocationVerificationActivity.class);
                            modelsList = new ArrayList<>();
                            intent.putExtra("arrayData", modelsList);
                            intent.putExtra("search", s);
                            startActivity(intent);
                        }
                    }
                    hideSoftKeyboard();
                }
            } else {
                showSettingsAlert();
            }

        }
    }


    /**
     * Starts a load with restart true, so the result also decides the initial visibility of the
     * bars and the list.
     */
    public void refresh() {

        myAsynCTask = new MyAsynCTask(true);
        myAsynCTask.execute();
    }

    /**
     * On return to the screen the saved-address view is restored first, then a load with restart
     * false refreshes the data without overriding those visibility choices.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        resetScreenForSavedAddress();
        myAsynCTask = new MyAsynCTask(false);
        myAsynCTask.execute();
    }

    /**
     * Runs only while the activity handles orientation changes itself. Landscape opens
     * LandScapeSearchActivity only when no home popup is pending, the initial gallery load and
     * cache are done, no other popup is open and the indexing dialog is gone. Otherwise the screen
     * is forced back to portrait for 3 s before the sensor decides again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if ((!AppConstant.popupHome) && AppConstant.initialgalleryLoading && AppConstant.galleryCache && !AppConstant.popupFlag && AppConstant.gphotoindexingDialog) {
                Intent intent = new Intent(SearchScreenActivity.this, LandScapeSearchActivity.class);
                intent.putExtra("lat", AppConstant.lat);
                intent.putExtra("lon", AppConstant.lon);
                startActivity(intent);

                // Counts a rotation into the session total that createEventKochava flushes.
                AppConstant.rotationCount++;
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                CountDownTimer timer = new CountDownTimer(3 * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }.start();
            }
        }
    }

    /**
     * Cancels the timer created by the matching onResume, so the 2-second landscape check cannot
     * run in the background.
     */
    protected void onPause() {
        super.onPause();
        activityPaused();
        resumeTimer.cancel();
    }

    /**
     * Marks the screen visible, resets idle tracking, and makes a fresh GIF popup for this resume,
     * then starts the orientation hold.
     */
    @Override
    protected void onResume() {
        super.onResume();
        activityResumed();
        try {
            //setting user idle time to zero
            Waiter.lastUsed = System.currentTimeMillis();
            Waiter.idle = 0;

            getPrefsGif = PreferenceManager
                    .getDefaultSharedPreferences(SearchScreenActivity.this);
            AppConstant.gifPopup = new GifFullScreenPopup(SearchScreenActivity.this);

            // Counts popup dismissals during the first run: countGif goes up by one per dismissal
            // until it holds 24, and the next dismissal sets first25RunGif to false instead.
            // Starting from 0, the 25th dismissal ends the count.
            AppConstant.gifPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // setting current time
                    Waiter.lastUsed = System.currentTimeMillis();
                    Waiter.idle = 0;
                    boolean first25Run = getPrefsGif
                            .getBoolean("first25RunGif", true);
                    if (first25Run) {
                        int count = getPrefsGif.getInt("countGif", 0);
                        if (count != (25 - 1)) {
                            count++;
                            SharedPreferences.Editor e = getPrefsGif.edit();
                            e.putInt("countGif", count);
                            e.apply();
                        } else {
                            SharedPreferences.Editor e = getPrefsGif.edit();
                            e.putBoolean("first25RunGif", false);
                            e.apply();
                        }
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // On every resume the screen is held in portrait for 2 seconds. After that the sensor
        // decides, and a device already in landscape goes straight to LandScapeSearchActivity,
        // unless a pause has cancelled the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        resumeTimer = new CountDownTimer(2 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                int orientation = getResources().getConfiguration().orientation;
                if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                    try {
                        AppConstant.popupHome = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(SearchScreenActivity.this, LandScapeSearchActivity.class);
                    intent.putExtra("lat", AppConstant.lat);
                    intent.putExtra("lon", AppConstant.lon);
                    startActivity(intent);

                    //Increment rotation count
                    AppConstant.rotationCount++;
                }
            }
        }.start();
    }

    /**
     * Copies the fused last location into AppConstant when one exists, unlocks orientation and
     * marks it at zoom 16. Without any stored location it calls connect again. The address text is
     * loaded for whatever coordinates AppConstant holds, which may still be 0,0.
     */
    @Override
    public void onConnected(Bundle bundle) {

        Log.i("Ok", "Connected with GoogleApiClient");
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (location != null) {
            AppConstant.mLastLocation = location;
        }
        if (AppConstant.mLastLocation != null) {
            AppConstant.lat = AppConstant.mLastLocation.getLatitude();
            AppConstant.lon = AppConstant.mLastLocation.getLongitude();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            latLngGlobal = new LatLng(AppConstant.lat, AppConstant.lon);
            setMark(latLngGlobal, false, 16);
        } else {
            if (mGoogleApiClient != null) {
                mGoogleApiClient.connect();
            }
        }

        if (AppConstant.lat != 0.0) {
            if (AppConstant.logTag)
                Toast.makeText(getApplicationContext(), "Lat :" + AppConstant.lat + "\nLon :" + AppConstant.lon, Toast.LENGTH_LONG).show();
        }
        LoadAddressToTextView loadAddressToTextView = new LoadAddressToTextView(SearchScreenActivity.this, tvCurrentLoc, AppConstant.lat, AppConstant.lon);
        loadAddressToTextView.execute();
    }

    /**
     * Same as the long-click listener in initMap, but takes the current zoom and looks up the
     * address.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        setMark(latLng, true, mMap.getCameraPosition().zoom);
    }

    /**
     * Returns the top bar to its normal state (iqBtn in front and enabled, hashtag and camera
     * shown, iqSearch hidden), saves the position, and with load true writes the looked-up address
     * into both boxes.
     */
    private void setMark(LatLng latLng, boolean load, float zoom) {
        fl_top.bringChildToFront(iqBtn);
        iqSearch.setVisibility(View.GONE);
        hashBtn.setVisibility(View.VISIBLE);
        cameraBtn.setVisibility(View.VISIBLE);
        iqBtn.setVisibility(View.VISIBLE);
        iqBtn.setEnabled(true);

        //set to variable
        latLngGlobal = latLng;

        if (load) {
            addr = getAddressPick(latLng).trim();
            searchBox.setText(addr);
            searchBox1.setText(addr);
        }
        // The replacement location source reports one provider-tagged Location with no fix as soon
        // as the map activates it.
        mMap.setLocationSource(new LocationSource() {

            @Override
            public void activate(
                    final
                    OnLocationChangedListener onLocationChangedListener) {

                onLocationChangedListener.onLocationChanged(new Location(
                        LocationManager.GPS_PROVIDER));

            }

            @Override
            public void deactivate() {
            }
        });
        // Clearing removes the previous marker and any info window before at most one new marker
        // is added.
        mMap.clear();

        // A zero latitude or longitude means no fix, so no marker and no camera move; e.g. 0.0,
        // 77.6 also draws nothing.
        if (latLng.latitude != 0 && latLng.longitude != 0) {
            mMarker = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title("")
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.current_loction))
                    .draggable(true).visible(true));

            // Setting the view of the map itself.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

            // Creating a camera
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)    // Sets the center of the map
                    .zoom(zoom)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            // The second camera move applies the requested zoom on top of the first, which only
            // centres the map.
            mMap.moveCamera(cameraUpdate);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(getApplicationContext(), "Connection Suspended!!!" +
                "\nMake Sure you are connected with network !!!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(getApplicationContext(), "Connection Failed!!!" +
                "\nMake Sure You have lastest Version of Google Play Services", Toast.LENGTH_SHORT).show();
    }


    /**
     * Counters are flushed before the client disconnects; onStart connects it again.
     */
    @Override
    protected void onStop() {
        createEventKochava();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Each press flushes the counters and resets the screen. The first press only shows a toast
     * and arms a 2-second window; a second press inside that window performs the normal back
     * action.
     */
    @Override
    public void onBackPressed() {
        createEventKochava();
        resetScreen();
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please Click again to Exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * Fetches data from url passed
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            // Creating an http connection to communcate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

            urlConnection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (iStream != null)
                iStream.close();
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Downloads place autocomplete json data for the typed text
     */
    private class PlacesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... place) {

            String data = "";
            String input = "";
            try {
                input = "input=" + URLEncoder.encode(place[0], "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            String url = AppConstant.mapsApiBase + "place/autocomplete/json?" + input + "&types=establishment&location=" + AppConstant.lat + "," + AppConstant.lon + "&radius=1000&key=" + getResources().getString(R.string.GOOGLE_API_KEY);

            try {
                data = downloadUrl(url);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    /**
     * Returns an address for the position: first the local geo cache, then, when online, the first
     * Geocoder result in US locale, which is stored in the cache for next time. A cached value of
     * one character or less counts as missing. Offline with no cache it returns the
     * no_address_found2 string; a Geocoder failure or a result without lines gives "". A
     * successful lookup also updates the addr field.
     */
    public String getAddressPick(LatLng latLng) {

        String adr;
        imageDBHelperIQ = new ImageDBHelperIQ(getApplicationContext());
        adr = imageDBHelperIQ.getGeoAddressifAvailable(latLng.latitude, latLng.longitude);
        imageDBHelperIQ.closeDB();

        if (adr == null || adr.length() <= 1) {
            // no local geo name for marked location is available
            if (!Connectivity.isConnected(this)) {
                adr = getString(R.string.no_address_found2);
            } else {
                // call Geocoder and get address from API
                List<Address> addresses = new ArrayList<>();
                Geocoder geocoder = new Geocoder(this, Locale.US);

                try {
                    // Asks for at most one result; on an exception the empty list stays and the
                    // result is "".
                    addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Address address = null;

                if (addresses.size() > 0)
                    address = addresses.get(0);

                if (address == null) {
                    adr = "";
                } else {
                    String addressLines = "";

                    // Address lines 0 to getMaxAddressLineIndex() are joined with spaces.
                    for (int i = 0;
                         i <= address.getMaxAddressLineIndex(); i++) {
                        // Each line is followed by a space, e.g. "1 Main St" and "Springfield"
                        // give "1 Main St Springfield ", trimmed before use.
                        addressLines = addressLines.concat(address.getAddressLine(i).concat(" "));

                    }
                    if (addressLines.length() > 1) {
                        GeoLocModel geoLocModel = new GeoLocModel();
                        geoLocModel.setGeoLoc(addressLines.trim());
                        geoLocModel.setLat(latLng.latitude);
                        geoLocModel.setLon(latLng.longitude);

                        imageDBHelperIQ = new ImageDBHelperIQ(this);
                        imageDBHelperIQ.createGeoLocRecord(geoLocModel);
                        imageDBHelperIQ.closeDB();
                        addr = addressLines.trim();
                        adr = addr;
                    } else {

                        adr = "";
                    }
                }
            }
        }
        return adr;
    }

    /**
     * Parses the autocomplete JSON and adds each suggestion not already in recentSearchesList with
     * type 3, changing the shared list in place. Malformed JSON, such as the "" from a failed
     * download, is caught and the list comes back unchanged.
     */
    private class ParserTask extends
            AsyncTask<String, Integer, List<RecentAddressModel>> {

        JSONObject jObject;

        @Override
        protected List<RecentAddressModel> doInBackground(
                String... jsonData) {

            PlaceJSONParser placeJsonParser = new PlaceJSONParser();

            try {
                jObject = new JSONObject(jsonData[0]);

                // Getting the parsed data as a List construct
                suggestionList = placeJsonParser
                        .parse(jObject);

                for (String s : suggestionList) {
                    boolean tag = true;
                    for (RecentAddressModel recentAddressModel : recentSearchesList) {
                        if (recentAddressModel.getRecent().equals(s)) {
                            tag = false;
                            break;
                        }
                    }
                    if (tag) {
                        recentSearchesList.add(new RecentAddressModel(s, 3));
                    }
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return recentSearchesList;
        }

        // Executed after the complete execution of doInBackground() method
        @Override
        protected void onPostExecute(List<RecentAddressModel> result) {
            List<RecentAddressModel> recentList = new ArrayList<RecentAddressModel>();
            // Filters against the box's text at the time the result arrives, case-insensitively by
            // substring, e.g. "caf" keeps "Blue Cafe".
            String constraint = searchBox.getText().toString().toLowerCase();

            for (int i = 0; i < recentSearchesList.size(); i++) {
                if (recentSearchesList.get(i).getRecent().toLowerCase()
                        .contains(constraint)) {
                    recentList.add(recentSearchesList.get(i));
                }
            }

            // A new adapter is created and attached for each result.
            adapterRecentSearch = new SuggestionDropDownAdapter(
                    getApplicationContext(), R.id.tv, recentList);
            searchBox.clearListSelection();
            searchBox.setAdapter(adapterRecentSearch);
        }
    }

    /**
     * Saves the selected account name for later launches and shows it in a toast. With no account,
     * gphotoindexingDialog is set true so the missing indexing dialog cannot block landscape.
     */
    private void updateAccount() {
        mAccount = PicasaClient.get().getAccount();
        if (mAccount != null) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(PREF_ACCOUNT, mAccount.name).apply();
        }
        if (mAccount != null) {
            try {
                Toast.makeText(this, mAccount.name + " is selected", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppConstant.gphotoindexingDialog = true;
        }
    }

    /**
     * Starts the indexing dialog, then fetches photos. In album mode the user feed is fetched only
     * if forced or no albums are loaded, and CountPhotos then stores every album. Otherwise the
     * feed of the single album mAlbumId fills mPhotoEntries.
     */
    private void reload(boolean force) {

        runGoogleThread = new RunUntilGooglePhotosIndex();
        runGoogleThread.execute();

        if (mAlbumMode) {
            if (force || mAlbumEntries.isEmpty()) {
                PicasaClient.get().getUserFeed().toObservable().retry(5).toSingle()
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<UserFeed>() {
                    @Override
                    public void onSuccess(UserFeed value) {
                        mAlbumEntries = value.getAlbumEntries();
                        Log.i("Fetched", "Album entries fetched");
                        CountPhotos countPhotos = new CountPhotos();
                        countPhotos.execute();
                    }

                    @Override
                    public void onError(Throwable error) {
                        SearchScreenActivity.this.onError(error);
                    }
                });
            }
        } else {
            PicasaClient.get().getAlbumFeed(mAlbumId).toObservable().retry(5).toSingle()
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<AlbumFeed>() {
                @Override
                public void onSuccess(AlbumFeed value) {
                    mPhotoEntries = value.getPhotoEntries();
                }

                @Override
                public void onError(Throwable error) {
                    SearchScreenActivity.this.onError(error);
                }
            });
        }
    }

    SyncGPhotos syncGPhotos;

    /**
     * Fetches the album list when forced or when none are loaded, and hands it to SyncGPhotos;
     * unlike reload it shows no dialog and does not run CountPhotos.
     */
    private void reloadSync(boolean force) {
        if (force || mAlbumEntries.isEmpty()) {
            PicasaClient.get().getUserFeed().toObservable().retry(5).toSingle()
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<UserFeed>() {
                @Override
                public void onSuccess(UserFeed value) {
                    mAlbumEntries = value.getAlbumEntries();
                    syncGPhotos = new SyncGPhotos(SearchScreenActivity.this, mAlbumEntries);
                    syncGPhotos.execute();
                }

                @Override
                public void onError(Throwable error) {
                    SearchScreenActivity.this.onError(error);
                }
            });
        }
    }

    /**
     * Shared error sink for the photo requests: prints the stack trace and shows the message in a
     * toast.
     */
    public void onError(Throwable error) {
        error.printStackTrace();
        try {
            Toast.makeText(this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the map arrives through the ready callback it is stored, the activity's long-click
     * handler is registered, and a marker is drawn at zoom 16 if AppConstant holds non-zero
     * coordinates.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        setUpMap();
        latLngGlobal = new LatLng(AppConstant.lat, AppConstant.lon);
        mMap.setLocationSource(new LocationSource() {

            @Override
            public void activate(
                    final
                    OnLocationChangedListener onLocationChangedListener) {

                onLocationChangedListener.onLocationChanged(new Location(
                        LocationManager.GPS_PROVIDER));
            }

            @Override
            public void deactivate() {
            }
        });

        if (latLngGlobal.latitude != 0 && latLngGlobal.longitude != 0) {
            setMark(latLngGlobal, false, 16);
        }

    }


    /**
     * Distance from the device location in AppConstant to the point, in metres divided by 1609.34
     * to get miles. Above 0.25 mi it is shown as "x.xx mi", otherwise in feet; for example, 1000 m
     * gives "0.62 mi" and 100 m (0.062 mi) gives "328.08 feet". String.format uses the default
     * locale, so the separator in the miles text can differ.
     */
    private String getDistance(double lat2, double lon2) {
        double miles;
        String s = "";
        Location loc1 = new Location("A");
        loc1.setLatitude(AppConstant.lat);
        loc1.setLongitude(AppConstant.lon);

        Location loc2 = new Location("B");
        loc2.setLatitude(lat2);
        loc2.setLongitude(lon2);

        miles = loc1.distanceTo(loc2) / 1609.34f;

        String sm;
        if (miles > 0.25f) {
            sm = String.format("%.2f", miles) + " mi";
            s = sm.trim();
        } else {
            // Multiplying by 1609.34 recovers the metres that were divided out above.
            sm = String.valueOf(convertMetersToFeet(miles * 1609.34)) + " feet";
            s = sm.trim();
        }
        return s;

    }

    /**
     * Converts metres to feet at 3.2808 feet per metre and rounds to two decimals by formatting
     * and re-parsing. For example, 100 m becomes 328.08. The format takes US symbols, so the
     * text parses back in every locale.
     */
    private double convertMetersToFeet(double meters) {
        double toFeet = meters * 3.2808;
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String formattedNumber = df.format(toFeet);
        return Double.valueOf(formattedNumber.trim());
    }

    /**
     * Passes the current sorted address list to the database helper, which deletes rows; the
     * number deleted is only logged.
     */
    private class DeleteExceedingAdress extends AsyncTask<Void, Void, Integer> {
        ArrayList<VerifiedAddress> verifiedAddressArrayList;

        DeleteExceedingAdress(ArrayList<VerifiedAddress> verifiedAddressArrayList) {
            this.verifiedAddressArrayList = verifiedAddressArrayList;
        }

        @Override
        protected Integer doInBackground(Void... jsonData) {
            dbIq = new DatabaseHelperIQ(SearchScreenActivity.this);
            int c = dbIq.deleteExceedingAddresses(verifiedAddressArrayList);
            dbIq.closeDB();
            return c;
        }

        // Executed after the complete execution of doInBackground() method
        @Override
        protected void onPostExecute(Integer result) {
            Log.i("No. of del:", String.valueOf(result));
        }
    }

    /**
     * Loads saved addresses and recent searches in the background, sorts and merges them, and
     * builds both adapters. onPostExecute then attaches them to the list and the search box and
     * sets up item tap and swipe delete.
     */
    public class MyAsynCTask extends AsyncTask<Void, Void, Void> {
        boolean restart;
        DeleteExceedingAdress deleteExceedingAdress;

        MyAsynCTask(boolean restart) {
            this.restart = restart;
        }

        @Override
        protected Void doInBackground(Void... params) {

            dbIq = new DatabaseHelperIQ(SearchScreenActivity.this);
            verifiedAddressesList = dbIq.getAllAddresses();
            recentSearchesList = dbIq.getAllRecentPrevNew();
            dbIq.closeDB();

            // Sorts by KEY_dt in yyyy-MM-dd HH:mm:ss, latest first; if either date fails to parse
            // the pair compares equal and keeps its relative order.
            Collections.sort(verifiedAddressesList, new Comparator<VerifiedAddress>() {

                @Override
                public int compare(
                        VerifiedAddress e1,
                        VerifiedAddress e2
                ) {
                    Date date1,
                            date2;
                    String pattern = "yyyy-MM-dd HH:mm:ss";
                    date1 = date2 = null;
                    SimpleDateFormat inputFormat = new SimpleDateFormat(pattern);
                    try {
                        date1 = inputFormat.parse(e1.getKEY_dt());
                        date2 = inputFormat.parse(e2.getKEY_dt());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (date1 != null && date2 != null) {
                        return date2.compareTo(date1);
                    } else {
                        return 0;
                    }
                }
            });

            baseAdapter = new VerifiedAddressAdapter(
                    SearchScreenActivity.this, verifiedAddressesList,
                    listView_savedAddr);

            // For each saved address the first recent entry with the same search text is removed,
            // and the text is inserted at index 0 with type 1. Because each insert goes to the
            // front, the saved texts end up in reverse of the sorted order: from [newer B, older
            // A] the list starts with A, then B.
            for (int i = 0; i < verifiedAddressesList.size(); i++) {
                for (int j = 0; j < recentSearchesList.size(); j++) {
                    if (recentSearchesList.get(j).getRecent().equals(verifiedAddressesList.get(i).getKEY_Search_Text())) {
                        recentSearchesList.remove(j);
                        break;
                    }
                }
                recentSearchesList.add(0, new RecentAddressModel(verifiedAddressesList.get(i).getKEY_Search_Text(), 1));
            }

            adapterRecentSearch = new SuggestionDropDownAdapter(
                    getApplicationContext(), R.id.tv, recentSearchesList);

            return null;
        }

        // Executed after the complete execution of doInBackground() method
        @Override
        protected void onPostExecute(Void result) {
            // Only the first load decides visibility: with saved addresses the expanded bar and
            // the list show, otherwise only the collapsed bar does, and both list buttons end up
            // GONE.
            if (restart) {
                if (verifiedAddressesList.size() > 0) {
                    ll_top.setVisibility(View.VISIBLE);
                    ll_top1.setVisibility(View.INVISIBLE);
                    listView_savedAddr.setVisibility(View.VISIBLE);
                    closeListBtn.setVisibility(View.VISIBLE);
                    showListBtn.setVisibility(View.INVISIBLE);
                } else {
                    closeListBtn.setVisibility(View.INVISIBLE);
                    showListBtn.setVisibility(View.INVISIBLE);
                    ll_top.setVisibility(View.INVISIBLE);
                    ll_top1.setVisibility(View.VISIBLE);
                    listView_savedAddr.setVisibility(View.INVISIBLE);
                }
                if (verifiedAddressesList.size() == 0) {
                    closeListBtn.setVisibility(View.GONE);
                    showListBtn.setVisibility(View.GONE);
                }
            }

            listView_savedAddr.setAdapter(baseAdapter);
            listView_savedAddr.setChoiceMode(SwipeMenuListView.CHOICE_MODE_SINGLE);

            listView_savedAddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> adapterView,
                        View view,
                        int position,
                        long id
                ) {
                    // Stored coordinates are strings; they are parsed to doubles and sent on as
                    // strings again.
                    double lat = Double.parseDouble(verifiedAddressesList.get(position).getKEY_Latitude());
                    double lng = Double.parseDouble(verifiedAddressesList.get(position).getKEY_Longitude());
                    try {
                        AppConstant.popupHome = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(SearchScreenActivity.this, ResultsActivity.class);
                    intent.putExtra("lat", "" + lat);
                    intent.putExtra("lng", "" + lng);
                    intent.putExtra("search", verifiedAddressesList.get(position).getKEY_Search_Text());
                    intent.putExtra("address", verifiedAddressesList.get(position).getKEY_Address());
                    intent.putExtra("tier", verifiedAddressesList.get(position).getTIRE());
                    intent.putExtra("tag", "sa");
                    intent.putExtra("type", verifiedAddressesList.get(position).getType());
                    startActivity(intent);
                }
            });

            listView_savedAddr
                    .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(
                                int position, SwipeMenu menu,
                                int index) {

                            // The tapped row's address is deleted from the database first, then
                            // removed from the list and the adapter refreshed; the size checks
                            // keep a stale position from throwing.
                            VerifiedAddress varifiedAddress = null;
                            if (verifiedAddressesList.size() > position) {
                                varifiedAddress = verifiedAddressesList.get(position);
                            }
                            if (varifiedAddress != null) {
                                dbIq = new DatabaseHelperIQ(SearchScreenActivity.this);

                                int c = dbIq.deleteAddress(varifiedAddress.getKEY_Address());
                                if (c == 1) {
                                    Log.i("SA", " verified address deleted.");
                                }

                                dbIq.closeDB();
                            }

                            switch (index) {
                                case 0:
                                    // delete
                                    if (verifiedAddressesList.size() > position) {
                                        verifiedAddressesList.remove(position);
                                    }
                                    baseAdapter.notifyDataSetChanged();
                                    break;
                            }
                            // false is returned after handling the delete, so the swipe list
                            // handles the click in its own way.
                            return false;
                        }
                    });

            // Updated adapter to suggestion auto complete text view.
            searchBox.setAdapter(adapterRecentSearch);
            // Runs after each load with the freshly sorted list.
            deleteExceedingAdress = new DeleteExceedingAdress(verifiedAddressesList);
            deleteExceedingAdress.execute();

        }
    }

    /**
     * Registers this activity's onMapLongClick, replacing any long-click listener set earlier on
     * the same map.
     */
    private void setUpMap() {
        mMap.setOnMapLongClickListener(this);

    }

    /**
     * Offers the system location settings, opened with SETTINGS_REQ so onActivityResult can
     * restart the screen once GPS is on; Cancel only closes the dialog.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                SearchScreenActivity.this);

        // Setting Dialog Title
        alertDialog.setTitle("GPS settings");

        // Setting Dialog Message
        alertDialog
                .setMessage(getString(R.string.gps_disabled));

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, SETTINGS_REQ);
                    }
                });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Connects at each start; a successful connection leads to onConnected, which refreshes the
     * location.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * The Maps app counts as installed exactly when the package manager finds its application
     * info.
     */
    public boolean isGoogleMapsInstalled() {
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the Maps store page and finishes this activity, so the screen is relaunched only after
     * installing or updating.
     */
    public DialogInterface.OnClickListener getGoogleMapsListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.google.android.apps.maps"));
                startActivity(intent);
                finish();
            }
        };
    }

    //settings time out
    //Helper method to get the myApplication
    public ControlApplication getApp() {
        // The application object must be a ControlApplication, or the cast throws.
        return (ControlApplication) this.getApplication();
    }

    /**
     * Resets the idle timer on every user interaction
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key press is reported to the application so its idle timeout starts over.
        getApp().touch();
        Log.d(TAG, "User interaction to " + toString());
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    /**
     * Cleared in onPause, so isActivityVisible reports false while the screen is in the
     * background.
     */
    public static void activityPaused() {
        activityVisible = false;
        Log.i("Paused:", "SearchActivity Paused");
    }

} // end of class
