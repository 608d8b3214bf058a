/*
 * Lists a student's absence and remarked attendance records from a JSON array, one row per element
 * in array order, showing the month and day, the reason, and a remark line when one exists. Rows
 * reuse recycled views through a ViewHolder kept in the view's tag.
 */
package com.telnorix.risk.activity.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentAttendanceListAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray data;
	
	public StudentAttendanceListAdapter(Context context,JSONArray ja) {
		mContext = context;
		data = ja;
	}
	
	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the element at this position is not a JSON object.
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
		ViewHolder holder;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_studentattendance, parent, false);
			
			holder.tvDate = (TextView)convertView.findViewById(R.id.studentattendance_tvDate);
			holder.tvMark = (TextView)convertView.findViewById(R.id.studentattendance_tvmark);
			holder.tvReason = (TextView) convertView.findViewById(R.id.studentattendance_tvReason);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		try {
			JSONObject jo = data.getJSONObject(position);
			// ATTDATETIME is split on dashes, and its second and third parts form the month-day
			// label, so the value needs at least three parts.
			String[] date = jo.getString("ATTDATETIME").split("-");
			String reason = jo.getString("REASON");
			
			holder.tvDate.setText(date[1]+"月"+date[2]+"日");
			String remark = jo.getString("REMARK");
			// The remark line is hidden for a blank remark and shown again otherwise, which
			// matters because a recycled row keeps the previous row's visibility.
			if(StringUtils.isBlank(remark)) {
				holder.tvMark.setVisibility(View.GONE);
			} else {
				holder.tvMark.setVisibility(View.VISIBLE);
				holder.tvMark.setText("备注："+remark);
			}
			holder.tvReason.setText(reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	static class ViewHolder {
		public TextView tvDate,tvMark,tvReason;
	}
	
}
