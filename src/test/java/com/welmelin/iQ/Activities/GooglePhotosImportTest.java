/*
 * End-to-end Robolectric test of linking a Google account. Photos written to a local folder tree
 * are served by FeedServer as the Picasa web feed. The link is made through the cloud
 * configuration screen and an account chooser answered on the search screen, after which the test
 * checks the database rows, counters and status screens. A later start through the splash must
 * then sync the album changes, adding new photos and dropping deleted ones. Background tasks are
 * awaited by polling with runUntil.
 */
package com.welmelin.iQ.Activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.renlabex.picasaclient.PicasaClient;
import com.welmelin.iQ.R;
import com.welmelin.iQ.TestPhotos;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import picasa.FeedServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglePhotosImportTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void linkingImportsTheAlbumsAndALaterStartSyncsTheChanges() throws Exception {
        File root = new File(app.getCacheDir(), "gphotos");
        // Three photos in two albums; only eiffel.jpg has coordinates, and the two photos given
        // NaN are the ones counted as non-geotagged below.
        photo(root, "Paris", "eiffel.jpg", 48.8584, 2.2945, "2016:05:01 10:00:00");
        photo(root, "Paris", "louvre.jpg", Double.NaN, 0, "2016:05:02 11:30:00");
        photo(root, "Home", "garden.jpg", Double.NaN, 0, "2016:06:03 12:00:00");
        // From here on PicasaClient talks to the local FeedServer serving this folder.
        PicasaClient.baseUrl = FeedServer.start(root);
        // Photo rows are keyed by web addresses built from the feed base, with its user-feed path
        // swapped for photos/, so each expected key is this prefix plus album/file.
        String photos = PicasaClient.baseUrl.replace("data/feed/api/user/", "photos/");
        Account account = new Account("me@gmail.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        // An auth token stored for the feed's scope lets the import get a token for this account
        // without a prompt.
        AccountManager.get(app).setAuthToken(account, "oauth2:https://picasaweb.google.com/data/", "token");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // With firstStart false, the splash later goes straight to the search screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstStart", false).apply();

        // The search screen is built first because the account chooser is started from it, not
        // from the configuration screen.
        SearchScreenActivity search = Robolectric.buildActivity(SearchScreenActivity.class).setup().get();
        CloudConfigureActivity configure = Robolectric.setupActivity(CloudConfigureActivity.class);
        configure.findViewById(R.id.btnSet).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnApply).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(search).getNextStartedActivityForResult();
        // Request code 1000 identifies the chooser, and the reply carries the account name and
        // type under the AccountManager keys.
        assertEquals(1000, chooser.requestCode);
        shadowOf(search).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name).putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type));
        // The import runs in the background, so this waits until all three photos are stored.
        runUntil(() -> cloudRows().size() == 3);
        Map<String, DetailsModel> rows = cloudRows();
        assertEquals(3, new ImageDBHelperIQ(app).getCloudImgCount());

        assertEquals("2016:05:01 10:00:00", rows.get(photos + "Paris/eiffel.jpg").getDateTime());
        assertEquals(48.8584, rows.get(photos + "Paris/eiffel.jpg").getLatitude(), 1e-4);
        assertEquals(2.2945, rows.get(photos + "Paris/eiffel.jpg").getLongitude(), 1e-4);
        assertEquals("2016:05:02 11:30:00", rows.get(photos + "Paris/louvre.jpg").getDateTime());
        // The photo without coordinates is stored with latitude 0.0.
        assertEquals(0.0, rows.get(photos + "Home/garden.jpg").getLatitude(), 0);
        // The first three gallery entries are the imported photos, so the in-memory gallery list
        // was refreshed as well.
        for (int i = 0; i < 3; i++) {
            assertTrue(rows.containsKey(AppConstant.galleryImagesList.get(i).getImage()));
        }
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("gPhotosCount", 0));
        TextView linked = (TextView) Robolectric.setupActivity(CloudConfigureActivity.class).findViewById(R.id.tvGoogleAccount);
        assertTrue(linked.getText().toString().endsWith(account.name));
        BuildImageCountActivity stats = Robolectric.setupActivity(BuildImageCountActivity.class);
        // Of the 3 imported photos, 1 has coordinates and 2 do not, and none are photos on the
        // phone.
        assertEquals("3", text(stats, R.id.tvGPhotosCount));
        assertEquals("1", text(stats, R.id.tvGeotagCount));
        assertEquals("2", text(stats, R.id.tvNongeotagCount));
        assertEquals("0", text(stats, R.id.tvPhotosInPhoneCount));
        assertEquals(account.name, text(stats, R.id.tvGoogleAccountSaved));

        // Between the two starts, pond.jpg is added to Home and louvre.jpg is deleted from Paris.
        photo(root, "Home", "pond.jpg", Double.NaN, 0, "2016:06:04 09:00:00");
        new File(root, "Paris/louvre.jpg").delete();
        Activity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        SearchScreenActivity later = Robolectric.buildActivity(SearchScreenActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // The sync's background work ends only once the albums' new photos are stored.
        runUntil(() -> later.syncGPhotos != null && done(later.syncGPhotos));
        assertTrue(cloudRows().containsKey(photos + "Home/pond.jpg"));
        // An AsyncTask's status turns FINISHED only in its main-thread completion step, so the
        // looper keeps running until then.
        runUntil(() -> later.syncGPhotos != null && later.syncGPhotos.getStatus() == AsyncTask.Status.FINISHED
                && cloudRows().containsKey(photos + "Home/pond.jpg"));
        // An empty AsyncTask on the default serial executor runs only after the tasks queued
        // before it. Its get() therefore returns once the sync's follow-up update has run.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute().get(); // after SyncGPhotosUpdate on the serial executor
        // Louvre's row is gone, and exactly the three photos still on the server remain.
        assertEquals(new HashSet<>(Arrays.asList(photos + "Paris/eiffel.jpg", photos + "Home/garden.jpg",
                photos + "Home/pond.jpg")), cloudRows().keySet());
    }

    /**
     * Moves the JPEG built by TestPhotos into root/album/name, and the test fails if the move does
     * not happen.
     */
    private static void photo(File root, String album, String name, double lat, double lon, String dateTime) throws Exception {
        new File(root, album).mkdirs();
        assertTrue(TestPhotos.jpeg(name, lat, lon, dateTime).renameTo(new File(root, album + "/" + name)));
    }

    /**
     * get with a zero timeout returns at once: true when the task has completed, false on
     * TimeoutException. A failed or cancelled task throws instead.
     */
    private static boolean done(AsyncTask<?, ?, ?> task) throws Exception {
        try {
            task.get(0, TimeUnit.MILLISECONDS);
            return true;
        } catch (TimeoutException e) {
            return false;
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads every image row in the app database, keyed by image path or web address; rows sharing
     * a key keep only the last one read.
     */
    private Map<String, DetailsModel> cloudRows() {
        Map<String, DetailsModel> rows = new HashMap<>();
        ImageDBHelperIQ db = new ImageDBHelperIQ(app);
        for (DetailsModel row : db.getAllImages()) {
            rows.put(row.getImage(), row);
        }
        db.closeDB();
        return rows;
    }

    /** Runs the main looper while the app's background work goes on, until done (60 s at most). */
    private static void runUntil(Callable<Boolean> done) throws Exception {
        // Each tick advances the main looper by 100 ms of fake time and sleeps 20 ms of real time
        // for worker threads, so 600 ticks cap the wait at 60 s of fake time. It returns without
        // failing on timeout, leaving the following asserts to catch it.
        for (int tick = 0; tick < 600 && !done.call(); tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
