/*
 * Shows a full-width settings sheet pinned to the bottom of the host activity, with buttons that
 * each start another screen. Every click ends in closePopup, and so does Back through cancel.
 * closePopup also resets Waiter.lastUsed and Waiter.idle, so the sheet's closing counts as fresh
 * user activity.
 */
package com.welmelin.iQ.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmelin.iQ.Activities.timeout.Waiter;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.landscape.LandScapeSearchActivity;

/**
 * Bottom sheet-style settings dialog. AppConstant.popupFlag is true from onCreate until
 * closePopup clears it.
 */
public class SettingsPopupCustom extends Dialog implements android.view.View.OnClickListener
{

	/**
	 * Host activity, used for assets, display size and starting the chosen screens.
	 */
	public Activity activity;
	public Button btnAbooutUs;
	public Button btnCancel;
	public Button btnReport;
	public Button btnContact;
	public Button btnConfigure;
	public Button btnLandscape;

	TextView tvVersion;
	
	Typeface myTypeface;

	public SettingsPopupCustom(Activity activity)
	{
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_popup_custom_dialog);
		AppConstant.popupFlag = true;

		// Loaded from the app's assets and applied to the six buttons; tvVersion keeps its layout
		// font.
		myTypeface =Typeface.createFromAsset(activity.getAssets(), "fonts/josefinsans_regular.ttf");

		btnAbooutUs =(Button) findViewById(R.id.btnAbooutUs);
		btnContact =(Button) findViewById(R.id.btnContact);
		btnReport =(Button) findViewById(R.id.btnReport);
		btnCancel =(Button) findViewById(R.id.btnCancel);
		tvVersion =(TextView) findViewById(R.id.tvVersion);
		btnConfigure = (Button) findViewById(R.id.btnConfigure);
		btnLandscape = (Button) findViewById(R.id.btnLandscape);

		btnAbooutUs.setTypeface(myTypeface);
		btnContact.setTypeface(myTypeface);
		btnReport.setTypeface(myTypeface);
		btnCancel.setTypeface(myTypeface);
		btnLandscape.setTypeface(myTypeface);
		btnConfigure.setTypeface(myTypeface);

		btnAbooutUs.setOnClickListener(this);
		btnConfigure.setOnClickListener(this);
		btnContact.setOnClickListener(this);
		btnReport.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnLandscape.setOnClickListener(this);
		tvVersion.setOnClickListener(this);

		// Bottom gravity, the slide animation and a light 0.2 dim give the sheet its look.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.DialogSlideAnim);
		getWindow().setDimAmount(0.2F);

		LinearLayout ll_root = (LinearLayout) findViewById(R.id.ll_root);

		final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		final int width = metrics.widthPixels;

		// The root is stretched to the full screen width in pixels, and requestLayout makes the
		// new width take effect.
		ll_root.getLayoutParams().width = width;
		ll_root.requestLayout();

		// Touches outside do nothing, so the sheet closes only through a click on one of its views
		// or through Back.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;

		switch (v.getId())
		{
		// Cancel reaches closePopup here and again after the switch; the second pass repeats the
		// same resets.
		case R.id.btnCancel:
			closePopup();
			break;

			// Tapping the version text opens the image count screen.
			case R.id.tvVersion:
				intent=new Intent(activity, BuildImageCountActivity.class);
				activity.startActivity(intent);
				break;

			case R.id.btnConfigure:
				intent = new Intent(activity,CloudConfigureActivity.class);
				activity.startActivity(intent);
				break;
		case R.id.btnAbooutUs:
			intent=new Intent(activity, AboutUsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			break;
		case R.id.btnContact:
			intent=new Intent(activity, ContactUsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			break;
		case R.id.btnReport:
			intent=new Intent(activity, ReportABugActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			break;

			case R.id.btnLandscape:
				intent=new Intent(activity, LandScapeSearchActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				break;
		default:

			break;
		}

		// Runs after every case, so any click, even on an unknown view, closes the sheet after
		// starting its screen.
		closePopup();

	}

	// Back cancels the dialog; it closes it the way Cancel does.
	@Override
	public void cancel()
	{
		closePopup();
	}
	
	
	/**
	 * The activity time is reset in a guarded block so a failure there cannot stop the flag reset
	 * and the dismiss; popupFlag is cleared before dismiss, so it is false even if dismiss throws.
	 */
	private void closePopup()
	{
		try{
			Waiter.lastUsed = System.currentTimeMillis();
			Waiter.idle = 0L;
		}catch (Exception e){}
		AppConstant.popupFlag = false;
		try
		{
			dismiss();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
