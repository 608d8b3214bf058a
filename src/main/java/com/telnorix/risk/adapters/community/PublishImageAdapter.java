/*
 * Shows a grid of picked local image files followed by an extra add cell, up to nine cells in
 * total. Each file cell shows the image from disk or an error picture, depending on its upload
 * state. The file cell's delete button removes that file from the list directly. The add cell
 * forwards taps to the registered listener, which must be set before it is tapped.
 */
package com.telnorix.risk.adapters.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.view.DynamicHeightImageView;
import com.telnorix.risk.R;
import com.telnorix.risk.model.FileHelper;
import com.telnorix.risk.utils.PhotoUtils;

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
		// Adds one cell for the add button while there are fewer than nine files. For example,
		// three files give four cells, and nine files give nine cells with no add cell.
		return list.size() < 9 ? list.size() + 1 : 9;
	}

	public void addItem(FileHelper file) {
		list.add(file);
		notifyDataSetChanged();
	}

	public void removeItem(FileHelper fileHelper) {
		// Removes the first element equal to the given file; if none matches, the list stays the
		// same but is still refreshed.
		list.remove(fileHelper);
		notifyDataSetChanged();
	}

	public List<FileHelper> getList() {
		// Returns the adapter's own list, so callers see its current files directly.
		return list;
	}

	public void updateItem(String id, int state) {
		for (int i = 0; i < list.size(); i++) {
			FileHelper fileHelper = list.get(i);
			// Every file with a matching id is updated, not just the first.
			if (StringUtils.isEquals(fileHelper.getId(), id))
				fileHelper.setUploadState(state);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_publish_image,
					parent, false);
			vh = new ViewHolder();
			vh.imageView = (DynamicHeightImageView) convertView
					.findViewById(R.id.item_publish_image);
			vh.button = (ImageView) convertView
					.findViewById(R.id.item_publish_del);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Clears whatever image the recycled view held before the new one is set or loaded.
		vh.imageView.setImageResource(0);
		// True only for the extra add cell. That cell exists when the count exceeds the file count
		// and sits at index list.size(); for example, index three of four cells.
		if (list.size() != getCount() && position == list.size()) {
			vh.button.setVisibility(View.GONE);
			vh.imageView.setImageResource(R.drawable.btn_add);
			vh.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.click();
				}
			});
		} else {
			final FileHelper file = getItem(position);
			// Upload state 2 shows the error picture instead of loading the file.
			if (file.getUploadState() == 2)
				vh.imageView.setImageResource(R.drawable.up_error);
			else
				ImageLoader.getInstance().displayImage(
						"file://" + file.getFile().getAbsolutePath(),
						vh.imageView,
						PhotoUtils.initDisplayImageOptions(R.drawable.pic));
			// State 0 hides the delete button; any other state shows it.
			if (file.getUploadState() == 0)
				vh.button.setVisibility(View.GONE);
			else
				vh.button.setVisibility(View.VISIBLE);
			// Drops the add handler that a recycled add cell may still carry.
			vh.imageView.setOnClickListener(null);
			vh.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeItem(file);
				}
			});
		}
		return convertView;
	}

	public interface BtnClickListener {
		void click();
	}

	public void setBtnClickListener(BtnClickListener listener) {
		this.listener = listener;
	}

	class ViewHolder {
		DynamicHeightImageView imageView;
		ImageView button;

	}
}
