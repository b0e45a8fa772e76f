/*
 * Runs in the background and, once a minute, reads the last known location from the fused location
 * provider and appends it to LocationDBHelperIQ. It then checks how many minutes have passed since
 * a time kept in shared preferences. Depending on that gap, it counts older photos inside a box
 * around the location and may post a notification that opens SearchScreenActivity. onCreate builds
 * and connects the API client, onStartCommand starts a Runnable that reschedules itself on a
 * Handler, and onDestroy stops that Runnable and disconnects. The times of the last notifications
 * are kept in shared preferences, so the spacing between notifications holds across runs.
 */
package com.welmelin.iQ.LocationHistory;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.welmelin.iQ.Activities.SearchScreenActivity;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.Utils.PointF;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyService extends Service implements GoogleApiClient.ConnectionCallbacks ,
        GoogleApiClient.OnConnectionFailedListener{
    PendingIntent pIntent ;
    NotificationManager manager;
    NotificationCompat.Builder notification;
    TaskStackBuilder stackBuilder;
    Intent resultIntent;
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    LocationDBHelperIQ myDBHelper;
    SimpleDateFormat df;
    Calendar calendar;
    ImageDBHelperIQ imageDBHelperIQ;
    SharedPreferences prefs;
    /**
     * Scales both radii; at 1.0 the boxes use the radii exactly as given.
     */
    static final double mult=1.0;
    /**
     * Half-widths in metres: 402.336 m is a quarter mile, used by the 5-minute branch, and 1609.34
     * m is one mile, used by the 10-minute branch.
     */
    final double[] radius = new double[] {402.336, 1.0*1609.34};
    /**
     * Holds latitude in x and longitude in y, which is the order calculateDerivedPosition reads
     * them in.
     */
    PointF center;
    Runnable mRunnable;
    Handler mHandler = new Handler();
    /**
     * Returning null means the service cannot be bound, so it runs only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }
    @Override
    public void onCreate() {
        df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Connects once here, so each run reads the location from a connected client.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStart(Intent intent, int startid) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The Handler binds to the looper of the main thread, where the service is made, so each
        // run executes there. A later start drops the pending run, so one chain runs at a time.
        mHandler.removeCallbacks(mRunnable);

        mRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i("L.no.82","Service Execute start");
                // A null location skips straight to rescheduling.
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                Log.i("L.no.86","Location Fetched Execute start");
                if (mLastLocation != null) {
                    Log.i("L.no.88","Location != null");
                    // New helpers are created on each run and closed at its end, so no database
                    // stays open between runs.
                    myDBHelper = new LocationDBHelperIQ(getApplicationContext());
                    imageDBHelperIQ = new ImageDBHelperIQ(getApplicationContext());
                    calendar = Calendar.getInstance();
                    LocationModel locationModel = new LocationModel();
                    locationModel.setLat(String.valueOf(mLastLocation.getLatitude()));
                    locationModel.setLon(String.valueOf(mLastLocation.getLongitude()));
                    locationModel.setDate(df.format(calendar.getTime()));
                    Log.i("L.no.96","LocationModel prepared");
                    // This is read before the current run's insert, so it gives the previously
                    // stored fix, or AppConstant's coordinates when the table is empty.
                    LocationModel lastLocModel = myDBHelper.getLastLocation();
                    Location currentLoc = new Location("Current Loc");
                    currentLoc.setLatitude(mLastLocation.getLatitude());
                    currentLoc.setLongitude(mLastLocation.getLongitude());
                    Location lastLoc = new Location("Last Loc");
                    // Coordinates written by this service come from String.valueOf(double), so
                    // they parse back to the same values.
                    lastLoc.setLatitude(Double.parseDouble(lastLocModel.getLat()));
                    lastLoc.setLongitude(Double.parseDouble(lastLocModel.getLon()));
                    long recordId = 0;
                    Log.i("L.no.115","Ready to check for the distance");
                    if (currentLoc.distanceTo(lastLoc) >= 0) {
                        Log.i("L.no.120","Going to store the location model to db");
                        // The returned rowid is used only in the log line at the end of the run.
                        recordId = myDBHelper.createLocationRecord(locationModel);
                        Log.i("L.no.122","Stored "+recordId+" records");
                    }
                    // MODE_MULTI_PROCESS makes the preferences reload from disk when they are
                    // fetched, so values written by another process are seen.
                    prefs = getSharedPreferences(
                            "iQSharedPref", Context.MODE_MULTI_PROCESS);
                    // When no "time" is stored, the gap is measured from the epoch, so the
                    // 10-minute branch always runs.
                    Date myDate = new Date(prefs.getLong("time", 0));
                    Date toDay=new Date(System.currentTimeMillis());
                    Log.i("L.no.127","Date objects prepared ");
                    // Whole minutes elapsed since the stored time.
                    long diffMinutes = Math.abs(toDay.getTime() - myDate.getTime()) / (60 * 1000);
                    // For example, a stored time 9 min 59 s ago gives 599000 / 60000 = 9 after
                    // integer division, so the 5-minute branch applies.
                    Log.i("L.no.131","Min difference "+ diffMinutes);
                    center = new PointF(mLastLocation.getLatitude(),
                            mLastLocation.getLongitude());

                    // 10 minutes or more uses the one-mile box and the 1-year count with threshold
                    // 1. 5 to 9 minutes uses the quarter-mile box and the 3-month count with
                    // threshold 5.
                    if (diffMinutes >= 10) {
                        Log.i("L.no.135","qualify for the 10 min idle state "+ diffMinutes);
                        // The points one mile north, east, south and west of the center (bearings
                        // 0, 90, 180 and 270) bound the box passed to the image count.
                        PointF p1 = calculateDerivedPosition(center, mult * radius[1], 0);
                        PointF p2 = calculateDerivedPosition(center, mult * radius[1], 90);
                        PointF p3 = calculateDerivedPosition(center, mult * radius[1], 180);
                        PointF p4 = calculateDerivedPosition(center, mult * radius[1], 270);
                        int iCount = imageDBHelperIQ.getImagesCount1YrOld(p1, p2, p3, p4);
                        Log.i("L.no.141",iCount+" images c fetched ");
                        // One matching image is enough in this branch, against five in the
                        // quarter-mile branch.
                        if (iCount >= 1) {
                            Log.i("L.no.144",iCount+" qualified the condition ");
                            long _notificationTime=System.currentTimeMillis(); //get the current time in milliseconds
                            Date date=new Date(_notificationTime);

                            // A missing key reads as 0, the epoch, as for "time".
                            Date last_5_days_notification_date=new Date(prefs.getLong("last_5_days_notification",0));
                            // Whole minutes since the last notification, as for diffMinutes.
                            long diffMinutes1 = Math.abs(date.getTime() - last_5_days_notification_date.getTime()) / (60 * 1000);
                            // Notifications from this branch are at least 8 whole minutes apart.
                            // For example, a last notification 7 min 30 s ago gives 7, so this one
                            // is skipped.
                            if(diffMinutes1>=8){
                                Log.i("L.no.156","Qualified for 15 min difference");
                                LocationModel locationModel1 = new LocationModel();
                                locationModel1.setLat(String.valueOf(mLastLocation.getLatitude()));
                                locationModel1.setLon(String.valueOf(mLastLocation.getLongitude()));
                                Log.i("L.no.161","Check the notification");
                                // The message and heading come from string resources, with iCount
                                // formatted into the message.
                                startNotification(locationModel1, iCount, getString(R.string.old_photos_notification_msg, iCount), getString(R.string.old_photos_notification_heading));
                                SharedPreferences.Editor editor=prefs.edit();
                                // The send time is saved after notifying, so the next gap is
                                // measured from this notification.
                                editor.putLong("last_5_days_notification",date.getTime());
                                editor.commit();
                            }
                        }
                    } else if (diffMinutes >= 5) {
                        Log.i("L.no.152","qualify for the 5 min idle state "+ diffMinutes);
                        // Uses the same four bearings at a quarter mile, which gives a smaller
                        // box.
                        PointF p1 = calculateDerivedPosition(center, mult * radius[0], 0);
                        PointF p2 = calculateDerivedPosition(center, mult * radius[0], 90);
                        PointF p3 = calculateDerivedPosition(center, mult * radius[0], 180);
                        PointF p4 = calculateDerivedPosition(center, mult * radius[0], 270);
                        int iCount = imageDBHelperIQ.getImagesCount3MonthOld(p1, p2, p3, p4);
                        Log.i("L.no.159",iCount+" images c fetched ");
                        if (iCount >= 5) {
                            Log.i("L.no.162",iCount+" qualified the condition ");
                            long _notificationTime=System.currentTimeMillis(); //get the current time in milliseconds
                            Date date=new Date(_notificationTime);
                            // This branch uses its own preference key, so its spacing does not
                            // depend on the 10-minute branch.
                            Date last_7_days_notification_date=new Date(prefs.getLong("last_7_days_notification",0));
                            long diffMinutes2 = Math.abs(date.getTime() - last_7_days_notification_date.getTime()) / (60 * 1000);
                            // Needs at least 4 whole minutes since this branch's last
                            // notification. Here the time is committed before startNotification
                            // runs, so it is already saved even if posting the notification
                            // throws.
                            if(diffMinutes2>=4){
                                Log.i("L.no.192","Qualified for 10 min difference");
                                LocationModel locationModel1 = new LocationModel();
                                locationModel1.setLat(String.valueOf(mLastLocation.getLatitude()));
                                locationModel1.setLon(String.valueOf(mLastLocation.getLongitude()));
                                Date date2=new Date(System.currentTimeMillis());
                                SharedPreferences.Editor editor=prefs.edit();
                                editor.putLong("last_7_days_notification",date2.getTime());
                                editor.commit();
                                Log.i("L.no.168","Check the notification");
                                startNotification(locationModel1, iCount, getString(R.string.old_photos_notification_msg, iCount), getString(R.string.old_photos_notification_heading));
                            }
                        }
                    }

                    Log.i("record no:" + String.valueOf(recordId), String.valueOf(mLastLocation.getLatitude()) + "\n" +
                            String.valueOf(mLastLocation.getLongitude() + "\n" + df.format(calendar.getTime())));
                    // Both helpers are closed only on the non-null path, because that is the only
                    // path where they were created.
                    myDBHelper.closeDB();
                    imageDBHelperIQ.closeDB();
                }
                // Rescheduling sits outside the null check, so the one-minute loop continues even
                // when no location is available.
                mHandler.postDelayed(mRunnable,1000*60);
            }
        };
        // The first run happens one minute after the start request, not immediately.
        mHandler.postDelayed(mRunnable,1000*60);
        // Returns the superclass result, which sets the default restart mode if the system kills
        // the service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Removing the pending run ends the loop, and the client connected in onCreate is disconnected
     * here.
     */
    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mRunnable);
        mGoogleApiClient.disconnect();
        Toast.makeText(this, "Service Stopped", Toast.LENGTH_LONG).show();
    }

    /**
     * Connection state is not tracked; each run calls getLastLocation without checking whether the
     * client is connected.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    /**
     * Builds a notification that auto-cancels and plays the default sound, and whose tap opens
     * SearchScreenActivity above its declared parent stack.
     */
    private void startNotification(LocationModel loc, int iCount,String msg,String notificationHeading){
        notification = new NotificationCompat.Builder(getApplicationContext());
        notification.setContentTitle(notificationHeading);
        notification.setContentText(msg);
        notification.setTicker(iCount+" old images Found!!!");
        notification.setSmallIcon(R.drawable.nav_logo);
        stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(SearchScreenActivity.class);
        resultIntent = new Intent(getApplicationContext(), SearchScreenActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent and updates it on
        // each call.
        pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(pIntent);
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification.setAutoCancel(true);
        notification.setDefaults(Notification.DEFAULT_SOUND);
        // Sets the shared AppConstant.popupHome flag every time a notification is posted.
        AppConstant.popupHome=true;
        // The fixed id 0 makes each new notification replace the one still shown instead of adding
        // another.
        manager.notify(0, notification.build());
    }
    // point reached from the given point after travelling range metres along bearing degrees
    private PointF calculateDerivedPosition(PointF point,
                                            double range, double bearing)
    {
        // Mean Earth radius in metres; dividing the range by it gives the angular distance in
        // radians.
        double EarthRadius = 6371000; // m

        double latA = Math.toRadians(point.x);
        double lonA = Math.toRadians(point.y);
        double angularDistance = range / EarthRadius;
        double trueCourse = Math.toRadians(bearing);

        // Spherical destination formula: sin(lat2) = sin(lat1)cos(d) +
        // cos(lat1)sin(d)cos(bearing). For example, from latitude 0 at bearing 0 with 1609.34 m, d
        // is about 0.0002526 rad, so lat2 is about 0.01447 degrees.
        double lat = Math.asin(
                Math.sin(latA) * Math.cos(angularDistance) +
                        Math.cos(latA) * Math.sin(angularDistance)
                                * Math.cos(trueCourse));

        // atan2 keeps the longitude change in the correct quadrant. At bearings 0 and 180,
        // sin(bearing) is about 0, so dlon is about 0 and only latitude moves.
        double dlon = Math.atan2(
                Math.sin(trueCourse) * Math.sin(angularDistance)
                        * Math.cos(latA),
                Math.cos(angularDistance) - Math.sin(latA) * Math.sin(lat));

        // Adds π, takes the remainder by 2π and subtracts π again, so longitudes just past 180
        // degrees wrap to the negative side; for example, 181 degrees becomes -179.
        double lon = ((lonA + dlon + Math.PI) % (Math.PI * 2)) - Math.PI;

        lat = Math.toDegrees(lat);
        lon = Math.toDegrees(lon);

        // The cast to float keeps about seven significant digits, which is on the order of a metre
        // for coordinates of this size.
        PointF newPoint = new PointF((float) lat, (float) lon);

        return newPoint;
    }


}
