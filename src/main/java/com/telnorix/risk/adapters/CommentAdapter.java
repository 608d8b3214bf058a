/*
 * Feeds a list view with comment rows and keeps each row's child views in a ViewHolder tag, so
 * recycled rows skip the view lookups. Binding a row loads the commenter's avatar through
 * ImageLoader with a placeholder chosen by sex, and sets a role badge, the name, a relative time
 * and the content, prefixed by the reply target when there is one. The state flag is fixed at
 * construction and, when false, hides the reply button. A tap on the reply button reports the row
 * position to the listener given to setBtnClickListener. setList swaps in a new backing list and
 * addList appends to it, and both redraw.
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
import com.bravotix.android.common.view.customshapimageview.CircleImageView;
import com.telnorix.risk.R;
import com.telnorix.risk.model.CommentInfo;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts empty, so getCount is 0 until setList or addList runs; setList stores the caller's
	 * list object itself, and later addList calls add into that same object.
	 */
	private List<CommentInfo> data;
	private BtnClickListener listener;
	private DisplayImageOptions options;
	/**
	 * Read only when a row is inflated, which is enough because nothing changes it after
	 * construction.
	 */
	private boolean state;

	public CommentAdapter(Context context, boolean state) {
		mLayoutInflater = LayoutInflater.from(context);
		data = new ArrayList<CommentInfo>();
		this.state = state;
		initOptions();
	}

	/**
	 * RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and the pic drawable covers
	 * loading, an empty URI and failure.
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
		return data.size();
	}

	@Override
	public CommentInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position; nothing else in the adapter identifies a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Only a view with no recycled row is inflated and looked up; a recycled one brings its
		// holder back through the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_classring_detail,
					parent, false);
			vh = new ViewHolder();
			vh.pubPhoto = (CircleImageView) convertView
					.findViewById(R.id.item_comment_photo);
			vh.publisher = (TextView) convertView.findViewById(R.id.item_comment_name);
			vh.pubTime = (TextView) convertView.findViewById(R.id.item_comment_time);
			vh.content = (TextView) convertView.findViewById(R.id.item_comment_content);
			vh.pubType = (TextView) convertView.findViewById(R.id.item_comment_type);
			vh.reply = (TextView) convertView.findViewById(R.id.item_comment_reply);
			// Hiding happens at inflation only, and recycled rows keep it because state cannot
			// change afterwards.
			if (!state) {
				vh.reply.setVisibility(View.GONE);
			}
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		CommentInfo commentPersonInfo = getItem(position);
		// The placeholder is nan unless the sex equals "2", in which case it is nv; for example
		// "1" keeps nan.
		int defaultPhoto = R.drawable.nan;
		if (StringUtils.isEquals("2", commentPersonInfo.getCommentPersonSex())) {// 女
			defaultPhoto = R.drawable.nv;
		}
		// Options are rebuilt for each row so that loading, empty and failed avatars show the
		// sex-matched placeholder; a null logo skips the loader and sets that drawable directly.
		if (commentPersonInfo.getCommentPersonLogo() != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultPhoto)// 设置图片在下载期间显示的图片
					.showImageForEmptyUri(defaultPhoto)// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(defaultPhoto)// 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			ImageLoader.getInstance().displayImage(
					commentPersonInfo.getCommentPersonLogo(), vh.pubPhoto, options);
		} else {
			vh.pubPhoto.setImageResource(defaultPhoto);
		}
		// "1" gets the teacher badge and any other value falls through to the parent badge.
		if (StringUtils.isEquals("1", commentPersonInfo.getCommentPersonProperty())) {// 老师
			vh.pubType.setBackgroundResource(R.drawable.role_teacher);
			vh.pubType.setText("老师");
		} else {// 家长
			vh.pubType.setBackgroundResource(R.drawable.role_parent);
			vh.pubType.setText("家长");
		}
		vh.publisher.setText(commentPersonInfo.getCommentPersonName());
		// Fully qualified because the imported StringUtils is the common one, and friendly_time
		// lives in the app's own StringUtils.
		vh.pubTime
				.setText(com.telnorix.risk.utils.StringUtils
						.friendly_time(commentPersonInfo.getCommentPersonReplaytime()));
		// Example: reply name "X" and content "ok" give "回复  X :  ok"; a blank reply name leaves
		// the content alone.
		String reply = "";
		if (!StringUtils.isBlank(commentPersonInfo.getCommentReplayName()))
			reply = "回复  " + commentPersonInfo.getCommentReplayName() + " :  ";
		vh.content.setText(reply + commentPersonInfo.getCommentContent());

		// Set again on every bind because a recycled row may now show another position;
		// setBtnClickListener must be called before any tap, since the click calls the listener
		// directly.
		vh.reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.click(position);
			}
		});

		return convertView;
	}

	public void setBtnClickListener(BtnClickListener listener) {
		this.listener = listener;
	}

	public void setList(List<CommentInfo> commentPersonList) {
		this.data = commentPersonList;
		notifyDataSetChanged();
	}

	public void addList(List<CommentInfo> commentPersonList) {
		this.data.addAll(commentPersonList);
		notifyDataSetChanged();
	}

	/**
	 * Holds the child views found once per inflated row.
	 */
	public class ViewHolder {
		public CircleImageView pubPhoto;
		public TextView publisher;
		public TextView pubType;
		public TextView pubTime;
		public TextView reply;
		public TextView content;
	}

	/**
	 * Receives the tapped row's position, which the caller can pass to getItem.
	 */
	public interface BtnClickListener {
		void click(int position);
	}
}
