/*
 * Shows the contact screen and answers its buttons: the title image opens search, back closes the
 * screen, settings opens a popup, and email opens a mail composer. Subclasses change the screen by
 * overriding layout() and subject(), which onCreate and the email case call.
 */
package com.welmelin.iQ.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.welmelin.iQ.BaseActivity;
import com.welmelin.iQ.DefaultExceptionHandler;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;

/**
 * Contact us screen: offers to email the team.
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the flag on, every creation installs a fresh handler tied to this activity, and
        // DefaultExceptionHandler keeps the chain from growing.
        if (AppConstant.flagUncoughtException) {
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
        }
        setContentView(layout());
    }

    protected int layout() {
        return R.layout.activity_contact_us;
    }

    protected String subject() {
        return "Contact us";
    }

    /**
     * Ids not listed fall through the switch and do nothing.
     */
    public void onClickContactUsActivity(View v) {
        switch (v.getId()) {
            case R.id.title_image:
                startActivity(new Intent(this, SearchScreenActivity.class));
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.settingsBtn:
                new SettingsPopupCustom(this).show();
                break;
            case R.id.btnEmail:
                // The chooser lets the user pick a mail app, and shows a notice when there is none.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject());
                startActivity(Intent.createChooser(intent, "Send email"));
                break;
        }
    }
}
