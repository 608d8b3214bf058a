/*
 * Shows FileHelper entries as thumbnails read from their local files, each with a delete button.
 * updateItem sets upload states, and these decide for each row whether the error image appears and
 * whether delete is offered. Tapping delete removes the item and then calls the BtnClickListener,
 * which must be set first.
 */
package com.telnorix.risk.adapters.hiddendanger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.model.FileHelper;

import java.util.ArrayList;
import java.util.List;

public class PublishImageAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<FileHelper> list;


	public PublishImageAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		list = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void addItem(FileHelper fileHelper) {
		list.add(fileHelper);
		notifyDataSetChanged();
	}

	/**
	 * List.remove(Object) drops only the first element equal to fileHelper, and does nothing if
	 * none matches.
	 */
	public void removeItem(FileHelper fileHelper) {
		list.remove(fileHelper);
		notifyDataSetChanged();
	}

	/**
	 * Returns the backing list itself, so changes made through it skip notifyDataSetChanged.
	 */
	public List<FileHelper> getList() {
		return list;
	}

	/**
	 * Every item with a matching id gets the state, not just the first, and one redraw follows the
	 * loop.
	 */
	public void updateItem(String id, int state) {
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
			convertView = mLayoutInflater.inflate(R.layout.item_dangerpublish_image, parent, false);
			vh = new ViewHolder();
			vh.imageView = (ImageView) convertView.findViewById(R.id.item_publish_image);
			vh.button = (ImageView) convertView.findViewById(R.id.item_publish_del);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		final FileHelper file = getItem(position);


		//上传状态为2时显示上传失败图片
		if (file.getUploadState() == 2) {
			// State 2 shows a fixed error image in place of the file.
			vh.imageView.setImageResource(R.drawable.up_error);
		}else {
			ImageLoader.getInstance().displayImage("file://"+file.getFile().getAbsolutePath(), vh.imageView);
		}
		//上传状态为0时隐藏删除按钮
		if (file.getUploadState() == 0) {
			// State 0 hides delete; any other state, 2 included, shows it.
			vh.button.setVisibility(View.GONE);
		}else {
			vh.button.setVisibility(View.VISIBLE);
		}

		vh.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removal comes before listener.click, so the listener already sees the list
				// without this item.
				removeItem(file);
				listener.click();
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		ImageView button;
	}

	private BtnClickListener listener;

	public void setBtnClickListener(BtnClickListener listener) {
		this.listener = listener;
	}

	public interface BtnClickListener {
		void click();
	}
}
