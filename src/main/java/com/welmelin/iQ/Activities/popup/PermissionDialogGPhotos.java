/*
 * Asks, through a two-button dialog, whether to connect Google Photos. Apply puts
 * SearchScreenActivity into album mode with empty album and photo lists, sets
 * AppConstant.galleryCache and starts account selection through PicasaClient. It then dismisses
 * and, when the constructor's finish flag is true, finishes the host activity. Cancel only sets
 * galleryCache and dismisses. Creating the dialog clears AppConstant.gphotoindexingDialog.
 */
package com.welmelin.iQ.Activities.popup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.renlabex.picasaclient.PicasaClient;
import com.welmelin.iQ.Activities.SearchScreenActivity;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;

import java.util.ArrayList;

public class PermissionDialogGPhotos extends Dialog implements
		android.view.View.OnClickListener {

	public Activity activity;
	public Button btnCancel, btnApply;
    boolean finish;

	Typeface myTypeface;

	public PermissionDialogGPhotos(Activity activity, boolean finish) {
		super(activity);
		this.activity = activity;
        this.finish = finish;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Cleared as soon as the dialog is created, before the layout is set.
        AppConstant.gphotoindexingDialog = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.permission_gphotos_dialog);

		myTypeface = Typeface.createFromAsset(activity.getAssets(),"fonts/josefinsans_semibold.ttf");
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnApply = (Button) findViewById(R.id.btnApply);

		btnCancel.setTypeface(myTypeface);
		btnCancel.setOnClickListener(this);

		btnApply.setTypeface(myTypeface);
		btnApply.setOnClickListener(this);

		getWindow().setGravity(Gravity.CENTER_VERTICAL);
		getWindow().setWindowAnimations(R.style.DialogSlideAnim);
		getWindow().setDimAmount(0.2F);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the buttons close the dialog; outside taps are ignored.
        this.setCanceledOnTouchOutside(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnCancel: {
            AppConstant.galleryCache = true;


            dismiss();

		}
			break;
		case R.id.btnApply: {

            // Album state is reset, with new empty lists, before account picking starts.
            SearchScreenActivity.mAlbumMode = true;
            SearchScreenActivity.mAlbumEntries = new ArrayList<>();
            SearchScreenActivity.mPhotoEntries = new ArrayList<>();
            AppConstant.galleryCache = true;
            PicasaClient.get().pickAccount();

            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The host activity is finished right after account picking starts, and only when the
            // caller asked for it.
            if(finish)
            activity.finish();

		}
            break;
        default:{

        }
			
		}
	}

	

}
