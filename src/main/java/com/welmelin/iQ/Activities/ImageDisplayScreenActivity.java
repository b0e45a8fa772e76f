/*
 * Shows one list of photos as a swipeable pager kept in step with a thumbnail strip, and a button
 * swaps in a grid of every gallery photo. Static mode flags in AppConstant pick the list that
 * backs the pager, checked in the order timeline, location, hashtag, then the search results.
 * PagerLoader builds both adapters off the UI thread and then puts both views on the image id
 * passed in the intent. Share, hashtag and map actions read the photo at the pager's current index
 * from that same list. Turning the device to landscape opens LandScapeSearchActivity with
 * coordinates from the current photo or from a geotagged gallery photo. LoadGrid and IfEmptyLoad
 * sort the shared gallery list newest first and build the grid adapter.
 */
package com.welmelin.iQ.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmelin.iQ.Activities.popup.HashPopupCustom;
import com.welmelin.iQ.Adapters.GridAdapterImageDisplayGallery;
import com.welmelin.iQ.Adapters.ImageDisplayScreenGalleryAdapter;
import com.welmelin.iQ.Adapters.ImagePagerAdapter;
import com.welmelin.iQ.CustomView.CustomViewPager;
import com.welmelin.iQ.DefaultExceptionHandler;
import com.welmelin.iQ.Loader.MasterGalleryLoader;
import com.welmelin.iQ.LocationHistory.LocationDBHelperIQ;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.landscape.LandScapeSearchActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.ListIterator;

/**
 * Most of the state lives in static AppConstant lists and flags that other screens also write. The
 * fields here hold view references, values from the launching intent and the pager/grid mode.
 * showingPager and showingGrid always flip together in the appBtn handler, so exactly one of them
 * is true.
 */
public class ImageDisplayScreenActivity extends Activity
{

    View view;
    GridView gridImageDisplay;
    Gallery gallery;
    RelativeLayout rl_grid;
    CustomViewPager viewPager;
    /**
     * collectionAdapter backs the thumbnail strip and is built from the same list as the pager, so
     * strip index i and page i are the same photo. gridAdapter stays null until LoadGrid or
     * IfEmptyLoad creates it.
     */
    BaseAdapter collectionAdapter, gridAdapter;
    ImagePagerAdapter collectionPagerAdapter;
    String imgKey;
    /**
     * Id of the photo to open first. PagerLoader searches the active list for it, and the intent
     * default of 0 simply fails to match unless a photo has id 0.
     */
    int imgId;
    protected MyGestureListener myGestureListener;
    String lat;
    String lon;
    LayoutInflater mInflater;
    Button appBtn, mapBtn, shareBtn, hashBtn, iqBtn;
    LinearLayout ll_pager;
    FrameLayout fl_pager_grid_container;
    String hashTag=null, address=null;
    /**
     * Index in the active list of the photo whose id is imgId. It is left at 0 when no photo
     * matches, so the pager then opens on the first page.
     */
    int posImageFound;
    TextView locationTextView;

    Typeface myTypeface;
    boolean showingPager = true;
    boolean showingGrid = false;
    IfEmptyLoad ifEmptyLoad = null;
    PagerLoader pagerLoader;
    /**
     * Pager and strip positions saved when the grid is shown, and restored when the pager comes
     * back.
     */
    int positionPagerCollection, positionGalleryCollection;
    /**
     * Label text from before the grid replaced it with the "all photos" string. It is restored
     * only if it was saved at least once.
     */
    String prevLocation;
    /**
     * Strip position that LoadGrid moves to the matching grid index. IfEmptyLoad also passes it to
     * the grid adapter, so it can still hold the value from an earlier LoadGrid run.
     */
    int pos;
    LoadGrid loadGrid;
    String type;
    int TIER;
    /**
     * Request code that onActivityResult checks for; a result arriving under any other code is
     * ignored.
     */
    static public int POSITION_SELECTED_ZOOM_ITEM_VIEW = 343;
    LocationDBHelperIQ locationDBHelperIQ;
    /**
     * Created again on every onResume and cancelled in onPause, so at most one portrait-lock
     * countdown is pending while the screen is visible.
     */
    CountDownTimer resumeTimer;



    /**
     * Reads the launch extras, binds the views, starts PagerLoader and wires the strip and the
     * pager so each follows the other. The pager has no adapter until PagerLoader's onPostExecute
     * runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The app-wide uncaught exception handler is installed only when
        // AppConstant.flagUncoughtException is set.
        if(AppConstant.flagUncoughtException) {
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(ImageDisplayScreenActivity.this));
        }

        // If inflating the layout throws, the stack trace is printed and finish() is requested.
        try
        {
            setContentView(R.layout.activity_image_display_screen);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            finish();
        }
        myTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/josefinsans_regular.ttf");
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        gallery = (Gallery) findViewById(R.id.gallery);
        fl_pager_grid_container = (FrameLayout) findViewById(R.id.fl_pager_grid_container);
        gridImageDisplay = (GridView) findViewById(R.id.gridImageDisplay);
        rl_grid = (RelativeLayout) findViewById(R.id.rl_grid);
        ll_pager = (LinearLayout) findViewById(R.id.ll_pager);
        appBtn = (Button) findViewById(R.id.appBtn);
        mapBtn = (Button) findViewById(R.id.mapBtn);
        shareBtn = (Button) findViewById(R.id.shareBtn);
        hashBtn = (Button) findViewById(R.id.hashBtn);
        iqBtn = (Button) findViewById(R.id.iqBtn);
        locationTextView = (TextView) findViewById(R.id.locationTextView);
        appBtn.setTypeface(myTypeface);

        // The pager container starts in front, which matches the initial showingPager = true.
        fl_pager_grid_container.bringChildToFront(ll_pager);

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Missing string extras come back null, and missing int extras ("image_id", "tier") come
        // back 0.
        imgKey = getIntent().getStringExtra("image");
        imgId = getIntent().getIntExtra("image_id", 0);
        lat = getIntent().getStringExtra("lat");
        lon = getIntent().getStringExtra("lon");
        hashTag = getIntent().getStringExtra("hashtag");
        address = getIntent().getStringExtra("address");
        type=getIntent().getStringExtra("type");
        TIER=getIntent().getIntExtra("tier", 0);
        Log.i("ImageDisplay Fetched:", imgKey+lat+lon);

        // The hashtag label wins over the address label. When both are null or empty, the label
        // keeps its layout text until the pager scrolls.
        if(hashTag != null && !hashTag.equals("")){
            locationTextView.setText(hashTag);
        }else if(address != null && !address.equals("")){
            locationTextView.setText(address);
        }

        // Runs asynchronously behind a modal wait dialog. The pager, the strip and
        // collectionPagerAdapter stay unset until it finishes.
        pagerLoader = new PagerLoader();
        pagerLoader.execute();


        Log.i("fetch", lat+" "+lon);




        locationDBHelperIQ = new LocationDBHelperIQ(getApplicationContext());

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both adapters come from the same list, so a tapped thumbnail index is also the
                // page index to scroll to.
                viewPager.setCurrentItem(position, true);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called on every scroll step. It moves the strip to the page under the scroll and
                // copies that page's metadata text into the top label.
                gallery.setSelection(position, true);
                try {
                    ArrayList<View> vList = collectionPagerAdapter.getPreferencesViews();
                    TextView tv = (TextView) vList.get(position).findViewById(R.id.textview_meta_data_details);
                    locationTextView.setText(tv.getText().toString());
                } catch(Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The same listener object serves as the strip's touch listener and as the source of the
        // detector used by the activity's onTouchEvent.
        myGestureListener = new MyGestureListener(this);
        gallery.setOnTouchListener(myGestureListener);
        // Clearing the static zoom id makes the first onResume after creation keep the position
        // PagerLoader chose. It does not jump to a photo zoomed during an earlier visit.
        ZoomActivity.imgid=0;

    }




    private void shareImage(String imagePath) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        File imageFileToShare = new File(imagePath);
        Uri uri = imagePath.contains("https://") ? Uri.parse(imagePath) : Uri.fromFile(imageFileToShare);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "iQ : Share Image"));
    }

    /**
     * Acts on the clicked view's id. Cases that read the current photo index into the list chosen
     * by the same flag order PagerLoader used to build the pager.
     */
    public void onClickImageDisplay(View view)
    {
        switch (view.getId())
        {
            case R.id.settingsBtn :
                SettingsPopupCustom cdd = new SettingsPopupCustom(this);
                cdd.show();
                break;
            case R.id.historyBtn :
                Intent intent = new Intent(this, RecentSearchsActivity.class);
                startActivity(intent);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;

            case R.id.iqBtn:
                Intent i = new Intent(ImageDisplayScreenActivity.this, SearchScreenActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                break;
            case R.id.mapBtn:
                // The map opens only when a Wi-Fi or mobile network is connected. Otherwise an
                // alert is shown and nothing is launched.
                if(haveNetworkConnection())
                {
                    Intent mapIntent = new Intent(this, MapCustomActivity.class);
                    // Coordinates come from the photo the pager shows, from the list of the mode.
                    DetailsModel detailsModel = collectionPagerAdapter.getItemData(viewPager.getCurrentItem());
                    mapIntent.putExtra("lat", detailsModel.getLatitude());
                    mapIntent.putExtra("lon", detailsModel.getLongitude());
                    mapIntent.putExtra("tag", "va");
                    startActivity(mapIntent);
                }
                else
                    alertBox("Please Check Network Connection and try again !!!");
                break;
            case R.id.hashBtn:
                // The flag checks follow the same order as PagerLoader, so the pager index points
                // into the list the pager is showing. An index at or past the list's end shows no
                // popup.
                int pager_position= viewPager.getCurrentItem();

                if(AppConstant.lsTimeline){
                    if(pager_position < AppConstant.galleryImagesList.size()) {
                        HashPopupCustom hashPopupCustom = new HashPopupCustom(this, 2, AppConstant.galleryImagesList.get(pager_position).getId(), false);
                        hashPopupCustom.show();

                    }
                }
                else if(AppConstant.lsLocationImages) {
                    if(pager_position < AppConstant.locationImagesList.size()){
                        HashPopupCustom hashPopupCustom = new HashPopupCustom(this, 2, AppConstant.locationImagesList.get(pager_position).getId(), false);
                        hashPopupCustom.show();
                    }
                }
                else if(AppConstant.lsHashtag){
                    if(pager_position < AppConstant.dmListHashTag.size()){
                        HashPopupCustom hashPopupCustom = new HashPopupCustom(this, 2, AppConstant.dmListHashTag.get(pager_position).getId(), false);
                        hashPopupCustom.show();
                    }
                }
                else {
                    if(pager_position < AppConstant.resultImagesList.size()){
                        HashPopupCustom hashPopupCustom = new HashPopupCustom(this, 2, AppConstant.resultImagesList.get(pager_position).getId(), false);
                        hashPopupCustom.show();
                    }
                }

                break;

            // Clearing all three mode flags makes the next PagerLoader run use the search-result
            // list. The caller gets result code 34 before this screen finishes.
            case R.id.image_display_back_btn :
                AppConstant.lsHashtag = false;
                AppConstant.lsLocationImages = false;
                AppConstant.lsTimeline = false;
                setResult(34);
                finish();
                break;


            case R.id.shareBtn:
                // Same flag order and bounds check as the hashtag case. The chosen photo's image
                // path goes to shareImage.
                int   pager_position2= viewPager.getCurrentItem();

                if(AppConstant.lsTimeline)
                {
                    if(pager_position2 < AppConstant.galleryImagesList.size())
                        shareImage(AppConstant.galleryImagesList.get(pager_position2).getImage());
                }
                else if(AppConstant.lsLocationImages)
                {
                    if(pager_position2 < AppConstant.locationImagesList.size())
                      shareImage(AppConstant.locationImagesList.get(pager_position2).getImage());
                }
                else if (AppConstant.lsHashtag) {

                    if(pager_position2 < AppConstant.dmListHashTag.size())
                         shareImage(AppConstant.dmListHashTag.get(pager_position2).getImage());
                } else {
                    if(pager_position2 < AppConstant.resultImagesList.size())
                         shareImage(AppConstant.resultImagesList.get(pager_position2).getImage());
                }
                break;

            // showingPager is true while the pager shows. Positions are saved only on leaving the
            // pager, so returning to it restores where the user was.
            case R.id.appBtn :
                if(showingPager)
                {
                    positionPagerCollection = viewPager.getCurrentItem();
                    positionGalleryCollection = gallery.getSelectedItemPosition();

                }

                showingPager = !showingPager;
                if (showingPager) {
                    showingGrid = false;
                    if (prevLocation != null) {
                        locationTextView.setText(prevLocation);
                    }
                    appBtn.setText(getResources().getString(R.string.view_gal));
                    appBtn.setTextColor(getResources().getColor(R.color.iqColor));

                    // Restores the strip and pager to where they were when the grid was opened.
                    gallery.setSelection(positionGalleryCollection, true);
                    viewPager.setCurrentItem(positionPagerCollection, true);
                    fl_pager_grid_container.bringChildToFront(ll_pager);
                    appBtn.setVisibility(View.VISIBLE);
                    shareBtn.setVisibility(View.VISIBLE);
                    hashBtn.setVisibility(View.VISIBLE);
                    iqBtn.setVisibility(View.GONE);
                    // Handing orientation back to the sensor lets a turn to landscape reach
                    // onConfigurationChanged again.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }

                else
                {
                    showingGrid = true;
                    // The current label is saved so it can be put back when the pager returns.
                    prevLocation = locationTextView.getText().toString();
                    locationTextView.setText(getResources().getString(R.string.all_photos));
                    // Attaches whatever grid adapter exists now, which may be null or from an
                    // earlier run. The task started below replaces it when it finishes.
                    gridImageDisplay.setAdapter(gridAdapter);
                    fl_pager_grid_container.bringChildToFront(rl_grid);
                    appBtn.setText(getResources().getString(R.string.back_to_res));
                    appBtn.setTextColor(getResources().getColor(R.color.light_gray));
                    iqBtn.setVisibility(View.VISIBLE);
                    shareBtn.setVisibility(View.INVISIBLE);
                    hashBtn.setVisibility(View.INVISIBLE);

                  // A null or empty gallery list makes IfEmptyLoad fill it from the image
                  // database. Otherwise LoadGrid re-sorts the list and positions the grid on the
                  // strip's current photo.
                  if(AppConstant.galleryImagesList == null || AppConstant.galleryImagesList.size() == 0)
                  {
                      ifEmptyLoad = new IfEmptyLoad();
                      ifEmptyLoad.execute();
                  }
                  else
                  {
                      loadGrid = new LoadGrid();
                      loadGrid.execute();
                  }



                }


                break;
        }
    }


    /**
     * Cancels a pending pager load before finishing. Unlike the back button in the layout, this
     * leaves the mode flags set and sets no result code.
     */
    @Override
    public void onBackPressed()
    {
       if(pagerLoader != null){
            pagerLoader.cancel(true);
        }
       finish();
    }

    /**
     * Returns true when any network whose type name is "WIFI" or "MOBILE" (case ignored) is
     * connected. Any other type counts as no connection here.
     */
    public boolean haveNetworkConnection()
    {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo)
        {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Shows msg in a dialog with an alert icon and one positive button that only dismisses it.
     */
    private void alertBox(String msg)
    {

        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }



    /**
     * Maps the EXIF orientation tag to a clockwise angle: ROTATE_90 gives 90, ROTATE_180 gives 180
     * and ROTATE_270 gives 270. A missing tag (read as NORMAL), a flip value or any exception
     * while reading gives 0. The content resolver is notified about imageUri before the file is
     * read.
     */
    public int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath){
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the activity itself go through the same detector as the strip, so a fling
        // anywhere can trigger the delayed pager sync.
        return myGestureListener.getDetector().onTouchEvent(event);
    }

    /**
     * Only a change to landscape is handled. With AppConstant.popupFlag set, the screen is forced
     * back to portrait and the sensor is handed control again after 3 s. The 1 s ticks do nothing.
     * Otherwise grid mode and pager mode each open their own landscape screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if(!AppConstant.popupFlag)
            {
                if(showingGrid) {
                    changeOrientationGallery();
                }
                else {
                    changeOrientation();
                }
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                new CountDownTimer(3000, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                    }
                }.start();
            }
        }
    }


    /**
     * Runs only when the gallery list has items. With nonGeotagFlag set, the landscape screen
     * opens in non-geotag mode without coordinates. Otherwise the first photo's id and path go to
     * AppConstant. Its coordinates go into the intent unless its latitude or longitude is 0.0.
     */
    private void changeOrientationGallery() {

        if(AppConstant.galleryImagesList.size() > 0){
            if(!AppConstant.nonGeotagFlag){
                Intent intent = new Intent(ImageDisplayScreenActivity.this, LandScapeSearchActivity.class);
                DetailsModel detailsModel = AppConstant.galleryImagesList.get(0);
                try {

                    AppConstant.imgId=detailsModel.getId();
                    AppConstant.imgPath=detailsModel.getImage();

                    if (detailsModel.getLatitude() == 0.0 || detailsModel.getLongitude() == 0.0)
                    {
                        // Searches from index 1 for the first photo whose latitude and longitude
                        // are both non-zero. For coordinates (0,0), (0,5), (48.1,11.5) it picks
                        // index 2. If none qualifies, no lat/lon extras are added at this step.
                        int index=0;
                        for (int i=index+1; i<AppConstant.galleryImagesList.size(); i++){
                            if(AppConstant.galleryImagesList.get(i).getLatitude()!= 0.0 && AppConstant.galleryImagesList.get(i).getLongitude()!= 0.0){
                                detailsModel = AppConstant.galleryImagesList.get(i);
                                intent.putExtra("lat", detailsModel.getLatitude());
                                intent.putExtra("lon", detailsModel.getLongitude());
                                break;
                            }
                        }
                    } else {
                        intent.putExtra("lat", detailsModel.getLatitude());
                        intent.putExtra("lon", detailsModel.getLongitude());
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
                // This method is called only while showingGrid is true, and then showingPager is
                // false. So AppConstant.lat and AppConstant.lon always replace any photo
                // coordinates put above.
                if(!showingPager){
                    intent.putExtra("lat", AppConstant.lat);
                    intent.putExtra("lon", AppConstant.lon);
                }

                startActivity(intent);
                // Counts each launch of the landscape screen. Unlike changeOrientation, this
                // activity is not finished here.
                AppConstant.rotationCount++;
            } else {
                Intent intent = new Intent(ImageDisplayScreenActivity.this, LandScapeSearchActivity.class);
                intent.putExtra("nongeotag", true);
                startActivity(intent);
                AppConstant.rotationCount++;
            }
        }
    }

    /**
     * Opens the landscape screen for the page being shown and then finishes this activity. Data
     * for the page comes from the pager adapter. If the adapter has none, it falls back to the
     * gallery list at the same index, only when that index is in range.
     */
    private void changeOrientation()
    {

        Intent intent= new Intent(this, LandScapeSearchActivity.class);
        intent.putExtra("tier", TIER);
        intent.putExtra("type", type);
        intent.putExtra("addr", address);
        int i = viewPager.getCurrentItem();
        DetailsModel dModel=collectionPagerAdapter.getItemData(i);

        if(dModel != null){
            intent.putExtra("lat", dModel.getLatitude());
            intent.putExtra("lon", dModel.getLongitude());
            intent.putExtra("image_path", dModel.getImage());
            intent.putExtra("image_id", dModel.getId());
        } else {
            if(i < AppConstant.galleryImagesList.size()){
                intent.putExtra("lat", AppConstant.galleryImagesList.get(i).getLatitude());
                intent.putExtra("lon", AppConstant.galleryImagesList.get(i).getLongitude());
                intent.putExtra("image_path", AppConstant.galleryImagesList.get(i).getImage());
                intent.putExtra("image_id", AppConstant.galleryImagesList.get(i).getId());

            }
        }

        // A latitude of exactly 0.0 counts as no geotag, and so does a missing "lat" extra, whose
        // default is 0.0. The replacement intent keeps only the image path and id. It then uses
        // non-geotag mode or the AppConstant coordinates.
        if(intent.getDoubleExtra("lat", 0.0) == 0.0){
            if(AppConstant.nonGeotagFlag){
                Intent intent3 =  new Intent(ImageDisplayScreenActivity.this, LandScapeSearchActivity.class);
                intent3.putExtra("nongeotag", true);
                intent3.putExtra("image_path", intent.getStringExtra("image_path"));
                intent3.putExtra("image_id", intent.getIntExtra("image_id", 0));
                startActivity(intent3);
                AppConstant.rotationCount++;
            } else {
                Intent intent2 =  new Intent(ImageDisplayScreenActivity.this, LandScapeSearchActivity.class);
                intent2.putExtra("lat", AppConstant.lat);
                intent2.putExtra("lon", AppConstant.lon);
                intent2.putExtra("image_path", intent.getStringExtra("image_path"));
                intent2.putExtra("image_id", intent.getIntExtra("image_id", 0));
                startActivity(intent2);
                AppConstant.rotationCount++;
            }

        } else {
            startActivity(intent);
            AppConstant.rotationCount++;
        }
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Orientation is held in portrait for 2 s after every resume and then handed back to the
        // sensor. If the device is already landscape at that point, changeOrientation opens the
        // landscape screen, even from grid mode. A pause before then cancels the timer.
        resumeTimer = new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                Configuration config = getResources().getConfiguration();

                if (Configuration.ORIENTATION_LANDSCAPE == config.orientation) {
                    changeOrientation();
                }
            }
        }.start();


        // After a zoom screen set ZoomActivity.imgid, the pager moves to the page with that id.
        // The loop keeps the last match, and no match sends the pager to page 0. In grid mode this
        // is skipped.
        if(ZoomActivity.imgid!=0 && !showingGrid) {

            int posOfImage = 0;

            ImagePagerAdapter imagePagerAdapter = (ImagePagerAdapter) viewPager.getAdapter();
            ArrayList<DetailsModel> dList = imagePagerAdapter.getDetailsModel();

            for (int i=0; i< dList.size();i++)
            {
                if(ZoomActivity.imgid==dList.get(i).getId())
                {
                    posOfImage=i;
                }
            }

            viewPager.setCurrentItem(posOfImage,true);


        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown so it cannot unlock rotation or open the landscape screen while this
        // activity is paused. onResume always creates the timer first.
        resumeTimer.cancel();
    }

    /**
     * A zoom result under the matching request code moves the pager to the photo whose id comes
     * back in "img_id". The default is 0, and an unmatched id sends the pager to page 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == POSITION_SELECTED_ZOOM_ITEM_VIEW) {
            if(resultCode == ZoomActivity.POSITION_SELECTED_ZOOM) {
                int posOfImage = 0;
                int imageId = data.getIntExtra("img_id", 0);
                ImagePagerAdapter imagePagerAdapter = (ImagePagerAdapter) viewPager.getAdapter();
                ArrayList<DetailsModel> dList = imagePagerAdapter.getDetailsModel();

                for (int i=0; i< dList.size();i++)
                {
                    if(imageId==dList.get(i).getId())
                    {
                        posOfImage=i;
                    }
                }
                viewPager.setCurrentItem(posOfImage,true);
            }
        }
    }

    /**
     * Turns touches on the strip and on the activity into gesture callbacks. Only flings are acted
     * on.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener
    {

        GestureDetector gDetector;
        Context context;

        public MyGestureListener() {
            super();
        }

        public MyGestureListener(Context context) {
            this(context, null);
        }

        /**
         * When no detector is passed in, a new one is created with this object as its listener, so
         * onFling below receives its events.
         */
        public MyGestureListener(Context context, GestureDetector gestureDetector) {
            if (gestureDetector == null)
                gestureDetector = new GestureDetector(context, this);
            this.context = context;
            this.gDetector = gestureDetector;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.i("Velocity:", velocityX+" "+velocityY);
            // Any horizontal fling faster than 1 px/s in either direction syncs the pager. The 300
            // ms delay reads the strip's selection after the fling has had time to move it.
            if(velocityX > 1 || velocityX < -1){
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        int position = gallery.getSelectedItemPosition();
                        viewPager.setCurrentItem(position,true);
                    }
                }, 300);
            }
            // The superclass returns false, so the fling is not reported as consumed.
            return super.onFling(e1, e2, velocityX, velocityY);

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns the detector's answer, which decides whether the strip treats the touch as
            // consumed.
            return gDetector.onTouchEvent(event);

        }

        public GestureDetector getDetector() {
            return gDetector;
        }

    }

    /**
     * Shows a non-cancellable wait dialog, rebuilds and sorts the result list, picks the pager and
     * strip adapters for the active mode, and finds the start index. It then attaches both
     * adapters and closes the dialog.
     */
    private class PagerLoader extends AsyncTask<Void, Void, Void> {

        DetailsModel detailsModel;
        Dialog dialog;


        @Override
        protected void onPreExecute() {
            // Failures while setting up or showing the dialog are printed and do not stop the
            // load. onPostExecute dismisses it under the same guard.
            dialog = new Dialog(ImageDisplayScreenActivity.this);
            try {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch(Exception e) {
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
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        @Override
        protected Void doInBackground(Void... params) {

            // Rebuilt from detailsModelsSet on every load and sorted newest first, whatever mode
            // is active. The default branch indexes into this list by pager position.
            AppConstant.resultImagesList =new ArrayList(AppConstant.detailsModelsSet);
            try {
                // The comparator parses each photo's date/time with the pattern yyyy:MM:dd
                // HH:mm:ss and reverses the natural order, putting newer photos first. If either
                // value fails to parse, the pair is reported equal (0).
                Collections.sort(AppConstant.resultImagesList, new Comparator<DetailsModel>() {
                    public int compare(DetailsModel d1, DetailsModel d2) {
                        String pattern = "yyyy:MM:dd HH:mm:ss";
                        Date date1 = null;
                        Date date2 = null;
                        SimpleDateFormat inputFormat = new SimpleDateFormat(pattern);

                        try {
                            date1 = inputFormat.parse(d1.getDateTime());
                            date2 = inputFormat.parse(d2.getDateTime());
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
            } catch(Exception e){
                e.printStackTrace();
            }

            // Each branch pairs a prebuilt view list with its data list and searches for imgId,
            // stopping at the first match. The strip adapter gets the same data list, which keeps
            // strip and pager indices matched.
            if(AppConstant.lsTimeline)
            {
                collectionPagerAdapter = new ImagePagerAdapter(ImageDisplayScreenActivity.this, AppConstant.iVPMasterViewList,AppConstant.galleryImagesList,lat,lon,type,TIER,address);
                collectionAdapter = new ImageDisplayScreenGalleryAdapter(ImageDisplayScreenActivity.this, AppConstant.galleryImagesList,viewPager,true);

                for (int i = 0; i< AppConstant.galleryImagesList.size(); i++)
                {

                    detailsModel = AppConstant.galleryImagesList.get(i);


                    if(detailsModel.getId() == imgId)
                    {
                        posImageFound=i;
                        break;
                    }

                }

            }
            else if(AppConstant.lsLocationImages)
            {
                collectionPagerAdapter = new ImagePagerAdapter(ImageDisplayScreenActivity.this, AppConstant.ivArrayListLI, AppConstant.locationImagesList,lat,lon,type,TIER,address);
                collectionAdapter = new ImageDisplayScreenGalleryAdapter(ImageDisplayScreenActivity.this, AppConstant.locationImagesList,viewPager,true);

                for (int i = 0; i< AppConstant.locationImagesList.size(); i++)
                {

                    detailsModel = AppConstant.locationImagesList.get(i);


                    if(detailsModel.getId() == imgId)
                    {
                        posImageFound=i;
                        break;
                    }

                }

            }
            else if(AppConstant.lsHashtag)
            {
                collectionPagerAdapter = new ImagePagerAdapter(ImageDisplayScreenActivity.this, AppConstant.ivArrayListHT, AppConstant.dmListHashTag,lat,lon,type,TIER,address);
                collectionAdapter = new ImageDisplayScreenGalleryAdapter(ImageDisplayScreenActivity.this, AppConstant.dmListHashTag,viewPager,true);

                for (int i = 0; i< AppConstant.dmListHashTag.size(); i++)
                {

                    detailsModel = AppConstant.dmListHashTag.get(i);

                    if(detailsModel.getId() == imgId)
                    {
                        posImageFound=i;
                        break;
                    }

                }

            }
            else
            {
                collectionPagerAdapter = new ImagePagerAdapter(ImageDisplayScreenActivity.this, AppConstant.ivArrayList, AppConstant.resultImagesList,lat,lon,type,TIER,address);
                collectionAdapter = new ImageDisplayScreenGalleryAdapter(ImageDisplayScreenActivity.this, AppConstant.resultImagesList,viewPager,true);

                for (int i = 0; i< AppConstant.resultImagesList.size(); i++)
                {

                    detailsModel = AppConstant.resultImagesList.get(i);

                    if(detailsModel.getId() == imgId)
                    {
                        posImageFound=i;
                        break;
                    }

                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The pager and the strip are both placed on the found index so they open showing the
            // same photo.
            viewPager.setAdapter(collectionPagerAdapter);
            viewPager.setCurrentItem(posImageFound, true);


            gallery.setAdapter(collectionAdapter);
            gallery.setGravity(Gravity.FILL);
            gallery.setSelection(posImageFound);
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Records the selected strip index in the adapter's static field and redraws
                    // the strip so the selection is drawn from it.
                    ImageDisplayScreenGalleryAdapter.mSelectedItemCollection = position;
                    collectionAdapter.notifyDataSetChanged();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            try {
                dialog.dismiss();
            } catch(Exception e) {
                e.printStackTrace();
            }


            // A debug toast with the strip's item count and the gallery list size is shown only
            // when AppConstant.logTag is set.
            if(AppConstant.logTag)
                Toast.makeText(ImageDisplayScreenActivity.this, collectionAdapter.getCount()+" number of items in Collection\nTotal images in iQ_DB :"+AppConstant.galleryImagesList.size(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Finds the photo selected in the strip, re-sorts the gallery list newest first, and places
     * the grid on that photo. Tapping a grid cell opens the zoom screen.
     */
    private class LoadGrid extends AsyncTask< Void, Void, Void> {
        int imageId;

        @Override
        protected void onPreExecute() {
            // The strip position is read on the UI thread before the background sort. The photo's
            // id is taken from the active mode's list, with the same flag order as elsewhere.
            pos = gallery.getSelectedItemPosition();

            // A position outside the active list leaves imageId at 0, which then matches no
            // gallery photo in the usual case.
            if(AppConstant.lsTimeline){
                if(pos < AppConstant.galleryImagesList.size()) {
                    imageId = AppConstant.galleryImagesList.get(pos).getId();
                }
            }
            else if(AppConstant.lsLocationImages) {
                if(pos < AppConstant.locationImagesList.size()){
                    imageId = AppConstant.locationImagesList.get(pos).getId();
                }
            }
            else if(AppConstant.lsHashtag){
                if(pos < AppConstant.dmListHashTag.size()){
                    imageId = AppConstant.dmListHashTag.get(pos).getId();
                }
            }
            else {
                if(pos < AppConstant.resultImagesList.size()){
                    imageId = AppConstant.resultImagesList.get(pos).getId();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {


            try {
                // Uses the same newest-first comparator as PagerLoader. Here it is applied to the
                // shared gallery list, which the grid and the landscape gallery path both read.
                Collections.sort(AppConstant.galleryImagesList, new Comparator<DetailsModel>() {
                    public int compare(DetailsModel d1, DetailsModel d2) {
                        String pattern = "yyyy:MM:dd HH:mm:ss";
                        Date date1 = null;
                        Date date2 = null;
                        SimpleDateFormat inputFormat = new SimpleDateFormat(pattern);

                        try {
                            date1 = inputFormat.parse(d1.getDateTime());
                            date2 = inputFormat.parse(d2.getDateTime());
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
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Converts the id back into an index of the freshly sorted gallery list. When the id
            // is absent, pos keeps the strip position from onPreExecute.
            int i=0;
            for(DetailsModel d : AppConstant.galleryImagesList) {
                if(d.getId() == imageId){
                    pos = i;
                    break;
                }
                i=i+1;
            }
            // The adapter is given pos. The grid is also scrolled to it after attachment.
            gridAdapter = new GridAdapterImageDisplayGallery(getApplicationContext(), pos);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            gridImageDisplay.setAdapter(gridAdapter);
            gridImageDisplay.setSelection(pos);

            gridImageDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The photo id is read back from the cell's hidden id text. This path parses
                    // it with Integer.parseInt outside any try, so the text must be a plain
                    // integer.
                    TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                    int imgId = Integer.parseInt(tv_id.getText().toString());
                    // Starts as an empty DetailsModel and is replaced by the first gallery photo
                    // with the tapped id.
                    DetailsModel dModel = new DetailsModel();

                    for (DetailsModel detailsModel : AppConstant.galleryImagesList) {
                        if (detailsModel.getId() == imgId) {
                            dModel = detailsModel;
                            break;
                        }
                    }

                    if (dModel != null) {

                        try {
                            // Passes the photo's path, coordinates and id plus this screen's tier,
                            // type and address on to the zoom screen.
                            Intent i = new Intent(ImageDisplayScreenActivity.this, ZoomActivity.class);
                            i.putExtra("imp_path_for_zoom", dModel.getImage());
                            i.putExtra("lat", dModel.getLatitude());
                            i.putExtra("lon", dModel.getLongitude());
                            i.putExtra("imgid", dModel.getId());

                            i.putExtra("tier", TIER);
                            i.putExtra("type", type);
                            i.putExtra("addr", address);

                            i.putExtra("ivg", true);

                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Launched with startActivity rather than for a result, so this launch
                            // never reaches onActivityResult.
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }

    }


    /**
     * Loads the gallery list from the image database when it is empty and sorts it newest first.
     * It marks the first photo of each day and builds the grid adapter. It then starts
     * MasterGalleryLoader.
     */
    private class IfEmptyLoad extends AsyncTask< Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

                // Loading happens only for a non-null, empty list. A null list skips all of this,
                // leaving gridAdapter as it was.
                if(AppConstant.galleryImagesList != null && AppConstant.galleryImagesList.size() == 0){
                    ImageDBHelperIQ imageDBHelperIQ = new ImageDBHelperIQ(ImageDisplayScreenActivity.this);
                    AppConstant.galleryImagesList = imageDBHelperIQ.getAllImages();
                    imageDBHelperIQ.closeDB();
                    try {
                        Collections.sort(AppConstant.galleryImagesList, new Comparator<DetailsModel>() {
                            public int compare(DetailsModel d1, DetailsModel d2) {
                                String pattern = "yyyy:MM:dd HH:mm:ss";
                                Date date1 = null;
                                Date date2 = null;
                                SimpleDateFormat inputFormat = new SimpleDateFormat(pattern);

                                // A date/time that fails to parse, including a null one, falls
                                // back to the file's modification time in the same pattern. A
                                // second failure leaves the date null, and the pair is then
                                // treated as equal.
                                try {
                                    date1 = inputFormat.parse(d1.getDateTime());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        date1 = inputFormat.parse(getCreationDateTime(d1.getImage()));
                                    } catch (Exception e1){
                                        e1.printStackTrace();
                                    }

                                }

                                try {
                                    date2 = inputFormat.parse(d2.getDateTime());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        date2 = inputFormat.parse(getCreationDateTime(d2.getImage()));
                                    } catch (Exception e1){
                                        e1.printStackTrace();
                                    }

                                }

                                if (date1 != null && date2 != null) {
                                    return date2.compareTo(date1);
                                } else {
                                    return 0;
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Marks each photo whose day label differs from the previous photo's. ym
                    // starts as the first photo's label, so the loop marks the first photo false,
                    // and the line after the loop sets it true. Labels A, A, B, B, A give marks
                    // true, false, true, false, true.
                    if (AppConstant.galleryImagesList.size() > 0) {
                        String ym = parseDateToShort(AppConstant.galleryImagesList.get(0));
                        for (ListIterator<DetailsModel> it = AppConstant.galleryImagesList.listIterator(); it.hasNext(); ) {
                            DetailsModel mGridItem = it.next();
                            String nextDate = parseDateToShort(mGridItem);
                            if (!TextUtils.equals(ym, nextDate)) {
                                ym = nextDate;
                                mGridItem.setMark(true);
                            } else {
                                mGridItem.setMark(false);
                            }
                        }
                        AppConstant.galleryImagesList.get(0).setMark(true);
                    }
                    gridAdapter = new GridAdapterImageDisplayGallery(getApplicationContext(), pos);
                }

            return null;
        }

        /**
         * Reformats a photo's yyyy:MM:dd HH:mm:ss value into a long label with weekday, month, day
         * and year, in the default locale. A null value uses the file's time instead. A value that
         * fails to parse returns null, and TextUtils.equals treats two nulls as the same day.
         */
        public String parseDateToShort(DetailsModel detailsModel)  {
            String time = detailsModel.getDateTime();
            String inputPattern = "yyyy:MM:dd HH:mm:ss";
            String outputPattern = "EEEE MMMM d, yyyy";

            if(time == null){
                time = getCreationDateTime(detailsModel.getImage());
            }

            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

            Date date = null;

            String str = null;

            try {
                date = inputFormat.parse(time);
                str = outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return str;
        }

        /**
         * The grid adapter is attached only if it was built. MasterGalleryLoader starts in either
         * case.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if(gridAdapter != null) {
                gridImageDisplay.setAdapter(gridAdapter);

            }
            MasterGalleryLoader masterGalleryLoader = new MasterGalleryLoader(ImageDisplayScreenActivity.this, false);
            masterGalleryLoader.execute();
        }

        /**
         * Formats the file's last-modified time with the same yyyy:MM:dd HH:mm:ss pattern. A
         * missing file is not an error here: lastModified returns 0, which formats as the epoch.
         * An exception, such as a null path, falls back to the current time.
         */
        private String getCreationDateTime(String path){
            String time;
            String inputPattern = "yyyy:MM:dd HH:mm:ss";

            DateFormat dateFormat = new SimpleDateFormat(inputPattern);
            try {
                File file = new File(path);
                Date lastModDate = new Date(file.lastModified());
                time = dateFormat.format(lastModDate);
            } catch(Exception e){
                e.printStackTrace();
                Calendar c = Calendar.getInstance();
                time = dateFormat.format(c.getTime());
            }
            return time;
        }
    }
}
