/*
 * Shows hashtag names as a checkable list and, whenever a box changes, rebuilds a hashtag image
 * grid in the host activity from the checked names. Each name's checked state lives in hashMap.
 * Checked names are also added to the shared LandScapeSearchActivity.selectedHashSet, so rows can
 * be re-checked when redrawn, and the click listener removes a name once its box ends up
 * unchecked. refreshHashtag reads the images for every checked name from the database, writes
 * those names into the tvHt label and installs a new grid adapter with click and long-press
 * handlers. A long press on an image without coordinates replaces the grid with refreshHashList's
 * results.
 */
package com.welmelin.iQ.landscape;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter popup list hash tag
 */

public class PopupListAdapter extends BaseAdapter{

    /**
     * Hashtag names, one per row; the field refers to the caller's list, and row positions index
     * into it.
     */
    ArrayList<String> data = null;
    LayoutInflater inflater = null;
    /**
     * Checked state keyed by name, so duplicate names in data share one entry and toggle together.
     */
    Map<String, Boolean> hashMap = new HashMap<>();
    Activity activity = null;

    public PopupListAdapter(Activity activity, ArrayList<String> data) {
        this.activity = activity;
        this.data = data;
        for (String name : data) {
            // Every row starts unchecked; a name held in selectedHashSet can still force its row
            // on in getView.
            hashMap.put(name, false);
        }

        inflater = (LayoutInflater) activity.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popup_list_item_ht, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView
                    .findViewById(R.id.label);
            holder.checkbox = (CheckBox) convertView
                    .findViewById(R.id.check);
            holder.checkbox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // getView sets this tag before calling setChecked, so a recycled row
                            // reports its current position rather than the one it was created for.
                            int getPosition = (Integer) buttonView.getTag();
                            hashMap.put(data.get(getPosition), buttonView.isChecked());

                            if(buttonView.isChecked()){
                                LandScapeSearchActivity.selectedHashSet.add(data.get(getPosition));
                            }
                            // Runs on every state change, including one caused by setChecked while
                            // a row is bound, so binding rows can also rebuild the grid.
                            refreshHashtag();
                        }
                    });
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // CompoundButton toggles, and so fires the change listener, before calling
                    // this click listener, so hashMap already holds the new state here and an
                    // unchecked name is dropped from the shared set.
                    if(null != LandScapeSearchActivity.selectedHashSet){
                        if(!hashMap.get(holder.text.getText().toString())){
                            LandScapeSearchActivity.selectedHashSet.remove(holder.text.getText().toString());
                        }
                    }
                }
            });
            convertView.setTag(holder);
            convertView.setTag(R.id.label, holder.text);
            convertView.setTag(R.id.check, holder.checkbox);
         } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Must come before setChecked below, because setChecked may fire the change listener,
        // which reads this tag.
        holder.checkbox.setTag(position);
        holder.text.setText(data.get(position));
        holder.checkbox.setChecked(hashMap.get(data.get(position)));
        // A name kept in the shared set stays checked even if hashMap says false; checking it here
        // also writes true to hashMap through the listener.
        if(LandScapeSearchActivity.selectedHashSet.contains(data.get(position))){
            holder.checkbox.setChecked(true);
        }

        return convertView;
    }

    /**
     * On check change refresh hash tags list
     */
    private void refreshHashtag() {
        TextView tvHt = (TextView) activity.findViewById(R.id.tvHt);
        // The label is rebuilt from scratch: after "#" the first name follows a space and later
        // names follow a comma, so checking sea and then sun gives "# sea, sun".
        tvHt.setText("#");
        final GridView gvHashtag = (GridView) activity.findViewById(R.id.gridHashtags);

         ImageDBHelperIQ imageDBHelperIQ = new ImageDBHelperIQ(activity);
         ArrayList<DetailsModel> dList = new ArrayList<>();
            // Walks data in list order, so grid images are grouped by name in that order; results
            // are appended with no removal of repeats.
            for (String name : data) {
                if(hashMap.get(name)){
                    dList.addAll(imageDBHelperIQ.getAllImageIdofHashName(name));
                    if(tvHt.getText().toString().length()>1){
                        tvHt.setText(tvHt.getText().toString()+", "+name);
                    }else{
                        tvHt.setText(tvHt.getText().toString()+" "+name);
                    }
                }
            }
        // Closed only after the loop, since each checked name makes its own query.
        imageDBHelperIQ.closeDB();
        AppConstant.hashtagsImagesAdapter = new GridAdapterLandscapeHash(activity, dList, true);
        if(AppConstant.hashtagsImagesAdapter != null) {
            gvHashtag.setAdapter(AppConstant.hashtagsImagesAdapter);
        }
        // Handlers are attached again on each refresh and take their list from whatever adapter
        // the grid holds at the time, which may be the one set by refreshHashList.
        gvHashtag.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                GridAdapterLandscapeHash gaHash = (GridAdapterLandscapeHash) gvHashtag.getAdapter();
                ArrayList<DetailsModel> hashDetailsList = gaHash.getDetailsModel();

                AppConstant.longpressCount++;
                TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                // The cell's id text must parse as an integer or parseInt throws; when it differs
                // from the model at that position, nothing happens.
                int imageId = Integer.parseInt(tv_id.getText().toString());
                DetailsModel detailsModel = hashDetailsList.get(position);
                    /**
                     * Check whether we got right image or not
                     */
                if (detailsModel.getId() == imageId) {
                    AppConstant.imgId = detailsModel.getId();
                    AppConstant.imgPath = detailsModel.getImage();
                    // A zero in either coordinate counts as not geo-tagged.
                    if((detailsModel.getLatitude() != 0) && (detailsModel.getLongitude() != 0)){
                        //this image is geo-tagged and should launch popup
                        AppConstant.preparePagerLandscape = false;
                        AppConstant.expandable_loaded_landscape = false; //landscape overlay content loading flag enabled

                        LongPressPopup longPressPopup = new LongPressPopup(activity, detailsModel.getLatitude(),
                                detailsModel.getLongitude(), "POI" ,1);
                        longPressPopup.show();
                    }
                    else{
                        refreshHashList(detailsModel.getId(),gvHashtag);
                        Toast.makeText(activity, activity.getString(R.string.longpress_on_non_geotag),
                                Toast.LENGTH_SHORT).show();
                    }

                }
                // Returning true consumes the long press, so the item click handler does not also
                // fire.
                return true;
            }
        });
        gvHashtag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridAdapterLandscapeHash gaHash = (GridAdapterLandscapeHash) gvHashtag.getAdapter();
                ArrayList<DetailsModel> hashDetailsList = gaHash.getDetailsModel();

                TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                int imageId = Integer.parseInt(tv_id.getText().toString());
                DetailsModel detailsModel = hashDetailsList.get(position);
                //Check whether we got right image or not
                if (detailsModel.getId() == imageId) {
                    if (detailsModel.getImage() != null) {
                        // Opens the full-screen viewer at the tapped position over the whole
                        // current list and keeps the popup in AppConstant.
                        AppConstant.landScapeFullScreenPopup2 =
                                new LandScapeFullScreenPopup2(activity, hashDetailsList, 3, position,
                                        gvHashtag);

                        AppConstant.landScapeFullScreenPopup2.show();

                    }
                }

            }
        });

    }

    /**
     * Handles long press
     * @param imgId Selected Image
     * @param gridView Grid view of hash tag
     */
    private void refreshHashList(int imgId, GridView gridView) {
        ImageDBHelperIQ imageDBHelperIQ = new ImageDBHelperIQ(activity);
        // Replaces the grid and the stored adapter with the records returned for this image id.
        ArrayList<DetailsModel> mList = imageDBHelperIQ.getAllHashDetailsFromDetailsList(imgId);
        imageDBHelperIQ.closeDB();
        AppConstant.hashtagsImagesAdapter = new GridAdapterLandscapeHash(activity, mList, true);
        gridView.setAdapter(AppConstant.hashtagsImagesAdapter);
    }

    /**
     * Caches a row's views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        protected CheckBox checkbox;
        protected TextView text;
    }
}
