/*
 * Shows a list of topic posts, each with the publisher's avatar, name, time, text, comment and
 * like counts, a grid of pictures and a delete icon. The list is filled with setList or addList
 * and shortened with removeItem, and each call refreshes the view. Tapping a picture opens
 * MyAlbumActivity with all of that post's picture URLs and the tapped index. Tapping delete passes
 * the row position to the ButtonClick set with setOnClick.
 */
package com.telnorix.risk.adapters.personcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.view.DisableScrollGridView;
import com.bravotix.android.common.view.customshapimageview.CircleImageView;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.community.MyAlbumActivity;
import com.telnorix.risk.adapters.community.TopicImageAdapter;
import com.telnorix.risk.model.TopicContent;
import com.telnorix.risk.widget.EllipsizingTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题列表适配器
 * 
 */
public class TopicContentListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mLayoutInflater;
	private List<TopicContent> list;
	private ButtonClick buttonClick;
	private DisplayImageOptions options;

	public TopicContentListAdapter(Context context) {
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		// Starts as an empty list so addList works before any setList call.
		list = new ArrayList<TopicContent>();
		initOptions();
	}

	private void initOptions() {
		options = new DisplayImageOptions.Builder()
				// 下载时显示的图片
				.showImageOnLoading(R.drawable.pic)
				// url地址为空时显示的图片
				.showImageForEmptyUri(R.drawable.pic)
				// 下载失败时显示的图片
				.showImageOnFail(R.drawable.pic)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later addList and removeItem calls change
	 * that same list.
	 */
	public void setList(List<TopicContent> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends to whatever list is current; after setList the new items go into the list the caller
	 * passed there.
	 */
	public void addList(List<TopicContent> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * position must be a valid index. Positions captured by open click listeners refer to the rows
	 * as they were before the removal.
	 */
	public void removeItem(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public TopicContent getItem(int position) {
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
			convertView = mLayoutInflater.inflate(R.layout.item_mytopiclist,
					parent, false);
			vh = new ViewHolder();
			vh.pubPhoto = (CircleImageView) convertView
					.findViewById(R.id.item_topiclist_photo);
			vh.publisher = (TextView) convertView
					.findViewById(R.id.item_topiclist_name);
			vh.pubTime = (TextView) convertView
					.findViewById(R.id.item_topiclist_time);
			vh.content = (EllipsizingTextView) convertView
					.findViewById(R.id.item_topiclist_content);
			// The three-line limit is set only when the row view is created; recycled views keep
			// it from then on.
			vh.content.setMaxLines(3);
			vh.comment = (TextView) convertView
					.findViewById(R.id.item_topiclist_comment);
			vh.like = (TextView) convertView
					.findViewById(R.id.item_topiclist_like);
			vh.del = (ImageView) convertView.findViewById(R.id.item_topiclist_del);
			vh.list_topic_pic=(DisableScrollGridView)convertView.findViewById(R.id.list_topic_pic);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		TopicContent tc = getItem(position);
		// Placeholder chosen by sex: nv by default, nan when PublisherSex is "1". It is used while
		// loading, for an empty or failed URL, and when there is no URL at all.
		int sexId=R.drawable.nv;
		if(StringUtils.isEquals("1", tc.getPublisherSex())){
			sexId=R.drawable.nan;
		}
		if (tc.getPublisherphoto() != null) {
			// Options are built on each bind because the placeholder depends on this row's
			// publisher.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					// 下载时显示的图片
					.showImageOnLoading(sexId)
					// url地址为空时显示的图片
					.showImageForEmptyUri(sexId)
					// 下载失败时显示的图片
					.showImageOnFail(sexId)
					// 设置下载的图片是否缓存在内存中
					.cacheInMemory(true)
					// 设置下载的图片是否缓存在SD卡中
					.cacheOnDisc(true)
					// 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(tc.getPublisherphoto(),
					vh.pubPhoto, options);
		} else {
			vh.pubPhoto.setImageResource(sexId);
		}
		vh.publisher.setText(tc.getPublisherName());
		vh.pubTime.setText(tc.getTime());
		vh.content.setText(tc.getContent());
		vh.comment.setText(tc.getComment());
		vh.like.setText(tc.getLike());
		final List<String> pics=tc.getPic();
		// A fresh picture adapter is made on every bind, so a recycled grid shows this row's
		// pictures and not the last row's.
		TopicImageAdapter adapter = new TopicImageAdapter(context);
		adapter.setList(pics);
		vh.list_topic_pic.setAdapter(adapter);
		
		vh.list_topic_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Here position is the tapped picture's index in the grid; it hides the row
				// position of getView.
				Intent intent = new Intent(context, MyAlbumActivity.class);
				Bundle bundle = new Bundle();
				// With a null picture list no "pic" array is put in the bundle, only the index.
				if (pics != null) {
					// Copies the URL list into an array, the form in which it goes into the
					// bundle.
					String[] img = new String[pics.size()];
					for (int i = 0; i < img.length; i++) {
						img[i] = pics.get(i);
					}
					bundle.putStringArray("pic", img);
				}
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}

		});
		vh.del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// buttonClick must have been set with setOnClick first; the position is the row
				// this view showed at its last bind.
				buttonClick.onClick(position);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public TextView publisher, pubTime, comment, like;
		public EllipsizingTextView content;
		public ImageView del;
		public CircleImageView pubPhoto;
		public DisableScrollGridView list_topic_pic;
	}

	/**
	 * Receives the row position whose delete icon was tapped; the receiver can pass it to
	 * removeItem to drop the row.
	 */
	public interface ButtonClick {
		public void onClick(int position);
	}

	public void setOnClick(ButtonClick bc) {
		this.buttonClick = bc;
	}
}
