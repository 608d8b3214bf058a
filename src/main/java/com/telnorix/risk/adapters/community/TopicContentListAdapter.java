/*
 * Binds topic posts into list rows. Each row shows the publisher's avatar, name and time, the text
 * trimmed to three lines, comment and like counts, and a grid of attached pictures. Each bind
 * gives the row a new picture adapter for that post's pictures. Tapping a picture opens
 * MyAlbumActivity with all of the post's picture URLs and the tapped index. Delete is offered in
 * class-circle mode or on the current user's own posts. Deleting asks for confirmation and then
 * hands the row position to the registered listener, which must be set beforehand; the list only
 * changes when removeItem is called.
 */
package com.telnorix.risk.adapters.community;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.view.DisableScrollGridView;
import com.bravotix.android.common.view.customshapimageview.CircleImageView;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.community.MyAlbumActivity;
import com.telnorix.risk.model.TopicContent;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.widget.EllipsizingTextView;

import java.util.ArrayList;
import java.util.List;

public class TopicContentListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;

	private List<TopicContent> list;
	private Context context;
	/**
	 * Stays false until setIsClassCircle is called. It is only read in getView, so a change shows
	 * on the next bind.
	 */
	private boolean isClassCircle;
	private DisplayImageOptions options;
	private BtnClickListener listener;

	public TopicContentListAdapter(Context mcontext) {
		context = mcontext;
		mLayoutInflater = LayoutInflater.from(mcontext);
		list = new ArrayList<TopicContent>();
		initOptions();
	}

	private void initOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic)
				.showImageForEmptyUri(R.drawable.pic)
				.showImageOnFail(R.drawable.pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public class ViewHolder {
		public CircleImageView pubPhoto;
		public TextView publisher;
		public TextView pubTime;
		public EllipsizingTextView content;
		public TextView comment;
		public TextView like;
		public TextView del;
		public DisableScrollGridView list_topic_pic;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void setList(List<TopicContent> topicContents) {
		// The caller's list is kept as is, so addList and removeItem later change that same list.
		list = topicContents;
		notifyDataSetChanged();
	}

	public void addList(List<TopicContent> topicContents) {
		list.addAll(topicContents);
		notifyDataSetChanged();
	}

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
		// The id is the position, so it shifts when earlier posts are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_topiclist,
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
			// Set once when the row is inflated; recycled rows keep the three-line limit.
			vh.content.setMaxLines(3);
			vh.comment = (TextView) convertView
					.findViewById(R.id.item_topiclist_comment);
			vh.like = (TextView) convertView
					.findViewById(R.id.item_topiclist_like);
			vh.list_topic_pic = (DisableScrollGridView) convertView
					.findViewById(R.id.list_topic_pic);
			vh.del = (TextView) convertView
					.findViewById(R.id.list_topic_del);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final TopicContent topicContent = getItem(position);
		// "1" in the publisher sex field selects the nan placeholder; any other value, including
		// null, selects nv.
		int defaultPhoto=R.drawable.nv;
		if(StringUtils.isEquals("1", topicContent.getPublisherSex())){
			defaultPhoto=R.drawable.nan;
		}
		// 设置发表人头像
		if (topicContent.getPublisherphoto() != null) {
			// A per-row option set, so loading, empty and failed avatars all show the chosen
			// placeholder.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultPhoto)
					.showImageForEmptyUri(defaultPhoto)
					.showImageOnFail(defaultPhoto).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(
					topicContent.getPublisherphoto(), vh.pubPhoto, options);
		} else
			vh.pubPhoto.setImageResource(defaultPhoto);
		final List<String> pics = topicContent.getPic();
		vh.publisher.setText(topicContent.getPublisherName());
		vh.pubTime.setText(topicContent.getTime());
		vh.content.setText(topicContent.getContent());
		vh.comment.setText(topicContent.getComment());
		vh.like.setText(topicContent.getLike());
		// Because a fresh adapter is made on each bind, a recycled row never shows the previous
		// post's pictures.
		TopicImageAdapter topicImageAdapter = new TopicImageAdapter(context);
		topicImageAdapter.setList(pics);
		vh.list_topic_pic.setAdapter(topicImageAdapter);
		vh.list_topic_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, MyAlbumActivity.class);
				Bundle bundle = new Bundle();
				// With no picture list, the bundle carries only the position and no "pic" array.
				if (pics != null) {
					// Copies the URLs into an array so they can go into the bundle; for example,
					// three pictures give a three-element array.
					String[] pic = new String[pics.size()];
					for (int i = 0; i < pic.length; i++) {
						pic[i] = pics.get(i);
					}
					bundle.putStringArray("pic", pic);
				}
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// Compares the post's publisher with the signed-in user's key. The else branch matters for
		// recycled rows that showed the button before.
		if(isClassCircle||StringUtils.isEquals(getItem(position).getPublisher(),new UserInfo(context).getPkey())){
			vh.del.setVisibility(View.VISIBLE);
		} else {
			vh.del.setVisibility(View.GONE);
		}
		// Attached even when the button is hidden, so a click always carries this row's current
		// position.
		vh.del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toDel(position);
			}
		});
		return convertView;
	}

	/**
	 * Confirming hands the position to the listener without changing the list; cancelling just
	 * closes the dialog.
	 */
	protected void toDel(final int position) {
		new AlertDialog.Builder(context)
        .setMessage("确定要删除这条话题？")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              listener.del(position);
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
		
	}
	public void setIsClassCircle(boolean is){
		this.isClassCircle=is;
	}
	public void setBtnClickListener(BtnClickListener listener) {
		this.listener = listener;
	}
	public interface BtnClickListener {
		void del(int position);
	}
}
