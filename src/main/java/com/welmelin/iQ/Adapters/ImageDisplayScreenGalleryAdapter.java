package com.welmelin.iQ.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;

import java.io.File;
import java.util.ArrayList;

public class ImageDisplayScreenGalleryAdapter extends BaseAdapter {
    ArrayList<DetailsModel> detailsModel_arr_list;
    LayoutInflater inflater;
    /**
     * These fields are static, so setting either index affects every instance; the cell at that
     * position shows the marker on its next bind.
     */
    public static int mSelectedItem,mSelectedItemCollection;
    /**
     * When true, mSelectedItemCollection drives the marker; when false, mSelectedItem does.
     */
    boolean gal_tag;
    Context context;

    public ImageDisplayScreenGalleryAdapter(Context context, ArrayList<DetailsModel> detailsModel_arr_list, ViewPager viewPager, boolean gal_tag) {

        this.context = context;
        this.detailsModel_arr_list = detailsModel_arr_list;
        inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        this.gal_tag=gal_tag;
    }

    @Override
    public int getCount() {
        return detailsModel_arr_list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the model.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolderGalleryItem mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolderGalleryItem();

            convertView = inflater.inflate(R.layout.image_display_gallery_adapter_item, null);

            mViewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
            mViewHolder.view = convertView.findViewById(R.id.view);

            convertView.setTag(R.id.iv, mViewHolder.iv);
            convertView.setTag(R.id.view, mViewHolder.view);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolderGalleryItem) convertView.getTag();
        }

        // The modulo maps positions at or past the list size back to the start; for example,
        // position 7 with 5 items reads item 2. Within range it is the same index.
        DetailsModel dModel = detailsModel_arr_list.get(position%detailsModel_arr_list.size());

        // Remote images are loaded by URL, local ones from their file path
        if(dModel.getImage().contains("https://")) {


            // Copied into a final local so the anonymous target can reach the holder.
            final ViewHolderGalleryItem item = mViewHolder;
            // setResource replaces the target's default handling: the loaded bitmap is wrapped in
            // a RoundedBitmapDrawable whose 10 dp radius is converted to pixels, and that drawable
            // is set on the image.
            Glide.with(context)
                    .load(dModel.getImage())
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(mViewHolder.iv) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            roundedBitmapDrawable.setCornerRadius(AppConstant.convertDpToPixel(10, context));
                            item.iv.setImageDrawable(roundedBitmapDrawable);
                        }
                    });

        } else {

            // A plain path is turned into a file Uri for Glide, and the rest of this branch
            // mirrors the URL branch.
            Uri imageUri = Uri.fromFile(new File(dModel.getImage()));

            final ViewHolderGalleryItem item = mViewHolder;
            Glide.with(context)
                    .load(imageUri)
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(mViewHolder.iv) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            roundedBitmapDrawable.setCornerRadius(AppConstant.convertDpToPixel(10, context));
                            item.iv.setImageDrawable(roundedBitmapDrawable);
                        }
                    });

        }

        // With gal_tag set, the marker follows the collection index; otherwise it follows the
        // plain selected index. It is hidden first, so a recycled cell does not keep it.
        mViewHolder.view.setVisibility(View.INVISIBLE);
        if(gal_tag)
        {
            if (position == mSelectedItemCollection) {
                mViewHolder.view.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (position == mSelectedItem) {
                mViewHolder.view.setVisibility(View.VISIBLE);
            }
        }


        return convertView;
    }

    private class ViewHolderGalleryItem {

        ImageView iv;
        View view;
    }
}
