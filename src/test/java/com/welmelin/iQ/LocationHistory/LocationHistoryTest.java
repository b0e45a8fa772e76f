/*
 * Tests the background service that records the phone's position and posts a reminder about stored
 * photos taken near it, and also the new-picture broadcast. The helper fixes the last GPS position
 * and backdates the search-screen and reminder timestamps in iQSharedPref. It then builds
 * MyService from the start request already queued on the application and runs the main looper for
 * one minute. The photos at latitude 48.86 lie 0.0027 degrees, about 300 m, from the fix at
 * 48.8573. The tests pair that distance with different elapsed times to show when a reminder
 * appears.
 */
package com.welmelin.iQ.LocationHistory;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.welmelin.iQ.Activities.SearchScreenActivity;
import com.welmelin.iQ.Loader.PhotoIndexingTest;
import com.welmelin.iQ.TestPhotos;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationHistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Stands at (48.8573, 2.35) with the search screen last opened minutes ago, runs the service a minute and returns its reminder. */
    private Notification runServiceMinutesAfterSearch(int minutes) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8573);
        here.setLongitude(2.35);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The product is computed as a long, so 65 minutes gives 3,900,000 ms. All three
        // preference timestamps are set to this same moment.
        long opened = System.currentTimeMillis() - minutes * 60000L;
        app.getSharedPreferences("iQSharedPref", Context.MODE_PRIVATE).edit().putLong("time", opened)
                .putLong("last_5_days_notification", opened).putLong("last_7_days_notification", opened).commit();
        // Takes the start request the application has already queued; the test fails unless that
        // request targets MyService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // Creates the service and delivers one start command with start id 1.
        Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Reads the reminder as notification id 0, which is null when nothing was posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void serviceStoresTheLocationAndRemindsOfOldPhotosNearbyAndNewPicturesAreStored() throws Exception {
        TestPhotos.store("/sdcard/DCIM/old.jpg", 48.86, 2.35, "2020:05:01 10:00:00");
        Notification reminder = runServiceMinutesAfterSearch(12);

        List<LocationModel> history = new LocationDBHelperIQ(app).getAllLocations();
        assertEquals(1, history.size());
        // The latitude is stored as the string "48.8573".
        assertEquals("48.8573", history.get(0).getLat());
        assertEquals("Old photos nearby", reminder.extras.getString(Notification.EXTRA_TITLE));
        // The reminder's content intent opens the search screen.
        assertEquals(SearchScreenActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // Records every MediaStore cursor opened while the receiver handles the broadcast.
        Robolectric.setupContentProvider(PhotoIndexingTest.KeptCursors.class, MediaStore.AUTHORITY);
        File photo = TestPhotos.jpeg("new.jpg", 48.85, 2.35, "2024:06:01 09:00:00");
        // The content URI returned for the new photo becomes the broadcast's data, typed
        // image/jpeg.
        Intent newPicture = new Intent("android.hardware.action.NEW_PICTURE").setDataAndType(TestPhotos.addToMediaStore(photo, 0), "image/jpeg");
        // Robolectric registers manifest receivers by action only, so a typed broadcast misses them:
        // it goes to the receiver the manifest's filter names, as Android sends it.
        ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(newPicture, 0).get(0).activityInfo;
        ((BroadcastReceiver) Class.forName(receiver.name).newInstance()).onReceive(app, newPicture);
        // The receiver must store the photo under its absolute path, query the MediaStore exactly
        // once and close that cursor.
        assertTrue(new ImageDBHelperIQ(app).hasImageIQ(photo.getAbsolutePath()));
        assertEquals(1, PhotoIndexingTest.KeptCursors.cursors.size());
        assertTrue(PhotoIndexingTest.KeptCursors.cursors.get(0).isClosed());
    }

    @Test
    public void fiveMinutesAfterSearchFivePhotosWithinAQuarterMileBringTheReminder() throws Exception {
        for (int i = 0; i < 5; i++) {
            TestPhotos.store("/sdcard/DCIM/q" + i + ".jpg", 48.86, 2.35, "2020:05:01 10:00:00");
        }
        // Six minutes after the search screen, five photos about 300 m away, within a quarter
        // mile, bring the reminder with the count in its text.
        Notification reminder = runServiceMinutesAfterSearch(6);
        assertEquals("You took 5 photos around here a while ago. Tap to see them.", reminder.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void anHourAfterSearchOnePhotoWithinAMileStillBringsTheReminder() throws Exception {
        TestPhotos.store("/sdcard/DCIM/old.jpg", 48.86, 2.35, "2020:05:01 10:00:00");
        // At 65 minutes, a single photo at the same distance still brings a reminder.
        assertNotNull(runServiceMinutesAfterSearch(65));
    }

    @Test
    public void aSecondStartKeepsOneRunAMinuteAndNoneRunOnceTheServiceIsDestroyed() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8573);
        here.setLongitude(2.35);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, new LocationDBHelperIQ(app).getAllLocations().size());
        service.destroy();
        // Two more minutes after destroy must add no row, showing that no run was left scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(1, new LocationDBHelperIQ(app).getAllLocations().size());
    }
}
