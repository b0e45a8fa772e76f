/*
 * Shows one gallery image in a given ImageView and opens it zoomed on a double tap. doInBackground
 * only turns the item's file path into a file Uri. onPostExecute, on the UI thread, has Glide load
 * that Uri with a placeholder and a cross-fade, then routes the view's touches to a
 * GestureDetector. The detector's listener starts ZoomActivity with the image path.
 */
package com.welmelin.iQ.landscape;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Activities.ZoomActivity;
import com.welmelin.iQ.Utils.DetailsModel;

import java.io.File;

public class LoadImageOverLayImageLandscape extends AsyncTask<Void, Void, Uri> {

    Context context;
    ImageView imageView;
    Uri uri;
    private ImageView imv;
    boolean isImageFitToScreen;
    DetailsModel detailsModel;
    float rotateImage = 0;
    GestureDetector gestureDetector;
    boolean tapped;
    public LoadImageOverLayImageLandscape(Context context, ImageView imv, DetailsModel detailsModel) {
        this.context = context;
        this.imv = imv;
        this.detailsModel = detailsModel;
        // One detector is kept for the task's life because it needs the events of a whole gesture,
        // spread over several touch callbacks, to recognise a double tap.
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    protected Uri doInBackground(Void... path) {
        return Uri.fromFile(new File(detailsModel.getImage()));
    }

    @Override
    protected void onPostExecute(Uri u) {

        Glide.
                with(context).
                load(u).
                placeholder(R.drawable.img_placeholder).
                crossFade().
                into(imv);
        // The listener returns the detector's result, so the view treats a touch as consumed
        // exactly when the detector handled it.
        imv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true for the first touch marks the gesture as handled, so the view keeps
         * delivering the later events a double tap needs.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            Intent i = new Intent(context, ZoomActivity.class);
            // The key must match the one ZoomActivity reads.
            i.putExtra("imp_path_for_zoom", detailsModel.getImage());
            // Needed because context may not be an Activity, and starting an activity from any
            // other Context without this flag throws.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            return true;
        }
    }

}
