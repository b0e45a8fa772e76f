/*
 * Binds a landscape search screen's tag list to swipeable rows, each with a check box, a tag name
 * and a stored result count. Every check box change updates that tag's selection. It then asks
 * ImageDBHelperIQ about each selected tag paired with each image in
 * LandScapeSearchActivity.selectedSet, and restyles the Apply and Remove buttons the caller passed
 * in. The constructor and the check box listener assign the same list object to
 * HashPopupCustomTool.listChecked, so that static field and this adapter refer to the same models.
 * Opening a swipe disables the ListView, and a row's delete button removes the tag from the
 * database and from the list.
 */
package com.welmelin.iQ.Adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.welmelin.iQ.Activities.popup.HashPopupCustomTool;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.Utils.ImgHashModel;
import com.welmelin.iQ.Utils.TagModel;
import com.welmelin.iQ.landscape.LandScapeSearchActivity;

import java.util.List;

public class HashAdapterLandscape extends ArrayAdapter<TagModel> {
    /**
     * This is the same list object handed to ArrayAdapter's constructor, so removing from it
     * changes what the adapter counts and draws.
     */
    private final List<TagModel> list;
    private final Activity context;
    ListView listView;
    Button btnApply;
    Button btnRemove;
    int imgId;
    Typeface myTypefaceSemibold;
    Typeface getMyTypefaceBold;
    ImageDBHelperIQ imageDBHelperIQ;

    static class ViewHolder {
        protected TextView text;
        protected TextView count;
        protected Button btnDel;
        protected SwipeLayout swipeLayout;
        protected CheckBox checkbox;
    }

    /**
     * Holds the holder of the row bound most recently; getView overwrites it for every row.
     */
    ViewHolder viewHolder = null;

    boolean isDeleted = false;

    /**
     * Both fonts are loaded from assets once per adapter rather than once per row. The shared list
     * is published to HashPopupCustomTool before any row is drawn.
     */
    public HashAdapterLandscape(Activity context, List<TagModel> list, ListView listView, Button btnApply, int imgId, Button btnRemove) {
        super(context, R.layout.hashtag_list_item, list);
        this.context = context;
        this.list = list;
        this.listView = listView;
        this.btnApply = btnApply;
        this.btnRemove = btnRemove;
        this.imgId = imgId;
        HashPopupCustomTool.listChecked = list;
        myTypefaceSemibold = Typeface.createFromAsset(context.getAssets(), "fonts/josefinsans_semibold.ttf");
        getMyTypefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/josefinsans_bold.ttf");
        imageDBHelperIQ = new ImageDBHelperIQ(this.context);

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row gets its holder and its check box and swipe listeners only once; a recycled
        // row keeps them, and only the data binding below runs again.
        if (view == null) {

            LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.hashtag_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) view.findViewById(R.id.label);
            viewHolder.count = (TextView) view.findViewById(R.id.count);
            viewHolder.checkbox = (CheckBox) view.findViewById(R.id.check);
            viewHolder.btnDel = (Button) view.findViewById(R.id.btnDelAdd);
            viewHolder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);

            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The tag holds the position last bound to this row, so the right model is
                    // updated even after the row has been recycled.
                    int getPosition = (Integer) buttonView.getTag();
                    list.get(getPosition).setSelected(buttonView.isChecked());
                    HashPopupCustomTool.listChecked = list;
                    // Both flags start false, so with no tag selected or an empty selectedSet the
                    // loops find nothing and both buttons take the cancel style.
                    boolean tagRemove = false;
                    boolean tagApply = false;
                    // Remove is possible if any selected tag is already linked to a selected image
                    for (TagModel tagModel : HashPopupCustomTool.listChecked) {
                        if (tagModel.isSelected()) {
                            for (DetailsModel detailsModel : LandScapeSearchActivity.selectedSet) {

                                ImgHashModel remHashModel = new ImgHashModel();
                                remHashModel.setHashId(tagModel.getId());
                                remHashModel.setImageId(detailsModel.getId());


                                // The break only leaves the image loop; the outer loop keeps
                                // scanning tags. Example: one selected tag linked to image A but
                                // not to image B sets both tagRemove and tagApply.
                                if (imageDBHelperIQ.isAvailablePairs(remHashModel)) {
                                    tagRemove = true;
                                    break;
                                }
                            }
                        }
                    }

                    // Apply is possible if any selected tag is not yet linked to a selected image
                    for (TagModel tagModel : HashPopupCustomTool.listChecked) {
                        if (tagModel.isSelected()) {
                            for (DetailsModel detailsModel : LandScapeSearchActivity.selectedSet) {

                                ImgHashModel remHashModel = new ImgHashModel();
                                remHashModel.setHashId(tagModel.getId());
                                remHashModel.setImageId(detailsModel.getId());


                                if (!imageDBHelperIQ.isAvailablePairs(remHashModel)) {
                                    tagApply = true;
                                    break;
                                }
                            }
                        }
                    }


                    // The active style is the apply drawable with white text and the inactive
                    // style is the cancel drawable with iqColor text; Remove uses the same pair.
                    if (tagApply == true) {
                        btnApply.setBackground(getContext().getResources().getDrawable(R.drawable.hashtag_apply_btn_popup));
                        btnApply.setTextColor(getContext().getResources().getColor(R.color.white));
                    } else {
                        btnApply.setBackground(getContext().getResources().getDrawable(R.drawable.hashtag_cancel_btn));
                        btnApply.setTextColor(getContext().getResources().getColor(R.color.iqColor));
                    }

                    if (tagRemove == true) {
                        btnRemove.setBackground(getContext().getResources().getDrawable(R.drawable.hashtag_apply_btn_popup));
                        btnRemove.setTextColor(getContext().getResources().getColor(R.color.white));
                    } else {
                        btnRemove.setBackground(getContext().getResources().getDrawable(R.drawable.hashtag_cancel_btn));
                        btnRemove.setTextColor(getContext().getResources().getColor(R.color.iqColor));
                    }


                }

            });
            // Added once per inflated row: the listener keeps no position, and a recycled row
            // already has it.
            viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    super.onOpen(layout);

                    listView.setEnabled(false);

                }

                @Override
                public void onClose(SwipeLayout layout) {
                    super.onClose(layout);

                    // Re-enable the list shortly after the swipe has closed
                    final Handler handler = new Handler();
                    // The delayed re-enable runs after the disable call below it, so the list
                    // stays disabled for about 100 ms after the row closes and touches in that
                    // window do not reach it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setEnabled(true);
                        }
                    }, 100);
                    listView.setEnabled(false);

                }

                @Override
                public void onStartOpen(SwipeLayout layout) {
                    listView.setEnabled(false);
                    super.onStartOpen(layout);
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                    listView.setEnabled(false);
                    super.onStartClose(layout);
                }
            });
            // The holder and each child view are stored as tags, but a recycled row reads back
            // only the holder.
            view.setTag(viewHolder);
            view.setTag(R.id.label, viewHolder.text);
            view.setTag(R.id.count, viewHolder.count);
            view.setTag(R.id.check, viewHolder.checkbox);
            view.setTag(R.id.btnDelAdd, viewHolder.btnDel);
            view.setTag(R.id.swipeLayout, viewHolder.swipeLayout);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // This is set before setChecked below, because setChecked fires the listener when the
        // state changes and the listener reads this tag.
        viewHolder.checkbox.setTag(position);
        viewHolder.text.setText(list.get(position).getName());
        // Both branches use light_gray, so only the typeface marks an applied tag: bold for
        // applied, semibold otherwise.
        if (list.get(position).isApplied()) {
            viewHolder.text.setTextColor(context.getResources().getColor(R.color.light_gray));
            viewHolder.text.setTypeface(getMyTypefaceBold);
        } else {
            viewHolder.text.setTextColor(context.getResources().getColor(R.color.light_gray));
            viewHolder.text.setTypeface(myTypefaceSemibold);
        }

        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The count is read from default SharedPreferences under "hash" plus the tag id, and is 0
        // when absent; for example, tag id 12 reads the key hash12.
        int imagesFound = getPrefs.getInt("hash" + list.get(position).getId(), 0);
        viewHolder.count.setText(String.valueOf(imagesFound) + "\n" + "Results");
        viewHolder.checkbox.setChecked(list.get(position).isSelected());
        viewHolder.btnDel.setTypeface(myTypefaceSemibold);
        // Driving open or close from the model's drag flag keeps a recycled row from showing
        // another row's swipe state.
        if (list.get(position).isDrag()) {
            viewHolder.swipeLayout.open(true);
        } else {
            viewHolder.swipeLayout.close(true);

        }
        // The row's own holder: the viewHolder field moves on to each row bound later.
        final ViewHolder holder = viewHolder;
        // Each bind sets a new click listener that captures this call's position and holder.
        viewHolder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The tag is deleted from the database by id first, then removed from the list at
                // the captured position.
                imageDBHelperIQ.deleteHash(list.get(position).getId());
                list.remove(position);

                // Only an emptied list greys both buttons here; when tags remain, the button
                // styles stay as they were until the next check box change.
                if (list.size() == 0) {
                    btnApply.setBackground(getContext().getResources().getDrawable(R.drawable.hashtag_cancel_btn));
                    btnApply.setTextColor(getContext().getResources().getColor(R.color.iqColor));

                    btnRemove.setBackground(getContext().getResources().getDrawable(R.drawable.hashtag_cancel_btn));
                    btnRemove.setTextColor(getContext().getResources().getColor(R.color.iqColor));
                }

                // Every remaining selection is cleared, so notifyDataSetChanged redraws all check
                // boxes unchecked.
                for (TagModel model : list) {
                    model.setSelected(false);
                }
                notifyDataSetChanged();
                holder.swipeLayout.close();

            }
        });

        return view;
    }

    /**
     * Counts the selected tags in HashPopupCustomTool.listChecked and returns zero for an empty
     * list.
     */
    private int itemCheckedNumber() {
        int count = 0;
        for (TagModel tagModel : HashPopupCustomTool.listChecked)
            if (tagModel.isSelected())
                ++count;

        return count;
    }


    /**
     * Reads the same preference key as getView on a background thread, then writes the count to
     * the given TextView in onPostExecute on the UI thread.
     */
    private class FetchImageCountForHashId extends AsyncTask<Void, Void, Void> {
        TextView mTextView;
        int imagesFound = 0, hash_id;

        FetchImageCountForHashId(TextView mTextView, int hash_id) {
            this.mTextView = mTextView;
            this.hash_id = hash_id;
        }


        @Override
        protected Void doInBackground(Void... params) {

            SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            imagesFound = getPrefs.getInt("hash" + hash_id, 0);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mTextView.setText(String.valueOf(imagesFound) + "\n" + "Results");
        }
    }

}
