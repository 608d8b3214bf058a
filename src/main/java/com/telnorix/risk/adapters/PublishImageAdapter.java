/*
 * Shows the files picked for publishing as thumbnails, each with a delete button, and keeps them
 * in one list that addItem, removeItem and updateItem change before redrawing. The upload state
 * drives each row: 2 swaps the thumbnail for an error image and 0 hides the delete button.
 * Pressing delete drops that entry, then tells the listener.
 */
package com.telnorix.risk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.util.LogUtils;
import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.model.FileHelper;

import java.util.ArrayList;
import java.util.List;

public class PublishImageAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<FileHelper> list;
	private BtnClickListener listener;

	public PublishImageAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		list = new ArrayList<FileHelper>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void addItem(FileHelper file) {
		list.add(file);
		notifyDataSetChanged();
	}

	public void removeItem(FileHelper fileHelper) {
		// List.remove(Object) drops only the first equal entry; if none matches, the list stays as
		// it was but the view is still redrawn.
		list.remove(fileHelper);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so changes the caller makes here reach getView without a
	 * notifyDataSetChanged.
	 */
	public List<FileHelper> getList() {
		return list;
	}

	/**
	 * @param id
	 *            文件ID
	 * @param state
	 *            上传状态（0不显示删除按钮，2失败）
	 */
	public void updateItem(String id, int state) {
		// The loop does not stop at the first match, so every entry sharing the id gets the new
		// state before a single redraw.
		for (int i = 0; i < list.size(); i++) {
			FileHelper fileHelper = list.get(i);
			if (StringUtils.isEquals(fileHelper.getId(), id)) {
				fileHelper.setUploadState(state);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public FileHelper getItem(int position) {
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
			convertView = mLayoutInflater.inflate(R.layout.item_publish_image,
					parent, false);
			vh = new ViewHolder();
			vh.imageView = (ImageView) convertView
					.findViewById(R.id.item_publish_image);
			vh.button = (ImageView) convertView
					.findViewById(R.id.item_publish_del);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final FileHelper file = getItem(position);
		LogUtils.d("文件数==" + list.size() + "文件" + position + "=="
				+ file.getFile().getName() + ",文件状态==" + file.getUploadState());
		if (file.getUploadState() == 2) {
			vh.imageView.setImageResource(R.drawable.up_error);
		} else {
			ImageLoader.getInstance().displayImage(
					"file://" + file.getFile().getAbsolutePath(), vh.imageView);
		}

		// Only 0 hides the button; every other value, 2 included, shows it.
		if (file.getUploadState() == 0) {// 不显示
			vh.button.setVisibility(View.GONE);
		} else {// 可点击
			vh.button.setVisibility(View.VISIBLE);
		}

		// The captured entry, not the position, is removed, so a shifted list still drops the
		// right file; removal happens before listener.click, so the listener sees the shorter
		// list.
		vh.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeItem(file);
				listener.click();
			}
		});

		return convertView;
	}

	public void setBtnClickListener(BtnClickListener listener) {
		this.listener = listener;
	}

	public interface BtnClickListener {
		void click();
	}

	class ViewHolder {
		ImageView imageView;
		ImageView button;

	}
}
