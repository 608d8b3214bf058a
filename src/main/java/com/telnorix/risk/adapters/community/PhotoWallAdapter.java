package com.telnorix.risk.adapters.community;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorix.risk.R;
import com.telnorix.risk.utils.PhotoUtils;

import java.util.ArrayList;

/**
 * Grid of local pictures with a check box each; at most maxCount can be ticked. The ticked
 * positions are kept in the selection map (position to true).
 */
public class PhotoWallAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mLayoutInflater;
	private ArrayList<String> imagePathList;
	private DisplayImageOptions options;
	/**
	 * Only ticked positions are kept, so size() is the number of ticked pictures.
	 */
	private SparseBooleanArray selectionMap;
	/**
	 * This stays 0 until setMaxCount is called, and then every tick is undone.
	 */
	private int maxCount;
	/**
	 * This must be set before the first tap, because select calls it unconditionally.
	 */
	private SelectTotalNumListener listener;

	public PhotoWallAdapter(Context context, ArrayList<String> imagePathList) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		// The activity hands null when the device has no picture.
		if (imagePathList == null)
			imagePathList = new ArrayList<String>();
		this.imagePathList = imagePathList;
		selectionMap = new SparseBooleanArray();
		options = PhotoUtils.initDisplayImageOptions(R.drawable.pic);
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public void addCheckTotalNumLisenter(SelectTotalNumListener listener) {
		this.listener = listener;
	}

	public SparseBooleanArray getSelectionMap() {
		return selectionMap;
	}

	@Override
	public int getCount() {
		return imagePathList.size();
	}

	@Override
	public String getItem(int position) {
		return imagePathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.photo_wall_item,
					parent, false);
			vh = new ViewHolder();
			vh.imageView = (ImageView) convertView.findViewById(R.id.my_image_view);
			vh.checkBox = (CheckBox) convertView.findViewById(R.id.photo_wall_item_cb);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Holders are reused for other positions, so the state is read back from the map on every
		// bind. A missing key reads as false.
		vh.checkBox.setChecked(selectionMap.get(position));
		// The list holds plain file paths, and ImageLoader takes URIs.
		ImageLoader.getInstance().displayImage("file://" + getItem(position),
				vh.imageView, options);
		// The check box toggles itself before onClick; a tap on the picture toggles it here.
		vh.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				select(position, vh.checkBox);
			}
		});
		vh.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vh.checkBox.toggle();
				select(position, vh.checkBox);
			}
		});
		return convertView;
	}

	/**
	 * Keeps the map in step with the check box; a tick past maxCount is undone with a toast.
	 */
	private void select(int position, CheckBox checkBox) {
		if (checkBox.isChecked()) {
			// The new tick is not in the map yet. With maxCount 9 and 9 pictures ticked, the 10th
			// is undone.
			if (selectionMap.size() >= maxCount) {
				checkBox.setChecked(false);
				Toast.makeText(context, "最多只能选择" + maxCount + "张图片",
						Toast.LENGTH_SHORT).show();
				return;
			}
			selectionMap.put(position, true);
		} else {
			// delete, not put(false), keeps size() equal to the number of ticked pictures.
			selectionMap.delete(position);
		}
		// An undone tick returned above, so the listener only hears about real changes.
		listener.totalChange(selectionMap.size());
	}

	class ViewHolder {
		ImageView imageView;
		CheckBox checkBox;
	}

	public interface SelectTotalNumListener {
		void totalChange(int total);
	}
}
