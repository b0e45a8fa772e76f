/*
 * Shows a short message in a dialog anchored to the bottom of the screen and closes it five
 * seconds later. The background step does no work, so onPostExecute follows almost at once and
 * only schedules the delayed dismissal.
 */
package com.welmelin.iQ.Loader;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.welmelin.iQ.R;

public class PopupLoader extends AsyncTask<Void, Void, Void> {

    Dialog dialog;
    Activity activity;
    String text;

    public PopupLoader(Activity activity, String text){
        this.activity = activity;
        this.text = text;
    }

    @Override
    protected void onPreExecute() {

        dialog = new Dialog(activity);
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setContentView(R.layout.dialog_layout_res);
        TextView dialog_info = (TextView) dialog.findViewById(R.id.dialog_info);
        dialog_info.setText(text);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setDimAmount(0.2f);
        // The dialog keeps the default cancelable setting, so the user can close it before the
        // timer fires.
        dialog.show();



    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // onPostExecute runs on the main thread, so this Handler posts to the main looper. Dismiss
        // runs after 5000 ms, and any exception it throws is printed and ignored.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 5000);

    }
}
