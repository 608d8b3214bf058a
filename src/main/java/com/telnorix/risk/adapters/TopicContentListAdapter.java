/*
 * Fills a list with topic posts: avatar, name, time, text clipped to three lines, comment and like
 * counts, and up to three pictures. Rows are inflated once and their views are kept in a
 * ViewHolder tag. Each bind sets the picture views back to visible before hiding the unused ones,
 * because recycled rows keep the last item's visibility. Content pictures use the shared options
 * with the pic placeholder, and the avatar uses per-row options with a placeholder chosen by sex.
 * setList swaps in the backing list and addList appends to it.
 */
package com.telnorix.risk.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.view.DynamicHeightImageView;
import com.bravotix.android.common.view.customshapimageview.CircleImageView;
import com.telnorix.risk.R;
import com.telnorix.risk.model.TopicContent;
import com.telnorix.risk.widget.EllipsizingTextView;

import java.util.ArrayList;
import java.util.List;

public class TopicContentListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<TopicContent> list;
	/**
	 * Shared by all content pictures, with pic shown while loading, for an empty URI and on
	 * failure.
	 */
	private DisplayImageOptions options;

	public TopicContentListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		list = new ArrayList<TopicContent>();
		initOptions();
	}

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

	/**
	 * Keeps the caller's list object, so a later addList adds into it.
	 */
	public void setList(List<TopicContent> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void addList(List<TopicContent> list) {
		this.list.addAll(list);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_topiclist, parent,
					false);
			vh = new ViewHolder();
			vh.pubPhoto = (CircleImageView) convertView
					.findViewById(R.id.item_topiclist_photo);
			vh.publisher = (TextView) convertView
					.findViewById(R.id.item_topiclist_name);
			vh.pubTime = (TextView) convertView.findViewById(R.id.item_topiclist_time);
			vh.content = (EllipsizingTextView) convertView.findViewById(R.id.item_topiclist_content);
			// Set once at inflation since every row clips to the same three lines, and recycling
			// keeps it.
			vh.content.setMaxLines(3);
			vh.comment = (TextView) convertView.findViewById(R.id.item_topiclist_comment);
			vh.like = (TextView) convertView.findViewById(R.id.item_topiclist_like);
			vh.contentPic1 = (DynamicHeightImageView) convertView.findViewById(R.id.item_topiclist_image_1);
			// Each picture view gets ratio 1.0 once at inflation, and recycled rows keep it.
			vh.contentPic1.setHeightRatio(1.0);
			vh.contentPic2 = (DynamicHeightImageView) convertView.findViewById(R.id.item_topiclist_image_2);
			vh.contentPic2.setHeightRatio(1.0);
			vh.contentPic3 = (DynamicHeightImageView) convertView.findViewById(R.id.item_topiclist_image_3);
			vh.contentPic3.setHeightRatio(1.0);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		TopicContent topicContent = getItem(position);
		
		// Same rule as the comment rows: nan by default, nv when the sex equals "2".
		int defaultPhoto = R.drawable.nan;
		if (StringUtils.isEquals("2", topicContent.getPublisherSex())) {
			defaultPhoto = R.drawable.nv;
		}
		// Built per row so the placeholder matches this publisher; a null photo sets the default
		// drawable without the loader.
		if (topicContent.getPublisherphoto() != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultPhoto)// 设置图片在下载期间显示的图片
					.showImageForEmptyUri(defaultPhoto)// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(defaultPhoto)// 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			ImageLoader.getInstance().displayImage(
					topicContent.getPublisherphoto(), vh.pubPhoto, options);
		} else {
			vh.pubPhoto.setImageResource(defaultPhoto);
		}
		vh.publisher.setText(topicContent.getPublisherName());
		vh.pubTime.setText(topicContent.getTime());
		vh.content.setText(topicContent.getContent());
		vh.comment.setText(topicContent.getComment());
		vh.like.setText(topicContent.getLike());
		// A recycled row may have hidden some pictures for its last item, so all three are shown
		// again before the count decides.
		vh.contentPic1.setVisibility(View.VISIBLE);
		vh.contentPic2.setVisibility(View.VISIBLE);
		vh.contentPic3.setVisibility(View.VISIBLE);
		List<String> pics = topicContent.getPic();
		// Trace: one URL fills pic1 and hides 2 and 3; two URLs fill 1 and 2 and hide 3; three
		// fill all. A null or empty list hides all three.
		if (pics != null && pics.size() > 0) {
			if (pics.size() == 1) {
				ImageLoader.getInstance().displayImage(pics.get(0),
						vh.contentPic1, options);
				vh.contentPic2.setVisibility(View.GONE);
				vh.contentPic3.setVisibility(View.GONE);
			} else if (pics.size() == 2) {
				ImageLoader.getInstance().displayImage(pics.get(0),
						vh.contentPic1, options);
				ImageLoader.getInstance().displayImage(pics.get(1),
						vh.contentPic2, options);
				vh.contentPic3.setVisibility(View.GONE);
			} else if (pics.size() == 3) {
				ImageLoader.getInstance().displayImage(pics.get(0),
						vh.contentPic1, options);
				ImageLoader.getInstance().displayImage(pics.get(1),
						vh.contentPic2, options);
				ImageLoader.getInstance().displayImage(pics.get(2),
						vh.contentPic3, options);
			}
		} else {
			vh.contentPic1.setVisibility(View.GONE);
			vh.contentPic2.setVisibility(View.GONE);
			vh.contentPic3.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {
		public CircleImageView pubPhoto;
		public TextView publisher;
		public TextView pubTime;
        public EllipsizingTextView content;
        public DynamicHeightImageView contentPic1;
        public DynamicHeightImageView contentPic2;
        public DynamicHeightImageView contentPic3;
        public TextView comment;
        public TextView like;
	}
}
