/*
 * Starts Crashlytics, the Facebook SDK and a Kochava tracker, then launches a gallery database
 * sync and, when needed, a gallery reload, both running in the background. After SPLASH_TIME_OUT
 * it sends the user to one of two screens. On the first start it opens onboarding and clears the
 * "firstStart" preference. On later starts on API 23+ it goes through the storage permission
 * check, and the search screen opens only once that permission is granted. Below API 23 it opens
 * the search screen directly. Every route to the search screen passes the extra "launchSplash" as
 * true.
 */
package com.welmelin.iQ.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.kochava.android.tracker.Feature;
import com.welmelin.iQ.Loader.MasterGalleryLoader;
import com.welmelin.iQ.Loader.SyncGalleryDB;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import me.shkschneider.runtimepermissionscompat.RuntimePermissionsCompat;

public class SplashScreenActivity extends Activity {
	/**
	 * Delay in milliseconds before the posted Runnable routes away from the splash; 3000 is three
	 * seconds.
	 */
	private static int SPLASH_TIME_OUT = 3000;
	/**
	 * Read once in onCreate with a default of true, so a fresh install with no stored key counts
	 * as a first start. The Runnable uses this captured value, not the preference it writes later.
	 */
	boolean isFirstStart;
	ImageDBHelperIQ imageDBHelperIQ;
	SyncGalleryDB syncGalleryDB;
	Context mContext;

	/**
	 * Default shared preferences; the Runnable also writes "firstStart" false through them.
	 */
	SharedPreferences getPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_splash_screen);
		// Kept in static AppConstant so that other screens can log Facebook events.
		AppConstant.fbLogger = AppEventsLogger.newLogger(this);

		mContext = this;
		Feature.enableDebug(true);
		Feature.setErrorDebug(true);
		HashMap<String,Object> datamap = new HashMap<String,Object>();
		datamap.put("kochava_app_id",getResources().getString(R.string.kochava_app_name));
		// The tracker is stored statically, built from a map whose only entry is the app id read
		// from a string resource.
		AppConstant.kTracker = new Feature(mContext, datamap);

		syncGalleryDB = new SyncGalleryDB(this);
		// Runs asynchronously; the splash delay does not wait for it to finish.
		syncGalleryDB.execute();

		getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		isFirstStart = getPrefs.getBoolean("firstStart", true);

		if(!isFirstStart)
		{
			//its not first launch of the app
			if(AppConstant.galleryCache)
			{
				// Reloads only when the shared static list is empty; a list already filled earlier
				// in the process is reused.
				if(AppConstant.galleryImagesList.size()==0)
				{
					//gallery list is empty, load it again
					MasterGalleryLoader masterGalleryLoader = new MasterGalleryLoader(this,false);
					masterGalleryLoader.execute();
				}
			}
		}

		AppConstant.popupHome = true;

		// The Handler is created on the main thread, so run() executes on the UI thread once
		// SPLASH_TIME_OUT has passed.
		new Handler().postDelayed(new Runnable() {


			@Override
			public void run() {
				if(isFirstStart)
				{
					AppConstant.firstLoading=true;
					// set as not first start, but will be executed once for whole life time of app.
					Intent i = new Intent(SplashScreenActivity.this, OnBoardingActivity.class);
					startActivity(i);
					// The flag is written only after onboarding has started, using apply(), which
					// writes asynchronously, so the next launch skips onboarding.
					SharedPreferences.Editor e = getPrefs.edit();
					e.putBoolean("firstStart", false);
					e.apply();
				}
				else{



					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						checkStoragePermission();
						// checkStoragePermission or onRequestPermissionsResult closes the splash.
						return;
					}
					else{
						Intent i = new Intent(SplashScreenActivity.this, SearchScreenActivity.class);
						i.putExtra("launchSplash",true);
						startActivity(i);
					}

				}

				// Reached on the first-start path and the pre-M path; the M path returned earlier
				// so that the permission flow decides when the splash closes.
				finish(); // to close this as splashscreen activity
			}
		}, SPLASH_TIME_OUT);

	}




	/**
	 * If read storage is not granted, hands off to requestPermission. Otherwise it closes the
	 * database helper when one is set, opens the search screen and finishes.
	 */
	public void checkStoragePermission()
	{
		if (!RuntimePermissionsCompat.isGranted(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
			requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		else{
			if(imageDBHelperIQ!=null)
			{
				imageDBHelperIQ.closeDB();
			}
			Intent i = new Intent(SplashScreenActivity.this, SearchScreenActivity.class);
			i.putExtra("launchSplash",true);
			startActivity(i);
			finish();
		}

	}

	/**
	 * Checks the grant again; if it is granted it opens search, otherwise it shows the system
	 * request, whose answer arrives in onRequestPermissionsResult.
	 */
	public void requestPermission(String permission) {
		if (RuntimePermissionsCompat.isGranted(getApplicationContext(), permission)) {
			Intent i = new Intent(SplashScreenActivity.this, SearchScreenActivity.class);
			i.putExtra("launchSplash",true);
			startActivity(i);
			finish();
		} else {
			if (RuntimePermissionsCompat.shouldPrompt(this, permission)) {
			}
			RuntimePermissionsCompat.requestPermission(this, permission);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// an interrupted request arrives with empty arrays and, like a denial, starts nothing
		if (grantResults.length == 0)
			return;
		// Index 0 exists here because of the length check above.
		Log.i("OnBoard",requestCode+permissions[0]+ grantResults[0]);

		// a denied storage permission starts nothing
		if (grantResults[0] != PackageManager.PERMISSION_DENIED || !permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			// Both branches open the search screen the same way, so once inside the outer check
			// the permission name does not change the outcome.
			if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE))
			{
				Intent i1 = new Intent(SplashScreenActivity.this, SearchScreenActivity.class);
				i1.putExtra("launchSplash",true);
				startActivity(i1);
				finish();
			}

			else {
				Intent i1 = new Intent(SplashScreenActivity.this, SearchScreenActivity.class);
				i1.putExtra("launchSplash",true);
				startActivity(i1);
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports an app activation to Facebook app events on every resume.
		AppEventsLogger.activateApp(this);
	}
}
