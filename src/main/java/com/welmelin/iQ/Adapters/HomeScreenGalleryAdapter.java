/*
 * Supplies Gallery items, each showing an image and a label taken from the same index of the three
 * parallel arrays given to the constructor. A label is colored iqColor when its selectionArray
 * entry is true and light_gray otherwise. Each item is sized to a third of the screen width plus
 * 140 pixels.
 */
package com.welmelin.iQ.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welmelin.iQ.R;
import com.welmelin.iQ.custom_fonts.TextViewRegular;

public class HomeScreenGalleryAdapter extends BaseAdapter {
    private Integer mImageIds[];
    private Context mContext;
    private String strArray[];
    private boolean selectionArray[];
    private LayoutInflater layoutInflater;

    public HomeScreenGalleryAdapter(Context c, Integer[] imageIds, String strArray[], boolean[] selectionArray) {

        mContext = c;
        mImageIds = imageIds;
        this.strArray = strArray;
        this.selectionArray = selectionArray;

        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count comes from the image array alone, so strArray and selectionArray need at least
        // as many entries.
        return mImageIds.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not an array element.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder mViewHolder;

        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.home_screen_gallery_adapter_item, null);

            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl);
            android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) rl.getLayoutParams();

            // The layout params of the rl child are only logged; nothing here changes them.
            if (layoutParams != null)
                Log.i("Param check", layoutParams.toString());

            mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv);
            mViewHolder.textView = (TextViewRegular) convertView.findViewById(R.id.tv);

            convertView.setTag(R.id.iv, mViewHolder.imageView);
            convertView.setTag(R.id.tv, mViewHolder.textView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.imageView.setImageResource(mImageIds[position]);
        mViewHolder.textView.setText(strArray[position]);

        if (selectionArray[position])
            mViewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.iqColor));
        else
            mViewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.light_gray));

        // The width comes from the system display metrics. At 1080 px wide, 1080 / 3 = 360, plus
        // 140 gives 500 px per item, with wrap-content height.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int width = metrics.widthPixels;
        int contentItem = width / 3;
        int defWidth = contentItem + 140;

        convertView.setLayoutParams(new Gallery.LayoutParams(defWidth, Gallery.LayoutParams.WRAP_CONTENT));

        return convertView;
    }

    private class ViewHolder {

        ImageView imageView;
        TextViewRegular textView;
    }
}
