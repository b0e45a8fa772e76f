/*
 * Grid adapter over a list handed to its constructor, showing each DetailsModel's image through
 * Glide with a placeholder and cross-fade, and its id below it. It keeps the caller's list
 * reference rather than a copy of its own, so later edits by the caller are seen the next time the
 * grid asks for views.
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
import com.welmelin.iQ.Utils.DetailsModel;

import java.io.File;
import java.util.List;

public class GridAdapterViewGallery extends BaseAdapter {

      private Context mContext;
      private List<DetailsModel> mListDataChild;

    public GridAdapterViewGallery(Context c, List<DetailsModel> mListDataChild) {
        mContext = c;
        this.mListDataChild = mListDataChild;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the grid shows nothing instead of failing.
        return mListDataChild != null ?
                mListDataChild.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // No item or id is exposed, so click handlers have to index the list themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        ImageView mImageView;
        ImageView ivLoc;
        TextView tv_id;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // New cells inflate grid_item_view_gal and cache their views in a ViewHolder tag; recycled
        // cells fetch that holder back.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.grid_item_view_gal, parent, false);
            holder = new ViewHolder();
            holder.mImageView = (ImageView) convertView.findViewById(R.id.iv);
            holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
            holder.ivLoc = (ImageView) convertView.findViewById(R.id.ivLoc);
            convertView.setTag(holder);
            convertView.setTag(R.id.iv, holder.mImageView);
            convertView.setTag(R.id.tv_id, holder.tv_id);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        DetailsModel detailsModel = mListDataChild.get(position);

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

        return convertView;
    }

}
