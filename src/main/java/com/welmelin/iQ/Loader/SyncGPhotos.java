/*
 * Imports new Google Photos entries from a list of albums into the local image database and the
 * shared gallery state. doInBackground reads the titles and paths already stored, requests each
 * album's feed, then blocks on a latch until every request has succeeded or failed. Callbacks
 * store each photo whose title is unknown and prepend it to galleryImagesList with matching pager
 * views. onPostExecute then marks indexing done and the cache ready, and starts SyncGPhotosUpdate.
 */
package com.welmelin.iQ.Loader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.renlabex.picasaclient.PicasaClient;
import com.renlabex.picasaclient.model.AlbumEntry;
import com.renlabex.picasaclient.model.AlbumFeed;
import com.renlabex.picasaclient.model.GeorssWhere;
import com.renlabex.picasaclient.model.GmlPoint;
import com.renlabex.picasaclient.model.PhotoEntry;
import com.renlabex.picasaclient.model.SingleStringElement;
import com.welmelin.iQ.Activities.SearchScreenActivity;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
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

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SyncGPhotos extends AsyncTask<Void, Void, Void> {

    /**
     * Supplies the context for database helpers and inflation, and receives onError for each album
     * request that finally fails.
     */
    SearchScreenActivity mContext;
    ImageDBHelperIQ imageDBHelperIQ;
    List<AlbumEntry> mAlbumEntries;
    List<PhotoEntry> mPhotoEntries;
    /**
     * Read once at the start of doInBackground. allTitleSet decides which photos are new;
     * allPathSet is handed on to SyncGPhotosUpdate.
     */
    Set<String> allTitleSet, allPathSet;
    Set<String> mSet = new HashSet<>();
    View view, landscapeView;
    int mCount, locImgCount, nonLocImgCount;
    LayoutInflater inflater;

    public SyncGPhotos(SearchScreenActivity activity, List<AlbumEntry> albumEntries) {
        this.mContext = activity;
        this.mAlbumEntries = albumEntries;
    }

    @Override
    protected void onPreExecute() {
        // The inflater is fetched on the main thread; the callbacks that use it also run there.
        inflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected Void doInBackground(final Void... params) {

        imageDBHelperIQ = new ImageDBHelperIQ(mContext);
        allTitleSet = imageDBHelperIQ.getAllGPhotosImagesTitle();
        allPathSet = imageDBHelperIQ.getAllGPhotosImagesPath();
        imageDBHelperIQ.closeDB();

        Log.i("GPhoto Count:","Gphoto counting started");

        // Holds one count per album. With an empty album list the count is zero and await returns
        // at once.
        final CountDownLatch albumsLeft = new CountDownLatch(mAlbumEntries.size());
        for (AlbumEntry mAlbumEntry : mAlbumEntries) {

            // Each album request is retried up to 5 times before onError runs. Results are
            // delivered on the main thread; this task waits below until every album has
            // answered, so they are all stored before onPostExecute.
            PicasaClient.get().getAlbumFeed(mAlbumEntry.getGphotoId()).toObservable().retry(5).toSingle()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleSubscriber<AlbumFeed>() {
                        @Override
                        public void onSuccess(AlbumFeed albumFeed) {
                            // Counted first: onPostExecute is posted to this same main thread, so
                            // it still runs after this callback.
                            albumsLeft.countDown();
                            mPhotoEntries = albumFeed.getPhotoEntries();
                            for (PhotoEntry gPhoto : mPhotoEntries) {

                                // The set is not updated inside the loop, so it reflects the
                                // database as it was before this sync.
                                if(!allTitleSet.contains(gPhoto.getTitle())) {

                                    DetailsModel dModel = new DetailsModel();

                                    // The first media content's URL becomes the stored image path,
                                    // which is the value SyncGPhotosUpdate later checks.
                                    dModel.setImage(gPhoto.getMediaGroup().getContents().get(0).getUrl());
                                    dModel.setTitle(gPhoto.getTitle());

                                    // Formats the timestamp in the default time zone as
                                    // year:month:day hours:minutes:seconds; the raw milliseconds
                                    // are stored as well.
                                    DateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                                    long milliSeconds = gPhoto.getGphotoTimestamp();
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(milliSeconds);
                                    String dateTime = formatter.format(calendar.getTime());
                                    dModel.setDateTime(dateTime);
                                    dModel.setDateMillis(milliSeconds);

                                    mSet.add(gPhoto.getTitle());
                                    mCount++;
                                    try {
                                        GeorssWhere geodata = gPhoto.getGeorssWhere();
                                        // There are three outcomes. Without georss data the record
                                        // gets 0.0, 0.0 and is counted as having no location; with
                                        // a point the coordinates are parsed; a georss element
                                        // without a point sets neither coordinates nor counter.
                                        if (geodata != null) {
                                            GmlPoint gmlPoint = geodata.getGmlPoint();
                                            if (gmlPoint != null) {
                                                SingleStringElement ss = gmlPoint.getGmlPos();
                                                // Position is "latitude longitude"
                                                StringTokenizer st = new StringTokenizer(ss.getBody().trim(), " ");
                                                // Example: " 51.5 -0.12 " trims to two tokens,
                                                // giving latitude 51.5 and longitude -0.12. A single
                                                // token leaves longitude unset, and a non-numeric
                                                // token throws into the catch below; the record is
                                                // still stored.
                                                if (st.hasMoreTokens())
                                                    dModel.setLatitude(Double.parseDouble(st.nextToken()));
                                                if (st.hasMoreTokens())
                                                    dModel.setLongitude(Double.parseDouble(st.nextToken()));
                                                locImgCount++;
                                            }
                                        } else {
                                            nonLocImgCount++;
                                            dModel.setLatitude(0.0);
                                            dModel.setLongitude(0.0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    dModel.setCloudTag(1);

                                    imageDBHelperIQ = new ImageDBHelperIQ(mContext);
                                    // A fresh helper is opened and closed for each new photo; only
                                    // a positive returned id counts as stored.
                                    long ImgId = imageDBHelperIQ.createImageRecord(dModel);
                                    imageDBHelperIQ.closeDB();

                                    if (ImgId > 0) {
                                        Log.i("GPhoto", "New Google Photo found !");
                                        dModel.setId((int) ImgId);
                                        // Both branches put the record at index 0. If photos A and
                                        // then B are stored, the list starts B, A.
                                        if (AppConstant.galleryImagesList != null && AppConstant.galleryImagesList.size() == 0) {
                                            AppConstant.galleryImagesList.add(dModel);
                                        } else {
                                            AppConstant.galleryImagesList.add(0, dModel);
                                        }

                                        try {
                                            // Each stored photo appends one landscape and one
                                            // portrait view, keeping both view lists in step with
                                            // galleryImagesList; a failed inflation skips only
                                            // that view.
                                            landscapeView = inflater.inflate(R.layout.overlay_landscape_pager_item, null);
                                            AppConstant.iVLandScapeMasterViewList.add(landscapeView);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            view = inflater.inflate(R.layout.portrait_pager_item, null);
                                            AppConstant.iVPMasterViewList.add(view);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            // A failed album must also count down, or await below would never
                            // return.
                            albumsLeft.countDown();
                            mContext.onError(error);
                        }
                    });
        }
        try {
            // This blocks the background thread only; the callbacks still run because the main
            // thread is free.
            albumsLeft.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // doInBackground returns once every album request has finished, so these flags are set
        // after the album photos are stored.
        AppConstant.gphotoindexing = true;

        AppConstant.galleryCache = true;

        Log.i("GPhoto Count:","Gphoto counting ended");

        // Photos added in this run are not in this path set, so the update does not check them.
        SyncGPhotosUpdate syncGPhotosUpdate = new SyncGPhotosUpdate(mContext, allPathSet);
        syncGPhotosUpdate.execute();
    }

}
