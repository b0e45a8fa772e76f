/*
 * Runs a landscape-only image search screen. It reads the launching intent, rebuilds the shared
 * location image list in AppConstant, and either starts background loaders that fill the timeline,
 * hashtag and location grids or opens location and full-screen popups when coordinates or the zoom
 * flag are given. Turning to portrait cancels the loaders and, depending on static AppConstant
 * flags, hands the current image to a zoom or detail screen before finishing. Buttons open
 * dropdowns that swap a grid to one age bucket of images, list stored hashtags, share the checked
 * images, or show a page in an embedded WebView. Checked items live in static sets that onDestroy
 * empties, and two preference counters switch off after a fixed number of launches or closes.
 */
package com.welmelin.iQ.landscape;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmelin.iQ.Activities.ImageDisplayScreenActivity;
import com.welmelin.iQ.Activities.ZoomActivity;
import com.welmelin.iQ.Activities.popup.HashPopupCustomTool;
import com.welmelin.iQ.Activities.timeout.GifFullScreenLandscapePopup;
import com.welmelin.iQ.DefaultExceptionHandler;
import com.welmelin.iQ.Loader.MasterGalleryLoader;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.listener.LinearLayoutTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Silences warnings for deprecated APIs used below, such as ProgressDialog, AsyncTask,
 * PreferenceManager and several WebSettings calls.
 */
@SuppressWarnings("deprecation")
public class LandScapeSearchActivity extends Activity {
	/**
	 * Images the user has checked, shared with HashPopupCustomTool, shareAllImage and
	 * clearGallery; being static, it outlives this instance until onDestroy or clearGallery
	 * empties it, and duplicates are judged by DetailsModel's equals and hashCode.
	 */
	public static Set<DetailsModel> selectedSet=new HashSet<DetailsModel>();
	/**
	 * Hashtag names picked in the hashtag dropdown; unchecking a row removes its name, and
	 * onDestroy empties the set.
	 */
	public static Set<String> selectedHashSet=new HashSet<String>();

	/**
	 * Coordinates from the intent; 0.0 in either one means none were given, which decides whether
	 * LongPressPopup opens in init.
	 */
	double lat,lon;

	GridView gvTimeLine,gvHashtag,gvLocation;
	LinearLayout ll_expandable_container;
	/**
	 * When true, init takes the branch for images without location tags.
	 */
	boolean nongeotag;
	int localImageId,tier;
	ScrollView mScrollViewFeed;
	/**
	 * When true, the zoomable full-screen popup opens at start and the landscape GIF hint is not
	 * shown.
	 */
	boolean zvptag;
	String type,addr,localImagePath;

	LoadAdapterLandscapeForMoreNogGeotag loadAdapterNonGeotag;
	LoadAdapterLandscape loadAdapter;
	ExpandableGalleryLandscapeLoader loadExpandableElements;
	LoadExpandaleLocationAsyncTask loadExpandaleLocationAsyncTask;
	SharedPreferences getPrefs;
	/**
	 * Chooses between the expandable gallery loader over the master header and child maps and the
	 * location loader with an inflated container.
	 */
	boolean results;
	TextView tvTL,tvHt,tvLi;
	Button btnTl1,btnTl2,btnTl3;
	/**
	 * Holds only the most recently opened dropdown; each populate method replaces it, and the
	 * toggle clicks dismiss whatever it holds.
	 */
	ListPopupWindow popupWindow;
	/**
	 * Whether each dropdown is open: a click flips it, and the dismiss listeners set it back to
	 * false so the next click opens the list again after an outside tap closes it.
	 */
	boolean btnTl1Tag,btnTl2Tag,btnTl3Tag;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed before the rest of onCreate so later failures in this screen also reach the
		// handler, and only when the flag asks for it.
		if (AppConstant.flagUncoughtException) {
			Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
		}
		setContentView(R.layout.activity_land_scape_search);
	    int orientation = getResources().getConfiguration().orientation;
	    // finish() only schedules the close, so the rest of onCreate, including init, still runs
	    // for a portrait start.
	    if (Configuration.ORIENTATION_PORTRAIT == orientation) {
	    	finish();
	    }
	    getPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Counts launches while first3Run is true: from 0, launches 1 to 15 raise countResult to
		// 15, and the 16th finds 15 and sets first3Run to false, so counting stops.
		boolean first3Run = getPrefs.getBoolean("first3Run", true);
		if (first3Run) {

			int count = getPrefs.getInt("countResult", 0);
			if (count != 15) {
				count++;
				SharedPreferences.Editor e = getPrefs.edit();
				e.putInt("countResult", count);
				e.apply();
			} else {
				SharedPreferences.Editor e = getPrefs.edit();
				e.putBoolean("first3Run", false);
				e.apply();
			}
		}

		init();
		// The GIF hint needs all three: firstLandscape still true, no stored hashtags, and not
		// opened in zoom mode; onDestroy's counter is what turns firstLandscape off.
		boolean firstLandscape = getPrefs.getBoolean("firstLandscape", true);
		zvptag=getIntent().getBooleanExtra("zvptag",false);
		ImageDBHelperIQ imageDBHelperIQ = new ImageDBHelperIQ(this);
		if(firstLandscape && imageDBHelperIQ.getHashCount()==0 && !zvptag){
			GifFullScreenLandscapePopup gifPopup = new GifFullScreenLandscapePopup(this);
			gifPopup.show();

		}
		// The helper is closed right after the count query because nothing else in onCreate uses
		// it.
		imageDBHelperIQ.closeDB();

	}

	/**
	 * Reads the intent and starts the loaders; the order of headers matters because the combined
	 * list is reversed.
	 */
	private void init() {
		// Headers are appended in listDataHeaderMaster order and then reversed: headers A [a1, a2]
		// and B [b1] give [a1, a2, b1], then [b1, a2, a1]; every header must map to a list, since
		// addAll on null throws.
		AppConstant.locationImagesList.clear();
		for(String keyHeader:AppConstant.listDataHeaderMaster)
		{
			AppConstant.locationImagesList.addAll(AppConstant.listDataChildMaster.get(keyHeader));
		}
		Collections.reverse(AppConstant.locationImagesList);
		gvTimeLine=(GridView)findViewById(R.id.gridTimeLine);
		gvHashtag=(GridView)findViewById(R.id.gridHashtags);
		ll_expandable_container=(LinearLayout)findViewById(R.id.ll_image);
		mScrollViewFeed=(ScrollView)findViewById(R.id.mScrollViewFeed);
		gvLocation=(GridView)findViewById(R.id.gridLocation);
		btnTl1=(Button)findViewById(R.id.btnTl1);
		btnTl2=(Button)findViewById(R.id.btnTl2);

		tvTL=(TextView)findViewById(R.id.tvTL);
		btnTl3=(Button)findViewById(R.id.btnTl3);
		tvHt=(TextView)findViewById(R.id.tvHt);
		tvLi=(TextView)findViewById(R.id.tvLi);

		tier=getIntent().getIntExtra("tier",0);
		type=getIntent().getStringExtra("type");
		addr=getIntent().getStringExtra("addr");
		results=getIntent().getBooleanExtra("results",false);

		// The path and id go both to AppConstant, which onConfigurationChanged and the popups
		// read, and to local fields used for the zoomable popup.
		AppConstant.imgPath=getIntent().getStringExtra("image_path");
		AppConstant.imgId=getIntent().getIntExtra("image_id",0);
		localImagePath=getIntent().getStringExtra("image_path");
		localImageId=getIntent().getIntExtra("image_id",0);
		lat=getIntent().getDoubleExtra("lat",0.0);
		lon=getIntent().getDoubleExtra("lon",0.0);
		nongeotag=getIntent().getBooleanExtra("nongeotag",false);
		zvptag=getIntent().getBooleanExtra("zvptag",false);

		try {
			// The master gallery is loaded only when the shared gallery list is still empty; a
			// failure to start it is logged and the screen goes on.
			if(AppConstant.galleryImagesList.size()==0){
				MasterGalleryLoader masterGalleryLoader=new MasterGalleryLoader(this,true);
				masterGalleryLoader.execute();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Hides the scrolling feed, shows the location grid and both age dropdowns, and labels the
		// two grids with the newest and older buckets.
		if(nongeotag)
		{
			mScrollViewFeed.setVisibility(View.GONE);
			gvLocation.setVisibility(View.VISIBLE);
			btnTl1.setVisibility(View.VISIBLE);
			btnTl2.setVisibility(View.VISIBLE);
			tvLi.setText(getResources().getString(R.string.one_month_older));
			tvTL.setText(getResources().getString(R.string.zero_1_month));

			// Marked as loaded at once, so a turn to portrait in this mode can close the screen
			// instead of being forced back to landscape.
			AppConstant.expandable_loaded_landscape=true;
			if(zvptag)
			{
				AppConstant.landScapeFullScreenPopupZoomable=new LandScapeFullScreenPopupZoomable(LandScapeSearchActivity.this,localImagePath,localImageId,true,getIntent().getBooleanExtra("zvptag",false));
				AppConstant.landScapeFullScreenPopupZoomable.show();
			}
			loadAdapterNonGeotag=new LoadAdapterLandscapeForMoreNogGeotag(this,gvTimeLine,gvHashtag,gvLocation,tier,type,addr,results);
			loadAdapterNonGeotag.execute();
		}
		else
		{


			// With neither a type nor a tier given, the search falls back to type POI.
			if(type==null && tier==0)
			{
				type="POI";
			}

			// Both values must be non-zero, so a point lying exactly on the equator or the prime
			// meridian is treated as having no coordinates.
			if(lat!=0.0 && lon!=0.0)
			{
				if(!zvptag)
				{
					new LongPressPopup(LandScapeSearchActivity.this,lat,lon,type,tier).show();
				}
				else
				{
					// In zoom mode the zoomable popup is shown first and the location popup right
					// after it.
					AppConstant.landScapeFullScreenPopupZoomable=new LandScapeFullScreenPopupZoomable(LandScapeSearchActivity.this,localImagePath,localImageId,false,getIntent().getBooleanExtra("zvptag",false));
					AppConstant.landScapeFullScreenPopupZoomable.show();
					new LongPressPopup(LandScapeSearchActivity.this,lat,lon,type,tier).show();
				}
			}
			else
			{
				// With no coordinates, the first entry of the reversed list, which is the last
				// child of the last header, becomes the current image.
				if(AppConstant.locationImagesList.size()>0){
					AppConstant.imgId=AppConstant.locationImagesList.get(0).getId();
					AppConstant.imgPath=AppConstant.locationImagesList.get(0).getImage();
				}
				if(results){
				loadExpandableElements=new ExpandableGalleryLandscapeLoader(LandScapeSearchActivity.this,AppConstant.listDataHeaderMaster, AppConstant.listDataChildMaster, ll_expandable_container,gvTimeLine,gvHashtag,tier,type);
				loadExpandableElements.execute();
				loadAdapter=new LoadAdapterLandscape(this,gvTimeLine,gvHashtag,tier,type,null,true);
				loadAdapter.execute();
				}else{
					LayoutInflater viewInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
					View viewExpandable = viewInflater.inflate(R.layout.expandable_item4, null);
					ll_expandable_container.addView(viewExpandable);
					// This local container is the one inside the inflated view, not the field; the
					// location loader and the touch listener below get this inner one.
					LinearLayout ll_expandable_container=(LinearLayout)viewExpandable.findViewById(R.id.ll_expandable_container);

					loadExpandaleLocationAsyncTask=new LoadExpandaleLocationAsyncTask(this,ll_expandable_container,viewExpandable,gvTimeLine,gvHashtag,tier,type);
					loadExpandaleLocationAsyncTask.execute();

					loadAdapter=new LoadAdapterLandscape(this,gvTimeLine,gvHashtag,tier,type,null,true);
					loadAdapter.execute();

					// The image count toast is a debug aid shown only when AppConstant.logTag is
					// set.
					if(AppConstant.logTag)
					Toast.makeText(LandScapeSearchActivity.this, "No. of Location Images:"+AppConstant.locationImagesList.size(), Toast.LENGTH_LONG).show();
					mScrollViewFeed.setOnTouchListener(new LinearLayoutTouchListener(LandScapeSearchActivity.this));
					ll_expandable_container.setOnTouchListener(new LinearLayoutTouchListener(LandScapeSearchActivity.this));

				}
			}
		}

	}




	@Override
	protected void onResume() {
		super.onResume();

		// Two seconds after each resume the landscape lock set by onConfigurationChanged or
		// RunUntilTrueLandscape is released to the sensor, and the screen closes if the device is
		// already in portrait; onTick does nothing, and only onFinish matters.
		new CountDownTimer(2000,1000){

			@Override
			public void onTick(long millisUntilFinished) {


			}

			@Override
			public void onFinish() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				int orientation = getResources().getConfiguration().orientation;
				if (Configuration.ORIENTATION_PORTRAIT == orientation) {
					finish();
				}

			}

		}.start();



	}

	/**
	 * Android calls this only when the activity handles orientation changes itself; here only a
	 * turn to portrait triggers anything.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			// Leaving is allowed only once loading is marked done and no popup is open; otherwise
			// the else branch pins landscape for three seconds and then frees the sensor again.
			if(AppConstant.expandable_loaded_landscape & !AppConstant.popupFlag){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				// landscapeTag or zoomTag means an image was opened and should be handed to a
				// portrait screen; without either, the loaders are cancelled and the screen just
				// closes.
				if(AppConstant.landscapeTag || AppConstant.zoomTag){
					// If the pager data is not ready yet, RunUntilTrueLandscape waits for it with
					// a spinner instead; the hand-off then needs another turn to portrait.
					if(AppConstant.preparePagerLandscape)
					{
						// cancel(true) interrupts the loaders so they stop working for an activity
						// that is about to finish.
						if(loadAdapter!=null)
							loadAdapter.cancel(true);
						if(loadExpandaleLocationAsyncTask!=null)
							loadExpandaleLocationAsyncTask.cancel(true);
						if(loadExpandableElements!=null)
							loadExpandableElements.cancel(true);

						// Both flags send the image to ZoomActivity, landscapeTag alone sends it
						// to ImageDisplayScreenActivity, and zoomTag alone just closes; the flags
						// are cleared first so a later change does not hand off twice.
						if(AppConstant.landscapeTag){
							AppConstant.landscapeTag=false;
							if(AppConstant.zoomTag){
								AppConstant.zoomTag=false;
								Intent i = new Intent(LandScapeSearchActivity.this,ZoomActivity.class);
								i.putExtra("imp_path_for_zoom", AppConstant.imgPath);
								i.putExtra("lat", AppConstant.lat);
								i.putExtra("lon", AppConstant.lon);
								i.putExtra("imgid", AppConstant.imgId);
								i.putExtra("type", type);
								i.putExtra("tier", tier);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(i);
								clearGallery();
								finish();
							}
							else
							{
								Intent i = new Intent(LandScapeSearchActivity.this,ImageDisplayScreenActivity.class);
								i.putExtra("image", AppConstant.imgPath);
								i.putExtra("image_id", AppConstant.imgId);
								// The detail screen gets the coordinates as strings while
								// ZoomActivity gets doubles, so each receiver must read the
								// matching type.
								i.putExtra("lat", String.valueOf(AppConstant.lat));
								i.putExtra("lon", String.valueOf(AppConstant.lon));
								i.putExtra("hashtag", (String)null);
								i.putExtra("address", addr);
								i.putExtra("type", type);
								i.putExtra("tier", tier);
								startActivity(i);
								clearGallery();
								finish();
							}
							clearGallery();
							finish();

						}
						else
						{
							clearGallery();
							finish();
						}
					}
					else
					{
						new RunUntilTrueLandscape().execute();
					}

				}
				else{
					if(loadAdapter!=null)
						loadAdapter.cancel(true);
					if(loadExpandaleLocationAsyncTask!=null)
						loadExpandaleLocationAsyncTask.cancel(true);
					if(loadExpandableElements!=null)
						loadExpandableElements.cancel(true);
					clearGallery();
					finish();
				}
			}
			else
			{
				// A turn to portrait before loading is done is undone by pinning landscape, then
				// after three seconds the sensor decides again.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				new CountDownTimer(3000,1000){

					@Override
					public void onTick(long millisUntilFinished) {}

					@Override
					public void onFinish() {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}

				}.start();

			}


		}

	}


	/**
	 * This method returns the orientation of the image.
	 *
	 * @param context is the Activity Context.
	 * @param imageUri is the Uri of the image that needs to be rotated.
	 * @return rotation of the image.
	 */
	public int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath){
		int rotate = 0;
		try {
			// imageUri is used only for this change notification; the EXIF data itself is read
			// from imagePath.
			context.getContentResolver().notifyChange(imageUri, null);
			File imageFile = new File(imagePath);
			ExifInterface exif = new ExifInterface(
					imageFile.getAbsolutePath());
			// A file without an orientation tag counts as ORIENTATION_NORMAL and gives 0.
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			// Maps the tag to clockwise degrees, for example ORIENTATION_ROTATE_90 gives 90;
			// mirrored and transposed values fall to the default and give 0.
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
				default:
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
	public void onBackPressed() {
		// Clears the shared landscape flags so the next screen does not act on state from this
		// one.
		AppConstant.zoomTag=false;
		AppConstant.landscapeTag=false;
		AppConstant.lsTimeline=false;
		AppConstant.lsHashtag=false;
		AppConstant.lsLocationImages=false;
		// Each popup is dismissed inside its own try, so a failure with the first does not stop
		// the second from closing.
		if (AppConstant.landScapeFullScreenPopup != null){
			try
			{
				AppConstant.landScapeFullScreenPopup.dismiss();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		if (AppConstant.landScapeFullScreenPopupZoomable != null){
			try
			{
				AppConstant.landScapeFullScreenPopupZoomable.dismiss();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// Portrait is requested before finishing so the screen behind is shown upright.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		finish();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Dispatches clicks by view id; the three dropdown buttons toggle their list, and the others
	 * open a web page, the hashtag tool, sharing, or close the selection panel.
	 */
	public void onClickLandscape(View v) {
		
		switch (v.getId()) {
		
			case R.id.btnTl1:
				// The first click opens the dropdown and the second closes it; the dismiss
				// listener resets the flag when the list closes any other way.
				btnTl1Tag = btnTl1Tag?false:true;
				if(btnTl1Tag)
				{
					populateTimeLinePopupMenu(tvTL,gvTimeLine,btnTl1);

				}
				else{
					try{
						if (popupWindow != null)
							popupWindow.dismiss();
					}catch(Exception e){
						e.printStackTrace();
					}
				}		
				break;
			case R.id.btnTl2:
				
				
				btnTl2Tag = btnTl2Tag?false:true;
				if(btnTl2Tag)
				{
					// The second dropdown drives the location grid and labels it through tvLi.
					populateTimeLinePopupMenu(tvLi,gvLocation,btnTl2);

				}
				else{
					try{
						if (popupWindow != null)
							popupWindow.dismiss();
					}catch(Exception e){
						e.printStackTrace();
					}
				}				

				break;
			case R.id.btnTl3:
				// Hashtag names are read from the database and sorted on every click, including
				// the click that closes the list.
				ImageDBHelperIQ imageDBHelperIQ = new ImageDBHelperIQ(this);
				ArrayList<String> data = imageDBHelperIQ.getAllHashName();
				imageDBHelperIQ.closeDB();
				Collections.sort(data);

				btnTl3Tag = btnTl3Tag?false:true;
				if(btnTl3Tag)
				{
					populateHashPopupMenu(data,btnTl3);


				}
				else{
					try{
						if (popupWindow != null)
							popupWindow.dismiss();
					}catch(Exception e){
						e.printStackTrace();
					}
				}				

				
				break;	
			
			case R.id.btnYoutubeLink:
				loadWebView(getString(R.string.iq_demo_link));

				break;
			
			case R.id.btnFbLink:
				loadWebView(getString(R.string.iq_fb_link));

				break;

			case R.id.btnHash:
				// The tool receives the live selectedSet, so changes it makes are seen by sharing
				// and clearGallery.
				HashPopupCustomTool hashPopupCustomTool=new HashPopupCustomTool(this,3,0,true,selectedSet);
				hashPopupCustomTool.show();
				break;

			case R.id.btnShare:
				shareAllImage();
				break;

			case R.id.btnClose:

				// Unchecks every selected image, hides the landscape panel, and redraws the grids
				// so their check marks disappear; a failed refresh of the location adapter is
				// caught and logged.
				clearGallery();
				LinearLayout ll_landscape=(LinearLayout)findViewById(R.id.ll_landscape);
				ll_landscape.setVisibility(View.GONE);
				AppConstant.timeLineAdapter.notifyDataSetChanged();
				try {
					AppConstant.locationAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

		}

	}

	/**
	 * Sends every checked image in one ACTION_SEND_MULTIPLE intent typed image/jpeg; order follows
	 * the HashSet, not the order of checking, and an empty set sends an empty list.
	 */
	private void shareAllImage()
	{
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND_MULTIPLE);
		share.putExtra(Intent.EXTRA_SUBJECT, "iQ share multiple images.");
		share.setType("image/jpeg");
		ArrayList<Uri> files = new ArrayList<Uri>();
		for(DetailsModel detailsModel : selectedSet)
		{
			File file = new File(detailsModel.getImage());
			// A cloud photo is shared by its web address, a local one as a file Uri.
			Uri uri = detailsModel.getImage().contains("https://") ? Uri.parse(detailsModel.getImage()) : Uri.fromFile(file);
			files.add(uri);
		}
		share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		startActivity(share);

	}

	/**
	 * Unchecks each selected image both in galleryImagesList, found by equals, and on the model
	 * itself, then empties the set; each selected item must be in galleryImagesList, since indexOf
	 * gives -1 for a missing one and get(-1) throws.
	 */
	private void clearGallery()
	{
		if(selectedSet!=null && selectedSet.size()>0)
		{
			for(DetailsModel detailsModel:selectedSet)
			{
				int index=AppConstant.galleryImagesList.indexOf(detailsModel);
				AppConstant.galleryImagesList.get(index).setChecked(false);
				detailsModel.setChecked(false);
			}
			selectedSet.clear();
		}
	}

	@Override
	protected void onDestroy()// activity destroyed
	{
		super.onDestroy();
		// The static selections would otherwise carry over to the next time this screen opens.
		if(HashPopupCustomTool.listChecked!=null)
			HashPopupCustomTool.listChecked.clear();
		if(selectedSet!=null)
			selectedSet.clear();
		if(selectedHashSet!=null)
			selectedHashSet.clear();
		
		// Counts closes while firstLandscape is true: countLandscapeGif climbs to 24 over 24
		// closes, and the 25th sets firstLandscape to false, which ends the GIF hint in onCreate.
		boolean firstLandscape = getPrefs.getBoolean("firstLandscape", true);
		if (firstLandscape) {

			int count = getPrefs.getInt("countLandscapeGif", 0);
			if (count != 24) {
				count++;
				SharedPreferences.Editor e = getPrefs.edit();
				e.putInt("countLandscapeGif", count);
				e.apply();
			} else {
				SharedPreferences.Editor e = getPrefs.edit();
				e.putBoolean("firstLandscape", false);
				e.apply();
			}
		}


	}
	/**
	 * Opens the hashtag list under tvHt; each row view must contain the ids check and label that
	 * the click handler reads.
	 */
	private void populateHashPopupMenu(ArrayList<String> data, final Button btnDropdown)
	{
		btnDropdown.setBackgroundResource(R.drawable.ic_action_collapse_color);

		popupWindow = new ListPopupWindow(this);
		PopupListAdapter popupListAdapter=new PopupListAdapter(LandScapeSearchActivity.this,data);
		popupWindow.setAnchorView(tvHt);
		popupWindow.setAdapter(popupListAdapter);

		popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox checkBox=(CheckBox)view.findViewById(R.id.check);
				TextView textView=(TextView)view.findViewById(R.id.label);
				// Tapping a row toggles its checkbox, and unchecking also removes that row's label
				// from selectedHashSet.
				if(checkBox.isChecked())
				{
					checkBox.setChecked(false);
					selectedHashSet.remove(textView.getText().toString());
				}
				else
					checkBox.setChecked(true);
			}
		});

		int valueInPixelsItem = (int) getResources().getDimension(R.dimen.landscape_popup_height_item);
		// Three rows high minus 5 px, for example 40 px rows give 115 px, so about three names
		// show and the rest scroll.
		popupWindow.setHeight(valueInPixelsItem*3-5);

		popupWindow.show();
		// Restores the expand icon and the toggle however the popup is closed.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				btnDropdown.setBackgroundResource(R.drawable.ic_action_expand_color);
				btnTl3Tag=false;
			}
		});
	}
	
	/**
	 * Opens the age bucket list under tvAnchor; picking a bucket gives gridView a new adapter over
	 * that bucket's shared list and relabels the anchor.
	 */
	private void populateTimeLinePopupMenu(final TextView tvAnchor,final GridView gridView, final Button btnDropdown){

		btnDropdown.setBackgroundResource(R.drawable.ic_action_collapse_color);

		popupWindow = new ListPopupWindow(this);
		ArrayList<String> stringArrayList=new ArrayList<String>();
		// The order of these four labels must match switch cases 0 to 3 below, which pick the
		// matching AppConstant list.
		stringArrayList.add(getResources().getString(R.string.zero_1_month));
		stringArrayList.add(getResources().getString(R.string.one_month_3_month));
		stringArrayList.add(getResources().getString(R.string.three_month_1_year));
		stringArrayList.add(getResources().getString(R.string.one_year_older));
		PopupListAdapterTL popupListAdapter=new PopupListAdapterTL(LandScapeSearchActivity.this,stringArrayList);
		popupWindow.setAnchorView(tvAnchor);
		popupWindow.setAdapter(popupListAdapter);

		popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GridAdapterLandscapeTimeLine adapterTL;
				switch(position)
				{
					case 0:
						tvAnchor.setText(getResources().getString(R.string.zero_1_month));
						adapterTL=new GridAdapterLandscapeTimeLine(LandScapeSearchActivity.this, AppConstant.galImgList_0_1_month,false);
						gridView.setAdapter(adapterTL);
						break;
					case 1:
						tvAnchor.setText(getResources().getString(R.string.one_month_3_month));
						adapterTL=new GridAdapterLandscapeTimeLine(LandScapeSearchActivity.this, AppConstant.galImgList_1_3_month,false);
						gridView.setAdapter(adapterTL);
						break;
					case 2:
						tvAnchor.setText(getResources().getString(R.string.three_month_1_year));
						adapterTL=new GridAdapterLandscapeTimeLine(LandScapeSearchActivity.this, AppConstant.galImgList_3m_1yr,false);
						gridView.setAdapter(adapterTL);
						break;
					case 3:
						tvAnchor.setText(getResources().getString(R.string.one_year_older));
						adapterTL=new GridAdapterLandscapeTimeLine(LandScapeSearchActivity.this, AppConstant.galImgList_1yr_older,false);
						gridView.setAdapter(adapterTL);
						break;
				}
				// btnClose and the popups refresh the grids through these.
				if(gridView==gvLocation) AppConstant.locationAdapter=(BaseAdapter)gridView.getAdapter();
				else AppConstant.timeLineAdapter=(BaseAdapter)gridView.getAdapter();
				// The grid click listener is set again after each choice and reads the adapter at
				// click time, so it always uses the bucket on screen.
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						GridAdapterLandscapeTimeLine gAT=(GridAdapterLandscapeTimeLine)gridView.getAdapter();
						ArrayList<DetailsModel> galleryList=gAT.getDetailsModel();
						DetailsModel detailsModel;
						TextView tv_id=(TextView)view.findViewById(R.id.tv_id);
						// tv_id must hold an integer, or parseInt throws; the full-screen popup
						// opens only when that id matches the list entry at the same position and
						// the entry has an image path.
						int imageId=Integer.parseInt(tv_id.getText().toString());
						detailsModel=galleryList.get(position);
						if(detailsModel.getId()==imageId && detailsModel.getImage()!=null)
						{
							AppConstant.landScapeFullScreenPopup2=new LandScapeFullScreenPopup2(LandScapeSearchActivity.this,galleryList,1, position,gvHashtag);
							AppConstant.landScapeFullScreenPopup2.show();
						}
					}
				});
			}
		});

		popupWindow.show();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				btnDropdown.setBackgroundResource(R.drawable.ic_action_expand_color);
				// The same listener serves both timeline buttons, so it resets whichever toggle
				// matches the button it was built with.
				if(btnDropdown==btnTl1) btnTl1Tag=false; else btnTl2Tag=false;
			}
		});

	}

	/**
	 * Shows the web overlay and loads urlString into it; each call sets the client and button
	 * listeners again on the same views.
	 */
	private void loadWebView(String urlString)
	{
		final LinearLayout ll_web=(LinearLayout)findViewById(R.id.ll_web);
		ll_web.setVisibility(View.VISIBLE);
		final Button backBtn=(Button)findViewById(R.id.back);
		final Button web_activity_prev=(Button)findViewById(R.id.web_activity_prev);
		final Button web_activity_next=(Button)findViewById(R.id.web_activity_next);


		final WebView mWebView=(WebView)findViewById(R.id.wv_webview_activity);

		WebViewClient mWebViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				boolean back, forward;

				// Calls MyJavaScriptInterface, which is registered under the name "android" on API 17
				// and later (below that the call finds no bridge). The JavaScript name and the method
				// name must stay in step.
				view.loadUrl("javascript:window.android.onUrlChange(window.location.href);");
				back = mWebView.canGoBack();
				forward = mWebView.canGoForward();
				// After each page load the prev and next icons show whether the history can go
				// back or forward.
				if (back) {
					web_activity_prev
							.setBackgroundResource(R.drawable.back_iq);
				} else {
					web_activity_prev.setBackgroundResource(R.drawable.back_gray);
				}
				if (forward) {
					web_activity_next
							.setBackgroundResource(R.drawable.forward_iq);
				} else {

					web_activity_next
							.setBackgroundResource(R.drawable.forward_gray);

				}

			}

			// Load errors are shown to the user as a short toast with the WebView's description.
			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				Toast.makeText(LandScapeSearchActivity.this,
						description, Toast.LENGTH_SHORT).show();
			}

		};
		CookieManager.getInstance().setAcceptCookie(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setDefaultFontSize(12);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		// The app cache is capped at 1024 * 1024 * 8 = 8,388,608 bytes and kept in the app's cache
		// directory.
		mWebView.getSettings().setAppCacheMaxSize(1024*1024*8);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		mWebView.setWebViewClient(mWebViewClient);
		// Below API 17 every public method of a bridge, getClass() included, is open to any page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "android");

		try {
			mWebView.loadUrl(urlString);
		} catch (Exception e1) {

			e1.printStackTrace();
		}


		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_web.setVisibility(View.GONE);
				// Loading about:blank stops the hidden page from running on behind the overlay.
				mWebView.loadUrl("about:blank");

			}
		});
		web_activity_prev.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View arg0) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();

				}
			}
		});
		web_activity_next.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View arg0) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();

				}

			}
		});
	}

	class MyJavaScriptInterface {

		@JavascriptInterface
		public void onUrlChange(String url) {

			Log.d("hydrated", "onUrlChange" + url);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LinearLayout ll_web=(LinearLayout)findViewById(R.id.ll_web);
		WebView mWebView=(WebView)findViewById(R.id.wv_webview_activity);
		boolean handled = false;
		// While the web overlay is visible, Back steps through its history; with no history left,
		// the key falls through to the default back handling.
		if (ll_web.getVisibility()==View.VISIBLE &&
				keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				handled = true;
			}
		}
		return handled || super.onKeyDown(keyCode, event);
	}
	/**
	 * Holds landscape and shows a cancelable spinner until the pager data is ready, then hands
	 * orientation back to the sensor so a new turn to portrait can run the hand-off.
	 */
	private class RunUntilTrueLandscape extends AsyncTask<Void, Void, Void>
	{

		ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			progressDialog=new ProgressDialog(LandScapeSearchActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Please wait...Background loading in progress !");
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminate(false);
			progressDialog.show();
		}

		/**
		 * Returns only once AppConstant.preparePagerLandscape reads true, which some other
		 * component must set.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			while(!AppConstant.preparePagerLandscape);

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			progressDialog.dismiss();
		}
	}
	}
