/*
 * Shows photo statistics read once from the image database at creation, plus whether a Google
 * account is linked. Three counts come from ImageDBHelperIQ, two more are derived by subtraction,
 * and all five go into their TextViews. The account name saved in default shared preferences
 * replaces the account labels when present. The click handler picks home, back or settings by the
 * clicked view's id.
 */
package com.welmelin.iQ.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.welmelin.iQ.DefaultExceptionHandler;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

public class BuildImageCountActivity extends AppCompatActivity {

    TextView tvPhotosInPhone, tvPhotosInPhoneCount;
    TextView tvNongeotag, tvNongeotagCount, tvGeotag, tvGeotagCount;
    TextView tvBlitzIQPhotos, tvBlitzIQPhotosCount, tvGPhotos, tvGPhotosCount;
    TextView tvGoogleAccount, tvGoogleAccountSaved, tvGoogleAccountSaved2;
    long nonGeotagImageCount, totalCount, gPhotosCount, geotagImageCount, photosInPhoneCount;
    ImageDBHelperIQ imageDBHelperIQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
        setContentView(R.layout.activity_bulid_image_count);

        tvPhotosInPhone = (TextView) findViewById(R.id.tvPhotosInPhone);
        tvPhotosInPhoneCount = (TextView) findViewById(R.id.tvPhotosInPhoneCount);
        tvNongeotag = (TextView) findViewById(R.id.tvNongeotag);
        tvNongeotagCount = (TextView) findViewById(R.id.tvNongeotagCount);
        tvGeotag = (TextView) findViewById(R.id.tvGeotag);
        tvGeotagCount = (TextView) findViewById(R.id.tvGeotagCount);
        tvBlitzIQPhotos = (TextView) findViewById(R.id.tvBlitzIQPhotos);
        tvBlitzIQPhotosCount = (TextView) findViewById(R.id.tvBlitzIQPhotosCount);
        tvGPhotos = (TextView) findViewById(R.id.tvGPhotos);
        tvGPhotosCount = (TextView) findViewById(R.id.tvGPhotosCount);
        tvGoogleAccount = (TextView) findViewById(R.id.tvGoogleAccount);
        tvGoogleAccountSaved = (TextView) findViewById(R.id.tvGoogleAccountSaved);
        tvGoogleAccountSaved2 = (TextView) findViewById(R.id.tvGoogleAccountSaved2);

        // The helper is opened, queried three times and closed before any view is filled, so the
        // screen shows a snapshot that is not refreshed while it stays open.
        imageDBHelperIQ = new ImageDBHelperIQ(this);
        nonGeotagImageCount = imageDBHelperIQ.getNonGeotagImageCount();
        totalCount = imageDBHelperIQ.getImagesCount();
        gPhotosCount = imageDBHelperIQ.getCloudImgCount();
        imageDBHelperIQ.closeDB();
        // Each derived count is the total minus one subset: with total 120, non-geotagged 30 and
        // cloud 20, geotagged is 90 and photos in the phone is 100.
        geotagImageCount = totalCount - nonGeotagImageCount;
        photosInPhoneCount = totalCount - gPhotosCount;

        tvNongeotagCount.setText(String.valueOf(nonGeotagImageCount));
        tvGeotagCount.setText(String.valueOf(geotagImageCount));
        tvPhotosInPhoneCount.setText(String.valueOf(photosInPhoneCount));
        tvGPhotosCount.setText(String.valueOf(gPhotosCount));
        tvBlitzIQPhotosCount.setText(String.valueOf(totalCount));

        tvGoogleAccount = (TextView) findViewById(R.id.tvGoogleAccount);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A null result means no account was saved; the account views then keep the text and
        // visibility their layout gives them.
        String savedAccount = sharedPrefs.getString("pref_account", null);

        if (savedAccount != null) {
            tvGoogleAccount.setText(getString(R.string.account_linked));
            // The second saved-account label is made invisible rather than gone, so it keeps its
            // layout space while the first label shows the account name.
            tvGoogleAccountSaved2.setVisibility(View.INVISIBLE);
            tvGoogleAccountSaved.setVisibility(View.VISIBLE);
            tvGoogleAccountSaved.setText(savedAccount);
        }
    }

    public void onClickBulidImageCountActivity(View v) {
        switch (v.getId()) {
            case R.id.title_image:
                Intent i = new Intent(this, SearchScreenActivity.class);
                startActivity(i);
                // finishAffinity closes this screen and those beneath it in the task, leaving the
                // newly started search screen.
                finishAffinity();
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.settingsBtn:
                final SettingsPopupCustom cdd = new SettingsPopupCustom(this);
                cdd.show();
                break;
        }
    }
}
