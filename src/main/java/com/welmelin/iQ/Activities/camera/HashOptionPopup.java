/*
 * Dialog offering two choices for a saved image. "With hash" opens HashPopupCustom for the image
 * id given to the constructor (arguments 2 and false) and closes itself. "Without hash" only
 * closes. The dialog stores nothing itself; the id passes through unchanged.
 */
package com.welmelin.iQ.Activities.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.welmelin.iQ.Activities.popup.HashPopupCustom;
import com.welmelin.iQ.R;

public class HashOptionPopup extends Dialog {

    public Activity activity;
    Typeface myTypefaceSemibold;
    Button btnWithHash, btnWithOutHash;
    int imagId;


    public HashOptionPopup(Activity activity, int imagId) {
        super(activity);
        this.activity = activity;
        this.imagId = imagId;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_hash_opt_camera);

        // Loaded from the activity's assets on each onCreate and applied to both buttons.
        myTypefaceSemibold = Typeface.createFromAsset(activity.getAssets(), "fonts/josefinsans_semibold.ttf");

        // Light dimming behind the dialog; with outside touches disabled below, it closes through
        // a button or the back key.
        getWindow().setDimAmount(0.2f);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The width is only used for the log line.
        int width = display.getWidth();
        display.getHeight();
        this.setCanceledOnTouchOutside(false);
        Log.v("width", width + "");

        btnWithHash = (Button) findViewById(R.id.btnSaveWithHash);
        btnWithOutHash = (Button) findViewById(R.id.btnSaveWithoutHash);

        btnWithOutHash.setTypeface(myTypefaceSemibold);
        btnWithHash.setTypeface(myTypefaceSemibold);

        // The hash popup is shown before this dialog dismisses itself, both over the same
        // activity.
        btnWithHash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashPopupCustom hashPopupCustom = new HashPopupCustom(activity, 2, imagId, false);
                hashPopupCustom.show();
                dismiss();
            }
        });
        btnWithOutHash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
