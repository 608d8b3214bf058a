/*
 * Fills rows from a HiddenDangerModel list with a time heading, an area and project title, a
 * source label, content text and the first photo. The list given to the constructor is kept by
 * reference, so the adapter reads whatever the caller's list holds at each bind. Title text is
 * built in the strtitle field, which every getView call shares. getPositionForSection maps a time
 * string to the first row index holding it.
 */
package com.telnorix.risk.adapters.hiddendanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.util.LogUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.model.hiddendanger.HiddenDangerModel;

import java.util.ArrayList;

public class HiddenDangerAdapter extends BaseAdapter {
	private final String TAG = "newfindingAdapter";
	private final int DEFAULT_PIC = 0;
	
	private LayoutInflater mInflater;
	private String mCurrentTime = "1900-01-01";
	private ArrayList<HiddenDangerModel> mArrayList;
	private String strtitle;
	
	public final class ViewHolder {
		public TextView catalog;
		public TextView title;
		public TextView context;
		public TextView title_from;		
		public RelativeLayout rltime;
		public ImageView hidden_photo;
		public String hid;
	}
	
	/**
	 * Puts mCurrentTime back to the same default it starts with.
	 */
	public void refresh(){
		mCurrentTime = "1900-01-01"; 
	}

	public HiddenDangerAdapter(Context context, ArrayList<HiddenDangerModel> model) {
		mInflater = LayoutInflater.from(context);
		mArrayList = model;
		LogUtils.d("newfindingAdapter:newfindingAdapter");
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_hiddendanger_remove_item, null);
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.rltime = (RelativeLayout) convertView.findViewById(R.id.rl_time);
			holder.hidden_photo = (ImageView) convertView.findViewById(R.id.hidden_photo);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.title_from = (TextView) convertView.findViewById(R.id.title_from);
            holder.context = (TextView) convertView.findViewById(R.id.context);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HiddenDangerModel danger=mArrayList.get(position);
		holder.catalog.setText(danger.mTime);
		
		// A null or empty area name hides the title; otherwise it reads like "[North]".
		if(danger.mAreaName == null || danger.mAreaName.equals(""))
		{
			holder.title.setVisibility(View.GONE);
		}else{
			holder.title.setVisibility(View.VISIBLE);
			// strtitle is a field, not a local, so when the area name is blank the old text from
			// an earlier row carries into this one (the title is hidden then).
			strtitle  = "[" + danger.mAreaName + "]";
			holder.title.setText(strtitle);
		}
		// With no project name only the source label is hidden; the title keeps the area text set
		// above.
		if(danger.mProjName == null || danger.mProjName.equals(""))
		{
			holder.title_from.setVisibility(View.GONE);
		}else{
			// A project name is added to the area's title text.
			strtitle = strtitle + "["+ danger.mProjName + "]";
			holder.title.setText(strtitle);
			holder.title_from.setVisibility(View.VISIBLE);
			holder.title_from.setText("来自 安全检查");
		}
		
		holder.context.setText(danger.mContent);
		// The record's id is stored with the row view, so any code that holds the view can read it
		// from the tag.
		holder.hid=danger.mHid;
		
		int defaultPhoto = R.drawable.pic;
		// Built again on each bind, with one placeholder for loading, an empty URI and failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultPhoto).showImageForEmptyUri(defaultPhoto)
				.showImageOnFail(defaultPhoto).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		try {
			// Made visible first because a recycled row may have been hidden by an earlier
			// failure.
			holder.hidden_photo.setVisibility(View.VISIBLE);
			// A null or empty mHiddenPhoto throws on the [0] access, and the catch hides the photo
			// instead.
			ImageLoader.getInstance().displayImage(danger.mHiddenPhoto[0], holder.hidden_photo, options);
		} catch (Exception e) {
			holder.hidden_photo.setVisibility(View.GONE);
			e.printStackTrace();
		}

		return convertView;
	}
	
	/**
	 * Linear scan that returns the first index whose mTime equals str, or -1 if none matches;
	 * times [X, Y, Y] with str Y give 1.
	 */
	public int getPositionForSection(String str) {
		for (int i = 0; i < mArrayList.size(); i++) {
			String sortStr = mArrayList.get(i).mTime;
			if (sortStr.equals(str))
				return i;
		}
		return -1;
	}
}
