/*
 * Binds a list of TagModel tags to rows, each showing a name, a result count read from shared
 * preferences, a checkbox and a delete button revealed by swiping. It also keeps two outside
 * buttons, apply and remove, styled to match the current selection for the image imgId. The
 * adapter's list is the same object as the static HashPopupCustom.listChecked, so selection flags
 * set here are seen there. Checking a box updates the tag's selected flag and restyles both
 * buttons by asking ImageDBHelperIQ.isAvailablePairs about each selected tag and imgId. It then
 * narrows the selection to tags on the same side of that check. Swiping a row disables the outer
 * ListView until shortly after the swipe closes, and the delete button removes the tag from the
 * database and the list.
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
import com.welmelin.iQ.Activities.popup.HashPopupCustom;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.Utils.ImgHashModel;
import com.welmelin.iQ.Utils.TagModel;

import java.util.ArrayList;
import java.util.List;

public class HashAdapter extends ArrayAdapter<TagModel> {

    private final Activity context;
    private final List<TagModel> list;
    /**
     * Holds whichever row getView bound last; it is overwritten on every call, so listeners copy
     * the holder they need instead of reading this field later.
     */
    ViewHolder viewHolder = null;
    ListView listView;
    Button btnApply, btnRemove;
    /**
     * Image id paired with each tag id in every isAvailablePairs lookup below.
     */
    int imgId;
    Typeface myTypefaceSemibold, getMyTypefaceBold;
    ImageDBHelperIQ imageDBHelperIQ;
    boolean isDeleted = false;

    public HashAdapter(Activity context, List<TagModel> list, ListView listView, Button btnApply, int imgId, Button btnRemove) {
        super(context, R.layout.hashtag_list_item, list);
        this.context = context;
        this.list = list;
        this.listView = listView;
        this.btnApply = btnApply;
        this.btnRemove = btnRemove;
        this.imgId = imgId;
        // Assigns the list object itself, so selection flags written through either reference are
        // visible through the other.
        HashPopupCustom.listChecked = list;

        // Typefaces are built once per adapter rather than once per row; getView uses the bold
        // face for applied tags and the semibold face for the rest.
        myTypefaceSemibold = Typeface.createFromAsset(context.getAssets(), "fonts/josefinsans_semibold.ttf");
        getMyTypefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/josefinsans_bold.ttf");

        imageDBHelperIQ = new ImageDBHelperIQ(HashAdapter.this.context);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A null convertView means a new row: inflate it, find its children and attach the
        // checkbox and swipe listeners. A recycled row gets all of these back from its tag.
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.hashtag_list_item, null);

            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.label);
            viewHolder.count = (TextView) convertView.findViewById(R.id.count);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.check);
            viewHolder.btnDel = (android.widget.Button) convertView.findViewById(R.id.btnDelAdd);
            viewHolder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipeLayout);

            viewHolder.checkbox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {

                            boolean isAvailableApply = false, isAvailableRemove = false;
                            // The position is read from the checkbox tag set in getView, because
                            // one listener serves whatever position its recycled row currently
                            // shows.
                            int getPosition = (Integer) buttonView.getTag();
                            list.get(getPosition).setSelected(buttonView.isChecked());

                            // Reassigning points the static field at this same list again, so the
                            // loops below read the flag just set.
                            HashPopupCustom.listChecked = list;
                            ArrayList<TagModel> selectedTags;

                            selectedTags = new ArrayList<TagModel>();
                            // First pass: collects the selected tags, and marks remove as possible
                            // when any selected tag already pairs with imgId.
                            for (int i = 0; i < HashPopupCustom.listChecked.size(); i++) {


                                if (HashPopupCustom.listChecked.get(i).isSelected()) {
                                    selectedTags.add(HashPopupCustom.listChecked.get(i));

                                    ImgHashModel remHashModel = new ImgHashModel();
                                    remHashModel.setHashId(HashPopupCustom.listChecked.get(i).getId());
                                    remHashModel.setImageId(imgId);

                                    HashAdapter.this.notifyDataSetChanged();

                                    if (imageDBHelperIQ.isAvailablePairs(remHashModel)) {
                                        isAvailableRemove = true;
                                    }
                                }
                            }

                            // Second pass: apply is possible when any selected tag does not yet
                            // pair with imgId. With paired A and unpaired B both selected, both
                            // flags become true; with nothing selected, both stay false.
                            for (int i = 0; i < selectedTags.size(); i++) {

                                ImgHashModel imgHashModel = new ImgHashModel();
                                imgHashModel.setHashId(selectedTags.get(i).getId());
                                imgHashModel.setImageId(imgId);

                                if (!imageDBHelperIQ.isAvailablePairs(imgHashModel)) {
                                    isAvailableApply = true;

                                }
                            }
                            // Each button gets the hashtag_apply_btn_popup drawable with white
                            // text when its flag is set, otherwise the hashtag_cancel_btn drawable
                            // with iqColor text.
                            if (isAvailableApply) {
                                btnApply.setBackground(getContext().getResources().getDrawable(R.drawable.hashtag_apply_btn_popup));
                                btnApply.setTextColor(getContext().getResources().getColor(R.color.white));
                            } else {
                                btnApply.setBackground(getContext().getResources().getDrawable(R.drawable.hashtag_cancel_btn));
                                btnApply.setTextColor(getContext().getResources().getColor(R.color.iqColor));
                            }

                            if (isAvailableRemove) {
                                btnRemove.setBackground(getContext().getResources().getDrawable(R.drawable.hashtag_apply_btn_popup));
                                btnRemove.setTextColor(getContext().getResources().getColor(R.color.white));
                            } else {
                                btnRemove.setBackground(getContext().getResources().getDrawable(R.drawable.hashtag_cancel_btn));
                                btnRemove.setTextColor(getContext().getResources().getColor(R.color.iqColor));
                            }

                            // Only a check, not an uncheck, narrows the selection to the side of
                            // the tag just checked, and the button styles set here replace the
                            // ones above. Example: A paired, B and C unpaired, B and C selected;
                            // checking A deselects B and C, so remove gets the apply drawable and
                            // apply gets the cancel drawable.
                            if (isChecked) {

                                ImgHashModel remHashModel = new ImgHashModel();
                                remHashModel.setHashId(HashPopupCustom.listChecked.get(getPosition).getId());
                                remHashModel.setImageId(imgId);

                                if (imageDBHelperIQ.isAvailablePairs(remHashModel)) {

                                    // checked tag is already applied: keep only applied tags selected
                                    for (int j = 0; j < HashPopupCustom.listChecked.size(); j++) {
                                        ImgHashModel remHashModel1 = new ImgHashModel();
                                        remHashModel1.setHashId(HashPopupCustom.listChecked.get(j).getId());
                                        remHashModel1.setImageId(imgId);

                                        if (!imageDBHelperIQ.isAvailablePairs(remHashModel1)) {
                                            HashPopupCustom.listChecked.get(j).setSelected(false);
                                        }
                                    }

                                    btnRemove.setBackground(getContext().getResources().getDrawable(R.drawable.hashtag_apply_btn_popup));
                                    btnRemove.setTextColor(getContext().getResources().getColor(R.color.white));

                                    btnApply.setBackground(getContext().getResources().getDrawable(R.drawable.hashtag_cancel_btn));
                                    btnApply.setTextColor(getContext().getResources().getColor(R.color.iqColor));

                                } else {

                                    // checked tag is not applied yet: keep only unapplied tags selected
                                    for (int j = 0; j < HashPopupCustom.listChecked.size(); j++) {
                                        ImgHashModel remHashModel1 = new ImgHashModel();
                                        remHashModel1.setHashId(HashPopupCustom.listChecked.get(j).getId());
                                        remHashModel1.setImageId(imgId);

                                        if (imageDBHelperIQ.isAvailablePairs(remHashModel1)) {
                                            HashPopupCustom.listChecked.get(j).setSelected(false);
                                        }
                                    }


                                    btnRemove.setBackground(getContext().getResources().getDrawable(R.drawable.hashtag_cancel_btn));
                                    btnRemove.setTextColor(getContext().getResources().getColor(R.color.iqColor));

                                    btnApply.setBackground(getContext().getResources().getDrawable(R.drawable.hashtag_apply_btn_popup));
                                    btnApply.setTextColor(getContext().getResources().getColor(R.color.white));

                                }

                                // Rebinds the rows so their checkboxes show the flags cleared in
                                // the loop above.
                                HashAdapter.this.notifyDataSetChanged();
                            }
                        }
                    });
            // Added once per inflated row: the listener keeps no position, and a recycled row
            // already has it.
            viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    super.onOpen(layout);

                    // The list stays disabled from the start of any open or close until the
                    // delayed re-enable in onClose runs.
                    listView.setEnabled(false);

                }

                @Override
                public void onClose(SwipeLayout layout) {
                    super.onClose(layout);

                    // The Handler posts to the looper of the thread running this callback; the
                    // runnable turns the list back on 100 ms later, and the disable below keeps it
                    // off until then.
                    Handler handler = new Handler();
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
            // The holder is the untyped tag read back when the row is recycled; the keyed tags
            // also store each child view under its own id.
            convertView.setTag(viewHolder);
            convertView.setTag(R.id.label, viewHolder.text);
            convertView.setTag(R.id.count, viewHolder.count);
            convertView.setTag(R.id.check, viewHolder.checkbox);
            convertView.setTag(R.id.btnDelAdd, viewHolder.btnDel);
            convertView.setTag(R.id.swipeLayout, viewHolder.swipeLayout);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        // Must come before setChecked below: the check listener reads this tag, and a recycled row
        // would otherwise report its previous position.
        viewHolder.checkbox.setTag(position);

        // Both branches use the same colour; only the typeface tells applied tags apart.
        viewHolder.text.setText(list.get(position).getName());
        if (list.get(position).isApplied()) {
            viewHolder.text.setTextColor(context.getResources().getColor(R.color.light_gray));
            viewHolder.text.setTypeface(getMyTypefaceBold);
        } else {
            viewHolder.text.setTextColor(context.getResources().getColor(R.color.light_gray));
            viewHolder.text.setTypeface(myTypefaceSemibold);
        }


        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The count is read per bind from default preferences under "hash" plus the tag id, so id
        // 7 reads key "hash7" and shows "0\nResults" when that key is absent.
        int imagesFound = getPrefs.getInt("hash" + list.get(position).getId(), 0);
        viewHolder.count.setText(String.valueOf(imagesFound) + "\nResults");

        // On a recycled row this can fire the check listener when the stored flag differs from the
        // box's current state.
        viewHolder.checkbox.setChecked(list.get(position).isSelected());
        viewHolder.btnDel.setTypeface(myTypefaceSemibold);

        // The isDrag flag decides whether the row is shown swiped open; both calls animate.
        if (list.get(position).isDrag()){
            viewHolder.swipeLayout.open(true);
        }else {
            viewHolder.swipeLayout.close(true);
        }

        // The row's own holder: the viewHolder field moves on to each row bound later.
        final ViewHolder holder = viewHolder;
        // A new click listener is set on every bind, so the position it deletes is the row's
        // current one.
        viewHolder.btnDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The database delete reads the id from the list entry, so it has to happen before
                // that entry is removed.
                imageDBHelperIQ.deleteHash(list.get(position).getId());
                list.remove(position);


                // When the last tag is gone, both buttons get the cancel drawable and iqColor
                // text.
                if(list.size() == 0){
                    btnApply.setBackground(getContext().getResources().getDrawable(R.drawable.hashtag_cancel_btn));
                    btnApply.setTextColor(getContext().getResources().getColor(R.color.iqColor));

                    btnRemove.setBackground(getContext().getResources().getDrawable(R.drawable.hashtag_cancel_btn));
                    btnRemove.setTextColor(getContext().getResources().getColor(R.color.iqColor));
                }


                // Every remaining tag is deselected; notifyDataSetChanged then rebinds the rows
                // and unchecks their boxes.
                for (TagModel item : list) {
                    item.setSelected(false);
                }

                notifyDataSetChanged();
                holder.swipeLayout.close();
            }
        });


        return convertView;
    }


    /**
     * Child views of one row, looked up once at inflation and reused each time the row is
     * recycled.
     */
    static class ViewHolder {
        protected TextView text;
        protected TextView count;
        protected CheckBox checkbox;
        protected Button btnDel;
        protected SwipeLayout swipeLayout;
    }

    /**
     * Counts entries of the shared list whose selected flag is set: 0 for an empty list, 2 when
     * two of five tags are selected.
     */
    private int itemCheckedNumber() {
        int count = 0;
        for (TagModel item : HashPopupCustom.listChecked) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reads the same "hash" plus id preference as getView, but in doInBackground off the UI
     * thread, then writes the text in onPostExecute on the UI thread.
     */
    private class FetchImageCountForHashId extends AsyncTask<Void, Void, Void> {
        TextView mTextView;
        int hash_id;
        int imagesFound = 0;

        FetchImageCountForHashId(TextView mTextView, int hash_id) {
            this.mTextView = mTextView;
            this.hash_id = hash_id;
        }

        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Falls back to 0 when no count has been stored for this id.
            imagesFound = getPrefs.getInt("hash" + hash_id, 0);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mTextView.setText(String.valueOf(imagesFound) + "\nResults");
        }
    }

}
