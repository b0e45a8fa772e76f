/*
 * Grid adapter that binds image, id, label and location marker like the hash grid, and adds a
 * checkbox and a hash icon to each cell. Each checkbox change updates the row's checked flag and
 * adds the row to, or removes it from, LandScapeSearchActivity.selectedSet. It then shows or hides
 * the activity's selection bar with the running count. The checkbox tag carries the row position,
 * which links a recycled view to the row it currently shows. Local images whose files are gone are
 * dropped from the database and the list during binding. The image database decides whether the
 * hash icon appears.
 */
package com.welmelin.iQ.landscape;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class GridAdapterLandscapeTimeLine extends BaseAdapter {
	private Activity mContext;
	boolean hash;
	ArrayList<DetailsModel> mList;
	TextView tvCount;
	/**
	 * The selection bar and its count label belong to the activity's layout, not to any cell.
	 */
	LinearLayout ll_landscape;

	public GridAdapterLandscapeTimeLine(Activity context,
			ArrayList<DetailsModel> mList, boolean hash) {
		mContext = context;
		this.mList = mList;
		this.hash = hash;
		// Both views are looked up once from the activity's current layout, so the activity must
		// have its content view set before this adapter is built.
		ll_landscape = (LinearLayout) mContext.findViewById(R.id.ll_landscape);
		tvCount = (TextView) mContext.findViewById(R.id.tvCount);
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
		ImageView ivLoc, ivHash;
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
			holder.ivHash = (ImageView) convertView.findViewById(R.id.ivHash);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
			// The listener is attached once per inflated view and then reused across rows. It
			// finds its row through the position tag set at bind time, not through the position
			// seen here.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// A missing tag or an out-of-range position is printed, and the change
							// is ignored.
							try {
								int getPosition = (Integer) buttonView.getTag();
								DetailsModel detailsModelChecked = mList
										.get(getPosition);
								detailsModelChecked.setChecked(buttonView
										.isChecked());
								if (isChecked) {
									detailsModelChecked.setChecked(true);
									LandScapeSearchActivity.selectedSet
											.add(detailsModelChecked);
								} else {
									detailsModelChecked.setChecked(false);
									LandScapeSearchActivity.selectedSet
											.remove(detailsModelChecked);
								}
								// The bar stays visible while anything is selected. For example,
								// after three distinct rows are checked and one is unchecked, it
								// reads "Selected Count:2".
								if (LandScapeSearchActivity.selectedSet.size() > 0) {
									ll_landscape.setVisibility(View.VISIBLE);
									tvCount.setText("Selected Count:"
											+ String.valueOf(LandScapeSearchActivity.selectedSet
													.size()));
								} else
									ll_landscape.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			convertView.setTag(holder);
			convertView.setTag(R.id.iv, holder.mImageView);
			convertView.setTag(R.id.tv_id, holder.tv_id);
			convertView.setTag(R.id.tvDate, holder.date);
			convertView.setTag(R.id.ivLoc, holder.ivLoc);
			convertView.setTag(R.id.ivHash, holder.ivHash);
			convertView.setTag(R.id.check, holder.checkBox);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A gone file removed below shortens the list while the grid lays out a row; positions
		// past the new end are left unbound until the refresh.
		DetailsModel detailsModel = position < mList.size() ? mList.get(position) : null;
		if (detailsModel != null && detailsModel.getImage() != null) {
			try {
				File file = new File(detailsModel.getImage());

				// Local image no longer on disk: drop it from the database and the list
				if (!file.exists()
						&& !detailsModel.getImage().contains("https://")) {
					ImageDBHelperIQ imageDBHelper = new ImageDBHelperIQ(
							mContext);
					imageDBHelper.deleteImage(detailsModel);
					imageDBHelper.closeDB();
					// Removing the row shifts later rows down by one, and notifyDataSetChanged has
					// the grid rebind them. This cell is returned without new data.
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
						Glide.with(mContext).load(detailsModel.getImage()).centerCrop()
								.placeholder(R.drawable.img_placeholder)
								.crossFade().into(holder.mImageView);
					}
					holder.tv_id.setText("" + detailsModel.getId());
					if (detailsModel.isMark()) {
						holder.date.setVisibility(View.VISIBLE);
						if (!hash)
							holder.date
									.setText(parseDateToShort(detailsModel));
						else
							holder.date.setText("#"
									+ detailsModel.getHashName());
					} else
						holder.date.setVisibility(View.GONE);

					// Both coordinates must be non-zero for the marker to show.
					if (detailsModel.getLongitude() != 0
							&& detailsModel.getLatitude() != 0)
						holder.ivLoc.setVisibility(View.VISIBLE);
					else
						holder.ivLoc.setVisibility(View.GONE);

					// A new helper is made on each bind. A positive result from isHashForImgId for
					// this row's id shows the hash icon, and zero or less hides it.
					ImageDBHelperIQ imageDBHelperIQ = new ImageDBHelperIQ(
							mContext);

					if (imageDBHelperIQ
							.isHashForImgId(detailsModel.getId()) > 0) {
						holder.ivHash.setVisibility(View.VISIBLE);
					} else {
						holder.ivHash.setVisibility(View.GONE);
					}

					// The tag must hold the new position before setChecked runs, because
					// setChecked fires the listener when the state changes. Without this order,
					// the listener would update and select the row this view showed before. The
					// checked state comes from the model, so a tick never carries over to another
					// row when views are recycled.
					holder.checkBox.setTag(position);
					holder.checkBox.setChecked(mList.get(position).isChecked());
				}
			} catch (Exception e) {
				// Any failure while binding is printed, and the cell keeps whatever had been set
				// before the failure.
				e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * Parses the colon-separated timestamp and returns a long date, for example "2015:03:07
	 * 14:20:00" gives "Saturday March 7, 2015" in an English locale. With no timestamp it uses the
	 * file's modification time, and on any failure it returns null.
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
	 * Produces the file's last-modified time in the input pattern. A path with no file gives time
	 * 0, which is the epoch.
	 */
	private String getCreationDateTime(String imagePath) {
		String inputPattern;
		File imageFile = new File(imagePath);
		Date lastModDate = new Date(imageFile.lastModified());
		inputPattern = "yyyy:MM:dd HH:mm:ss";
		DateFormat dateFormat = new SimpleDateFormat(inputPattern);
		return dateFormat.format(lastModDate);
	}

	public ArrayList<DetailsModel> getDetailsModel() {
		return mList;
	}
}
