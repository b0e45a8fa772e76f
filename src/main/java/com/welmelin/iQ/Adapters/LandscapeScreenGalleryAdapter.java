/*
 * Backs a list or grid of gallery images: each row loads the image file of a DetailsModel with
 * Glide and shows the model's id. The constructor removes duplicate entries before any row is
 * built, and rows follow the de-duplicated list.
 */
package com.welmelin.iQ.Adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.DetailsModel;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LandscapeScreenGalleryAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater layoutInflater;
    List<DetailsModel> list;



    public LandscapeScreenGalleryAdapter(Context c, List<DetailsModel> list) {
        mContext = c;
        this.list = list;
        // De-duplicates by DetailsModel's equals and hashCode and writes the result back into the
        // caller's own list. The order becomes HashSet iteration order, not the original order. A
        // null list throws here.
        Set<DetailsModel> hs = new HashSet<>();
        hs.addAll(this.list);
        this.list.clear();
        this.list.addAll(hs);
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return list.size();
    }

    /**
     * Returns the position itself, not the model.
     */
    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.result_screen_gallery_adapter_item, null);
            RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
            if (param != null)
                Log.i("Param check", param.toString());
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv);
            viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);

            // These keyed tags are extra; on reuse, getTag() without a key reads the holder stored
            // on the next line.
            convertView.setTag(R.id.iv, viewHolder.imageView);
            convertView.setTag(R.id.tv, viewHolder.tv_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DetailsModel detailsModel = list.get(i);
        // Rows whose model has no image path skip loading; the catch covers failures while
        // building the file URI or starting the load.
        if (detailsModel.getImage() != null) {
            try {
                Uri imageUri = Uri.fromFile(new File(detailsModel.getImage()));
                Glide.with(mContext).load(imageUri)
                        .centerCrop()
                        .placeholder(R.drawable.img_placeholder)
                        .crossFade()
                        .into(viewHolder.imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An id of 0 leaves the text as it already was.
        if (detailsModel.getId() != 0) {
            viewHolder.tv_id.setText("" + detailsModel.getId());
        }


        return convertView;
    }

    // Holder innerclass
    private class ViewHolder {
        ImageView imageView;
        TextView tv_id;

    }


}
