/*
 * Shows the images stored on the device around a searched place, a saved location or a set of
 * hashtags, grouped into distance tiers and opened one tier at a time. onCreate calls init, which
 * starts LoadAddressToTextView to fill the address label and FetchImagesAndSetAdapter to query
 * ImageDBHelperIQ. For POI, Region and Country searches that task sorts every image into
 * cumulative distance tiers and picks the nearest tier that has any. Its onPostExecute starts
 * SetGridAdapter, which groups the tier's new images by day, and that task then starts
 * PrepareAllGrid, which logs a recent search and runs ExpandableGalleryLoader. The static TIRE and
 * the lists in AppConstant carry the current tier and image list between these tasks, showMore
 * (which steps TIRE outward on request) and the landscape screen, which gets the same tier, type
 * and address on rotation.
 */
package com.welmelin.iQ.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmelin.iQ.DefaultExceptionHandler;
import com.welmelin.iQ.Loader.ExpandableGalleryLoader;
import com.welmelin.iQ.Loader.FavAdressStoreUpdate;
import com.welmelin.iQ.Loader.PreparePagerImageDisplay;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.Connectivity;
import com.welmelin.iQ.Utils.DatabaseHelperIQ;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.GeoLocModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.Utils.PointF;
import com.welmelin.iQ.Utils.RecentSearchModel;
import com.welmelin.iQ.Utils.VerifiedAddress;
import com.welmelin.iQ.landscape.LandScapeSearchActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import me.shkschneider.runtimepermissionscompat.RuntimePermissionsCompat;

/**
 * The intent's tag picks the mode. hash shows hashtag results, saloc searches a small radius and
 * widens it when nothing is found, la starts with an active star, and sa and any other tag start
 * with an inactive one. The star click updates a favourite for la and creates one for sa. The type
 * extra, held in addr_type, picks the tier table: POI uses the eleven RADIUS_TIER bounds, while
 * Region and Country use the fourteen R_RADIUS_TIER bounds.
 */
public class ResultsActivity extends Activity {

	Button btnSaveAddImages;
	Button btnShowMore;
	/**
	 * Created in onResume and cancelled in onPause; the lifecycle always calls onResume before
	 * onPause, so the cancel finds it set.
	 */
	CountDownTimer resumeTimer;
	DatabaseHelperIQ dbIq;

	VerifiedAddress verifiedAddress;
	/**
	 * The searched point; FetchImagesAndSetAdapter measures every image's distance from here to
	 * choose its tier. Set in init from the lat and lng extras.
	 */
	Location loc2;
	double distanceCurrent, distancePrev;
	DetailsModel detailsModel;
	/**
	 * Current tier, counted from 1. It is static, so its value outlives this activity instance and
	 * is shared with any other instance in the process. setTier and setTierPOI overwrite it,
	 * showMore advances it, and it is passed to the landscape screen and to saved favourites.
	 */
	private static int TIRE = 1;
	/**
	 * Reset to 1 by SetGridAdapter when a run finds no new images.
	 */
	private static int section = 1;
	/**
	 * Request code checked in onActivityResult; a result code of 23 for it closes this screen as
	 * well.
	 */
	int IMG_DISPLAY = 20;
	/**
	 * Outer bounds in metres of the eleven POI tiers, matching the metres returned by
	 * Location.distanceTo. An image at distance d goes to the first tier whose bound is at least
	 * d: 500 falls between 402.336 and 804.672 and lands in tier 3. RADIUS_TIER_11 also sizes the
	 * query box for POI, Region and Country. RADIUS_TIER_1 and RADIUS_TIER_2 size the saloc search
	 * and the POI popup check.
	 */
	private static double RADIUS_TIER_1 = 160.934;
	private static double RADIUS_TIER_2 = 402.336;
	private static double RADIUS_TIER_3 = 804.672;
	private static double RADIUS_TIER_4 = 1207.008;
	private static double RADIUS_TIER_5 = 1609.34;
	private static double RADIUS_TIER_6 = 3218.69;
	private static double RADIUS_TIER_7 = 4828.03;
	private static double RADIUS_TIER_8 = 6437.38;
	private static double RADIUS_TIER_9 = 8046.72;
	private static double RADIUS_TIER_10 = 16093.4;
	private static double RADIUS_TIER_11 = 321869.0;

	/**
	 * Outer bounds in metres of the fourteen Region and Country tiers, used the same way: 9000
	 * falls between 8046.72 and 16093.4 and lands in tier 3. The first bound equals RADIUS_TIER_1
	 * and the last equals RADIUS_TIER_11, so the one query box covers every tier.
	 */
	private static double R_RADIUS_TIER_1 = 160.934;
	private static double R_RADIUS_TIER_2 = 8046.72;
	private static double R_RADIUS_TIER_3 = 16093.4;
	private static double R_RADIUS_TIER_4 = 32186.8;
	private static double R_RADIUS_TIER_5 = 48280.2;
	private static double R_RADIUS_TIER_6 = 64373.6;
	private static double R_RADIUS_TIER_7 = 80467.0;
	private static double R_RADIUS_TIER_8 = 96560.4;
	private static double R_RADIUS_TIER_9 = 112653.8;
	private static double R_RADIUS_TIER_10 = 128747.2;
	private static double R_RADIUS_TIER_11 = 144840.6;
	private static double R_RADIUS_TIER_12 = 160934.0;
	private static double R_RADIUS_TIER_13 = 241401.0;
	private static double R_RADIUS_TIER_14 = 321869.0;

	/**
	 * One list per Region or Country tier. Bucketing first fills each with a single ring of
	 * distances. mergeDetailsModelArrayList then makes each hold its ring plus all inner rings, so
	 * tier n lists everything within R_RADIUS_TIER_n that the query returned.
	 */
	ArrayList<DetailsModel> detailsModelsArrayListTier1 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTier2 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTier3 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTier4 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTier5 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTier6 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTier7 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTier8 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTier9 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTier10 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTier11 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTier12 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTier13 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTier14 = new ArrayList<DetailsModel>();

	// POI
	ArrayList<DetailsModel> detailsModelsArrayListTierPOI1 = new ArrayList<DetailsModel>();
	/**
	 * Same scheme for the eleven POI tiers, filled from the RADIUS_TIER rings and made cumulative
	 * by mergeDetailsModelArrayListPOI.
	 */
	ArrayList<DetailsModel> detailsModelsArrayListTierPOI2 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTierPOI3 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTierPOI4 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTierPOI5 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTierPOI6 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTierPOI7 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTierPOI8 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTierPOI9 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTierPOI10 = new ArrayList<DetailsModel>();
	ArrayList<DetailsModel> detailsModelsArrayListTierPOI11 = new ArrayList<DetailsModel>();

	/**
	 * Extras read in init. The coordinates stay strings and are parsed with Double.parseDouble at
	 * each use, so a missing value throws wherever it is parsed.
	 */
	String address, latitute, longitude, searchtext, tag;
	LinearLayout ll_expandable_container;

	ScrollView mScrollView;

	/**
	 * Up to the first four image paths of the chosen tier. setTier and setTierPOI rebuild it and
	 * write it to the saved search when it holds four.
	 */
	ArrayList<String> imgList;
	TextView locationTextView;
	/**
	 * First four result images for the favourite record; slots beyond the available count hold the
	 * text no image.
	 */
	String[] fourImageString = new String[4];

	/**
	 * Star counter. It starts at 12, setStar drops it to 0 for tags other than la, saloc and hash,
	 * saving resets it to 0, and each tier advance in showMore adds 1. A nonzero value shows the
	 * active star and lets setTier and setTierPOI write the tier's first four images back to the
	 * saved search.
	 */
	int currentFavAddress = 12;

	Typeface myTypeface;

	boolean maxReachTag = false;

	// For Hashtags
	Button locBtn;
	/**
	 * Comma-joined hashtags built in init; shown in the header and passed to
	 * ExpandableGalleryLoader.
	 */
	String strHash = "";
	/**
	 * Tier extra as text, 0 by default. Any other value overrides the nearest non-empty tier that
	 * FetchImagesAndSetAdapter would pick, and it is stored with the recent search.
	 */
	String TierFetch;
	TextView tvLocation;

	// For displaying the number of images NORMAL
	boolean numberOfImageTag = false;

	// For displaying the number of images POI
	boolean numberOfImagePOI = false;

	private String TAG = "ResultActivity";

	// Parallel Loading
	FetchImagesAndSetAdapter fetchImagesAndSetAdapter;
	LoadAddressToTextView loadAddressToTextView;
	PrepareAllGrid prepareAllGrid;
	SetGridAdapter setGridAdapter;
	PreparePagerImageDisplay preparePagerImageDisplay;
	/**
	 * Day headers already seen in the current SetGridAdapter run; sectionList keeps them in
	 * first-seen order. Both are reset at the start of each run.
	 */
	private Set<String> sectionMap = new HashSet<String>();
	private ArrayList<String> sectionList = new ArrayList<String>();
	/**
	 * Headers and their image groups are built by SetGridAdapter on a worker thread and read by
	 * PrepareAllGrid when it builds the loader. Each run replaces both with new objects.
	 */
	private List<String> listDataHeader;
	private HashMap<String, List<DetailsModel>> listDataChild;

	/**
	 * While true, the saloc branch of FetchImagesAndSetAdapter waits in a loop. It is cleared when
	 * getImagesForNearMe finds images, when getImagesForNearMeAfter5mile ends, or when the user
	 * answers No. volatile makes the UI thread's write visible to the waiting worker.
	 */
	volatile boolean finishPopup = true;
	boolean recentSearchTag;

	/**
	 * Lets PrepareAllGrid check the nearby image count, and perhaps show a popup, only on its
	 * first run; later runs from showMore load straight away.
	 */
	boolean tagPOIPopup = true;
	boolean tagREGIONPopup = true;

	/**
	 * Reassigned by each query that opens the image database; onDestroy closes whichever instance
	 * was assigned last.
	 */
	ImageDBHelperIQ imageDBHelperIQ;
	ArrayList<DetailsModel> allDBImagesList;
	/**
	 * Built by PrepareAllGrid, then executed by it or by a popup button; each PrepareAllGrid run
	 * replaces it.
	 */
	ExpandableGalleryLoader loadExpandableElements;

	private Cursor imagecursor;
	/**
	 * Sets the tag flag, installs the app's crash handler when the shared flag asks for it,
	 * requests permissions and inflates the layout. If the screen is already landscape, it clears
	 * AppConstant.detailsModelsSet and starts the landscape screen with the tier, type and
	 * address. It still runs init, so this screen also loads its results.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		recentSearchTag = true;
		super.onCreate(savedInstanceState);
		if (AppConstant.flagUncoughtException) {
			Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(
					ResultsActivity.this));
		}
		// The permission requests do not block; layout and loading go on whether or not they are
		// granted.
		allPermission();

		setContentView(R.layout.activity_result);
		int orientation = ResultsActivity.this.getResources()
				.getConfiguration().orientation;
		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			AppConstant.detailsModelsSet.clear();// flush the set of images

			Intent i = new Intent(ResultsActivity.this,
					LandScapeSearchActivity.class);
			i.putExtra("tier", TIRE);
			i.putExtra("type", getIntent().getStringExtra("type"));
			i.putExtra("addr", getIntent().getStringExtra("address"));
			i.putExtra("results", true);
			ResultsActivity.this.startActivity(i);
		}

		// Must load before init, which applies it to btnShowMore.
		myTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/josefinsans_regular.ttf");
		init();

		AppConstant.hinttoRotate = true;
	}

	/**
	 * Reads the extras, fills the header, builds the VerifiedAddress used by the star button and
	 * starts the image fetch. getIntent().getExtras() must be non-null, or the first read throws.
	 */
	private void init() {
		// Initialize elements of layout activity_result.xml

		btnSaveAddImages = (Button) findViewById(R.id.btnSaveAddImages);
		btnShowMore = (Button) findViewById(R.id.btnShowMore);
		locationTextView = (TextView) findViewById(R.id.locationTextView);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		ll_expandable_container = (LinearLayout) findViewById(R.id.ll_expandable_container);

		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		btnShowMore.setTypeface(myTypeface);

		// get the data from previous activity
		searchtext = getIntent().getExtras().getString("search");
		nearest_dist = getIntent().getExtras().getString("nearest_img");
		address = getIntent().getExtras().getString("address");
		latitute = getIntent().getExtras().getString("lat");
		longitude = getIntent().getExtras().getString("lng");
		// tag, tier and type have defaults, so later equals calls on them never meet null; search,
		// address, lat and lng may be null.
		tag = getIntent().getExtras().getString("tag", "");
		TierFetch = getIntent().getExtras().getString("tier", "0");
		addr_type = getIntent().getExtras().getString("type", "");
		recentSearchText = searchtext;

		AppConstant.popupResult = true;

		// For the tags x and y, the loop builds x, y, with a trailing comma and space. trim drops
		// the space and the check below drops the comma, leaving x, y.
		if (tag.equals("hash")) {
			hashArrayList = getIntent().getStringArrayListExtra("hashList");
			if (hashArrayList != null && hashArrayList.size() > 0) {
				for (int k = 0; k < hashArrayList.size(); k++) {

					strHash = strHash.concat(hashArrayList.get(k) + ", ");
				}
				strHash = strHash.trim();
				if (strHash.endsWith(",")) {
					strHash = (String) strHash.subSequence(0, strHash.length() - 1);
				}
				locationTextView.setText(strHash);
			}
		} else {
			// Non-hash results fill the header from the geo cache or Geocoder off the UI thread.
			// Parsing the coordinates here throws if either extra is missing.
			loadAddressToTextView = new LoadAddressToTextView(
					getApplicationContext(), locationTextView, Double
							.parseDouble(latitute), Double
							.parseDouble(longitude));
			loadAddressToTextView.execute();
		}

		// Initialize location loc1
		Location loc1 = new Location("CurrentLoc");
		loc1.setLatitude(AppConstant.lat);
		loc1.setLongitude(AppConstant.lon);

		// Initialize location loc2
		loc2 = new Location("B");
		// Double.parseDouble throws NullPointerException on a missing coordinate; the catch leaves
		// loc2 at the 0, 0 that a new Location holds.
		try {
			loc2.setLatitude(Double.parseDouble(latitute));
			loc2.setLongitude(Double.parseDouble(longitude));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// get current date & time
		Calendar c = Calendar.getInstance();
		// Timestamp stored with the favourite record, formatted in the device's default locale.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formattedDate = df.format(c.getTime());

		verifiedAddress = new VerifiedAddress();

		// populate the verifiedAddress
		verifiedAddress.setKEY_ID("");
		verifiedAddress.setKEY_Address(address);
		verifiedAddress.setKEY_Latitude(latitute);
		verifiedAddress.setKEY_Longitude(longitude);
		verifiedAddress.setKEY_dt(formattedDate);
		verifiedAddress.setKEY_Search_Text(searchtext);

		if (tag.equals("saloc")) {
			// saloc runs without the progress dialog, since its search may raise its own Yes or No
			// popup; every other tag shows the dialog.
			fetchImagesAndSetAdapter = new FetchImagesAndSetAdapter(false);
		} else {
			fetchImagesAndSetAdapter = new FetchImagesAndSetAdapter(true);
		}
		fetchImagesAndSetAdapter.execute();

		// set the star state
		setStar();
		// Cleared so that onConfigurationChanged keeps this screen in portrait until something
		// sets it again.
		AppConstant.expandable_loaded_portrait = false;
	}

	/**
	 * check for star state
	 */
	private void setStar() {
		// saloc hides both buttons and shows the short location label. hash hides both and puts
		// the hash icon on locBtn. la shows the active star. Every other tag shows the inactive
		// star and sets the counter to 0, so setTier writes nothing back.
		if (tag.equals("la")) {
			btnSaveAddImages.setBackgroundResource(R.drawable.star_act);
		} else if (tag.equals("saloc")) {
			btnSaveAddImages.setVisibility(View.GONE);
			btnShowMore.setVisibility(View.GONE);
			tvLocation.setVisibility(View.VISIBLE);
		} else if (tag.equals("hash")) {
			btnSaveAddImages.setVisibility(View.GONE);
			locBtn = (Button) findViewById(R.id.locBtn);
			locBtn.setBackgroundResource(R.drawable.hash);
			btnShowMore.setVisibility(View.GONE);
		} else {
			btnSaveAddImages.setBackgroundResource(R.drawable.star_inact);
			currentFavAddress = 0;
		}
	}

	String nearest_dist;
	String addr_type, recentSearchText;

	/**
	 * Dispatches clicks by view id. Home and back both cancel the pager task before finishing,
	 * inside a try, so a null or failed cancel still lets finish run.
	 */
	public void onClickResultActivity(View view) {
		switch (view.getId()) {

			case R.id.btnShowMore:
				showMore();
				break;

			case R.id.btnHomeIcon:
				try {
					preparePagerImageDisplay.cancel(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
				break;

			case R.id.btnHistory:
				// show recent history
				Intent intent = new Intent(getApplicationContext(), RecentSearchsActivity.class);
				startActivity(intent);
				break;

			case R.id.btnSaveAddImages:

				// Copies the first images of AppConstant.resultImagesList into the favourite
				// record: with two images the slots become image 0, image 1, no image, no image.
				// With no images, the record keeps its earlier image fields and, for la, the star
				// keeps its state.
				verifiedAddress.setType(addr_type);// for adding type
				if (AppConstant.resultImagesList.size() > 0) {
					if (fourImageString != null) {
						if (AppConstant.resultImagesList.size() < 4) {
							int x = AppConstant.resultImagesList.size();
							for (int k = 0; k < x; k++) {
								fourImageString[k] = AppConstant.resultImagesList
										.get(k).getImage();
							}
							for (int i = x; i < 4; i++) {
								fourImageString[i] = "no image";
							}
						} else {
							fourImageString[0] = AppConstant.resultImagesList
									.get(0).getImage();
							fourImageString[1] = AppConstant.resultImagesList
									.get(1).getImage();
							fourImageString[2] = AppConstant.resultImagesList
									.get(2).getImage();
							fourImageString[3] = AppConstant.resultImagesList
									.get(3).getImage();
						}

						verifiedAddress.setKEY_Image_One(fourImageString[0]);
						verifiedAddress.setKEY_Image_Two(fourImageString[1]);
						verifiedAddress.setKEY_Image_Three(fourImageString[2]);
						verifiedAddress.setKEY_Image_Four(fourImageString[3]);

					}
					try {
						// The tier is stored as text together with the total result count; the
						// catch keeps a failure here from stopping the save below.
						verifiedAddress.setTIRE(TIRE + "");
						verifiedAddress.setKEY_ImgCount(AppConstant.resultImagesList.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
					btnSaveAddImages.setBackgroundResource(R.drawable.star_inact);
					currentFavAddress = 0;
				}

				// save or update address with images
				if (tag.equals("la")) {
					// la passes false and the nearest-image distance to FavAdressStoreUpdate; sa
					// below passes true and null. Any other tag saves nothing.
					FavAdressStoreUpdate fav = new FavAdressStoreUpdate(
							getApplicationContext(), verifiedAddress, false, nearest_dist);
					fav.execute();
				}
				// save address with images
				else if (tag.equals("sa")) {
					FavAdressStoreUpdate fav = new FavAdressStoreUpdate(
							getApplicationContext(), verifiedAddress, true, null);
					fav.execute();
					btnSaveAddImages.setBackgroundResource(R.drawable.star_inact);
					currentFavAddress = 0;
				}
				break;

			case R.id.btnSetting:

				// call open setting pop-up
				SettingsPopupCustom cdd = new SettingsPopupCustom(ResultsActivity.this);
				cdd.show();
				break;

			case R.id.back_btn:
				// for stop the running thread
				try {
					if (preparePagerImageDisplay != null) {
						preparePagerImageDisplay.cancel(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
				break;
		}
	}

	/**
	 * Holds portrait for 2 seconds after resume, then hands control back to the sensor. The
	 * CountDownTimer is used only as a delay; its ticks do nothing. A pause before then cancels it.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		resumeTimer = new CountDownTimer(2000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				int orientation = ResultsActivity.this.getResources()
						.getConfiguration().orientation;
				// After the lock is lifted, a device already held sideways goes straight to the
				// landscape screen with the current tier, type and address.
				if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
					Intent i = new Intent(ResultsActivity.this,
							LandScapeSearchActivity.class);
					i.putExtra("tier", TIRE);
					i.putExtra("type", addr_type);
					i.putExtra("addr", address);
					i.putExtra("results", true);
					ResultsActivity.this.startActivity(i);
				}
			}
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the pending unlock, so it cannot start the landscape screen while this one is
		// paused.
		resumeTimer.cancel();
	}

	/**
	 * Acts only on a change to landscape. Non-hash results move to the landscape screen once the
	 * gallery has loaded and no popup is open, and hash results move whenever no popup is open.
	 * Otherwise portrait is forced for three seconds and then the sensor decides again, so a later
	 * turn can retry.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (!tag.equals("hash")) {
				if (AppConstant.expandable_loaded_portrait && !AppConstant.popupFlag) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					// go to landscape mode
					Intent i = new Intent(ResultsActivity.this,
							LandScapeSearchActivity.class);
					i.putExtra("tier", TIRE);
					i.putExtra("type", addr_type);
					i.putExtra("addr", address);
					i.putExtra("results", true);
					startActivity(i);
					// Counts each hand-off to the landscape screen in shared state.
					AppConstant.rotationCount++;
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					new CountDownTimer(3000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {

						}

						@Override
						public void onFinish() {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
					}.start();
				}

			} else if (!AppConstant.popupFlag) {
				// hash results go to landscape mode when no pop-up is open
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				// Hash results pass nongeotag and results but no tier, type or address.
				Intent i = new Intent(ResultsActivity.this,
						LandScapeSearchActivity.class);
				i.putExtra("nongeotag", true);
				i.putExtra("results", true);

				ResultsActivity.this.startActivity(i);
				AppConstant.rotationCount++;
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				new CountDownTimer(3000, 1000) {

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
	 * Opens the next batch of results below the current ones. For POI, and for Region or Country,
	 * it first shows the rest of a capped tier. It then steps TIRE outward one tier at a time,
	 * skipping empty rings by calling itself, until the last tier, where it only shows a toast.
	 * Other types only scroll. The scroll is posted, so it runs after this method has added any
	 * new section.
	 */
	private void showMore() {
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

		if (addr_type.equals("POI")) {
			// Set when the first view of this tier was capped by getNumberTodisplayPOI. The flag
			// is cleared and a new section shows, uncapped, this tier's images not yet in
			// AppConstant.detailsModelsSet. TIRE moves on only after execute has taken the old
			// value.
			if (numberOfImagePOI) {
				numberOfImagePOI = false;
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View viewExpandable = inflater.inflate(R.layout.expandable_item2, null);
				ll_expandable_container.addView(viewExpandable);
				LinearLayout ll_expandable_container = (LinearLayout) viewExpandable
						.findViewById(R.id.ll_expandable_container);
				setGridAdapter = new SetGridAdapter(-1, ll_expandable_container, false, viewExpandable);
				setGridAdapter.execute(TIRE);
				TIRE++;
			} else {
				// Eleven POI tiers. The running grid task is cancelled, the tier advances, and
				// only the ring added by the new tier is drawn; more is set so that SetGridAdapter
				// keeps just the new images.
				if (TIRE < 11) {
					if (setGridAdapter != null)
						setGridAdapter.cancel(true);
					TIRE++;
					// For the tags that start at 0, the first advance makes the counter nonzero.
					// The star turns active and setTierPOI starts writing the tier's images to the
					// saved search.
					currentFavAddress++;

					if (currentFavAddress == 0) {
						btnSaveAddImages.setBackgroundResource(R.drawable.star_inact);
					} else {
						btnSaveAddImages.setBackgroundResource(R.drawable.star_act);
					}

					// An empty ring skips on by recursion. From tier 2, with rings 3 and 4 empty
					// and ring 5 holding images, the calls pass through 3 and 4 and draw ring 5.
					// Recursion stops once TIRE reaches 11.
					if (getCountFromTierPOI(TIRE) > 0) {

						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View viewExpandable = inflater.inflate(R.layout.expandable_item2, null);
						ll_expandable_container.addView(viewExpandable);
						LinearLayout ll_expandable_container = (LinearLayout) viewExpandable
								.findViewById(R.id.ll_expandable_container);

						setGridAdapter = new SetGridAdapter(-1,
								ll_expandable_container, true, viewExpandable);
						setGridAdapter.execute(TIRE);
					} else {
						Log.i(TAG, "Recursive Call for tier for POI:" + TIRE);
						showMore();
					}

				} else {
					if (maxReachTag) {
						maxReachTag = true;
						int t = 0;
						try {
							t = Integer.parseInt(TierFetch);
						} catch (Exception e) {
							Log.i("Log:", "Tier fetch is getting null");
						}
						if (tag.equals("sa") && t == 10) {

							setGridAdapter = new SetGridAdapter(-1,
									ll_expandable_container, false, null);
							setGridAdapter.execute(TIRE);
						} else {
							if (getCountFromTierPOI(TIRE) > 0) {
								LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View viewExpandable = inflater.inflate(
										R.layout.expandable_item2, null);
								ll_expandable_container.addView(viewExpandable);
								LinearLayout ll_expandable_container = (LinearLayout) viewExpandable
										.findViewById(R.id.ll_expandable_container);

								setGridAdapter = new SetGridAdapter(-1,
										ll_expandable_container, true, viewExpandable);
								setGridAdapter.execute(TIRE);

							}
						}
						TIRE++;
					}
					// Shown each time the user asks for more once the last tier has been reached.
					Toast.makeText(getApplicationContext(),
							getString(R.string.reached_max_radius),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		if (addr_type.equals("Region") || addr_type.equals("Country")) {

			// Same first step as the POI branch, using the flag set by getNumberTodisplay.
			if (numberOfImageTag) {
				numberOfImageTag = false;
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View viewExpandable = inflater.inflate(R.layout.expandable_item2, null);
				ll_expandable_container.addView(viewExpandable);
				LinearLayout ll_expandable_container = (LinearLayout) viewExpandable
						.findViewById(R.id.ll_expandable_container);
				setGridAdapter = new SetGridAdapter(-1, ll_expandable_container,
						false, viewExpandable);
				setGridAdapter.execute(TIRE);
				TIRE++;
			} else {
				// Fourteen Region or Country tiers, advanced and skipped the same way as the POI
				// tiers, with rings counted by getCountFromTier.
				if (TIRE < 14) {
					if (setGridAdapter != null)
						setGridAdapter.cancel(true);
					TIRE++;
					currentFavAddress++;
					if (currentFavAddress == 0) {
						btnSaveAddImages.setBackgroundResource(R.drawable.star_inact);
					} else {
						btnSaveAddImages.setBackgroundResource(R.drawable.star_act);
					}
					if (getCountFromTier(TIRE) > 0) {

						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View viewExpandable = inflater.inflate(R.layout.expandable_item2, null);
						ll_expandable_container.addView(viewExpandable);
						LinearLayout ll_expandable_container = (LinearLayout) viewExpandable
								.findViewById(R.id.ll_expandable_container);
						setGridAdapter = new SetGridAdapter(-1,
								ll_expandable_container, true, viewExpandable);
						setGridAdapter.execute(TIRE);
					} else {
						Log.i(TAG, "Recursive Call for tier for POI:" + TIRE);
						showMore();
					}

				} else {
					if (maxReachTag) {
						maxReachTag = true;
						int t = 0;
						try {
							t = Integer.parseInt(TierFetch);
						} catch (Exception e) {
							Log.i("Log:", "Tier fetch is getting null");
						}
						if (tag.equals("sa") && t == 14) {
							setGridAdapter = new SetGridAdapter(-1, ll_expandable_container,
									false, null);
							setGridAdapter.execute(TIRE);
						} else {
							if (getCountFromTier(TIRE) > 0) {
								LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View viewExpandable = inflater.inflate(R.layout.expandable_item2, null);
								ll_expandable_container.addView(viewExpandable);
								LinearLayout ll_expandable_container = (LinearLayout) viewExpandable
										.findViewById(R.id.ll_expandable_container);

								setGridAdapter = new SetGridAdapter(-1,
										ll_expandable_container, true, viewExpandable);
								setGridAdapter.execute(TIRE);
							}
						}
						TIRE++;

					}
					Toast.makeText(getApplicationContext(),
							getString(R.string.reached_max_radius),
							Toast.LENGTH_SHORT).show();
				}
			}


		}
	}

	// to merge the arrayList with lower tier details model
	private void mergeDetailsModelArrayList() {
		// Each addAll reads the list that the line above has just merged, so after the chain tier
		// n holds rings 1 to n, with its own ring first. With rings of 2, 0 and 3 images, tiers 1,
		// 2 and 3 end with 2, 2 and 5. It must run once per bucketing, because a second pass would
		// add the inner images again.
		detailsModelsArrayListTier2
				.addAll(detailsModelsArrayListTier1);
		detailsModelsArrayListTier3
				.addAll(detailsModelsArrayListTier2);
		detailsModelsArrayListTier4
				.addAll(detailsModelsArrayListTier3);
		detailsModelsArrayListTier5
				.addAll(detailsModelsArrayListTier4);
		detailsModelsArrayListTier6
				.addAll(detailsModelsArrayListTier5);
		detailsModelsArrayListTier7
				.addAll(detailsModelsArrayListTier6);
		detailsModelsArrayListTier8
				.addAll(detailsModelsArrayListTier7);
		detailsModelsArrayListTier9
				.addAll(detailsModelsArrayListTier8);
		detailsModelsArrayListTier10
				.addAll(detailsModelsArrayListTier9);
		detailsModelsArrayListTier11
				.addAll(detailsModelsArrayListTier10);

		detailsModelsArrayListTier12.addAll(detailsModelsArrayListTier11);
		detailsModelsArrayListTier13.addAll(detailsModelsArrayListTier12);
		detailsModelsArrayListTier14.addAll(detailsModelsArrayListTier13);

	}

	// To show additional images related to the location for region
	private void setTier(int t) {
		// Makes tier t's cumulative list the shared AppConstant.detailsModelsArrayList, sets TIRE
		// to t and collects up to four of its image paths. A t outside 1 to 14 leaves the shared
		// list as it was and imgList empty. It runs on the worker threads of
		// FetchImagesAndSetAdapter and SetGridAdapter, so the database update below stays off the
		// UI thread.
		imgList = new ArrayList<String>();
		TIRE = t;

		switch (t) {
			case 1:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTier1;
				//Populate 4 images in the list
				for (int j = 0; j < detailsModelsArrayListTier1.size() && j < 4; j++) {
					imgList.add(detailsModelsArrayListTier1.get(j).getImage());
				}
				break;

			case 2:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTier2;
				for (int j = 0; j < detailsModelsArrayListTier2.size() && j < 4; j++) {
					imgList.add(detailsModelsArrayListTier2.get(j).getImage());
				}
				break;
			case 3:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTier3;
				for (int j = 0; j < detailsModelsArrayListTier3.size() && j < 4; j++) {
					imgList.add(detailsModelsArrayListTier3.get(j).getImage());
				}
				break;
			case 4:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTier4;
				for (int j = 0; j < detailsModelsArrayListTier4.size() && j < 4; j++) {
					imgList.add(detailsModelsArrayListTier4.get(j).getImage());
				}
				break;
			case 5:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTier5;

				for (int j = 0; j < detailsModelsArrayListTier5.size() && j < 4; j++) {
					imgList.add(detailsModelsArrayListTier5.get(j).getImage());
				}
				break;
			case 6:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTier6;

				for (int j = 0; j < detailsModelsArrayListTier6.size() && j < 4; j++) {
					imgList.add(detailsModelsArrayListTier6.get(j).getImage());
				}
				break;
			case 7:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTier7;
				for (int j = 0; j < detailsModelsArrayListTier7.size() && j < 4; j++) {
					imgList.add(detailsModelsArrayListTier7.get(j).getImage());
				}
				break;
			case 8:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTier8;
				for (int j = 0; j < detailsModelsArrayListTier8.size() && j < 4; j++) {
					imgList.add(detailsModelsArrayListTier8.get(j).getImage());
				}
				break;
			case 9:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTier9;
				for (int j = 0; j < detailsModelsArrayListTier9.size() && j < 4; j++) {
					imgList.add(detailsModelsArrayListTier9.get(j).getImage());
				}
				break;
			case 10:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTier10;
				for (int j = 0; j < detailsModelsArrayListTier10.size() && j < 4; j++) {
					imgList.add(detailsModelsArrayListTier10.get(j).getImage());
				}

				break;
			case 11:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTier11;
				for (int j = 0; j < detailsModelsArrayListTier11.size() && j < 4; j++) {
					imgList.add(detailsModelsArrayListTier11.get(j).getImage());
				}
				break;
			case 12:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTier12;
				for (int j = 0; j < detailsModelsArrayListTier12.size() && j < 4; j++) {
					imgList.add(detailsModelsArrayListTier12.get(j).getImage());
				}

				break;
			case 13:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTier13;
				for (int j = 0; j < detailsModelsArrayListTier13.size() && j < 4; j++) {
					imgList.add(detailsModelsArrayListTier13.get(j).getImage());
				}
				break;

			case 14:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTier14;
				for (int j = 0; j < detailsModelsArrayListTier14.size() && j < 4; j++) {
					imgList.add(detailsModelsArrayListTier14.get(j).getImage());
				}
				break;

		}

		// The saved search gets the tier's first four images only when the counter is nonzero, the
		// tag is not saloc and the tier has at least four images; a tier with three images writes
		// nothing.
		if (!tag.equals("saloc")) {
			if (currentFavAddress != 0) {
				if (imgList != null) {
					if (imgList.size() >= 4) {
						//update the images of the search saved as a favorite
						dbIq = new DatabaseHelperIQ(ResultsActivity.this);
						// Rows are matched by the search text; the number of rows changed is only
						// logged.
						int k = dbIq.updateImages(searchtext, imgList);
						dbIq.closeDB();
						Log.i("tag", k + "rows updated");
					}
				}
			}
		}

	}

	// to get the image count for particular tire
	private int getCountFromTier(int t) {

		// Counts the images in ring t alone. The tier lists are cumulative, so this keeps the
		// entries of tier t that tier t minus 1 lacks: with tier 1 holding a and tier 2 holding b,
		// c and a, tier 2 counts 2. contains relies on DetailsModel.equals and scans the inner
		// list once per entry. A t outside 1 to 14 gives 0.
		int count = 0;
		ArrayList<DetailsModel> localDetailsArrayList = new ArrayList<DetailsModel>();
		switch (t) {
			case 1:
				count = detailsModelsArrayListTier1.size();
				break;
			case 2:

				for (DetailsModel detailsModel : detailsModelsArrayListTier2) {
					if (!detailsModelsArrayListTier1.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;
			case 3:

				for (DetailsModel detailsModel : detailsModelsArrayListTier3) {
					if (!detailsModelsArrayListTier2.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;
			case 4:

				for (DetailsModel detailsModel : detailsModelsArrayListTier4) {
					if (!detailsModelsArrayListTier3.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;
			case 5:

				for (DetailsModel detailsModel : detailsModelsArrayListTier5) {
					if (!detailsModelsArrayListTier4.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;
			case 6:

				for (DetailsModel detailsModel : detailsModelsArrayListTier6) {
					if (!detailsModelsArrayListTier5.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;
			case 7:

				for (DetailsModel detailsModel : detailsModelsArrayListTier7) {
					if (!detailsModelsArrayListTier6.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;
			case 8:

				for (DetailsModel detailsModel : detailsModelsArrayListTier8) {
					if (!detailsModelsArrayListTier7.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;

			case 9:

				for (DetailsModel detailsModel : detailsModelsArrayListTier9) {
					if (!detailsModelsArrayListTier8.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;
			case 10:

				for (DetailsModel detailsModel : detailsModelsArrayListTier10) {
					if (!detailsModelsArrayListTier9.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;

			case 11:
				for (DetailsModel detailsModel : detailsModelsArrayListTier11) {
					if (!detailsModelsArrayListTier10.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;

			case 12:
				for (DetailsModel detailsModel : detailsModelsArrayListTier12) {
					if (!detailsModelsArrayListTier11.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;
			case 13:
				for (DetailsModel detailsModel : detailsModelsArrayListTier13) {
					if (!detailsModelsArrayListTier12.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;
			case 14:
				for (DetailsModel detailsModel : detailsModelsArrayListTier14) {
					if (!detailsModelsArrayListTier13.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;

		}
		return count;
	}

	/**
	 * Closes the last helpers opened by the tasks. The tasks already close the ones they open, so
	 * a helper may be closed a second time here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (imageDBHelperIQ != null) {
			imageDBHelperIQ.closeDB();
		}

		if (dbIq != null)
			dbIq.closeDB();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == IMG_DISPLAY) {
			if (resultCode == 23) {
				finish(); // for comming to the home activity
			}
		}
	}

	/**
	 * Resolves the search point to an address for the header and the short location label. It
	 * reads the geo cache in ImageDBHelperIQ first, asks Geocoder only when online, and stores a
	 * usable answer back in the cache for the next lookup.
	 */
	private class LoadAddressToTextView extends
			AsyncTask<Integer, Void, String> {
		Context context;
		TextView textView;
		double lat;
		double lon;
		String currentLoc = "";

		LoadAddressToTextView(Context context, TextView textView, double lat,
							  double lon) {
			this.context = context;
			this.textView = textView;
			this.lat = lat;
			this.lon = lon;
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Low priority, so this label lookup yields to the image tasks, which run at maximum
			// priority.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			String addr = "";
			imageDBHelperIQ = new ImageDBHelperIQ(ResultsActivity.this);
			// A null result means no cached address for these coordinates; any non-null value is
			// used as it is.
			addr = imageDBHelperIQ.getGeoAddressifAvailable(lat, lon);
			imageDBHelperIQ.closeDB();

			String addressLines = "";
			if (addr == null) {
				// When offline, the not-found text is used without calling Geocoder.
				if (!Connectivity.isConnected(ResultsActivity.this)) {
					addr = getString(R.string.no_address_found2);
				} else {
					Address address = null;

					List<Address> addresses = new ArrayList<Address>();

					// Results are requested in US English, whatever the device language.
					Geocoder geocoder = new Geocoder(context, Locale.US);

					try {
						// A failed lookup leaves the empty list, so get(0) below throws and is
						// caught. The not-found text is then returned at once, and nothing is
						// cached.
						addresses = geocoder.getFromLocation(lat, lon, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (addresses != null) {
						try {
							address = addresses.get(0); // getting only the
							// first address...
						} catch (Exception e) {
							e.printStackTrace();
							addr = context.getResources().getString(
									R.string.no_address_found2);
							return addr;
						}

					}
					if (address == null) {
						addr = context.getResources().getString(
								R.string.no_address_found2);
					} else {
						// Joins address lines from index 0 up to maxIndex, which is capped at
						// four. The lines are separated by commas with no spaces.
						int stotalLinesForAddress = 4; // taking four lines max
						// for address

						int maxIndex = address.getMaxAddressLineIndex();

						if (maxIndex >= stotalLinesForAddress) {
							maxIndex = stotalLinesForAddress;
						}

						for (int i = 0; i <= maxIndex; i++) {
							addressLines += address.getAddressLine(i).concat(
									",");
						}
						if (addressLines.endsWith(",")) {
							addressLines = addressLines.substring(0,
									addressLines.length() - 1);
						}

						// Only joined text longer than two characters is cached and shown;
						// anything shorter gives the not-found text.
						if (addressLines.length() > 2) {
							GeoLocModel geoLocModel = new GeoLocModel();
							geoLocModel.setGeoLoc(addressLines.trim());
							geoLocModel.setLat(lat);
							geoLocModel.setLon(lon);
							imageDBHelperIQ = new ImageDBHelperIQ(
									ResultsActivity.this);

							imageDBHelperIQ.createGeoLocRecord(geoLocModel);
							imageDBHelperIQ.closeDB();
							addr = addressLines.trim();

						} else {
							addr = context.getResources().getString(
									R.string.no_address_found2);
						}
					}

				}
			}
			return addr;
		}

		@Override
		protected void onPostExecute(String addr) {
			// Only saloc shows the looked-up text and keeps it as address; other tags show the
			// address extra they arrived with.
			if (tag.equals("saloc")) {
				textView.setText(addr);
				address = addr;
			} else {
				textView.setText(address);
			}
			//For splitting the address and populating the name of place
			StringTokenizer st = new StringTokenizer(addr, ",");
			// The label shows the third comma-separated piece when there are at least three, else
			// the first: A,B,C,D gives @C and A,B gives @A. Pieces are not trimmed, so a space
			// after a comma stays in the label.
			int i = 0;

			if (st.countTokens() >= 3) {
				while (st.hasMoreTokens()) {
					currentLoc = st.nextToken();
					if (i == 2) {
						break;
					}
					i++;
				}
			} else {
				currentLoc = st.nextToken();
			}
			tvLocation.setText("@".concat(currentLoc));

			// A search opened without search text is recorded under the looked-up address instead.
			if (recentSearchText == null) {
				recentSearchText = addr;
			}

		}
	}

	//To make parallel loding for expandable gallery creation
	private class PrepareAllGrid extends AsyncTask<Void, Void, Void> {

		LinearLayout ll_expandable_container;

		PrepareAllGrid(LinearLayout ll_expandable_container
		) {
			this.ll_expandable_container = ll_expandable_container;
		}

		/**
		 * Builds the loader off the UI thread. Both branches pass the same arguments, including
		 * TIRE as it stands now. The loader itself runs later, from onPostExecute or a popup
		 * button.
		 */
		@Override
		protected Void doInBackground(Void... params) {


			if (tag.equals("hash")) {
				loadExpandableElements = new ExpandableGalleryLoader(
						ResultsActivity.this, listDataHeader, listDataChild,
						latitute, longitude, strHash, address,
						ll_expandable_container, TIRE, addr_type);
			} else {
				loadExpandableElements = new ExpandableGalleryLoader(
						ResultsActivity.this, listDataHeader, listDataChild,
						latitute, longitude, strHash, address,
						ll_expandable_container, TIRE, addr_type);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			AppConstant.locIcon = true;

			RecentSearchModel recentSearchModel = new RecentSearchModel();
			// The recent search records the size of the current tier's full list, not only the
			// images just drawn.
			recentSearchModel.setImgCount(AppConstant.detailsModelsArrayList.size());

			Calendar c = Calendar.getInstance();
			// This date text uses the default locale, with a comma before the time.
			SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy,HH:mm:ss");
			recentSearchModel.setDate(df.format(c.getTime()));

			// Hash results are not recorded as recent searches.
			if (!tag.equals("hash")) {

				// Type 1 marks Region or Country; 0 covers everything else, including POI and an
				// empty type.
				if (addr_type.equals("Region") || addr_type.equals("Country")) {
					recentSearchModel.setType(1);
				} else {
					recentSearchModel.setType(0);
				}

				if (recentSearchText != null) {
					recentSearchModel.setSearchText(recentSearchText);
				} else {
					recentSearchModel.setSearchText(" ");
				}
				// A tier extra other than 0 is recorded as it is; otherwise the tier reached so
				// far is recorded.
				if (TierFetch != null && !TierFetch.equals("0")) {
					recentSearchModel.setTier(Integer.parseInt(TierFetch));
				} else {
					recentSearchModel.setTier(TIRE);
				}
				recentSearchModel.setLat(latitute);
				recentSearchModel.setLon(longitude);

				dbIq = new DatabaseHelperIQ(ResultsActivity.this);
				long searchId = dbIq.createRecentSerchResults(recentSearchModel);
				long addressId = dbIq.createRecentAddress(recentSearchModel.getSearchText());
				dbIq.closeDB();
				Log.i("recent search created:", searchId + "" + addressId);

			}

			// saloc and hash load straight away. Otherwise, the first run counts images within the
			// second radius of its table and asks whether to go on if there are none; later runs
			// load straight away.
			if (loadExpandableElements != null) {
				if (tag.equals("saloc") || tag.equals("hash")) {
					loadExpandableElements.execute();
					AppConstant.popupResult = false;
				} else if (addr_type.equals("POI") || addr_type.equals("Country")) {
					// Country meets this branch before the Region branch, so here it uses the POI
					// radius RADIUS_TIER_2, while elsewhere it follows the Region tiers.
					if (tagPOIPopup) {
						double radius = RADIUS_TIER_2;
						PointF center = new PointF(Double.parseDouble(latitute), Double
								.parseDouble(longitude));
						PointF p1 = calculateDerivedPosition(center, radius, 0);
						PointF p2 = calculateDerivedPosition(center, radius, 90);
						PointF p3 = calculateDerivedPosition(center, radius, 180);
						PointF p4 = calculateDerivedPosition(center, radius, 270);
						imageDBHelperIQ = new ImageDBHelperIQ(ResultsActivity.this);
						long count = imageDBHelperIQ.getImagesCountAcurate(p1, p2,
								p3, p4);
						imageDBHelperIQ.closeDB();
						if (count > 0) {
							loadExpandableElements.execute();
							AppConstant.popupResult = false;
							tagPOIPopup = false;
						} else {

							// With nothing nearby, the user chooses: Yes runs the loader and No
							// closes the screen. The flag is cleared either way, so the question
							// is asked only once.
							showPopupPOI();
							AppConstant.popupResult = false;
							tagPOIPopup = false;
						}
					} else {
						loadExpandableElements.execute();
						AppConstant.popupResult = false;
					}
				} else {

					if (tagREGIONPopup) {
						// Region uses R_RADIUS_TIER_2 for the same check.
						double radius = R_RADIUS_TIER_2;
						PointF center = new PointF(Double.parseDouble(latitute), Double
								.parseDouble(longitude));
						PointF p1 = calculateDerivedPosition(center, radius, 0);
						PointF p2 = calculateDerivedPosition(center, radius, 90);
						PointF p3 = calculateDerivedPosition(center, radius, 180);
						PointF p4 = calculateDerivedPosition(center, radius, 270);
						imageDBHelperIQ = new ImageDBHelperIQ(ResultsActivity.this);
						long count = imageDBHelperIQ.getImagesCountAcurate(p1, p2,
								p3, p4);
						imageDBHelperIQ.closeDB();
						if (count > 0) {
							loadExpandableElements.execute();
							AppConstant.popupResult = false;
							tagREGIONPopup = false;
						} else {
							showPopupRegion();
							AppConstant.popupResult = false;
							tagREGIONPopup = false;
						}
					} else {
						loadExpandableElements.execute();
						AppConstant.popupResult = false;
					}
				}

			}

			// Re-enables the button that SetGridAdapter disabled in its onPreExecute.
			btnShowMore.setEnabled(true);
			btnShowMore.setBackgroundResource(R.drawable.rounded_btn);

		}
	}

	// checks whether any images are stored and then fetches them
	private class FetchAllImagesFromDB extends AsyncTask<Void, Void, Void> {
		/**
		 * Shadows the activity's tag string inside this task; it holds whether the image table has
		 * any rows.
		 */
		boolean tag = false;

		@Override
		protected Void doInBackground(Void... params) {


			imageDBHelperIQ = new ImageDBHelperIQ(ResultsActivity.this);
			tag = imageDBHelperIQ.getImagesCount() > 0;
			imageDBHelperIQ.closeDB();


			return null;
		}

		/**
		 * Only a non-empty table starts the fetch, which then shows its progress dialog.
		 */
		@Override
		protected void onPostExecute(Void aVoid) {
			if (tag) {
				fetchImagesAndSetAdapter = new FetchImagesAndSetAdapter(true);
				fetchImagesAndSetAdapter.execute();
			}
		}
	}

	//for making the item for expandable gallery
	private class SetGridAdapter extends AsyncTask<Integer, Void, Void> {
		/**
		 * Images to draw in this run, chosen in doInBackground.
		 */
		ArrayList<DetailsModel> localDetailsArrayList = new ArrayList<DetailsModel>();
		int countItems;
		boolean more;
		Dialog dialog;
		LinearLayout ll_expandable_container;
		View viewExpandable;

		/**
		 * countItems caps each day group, with -1 meaning no cap. more asks for only the images
		 * the new tier added. viewExpandable is the section to hide if nothing is left, and it is
		 * null for the first section.
		 */
		SetGridAdapter(int countItems, LinearLayout ll_expandable_container,
					   boolean more, View viewExpandable) {

			this.countItems = countItems;
			this.more = more;
			this.ll_expandable_container = ll_expandable_container;
			this.viewExpandable = viewExpandable;

		}

		@Override
		protected void onPreExecute() {

			// A modal wait dialog the user cannot dismiss. show is wrapped because it fails if the
			// window is already gone.
			dialog = new Dialog(ResultsActivity.this);
			try {
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			dialog.setContentView(R.layout.dialog_layout_gal_sync_2);
			TextView dialog_info = (TextView) dialog.findViewById(R.id.dialog_info);
			dialog_info.setText(getString(R.string.please_wait));
			dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
			dialog.getWindow().setDimAmount((float) 0.2);
			dialog.setCancelable(false);

			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Blocks further taps until PrepareAllGrid re-enables the button.
			btnShowMore.setEnabled(false);
			btnShowMore.setBackgroundResource(R.drawable.rounded_btn);

		}

		@Override
		protected Void doInBackground(Integer... params) {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

			// The snapshot must be taken before setTier or setTierPOI below swaps the shared list,
			// since the new images are found by comparing the two.
			if (more) {
				AppConstant.detailsModelsArrayListTemp = new ArrayList<DetailsModel>(
						AppConstant.detailsModelsArrayList);
			}

			// Set tier n posting imgaes to grid
			if (addr_type.equals("Region") || addr_type.equals("Country")) {
				// These calls replace AppConstant.detailsModelsArrayList with the tier named by
				// the argument and set TIRE. A type other than POI, Region and Country, combined
				// with a tag other than saloc, leaves the list already prepared, as for hashtags.
				setTier(params[0]);
			}
			if (addr_type.equals("POI")) {
				setTierPOI(params[0]);
			}
			if (tag.equals("saloc")) {
				setTier(params[0]);
			}

			Location locLocation = new Location("SearchLoc");
			locLocation.setLatitude(Double.parseDouble(latitute));
			locLocation.setLongitude(Double.parseDouble(longitude));
			Location locImage = new Location("ImgLoc");
			//To populate the images needed to show in the expandable gallery
			if (more) {

				// With more, only images absent from the previous tier's snapshot are kept, which
				// is the new ring.
				for (DetailsModel detailsModel : AppConstant.detailsModelsArrayList) {
					if (!(AppConstant.detailsModelsArrayListTemp.contains(detailsModel))) {
						localDetailsArrayList.add(detailsModel);
					}

				}

			} else {
				// Without more, images already in AppConstant.detailsModelsSet are left out; an
				// empty set keeps the whole list.
				for (int j = 0; j < AppConstant.detailsModelsArrayList.size(); j++) {
					if (!AppConstant.detailsModelsSet
							.contains(AppConstant.detailsModelsArrayList.get(j))) {
						localDetailsArrayList
								.add(AppConstant.detailsModelsArrayList.get(j));
					}
				}
			}

			if (localDetailsArrayList.size() <= 0) {
				section = 1;// To clear the section count
			}
			//create a group of grids based on date modified

			// sections
			sectionMap = new HashSet<String>();
			sectionList.clear();

			int x;

			// x caps each day group. -1 uses the list size, so nothing is cut; otherwise x is the
			// smaller of countItems and the list size, so countItems 5 gives 5 with 12 images and
			// 3 with 3 images.
			if (countItems == -1) {
				x = localDetailsArrayList.size();
			} else {
				if (localDetailsArrayList.size() >= countItems) {
					x = countItems;
				} else {
					x = localDetailsArrayList.size();
				}

			}
			long startTime = System.currentTimeMillis();

			Log.e("BoundingBox:",
					"Starting time:" + "Making Section ResultsActivity");
			// New header and child objects are made on each run, so PrepareAllGrid reads only this
			// run's groups.
			listDataHeader = new ArrayList<String>();
			listDataChild = new HashMap<String, List<DetailsModel>>();
			for (ListIterator<DetailsModel> it = localDetailsArrayList.listIterator(); it.hasNext(); ) {
				DetailsModel mGridItem = it.next();
				// Images from the same day share a header, in the order in which their day first
				// appears. A date that fails to parse gives a null header, which the set and map
				// accept as one group of its own.
				String ym = parseDateToShort(mGridItem.getDateTime());
				if (sectionMap.contains(ym)) {

				} else {
					sectionMap.add(ym);
					sectionList.add(ym);
					// introducing new groups
					listDataHeader.add(ym);
					listDataChild.put(ym, new ArrayList<DetailsModel>());

				}
				List<DetailsModel> detailsList = listDataChild.get(ym);
				// An image joins its group while the group holds at most x, so with x 5 the sixth
				// image still joins and the seventh is dropped.
				if (detailsList.size() <= x) {
					detailsList.add(mGridItem);
				}

			}
			// Only the elapsed seconds are logged; the timing has no effect on the result.
			long stopTime = System.currentTimeMillis();
			long elapsedTime = stopTime - startTime;
			long secondsTime = TimeUnit.MILLISECONDS.toSeconds(elapsedTime);
			Log.e("BoundingBox:", "time taken :" + secondsTime);

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			btnShowMore.setBackgroundResource(R.drawable.rounded_btn);
			// If there are no new images, the section is hidden (when there is one) and showMore
			// moves on. Otherwise PrepareAllGrid builds the gallery from this run's groups.
			if (localDetailsArrayList.size() <= 0) {
				if (viewExpandable != null) {
					viewExpandable.setVisibility(View.GONE);
				}
				showMore();
			} else {
				prepareAllGrid = new PrepareAllGrid(ll_expandable_container);
				prepareAllGrid.execute();

			}
			// The dialog is dismissed in both cases, inside a try in case its window is already
			// gone.
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns the point reached by moving range metres from point along bearing degrees, on a
	 * sphere of radius 6371000 m, with x as latitude and y as longitude. Callers pass bearings 0,
	 * 90, 180 and 270 to get the points north, east, south and west of the centre, which bound an
	 * image query.
	 */
	public static PointF calculateDerivedPosition(PointF point,
												  double range, double bearing) {
		double EarthRadius = 6371000; // m
		double latA = Math.toRadians(point.x);
		double lonA = Math.toRadians(point.y);
		// Distance as an angle at the earth's centre: 402.336 / 6371000 is about 0.0000632
		// radians, so from the equator at bearing 0 the result lies about 0.00362 degrees further
		// north.
		double angularDistance = range / EarthRadius;
		double trueCourse = Math.toRadians(bearing);

		double lat = Math.asin(Math.sin(latA) * Math.cos(angularDistance)
				+ Math.cos(latA) * Math.sin(angularDistance)
				* Math.cos(trueCourse));

		double dlon = Math.atan2(
				Math.sin(trueCourse) * Math.sin(angularDistance)
						* Math.cos(latA),
				Math.cos(angularDistance) - Math.sin(latA) * Math.sin(lat));

		// Wraps the longitude into the range from -pi up to pi: a sum of 3.2 radians becomes (3.2
		// + pi) mod 2 pi minus pi, about -3.083.
		double lon = ((lonA + dlon + Math.PI) % (Math.PI * 2)) - Math.PI;

		lat = Math.toDegrees(lat);
		lon = Math.toDegrees(lon);

		// The result is cast to float, which keeps about seven significant digits, roughly five
		// decimal places of a two-digit latitude.
		PointF newPoint = new PointF((float) lat, (float) lon);

		return newPoint;

	}

	// to set the images on each grid tire-wise
	private class FetchImagesAndSetAdapter extends
			AsyncTask<Void, Integer, Void> {
		/**
		 * Loads and tiers the images for the current mode on a worker thread. onPostExecute then
		 * resets the shared gallery collections and starts the first SetGridAdapter. dialogtag
		 * decides whether a wait dialog covers the load.
		 */
		Dialog dialog;
		boolean dialogtag;

		FetchImagesAndSetAdapter(boolean dialogtag) {
			this.dialogtag = dialogtag;
		}

		@Override
		protected void onPreExecute() {
			// Replaced on the UI thread before the worker starts, so a list from an earlier search
			// is not left in place.
			AppConstant.detailsModelsArrayList = new ArrayList<DetailsModel>();
			if (dialogtag) {
				dialog = new Dialog(ResultsActivity.this);
				try {
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				} catch (Exception e) {
					e.printStackTrace();
				}

				dialog.setContentView(R.layout.dialog_layout_gal_sync_2);
				TextView dialog_info = (TextView) dialog.findViewById(R.id.dialog_info);
				dialog_info.setText(getString(R.string.please_wait));
				dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
				dialog.getWindow().setDimAmount((float) 0.2);
				dialog.setCancelable(false);

				try {
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			//search for the images withen the range tier-wise
			if (tag.equals("hash")) {

				// Hashtag results come from the image ids in the hashIdList extra, with no search
				// point and no tiering.
				allDBImagesList = new ArrayList<DetailsModel>();
				hashIdList = getIntent().getIntegerArrayListExtra(
						"hashIdList");
				imageDBHelperIQ = new ImageDBHelperIQ(ResultsActivity.this);
				allDBImagesList = imageDBHelperIQ.getAllImageIdofHash2(hashIdList);
				imageDBHelperIQ.closeDB();
				AppConstant.detailsModelsArrayList = allDBImagesList;
			}
			//For saved location
			if (tag.equals("saloc")) {
				// saloc first looks only within RADIUS_TIER_1. If nothing is there, the stepped
				// search in getImagesForNearMe either fills allDBImagesList itself or raises a
				// popup.
				double radius = RADIUS_TIER_1;
				PointF center = new PointF(Double.parseDouble(latitute), Double
						.parseDouble(longitude));
				PointF p1 = calculateDerivedPosition(center, radius, 0);
				PointF p2 = calculateDerivedPosition(center, radius, 90);
				PointF p3 = calculateDerivedPosition(center, radius, 180);
				PointF p4 = calculateDerivedPosition(center, radius, 270);
				imageDBHelperIQ = new ImageDBHelperIQ(ResultsActivity.this);
				long count = imageDBHelperIQ.getImagesCountAcurate(p1, p2,
						p3, p4);
				imageDBHelperIQ.closeDB();
				if (count > 0) {
					imageDBHelperIQ = new ImageDBHelperIQ(ResultsActivity.this);
					allDBImagesList = imageDBHelperIQ.getAllImages(p1, p2,
							p3, p4);
					imageDBHelperIQ.closeDB();
				} else {
					allDBImagesList = new ArrayList<DetailsModel>();
					getImagesForNearMe(radius);
				}
				// When the first radius was empty, this worker spins until finishPopup turns
				// false. That happens at once if the stepped search found images; otherwise it
				// happens after the popup's No, or after its Yes and the wider search that
				// follows.
				if (count == 0) {
					while (finishPopup == true) {
						//Thread is waiting while the pop-up closed
					}
				}
				try {

					AppConstant.detailsModelsArrayList.clear();
					// Whatever was found becomes tier 1 and TIRE is set to 1. If nothing was
					// found, tier 1 stays empty and onPostExecute raises the no-pictures alert.
					if (allDBImagesList.size() >= 1) {
						detailsModelsArrayListTier1 = allDBImagesList;
						TIRE = 1;
					}
					Log.i("Tier", "" + TIRE);
					//Populate the details Models array list based on the tier if tier not equals to zero means the previous result, tier wise
					if (TierFetch != null && !TierFetch.equals("0")) {
						// A saved tier other than 0 wins over the tier just chosen.
						setTier(Integer.parseInt(TierFetch));
						if (AppConstant.logTag) {
							Toast.makeText(ResultsActivity.this,
									"Images found in tier no. " + TierFetch,
									Toast.LENGTH_LONG).show();
						}
					} else {
						setTier(TIRE);
						if (AppConstant.logTag) {
							Toast.makeText(ResultsActivity.this,
									"Images found in tier no. " + TIRE,
									Toast.LENGTH_LONG).show();
						}
					}

				} catch (Exception e) {

					Log.i("Exception ", "Trying to abort the running thread");
					e.printStackTrace();
				}
			}
			//For POI tagged
			if (addr_type.equals("POI")) {
				// One box sized by the largest POI bound is queried, and each image is then placed
				// by its true distance from loc2. Images inside the box's corners but beyond
				// RADIUS_TIER_11 match no branch and are dropped.
				double radius = RADIUS_TIER_11;
				PointF center = new PointF(Double.parseDouble(latitute), Double
						.parseDouble(longitude));
				PointF p1 = calculateDerivedPosition(center, radius, 0);
				PointF p2 = calculateDerivedPosition(center, radius, 90);
				PointF p3 = calculateDerivedPosition(center, radius, 180);
				PointF p4 = calculateDerivedPosition(center, radius, 270);
				imageDBHelperIQ = new ImageDBHelperIQ(ResultsActivity.this);
				allDBImagesList = imageDBHelperIQ.getAllImages(p1, p2, p3, p4);
				imageDBHelperIQ.closeDB();
				try {

					AppConstant.detailsModelsArrayList.clear();

					for (int i = 0; i < allDBImagesList.size(); i++) {
						// detailsModel is an activity field, so after the loop it points at the
						// last image.
						detailsModel = allDBImagesList.get(i);
						try {
							Location loc1 = new Location("A");
							loc1.setLatitude(detailsModel.getLatitude());
							loc1.setLongitude(detailsModel.getLongitude());
							float distance = loc2.distanceTo(loc1);
							// Each ring includes its outer bound and excludes its inner one, so an
							// image at exactly 402.336 m goes to tier 2. A failure for one image
							// is caught, and only that image is skipped.
							if (distance <= RADIUS_TIER_1 && distance >= 0.0) {

								detailsModelsArrayListTierPOI1.add(detailsModel);

							} else if (distance <= RADIUS_TIER_2
									&& distance > RADIUS_TIER_1) {

								detailsModelsArrayListTierPOI2
										.add(detailsModel);

							} else if (distance <= RADIUS_TIER_3
									&& distance > RADIUS_TIER_2) {
								detailsModelsArrayListTierPOI3
										.add(detailsModel);

							} else if (distance <= RADIUS_TIER_4
									&& distance > RADIUS_TIER_3) {
								detailsModelsArrayListTierPOI4
										.add(detailsModel);

							} else if (distance <= RADIUS_TIER_5
									&& distance > RADIUS_TIER_4) {
								detailsModelsArrayListTierPOI5
										.add(detailsModel);

							} else if (distance <= RADIUS_TIER_6
									&& distance > RADIUS_TIER_5) {
								detailsModelsArrayListTierPOI6
										.add(detailsModel);

							} else if (distance <= RADIUS_TIER_7
									&& distance > RADIUS_TIER_6) {
								detailsModelsArrayListTierPOI7
										.add(detailsModel);

							} else if (distance <= RADIUS_TIER_8
									&& distance > RADIUS_TIER_7) {
								detailsModelsArrayListTierPOI8
										.add(detailsModel);

							} else if (distance <= RADIUS_TIER_9
									&& distance > RADIUS_TIER_8) {
								detailsModelsArrayListTierPOI9
										.add(detailsModel);

							} else if (distance <= RADIUS_TIER_10
									&& distance > RADIUS_TIER_9) {
								detailsModelsArrayListTierPOI10
										.add(detailsModel);

							} else if (distance <= RADIUS_TIER_11
									&& distance > RADIUS_TIER_10) {
								detailsModelsArrayListTierPOI11
										.add(detailsModel);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Must follow the bucketing loop, because it turns the rings into cumulative
					// tiers.
					mergeDetailsModelArrayListPOI();

					// Because the lists are cumulative, the first non-empty one is the tier of the
					// nearest image. If none has images, every tier is empty and onPostExecute
					// shows the no-pictures alert.
					if (detailsModelsArrayListTierPOI1.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI1;
						TIRE = 1;
					} else if (detailsModelsArrayListTierPOI2.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI2;
						TIRE = 2;

					} else if (detailsModelsArrayListTierPOI3.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI3;
						TIRE = 3;

					} else if (detailsModelsArrayListTierPOI4.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI4;
						TIRE = 4;

					} else if (detailsModelsArrayListTierPOI5.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI5;
						TIRE = 5;

					} else if (detailsModelsArrayListTierPOI6.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI6;
						TIRE = 6;

					} else if (detailsModelsArrayListTierPOI7.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI7;
						TIRE = 7;

					} else if (detailsModelsArrayListTierPOI8.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI8;
						TIRE = 8;

					} else if (detailsModelsArrayListTierPOI9.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI9;
						TIRE = 9;

					} else if (detailsModelsArrayListTierPOI10.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI10;
						TIRE = 10;

					} else if (detailsModelsArrayListTierPOI11.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI11;
						TIRE = 11;

					}

					Log.i("Tier", "" + TIRE);

					// A saved tier other than 0 replaces the chosen one here as well.
					if (TierFetch != null && !TierFetch.equals("0")) {
						setTierPOI(Integer.parseInt(TierFetch));
					} else {
						setTierPOI(TIRE);
					}

				} catch (Exception e) {

					Log.i("Exception ", "Trying to abort the running thread");
					e.printStackTrace();
				}

			}

			//For region tagged
			if (addr_type.equals("Region") || addr_type.equals("Country")) {

				// Region and Country use the same box, whose size equals the last Region bound,
				// and place images in the fourteen R_RADIUS_TIER rings.
				double radius = RADIUS_TIER_11;
				PointF center = new PointF(Double.parseDouble(latitute), Double
						.parseDouble(longitude));
				PointF p1 = calculateDerivedPosition(center, radius, 0);
				PointF p2 = calculateDerivedPosition(center, radius, 90);
				PointF p3 = calculateDerivedPosition(center, radius, 180);
				PointF p4 = calculateDerivedPosition(center, radius, 270);

				Log.i("P1 :", (p1.getX() + "\n" + p1.getY()));
				Log.i("P2 :", (p2.getX() + "\n" + p2.getY()));
				Log.i("P3 :", (p3.getX() + "\n" + p3.getY()));
				Log.i("P4 :", (p4.getX() + "\n" + p4.getY()));

				imageDBHelperIQ = new ImageDBHelperIQ(ResultsActivity.this);
				allDBImagesList = imageDBHelperIQ.getAllImages(p1, p2, p3, p4);
				imageDBHelperIQ.closeDB();

				try {

					AppConstant.detailsModelsArrayList.clear();

					for (int i = 0; i < allDBImagesList.size(); i++) {

						detailsModel = allDBImagesList.get(i);

						try {
							Location loc1 = new Location("A");
							loc1.setLatitude(detailsModel.getLatitude());
							loc1.setLongitude(detailsModel.getLongitude());
							float distance = loc2.distanceTo(loc1);

							// Same ring rule as for POI: an image at exactly 8046.72 m goes to
							// tier 2, and one at 8046.73 m goes to tier 3.
							if (distance <= R_RADIUS_TIER_1
									&& distance >= 0.0) {

								detailsModelsArrayListTier1.add(detailsModel);

							} else if (distance <= R_RADIUS_TIER_2
									&& distance > R_RADIUS_TIER_1) {

								detailsModelsArrayListTier2.add(detailsModel);

							} else if (distance <= R_RADIUS_TIER_3
									&& distance > R_RADIUS_TIER_2) {
								detailsModelsArrayListTier3.add(detailsModel);

							} else if (distance <= R_RADIUS_TIER_4
									&& distance > R_RADIUS_TIER_3) {
								detailsModelsArrayListTier4.add(detailsModel);

							} else if (distance <= R_RADIUS_TIER_5
									&& distance > R_RADIUS_TIER_4) {
								detailsModelsArrayListTier5.add(detailsModel);

							} else if (distance <= R_RADIUS_TIER_6
									&& distance > R_RADIUS_TIER_5) {
								detailsModelsArrayListTier6.add(detailsModel);

							} else if (distance <= R_RADIUS_TIER_7
									&& distance > R_RADIUS_TIER_6) {
								detailsModelsArrayListTier7.add(detailsModel);

							} else if (distance <= R_RADIUS_TIER_8
									&& distance > R_RADIUS_TIER_7) {
								detailsModelsArrayListTier8.add(detailsModel);

							} else if (distance <= R_RADIUS_TIER_9
									&& distance > R_RADIUS_TIER_8) {
								detailsModelsArrayListTier9.add(detailsModel);

							} else if (distance <= R_RADIUS_TIER_10
									&& distance > R_RADIUS_TIER_9) {
								detailsModelsArrayListTier10.add(detailsModel);

							} else if (distance <= R_RADIUS_TIER_11
									&& distance > R_RADIUS_TIER_10) {
								detailsModelsArrayListTier11.add(detailsModel);
							} else if (distance <= R_RADIUS_TIER_12
									&& distance > R_RADIUS_TIER_11) {
								detailsModelsArrayListTier12.add(detailsModel);
							} else if (distance <= R_RADIUS_TIER_13
									&& distance > R_RADIUS_TIER_12) {
								detailsModelsArrayListTier13.add(detailsModel);
							} else if (distance <= R_RADIUS_TIER_14
									&& distance > R_RADIUS_TIER_13) {
								detailsModelsArrayListTier14.add(detailsModel);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// adding all details to merge whole detailsModel along
					// with all the arrays
					mergeDetailsModelArrayList();

					//check for the tier where the images found

					if (detailsModelsArrayListTier1.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTier1;
						TIRE = 1;
					} else if (detailsModelsArrayListTier2.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTier2;

						TIRE = 2;
					} else if (detailsModelsArrayListTier3.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTier3;

						TIRE = 3;
					} else if (detailsModelsArrayListTier4.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTier4;

						TIRE = 4;
					} else if (detailsModelsArrayListTier5.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTier5;

						TIRE = 5;
					} else if (detailsModelsArrayListTier6.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTier6;

						TIRE = 6;
					} else if (detailsModelsArrayListTier7.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTier7;

						TIRE = 7;
					} else if (detailsModelsArrayListTier8.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTier8;

						TIRE = 8;
					} else if (detailsModelsArrayListTier9.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTier9;

						TIRE = 9;
					} else if (detailsModelsArrayListTier10.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTier10;

						TIRE = 10;
					} else if (detailsModelsArrayListTier11.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTier11;

						TIRE = 11;
					} else if (detailsModelsArrayListTier12.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTier12;

						TIRE = 12;
					} else if (detailsModelsArrayListTier13.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTier13;

						TIRE = 13;
					} else if (detailsModelsArrayListTier14.size() >= 1) {
						AppConstant.detailsModelsArrayList = detailsModelsArrayListTier14;

						TIRE = 14;
					}

					Log.i("Tier", "" + TIRE);

					if (TierFetch != null && !TierFetch.equals("0")) {
						setTier(Integer.parseInt(TierFetch));
						if (AppConstant.logTag) {
							Toast.makeText(ResultsActivity.this,
									"Images found in tier no. " + TierFetch,
									Toast.LENGTH_LONG).show();
						}
					} else {
						setTier(TIRE);
						if (AppConstant.logTag) {
							Toast.makeText(ResultsActivity.this,
									"Images found in tier no. " + TIRE,
									Toast.LENGTH_LONG).show();
						}
					}

				} catch (Exception e) {
					Log.i("Exception ", "Trying to abort the running thread");
					e.printStackTrace();
				}
			}

			return null;
		}

		/**
		 * Dismisses the dialog, warns and finishes on an empty result, resets the shared gallery
		 * collections and starts the first grid run.
		 */
		@Override
		protected void onPostExecute(Void aVoid) {
			if (dialogtag) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			String msg = getResources().getString(R.string.no_pic_near_by);
			if (tag.equals("hash")) {
				msg = getString(R.string.no_photos_for_selected_hashtag);
			}

			// An empty result shows an alert whose only button closes the screen; the code below
			// still runs and starts a grid run.
			if (AppConstant.detailsModelsArrayList == null
					|| AppConstant.detailsModelsArrayList.size() <= 0) {
				new AlertDialog.Builder(ResultsActivity.this).setMessage(msg)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										finish();
									}
								}).setIcon(android.R.drawable.ic_dialog_alert)
						.setCancelable(false).show();
			}
			// These shared collections are emptied, or created when null, so the new gallery
			// starts without entries from an earlier screen.
			AppConstant.detailsModelsSet.clear();
			AppConstant.resultImagesList.clear();

			if (AppConstant.listDataHeaderMaster != null) {
				AppConstant.listDataHeaderMaster.clear();
			} else {
				AppConstant.listDataHeaderMaster = new ArrayList<String>();
			}

			if (AppConstant.listDataChildMaster != null) {
				AppConstant.listDataChildMaster.clear();
			} else {
				AppConstant.listDataChildMaster = new HashMap<String, List<DetailsModel>>();
			}
			if (AppConstant.locationImagesList != null) {
				AppConstant.locationImagesList.clear();
			} else {
				AppConstant.locationImagesList = new ArrayList<DetailsModel>();
			}

			// Hashtag results pass the tier extra, 0 by default. Unless addr_type names a tier
			// table, SetGridAdapter then uses the hashtag list set above as it is.
			if (tag.equals("hash")) {
				setGridAdapter = new SetGridAdapter(-1,
						ll_expandable_container, false, null);
				setGridAdapter.execute(Integer.parseInt(TierFetch));
			}
			if (tag.equals("saloc")) {
				if (TierFetch != null && !TierFetch.equals("0")) {
					setGridAdapter = new SetGridAdapter(-1,
							ll_expandable_container, false, null);
					setGridAdapter.execute(Integer.parseInt(TierFetch));
				} else {
					setGridAdapter = new SetGridAdapter(-1,
							ll_expandable_container, false, null);
					setGridAdapter.execute(TIRE);
				}

			}

			// la caps the first view of the tier with getNumberTodisplay or getNumberTodisplayPOI,
			// which also set the flag that lets showMore show the rest. Every other tag draws the
			// tier uncapped.
			if (tag.equals("la")) {
				if (addr_type.equals("POI")) {
					if (TierFetch != null && !TierFetch.equals("0")) {
						setGridAdapter = new SetGridAdapter(
								getNumberTodisplayPOI(Integer.parseInt(TierFetch)),
								ll_expandable_container, false, null);
						setGridAdapter.execute(Integer.parseInt(TierFetch));
					} else {
						setGridAdapter = new SetGridAdapter(
								getNumberTodisplayPOI(TIRE),
								ll_expandable_container, false, null);
						setGridAdapter.execute(TIRE);
					}

				}

				if (addr_type.equals("Region") || addr_type.equals("Country")) {

					if (TierFetch != null && !TierFetch.equals("0")) {
						setGridAdapter = new SetGridAdapter(
								getNumberTodisplay(Integer.parseInt(TierFetch)),
								ll_expandable_container, false, null);
						setGridAdapter.execute(Integer.parseInt(TierFetch));
					} else {
						setGridAdapter = new SetGridAdapter(
								getNumberTodisplay(TIRE),
								ll_expandable_container, false, null);
						setGridAdapter.execute(TIRE);
					}
				}

			} else {
				if (addr_type.equals("POI")) {
					if (TierFetch != null && !TierFetch.equals("0")) {
						setGridAdapter = new SetGridAdapter(-1,
								ll_expandable_container, false, null);
						setGridAdapter.execute(Integer.parseInt(TierFetch));
					} else {
						setGridAdapter = new SetGridAdapter(-1,
								ll_expandable_container, false, null);
						setGridAdapter.execute(TIRE);
					}

				}

				if (addr_type.equals("Region") || addr_type.equals("Country")) {

					if (TierFetch != null && !TierFetch.equals("0")) {
						setGridAdapter = new SetGridAdapter(-1,
								ll_expandable_container, false, null);
						setGridAdapter.execute(Integer.parseInt(TierFetch));
					} else {
						setGridAdapter = new SetGridAdapter(-1,
								ll_expandable_container, false, null);
						setGridAdapter.execute(TIRE);
					}
				}
			}


		}
	}

	/**
	 * First-view cap for a Region or Country tier. Tier 1 and unknown tiers get 25 with no
	 * follow-up. Tiers 2 and 3 get 10 and tiers 4 to 14 get 5, each setting numberOfImageTag so
	 * the next showMore shows the rest of that tier before advancing; tier 3, for example, gives
	 * 10 and sets the flag.
	 */
	private int getNumberTodisplay(int tire) {
		int rValue;
		switch (tire) {
			case 1:
				rValue = 25;
				numberOfImageTag = false;
				break;
			case 2:
				rValue = 10;
				numberOfImageTag = true;
				break;
			case 3:
				rValue = 10;
				numberOfImageTag = true;
				break;
			case 4:
				rValue = 5;
				numberOfImageTag = true;
				break;
			case 5:
				rValue = 5;
				numberOfImageTag = true;
				break;
			case 6:
				rValue = 5;
				numberOfImageTag = true;
				break;
			case 7:
				rValue = 5;
				numberOfImageTag = true;
				break;
			case 8:
				rValue = 5;
				numberOfImageTag = true;
				break;
			case 9:
				rValue = 5;
				numberOfImageTag = true;
				break;
			case 10:
				rValue = 5;
				numberOfImageTag = true;
				break;
			case 11:
				rValue = 5;
				numberOfImageTag = true;
				break;
			case 12:
				rValue = 5;
				numberOfImageTag = true;
				break;
			case 13:
				rValue = 5;
				numberOfImageTag = true;
				break;
			case 14:
				rValue = 5;
				numberOfImageTag = true;
				break;
			default:
				numberOfImageTag = false;
				rValue = 25;
				break;
		}
		return rValue;
	}

	/**
	 * First-view cap for a POI tier. Tier 1 gets -1, meaning no cap; later tiers get 25 down to 5
	 * as the tiers grow, so tier 7 gives 17. Tiers 2 to 11 set numberOfImagePOI for showMore.
	 */
	private int getNumberTodisplayPOI(int tire) {
		int rValue;
		switch (tire) {
			case 1:
				rValue = -1;
				numberOfImagePOI = false;
				break;
			case 2:
				rValue = 25;
				numberOfImagePOI = true;
				break;
			case 3:
				rValue = 25;
				numberOfImagePOI = true;
				break;
			case 4:
				rValue = 25;
				numberOfImagePOI = true;
				break;
			case 5:
				rValue = 25;
				numberOfImagePOI = true;
				break;
			case 6:
				rValue = 20;
				numberOfImagePOI = true;
				break;
			case 7:
				rValue = 17;
				numberOfImagePOI = true;
				break;
			case 8:
				rValue = 15;
				numberOfImagePOI = true;
				break;
			case 9:
				rValue = 10;
				numberOfImagePOI = true;
				break;
			case 10:
				rValue = 7;
				numberOfImagePOI = true;
				break;
			case 11:
				rValue = 5;
				numberOfImagePOI = true;
				break;
			default:
				rValue = -1;
				numberOfImageTag = false;
				break;
		}
		return rValue;

	}

	/**
	 * Same cumulative chain as mergeDetailsModelArrayList over the eleven POI tiers; it runs once
	 * per bucketing.
	 */
	private void mergeDetailsModelArrayListPOI() {

		detailsModelsArrayListTierPOI2.addAll(detailsModelsArrayListTierPOI1);
		detailsModelsArrayListTierPOI3.addAll(detailsModelsArrayListTierPOI2);
		detailsModelsArrayListTierPOI4.addAll(detailsModelsArrayListTierPOI3);
		detailsModelsArrayListTierPOI5.addAll(detailsModelsArrayListTierPOI4);
		detailsModelsArrayListTierPOI6.addAll(detailsModelsArrayListTierPOI5);
		detailsModelsArrayListTierPOI7.addAll(detailsModelsArrayListTierPOI6);
		detailsModelsArrayListTierPOI8.addAll(detailsModelsArrayListTierPOI7);
		detailsModelsArrayListTierPOI9.addAll(detailsModelsArrayListTierPOI8);
		detailsModelsArrayListTierPOI10.addAll(detailsModelsArrayListTierPOI9);
		detailsModelsArrayListTierPOI11.addAll(detailsModelsArrayListTierPOI10);

	}

	/**
	 * POI counterpart of setTier for tiers 1 to 11, with the same shared-list swap, TIRE update,
	 * four-image collection and conditional write to the saved search.
	 */
	private void setTierPOI(int t) {
		imgList = new ArrayList<String>();
		TIRE = t;

		switch (t) {

			case 1:

				AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI1;

				for (int j = 0; j < detailsModelsArrayListTierPOI1.size()
						&& j < 4; j++) {
					imgList.add(detailsModelsArrayListTierPOI1.get(j).getImage());
				}

				break;

			case 2:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI2;
				for (int j = 0; j < detailsModelsArrayListTierPOI2.size()
						&& j < 4; j++) {
					imgList.add(detailsModelsArrayListTierPOI2.get(j).getImage());
				}
				break;
			case 3:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI3;
				for (int j = 0; j < detailsModelsArrayListTierPOI3.size()
						&& j < 4; j++) {
					imgList.add(detailsModelsArrayListTierPOI3.get(j).getImage());
				}
				break;
			case 4:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI4;
				for (int j = 0; j < detailsModelsArrayListTierPOI4.size()
						&& j < 4; j++) {
					imgList.add(detailsModelsArrayListTierPOI4.get(j).getImage());
				}
				break;
			case 5:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI5;

				for (int j = 0; j < detailsModelsArrayListTierPOI5.size()
						&& j < 4; j++) {
					imgList.add(detailsModelsArrayListTierPOI5.get(j).getImage());
				}
				break;
			case 6:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI6;

				for (int j = 0; j < detailsModelsArrayListTierPOI6.size()
						&& j < 4; j++) {
					imgList.add(detailsModelsArrayListTierPOI6.get(j).getImage());
				}
				break;
			case 7:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI7;
				for (int j = 0; j < detailsModelsArrayListTierPOI7.size()
						&& j < 4; j++) {
					imgList.add(detailsModelsArrayListTierPOI7.get(j).getImage());
				}
				break;
			case 8:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI8;
				for (int j = 0; j < detailsModelsArrayListTierPOI8.size()
						&& j < 4; j++) {
					imgList.add(detailsModelsArrayListTierPOI8.get(j).getImage());
				}
				break;
			case 9:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI9;
				for (int j = 0; j < detailsModelsArrayListTierPOI9.size()
						&& j < 4; j++) {
					imgList.add(detailsModelsArrayListTierPOI9.get(j).getImage());
				}
				break;
			case 10:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI10;
				for (int j = 0; j < detailsModelsArrayListTierPOI10.size()
						&& j < 4; j++) {
					imgList.add(detailsModelsArrayListTierPOI10.get(j)
							.getImage());
				}

				break;
			case 11:
				AppConstant.detailsModelsArrayList = detailsModelsArrayListTierPOI11;
				for (int j = 0; j < detailsModelsArrayListTierPOI11.size()
						&& j < 4; j++) {
					imgList.add(detailsModelsArrayListTierPOI11.get(j)
							.getImage());
				}
				break;

		}

		if (!tag.equals("saloc")) {
			if (currentFavAddress != 0) {
				if (imgList != null) {
					if (imgList.size() >= 4) {
						dbIq = new DatabaseHelperIQ(ResultsActivity.this);
						int k = dbIq.updateImages(searchtext, imgList);
						dbIq.closeDB();
						Log.i("tag", k + "rows updated");
					}
				}
			}
		}

	}

	/**
	 * POI counterpart of getCountFromTier: counts the images in ring t alone by leaving out those
	 * already in tier t minus 1, and gives 0 outside 1 to 11.
	 */
	private int getCountFromTierPOI(int t) {
		int count = 0;
		ArrayList<DetailsModel> localDetailsArrayList = new ArrayList<DetailsModel>();

		switch (t) {
			case 1:
				count = detailsModelsArrayListTierPOI1.size();
				break;
			case 2:

				for (DetailsModel detailsModel : detailsModelsArrayListTierPOI2) {
					if (!detailsModelsArrayListTierPOI1.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;
			case 3:

				for (DetailsModel detailsModel : detailsModelsArrayListTierPOI3) {
					if (!detailsModelsArrayListTierPOI2.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;
			case 4:

				for (DetailsModel detailsModel : detailsModelsArrayListTierPOI4) {
					if (!detailsModelsArrayListTierPOI3.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;
			case 5:

				for (DetailsModel detailsModel : detailsModelsArrayListTierPOI5) {
					if (!detailsModelsArrayListTierPOI4.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;
			case 6:

				for (DetailsModel detailsModel : detailsModelsArrayListTierPOI6) {
					if (!detailsModelsArrayListTierPOI5.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;
			case 7:

				for (DetailsModel detailsModel : detailsModelsArrayListTierPOI7) {
					if (!detailsModelsArrayListTierPOI6.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;
			case 8:

				for (DetailsModel detailsModel : detailsModelsArrayListTierPOI8) {
					if (!detailsModelsArrayListTierPOI7.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;

			case 9:

				for (DetailsModel detailsModel : detailsModelsArrayListTierPOI9) {
					if (!detailsModelsArrayListTierPOI8.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;
			case 10:

				for (DetailsModel detailsModel : detailsModelsArrayListTierPOI10) {
					if (!detailsModelsArrayListTierPOI9.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;

			case 11:
				for (DetailsModel detailsModel : detailsModelsArrayListTierPOI11) {
					if (!detailsModelsArrayListTierPOI10.contains(detailsModel)) {
						localDetailsArrayList.add(detailsModel);
					}
				}
				count = localDetailsArrayList.size();
				break;

		}
		return count;
	}

	/**
	 * Message dialog whose OK runs the expandable loader. An AsyncTask can execute only once, so a
	 * second run throws IllegalStateException, which the catch absorbs before the dialog closes.
	 */
	private void showDialogForBucketNew(String msg) {
		AlertDialog.Builder popUpDialog = new AlertDialog.Builder(
				ResultsActivity.this);
		LayoutInflater inflater = (LayoutInflater) ResultsActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_layout, null);
		TextView tvMsg = (TextView) layout.findViewById(R.id.tvMsg);
		tvMsg.setText(msg);
		popUpDialog.setCancelable(false);
		popUpDialog.setView(layout);

		popUpDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							loadExpandableElements.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}

						dialog.dismiss();
					}
				});

		popUpDialog.show();

	}

	/**
	 * Hashtag names and their ids from the intent, used for hash results only.
	 */
	ArrayList<String> hashArrayList;
	ArrayList<Integer> hashIdList;




	/**
	 * Distance label for a Region tier, as text. Each R_RADIUS_TIER value is its label times
	 * 1609.34: tier 5 gives 30.0, and 30 times 1609.34 is 48280.2. Unknown tiers give 200.0, the
	 * same as tier 14.
	 */
	private String getMileFromTier(int t) {
		String mile;
		switch (t) {
			case 1:
				mile = "0.1";
				break;
			case 2:
				mile = "5.0";
				break;
			case 3:
				mile = "10.0";
				break;
			case 4:
				mile = "20.0";
				break;
			case 5:
				mile = "30.0";
				break;
			case 6:
				mile = "40.0";
				break;

			case 7:
				mile = "50.0";
				break;
			case 8:
				mile = "60.0";
				break;
			case 9:
				mile = "70.0";
				break;
			case 10:
				mile = "80.0";
				break;
			case 11:
				mile = "90.0";
				break;
			case 12:
				mile = "100.0";
				break;
			case 13:
				mile = "150.0";
				break;
			case 14:
				mile = "200.0";
				break;

			default:
				mile = "200.0";
				break;

		}
		return mile;
	}

	/**
	 * Widens the saloc search from radiusinit in steps of 321.869 m, up to 8046.72 m, counting
	 * images at each radius and loading them at the first radius that has any. From 160.934 the
	 * radii are 482.803, 804.672 and so on, at most 24 of them, the last near 7885.79. It runs on
	 * the saloc worker thread.
	 */
	private void getImagesForNearMe(double radiusinit) {

		double maxRadius = 8046.72;
		double radiusStep = 321.869;
		double newIncrement;
		boolean tagImageFound = false;

		newIncrement = radiusinit + radiusStep;
		while (newIncrement <= maxRadius) {
			PointF center = new PointF(Double.parseDouble(latitute), Double
					.parseDouble(longitude));
			PointF p1 = calculateDerivedPosition(center, newIncrement * 1,
					0);
			PointF p2 = calculateDerivedPosition(center, newIncrement * 1,
					90);
			PointF p3 = calculateDerivedPosition(center, newIncrement * 1,
					180);
			PointF p4 = calculateDerivedPosition(center, newIncrement * 1,
					270);
			imageDBHelperIQ = new ImageDBHelperIQ(ResultsActivity.this);
			long count = imageDBHelperIQ.getImagesCountAcurate(p1, p2, p3,
					p4);
			imageDBHelperIQ.closeDB();

			// Found images release the waiting worker through finishPopup; when nothing is found,
			// the release is left to the popup answer.
			if (count > 0) {
				imageDBHelperIQ = new ImageDBHelperIQ(ResultsActivity.this);
				allDBImagesList = imageDBHelperIQ
						.getAllImages(p1, p2, p3, p4);
				imageDBHelperIQ.closeDB();
				tagImageFound = true;
				finishPopup = false;
				break;
			} else {
				newIncrement = newIncrement + radiusStep;
			}
		}
		// The user is asked, on the UI thread, whether to search wider only when every radius was
		// empty.
		if (!tagImageFound) {
			showPopup5mileImgNotfound();
		}

	}

	/**
	 * Second widening pass, reached from the popup's Yes on the UI thread. It starts at 16093.44 m
	 * and steps by 8046.72 m while the radius is at most 321869 m, which gives 39 radii from
	 * 16093.44 to about 321868.8. It clears finishPopup whether or not it finds images, so the
	 * waiting saloc worker resumes either way.
	 */
	private void getImagesForNearMeAfter5mile() {

		double RADIOUSInit = 8046.72;
		double maxRadius = 321869;
		double newIncrement;
		boolean tagImageFound = false;

		newIncrement = RADIOUSInit + RADIOUSInit;
		while (newIncrement <= maxRadius) {
			PointF center = new PointF(Double.parseDouble(latitute), Double
					.parseDouble(longitude));
			PointF p1 = calculateDerivedPosition(center, newIncrement * 1,
					0);
			PointF p2 = calculateDerivedPosition(center, newIncrement * 1,
					90);
			PointF p3 = calculateDerivedPosition(center, newIncrement * 1,
					180);
			PointF p4 = calculateDerivedPosition(center, newIncrement * 1,
					270);

			imageDBHelperIQ = new ImageDBHelperIQ(ResultsActivity.this);
			long count = imageDBHelperIQ.getImagesCountAcurate(p1, p2, p3,
					p4);
			imageDBHelperIQ.closeDB();

			if (count > 0) {
				imageDBHelperIQ = new ImageDBHelperIQ(ResultsActivity.this);
				allDBImagesList = imageDBHelperIQ
						.getAllImages(p1, p2, p3, p4);
				imageDBHelperIQ.closeDB();
				tagImageFound = true;
				finishPopup = false;
				break;
			} else {
				newIncrement = newIncrement + RADIOUSInit;
			}
		}
		if (!tagImageFound) {
			finishPopup = false;
		}

	}

	/**
	 * Asks whether to search past the first pass. Yes runs getImagesForNearMeAfter5mile in the
	 * click handler, and No releases the waiting worker with nothing found. It is posted with
	 * runOnUiThread because its caller runs on a worker thread.
	 */
	private void showPopup5mileImgNotfound() {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ResultsActivity.this);
				builder.setMessage(
						getResources().getString(R.string.no_img_five_mile))
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										getImagesForNearMeAfter5mile();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										finishPopup = false;
										dialog.dismiss();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

	}

	//For POI
	private void showPopupPOI() {
		// Asked once by PrepareAllGrid when no images lie within RADIUS_TIER_2 for POI or Country.
		// Yes runs the loader anyway; No closes this screen.
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ResultsActivity.this);
				builder.setMessage(
						getResources().getString(R.string.no_img_o_25_mile))
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {

										try {
											loadExpandableElements.execute();
										} catch (Exception e) {
											e.printStackTrace();
										}
										try {
											dialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {

										try {
											dialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}

										try {
											ResultsActivity.this.finish();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

	}

	/**
	 * Turns a yyyy:MM:dd date into a long form with weekday and month names in the default locale.
	 * A null input uses today's date, and unparsable text gives null.
	 */
	public static String parseDateToddMMyyyy(String time) {
		String inputPattern = "yyyy:MM:dd";
		String outputPattern = "EEEE MMMM d, yyyy";
		DateFormat dateFormat = new SimpleDateFormat(inputPattern);
		Date date = new Date();
		if (time == null) {
			time = dateFormat.format(date);
		}
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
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
	 * Same as parseDateToddMMyyyy for text that also carries HH:mm:ss. SetGridAdapter uses the
	 * result as the day header, so the time part does not split groups.
	 */
	public static String parseDateToShort(String time) {
		String inputPattern = "yyyy:MM:dd HH:mm:ss";
		String outputPattern = "EEEE MMMM d, yyyy";
		DateFormat dateFormat = new SimpleDateFormat(inputPattern);
		Date date = new Date();
		if (time == null) {
			time = dateFormat.format(date);
		}
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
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
	 * Overload taking a model. It builds the Date from the model's date-time with the Date(String)
	 * constructor, then formats it with the same long day pattern.
	 */
	public String parseDateToShort(DetailsModel detailsModel) {
		Date lastModDate = new Date(detailsModel.getDateTime());
		String inputPattern = "EEEE MMMM d, yyyy";
		DateFormat dateFormat = new SimpleDateFormat(inputPattern);
		return dateFormat.format(lastModDate);

	}

	/**
	 * Region counterpart of showPopupPOI, asked when no images lie within R_RADIUS_TIER_2. It has
	 * the same buttons but a different message.
	 */
	private void showPopupRegion() {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ResultsActivity.this);
				builder.setMessage(
						getResources().getString(R.string.no_img_five_mile))
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {

										try {
											loadExpandableElements.execute();
										} catch (Exception e) {
											e.printStackTrace();
										}
										try {
											dialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {

										try {
											dialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}

										try {
											ResultsActivity.this.finish();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

	}

	/**
	 * Reads the file's last-modified time in milliseconds; File.lastModified gives 0 for a missing
	 * file or an I/O error.
	 */
	private long getCreationDateTime(String filePath) {

		File file = new File(filePath);

		return file.lastModified();
	}

	/**
	 * Requests the runtime permissions the screen needs
	 */
	private void allPermission() {

		// Camera, fine location and external storage read are each requested separately when not
		// yet granted.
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

	private void requestPermission(String permission) {

		if (!RuntimePermissionsCompat.isGranted(getApplicationContext(),
				permission)) {
			// The rationale check has an empty body, so the request is made whether or not the
			// library says to prompt.
			if (RuntimePermissionsCompat.shouldPrompt(this, permission)) {
			}

			RuntimePermissionsCompat.requestPermission(this, permission);

		}
	}
}
