/*
 * Adapts a list of picture urls to a grid, one thumbnail per cell, each loaded through the shared
 * ImageLoader with options built around R.drawable.pic; setList replaces the list and redraws.
 */
package com.telnorix.risk.adapters.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorix.risk.R;
import com.telnorix.risk.utils.PhotoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture grid of one topic: one thumbnail per url.
 */
public class TopicImageAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<String> list;
	private DisplayImageOptions options;

	public TopicImageAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		list = new ArrayList<String>();
		options = PhotoUtils.initDisplayImageOptions(R.drawable.pic);
	}

	/**
	 * A topic without pictures passes null, which leaves the grid empty.
	 */
	public void setList(List<String> pics) {
		if (pics == null)
			list = new ArrayList<String>();
		else
			list = pics;
		// The caller's list is kept as it is, not copied, so later changes to it show the next
		// time the grid asks for its cells.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, since the rows have no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.image_gridview_item,
					parent, false);
			vh = new ViewHolder();
			vh.imageView = (ImageView) convertView.findViewById(R.id.gif_image);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled cells alike, so a reused ImageView is given the url of its new
		// position.
		ImageLoader.getInstance().displayImage(getItem(position), vh.imageView,
				options);
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
	}
}
