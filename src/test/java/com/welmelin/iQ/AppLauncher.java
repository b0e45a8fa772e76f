/*
 * Runs the app inside Robolectric with its network addresses pointed at local servers. A
 * PlacesServer's address replaces AppConstant.mapsApiBase. A FeedServer over a cache folder
 * holding one generated photo supplies PicasaClient.baseUrl. Both addresses are set before the
 * launcher activity is built, so the app already has them when it starts.
 */
package com.welmelin.iQ;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlabex.picasaclient.PicasaClient;
import com.welmelin.iQ.Utils.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import picasa.FeedServer;
import places.PlacesServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): Robolectric is the app's host. Launches the activity the
 * manifest marks MAIN/LAUNCHER, lets the main looper run past the splash, follows the activities
 * it starts, prints the one that shows with the texts on its screen and saves it as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        PlacesServer places = new PlacesServer();
        AppConstant.mapsApiBase = places.start();
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Creates a folder named Holidays under gphotos in the app's cache directory; its parent
        // folder is the one the feed server is started over.
        File album = new File(app.getCacheDir(), "gphotos/Holidays");
        album.mkdirs();
        // Writes a JPEG carrying the given coordinates and date-time, then moves it into the
        // Holidays folder.
        TestPhotos.jpeg("harbour.jpg", 43.2951, 5.3745, "2017:07:14 16:20:00").renameTo(new File(album, "harbour.jpg"));
        PicasaClient.baseUrl = FeedServer.start(album.getParentFile());
        System.out.println("Picasa feed stand-in: " + PicasaClient.baseUrl);
        // The package manager's launch intent names the MAIN/LAUNCHER activity, which is then
        // built by loading its class by name.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<?> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Activity shown = controller.get();
        System.out.println("Started " + shown.getClass().getSimpleName() + ": " + texts(shown.getWindow().getDecorView()));
        // Follows at most three further activities, and stops early as soon as the current one has
        // started nothing.
        for (int hop = 0; hop < 3; hop++) {
            // Advances the main looper's clock by four seconds, so work posted with delays of up
            // to that long runs before the started-activity queue is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next == null) break;
            shown = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("Then " + shown.getClass().getSimpleName() + ": " + texts(shown.getWindow().getDecorView()));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = shown.getWindow().getDecorView();
        // A window that has not been laid out reports zero size. Taking the max with 1 keeps the
        // bitmap at least 1 by 1, because createBitmap rejects a zero dimension.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing " + shown.getClass().getSimpleName() + "; screen saved as " + png.getPath());
        places.stop();
    }

    /**
     * Walks the view tree depth first and lists each visible, non-empty TextView's text in
     * brackets. A view that is not VISIBLE returns nothing, which hides its whole subtree. For
     * example, a visible layout holding the texts "Search" and "" yields "[Search] ".
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
