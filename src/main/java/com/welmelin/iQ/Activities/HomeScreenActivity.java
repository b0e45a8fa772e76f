/*
 * Builds the home screen from two Gallery carousels, each backed by HomeScreenGalleryAdapter with
 * parallel icon, label and selection arrays. Under each carousel is a row of dots whose darker dot
 * follows the selected item. Tapping a bottom item or the go button opens SearchScreenActivity,
 * and the other buttons open settings or recent searches. onCreate may first install a
 * process-wide crash handler.
 */
package com.welmelin.iQ.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmelin.iQ.Adapters.HomeScreenGalleryAdapter;
import com.welmelin.iQ.BaseActivity;
import com.welmelin.iQ.DefaultExceptionHandler;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;

/**
 * Home screen with photo and location galleries leading to the search screen
 */

public class HomeScreenActivity extends BaseActivity {
    Button goBtn;
    Gallery galleryTop, galleryBottom;
    BaseAdapter adapterTop, adapterBottom;
    /**
     * Containers that receive one dot per adapter item.
     */
    private LinearLayout mDotsLayoutTop, mDotsLayoutBottom;
    /**
     * Dot counts taken from the adapters; the selection listeners use them as the bounds for the
     * dot arrays.
     */
    private int mDotsCountTop, mDotsCountBottom;
    /**
     * Per instance, so the dots of a destroyed screen are not kept; initGallery fills them.
     */
    TextView[] mDotsTextTop;
    TextView[] mDotsTextBottom;
    Typeface myTypefaceSemibold;
    /**
     * Top gallery data; the icon, label and selection arrays are passed together to the adapter
     * and hold one entry each.
     */
    private Integer[] mImageIdsTop = {
            R.drawable.image_actv
    };
    private String[] strArrayTop = {
            "Photos"
    };
    /**
     * Bottom gallery data, laid out like the top arrays.
     */
    private Integer[] mImageIdsBottom = {
            R.drawable.location_pin_active,
    };
    private String[] strArrayBottom = {
            "Location",
    };
    private boolean[] topSelection = {
            true
    };
    private boolean[] bottomSelection = {
            true
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the flag is set, DefaultExceptionHandler becomes the default handler for uncaught
        // exceptions on any thread without its own handler. It is installed before any view is
        // built.
        if (AppConstant.flagUncoughtException) {
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
        }
        setContentView(R.layout.activity_home);
        initGallery();
    }

    private void initGallery() {
        goBtn = (Button) findViewById(R.id.goBtn);
        galleryTop = (Gallery) findViewById(R.id.gallery_top);
        // Set the adapter to our custom adapter
        adapterTop = new HomeScreenGalleryAdapter(getApplicationContext(), mImageIdsTop, strArrayTop, topSelection);
        galleryTop.setAdapter(adapterTop);
        /*
        * Bottom part of Gallery starts
        * */
        galleryBottom = (Gallery) findViewById(R.id.gallery_bottom);
        adapterBottom = new HomeScreenGalleryAdapter(getApplicationContext(), mImageIdsBottom, strArrayBottom, bottomSelection);
        galleryBottom.setAdapter(adapterBottom);

        mDotsLayoutTop = (LinearLayout) findViewById(R.id.image_count_top);
        mDotsLayoutBottom = (LinearLayout) findViewById(R.id.image_count_bottom);
        // One dot is made per adapter item, and all start gray until the first selection callback
        // recolors them.
        mDotsCountTop = galleryTop.getAdapter().getCount();
        mDotsTextTop = new TextView[mDotsCountTop];
        for (int i = 0; i < mDotsCountTop; i++) {
            mDotsTextTop[i] = new TextView(this);
            mDotsTextTop[i].setText(".");
            // The size is in scaled pixels, the unit TextView.setTextSize uses by default.
            mDotsTextTop[i].setTextSize(45);
            mDotsTextTop[i].setTypeface(null, Typeface.BOLD);
            mDotsTextTop[i].setTextColor(Color.GRAY);
            mDotsLayoutTop.addView(mDotsTextTop[i]);
        }

        mDotsCountBottom = galleryBottom.getAdapter().getCount();
        mDotsTextBottom = new TextView[mDotsCountBottom];
        for (int i = 0; i < mDotsCountBottom; i++) {
            mDotsTextBottom[i] = new TextView(this);
            mDotsTextBottom[i].setText(".");
            mDotsTextBottom[i].setTextSize(45);
            mDotsTextBottom[i].setTypeface(null, Typeface.BOLD);
            mDotsTextBottom[i].setTextColor(Color.GRAY);
            mDotsLayoutBottom.addView(mDotsTextBottom[i]);
        }
        galleryTop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Every dot is lightened first, then the selected one is set back to gray. For
                // example, with three items and position 1, dots 0 and 2 are light gray and dot 1
                // is gray. The position must stay below mDotsCountTop.
                for (int i1 = 0; i1 < mDotsCountTop; i1++) {
                    mDotsTextTop[i1].setTextColor(Color.LTGRAY);
                }
                mDotsTextTop[i].setTextColor(Color.GRAY);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        galleryBottom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                for (int i1 = 0; i1 < mDotsCountBottom; i1++) {
                    mDotsTextBottom[i1].setTextColor(Color.LTGRAY);
                }
                // Same recoloring for the bottom row, bounded by mDotsCountBottom.
                mDotsTextBottom[i].setTextColor(Color.GRAY);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Clicking a location item opens search but leaves this screen on the back stack, unlike
        // the go button.
        galleryBottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long l) {
                Intent i = new Intent(getApplicationContext(), SearchScreenActivity.class);
                startActivity(i);
            }

        });

        myTypefaceSemibold = Typeface.createFromAsset(getAssets(), "fonts/josefinsans_semibold.ttf");
        goBtn.setTypeface(myTypefaceSemibold);
    }

    /**
     * Layout click handler; ids other than these three are ignored.
     */
    public void onClickHomeActivity(View view) {
        Intent i;
        switch (view.getId()) {
            case R.id.btnSetting:
                SettingsPopupCustom cdd = new SettingsPopupCustom(HomeScreenActivity.this);
                cdd.show();
                break;
            case R.id.goBtn:
                i = new Intent(getApplicationContext(), SearchScreenActivity.class);
                startActivity(i);
                // finish removes the home screen, so going back from search does not return here.
                finish();
                break;
            case R.id.btnHistory:
                i = new Intent(getApplicationContext(), RecentSearchsActivity.class);
                startActivity(i);
                break;
        }
    }
}
