/*
 * Binds each student record of a JSONArray to a list row that shows a name, absence reason, remark
 * and present/absent check buttons, and edits those records in place. Two SparseBooleanArrays,
 * built once from each record's ISATTENDANCE flag, decide which button shows as checked. Row
 * clicks store the row in selectedPosition before opening AttendanceRemarkActivity (request 501)
 * or AbsentActivity (request 600). The hosting activity later calls saveRemark, cancelAbsent or
 * saveAbsent, which apply the returned value to that stored row. The context must be an Activity,
 * because the clicks cast it to start those screens for a result.
 */
package com.telnorix.risk.activity.attendance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceStudentsListAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray data;
	/**
	 * Holds the per-row checked state of the present button; mapAbs holds the absent button, and
	 * each update sets the two to opposite values.
	 */
	private SparseBooleanArray mapAtt;
	private SparseBooleanArray mapAbs;
	/**
	 * Holds the row last tapped. The result methods below rely on it still pointing at the row
	 * whose screen was opened.
	 */
	private int selectedPosition;
	private UserInfo userinfo;

	public AttendanceStudentsListAdapter(Context context, JSONArray ja) {
		mContext = context;
		data = ja;
		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		userinfo=new UserInfo(mContext);
		mapAtt = new SparseBooleanArray();
		mapAbs = new SparseBooleanArray();
		// Every row starts as present and only an explicit "0" turns it absent. A record without
		// ISATTENDANCE keeps the present default, because the exception is caught after those
		// puts.
		for (int i = 0; i < data.length(); i++) {
			mapAtt.put(i, true);
			mapAbs.put(i, false);

			try {
				String isattendance = data.getJSONObject(i).getString("ISATTENDANCE");
				if (isattendance.isEmpty()) {
					mapAtt.put(i, true);
					mapAbs.put(i, false);
				} else if (isattendance.equals("1")) {
					mapAtt.put(i, true);
					mapAbs.put(i, false);
				} else if (isattendance.equals("0")) {
					mapAtt.put(i, false);
					mapAbs.put(i, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public JSONArray getData(){
		return data;
	}

	public void setData(JSONArray ja) {
		data = ja;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jo = null;
		try {
			// Returns null when the row is not a JSON object.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		ViewHolder holder;
		// Rows are recycled through the ViewHolder tag, so every field below is set on each bind
		// to overwrite a reused row's old values.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_attendance, parent, false);
			holder.tvStudentName = (TextView) convertView.findViewById(R.id.attendance_tvStudentName);
			holder.tvAbsentReason = (TextView) convertView.findViewById(R.id.attendance_tvAbsentReason);
			holder.tvRemarkIcon = (TextView) convertView.findViewById(R.id.attendance_tvmark_icon);
			holder.tvRemark = (TextView) convertView.findViewById(R.id.attendance_tvmark);
			holder.btnAttendance = (Button) convertView.findViewById(R.id.attendance_btnAttendance);
			holder.btnAbsent = (Button) convertView.findViewById(R.id.attendance_btnAbsent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			JSONObject jo = data.getJSONObject(position);
			// A record missing any of these keys throws, and binding stops at that point.
			String studentname = jo.getString("STUDENTNAME");
			String reason = jo.getString("REASON");
			final String leaveid = jo.getString("LEAVEID");
			String creator = jo.getString("CREATOR");
			String remark=jo.getString("REMARK");
			// Stamps the current user's key into the record, so the array sent on save carries it.
			jo.put("USERID",new UserInfo(mContext).getPkey());

			holder.tvStudentName.setText(studentname);
			holder.tvAbsentReason.setText(reason);
			// An orange icon means there is no remark yet; a gray one means a remark exists.
			if( StringUtils.isBlank(remark))	{
				holder.tvRemark.setText("");
				holder.tvRemarkIcon.setBackgroundResource(R.drawable.btn_orange);
			}else{	
				holder.tvRemarkIcon.setBackgroundResource(R.drawable.btn_gray);
				holder.tvRemark.setText(remark);
			}
			
			holder.btnAttendance.setOnClickListener(new btnClick(position, 0));
			// The listener reads the remark from this row's holder at click time, so it sends the
			// text shown at that moment, including text stored through saveRemark.
			final ViewHolder holderCopy =holder;
			holder.tvRemarkIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedPosition=position;
					Activity activity = (Activity) mContext;
					Intent intent = new Intent(mContext,AttendanceRemarkActivity.class);
					intent.putExtra("data",holderCopy.tvRemark.getText().toString());
					// The reply comes back through the activity's onActivityResult, which calls
					// saveRemark for selectedPosition.
					activity.startActivityForResult(intent, 501);
				}
			});
			
			if (mapAtt.get(position)) {
				holder.btnAttendance.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.check_on), null, null, null);
			} else {
				holder.btnAttendance.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.check), null, null, null);
			}
			holder.btnAbsent.setOnClickListener(new btnClick(position, 1));
			if (mapAbs.get(position)) {
				holder.btnAbsent.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.check_on),null, null, null);
			} else {					
				holder.btnAbsent.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.check),null, null, null);
			}	
 
			// Post "01" gets rows that can't be changed. Otherwise both buttons are enabled again,
			// which a recycled row needs after an earlier disable.
			if ( userinfo.getPostid().equals("01")) {
				holder.btnAttendance.setEnabled(false);
				holder.btnAbsent.setEnabled(false);
			}	else{
				holder.btnAttendance.setEnabled(true);
				holder.btnAbsent.setEnabled(true);
			}
			
			// A row tied to a leave (non-empty LEAVEID) created by another user can't be switched
			// to present, though its absent button stays usable.
			if(leaveid != null && !leaveid.equals("") && !creator.equals(userinfo.getUserid())){
				holder.btnAttendance.setEnabled(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		public TextView tvStudentName;
		public TextView tvAbsentReason;
		public TextView tvRemark;
		public TextView tvRemarkIcon;
		public Button btnAttendance;
		public Button btnAbsent;
	}

	/**
	 * Handles clicks for one row; type 0 is the present button and type 1 the absent button.
	 */
	class btnClick implements View.OnClickListener {
		private int position;
		private int type;

		public btnClick(int pos, int type) {
			this.position = pos;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			try {
				selectedPosition=position;
				
				JSONObject record = data.getJSONObject(position);
				if (type == 0) {
					// Marking a row present blanks every absence detail, so none is saved with a
					// present record.
					record.put("ISATTENDANCE", "1");
					mapAtt.put(position, true);
					mapAbs.put(position, false);
					record.put("REASON", "");
					record.put("LREASON", "");
					record.put("SYMPTOM", "");
					record.put("ISDOCTOR", "");
					record.put("RESULT", "");
					record.put("HOSPITAL", "");
					record.put("ISINFECTION", "");
					record.put("DEALMETHOD", "");
					record.put("CHECKMETHOD", "");
					record.put("STARTDATETIME", "");
					record.put("ENDDATETIME","");
					record.put("CREATEDATETIME", "");
					notifyDataSetChanged();
				}
				if (type == 1) {
					// The row shows as absent before the details screen opens. The result then
					// either replaces the record (saveAbsent) or reverts it through cancelAbsent
					// when it has no LREASON.
					record.put("ISATTENDANCE", "0");
					mapAtt.put(position, false);
					mapAbs.put(position, true);
					Intent intent = new Intent(mContext, AbsentActivity.class);
					intent.putExtra("info", record.toString());
					((Activity) mContext).startActivityForResult(intent, 600);
				}
				data.put(position, record);
				notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void cancelAbsent() {
		try {
			JSONObject record = data.getJSONObject(selectedPosition);
			// A JSON null LREASON counts as empty. Only a record with an empty LREASON goes back
			// to present; otherwise the absence stays.
			String lreason=record.isNull("LREASON") ? "" : record.getString("LREASON");
			if(lreason == null || lreason.equals("")){
				record.put("ISATTENDANCE", "1");
				mapAtt.put(selectedPosition, true);	
				mapAbs.put(selectedPosition, false);
				record.put("REASON", "");
				this.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void saveAbsent(String value) {
		try {
			// The whole record is replaced by the one AbsentActivity returned, and the check state
			// set when the absent button was tapped stays as it is. Invalid JSON is logged and
			// leaves the row unchanged.
			JSONObject record = new JSONObject(value);		
			data.put(selectedPosition, record);
			this.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void saveRemark(String value) {
		try {
			// Edits the stored row's record in place; the next bind shows the text and turns the
			// icon gray.
			JSONObject record = data.getJSONObject(selectedPosition);
			record.put("REMARK", value);
			this.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
