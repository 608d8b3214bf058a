/*
 * Feeds an expandable list from a list of lists of JSON records: each outer list is a group whose
 * header shows a class-type name, and each inner record is one class row with its attendance for
 * the day. Group and child positions index straight into the nested list, and ids are just those
 * positions, so they do not stay stable when the data changes. Views are inflated fresh on every
 * call, and a parse failure only prints a stack trace, leaving the row partly filled.
 */
package com.telnorix.risk.activity.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.telnorix.risk.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassAttendanceExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Outer index is the group position and inner index the child position; the list is kept as
	 * passed in.
	 */
	private List<List<JSONObject>> data;
	
	public ClassAttendanceExpandableListAdapter(Context con,List<List<JSONObject>> data) {
		this.context = con;
		this.data = data;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View child = inflater.inflate(R.layout.elvclassattendance_children, parent, false);
		TextView tvClassName = (TextView) child.findViewById(R.id.elvclassattendance_tvClassName);
		TextView tvAttendance = (TextView) child.findViewById(R.id.elvclassattendance_tvAttendance);
		TextView tvRatio = (TextView) child.findViewById(R.id.elvclassattendance_tvRatio);
		try {
			JSONObject jo = data.get(groupPosition).get(childPosition);
			if(jo != null) {
				String className = jo.getString("CLASSNAME");
				String aid = jo.getString("AID");
				String att = jo.getString("ATT");
				String abs = jo.getString("ABS");
				String ratio = jo.getString("RATIO");
				tvClassName.setText(className);
				// With an empty AID the day has no record, so the default message stays and the
				// ratio view keeps its layout text; only a non-empty AID shows the present and
				// absent counts and the ratio.
				String info = "当日无考勤记录";
				if(aid != null && !aid.isEmpty()) {
					info = "出勤"+att+"人  缺勤"+abs+"人";
					tvRatio.setText("出勤率："+ratio);
				}
				tvAttendance.setText(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return child;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return data.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View group = inflater.inflate(R.layout.elvclassattendance_groups, parent, false);
		TextView tv = (TextView) group.findViewById(R.id.elvclassattendance_tvClassTypeName);
		try {
			// The header text comes from the first record of the group, through its CLASSTYPE
			// field.
			JSONObject jo = data.get(groupPosition).get(0);
			if(jo != null) {
				String classType = jo.getString("CLASSTYPE");
				String classTypeName = getClassTypeName(classType);
				tv.setText(classTypeName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return group;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Maps the class-type codes "0" to "4" to their grade names; any other code yields an empty
	 * string, which leaves the header blank.
	 */
	private String getClassTypeName(String classType) {
		String classTypeName = "";
		if(classType.equals("0")) {
			classTypeName = "托班";
		}else if(classType.equals("1")) {
			classTypeName = "小班";
		}else if(classType.equals("2")) {
			classTypeName = "中班";
		}else if(classType.equals("3")) {
			classTypeName = "大班";
		}else if(classType.equals("4")) {
			classTypeName = "学前班";
		}
		return classTypeName;
	}
}
