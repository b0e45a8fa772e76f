/*
 * Links a device account to the app and indexes its online photo albums into the local image
 * store. When no account is saved, the button opens a permission dialog. Any activity result is
 * handed to PicasaClient, and once that completes, updateAccount stores the account name and
 * reload fetches feeds. reload starts RunUntilGooglePhotosIndex, which shows a blocking dialog and
 * waits on AppConstant.gphotoindexing. In album mode, CountPhotos meanwhile fetches every album,
 * writes one database record per photo and raises that flag when done. State is shared through
 * static AppConstant fields and counters in the default SharedPreferences.
 */
package com.welmelin.iQ.Activities;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renlabex.picasaclient.PicasaClient;
import com.renlabex.picasaclient.model.AlbumEntry;
import com.renlabex.picasaclient.model.AlbumFeed;
import com.renlabex.picasaclient.model.GeorssWhere;
import com.renlabex.picasaclient.model.GmlPoint;
import com.renlabex.picasaclient.model.MediaContent;
import com.renlabex.picasaclient.model.PhotoEntry;
import com.renlabex.picasaclient.model.SingleStringElement;
import com.renlabex.picasaclient.model.UserFeed;
import com.welmelin.iQ.Activities.popup.PermissionDialogGPhotos;
import com.welmelin.iQ.Activities.timeout.Waiter;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.Connectivity;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CountDownLatch;

import rx.Completable;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Cloud Config Activity for setting google account associated with
 * android device
 */

public class CloudConfigureActivity extends Activity {
    /**
     * Preference key under which the chosen account name is stored; onCreate reads it to decide
     * whether the link button is offered.
     */
    public static final String PREF_ACCOUNT = "pref_account";
    TextView tvGoogleAccount;
    Button btnSet;
    Typeface myTypeface;
    /**
     * Account that PicasaClient holds after onActivityResult; when it is null, nothing is saved.
     */
    private Account mAccount;
    /**
     * Photo entries of the most recently answered album feed. Each album callback overwrites it,
     * so it holds one album at a time.
     */
    private List<PhotoEntry> mPhotoEntries;
    /**
     * Albums of the user feed; it stays unset until a user-feed request succeeds, and CountPhotos
     * iterates over it.
     */
    private List<AlbumEntry> mAlbumEntries;
    /**
     * Album whose feed reload fetches when mAlbumMode is false.
     */
    private long mAlbumId;
    /**
     * Chooses reload's branch: true walks every album of the user feed, and false loads only
     * mAlbumId.
     */
    public static boolean mAlbumMode;

    RunUntilGooglePhotosIndex runGoogleThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_configure);
        tvGoogleAccount = (TextView) findViewById(R.id.tvGoogleAccount);
        myTypeface = Typeface.createFromAsset(getAssets(),
                "fonts/josefinsans_semibold.ttf");
        btnSet = (Button) findViewById(R.id.btnSet);
        btnSet.setTypeface(myTypeface);
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        String savedAccount = settings.getString(PREF_ACCOUNT, null);
        // A saved account means linking is done, so the text shows the account, the button is
        // hidden and no click listener is attached.
        if (savedAccount != null) {
            tvGoogleAccount.setText(getString(R.string.account_linked2) + "\n"
                    + savedAccount);
            btnSet.setText(getString(R.string.change_account));
            btnSet.setVisibility(View.GONE);
        } else {
            btnSet.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The preference is read again at click time because an account may have been
                    // saved since onCreate; in that case the click does nothing.
                    SharedPreferences settings = PreferenceManager
                            .getDefaultSharedPreferences(CloudConfigureActivity.this);
                    String savedAccount = settings.getString(PREF_ACCOUNT,
                            null);
                    if (savedAccount == null) {
                        Boolean intConnection = Connectivity
                                .isConnected(CloudConfigureActivity.this);
                        // Without a connection the click does nothing.
                        if (intConnection) {
                            PermissionDialogGPhotos cdd = new PermissionDialogGPhotos(
                                    CloudConfigureActivity.this, true);
                            // A failure to show the dialog is only logged, and the dismiss
                            // listener below is still attached.
                            try {
                                cdd.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            cdd.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(
                                        DialogInterface dialog) {
                                    // Dismissing the permission dialog raises the shared
                                    // gphotoindexingDialog flag. The same flag is also raised when
                                    // the indexing dialog closes or when no account comes back.
                                    AppConstant.gphotoindexingDialog = true;
                                }
                            });

                        }
                    }
                }
            });
        }
    }

    /**
     * Click handler with the public void (View) signature that an android:onClick layout attribute
     * needs; ids other than these two cases are ignored.
     */
    public void onClickConfigActivity(View view) {
        switch (view.getId()) {
        case R.id.title_image:
            Intent goHome = new Intent(CloudConfigureActivity.this,
                    SearchScreenActivity.class);
            startActivity(goHome);
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity, so the search screen starts on a fresh stack.
            finishAffinity();
            break;
        case R.id.back_btn:
            finish();
            break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        // Every result is forwarded to PicasaClient. Its Completable is observed on the main
        // thread because the completion path shows toasts and calls AsyncTask.execute, which must
        // run on that thread.
        super.onActivityResult(requestCode, resultCode, data);
        PicasaClient.get()
                .onActivityResult(requestCode, resultCode, data)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Completable.CompletableSubscriber() {
                    @Override
                    public void onSubscribe(Subscription d) {

                    }

                    @Override
                    public void onCompleted() {
                        // updateAccount runs first so the account is stored before reload starts
                        // fetching. Passing true forces the user-feed request whether or not
                        // entries were loaded earlier.
                        updateAccount();
                        reload(true);
                    }

                    // A failure here is dropped silently: no account is stored and no reload
                    // starts.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Reads the account PicasaClient now holds, saves its name under PREF_ACCOUNT and confirms
     * with a toast. When there is no account, it raises gphotoindexingDialog instead.
     */
    private void updateAccount() {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        mAccount = PicasaClient.get().getAccount();
        if (mAccount != null) {
            settings = PreferenceManager.getDefaultSharedPreferences(this);
            editor = settings.edit();
            editor.putString(PREF_ACCOUNT, mAccount.name);
            // apply writes to disk asynchronously, but later getString calls see the new value at
            // once.
            editor.apply();
        }
        if (mAccount != null) {
            try {
                Toast.makeText(CloudConfigureActivity.this,
                        mAccount.name + " is selected", Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppConstant.gphotoindexingDialog = true;
        }
    }

    /**
     * Starts the waiting-dialog task, then requests feeds. With forceReloadIfNotEmpty true, the
     * isEmpty check is short-circuited, so mAlbumEntries need not be set yet.
     */
    private void reload(boolean forceReloadIfNotEmpty) {
        // A new task is created each time because an AsyncTask instance can be executed only once.
        runGoogleThread = new RunUntilGooglePhotosIndex();
        runGoogleThread.execute();

        if (mAlbumMode) {
            if (forceReloadIfNotEmpty || mAlbumEntries.isEmpty()) {
                PicasaClient.get()
                        .getUserFeed()
                        .toObservable()
                        .retry(5)
                        .toSingle()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleSubscriber<UserFeed>() {
                            @Override
                            public void onSuccess(UserFeed feed) {
                                // Only this branch goes on to CountPhotos, which is where
                                // AppConstant.gphotoindexing gets set.
                                mAlbumEntries = feed.getAlbumEntries();
                                Log.i("Fetched", "Album entries fetched");
                                CountPhotos count = new CountPhotos();
                                count.execute();

                            }

                            @Override
                            public void onError(Throwable error) {
                                CloudConfigureActivity.this.onError(error);
                            }
                        });
            }
        } else {
            PicasaClient.get()
                    .getAlbumFeed(mAlbumId)
                    .toObservable()
                    .retry(5)
                    .toSingle()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleSubscriber<AlbumFeed>() {
                        @Override
                        public void onSuccess(AlbumFeed albumFeed) {
                            // Here the entries are only kept; no records are written for this
                            // single album.
                            mPhotoEntries = albumFeed.getPhotoEntries();

                        }

                        @Override
                        public void onError(Throwable error) {
                            CloudConfigureActivity.this.onError(error);
                        }
                    });
        }

    }

    /**
     * Common failure path for every feed request: it prints the stack trace and shows the message
     * in a short toast. The toast is guarded so it cannot throw out of a callback.
     */
    public void onError(Throwable error) {
        error.printStackTrace();
        try {
            Toast.makeText(this, "Error: " + error.getMessage(),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks every album from the user feed and turns each photo into a DetailsModel. Each model is
     * stored through ImageDBHelperIQ and in AppConstant.galleryImagesList, and running totals are
     * kept in SharedPreferences. When the task completes, it marks indexing as finished.
     */
    private class CountPhotos extends AsyncTask<Void, Void, Void> {
        /**
         * Photos handled by this task, summed across all albums.
         */
        int mCount;
        /**
         * Per-task tallies of photos with and without a location; the lasting totals are kept in
         * preferences.
         */
        int locImgCount;
        int nonLocImgCount;
        View portraitView;
        View landscapeView;
        LayoutInflater inflater;

        /**
         * Titles seen during this run; a repeated title is kept once.
         */
        Set<String> mSet = new HashSet<String>();

        @Override
        protected void onPreExecute() {
            // The inflater is fetched on the main thread before any album callback, which uses it,
            // can run.
            inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences getPrefsGif = PreferenceManager
                    .getDefaultSharedPreferences(CloudConfigureActivity.this);
            Log.i("GPhoto Count:", "Gphoto counting started");
            // This loop issues one album-feed request per album. Each result is delivered later
            // on the main thread because of observeOn, so the database and inflate work below runs
            // there; this task waits below until every album has answered.
            final CountDownLatch albumsLeft = new CountDownLatch(mAlbumEntries.size());
            for (final AlbumEntry entry : mAlbumEntries) {

                PicasaClient.get()
                        .getAlbumFeed(entry.getGphotoId())
                        .toObservable()
                        .retry(5)
                        .toSingle()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleSubscriber<AlbumFeed>() {
                            @Override
                            public void onSuccess(AlbumFeed albumFeed) {
                                // Counted first: onPostExecute is posted to this same main
                                // thread, so it still runs after this callback.
                                albumsLeft.countDown();
                                mPhotoEntries = albumFeed.getPhotoEntries();
                                for (PhotoEntry gPhoto : mPhotoEntries) {
                                    DetailsModel dModel = new DetailsModel();
                                    // The URL of the first media content becomes the image
                                    // reference.
                                    dModel.setImage(((MediaContent) gPhoto.getMediaGroup()
                                            .getContents().get(0)).getUrl());
                                    dModel.setTitle(gPhoto.getTitle());
                                    // Formats the timestamp in the device's default time zone,
                                    // with colons separating the date parts too; the raw
                                    // milliseconds are stored alongside the text.
                                    DateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                                    long milliSeconds = gPhoto
                                            .getGphotoTimestamp();
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(milliSeconds);
                                    String dateTime = formatter.format(calendar
                                            .getTime());
                                    dModel.setDateTime(dateTime);
                                    dModel.setDateMillis(milliSeconds);
                                    mSet.add(dModel.getTitle());
                                    mCount++;
                                    // Location parsing is guarded, so a malformed coordinate only
                                    // skips the rest of this block; the photo's record is still
                                    // written below.
                                    try {
                                        GeorssWhere mGeo = gPhoto.getGeorssWhere();
                                        if (mGeo != null) {
                                            GmlPoint mGml = mGeo.getGmlPoint();
                                            if (mGml != null) {
                                                SingleStringElement e = mGml.getGmlPos();
                                                // The position text holds latitude, then longitude,
                                                // separated by a space. A body of "12.5 -3.25" gives
                                                // latitude 12.5 and longitude -3.25, and a single
                                                // token sets only the latitude.
                                                StringTokenizer st = new StringTokenizer(
                                                        e.getBody().trim(), " ");
                                                if (st.hasMoreTokens()) {
                                                    dModel.setLatitude(Double.parseDouble(st
                                                            .nextToken()));
                                                }
                                                if (st.hasMoreTokens()) {
                                                    dModel.setLongitude(Double.parseDouble(st
                                                            .nextToken()));
                                                }
                                                // A point counts as geotagged even when fewer than
                                                // two coordinates were found, while a GeorssWhere
                                                // without a GmlPoint raises neither counter.
                                                locImgCount++;
                                                // This local shadows the field and holds the stored
                                                // total, so a stored 4 is written back as 5.
                                                int locImgCount = getPrefsGif.getInt(
                                                        "gPhotosGeotagCount", 0);
                                                SharedPreferences.Editor e1 = getPrefsGif
                                                        .edit();
                                                locImgCount += 1;
                                                e1.putInt("gPhotosGeotagCount", locImgCount);
                                                e1.apply();
                                            }
                                        } else {
                                            nonLocImgCount++;
                                            // Same read-increment-write pattern for photos with no
                                            // GeorssWhere, kept under gPhotosNonGeotagCount.
                                            int nonLocImgCount = getPrefsGif.getInt(
                                                    "gPhotosNonGeotagCount", 0);
                                            SharedPreferences.Editor e2 = getPrefsGif
                                                    .edit();
                                            nonLocImgCount += 1;
                                            e2.putInt("gPhotosNonGeotagCount", nonLocImgCount);
                                            e2.apply();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Every record written on this path gets cloud tag 1.
                                    dModel.setCloudTag(1);
                                    // A helper is opened and closed for each photo, and the
                                    // returned row id is narrowed to int for the model.
                                    ImageDBHelperIQ dBHelper = new ImageDBHelperIQ(
                                            CloudConfigureActivity.this);
                                    long val = dBHelper.createImageRecord(dModel);
                                    dBHelper.closeDB();
                                    dModel.setId((int) val);
                                    // The first photo added to an empty list is appended; later
                                    // ones go in at index 0, so the most recently processed photo
                                    // comes first.
                                    if (AppConstant.galleryImagesList != null &&
                                            AppConstant.galleryImagesList.size() == 0) {
                                        AppConstant.galleryImagesList.add(dModel);
                                    } else {
                                        AppConstant.galleryImagesList.add(0, dModel);
                                    }
                                    try {
                                        // Each photo adds one landscape and one portrait view to
                                        // the shared master lists. If an inflation fails, it is
                                        // logged and that list gains no view for this photo.
                                        landscapeView = inflater.inflate(
                                                R.layout.overlay_landscape_pager_item, null);
                                        AppConstant.iVLandScapeMasterViewList.add(landscapeView);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        portraitView = inflater.inflate(R.layout.portrait_pager_item, null);
                                        AppConstant.iVPMasterViewList.add(portraitView);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Overall photo total kept across runs, raised by one for each
                                    // photo.
                                    int imgCloudCount = getPrefsGif.getInt("gPhotosCount", 0);
                                    SharedPreferences.Editor e3 = getPrefsGif.edit();
                                    imgCloudCount += 1;
                                    e3.putInt("gPhotosCount", imgCloudCount);
                                    e3.apply();
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                // A failed album still counts down, so the wait above is not held
                                // up by it.
                                albumsLeft.countDown();
                                CloudConfigureActivity.this.onError(error);
                            }
                        });

            }
            try {
                // An interrupt ends the wait early, but the task still returns normally and
                // onPostExecute runs.
                albumsLeft.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs once every album request has answered. Setting gphotoindexing releases the loop
            // in RunUntilGooglePhotosIndex.
            AppConstant.gphotoindexing = true;
            AppConstant.galleryCache = true;
            Log.i("GPhoto Count:", "Gphoto counting ended");
        }

    }

    /**
     * Shows a non-cancelable dialog while indexing runs and waits in the background for
     * AppConstant.gphotoindexing. It then keeps the dialog up for another 30 seconds before
     * dismissing it.
     */
    private class RunUntilGooglePhotosIndex extends AsyncTask<Void, Void, Void> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new Dialog(CloudConfigureActivity.this);
            try {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setContentView(R.layout.dialog_layout_gal_sync_2);
            TextView dialog_info = (TextView) dialog
                    .findViewById(R.id.dialog_info);
            dialog_info
                    .setText(getString(R.string.loading_gphoto_indexing));
            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.getWindow().setDimAmount((float) 0.2);
            dialog.setCancelable(false);
            // Lowered while this dialog is showing; the dismiss listener below raises it again.
            AppConstant.gphotoindexingDialog = false;
            try {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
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
        protected Void doInBackground(Void... params) {
            // Spins until CountPhotos' onPostExecute sets the flag, which is the only place in
            // this class that sets it.
            while (true) {
                if (AppConstant.gphotoindexing)
                    break;
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs for 30000 ms with a tick every 1000 ms, about thirty ticks. Each tick stamps
            // Waiter.lastUsed with the current time and zeroes Waiter.idle, then onFinish
            // dismisses the dialog.
            new CountDownTimer(30000, 1000) {

                public void onTick(long millisUntilFinished) {
                    Waiter.lastUsed = System.currentTimeMillis();
                    Waiter.idle = 0;
                }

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

}
