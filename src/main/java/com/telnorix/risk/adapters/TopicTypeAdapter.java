/*
 * Lists topic categories, each with an icon, name, description and a join or leave button. The
 * button's background comes from the entry's state: blank shows join and non-blank shows remove. A
 * tap reports the position and topic id to the listener. removeItem takes an entry out, flips its
 * state and returns it, and addItem appends an entry. Both redraw the list.
 */
package com.telnorix.risk.adapters;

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
	/**
	 * Starts empty; setList keeps the caller's list object, so addItem and removeItem change it.
	 */
	private List<TopicType> list;
	private DisplayImageOptions options;
	private BtnClickListener listener;

	public TopicTypeAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		list = new ArrayList<TopicType>();
		initOptions();
	}

	/**
	 * The pic drawable stands in for a loading, empty or failed icon.
	 */
	private void initOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic).showImageForEmptyUri(R.drawable.pic)
				.showImageOnFail(R.drawable.pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void setList(List<TopicType> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void addItem(TopicType item) {
		list.add(item);
		notifyDataSetChanged();
	}

	/**
	 * 删除话题
	 * 
	 * @param location
	 */
	public TopicType removeItem(int location) {
		// List.remove(int) throws IndexOutOfBoundsException for a location outside 0..size-1.
		TopicType topicType = list.remove(location);
		// Flip: "" becomes "userid" and "userid" becomes "", so if the returned entry is added
		// again it shows the other button.
		if (StringUtils.isBlank(topicType.getState())) {
			topicType.setState("userid");
		} else {
			topicType.setState("");
		}
		notifyDataSetChanged();
		return topicType;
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
		ViewHolder vh;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_topictype, parent,
					false);
			vh = new ViewHolder();
			vh.imageView = (CircleImageView) convertView
					.findViewById(R.id.item_topictype_icon);
			vh.topicTypeName = (TextView) convertView
					.findViewById(R.id.item_topictype_name);
			vh.topicTypeContent = (TextView) convertView
					.findViewById(R.id.item_topictype_content);
			vh.control = (Button) convertView.findViewById(R.id.item_topictype_control);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final TopicType topicType = getItem(position);
		// Icons use the shared options, so every row gets the same pic placeholder.
		ImageLoader.getInstance().displayImage(topicType.getIcon(), vh.imageView,
				options);
		vh.topicTypeName.setText(topicType.getName());
		vh.topicTypeContent.setText(topicType.getContent());
		// Blank state means not joined (join image); anything else shows the remove image.
		if (StringUtils.isBlank(topicType.getState())) {// 加入
			vh.control.setBackgroundResource(R.drawable.join);
		} else {// 已加入，点击退出
			vh.control.setBackgroundResource(R.drawable.remove);
		}
		// Set again on each bind so a recycled row reports its current position and id;
		// setBtnClickListener must run before the first tap.
		vh.control.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.click(position,topicType.getId());
			}
		});
		
		return convertView;
	}

	public void setBtnClickListener(BtnClickListener listener) {
		this.listener = listener;
	}

	public class ViewHolder {
		public CircleImageView imageView;
		public TextView topicTypeName;
		public TextView topicTypeContent;
		public Button control;
	}

	/**
	 * Gets the tapped row's position and the topic id, for example to pass the position to
	 * removeItem.
	 */
	public interface BtnClickListener {
		void click(int position,String id);
	}
}
