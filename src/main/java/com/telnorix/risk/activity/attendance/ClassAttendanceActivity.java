/*
 * Shows per-class attendance totals for one organisation and day, and steps a day back or forward
 * with the arrow images. Each load sends the org id, the date last returned by the server and a
 * day offset. The reply's first element carries the day and its totals. The following elements are
 * class rows, grouped into runs of equal CLASSTYPE for an ExpandableListView whose groups stay
 * expanded. lstAttendanceList backs both the adapter and the child-click handler, which opens
 * AttendanceDateListActivity for the tapped class. A progress dialog covers each load, and the
 * error panel offers a retry.
 */
package com.telnorix.risk.activity.attendance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassAttendanceActivity extends Activity implements View.OnClickListener {
	private TitleView title;
	private TextView tvDate;
	private ImageView imgLast;
	private ImageView imgNext;
	private TextView tvTotal;
	private ExpandableListView elvAttendance;
	private ClassAttendanceExpandableListAdapter elvAdapter;
	private List<List<JSONObject>> lstAttendanceList;
	/**
	 * Empty on the first load; each reply replaces it with the server's DATE, so the offset steps
	 * from the day on screen.
	 */
	private String date = "";
	/**
	 * Empty on the first load, then "-1" or "1". It keeps its last value, so a retry after a
	 * failed load resends the same step from the same date.
	 */
	private String dayOffset = "";
	private UserInfo userinfo;
	private LinearLayout llNetError;
	private LinearLayout llContent;
	private CustomProgressDialog mCustomProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classattendance);

		init();
		// The content stays hidden until a reply arrives. The request was already started inside
		// init, and its callback dismisses this dialog.
		llContent.setVisibility(View.GONE);
		// 创建ProgressDialog对象
		mCustomProgress = new CustomProgressDialog(this,getString(R.string.loading));
		mCustomProgress.show();// 显示进度条
	}

	private void init() {
		userinfo=new UserInfo(ClassAttendanceActivity.this);

		title = (TitleView) findViewById(R.id.classattendance_title);
		tvDate = (TextView) findViewById(R.id.classattendance_tvDate);
		imgLast = (ImageView) findViewById(R.id.classattendance_imgLast);
		imgNext = (ImageView) findViewById(R.id.classattendance_imgNext);
		tvTotal = (TextView) findViewById(R.id.classattendance_tvTotal);
		elvAttendance = (ExpandableListView) findViewById(R.id.elvClassAttendance);
		llContent = (LinearLayout) findViewById(R.id.llContent);
		llNetError = (LinearLayout) findViewById(R.id.llNetError);

		imgLast.setOnClickListener(this);
		imgNext.setOnClickListener(this);

		elvAttendance.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming group clicks stops groups from collapsing, since every group is
				// expanded after a load.
				return true;
			}
		});

		elvAttendance.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(ClassAttendanceActivity.this,
						AttendanceDateListActivity.class);
				JSONObject jo = lstAttendanceList.get(groupPosition).get(
						childPosition);
				if (jo != null) {
					try {
						intent.putExtra("classid", jo.getString("CLASSID"));
						intent.putExtra("classname", jo.getString("CLASSNAME"));
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});

		llNetError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llNetError.setVisibility(View.GONE);
				selectClassAttendance();
			}
		});

		initTitle();
		selectClassAttendance();
	}

	private void initTitle() {
		title.setTitle("考勤统计");

		Bitmap bmpLeftButtonBackground = BitmapFactory.decodeResource(
				getResources(), R.drawable.title_back);
		Drawable leftButtonBackground = getResources().getDrawable(
				R.drawable.title_back);

		title.setLeftButton("", bmpLeftButtonBackground.getWidth(),
				bmpLeftButtonBackground.getHeight(), leftButtonBackground,
				new TitleView.OnLeftButtonClickListener() {
					public void onClick(View button) {
						finish();
					}
				});

		title.hiddenRightButton();
	}

	private void selectClassAttendance() {
		JSONArray jaParams = new JSONArray();
		jaParams.put(userinfo.getOrgid());
		jaParams.put(date);
		jaParams.put(dayOffset);
		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray jaResult) {
				try {
					if (jaResult != null) {
						// In a non-empty reply, element 0 is the day summary.
						if (jaResult.length() > 0) {
							JSONObject jo = jaResult.getJSONObject(0);
							date = jo.getString("DATE");
							// A yyyy-MM-dd value becomes yyyy年MM月dd日.
							tvDate.setText(date.replaceFirst("-", "年").replaceFirst("-", "月")
									+ "日");
							String att = jo.getString("ATT");
							String abs = jo.getString("ABS");
							String ratio = jo.getString("RATIO");
							String classid = jo.getString("CLASSID");
							String info = "当日无考勤记录";
							// When neither count is filled in, the day shows as having no records.
							if ((att != null && !att.isEmpty())
									|| (abs != null && !abs.isEmpty())) {
								info = "出勤" + att + "人  缺勤" + abs + "人    出勤率："
										+ ratio;
							}
							tvTotal.setText(info);
							// Replaced only with the new adapter, so taps always read the groups shown.
							lstAttendanceList = new ArrayList<List<JSONObject>>();
							// A summary that has a CLASSID is itself a class row and is grouped
							// too; otherwise grouping starts at element 1.
							int start = 1;
							if (classid != null && !classid.isEmpty()) {
								start = 0;
							}
							List<JSONObject> lstAttendances = new ArrayList<JSONObject>();
							String lastClassType = "";
							for (int i = start; i < jaResult.length(); i++) {
								jo = jaResult.getJSONObject(i);
								String classtype = jo.getString("CLASSTYPE");
								// Consecutive rows of one CLASSTYPE share a group, and a change of
								// type closes the current group. For example, types A, A, B, A
								// give three groups, [A,A], [B] and [A], because equal types that
								// aren't adjacent aren't merged.
								if (!lastClassType.equals(classtype)) {
									// Skipped on the first row, where the group is still the empty
									// starting list.
									if (i != start) {
										lstAttendanceList
												.add(lstAttendances);
									}
									lstAttendances = new ArrayList<JSONObject>();
									lastClassType = classtype;
								}
								lstAttendances.add(jo);
							}
							// The last group is added here because the loop only adds a group when
							// the next type begins (none when the reply holds only the summary).
							if (!lstAttendances.isEmpty()) {
								lstAttendanceList.add(lstAttendances);
							}

							elvAdapter = new ClassAttendanceExpandableListAdapter(
									ClassAttendanceActivity.this,
									lstAttendanceList);
							elvAttendance.setAdapter(elvAdapter);
							if (lstAttendanceList != null
									&& lstAttendanceList.size() > 0) {
								for (int i = 0; i < lstAttendanceList.size(); i++) { // 显示全部的父层
									elvAttendance.expandGroup(i);
								}
							}
						}
						// A non-null but empty reply still shows the content area, with the groups
						// shown before (none on the first load).
						llContent.setVisibility(View.VISIBLE);
						llNetError.setVisibility(View.GONE);
					} else {
						// A null reply shows the error panel, and clicking it retries.
						llContent.setVisibility(View.GONE);
						llNetError.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					llContent.setVisibility(View.GONE);
					llNetError.setVisibility(View.VISIBLE);
				} finally {
					// Runs on every outcome, so each load's dialog is closed.
					mCustomProgress.dismiss();// 关闭进度条
				}

			}
		}.execute("com.telnorix.teacher.Attendance.SelectClassAttendanceService",jaParams.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classattendance_imgLast:
			// Each arrow sends an offset from the date of the last reply, and the next reply's
			// DATE becomes the day shown.
			mCustomProgress.show();
			dayOffset = "-1";
			selectClassAttendance();
			break;
		case R.id.classattendance_imgNext:
			mCustomProgress.show();
			dayOffset = "1";
			selectClassAttendance();
			break;
		}
	}
}
