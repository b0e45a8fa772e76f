/*
 * Binds a list of DetailsModel records to grid cells, each showing an image, the record id, an
 * optional label and a location marker. getView reuses cells through a ViewHolder kept in the
 * view's tag and loads the picture with Glide, either from a local file path or from an https URL.
 * A local path whose file has vanished is deleted from the image database and from the shared
 * list, and the grid is told to redraw. The hash flag, fixed at construction, chooses the label
 * text: "#" plus the hash name, or a long date from parseDateToShort.
 */
package com.welmelin.iQ.landscape;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GridAdapterLandscapeHash extends BaseAdapter {
	private Context mContext;
	boolean hash;
	/**
	 * The list is held by reference, so removals in getView change the caller's list, and
	 * getDetailsModel hands back this same list.
	 */
	ArrayList<DetailsModel> mList;

	public GridAdapterLandscapeHash(Context context,
			ArrayList<DetailsModel> mList, boolean hash) {
		mContext = context;
		this.mList = mList;
		this.hash = hash;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public ArrayList<DetailsModel> getDetailsModel() {
		return mList;
	}

	static class ViewHolder {
		ImageView mImageView;
		TextView tv_id, date;
		ImageView  ivLoc;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater layoutInflator = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflator.inflate(R.layout.grid_item_landscape,
					parent, false);
			holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.iv);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			holder.date = (TextView) convertView.findViewById(R.id.tvDate);
			holder.ivLoc = (ImageView) convertView.findViewById(R.id.ivLoc);
			// The holder goes in the plain tag, which the reuse branch reads back. The keyed tags
			// also store each child view under its own id.
			convertView.setTag(holder);
			convertView.setTag(R.id.iv, holder.mImageView);
			convertView.setTag(R.id.tv_id, holder.tv_id);
			convertView.setTag(R.id.tvDate, holder.date);
			convertView.setTag(R.id.ivLoc, holder.ivLoc);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A gone file removed below shortens the list while the grid lays out a row; positions
		// past the new end are left unbound until the refresh.
		DetailsModel detailsModel = position < mList.size() ? mList.get(position) : null;
		if (detailsModel != null && detailsModel.getImage() != null) {
			File file = new File(detailsModel.getImage());
			// Local image no longer on disk: drop it from the database and the list
			if (!file.exists()
					&& !detailsModel.getImage().contains("https://")) {
				ImageDBHelperIQ imageDBHelper = new ImageDBHelperIQ(mContext);
				imageDBHelper.deleteImage(detailsModel);
				imageDBHelper.closeDB();
				// Removing the row shifts every later row down by one, so notifyDataSetChanged has
				// the grid rebind them. This cell is returned without being bound to new data.
				mList.remove(position);
				notifyDataSetChanged();
			} else {
				Uri uri = null;
				if (!detailsModel.getImage().contains("https://")) {
					uri = Uri.fromFile(new File(detailsModel.getImage()));
					Glide.with(mContext).load(uri).centerCrop()
							.placeholder(R.drawable.img_placeholder)
							.crossFade().into(holder.mImageView); 
				} else {
					Glide.with(mContext).load(detailsModel.getImage())
							.centerCrop()
							.placeholder(R.drawable.img_placeholder)
							.crossFade().into(holder.mImageView); 
				}
				holder.tv_id.setText("" + detailsModel.getId());
				// Unmarked records hide the label, so a recycled cell never shows a stale one.
				if (detailsModel.isMark()) {
					holder.date.setVisibility(View.VISIBLE);
					if (!hash)
						holder.date.setText(parseDateToShort(detailsModel));
					else
						holder.date.setText("#" + detailsModel.getHashName());
				} else
					holder.date.setVisibility(View.GONE);

				// Both coordinates must be non-zero for the marker to show, so a record at
				// latitude 0 or longitude 0 appears without it.
				if (detailsModel.getLongitude() != 0
						&& detailsModel.getLatitude() != 0) {
					holder.ivLoc.setVisibility(View.VISIBLE);
				} else
					holder.ivLoc.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Turns the colon-separated timestamp into a long date. For example, "2015:03:07 14:20:00"
	 * gives "Saturday March 7, 2015" in an English locale. With no stored timestamp it falls back
	 * to the file's modification time. Any failure is printed, and null is returned.
	 */
	public String parseDateToShort(DetailsModel detailsModel) {
		String inputPattern = "yyyy:MM:dd HH:mm:ss";
		String outputPattern = "EEEE MMMM d, yyyy";
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

		Date date = null;
		String str = null;

		try {
			if (detailsModel.getDateTime() != null) {
				date = inputFormat.parse(detailsModel.getDateTime());
				if (date != null)
					str = outputFormat.format(date);
			} else {
				date = inputFormat.parse(getCreationDateTime(detailsModel
						.getImage()));
				str = outputFormat.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Formats the file's last-modified time in the same pattern that parseDateToShort parses. A
	 * path with no file on disk gives time 0, which is the epoch in the device time zone.
	 */
	private String getCreationDateTime(String imagePath) {
		String inputPattern;
		File imageFile = new File(imagePath);
		Date lastModDate = new Date(imageFile.lastModified());
		inputPattern = "yyyy:MM:dd HH:mm:ss";
		DateFormat dateFormat = new SimpleDateFormat(inputPattern);
		return dateFormat.format(lastModDate);
	}

}
