/*
 * Transparent, title-less dialog shown over an activity; a tap on the background layout or the
 * close button, or the back key, dismisses it. Its checkbox stores the inverse of its state under
 * "firstLandscape" in the default SharedPreferences: checked stores false, unchecked stores true.
 * The don't-show-again button dismisses the dialog and then ticks the checkbox, so the listener
 * writes false.
 */
package com.welmelin.iQ.Activities.timeout;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.welmelin.iQ.R;

public class GifFullScreenLandscapePopup extends Dialog implements android.view.View.OnClickListener {

    private Activity activity;
    private Button btnClose;
    private RelativeLayout rl_parent;

    public GifFullScreenLandscapePopup(Activity a) {
        super(a);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_full_screen_landscape_gif);

        getWindow().setWindowAnimations(R.style.DialogSlideAnim);
        // Zero dim plus a transparent background leaves the underlying activity fully visible
        // around the layout.
        getWindow().setDimAmount(0f);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);

        btnClose = findViewById(R.id.btnClose);
        rl_parent = findViewById(R.id.rl_parent);

        rl_parent.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        // Loaded from assets each time the dialog is created; only the don't-show-again button
        // uses it.
        Typeface myTypefaceBold = Typeface.createFromAsset(activity.getAssets(), "fonts/josefinsans_bold.ttf");
        Button btnDontShowAgain = findViewById(R.id.btnDontShowAgain);

        final CheckBox checkBox = findViewById(R.id.check);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() writes asynchronously, so the new value is in memory at once but may
                // reach disk later; each toggle simply flips the stored flag.
                if(isChecked){
                    SharedPreferences getPrefsGif = PreferenceManager.
                            getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor e = getPrefsGif.edit();
                    e.putBoolean("firstLandscape", false);
                    e.apply();
                }
                else{
                    SharedPreferences getPrefsGif = PreferenceManager.
                            getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor e = getPrefsGif.edit();
                    e.putBoolean("firstLandscape", true);
                    e.apply();
                }

            }
        });

        btnDontShowAgain.setTypeface(myTypefaceBold);
        btnDontShowAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener only fires on a real state change; if the box was already ticked,
                // false is already stored, so the outcome is the same.
                checkBox.setChecked(true);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Shared handler for the background layout and close button; an exception from dismiss is
        // logged here and does not propagate out of the click.
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }
}
