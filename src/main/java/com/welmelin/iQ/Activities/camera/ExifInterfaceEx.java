/*
 * Extends Android's ExifInterface so a Location can be written into an image's GPS tags.
 * setLocation sets the latitude and longitude references, their degree/minute/second values built
 * by DMS, and the GPS date and time stamps. Nothing reaches the file until the caller calls
 * saveAttributes, as CameraScreenActivity does.
 */
package com.welmelin.iQ.Activities.camera;

import android.location.Location;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ExifInterfaceEx extends ExifInterface {
    public ExifInterfaceEx(String filename) throws IOException {
        super(filename);
    }

    public ExifInterfaceEx(File file) throws IOException {
        super(file.getAbsolutePath());
    }

    // Formats a coordinate as EXIF degrees/minutes/seconds rationals
    private static String DMS(double degrees) {
        // The sign is dropped here and carried by the N/S or E/W reference. Each part is
        // truncated, so 12.5 gives "12/1,30/1,0/1" and seconds lose their fraction.
        int d = (int) Math.abs(degrees);
        int m = (int) Math.abs((degrees % 1) * 60);
        int s = (int) Math.abs((((degrees % 1) * 60) % 1) * 60);

        return String.format("%d/1,%d/1,%d/1", d, m, s);
    }

    public void setLocation(Location location) {
        double latitude = location.getLatitude();
        setAttribute(TAG_GPS_LATITUDE_REF, latitude > 0 ? "N" : "S");
        setAttribute(TAG_GPS_LATITUDE, DMS(latitude));

        double longitude = location.getLongitude();
        setAttribute(TAG_GPS_LONGITUDE_REF, longitude > 0 ? "E" : "W");
        setAttribute(TAG_GPS_LONGITUDE, DMS(longitude));

        // The GPS date and time come from the fix time of the Location, in UTC as EXIF defines
        // them, with the time zero-padded to "HH:mm:ss".
        Date date = new Date(location.getTime());
        SimpleDateFormat utc = new SimpleDateFormat("yyyy:MM:dd", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        setAttribute(TAG_GPS_DATESTAMP, utc.format(date));
        utc.applyPattern("HH:mm:ss");
        setAttribute(TAG_GPS_TIMESTAMP, utc.format(date));
    }
}
