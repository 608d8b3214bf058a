/*
 * Shows one class's weekday course timetable and lets the user add or delete courses. onCreate
 * binds the views and listeners, then setTitleTimes asks GetWeekDateService for the year, semester
 * and current weekday, and ShowTitle highlights that day's tab and loads its courses through
 * showDayCourses. showDayCourses clears both lists and queries QueryBabyCourseService, and
 * DayClickEvent inflates one row per returned course into the morning or afternoon list. The
 * fields year, semeaster and week are shared by the add, query and delete requests, and week is
 * overwritten each time a day is shown. A delete removes the row only after the server answers,
 * and a saved add reloads the shown day.
 */
package com.telnorix.risk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.utils.WeekUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyCourseEditActivity extends BaseActivity {

	private LinearLayout ll_daylayout_e, ll_am_e, ll_pm_e, ll_am_layout, ll_pm_layout, ll_nothing_layout,ll_addamcourse,ll_addpmcourse;
	private TextView tv_monday_e, tv_tuesday_e, tv_wednesday_e, tv_thursday_e, tv_friday_e;

	private String year;
	private String semeaster;

    private LinearLayout ll_toaddcourse_e;

	/**
	 * Last result of the course query, read only by DayClickEvent; it may be null.
	 */
	private JSONArray jsonArrayCourses;

	private UserInfo userinfo;
	/**
	 * Weekday digit of the day being shown; it stays null until the week date loads, which
	 * toAddCourseActivity checks.
	 */
	private String week;
	/**
	 * Sent as "amount" to the week-date service; nothing shown here changes it from -1.
	 */
	private int currentAmount = -1;

	private boolean isBusy = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentViewItem(R.layout.babycourse_edit, "宝宝课程表");

		userinfo = new UserInfo(this);
		getControls();
		setControlsListeners();

		// Must run after getControls, because ShowTitle styles the tab views and reads their text.
		setTitleTimes();
	}
	@Override
	protected void retryLoading() {
		setTitleTimes();
	}
	private void getControls() {
		ll_daylayout_e = (LinearLayout) findViewById(R.id.ll_daylayout_e);
		tv_monday_e = (TextView) findViewById(R.id.tv_monday_e);
		tv_tuesday_e = (TextView) findViewById(R.id.tv_tuesday_e);
		tv_wednesday_e = (TextView) findViewById(R.id.tv_wednesday_e);
		tv_thursday_e = (TextView) findViewById(R.id.tv_thursday_e);
		tv_friday_e = (TextView) findViewById(R.id.tv_friday_e);
		ll_addamcourse = (LinearLayout) findViewById(R.id.ll_addamcourse);
		ll_addpmcourse = (LinearLayout) findViewById(R.id.ll_addpmcourse);
		ll_am_e = (LinearLayout) findViewById(R.id.ll_am_e);
		ll_pm_e = (LinearLayout) findViewById(R.id.ll_pm_e);
		ll_am_layout = (LinearLayout) findViewById(R.id.ll_am_layout_e);
		ll_pm_layout = (LinearLayout) findViewById(R.id.ll_pm_layout_e);
		ll_nothing_layout = (LinearLayout) findViewById(R.id.ll_nothing_layout_e);
		ll_toaddcourse_e = (LinearLayout) findViewById(R.id.ll_toaddcourse_e);

		// rightText comes from the base activity; clicking it opens the add screen, like the two
		// add buttons.
		rightText.setText("编辑");
		rightText.setVisibility(View.VISIBLE);
	}

	private void showCouseLayout() {
		ll_am_layout.setVisibility(View.VISIBLE);
		ll_pm_layout.setVisibility(View.VISIBLE);
		ll_addpmcourse.setVisibility(View.VISIBLE);
		ll_addamcourse.setVisibility(View.VISIBLE);
		ll_nothing_layout.setVisibility(View.GONE);
	}

	private void showNothingLayout() {
		ll_am_layout.setVisibility(View.GONE);
		ll_pm_layout.setVisibility(View.GONE);
		ll_addpmcourse.setVisibility(View.GONE);
		ll_addamcourse.setVisibility(View.GONE);
		ll_nothing_layout.setVisibility(View.VISIBLE);
	}
	/**
	 * Hides every section while a newly clicked day loads, so neither the old rows nor the empty
	 * view show until DayClickEvent picks one.
	 */
	private void setLayoutGone() {
		ll_am_layout.setVisibility(View.GONE);
		ll_pm_layout.setVisibility(View.GONE);
		ll_addpmcourse.setVisibility(View.GONE);
		ll_addamcourse.setVisibility(View.GONE);
		ll_nothing_layout.setVisibility(View.GONE);
	}
	/**Description :初始头部显示信息* */
	private void setTitleTimes() {
		JSONArray jsonArrays = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("amount", currentAmount);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		jsonArrays.put(jsonObject);

		// If the reply is null or empty, nothing is stored, so year, semeaster and week stay unset
		// and the add buttons do nothing.
		new AsyncTaskUtils(BabyCourseEditActivity.this, 0) {

			@Override
			public void getResult(JSONArray jsonArray) {
				if (jsonArray == null || jsonArray.length() == 0) {
					return;
				}
				ShowTitle(jsonArray);
			}
		}.execute("com.telnorix.parent.badaycourse.GetWeekDateService",
				jsonArrays.toString());
	}

	/**
	 * @Description : 为头部赋值
	 */
	private void ShowTitle(JSONArray jsonArray) {
		try {
			if (jsonArray == null || jsonArray.length() == 0) {
				return;
			} else {
				// Only the first element of the reply is read; its "semester" value is kept in
				// semeaster and later sent under that key.
				year = jsonArray.getJSONObject(0).getString("year");
				semeaster = jsonArray.getJSONObject(0).getString("semester");

				// 获取当前是星期几
				week = jsonArray.getJSONObject(0).getString("currentDay");
				// A currentDay outside "1" to "5" gives a null tab, so getText throws and the
				// catch below swallows it, leaving no day loaded.
				TextView tv = setTodayStyle(week); // 默认让当前日期显示出来（突出显示）
				showDayCourses(tv.getText().toString()); // 默认加载当前日期的所有课程信息

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description : 对当前日期的TAB进行突出显示
	 * @param dayDigital
	 *            当前日期对应的数字
	 */
	private TextView setTodayStyle(String dayDigital) {
		// Maps the digit to its tab, e.g. "3" gives tv_wednesday_e; any other value leaves it
		// null.
		TextView currentToday = null;
		// 数字对应的日期TAB
		if (dayDigital.equals("1")) {
			currentToday = tv_monday_e;
		} else if (dayDigital.equals("2")) {
			currentToday = tv_tuesday_e;
		} else if (dayDigital.equals("3")) {
			currentToday = tv_wednesday_e;
		} else if (dayDigital.equals("4")) {
			currentToday = tv_thursday_e;
		} else if (dayDigital.equals("5")) {
			currentToday = tv_friday_e;
		}

		// 选择当前日期样式
		for (int i = 0; i < ll_daylayout_e.getChildCount(); i++) {
			if (currentToday == ll_daylayout_e.getChildAt(i)) {
				TextView tv = (TextView) ll_daylayout_e.getChildAt(i);
				setDaySelectedStyle(tv);
			} else {
				TextView tv = (TextView) ll_daylayout_e.getChildAt(i);
				setDayDefaultStyle(tv);
			}
		}
		return currentToday;
	}

	private void setControlsListeners() {
		tv_monday_e.setOnClickListener(new TextViewOnClickListenerImpl());
		tv_tuesday_e.setOnClickListener(new TextViewOnClickListenerImpl());
		tv_wednesday_e.setOnClickListener(new TextViewOnClickListenerImpl());
		tv_thursday_e.setOnClickListener(new TextViewOnClickListenerImpl());
		tv_friday_e.setOnClickListener(new TextViewOnClickListenerImpl());
		// The same listener class serves the day tabs, both add buttons and rightText; onClick
		// tells them apart by identity.
		ll_addamcourse.setOnClickListener(new TextViewOnClickListenerImpl());
		ll_addpmcourse.setOnClickListener(new TextViewOnClickListenerImpl());
		rightText.setOnClickListener(new TextViewOnClickListenerImpl());
		ll_toaddcourse_e.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toAddCourseActivity();
			}
		});
	}

	public class TextViewOnClickListenerImpl implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == ll_addamcourse || v == ll_addpmcourse || v == rightText ) {
				toAddCourseActivity();
            }else {
				// Any view that is not an add button or rightText is taken to be a day tab, so its
				// text is the day name.
				setLayoutGone();
				TextView tv = (TextView) v;
				showDayCourses(tv.getText().toString()); // 加载所点击日期的所有课程信息

				// 对所点击日期的TAB进行突出显示
				String day = tv.getText().toString();
				// The day name is converted back to its digit only to restyle the tabs;
				// showDayCourses has already set week.
				setTodayStyle(WeekUtils.week_dayNameToDiagital(day));
			}
		}
	}

	private void toAddCourseActivity() {
		// Without the week date (its load failed) there is no day to add courses to.
		if (week == null) {
			return;
		}
		// The request code is not checked in onActivityResult.
		Intent intent = new Intent(BabyCourseEditActivity.this,BabyCourseAddActivity.class);
		intent.putExtra("year",year);
		intent.putExtra("semeaster",semeaster);
		intent.putExtra("week",week);
		startActivityForResult(intent,1);
	}
	/**
	 * @Description : 根据对应星期几加载课程数据
	 */
	@SuppressLint("InflateParams")
	private void showDayCourses(String dayName) {
		// Sets week before the request, so later adds and deletes use the selected day rather than
		// today.
		week = getDayNumber(dayName);

		// 加载对应星期几的所有课程信息
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("year", year);
			jsonObject.put("semeaster", semeaster);
			jsonObject.put("orgid", userinfo.getOrgid());
			jsonObject.put("classid", userinfo.getClassid());
			jsonObject.put("week", week);
			jsonArray.put(jsonObject);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		new AsyncTaskUtils(BabyCourseEditActivity.this, 1) {

			@Override
			public void getResult(JSONArray jsonArray) {
				// Stored in the field first, because DayClickEvent reads the field rather than a
				// parameter.
				jsonArrayCourses = jsonArray;
				DayClickEvent();

			}
		}.execute("com.telnorix.parent.badaycourse.QueryBabyCourseService",
				jsonArray.toString());
	}

	/**
	 * @Description : getDayNumber()进行上、下午课程清空
	 */
	private String getDayNumber(String dayName) {
		// 清空上、下午课程
		ll_am_e.removeAllViews();
		// Clearing happens at once, so the previous day's rows disappear before the new query
		// returns.
		ll_pm_e.removeAllViews();
		// 获取当前星期对应的数字
		return WeekUtils.week_dayNameToDiagital(dayName);
	}

	/**
	 * @Description用户在查看某一天具体课程信息的交互
	 */
	@SuppressLint("InflateParams")
	private void DayClickEvent() {
		// A null or empty reply shows the empty layout; otherwise only rows whose WEEK matches the
		// selected day are drawn.
		if (jsonArrayCourses == null || jsonArrayCourses.length() == 0) {
			showNothingLayout();
		} else {
			showCouseLayout();
			LayoutInflater inflater = LayoutInflater.from(getBaseContext());

			for (int i = 0; i < jsonArrayCourses.length(); i++) {
				try {
					JSONObject jsonObject = jsonArrayCourses.getJSONObject(i);
					final String mn = jsonObject.getString("MN");
					// This local shadows the field, which is why the comparison below uses
					// this.week.
					String week = jsonObject.getString("WEEK");
					if (week.equals(this.week)) {

						View layout = inflater.inflate(
								R.layout.babycourse_edit_item, null);
						TextView tv_ccid_e = (TextView) layout
								.findViewById(R.id.tv_ccid_e);
						TextView tv_coursenode_e = (TextView) layout
								.findViewById(R.id.tv_coursenode_e);
						TextView tv_coursetitle_e = (TextView) layout
								.findViewById(R.id.tv_coursetitle_e);
						ImageView iv_deletecourse = (ImageView) layout
								.findViewById(R.id.iv_deletecourse);

						// The CCID is written into a row TextView so DeleteAMPCourse can find this
						// row again.
						final String id = jsonObject.getString("CCID");

						tv_ccid_e.setText(id);
						// The node number from NODEBNUM is turned into Chinese numerals by
						// WeekUtils and wrapped in the "第…节" label.
						tv_coursenode_e.setText("第"
								+ WeekUtils.week_DiagitalToChinese(""
										+ jsonObject.getString("NODEBNUM"))
								+ "节");
						tv_coursetitle_e.setText(jsonObject
								.getString("COURSENAME"));

						iv_deletecourse.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (!isBusy){
										isBusy = true;
										CourseContentDelete(id, mn);
										isBusy = false;
									}
							}
						});

						// MN "1" puts the row in the morning list and "2" in the afternoon list;
						// any other value inflates a row that is never added.
						if (mn.equals("1")) {
							ll_am_e.addView(layout);
						} else if (mn.equals("2")) {
							ll_pm_e.addView(layout);
						}
					}
				} catch (Exception e) {
					// A row with a missing key is skipped and the loop goes on with the next one.
					e.printStackTrace();
				}
			}

		}
	}
		/**
		 * @name getDeleteJSONParams
		 * @Description 封装参数
		 */
		private JSONArray getDeleteJSONParams(String ccid, String timeid) {
			// Sends the current week field, i.e. the day being shown, together with the course id
			// and its morning/afternoon flag.
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("orgid", userinfo.getOrgid());
				jsonObject.put("classid", userinfo.getClassid());
				jsonObject.put("year", year);
				jsonObject.put("semeaster", semeaster);
				jsonObject.put("week", week);
				jsonObject.put("ccid", ccid);
				jsonObject.put("mn", timeid);
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonArray;
		}

	/**
	 * @param timeid
	 *            MN:上午or下午 课程安排的标示
	 * @Description 课程删除，ui动态删除时，根据ccid和mn(timeid)推出应删除的位置
	 */
	private void CourseContentDelete(final String ccid, final String timeid) {
		// ccid and timeid are captured so the callback can find the matching row once the server
		// answers.
		new AsyncTaskUtils(BabyCourseEditActivity.this, 1) {

			@Override
			public void getResult(JSONArray jsonArray) {
				// 开始执行删除UI部分
				DeleteAMPCourse(jsonArray, ccid, timeid);
			}
		}.execute("com.telnorix.parent.badaycourse.DeleteBabyCourseContentService",
				getDeleteJSONParams(ccid, timeid).toString());

	}

	/**
	 * @Description 删除课表安排中的具体的课程
	 */
	private void DeleteAMPCourse(JSONArray jsonArray, final String ccid,
			final String timeid) {
		try {
			// The first reply element is read as an integer: "0" counts as success and "-1" shows
			// the failure toast; a null or non-numeric reply throws and is swallowed with no
			// toast.
			String state = jsonArray.getString(0);
			if (Integer.valueOf(state) >= 0) {

				if (timeid.equals("1")) {
					// 删除上午中的某一个，需要进行两次循环
					// 第一次循环从子视图中清除掉id对应的节数
					for (int i = 0; i < ll_am_e.getChildCount(); i++) {
						View view = ll_am_e.getChildAt(i);
						TextView tv_ccid_e = (TextView) view
								.findViewById(R.id.tv_ccid_e);
						if (tv_ccid_e.getText().toString().equals(ccid)) {
							view.setVisibility(View.GONE);
							// Removes by index and breaks at once, so only the first row with that
							// CCID goes and the loop never runs on a shifted index.
							ll_am_e.removeViewAt(i);
							break;
						}
					}
					// 第二次循环动态更改上午的节数
					for (int j = 0; j < ll_am_e.getChildCount(); j++) {
						TextView tv_nobe = (TextView) ll_am_e.getChildAt(j)
								.findViewById(R.id.tv_coursenode_e);
						tv_nobe.setText("第"
								+ WeekUtils.week_DiagitalToChinese(""
										+ (j + 1)) + "节");
					}

				} else if (timeid.equals("2")) {
					// 删除下午中的某一个，需要进行两次循环
					// 第一次循环从子视图中清除掉id对应的节数
					for (int i = 0; i < ll_pm_e.getChildCount(); i++) {
						View view = ll_pm_e.getChildAt(i);
						TextView tv_ccid_e = (TextView) view
								.findViewById(R.id.tv_ccid_e);
						if (tv_ccid_e.getText().toString().equals(ccid)) {
							view.setVisibility(View.GONE);
							ll_pm_e.removeViewAt(i);
							break;
						}
					}

					// 第二次循环动态更改下午的节数
					for (int j = 0; j < ll_pm_e.getChildCount(); j++) {
						TextView tv_nobe = (TextView) ll_pm_e.getChildAt(j)
								.findViewById(R.id.tv_coursenode_e);
						tv_nobe.setText("第"
								+ WeekUtils.week_DiagitalToChinese(""
										+ (j + 1)) + "节");
					}

				}

				// Once both lists are empty, the empty layout replaces the course sections.
				if (ll_am_e.getChildCount() == 0 && ll_pm_e.getChildCount() == 0) {
					showNothingLayout();
				}
			}else{
				Toast.makeText(this,"删除失败，请稍后再试",Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description : 使上当前被选中的日期呈现选中状态
	 */
	private void setDaySelectedStyle(TextView tv) {
		// The highlight is just a text color; setDayDefaultStyle restores the gray.
		tv.setTextColor(getResources().getColor(R.color.babycourse_FF5A34));
	}

	/**
	 * @Description : 将当前未激活tab的日期定为默认状态
	 */
	private void setDayDefaultStyle(TextView tv) {
		tv.setTextColor(getResources().getColor(R.color.gray_999999));
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned Intent whose "save" extra is "ok" triggers a reload, whatever the request
		// code.
		if(data!= null){
			String result = data.getExtras().getString("save");
			if(result != null && !"".equals(result)){
				if(result.equals("ok")){
					// week holds the day last shown, so this redraws that day rather than today.
					TextView tv = setTodayStyle(week); // 默认让当前日期显示出来（突出显示）
					// A day without a tab (a weekend from the server) has nothing shown to reload.
					if (tv != null) {
						showDayCourses(tv.getText().toString()); // 默认加载当前日期的所有课程信息
					}
				}
			}
		}
	}


}
