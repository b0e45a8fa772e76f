/*
 * Grid adapter that renders the shared static AppConstant.galleryImagesList, reading that field on
 * every call instead of holding its own reference. Each cell loads its image with Glide and shows
 * the model's id. The cell at the position given to the constructor gets the iqColor background,
 * and every other cell gets white.
 */
package com.welmelin.iQ.Adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;

import java.io.File;

public class GridAdapterImageDisplayGallery extends BaseAdapter {
    /**
     * Index of the highlighted cell; a negative value such as -1 matches no position, so no cell
     * is highlighted.
     */
    int pos;
    private Context mContext;

    public GridAdapterImageDisplayGallery(Context c,int pos) {
        mContext = c;
        this.pos = pos;
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid instead of an exception.
        return AppConstant.galleryImagesList != null ?
                AppConstant.galleryImagesList.size() : 0;
    }


    @Override
    public String getItem(int position) {
        // getItem and getItemId carry no data, so callers must look items up in the shared list by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        ImageView mImageView;
        TextView tv_id;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates and caches child views only for new cells; recycled views reuse the ViewHolder
        // stored as their tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.grid_item_image_display, parent, false);
            holder = new ViewHolder();
            holder.mImageView = (ImageView) convertView.findViewById(R.id.iv);
            holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
            convertView.setTag(holder);
            convertView.setTag(R.id.iv, holder.mImageView);
            convertView.setTag(R.id.tv_id, holder.tv_id);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        DetailsModel detailsModel = AppConstant.galleryImagesList.get(position);

        if(detailsModel.getImage() != null) {

            if (detailsModel.getImage().contains("https://")) {
                Glide.with(mContext).load(detailsModel.getImage())
                        .centerCrop().placeholder(R.drawable.img_placeholder)
                        .crossFade().
                        into(holder.mImageView);
            } else {
                Uri uri = Uri.fromFile(new File(detailsModel.getImage()));
                Glide.with(mContext).load(uri)
                        .centerCrop().placeholder(R.drawable.img_placeholder)
                        .crossFade().into(holder.mImageView);
            }
        holder.tv_id.setText(String.valueOf(detailsModel.getId()));
        }

        // Both branches set the color because a recycled view would otherwise keep the highlight
        // from an earlier position. For example, with pos 3 only cell 3 is iqColor.
        if(pos==position){
            holder.mImageView.setBackgroundColor(mContext.getResources().getColor(R.color.iqColor));
        }
        else{
            holder.mImageView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

        return convertView;
    }
}
