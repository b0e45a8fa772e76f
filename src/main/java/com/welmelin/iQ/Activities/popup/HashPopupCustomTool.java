/*
 * Shows a hashtag dialog over an activity and works in three modes chosen by type: 1 lists
 * hashtags and opens ResultsActivity for a tapped one, 2 manages the tags of the single image
 * imageId, and 3 applies or removes tags across every image in selectedSet. onCreate loads the
 * list through getSortHashList and sizes the window, addRec stores a typed hashtag and rebuilds
 * the list, and onClick routes the buttons. The static listChecked carries the checked tags that
 * Apply and Remove act on. closePopup is the common exit: it clears AppConstant.popupFlag, closes
 * the database helper and dismisses.
 */
package com.welmelin.iQ.Activities.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmelin.iQ.Activities.ResultsActivity;
import com.welmelin.iQ.Activities.timeout.Waiter;
import com.welmelin.iQ.Adapters.HashAdapterLandscape;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.Utils.ImgHashModel;
import com.welmelin.iQ.Utils.TagModel;
import com.welmelin.iQ.landscape.GridAdapterLandscapeHash;
import com.welmelin.iQ.landscape.LandScapeSearchActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class HashPopupCustomTool extends Dialog implements
		android.view.View.OnClickListener {

	public Activity activity;
	public Button btnCancel, btnRemove, btnApply;

	ListView mListView;
	BaseAdapter 				hashAdapter;
	ArrayList<TagModel>         hashListFetched;
	ImageDBHelperIQ 			imageDBHelperIQ;
	Typeface 					myTypeface;
    /**
     * imageId drives the applied/not-applied split in every mode, even when type is 3 and Apply
     * and Remove act on selectedSet instead.
     */
    int                         imageId, type;
    EditText                    etHash;
    LinearLayout                ll_input_box;
    TextView                    hashHead;
    FrameLayout                 fl_head;
    public Button               btnHash;
    /**
     * Static, so every instance shares it and its entries outlive the dialog. This class never
     * adds to it; it only reads the selected flags and clears them in Remove, Apply and
     * resetAdapter.
     */
    public static List<TagModel> listChecked = new ArrayList<>();

    boolean                     landscape;
    Set<DetailsModel>          selectedSet;

	public HashPopupCustomTool(Activity activity, int catgory, int imageId, boolean
			landscape, Set<DetailsModel> selectedSet) {
		super(activity);
		this.activity = activity;
        this.type = catgory;
        this.imageId = imageId;
        this.landscape = landscape;
        this.selectedSet = selectedSet;
		// The helper is opened here rather than in onCreate and is closed by closePopup, so each
		// instance should be left through closePopup.
		imageDBHelperIQ = new ImageDBHelperIQ(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hash_tags_dialog);
        // Marks a popup as open; closePopup sets it back to false.
        AppConstant.popupFlag = true;

		myTypeface = Typeface.createFromAsset(activity.getAssets(),"fonts/josefinsans_semibold.ttf");
		
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnApply = (Button) findViewById(R.id.btnApply);
		btnRemove = (Button) findViewById(R.id.btnRemove);
		mListView = (ListView) findViewById(R.id.mListView);
        fl_head = (FrameLayout) findViewById(R.id.fl_head);
        hashHead = (TextView) findViewById(R.id.hashHead);
        ll_input_box = (LinearLayout) findViewById(R.id.ll_input_box);
        btnHash = (Button) findViewById(R.id.btnHash);
        etHash = (EditText) findViewById(R.id.etHash);

		btnCancel.setTypeface(myTypeface);
		btnCancel.setOnClickListener(this);

		btnApply.setTypeface(myTypeface);
		btnRemove.setOnClickListener(this);
		btnRemove.setTypeface(myTypeface);
		btnRemove.setOnClickListener(this);

		btnApply.setOnClickListener(this);

        etHash.setTypeface(myTypeface);
        btnHash.setOnClickListener(this);

        // Loads the list before the listeners below are attached. The item listener indexes
        // hashListFetched by position, so that list must keep the same order as the adapter.
        getSortHashList();

        etHash.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Done with only whitespace still returns true, which consumes the action without
                // adding anything.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(etHash.getText().toString().trim().length() != 0)
                    addRec();
                    return true;
                }
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ArrayList<Integer> hashIdList = new ArrayList<Integer>();
                ArrayList<String> hashList = new ArrayList<String>();

                // search mode: open results for the tapped hashtag
                if(type == 1) {

                    // Search mode sends exactly one tag. The tapped position indexes
                    // hashListFetched, the same list the adapter was built from.
                    hashIdList.add(hashListFetched.get(position).getId());
                    hashList.add(hashListFetched.get(position).getName());

                    if (hashIdList.size() > 0) {

                        Intent localHashIntent = new Intent(activity, ResultsActivity.class);
                        // Coordinates are passed as strings, built by concatenating with an empty
                        // string.
                        localHashIntent.putExtra("lat", ""+AppConstant.lat);
                        localHashIntent.putExtra("lng", ""+AppConstant.lon);
                        localHashIntent.putExtra("tag", "hash");
                        localHashIntent.putExtra("type", "hash");
                        localHashIntent.putStringArrayListExtra("hashList", hashList);
                        localHashIntent.putIntegerArrayListExtra("hashIdList", hashIdList);

                        localHashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        localHashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(localHashIntent);
                    }
                    closePopup();


                }
            }
        });

        getWindow().setGravity(Gravity.CENTER_VERTICAL);
        getWindow().setWindowAnimations(R.style.DialogSlideAnim);
        getWindow().setDimAmount(0.2F);

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated

        this.setCanceledOnTouchOutside(false);
        Log.v("width", "" + width);

        // Landscape takes the full display; otherwise the dialog gets three fifths of the height,
        // so a 1920-pixel-high display gives a 1152-pixel dialog.
        if(landscape)
            getWindow().setLayout(width, height);
        else
            getWindow().setLayout(width, (height * 3)/5);

        if(type == 1){

            btnApply.setText("Search");
            btnRemove.setVisibility(View.GONE);

            // Height 100 is in pixels. Both buttons share one params object with weight 1.5, so
            // they split the row evenly once Remove is gone.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 100);
            lp.weight = 1.5f;
            btnApply.setLayoutParams(lp);
            btnCancel.setLayoutParams(lp);
        }
        else if(type == 2 || type == 3){

            // Modes 2 and 3 replace the heading with the input box so new hashtags can be typed.
            fl_head.bringChildToFront(ll_input_box);
            ll_input_box.setVisibility(View.VISIBLE);
            hashHead.setVisibility(View.GONE);

            btnApply.setText("Apply");
        }
	}

    /**
     * Reverses the database order first, then moves tags already paired with imageId ahead of the
     * rest, keeping the reversed order inside each group. Example: getAllHash gives [a, b, c] and
     * only a is applied; reversed it is [c, b, a], and the result is [a, c, b]. Every tag starts
     * unselected.
     */
    private void getSortHashList() {

        hashListFetched = imageDBHelperIQ.getAllHash();
        Collections.reverse(hashListFetched);

        ArrayList<TagModel> appliedList = new ArrayList<TagModel>();
        ArrayList<TagModel> notAppliedList = new ArrayList<TagModel>();
        ImgHashModel appyHashModel;
        for (TagModel tagModel : hashListFetched) {

            tagModel.setSelected(false);
            appyHashModel = new ImgHashModel();
            appyHashModel.setHashId(tagModel.getId());
            appyHashModel.setImageId(imageId);

            // hashtags already applied to the image come first
            if (imageDBHelperIQ.isAvailablePairs(appyHashModel)) {
                tagModel.setIsApplied(true);
                appliedList.add(tagModel);
            } else {

                tagModel.setIsApplied(false);
                notAppliedList.add(tagModel);
            }
        }
        // Refilled in place, with the applied group first and the rest after it.
        hashListFetched.clear();
        hashListFetched.addAll(appliedList);
        hashListFetched.addAll(notAppliedList);

        for (TagModel tagModel : hashListFetched) {
            tagModel.setSelected(false);
        }

        hashAdapter = new HashAdapterLandscape(activity, hashListFetched, mListView, btnApply, imageId, btnRemove);
        mListView.setAdapter(hashAdapter);


    }

    /**
     * Validates the typed text, stores it unless a tag with the same trimmed name exists, then
     * reloads and reattaches the list. Text of 70 characters or more is rejected with a toast. An
     * existing name shows a toast and returns early, which leaves the input text and the keyboard
     * as they are.
     */
    private void addRec() {

        String newHash = etHash.getText().toString().trim();


        if (newHash.length() < 70) {

            if (newHash
                    .equals(" ")) {
                Toast.makeText(activity, "Invalid input", Toast.LENGTH_SHORT)
                        .show();
                etHash.setText("");
            } else if (!newHash.equals("")
                    && newHash.length() > 0) {

                boolean isAvailable = false;
                // Comparison is exact and case-sensitive after trimming both sides, so "Sun" and
                // "sun" count as different tags.
                for (TagModel tm : hashListFetched) {
                    if (tm.getName().trim().equals(newHash.trim())) {
                        isAvailable = true;
                        Toast.makeText(activity,
                                "HashTag already exist in the list !!!",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                }

                if (isAvailable)
                    return;

                else {
                    TagModel tagModel = new TagModel();
                    tagModel.setName(newHash);

                    long status = imageDBHelperIQ.createHashRecord(tagModel);

                    // Only a nonzero status from createHashRecord counts as created, and the
                    // counter is kept only in landscape mode.
                    if (status != 0) {
                        if(landscape) {
                            AppConstant.hashtagCount++;
                        }
                    }
                }
            }
        } else {
            Toast.makeText(activity, "Too long text... ", Toast.LENGTH_SHORT)
                    .show();
        }

        // Reached after a save and also after the too-long toast, so the list is reloaded from the
        // database in both cases.
        hashListFetched = imageDBHelperIQ.getAllHash();
        ArrayList<TagModel> appliedList = new ArrayList<TagModel>();
        ArrayList<TagModel> notAppliedList = new ArrayList<TagModel>();
        ImgHashModel appyHashModel;
        for (TagModel tagModel : hashListFetched) {
            appyHashModel = new ImgHashModel();
            appyHashModel.setHashId(tagModel.getId());
            appyHashModel.setImageId(imageId);

            if (imageDBHelperIQ.isAvailablePairs(appyHashModel)) {
                tagModel.setIsApplied(true);

                appliedList.add(tagModel);
            } else {

                tagModel.setIsApplied(false);

                notAppliedList.add(tagModel);
            }
        }
        hashListFetched.clear();
        hashListFetched.addAll(appliedList);
        hashListFetched.addAll(notAppliedList);

        //adding freshly added hashtag to the begining of the list
        Collections.reverse(hashListFetched);
        // Here the partition happens before the reverse, so after reversing, the not-applied group
        // leads, in reverse database order. Example: getAllHash gives [a, b, c] with only b
        // applied; the partition gives [b, a, c], the reverse gives [c, a, b], and c is
        // preselected in modes 2 and 3.
        if((type == 2 || type == 3) && hashListFetched != null && hashListFetched.size() > 0){

            for (TagModel tagModel : hashListFetched) {
                tagModel.setSelected(false);
            }

            hashListFetched.get(0).setSelected(true);
        }

        // A new adapter is built rather than notifying the old one, because hashListFetched now
        // refers to a different list object.
        hashAdapter = new HashAdapterLandscape(activity, hashListFetched, mListView, btnApply, imageId, btnRemove);
        mListView.setAdapter(hashAdapter);
        etHash.setText("");
        hideSoftKeyboard();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

            // Same blank-text guard as the keyboard Done action.
            case R.id.btnHash: {

                if(etHash.getText().toString().trim().length() != 0)
                    addRec();

            }break;

		case R.id.btnCancel: {
                    // Cancel also clears the landscape image selection, so the host's selection UI
                    // is reset before the dialog closes.
                    clearLandscapeSelection();
                    closePopup();

		}
			break;

            case R.id.btnRemove: {
                // Mode 2 unpairs every checked tag from imageId and unchecks each one as it goes.
                // The dialog closes only if at least one deletePairs call returned nonzero;
                // otherwise it stays open.
                if(type == 2) {

                    boolean tagRem = false;

                    for (int i = 0; i < listChecked.size(); i++) {

                        if (listChecked.get(i).isSelected()) {
                            listChecked.get(i).setSelected(false);
                            int hashId = listChecked.get(i).getId();
                            int deleteTag = imageDBHelperIQ.deletePairs(imageId, hashId);
                            if (deleteTag != 0)
                                tagRem = true;
                        }
                    }

                    if(tagRem) {
                        closePopup();
                    }
                }

                // Mode 3 unpairs each checked tag from each image in selectedSet. Unlike mode 2,
                // clearUp and clearLandscapeSelection run even when nothing was deleted.
                if(type == 3) {

                    boolean tagRem = false;

                    for (int i = 0; i < listChecked.size(); i++) {

                        if (listChecked.get(i).isSelected()) {

                            for (DetailsModel detailsModel : selectedSet) {

                                listChecked.get(i).setSelected(false);
                                int hashId = listChecked.get(i).getId();
                                int deleteTag = imageDBHelperIQ.deletePairs(detailsModel.getId(), hashId);
                                if (deleteTag != 0)
                                    tagRem = true;
                            }
                        }
                    }

                    if(tagRem) {
                        closePopup();
                    }

                    clearUp();
                    clearLandscapeSelection();
                }

            }
            break;

            case R.id.btnApply: {


                // Apply acts only in mode 3 here; in other modes this listener does nothing for
                // the button.
                if (type == 3) {
                    long appliedDBStatus = 0;

                    ArrayList<ImgHashModel> hashModelList = new ArrayList<>();
                    ImgHashModel imgHashModel;

                    // pair every selected hashtag with every selected image
                    for (int i = 0; i < listChecked.size(); i++) {

                        if (listChecked.get(i).isSelected()) {

                            for (DetailsModel detailsModel : selectedSet) {

                                imgHashModel = new ImgHashModel();
                                imgHashModel.setHashId(listChecked.get(i).getId());
                                imgHashModel.setImageId(detailsModel.getId());
                                hashModelList.add(imgHashModel);

                            }
                        }
                    }
                    // Example: 2 checked tags and 3 selected images produce 6 pairs in one call. A
                    // result above zero is taken as success.
                    appliedDBStatus = imageDBHelperIQ
                            .createImageHashRecords(hashModelList);

                    if (appliedDBStatus > 0) {

                        // The grid and empty-state views belong to the host activity, so mode 3
                        // needs a host that contains gridHashtags and ll_no_tag.
                        GridView gvHash = (GridView) activity.findViewById(R.id.gridHashtags);
                        LinearLayout ll_no_tag = (LinearLayout) activity.findViewById(R.id.ll_no_tag);
                        ll_no_tag.setVisibility(View.GONE);
                        gvHash.setVisibility(View.VISIBLE);
                        closePopup();

                        hashAdapter.notifyDataSetChanged();
                        clearUp();
                        clearLandscapeSelection();
                    }
                    // Runs whether or not the insert succeeded, so checked tags never carry over
                    // to the next use of listChecked.
                    resetAdapter();

            }

        }
    }

    }

    @Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		imageDBHelperIQ.closeDB();
	}

    /**
     * Unchecks every entry of the static listChecked and refreshes the adapter so the cleared
     * state is shown.
     */
    private void resetAdapter() {

        for (TagModel tagModel : listChecked) {
            if (tagModel.isSelected()) {
                tagModel.setSelected(false);
            }
        }
        hashAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when no view in the dialog has focus, since the window token comes from the
     * focused view.
     */
    public void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Unchecks each image in LandScapeSearchActivity.selectedSet, both in the set and in its entry
     * of AppConstant.galleryImagesList found by indexOf. It then empties the set, hides
     * ll_landscape and refreshes the timeline and location adapters. Each selected item is
     * expected to be present in galleryImagesList.
     */
    private void clearLandscapeSelection() {

        if ((LandScapeSearchActivity.selectedSet != null) && (LandScapeSearchActivity.selectedSet.size() > 0))
        {
            for (DetailsModel localDetailsModel : LandScapeSearchActivity.selectedSet)
            {

                int i = AppConstant.galleryImagesList.indexOf(localDetailsModel);
                AppConstant.galleryImagesList.get(i).setChecked(false);
                localDetailsModel.setChecked(false);
            }

            LandScapeSearchActivity.selectedSet.clear();
        }

        ((LinearLayout) activity.findViewById(R.id.ll_landscape)).setVisibility(View.GONE);
        AppConstant.timeLineAdapter.notifyDataSetChanged();
        // Any failure while refreshing the location adapter is printed and does not stop the
        // dialog flow.
        try {
                AppConstant.locationAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes AppConstant.dmListHashTag from the gallery with its own short-lived helper,
     * closed right after, so the dialog's own helper is untouched. A new grid adapter is then
     * installed on gridHashtags.
     */
    private void clearUp(){

        ImageDBHelperIQ imageDBHelperIQ = new ImageDBHelperIQ(activity);
        AppConstant.dmListHashTag = imageDBHelperIQ.getAllHashDetailsFromDetailsList(AppConstant.galleryImagesList);

        imageDBHelperIQ.closeDB();

        AppConstant.hashtagsImagesAdapter= new GridAdapterLandscapeHash(activity,
                AppConstant.dmListHashTag, true);
        GridView gvHash = (GridView) activity.findViewById(R.id.gridHashtags);
        gvHash.setAdapter(AppConstant.hashtagsImagesAdapter);

        // Only unchecks; the set itself is emptied by clearLandscapeSelection, which callers run afterwards.
        if ((LandScapeSearchActivity.selectedSet != null)
                  && (LandScapeSearchActivity.selectedSet.size() > 0))
        {
          for (DetailsModel localDetailsModel : LandScapeSearchActivity.selectedSet)
          {

            int i = AppConstant.galleryImagesList.indexOf(localDetailsModel);
            AppConstant.galleryImagesList.get(i).setChecked(false);
            localDetailsModel.setChecked(false);
          }
        }

        // Clean up UI
        ((LinearLayout) activity.findViewById(R.id.ll_landscape)).setVisibility(View.GONE);
        AppConstant.timeLineAdapter.notifyDataSetChanged();
    }

    // Back cancels the dialog; it closes it the way Cancel does.
    @Override
    public void cancel() {
        closePopup();
    }

    /**
     * Also resets the Waiter idle timer, so closing the dialog counts as user activity. Errors
     * from that reset and from dismiss are swallowed, so closing never throws.
     */
    private void closePopup(){
        try {
            Waiter.lastUsed = System.currentTimeMillis();
            Waiter.idle = 0;
        } catch (Exception e) {
        }

        AppConstant.popupFlag = false;
        if(imageDBHelperIQ != null)
            imageDBHelperIQ.closeDB();

        try {
            dismiss();
        } catch (Exception e) {
          e.printStackTrace();
        }

    }

}
