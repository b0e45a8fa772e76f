/*
 * Shows an about-us screen with two panels, about and terms, switched by two buttons, plus header
 * actions for home, back and a settings popup. onCreate binds the panels and buttons and gives
 * both buttons a bold font loaded from assets. The click handler then picks an action by the
 * clicked view's id.
 */
package com.welmelin.iQ.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welmelin.iQ.BaseActivity;
import com.welmelin.iQ.DefaultExceptionHandler;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;

public class AboutUsActivity extends BaseActivity {
    Typeface myTypeface;
    LinearLayout ll_tos, ll_abt;
    Button btnAboutUs, btnTOS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The global crash handler is replaced only when this constant flag is on.
        if (AppConstant.flagUncoughtException) {
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
        }
        setContentView(R.layout.activity_about_us);

        ll_abt = (LinearLayout) findViewById(R.id.ll_abt);
        ll_tos = (LinearLayout) findViewById(R.id.ll_tos);
        btnAboutUs = (Button) findViewById(R.id.btnAbout_us);
        btnTOS = (Button) findViewById(R.id.btnTOS);
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/josefinsans_bold.ttf");
        btnTOS.setTypeface(myTypeface);
        btnAboutUs.setTypeface(myTypeface);
    }

    public void onClickAboutUsActivity(View v) {
        switch (v.getId()) {
            case R.id.title_image:
                Intent i = new Intent(this, SearchScreenActivity.class);
                startActivity(i);
                // finishAffinity then closes this screen and the ones beneath it in the task,
                // leaving the newly started search screen.
                finishAffinity();
                break;
            case R.id.back_btn:
                finish();
                break;
             case R.id.settingsBtn:
                final SettingsPopupCustom cdd = new SettingsPopupCustom(this);
                cdd.show();
                break;
            case R.id.btnAbout_us:
                // Only one panel is visible at a time; the selected button gets iqColor and the
                // other gets abt_us_tos, and the terms case below mirrors this.
                ll_tos.setVisibility(View.GONE);
                ll_abt.setVisibility(View.VISIBLE);
                btnTOS.setBackgroundColor(getResources().getColor(R.color.abt_us_tos));
                btnAboutUs.setBackgroundColor(getResources().getColor(R.color.iqColor));
                break;
            case R.id.btnTOS:
                ll_tos.setVisibility(View.VISIBLE);
                ll_abt.setVisibility(View.GONE);
                btnAboutUs.setBackgroundColor(getResources().getColor(R.color.abt_us_tos));
                btnTOS.setBackgroundColor(getResources().getColor(R.color.iqColor));
                break;
        }
    }

}
