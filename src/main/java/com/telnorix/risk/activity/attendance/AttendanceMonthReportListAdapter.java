/*
 * Binds each student row of the monthly report to a list item with the student's name and days
 * present, reading straight from the array the report screen passed in. Rows are recycled through
 * a ViewHolder kept in the view tag.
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

public class AttendanceMonthReportListAdapter extends BaseAdapter {
	private Context mContext ;
	private JSONArray data;
	public AttendanceMonthReportListAdapter(Context context, JSONArray ja){
		mContext = context;
		data = ja;
	}
	
	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the position is out of range, since the thrown JSONException is
		// caught.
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
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_attendancemonthreport, parent,false);
			
			vh.tvStudentName = (TextView) convertView.findViewById(R.id.attendancemonthreport_tvStudentName);
			vh.tvDays = (TextView) convertView.findViewById(R.id.attendancemonthreport_tvDays);
			convertView.setTag(vh);
		} else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		try {
			JSONObject jo = data.getJSONObject(position);
			String studentname = jo.getString("STUDENTNAME");
			String days = jo.getString("DAYS");
			// An empty DAYS is shown as zero, so a row with DAYS "" reads 出勤0天 and one with "3"
			// reads 出勤3天.
			if (days.isEmpty()) {
				days = "0";
			}
			vh.tvStudentName.setText(studentname);
			vh.tvDays.setText("出勤" + days + "天");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	

	static class ViewHolder {
	    public TextView tvStudentName;
	    public TextView tvDays;
	}
}
