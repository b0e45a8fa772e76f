/*
 * Grid adapter that binds each cell's image, id, label, location marker and checkbox. Selection
 * lives only in each row's checked flag, and every checkbox change logs the row id. Every image
 * path is loaded as a local file Uri, and the adapter does not check whether the file exists.
 */
package com.welmelin.iQ.landscape;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.DetailsModel;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GridAdapterLandscapeTimeLine_backup extends BaseAdapter {
	private Activity mContext;
	boolean hash;
	/**
	 * The list is shared by reference, so the checked flags written by the listener are visible to
	 * whoever owns it.
	 */
	ArrayList<DetailsModel> mList;

	public GridAdapterLandscapeTimeLine_backup(Activity context,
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

	static class ViewHolder {
		ImageView mImageView;
		TextView tv_id, date;
		CheckBox checkBox;
		ImageView ivLoc;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater layoutInflator = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflator.inflate(
					R.layout.grid_item_landscape_with_check, parent, false);
			holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.iv);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			holder.date = (TextView) convertView.findViewById(R.id.tvDate);
			holder.ivLoc = (ImageView) convertView.findViewById(R.id.ivLoc);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
			// The listener is attached once per inflated view. It finds its row through the
			// checkbox tag, which getView sets to the current position.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							int getPosition = (Integer) buttonView.getTag();
							mList.get(getPosition).setChecked(
									buttonView.isChecked());
							if (isChecked) {
								mList.get(getPosition).setChecked(true);
							} else {
								mList.get(getPosition).setChecked(false);
							}
							// The log line is written on every change, both checking and
							// unchecking.
							Log.i("Grid Landscape:",
									"Item Selected !!!"
											+ mList.get(getPosition).getId());
						}
					});
			convertView.setTag(holder);
			convertView.setTag(R.id.iv, holder.mImageView);
			convertView.setTag(R.id.tv_id, holder.tv_id);
			convertView.setTag(R.id.tvDate, holder.date);
			convertView.setTag(R.id.ivLoc, holder.ivLoc);
			convertView.setTag(R.id.check, holder.checkBox);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DetailsModel detailsModel = mList.get(position);
		if (detailsModel != null && detailsModel.getImage() != null) {
			// The path is wrapped as a file Uri whatever its form, so a URL string is loaded as a
			// file path.
			Uri uri = Uri.fromFile(new File(detailsModel.getImage()));
			Glide.with(mContext).load(uri).centerCrop()
			.placeholder(R.drawable.img_placeholder)
			.crossFade().into(holder.mImageView);

			holder.tv_id.setText("" + detailsModel.getId());
			if (detailsModel.isMark()) {
				holder.date.setVisibility(View.VISIBLE);
				if (!hash)
					holder.date.setText(parseDateToShort(detailsModel));
				else
					holder.date.setText("#" + detailsModel.getHashName());
			} else
				holder.date.setVisibility(View.GONE);

			// The marker shows only when both coordinates are non-zero.
			if (detailsModel.getLongitude() != 0
					&& detailsModel.getLatitude() != 0)
				holder.ivLoc.setVisibility(View.VISIBLE);
			else
				holder.ivLoc.setVisibility(View.GONE);

			// The position tag is set before setChecked, because setChecked can fire the listener,
			// which reads the tag to find the row. Restoring the flag from the model keeps
			// recycled views from showing another row's tick.
			holder.checkBox.setTag(position);
			holder.checkBox.setChecked(mList.get(position).isChecked());
		}
		return convertView;
	}

	/**
	 * Converts the colon-separated timestamp, or the file's modification time when none is stored,
	 * into a long date such as "Saturday March 7, 2015". It returns null on any failure.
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
	 * Formats the modification time in the same pattern parseDateToShort parses. A missing file
	 * gives the epoch.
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
