/*
 * Binds each attendance-day JSON row to a list item showing the day, the weekday, the attendance
 * state and, for recorded days, a total. It reads directly from the array it was given, so edits
 * the owning screen makes to that array appear after notifyDataSetChanged. Rows are recycled
 * through a ViewHolder stored in the view tag.
 */
package com.telnorix.risk.activity.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnorix.risk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceDateListAdapter extends BaseAdapter {
	private Context mContext ;
	private JSONArray data;
	public AttendanceDateListAdapter(Context context, JSONArray ja){
		mContext = context;
		data = ja;
	}
	
	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the array makes getJSONObject throw, which is caught, so null is
		// returned.
		JSONObject jsonObject = null;
		try {
			jsonObject = data.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// New rows are inflated and their four text views cached once; recycled rows reuse the
		// cached holder.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_attendancedatelist, parent,false);
			
			vh.tvDate = (TextView) convertView.findViewById(R.id.attendancedatelist_tvDate);
			vh.tvWeek = (TextView) convertView.findViewById(R.id.attendancedatelist_tvWeek);
			vh.tvTotal = (TextView) convertView.findViewById(R.id.attendancedatelist_tvTotal);
			vh.tvState = (TextView) convertView.findViewById(R.id.attendancedatelist_tvState);
	        
			convertView.setTag(vh);
		} else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		try {
			JSONObject jo = data.getJSONObject(position);
			String date = jo.getString("O_DATE");
			String week = jo.getString("O_WEEK");
			String aid = jo.getString("AID");
			String total = jo.getString("TOTAL");
			// Drops the first five characters and turns the first remaining dash into 月, so a
			// value shaped YYYY-MM-DD shows as MM月DD日.
			vh.tvDate.setText(date.substring(5).replaceFirst("-", "月") + "日");
			vh.tvWeek.setText(week);
			// An empty AID means the day has no record, so the total is hidden and the sign icon
			// shown. Both branches set every field because a recycled row still carries the
			// previous row's state.
			if (aid.isEmpty()) {
				vh.tvTotal.setVisibility(View.GONE);
				vh.tvTotal.setText("");
				vh.tvState.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ico_sign), null, null, null);
				vh.tvState.setText("未考勤");
			} else {
				vh.tvTotal.setVisibility(View.VISIBLE);
				vh.tvTotal.setText(total);
				vh.tvState.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				vh.tvState.setText("已考勤");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	

	static class ViewHolder {
	    public TextView tvDate;
	    public TextView tvWeek;
	    public TextView tvTotal;
	    public TextView tvState;
	}
}
