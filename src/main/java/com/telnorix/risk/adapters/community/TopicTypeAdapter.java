/*
 * Shows a list of TopicType rows, each with a circular icon loaded through Universal Image Loader,
 * a name, some content and a button whose look follows the item's state. setList, addItem and
 * removeItem change the backing list and then call notifyDataSetChanged so the list view redraws.
 * removeItem also flips the removed item's state, so the item carries the opposite button if it is
 * added again. getView only reports button taps through the BtnClickListener, which must be set
 * with setBtnClickListener before any tap.
 */
package com.telnorix.risk.adapters.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.view.customshapimageview.CircleImageView;
import com.telnorix.risk.R;
import com.telnorix.risk.model.TopicType;

import java.util.ArrayList;
import java.util.List;

public class TopicTypeAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<TopicType> list;
	private DisplayImageOptions options;


	public TopicTypeAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		list = new ArrayList<TopicType>();

		initOptions();
	}


	/**
	 * The same placeholder drawable stands in while loading, for an empty URI and on failure;
	 * RGB_565 uses two bytes per pixel instead of four.
	 */
	private void initOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic)
				.showImageForEmptyUri(R.drawable.pic)
				.showImageOnFail(R.drawable.pic)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * The caller's list itself becomes the backing list, so later addItem calls write into that
	 * list.
	 */
	public void setList(List<TopicType> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void addItem(TopicType topicType) {
		list.add(topicType);
		notifyDataSetChanged();
	}

	/**
	 * Flips the state: a blank state becomes "userid" and any other becomes "", so an item that
	 * showed join would show remove once re-added, and the reverse. A location outside 0..size-1
	 * makes List.remove throw.
	 */
	public TopicType removeItem(int location) {
		TopicType item = list.remove(location);
		if (StringUtils.isBlank(item.getState())) {
			item.setState("userid");
		}else {
			item.setState("");
		}
		notifyDataSetChanged();
		return item;
	}

	@Override
	public TopicType getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_topictype, parent, false);
			vh = new ViewHolder();
			vh.imageView = (CircleImageView) convertView.findViewById(R.id.item_topictype_icon);
			vh.topicTypeName = (TextView) convertView.findViewById(R.id.item_topictype_name);
			vh.topicTypeContent = (TextView) convertView.findViewById(R.id.item_topictype_content);
			vh.control = (Button) convertView.findViewById(R.id.item_topictype_control);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}

		final TopicType topicType = getItem(position);
		ImageLoader.getInstance().displayImage(topicType.getIcon(), vh.imageView, options);
		vh.topicTypeName.setText(topicType.getName());
		vh.topicTypeContent.setText(topicType.getContent());

		// Items whose istop is "1" get no button; all others show join when the state is blank and
		// remove otherwise. Each branch sets visibility because a recycled row keeps whatever the
		// previous row set.
		if (!topicType.getIstop().equals("1")) {
			vh.control.setVisibility(View.VISIBLE);

			if (StringUtils.isBlank(topicType.getState())) {//加入
				vh.control.setBackgroundResource(R.drawable.join);
			}else {
				vh.control.setBackgroundResource(R.drawable.remove);
			}
		}else {
			vh.control.setVisibility(View.GONE);
		}

		// A fresh listener on each bind captures this row's position and item, so a recycled view
		// never reports the row it showed before.
		vh.control.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click(position, topicType.getId());
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public CircleImageView imageView;
		public TextView topicTypeName;
		public TextView topicTypeContent;
		public Button control;
	}

	private BtnClickListener listener;

	public void setBtnClickListener(BtnClickListener listener) {
		this.listener = listener;
	}
	
	public interface BtnClickListener {
		void click(int position, String id);
	}
}
