package com.welmelin.iQ.Loader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welmelin.iQ.Activities.ImageDisplayScreenActivity;
import com.welmelin.iQ.Activities.ZoomActivity;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.DetailsModel;

import java.io.File;

/**
 * Loads a pager page's image (a local file or an https URL) into imv. A tap on the image opens
 * ZoomActivity for a result, which ImageDisplayScreenActivity uses to move the pager.
 */
public class LoadSelectedImageFromGalleryPagerLoader extends AsyncTask<Void, Void, Uri> {

    Activity context;
    private ImageView imv;
    DetailsModel detailsModel;
    String type, address;
    int tier;

    public LoadSelectedImageFromGalleryPagerLoader(Activity context, ImageView imv, DetailsModel detailsModel,
                                                   String type, int tier, String address) {
        this.context = context;
        this.imv = imv;
        this.detailsModel = detailsModel;
        this.type = type;
        this.tier = tier;
        this.address = address;
    }

    @Override
    protected Uri doInBackground(Void... params) {
        String image = detailsModel.getImage();
        if (image.contains("https://")) {
            return Uri.parse(image);
        }
        return Uri.fromFile(new File(image));
    }

    @Override
    protected void onPostExecute(Uri u) {
        Glide.with(context).load(u)
                .placeholder(R.drawable.img_placeholder)
                .crossFade()
                .into(imv);
        imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ZoomActivity.class);
                i.putExtra("imp_path_for_zoom", detailsModel.getImage());
                i.putExtra("lat", detailsModel.getLatitude());
                i.putExtra("lon", detailsModel.getLongitude());
                i.putExtra("imgid", detailsModel.getId());
                i.putExtra("tier", tier);
                i.putExtra("type", type);
                i.putExtra("addr", address);
                // Tells ZoomActivity that it was opened from the pager, so its swipes walk the
                // pager's list.
                i.putExtra("ivp", true);
                context.startActivityForResult(i, ImageDisplayScreenActivity.POSITION_SELECTED_ZOOM_ITEM_VIEW);
            }
        });
    }
}
