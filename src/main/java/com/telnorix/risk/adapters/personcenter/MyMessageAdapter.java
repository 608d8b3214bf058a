/*
 * Groups a JSON array of messages by their TIME field into an expandable list. Each time becomes a
 * group header, and each message's CONTENT becomes a child row under it. The constructor parses
 * the string once into two parallel lists, timeList for the headers and contentList for each
 * header's children, and keeps the parsed array. removeItem edits both lists and the array
 * together, so the positions the list view uses and the array it hands back stay in step.
 */
package com.telnorix.risk.adapters.personcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.telnorix.risk.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyMessageAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Group headers; index i here matches index i in contentList, and the two must be added and
	 * removed together.
	 */
	private List<String> timeList;
	/**
	 * Each child pairs the entry's ID as name with its CONTENT as value; the ID drives removeItem
	 * and the value is what the row shows.
	 */
	private List<List<BasicNameValuePair>> contentList;
	private JSONArray array;

	public MyMessageAdapter(Context context, String dataList) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		timeList = new ArrayList<String>();
		contentList = new ArrayList<List<BasicNameValuePair>>();
		parseData(dataList);
	}

	/**
	 * If parsing throws, the exception is dropped and the lists keep whatever was added before it,
	 * so a bad string gives an empty or partial list instead of a crash.
	 */
	private void parseData(String dataList) {
		try {
			array = new JSONArray(dataList);
			// A time is added only when it differs from the last one added, so consecutive runs
			// form groups: TIME values A, A, B, A give headers A, B, A.
			for (int i = 0; i < array.length(); i++) {
				String time = array.optJSONObject(i).optString("TIME");
				if (timeList.size() == 0) {
					timeList.add(time);
				} else {
					if (!time.equals(timeList.get(timeList.size() - 1))) {
						timeList.add(time);
					}
				}
			}
			// k stays 0, so each group scans the whole array and takes every entry whose TIME
			// equals its header, wherever it sits: for A, A, B, A both A headers get entries 0, 1
			// and 3.
			int k = 0;
			for (int i = 0; i < timeList.size(); i++) {
				List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
				for (int j = k; j < array.length(); j++) {
					JSONObject jsonObject = array.optJSONObject(j);
					String time = jsonObject.optString("TIME");
					if (time.equals(timeList.get(i))) {
						list.add(new BasicNameValuePair(jsonObject
								.optString("ID"), jsonObject
								.optString("CONTENT")));
					}
				}
				contentList.add(list);
			}

		} catch (Exception e) {

		}
	}

	/*
	 * 删除某个数据
	 */
	public JSONArray removeItem(int groupPosition, int childPosition) {
		// Removes the child from the view model first. A group left with no children is dropped, so
		// later group indexes shift down by one.
		BasicNameValuePair nvp = contentList.get(groupPosition).remove(childPosition);
		if (contentList.get(groupPosition).size() == 0) {
			timeList.remove(groupPosition);
			contentList.remove(groupPosition);
		}
		notifyDataSetChanged();
		JSONArray ja = new JSONArray();
		// Builds a new array without every entry whose ID matches the removed child. It becomes the
		// adapter's own array, so the next removal starts from what remains.
		for (int k = 0; k < array.length(); k++) {
			if (!nvp.getName().equals(array.optJSONObject(k).optString("ID"))) {
				ja.put(array.optJSONObject(k));
			}
		}
		array = ja;
		return ja;
	}

	@Override
	public int getGroupCount() {
		return timeList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return contentList.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return timeList.get(groupPosition);
	}

	@Override
	public BasicNameValuePair getChild(int groupPosition, int childPosition) {
		return contentList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, which shift when removeItem drops a child or a whole group, so they
	 * are reported as not stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		// Inflates and caches the header view only when no recycled view is offered; a recycled
		// one already carries its holder as its tag.
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater
					.inflate(R.layout.item_mymessagedetail_time, null);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_mymessage_detail_time);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.time.setText(getGroup(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		BasicNameValuePair nvp = getChild(groupPosition, childPosition);
		ChildViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ChildViewHolder) convertView.getTag();
		} else {
			viewHolder = new ChildViewHolder();
			convertView = inflater.inflate(
					R.layout.item_mymessagedetail_content, null);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.tv_mymessage_detail_content);
			convertView.setTag(viewHolder);
		}
		// Only the CONTENT value is shown; the ID stays in the pair so removeItem can match it
		// against the array.
		viewHolder.content.setText(nvp.getValue());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupViewHolder {
		private TextView time;

	}

	private class ChildViewHolder {
		private TextView content;

	}

}
