/*
 * Shows the terms of service layout and routes taps on its back button, title image and settings
 * button through one public click handler that switches on the view id.
 */
package com.welmelin.iQ.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welmelin.iQ.BaseActivity;
import com.welmelin.iQ.DefaultExceptionHandler;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;

/**
 * Activity showing the terms of service.
 */
public class TermsOfServiceActivity extends BaseActivity{



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the static flag is set, uncaught exceptions on every thread go to a
        // DefaultExceptionHandler bound to this activity, replacing any earlier process-wide
        // handler.
        if (AppConstant.flagUncoughtException) {
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
        }
        setContentView(R.layout.activity_terms_of_service);
    }

    public void onClickTermsOfServiceActivity(View v)
    {
        // Ids not listed fall through and do nothing. The title image opens search without intent
        // flags, stacking it on top of this screen.
        switch (v.getId())
        {
            case R.id.back_btn:
                finish();
                break;

            case R.id.title_image:
                Intent intent = new Intent(this,SearchScreenActivity.class);
                startActivity(intent);
                break;

            case R.id.settingsBtn:
                SettingsPopupCustom cdd=new SettingsPopupCustom(this);
                cdd.show();
                break;
        }
    }
}
