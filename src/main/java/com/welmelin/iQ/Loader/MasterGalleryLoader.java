/*
 * Rebuilds the shared gallery state. On the main thread it can show a progress dialog, marks the
 * gallery cache as not ready, empties or creates both master view lists and reads every image
 * record from the database into AppConstant.galleryImagesList. The background step inflates one
 * landscape and one portrait pager view per record, so both view lists end up as long as the image
 * list. At the end the dialog closes and galleryCache becomes true, either at once or once the
 * Google Photos permission dialog is dismissed.
 */
package com.welmelin.iQ.Loader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welmelin.iQ.Activities.popup.PermissionDialogGPhotos;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.Connectivity;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import java.util.ArrayList;

public class MasterGalleryLoader extends AsyncTask<Void, Void, Void> {

    Dialog dialog;
    View view, landscapeView;
    ImageDBHelperIQ imageDBHelperIQ;
    /**
     * When true, the progress dialog is shown and dismissed and the permission dialog can follow;
     * when false, the task runs without any UI.
     */
    boolean popup;
    LayoutInflater inflater;
    Activity mContext;

    public MasterGalleryLoader(Activity mContext, boolean popup) {
        this.mContext = mContext;
        this.popup = popup;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onPreExecute() {

        if (popup) {
            dialog = new Dialog(mContext);
            try {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setContentView(R.layout.dialog_layout_gal_sync_2);
            TextView dialog_info = (TextView) dialog.findViewById(R.id.dialog_info);
            dialog_info.setText(mContext.getResources().getString(R.string.loading_gal_sync));
            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.getWindow().setDimAmount(0.2f);
            // The user cannot close it with Back while views are inflated; only onPostExecute
            // dismisses it.
            dialog.setCancelable(false);
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Stays false while the lists are rebuilt; onPostExecute or the permission dialog's
        // dismiss listener sets it back to true.
        AppConstant.galleryCache = false;

        // Existing lists are cleared in place, so code that holds the same list object sees it
        // emptied rather than keeping stale views.
        if (AppConstant.iVPMasterViewList != null) {
            AppConstant.iVPMasterViewList.clear();
        } else {
            AppConstant.iVPMasterViewList = new ArrayList<>();
        }

        if (AppConstant.iVLandScapeMasterViewList != null) {
            AppConstant.iVLandScapeMasterViewList.clear();
        } else {
            AppConstant.iVLandScapeMasterViewList = new ArrayList<>();
        }

        imageDBHelperIQ = new ImageDBHelperIQ(mContext);
        // The read happens on the main thread before doInBackground starts, so the loops below
        // size themselves from the complete list.
        AppConstant.galleryImagesList = imageDBHelperIQ.getAllImages();
        imageDBHelperIQ.closeDB();

    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            // Each loop has its own try, so a failure while inflating landscape views still lets
            // the portrait views be built. For example, 12 records give 12 views in each list.
            for (int i = 0; i < AppConstant.galleryImagesList.size(); i++) {
                landscapeView = inflater.inflate(R.layout.overlay_landscape_pager_item, null);
                AppConstant.iVLandScapeMasterViewList.add(landscapeView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            for (int i = 0; i < AppConstant.galleryImagesList.size(); i++) {
                view = inflater.inflate(R.layout.portrait_pager_item, null);
                AppConstant.iVPMasterViewList.add(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (imageDBHelperIQ != null) {
            imageDBHelperIQ.closeDB();
        }

        if (popup) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A null result means no account has been stored under "pref_account".
        String account = prefs.getString("pref_account", null);

        // The permission dialog is offered only when no account is stored, the popup variant ran
        // and the device is connected. In that case galleryCache is set when the dialog closes, by
        // its buttons or by Back, and dismissing it also sets gphotoindexingDialog.
        if (account == null && popup && Connectivity.isConnected(mContext)) {
            PermissionDialogGPhotos permissionDialogGPhotos = new PermissionDialogGPhotos(mContext, false);
            permissionDialogGPhotos.show();
            permissionDialogGPhotos.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AppConstant.gphotoindexingDialog = true;
                    AppConstant.galleryCache = true;
                }
            });

        } else {
            AppConstant.galleryCache = true;
        }

    }
}
