package com.welmelin.iQ.landscape;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.welmelin.iQ.R;

/**
 * Popup to show rotate hint
 */
public class RotateHintPopup extends Dialog {

	public Activity c;

	/**
	 * The coordinates, type and tier are accepted but not used.
	 *
	 * @param a Activity
	 */
    public RotateHintPopup(Activity a, double lat, double lon,
						   String type, int tier) {
        super(a);

        this.c = a;

    	
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hide away the title-bar of the Dialog
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_layout_res);

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.DialogSlideAnim);
        getWindow().setDimAmount(0.2f);


        /**
         * set the width and height of Dialog
         */
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		final int width = display.getWidth();
		@SuppressWarnings("deprecation")
		final int height = display.getHeight();

		// Tapping outside dismisses the hint before the timer does.
		setCanceledOnTouchOutside(true);
		Log.v("width", width+"");
		// Full display width and a third of its height; a 1920 by 1080 display gives 1920 by 360.
		getWindow().setLayout(width, height/3);
		// Dismiss the hint automatically after five seconds
		new CountDownTimer(5000, 1000) {

		     @Override
		     public void onTick(long millisUntilFinished) {
		    	
		     }

		     @Override
		     public void onFinish() {
		    	 // Any exception from dismiss is printed and swallowed, so a timer that fires
		    	 // after the dialog or activity is gone does not crash.
		    	 try{
			        dismiss();
		    	 }catch(Exception e){
		    		 e.printStackTrace();
		    	 }
		     }
		  }.start();
    	
	}

}
