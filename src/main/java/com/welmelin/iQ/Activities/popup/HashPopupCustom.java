/*
 * Shows a dialog listing stored tags, with those already linked to image imageId placed first, and
 * lets the user search by them (type 1) or create, link and unlink them (type 2). onCreate
 * inflates the layout, wires the listeners and calls getSortHashList, which loads tags from
 * ImageDBHelperIQ, splits them by isAvailablePairs and hands the list to a new HashAdapter. Apply
 * and Remove read the selection from the static listChecked, which this class never fills itself.
 * The close paths in this class all go through closePopup, which clears AppConstant.popupFlag,
 * closes the database helper and dismisses the dialog.
 */
package com.welmelin.iQ.Activities.popup;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmelin.iQ.Activities.ResultsActivity;
import com.welmelin.iQ.Activities.timeout.Waiter;
import com.welmelin.iQ.Adapters.HashAdapter;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.Utils.ImgHashModel;
import com.welmelin.iQ.Utils.TagModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tag list popup for image imageId. Type 1 searches by the chosen tags; type 2 adds new tags and
 * applies them to, or removes them from, the image. AppConstant.popupFlag is true from onCreate
 * until closePopup closes the popup.
 */
public class HashPopupCustom extends Dialog implements android.view.View.OnClickListener {
    /**
     * Static, so it is shared by every instance; Apply and Remove act only on entries whose
     * isSelected is true, and this class only reads it and clears flags on it, never adding
     * entries.
     */
    public static List<TagModel> listChecked = new ArrayList<TagModel>();
    public Activity activity;
    /**
     * type 1 means search and type 2 means edit; any other value leaves both type branches in
     * onCreate and onClick untouched.
     */
    int type, imageId;
    boolean landscape;
    EditText etHash;
    /**
     * Rebuilt by getSortHashList and addRec; the item click handler indexes it by list position,
     * so its order must match what the adapter shows.
     */
    ArrayList<TagModel> hashListFetched;
    ListView mListView;
    LinearLayout ll_input_box;
    BaseAdapter hashAdapter;
    FrameLayout fl_head;
    TextView hashHead;
    ImageDBHelperIQ imageDBHelperIQ;
    ArrayList<TagModel> appliedSortedHashList;
    public Button btnCancel, btnApply, btnRemove, btnHash;
    Typeface myTypeface;

    public HashPopupCustom(Activity activity, int type, int imageId, boolean landscape) {
        super(activity);
        this.activity = activity;
        this.type = type;
        this.imageId = imageId;
        this.landscape = landscape;
        // One helper per dialog, opened here and closed in closePopup.
        imageDBHelperIQ = new ImageDBHelperIQ(activity);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws once content has
        // been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hash_tags_dialog);
        // Stays true until closePopup resets it.
        AppConstant.popupFlag = true;
        myTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/josefinsans_semibold.ttf");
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
        // Must run after the findViewById calls above, because mListView, btnApply and btnRemove
        // are passed into the adapter.
        getSortHashList();

        etHash.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The Done key adds a tag only when the trimmed text is non-empty, but it returns
                // true either way so the keyboard does not apply its default action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etHash.getText().toString().trim().length() != 0)
                        addRec();
                    handled = true;
                }
                return handled;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<Integer> hashIdList = new ArrayList<Integer>();
                ArrayList<String> hashList = new ArrayList<String>();

                // In search mode a row tap searches at once with just that one tag, ignoring any
                // checked entries; in edit mode a tap does nothing here.
                if (type == 1) {
                    hashIdList.add(hashListFetched.get(position).getId());
                    hashList.add(hashListFetched.get(position).getName());

                    if (hashIdList.size() > 0) {
                        Intent in = new Intent(activity, ResultsActivity.class);
                        in.putExtra("lat", "" + AppConstant.lat);
                        in.putExtra("lng", "" + AppConstant.lon);
                        in.putExtra("tag", "hash");
                        in.putExtra("type", "hash");
                        in.putStringArrayListExtra("hashList",hashList);
                        in.putIntegerArrayListExtra("hashIdList", hashIdList);
                        // With CLEAR_TOP, an existing ResultsActivity in the task has the
                        // activities above it finished; NEW_TASK allows starting from a
                        // non-activity context.
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(in);

                    }
                    closePopup();

                }
            }
        });


        getWindow().setGravity(Gravity.CENTER_VERTICAL);
        getWindow().setWindowAnimations(R.style.DialogSlideAnim);
        getWindow().setDimAmount(0.2f);

        Display display = ((WindowManager) activity
                .getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();

        int width = display.getWidth();
        int height = display.getHeight();

        // Only Cancel, Back or a completed action can close the popup, not a touch outside it.
        setCanceledOnTouchOutside(false);

        Log.v("width", width + "");
        // Landscape fills the whole display; portrait uses three fifths of the height, e.g. a
        // 1920-pixel-tall display gives 1152.
        if (landscape)
            getWindow().setLayout(width, height);
        else
            getWindow().setLayout(width, (height * 3) / 5);

        if (type == 1) {
            btnApply.setText("Search");
            btnRemove.setVisibility(View.GONE);
            // Width 0 with a weight lets the weight decide the width; both buttons share these
            // params, so with Remove gone they split the row equally at a height of 100 pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0,
                    100
            );
            lp.weight = 1.5f;
            btnApply.setLayoutParams(lp);
            btnCancel.setLayoutParams(lp);

        } else if (type == 2) {
            // Edit mode brings the text input to the front of the header and hides the title text.
            fl_head.bringChildToFront(ll_input_box);
            ll_input_box.setVisibility(View.VISIBLE);
            hashHead.setVisibility(View.GONE);

            btnApply.setText("Apply");
        }

    }

    /**
     * Reverses the fetched list before splitting it, then queries isAvailablePairs once per tag;
     * e.g. [A,B,C] reversed to [C,B,A] with only B linked gives [B,C,A]. All selection flags start
     * cleared.
     */
    private void getSortHashList() {
        hashListFetched = imageDBHelperIQ.getAllHash();
        Collections.reverse(hashListFetched);

        ArrayList<TagModel> appliedList = new ArrayList<TagModel>();
        ArrayList<TagModel> notAppliedList = new ArrayList<TagModel>();

        for (TagModel tagModel : hashListFetched) {
            tagModel.setSelected(false);


            ImgHashModel appyHashModel = new ImgHashModel();
            appyHashModel.setHashId(tagModel.getId());
            appyHashModel.setImageId(imageId);

            boolean isAvail = imageDBHelperIQ.isAvailablePairs(appyHashModel);

            if (isAvail) {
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

        for (TagModel tagModel : hashListFetched) {

            tagModel.setSelected(false);
        }


        hashAdapter = new HashAdapter(
                activity,
                hashListFetched,
                mListView,
                btnApply,
                imageId,
                btnRemove);

        mListView.setAdapter(hashAdapter);
    }

    /**
     * Validates the trimmed text, stores it as a new tag if no tag has the same trimmed name, then
     * reloads and re-sorts the list and clears the input.
     */
    private void addRec() {
        boolean hashAvailable = false;
        String newHash = etHash.getText().toString().trim();
        // Trimmed text of 69 characters is accepted and 70 is rejected with a toast; after
        // rejection the list is still reloaded and the input cleared.
        if (newHash.length() < 70) {
            if (newHash.equals(" ")) {
                Toast.makeText(activity, "Invalid input", Toast.LENGTH_SHORT).show();
                etHash.setText("");
            } else {
                if (!newHash.equals("") && newHash.length() > 0) {
                    for (TagModel tm : hashListFetched) {
                        // The name comparison is exact and case-sensitive; a duplicate returns
                        // early, leaving the typed text in place.
                        if (tm.getName().trim().equals(newHash.trim())) {
                            hashAvailable = true;
                            break;
                        }
                    }
                    if (!hashAvailable) {
                        TagModel tagModel = new TagModel();
                        tagModel.setName(newHash);
                        long id = imageDBHelperIQ.createHashRecord(tagModel);
                        // hashtagCount grows only when the insert returns a non-zero id and the
                        // dialog is in landscape.
                        if (id != 0)
                            if (landscape) {
                                AppConstant.hashtagCount++;
                            }
                    } else {
                        Toast.makeText(activity, "HashTag already exist in the list !!!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

            }
        } else {
            Toast.makeText(activity, "Too long text... ", Toast.LENGTH_SHORT).show();
        }


        // Unlike getSortHashList, this reverses after splitting: [A,B,C] with B linked splits to
        // [B,A,C] and reverses to [C,A,B].
        hashListFetched = imageDBHelperIQ.getAllHash();

        ArrayList<TagModel> appliedList = new ArrayList<TagModel>();
        ArrayList<TagModel> notAppliedList = new ArrayList<TagModel>();

        for (TagModel tagModel : hashListFetched) {

            ImgHashModel appyHashModel = new ImgHashModel();
            appyHashModel.setHashId(tagModel.getId());
            appyHashModel.setImageId(imageId);

            boolean isAvail = imageDBHelperIQ.isAvailablePairs(appyHashModel);

            if (isAvail) {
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
        Collections.reverse(hashListFetched);
        // In edit mode every tag is deselected and then the first entry is marked selected.
        if (type == 2) {
            if (hashListFetched != null && hashListFetched.size() > 0) {
                for (TagModel tm : hashListFetched) {
                    tm.setSelected(false);
                }
                hashListFetched.get(0).setSelected(true);
            }
        }
        hashAdapter = new HashAdapter(
                activity,
                hashListFetched,
                mListView,
                btnApply,
                imageId,
                btnRemove);

        mListView.setAdapter(hashAdapter);

        etHash.setText("");
        // Clears the text and hides the keyboard only after a successful or skipped add; the
        // duplicate branch returns before this.
        hideSoftKeyboard();
    }

    @Override
    public void onClick(View v) {
        long result = 0;
        switch (v.getId()) {

            case R.id.btnHash:
                if(etHash.getText().toString().trim().length()!=0)
                    addRec();
                break;
            case R.id.btnCancel:
                closePopup();
                break;

            case R.id.btnRemove:
                // Remove only acts in edit mode, since search mode hides the button. Each selected
                // entry is deselected and its pair deleted, and the popup closes only if at least
                // one delete reported a non-zero count; otherwise it stays open.
                if (type == 2) {
                    boolean tagRem = false;
                    for (int i = 0; i < listChecked.size(); i++) {
                        if (listChecked.get(i).isSelected()) {
                            listChecked.get(i).setSelected(false);

                            int hashId = listChecked.get(i).getId();

                            int deleted = imageDBHelperIQ.deletePairs(imageId, hashId);
                            if (deleted != 0)
                                tagRem = true;

                        }
                    }
                    if (tagRem)
                        closePopup();
                }
                break;

            case R.id.btnApply:
                // Search collects the ids and names of every selected entry; with none selected it
                // shows a toast and returns, keeping the popup open.
                if (type == 1) {
                    ArrayList<Integer> hashIdList = new ArrayList<Integer>();
                    ArrayList<String> hashList = new ArrayList<String>();

                    for (int i = 0; i < listChecked.size(); i++) {
                        if (listChecked.get(i).isSelected()) {
                            hashIdList.add(listChecked.get(i).getId());
                            hashList.add(listChecked.get(i).getName());
                        }
                    }
                    if (hashIdList.size() > 0) {
                        Intent in = new Intent(activity, ResultsActivity.class);
                        in.putExtra("lat", "" + AppConstant.lat);
                        in.putExtra("lng", "" + AppConstant.lon);
                        in.putExtra("tag", "hash");
                        in.putExtra("type", "hash");
                        in.putIntegerArrayListExtra("hashIdList", hashIdList);
                        in.putStringArrayListExtra("hashList",hashList);
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(in);
                    } else {
                        Toast.makeText(activity, "No hash tag selected.. ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    closePopup();
                } else if (type == 2) {
                    // Each selected tag is linked to the image; a positive row id sets
                    // AppConstant.hasTagModified and closes the popup. resetAdapter then clears
                    // every selection.
                    for (int i = 0; i < listChecked.size(); i++) {
                        if (listChecked.get(i).isSelected()) {
                            ImgHashModel imgHashModel = new ImgHashModel();
                            imgHashModel.setHashId(listChecked.get(i).getId());
                            imgHashModel.setImageId(imageId);

                            result = imageDBHelperIQ.createImageHashRecord(imgHashModel);

                            if (result > 0) {
                                closePopup();
                                hashAdapter.notifyDataSetChanged();
                                AppConstant.hasTagModified = true;
                            }
                        }
                    }
                    resetAdapter();
                }
                break;

            default:
                break;
        }
    }

    // Back cancels the popup; it closes it the way Cancel does.
    @Override
    public void cancel() {
        closePopup();
    }

    // Resets the idle timer, closes the database and dismisses the popup.
    private void closePopup() {
        try {
            // Any exception from the idle timer fields is swallowed, so the flag, database and
            // dismissal steps still run.
            Waiter.lastUsed = System.currentTimeMillis();
            Waiter.idle = 0;
        } catch (Exception e) {

        }
        AppConstant.popupFlag = false;

        if (imageDBHelperIQ != null)
            imageDBHelperIQ.closeDB();

        try {
            // An exception from dismiss is printed rather than rethrown, so callers of closePopup
            // carry on.
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the selection flag on every shared listChecked entry and redraws the list.
     */
    private void resetAdapter() {
        for (TagModel tagModel : listChecked) {
            if (tagModel.isSelected())
                tagModel.setSelected(false);
        }
        hashAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only when a view in this dialog has focus, using that view's window token to hide the
     * keyboard.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

}
