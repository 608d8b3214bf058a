/*
 * Backs a list of manager rows built from a JSON array, leaving out any entry whose USERID equals
 * the signed-in user's id from UserInfo. The constructor builds this filtered copy once, so
 * getCount, getItem and getView all index the copy rather than the caller's array. Each row shows
 * a photo loaded through ImageLoader with a sex-based placeholder, the name, and the USERID value
 * in the phone field.
 */
package com.telnorix.risk.activity.register.teacher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorix.risk.R;
import com.telnorix.risk.utils.PhotoUtils;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerListAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray data;
	private UserInfo userinfo;
	
	public ManagerListAdapter(Context context, JSONArray ja){
		mContext = context;
		userinfo = new UserInfo(mContext);
		data = new JSONArray();
		// An element that is not an object or has no USERID throws JSONException; it is skipped
		// with a logged stack trace, and the rest of the list still loads.
		for (int i = 0; i < ja.length(); i++) {
			try {
				JSONObject jo = ja.getJSONObject(i);
				String userid = jo.getString("USERID");
				if(!userid.equals(userinfo.getUserid())){
					data.put(jo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the position cannot be read as an object.
		JSONObject jo = null;
		try {
			jo = data.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		ViewHolder holder; 
  	  	// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag only
  	  	// when no convertView is passed in.
  	  	if (convertView == null) {
  	  		holder = new ViewHolder();
  	  		convertView = inflater.inflate(R.layout.listitem_manager, parent, false);
  	  		
  	  		holder.imgLeaderPhoto = (ImageView) convertView.findViewById(R.id.imgLeaderPhoto);
  	  		holder.tvLeaderName = (TextView) convertView.findViewById(R.id.tvLeaderName);
  	  		holder.tvLeaderPhone = (TextView) convertView.findViewById(R.id.tvLeaderPhone);
  	  		
  	  		convertView.setTag(holder);
  	  	} else {
  	  		holder = (ViewHolder) convertView.getTag();
  	  	}
  	  	
  	  	// If a key is missing, the catch leaves the row's views as they were, which for a recycled
  	  	// row means the previous item's content.
  	  	try {
			JSONObject jo = data.getJSONObject(position);
			
			String mobile = jo.getString("USERID");
			String name = jo.getString("USERNAME");
			String sex = jo.getString("SEX");
			String photoUrl = jo.getString("PHOTOPATH");
			
			// The placeholder is R.drawable.nv unless SEX is exactly "1", which selects
			// R.drawable.nan.
			int headpic = R.drawable.nv;
			if(sex != null
					&& !sex.equals("")
					&& sex.equals("1")){
				headpic = R.drawable.nan;
			}
			
			// 显示头像
			ImageLoader.getInstance().displayImage(photoUrl, 
					holder.imgLeaderPhoto, 
					PhotoUtils.initDisplayImageOptions(headpic));
			
			holder.tvLeaderName.setText(name);
			holder.tvLeaderPhone.setText(mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * Holds a row's three child views so that findViewById runs only once per inflated row.
	 */
	static class ViewHolder { 
	    public ImageView imgLeaderPhoto;
	    public TextView tvLeaderName;
	    public TextView tvLeaderPhone;
	}

}
