/*
 * Supplies one page per DetailsModel to a landscape full-screen ViewPager. instantiateItem takes a
 * prebuilt view by position or inflates a fresh one, then loads the model's image into that view's
 * iv ImageView with Glide. It then detaches the view from any earlier parent and adds it to the
 * container. The view itself is the page key: isViewFromObject compares by identity, and
 * destroyItem removes that same view. The model list sets the page count, while preferencesViews
 * only supplies views where it has an entry.
 */
package com.welmelin.iQ.landscape;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.DetailsModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Landscape full-screen pager over detailsModel_arr_list. A page reuses the prebuilt view at the
 * same index in preferencesViews when there is one, and otherwise inflates
 * overlay_landscape_pager_item.
 */
public class FullScreenPagerAdapter extends PagerAdapter {
    ArrayList<View> preferencesViews;
    ArrayList<DetailsModel> detailsModel_arr_list;
    LayoutInflater inflater;
    Activity context;

    public FullScreenPagerAdapter(Activity context, ArrayList<View> preferencesViews,
                                  ArrayList<DetailsModel> detailsModel_arr_list) {
        this.context = context;
        this.preferencesViews = preferencesViews;
        this.detailsModel_arr_list = detailsModel_arr_list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null model list gives zero pages, so instantiateItem is never called and never reads
        // the list.
        return detailsModel_arr_list != null ? detailsModel_arr_list.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout;
        // Positions past the end of preferencesViews, or every position when it is null, get a
        // newly inflated page. With 2 prebuilt views and 5 models, for example, pages 2 to 4 are
        // inflated.
        if (preferencesViews != null && position < preferencesViews.size())
            imageLayout = preferencesViews.get(position);
        else
            imageLayout = inflater.inflate(R.layout.overlay_landscape_pager_item, null);

        ImageView iv = (ImageView) imageLayout.findViewById(R.id.iv);
        // The model at this position must exist; a null image skips loading altogether.
        String image = detailsModel_arr_list.get(position).getImage();
        if (image != null) {
            if (image.contains("https://")) {
                Glide.with(context).load(image)
                        .fitCenter().placeholder(R.drawable.img_placeholder)
                        .crossFade().into(iv);
            } else {
                Glide.with(context).load(Uri.fromFile(new File(image)))
                        .fitCenter().placeholder(R.drawable.img_placeholder)
                        .crossFade().into(iv);
            }
        }
        // A reused view may still be attached to an earlier container.
        if (imageLayout.getParent() != null)
            ((ViewGroup) imageLayout.getParent()).removeView(imageLayout);
        container.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; a prebuilt view stays in preferencesViews and is added again
        // when its page returns.
        container.removeView((View) object);
    }
}
