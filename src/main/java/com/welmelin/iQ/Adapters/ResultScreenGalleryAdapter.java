package com.welmelin.iQ.Adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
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
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import java.io.File;
import java.util.List;

public class ResultScreenGalleryAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * This is the caller's own list, not a copy, so removals made here change it for the caller
     * too.
     */
    List<DetailsModel> list;
    ImageDBHelperIQ imageDBHelperIQ;




    public ResultScreenGalleryAdapter(Context c, List<DetailsModel> list) {
        mContext = c;
        this.list = list;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int i) {
        // Returns the boxed position rather than the entry; getItemId likewise returns the
        // position.
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView tv_id;
    }

    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.result_screen_gallery_adapter_item, null);
            RelativeLayout relativeLayout= (RelativeLayout) view.findViewById(R.id.rl);
            // The row's layout params are only logged, never changed.
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                if(layoutParams!=null){
                    Log.i("Param check",layoutParams.toString());
                }
            viewHolder.imageView = (ImageView) view.findViewById(R.id.iv);
                    viewHolder.tv_id = (TextView) view.findViewById(R.id.tv_id);
            view.setTag(R.id.iv, viewHolder.imageView);
            view.setTag(R.id.tv, viewHolder.tv_id);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final DetailsModel model = list.get(i);

        // A null entry or a null image path leaves the row as inflated or recycled, still showing
        // whatever it held before.
        if (model != null && model.getImage() != null) {

            File file = new File(model.getImage());

            // local image file is gone: drop its record and the list entry
            if (!file.exists() && !model.getImage().contains("https://")) {
                imageDBHelperIQ = new ImageDBHelperIQ(mContext);

                imageDBHelperIQ.deleteImage(model);
                imageDBHelperIQ.closeDB();
                // The database record is deleted before the entry. The entry goes once this
                // layout pass is over, as the gallery lays out the old count to its end; removing
                // it shifts later entries down one, and notifyDataSetChanged makes the list redraw
                // at the new size.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        list.remove(model);
                        notifyDataSetChanged();
                    }
                });
            } else {

                if (!model.getImage().contains("https://")) {
                    Uri uri = Uri.fromFile(new File((model.getImage())));
                    Glide.with(mContext)
                            .load(uri)
                            .centerCrop()
                            .placeholder(R.drawable.img_placeholder)
                            .crossFade()
                            .into(viewHolder.imageView);
                } else {
                    Glide.with(mContext)
                            .load(model.getImage())
                            .centerCrop()
                            .placeholder(R.drawable.img_placeholder)
                            .crossFade()
                            .into(viewHolder.imageView);

                }

                // Concatenating with an empty string turns the id into text, so the string
                // overload of setText is used rather than a resource id.
                viewHolder.tv_id.setText(model.getId()+"");
            }
        }

        return view;
    }
}
