/*
 * Drives the search screen's hashtag popup from end to end under Robolectric. Two photos are
 * stored, and tags are created in the popup that opens after a camera result. The tags are then
 * applied to and removed from photos, searched through the search screen's hash button, and one is
 * deleted by swiping its row. The helpers share the database helper and the `search` activity, so
 * `tagPhoto` can only run once the activity is built. Every UI step is followed by idling the main
 * looper, so posted work such as laying out list rows has run before the next lookup.
 */
package com.welmelin.iQ.Activities.popup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelin.iQ.Activities.ResultsActivity;
import com.welmelin.iQ.Activities.SearchScreenActivity;
import com.welmelin.iQ.R;
import com.welmelin.iQ.TestPhotos;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.Utils.TagModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HashPopupCustomTest {

    /**
     * Built on the Robolectric application, so it reads the same database the activities write.
     * That lets the test check tag names, counts and photo ids directly.
     */
    private final ImageDBHelperIQ db = new ImageDBHelperIQ(RuntimeEnvironment.getApplication());
    private SearchScreenActivity search;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans every stored image for an exact path match and returns its row id. A path that was not
     * stored fails the test, with the path as the message.
     */
    private int idOf(String path) {
        for (DetailsModel model : db.getAllImages()) {
            if (model.getImage().equals(path)) return model.getId();
        }
        throw new AssertionError(path);
    }

    /** The camera returns the photo; "with hashtag" opens the type 2 popup for it. */
    private Dialog tagPhoto(int imageId) {
        search.findViewById(R.id.cameraBtn).performClick();
        Intent camera = shadowOf(search).getNextStartedActivity();
        // Feeds the captured camera intent back as its result with request code 445 and the
        // photo's id under "img_id". The dialog this brings up holds the save-with-hashtag button.
        shadowOf(search).receiveResult(camera, 445, new Intent().putExtra("img_id", imageId));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSaveWithHash).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Searches only the ListView's laid-out children for an exact label match. A tag scrolled out
     * of view is therefore not found and fails the test.
     */
    private static View row(Dialog popup, String tag) {
        idle();
        ListView list = (ListView) popup.findViewById(R.id.mListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.label)).getText().toString().equals(tag)) return row;
        }
        throw new AssertionError(tag);
    }

    /**
     * Toggles each named tag's check box in the order given, then presses the button. A tag that
     * already comes checked is unchecked by this.
     */
    private static void click(Dialog popup, int button, String... tags) {
        for (String tag : tags) row(popup, tag).findViewById(R.id.check).performClick();
        popup.findViewById(button).performClick();
        idle();
    }

    /**
     * Types the name and presses the create button without idling; row idles before it reads the
     * list.
     */
    private static void create(Dialog popup, String name) {
        ((EditText) popup.findViewById(R.id.etHash)).setText(name);
        popup.findViewById(R.id.btnHash).performClick();
    }

    /**
     * Returns the names in the order getAllHash returns them, since the assertions compare whole
     * lists.
     */
    private List<String> tags() {
        List<String> names = new ArrayList<String>();
        for (TagModel tag : db.getAllHash()) names.add(tag.getName());
        return names;
    }

    @Test
    public void tagsAreCreatedAppliedRemovedSearchedAndDeleted() throws Exception {
        // Both the permissions and the preferences are set before the search activity is built
        // below, so its start already sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstStart3", false).putBoolean("firstStart2", false).commit();
        TestPhotos.store("/sdcard/DCIM/a.jpg", 48.85, 2.35, "2020:05:01 10:00:00");
        TestPhotos.store("/sdcard/DCIM/b.jpg", 48.86, 2.36, "2020:05:02 10:00:00");
        int a = idOf("/sdcard/DCIM/a.jpg"), b = idOf("/sdcard/DCIM/b.jpg");
        search = Robolectric.buildActivity(SearchScreenActivity.class, new Intent()).setup().get();
        idle();

        Dialog popup = tagPhoto(a);
        create(popup, "beach");
        create(popup, "family");
        // A blank name, a repeat of "beach" and a 70-character name follow; the assertion below
        // shows that none of them adds a tag.
        create(popup, "  ");
        create(popup, "beach");
        // new char[70] holds 70 NUL characters, and each is replaced by 'x', giving a name of 70
        // x's.
        create(popup, new String(new char[70]).replace('\0', 'x'));
        assertEquals(Arrays.asList("beach", "family"), tags());
        // The tag created last comes checked.
        assertTrue(((CheckBox) row(popup, "family").findViewById(R.id.check)).isChecked());
        // Since "family" came checked, clicking it unchecks it and clicking "beach" checks it. So
        // only "beach" is applied to photo a, and the popup closes.
        click(popup, R.id.btnApply, "family", "beach");
        assertFalse(popup.isShowing());
        // Photo b gets both tags, then "beach" is removed from photo a, which leaves b as the only
        // photo tagged "beach".
        click(tagPhoto(b), R.id.btnApply, "beach", "family");
        click(tagPhoto(a), R.id.btnRemove, "beach");
        Dialog closedByBack = tagPhoto(b);
        // Back closes the popup without applying anything, and the test also expects
        // AppConstant.popupFlag to be false.
        closedByBack.onBackPressed();
        assertFalse(closedByBack.isShowing() || AppConstant.popupFlag);

        while (shadowOf(search).getNextStartedActivity() != null) ;
        search.findViewById(R.id.hashBtn).performClick();
        idle();
        Dialog searchPopup = ShadowDialog.getLatestDialog();
        // After the removal from a, only one photo carries "beach", so the count reads "1" and
        // "Results" on two lines.
        assertEquals("1\nResults", ((TextView) row(searchPopup, "beach").findViewById(R.id.count)).getText().toString());
        click(searchPopup, R.id.btnApply, "beach");
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        ResultsActivity shown = Robolectric.buildActivity(ResultsActivity.class, results).setup().get();
        ViewGroup gallery = (ViewGroup) shown.findViewById(R.id.ll_expandable_container);
        // Waits for the results gallery to fill: up to 100 rounds of a 50 ms sleep plus a looper
        // idle, about 5 seconds, stopping once a child appears.
        for (int i = 0; i < 100 && gallery.getChildCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("beach", ((TextView) shown.findViewById(R.id.locationTextView)).getText().toString());
        assertEquals(1, AppConstant.detailsModelsArrayList.size());
        // The single result is photo b, which shows that the removal from a took effect.
        assertEquals(b, AppConstant.detailsModelsArrayList.get(0).getId());

        View family = row(tagPhoto(b), "family");
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and drag the row from x 300 to x 50 at y 10, a
        // 250-pixel move to the left. After this drag the delete button is expected to be visible.
        family.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        family.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 10, 0));
        family.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 10, 0));
        View delete = family.findViewById(R.id.btnDelAdd);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Both tags exist before the delete, so the count must drop from 2 to 1, leaving only
        // "beach".
        assertEquals(2, db.getHashCount());
        delete.performClick();
        assertEquals(Collections.singletonList("beach"), tags());
        assertEquals(1, db.getHashCount());
    }
}
