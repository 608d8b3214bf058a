/*
 * Binds DangerBean records to list rows showing a time, a coloured type label, an optional area
 * and project line, content text and the first photo. setList swaps the backing list, addList
 * appends to it and removeItem deletes by index; each ends with notifyDataSetChanged. Rows are
 * recycled through a ViewHolder kept as the view's tag, so every bind sets visibility in each
 * branch to undo what an earlier row left.
 */
package com.telnorix.risk.adapters.hiddendanger;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.model.hiddendanger.DangerBean;
import com.telnorix.risk.utils.PhotoUtils;

import java.util.ArrayList;
import java.util.List;

public class DangerListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<DangerBean> list;
	private DisplayImageOptions options;


	public DangerListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		list = new ArrayList<DangerBean>();

		initOptions();
	}


	private void initOptions() {
		options = PhotoUtils.initDisplayImageOptions(R.drawable.pic);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * The passed list becomes the backing list, so a later addList appends into the caller's list.
	 */
	public void setList(List<DangerBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void addList(List<DangerBean> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * The index must be in 0..size-1 or List.remove throws.
	 */
	public void removeItem(int which) {
		list.remove(which);
		notifyDataSetChanged();
	}

	@Override
	public DangerBean getItem(int position) {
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
			convertView = mLayoutInflater.inflate(R.layout.listitem_hdanger, parent, false);

			vh = new ViewHolder();
			vh.tvTime = (TextView) convertView.findViewById(R.id.hdangercount_tvFindTime);
			vh.tvState = (TextView) convertView.findViewById(R.id.hdangercount_tvState);
			vh.tvCheckArea = (TextView) convertView.findViewById(R.id.hdangercount_tvCheckArea);
			vh.tvContent = (TextView) convertView.findViewById(R.id.hdangercount_tvContent);
			vh.ivImg = (ImageView) convertView.findViewById(R.id.hdangercount_ivImg);

			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}

		DangerBean dangerBean = getItem(position);

		vh.tvTime.setText(dangerBean.getTime());
		vh.tvState.setText(dangerBean.getHtypename());

		// Types "-1" and "0" each get their own background colour; any other type hides the label
		// with INVISIBLE, which keeps its space so the row layout does not shift.
		if(dangerBean.getHtype().equals("-1")){
			vh.tvState.setBackgroundColor(Color.parseColor("#01b6d3"));
			vh.tvState.setVisibility(View.VISIBLE);
		}else if (dangerBean.getHtype().equals("0")) {
			vh.tvState.setBackgroundColor(Color.parseColor("#ff5a34"));
			vh.tvState.setVisibility(View.VISIBLE);
		}else {
			vh.tvState.setVisibility(View.INVISIBLE);
		}

		//检查区域
		if (!StringUtils.isBlank(dangerBean.getSource())){
			// The line appears only when source is non-blank, yet its text uses the area and
			// project names: area "A" and project "P" give "[A][P]".
			vh.tvCheckArea.setText("["+dangerBean.getAreaname()+"]"+"["+dangerBean.getProname()+"]");
			vh.tvCheckArea.setVisibility(View.VISIBLE);
		}else {
			vh.tvCheckArea.setVisibility(View.GONE);
		}

		vh.tvContent.setText(dangerBean.getHcontent());

		//显示第一张图片，没有图片时隐藏
		if (dangerBean.getFilepath()==null
				|| dangerBean.getFilepath().length == 0
				||StringUtils.isBlank(dangerBean.getFilepath()[0])
				) {
			// A null array, an empty array or a blank first path all land here; INVISIBLE rather
			// than GONE keeps the image slot's width.
			vh.ivImg.setVisibility(View.INVISIBLE);
		}else {
			// Only the first path is loaded, with the placeholder options built once in
			// initOptions.
			ImageLoader.getInstance().displayImage(dangerBean.getFilepath()[0], vh.ivImg, options);
			vh.ivImg.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView tvTime;
		public TextView tvState;
		public TextView tvCheckArea;
		public TextView tvContent;
		public ImageView ivImg;
	}

}
