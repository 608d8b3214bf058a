/*
 * Shows a weekday timetable split into morning and afternoon course lists, fetched through
 * AsyncTaskUtils service calls. onCreate wires the views and tab listeners, then starts two
 * requests. showTitleDate asks for the current day, year and semester, while showAPMCourses at
 * once queries courses for the default day "1". When the date reply arrives, showTitleName stores
 * those values, highlights that day's tab and queries again. Tapping a tab clears the lists and
 * queries for its day. currentDay, year and semeaster are the shared state every course query
 * reads.
 */
package com.telnorix.risk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.utils.WeekUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyCourseActivity extends Activity {

	private LayoutInflater inflater;
	private ImageView iv_back;
	private LinearLayout ll_daylayout, ll_am, ll_pm, ll_am_layout,
			ll_pm_layout, ll_nothing_layout;
	private TextView tv_monDay, tv_tuesDay, tv_wednesDay, tv_thursDay,
			tv_friDay;
	private TextView currentTextView;
	/**
	 * Sent unchanged as "amount" in the date request; nothing here changes it.
	 */
	private int currentAmount = -1;
	/**
	 * Day code "1" to "5" that picks the highlighted tab and is sent as "week". It starts at "1",
	 * so the first course query has a day before the date reply arrives.
	 */
	private String currentDay = "1";
	/**
	 * Both stay null until showTitleName fills them. JSONObject.put with a null value removes the
	 * key, so the first course query goes out without year and semeaster.
	 */
	private String year, semeaster;
	private UserInfo userinfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the policies already cover the rest of startup. The thread
		// policy only logs disk and network access, while the VM policy kills the process on a
		// leaked SQLite object.
		setStrictModePolicies();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.babycourse);

		userinfo = new UserInfo(this);
		inflater = LayoutInflater.from(getBaseContext());
		getControls();
		setClickListeners();
		showTitleDate();
		showAPMCourses();
	}

	@SuppressLint("NewApi")
	private void setStrictModePolicies() {
		try {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		} catch (Exception e) {
			// A failure is only printed, and startup goes on.
			e.printStackTrace();
		}
	}

	private void getControls() {
		iv_back = (ImageView) findViewById(R.id.iv_common_back);

		ll_daylayout = (LinearLayout) findViewById(R.id.ll_daylayout);

		tv_monDay = (TextView) findViewById(R.id.tv_monday);
		tv_tuesDay = (TextView) findViewById(R.id.tv_tuesday);
		tv_wednesDay = (TextView) findViewById(R.id.tv_wednesday);
		tv_thursDay = (TextView) findViewById(R.id.tv_thursday);
		tv_friDay = (TextView) findViewById(R.id.tv_friday);

		ll_am = (LinearLayout) findViewById(R.id.ll_am);
		ll_pm = (LinearLayout) findViewById(R.id.ll_pm);
		
		//此布局对课程表进行整体管理
		ll_am_layout = (LinearLayout) findViewById(R.id.ll_am_layout);
		ll_pm_layout = (LinearLayout) findViewById(R.id.ll_pm_layout);
		ll_nothing_layout = (LinearLayout) findViewById(R.id.ll_nothing_layout);

		ImageView iv_share = (ImageView) findViewById(R.id.iv_common_share);
		iv_share.setVisibility(View.GONE);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_title.setText("课程表");
		
		TextView tv_action = (TextView) findViewById(R.id.tv_common_action);
		tv_action.setVisibility(View.GONE);
	}
	
	private void showCouseLayout(){
		ll_am_layout.setVisibility(View.VISIBLE);
		ll_pm_layout.setVisibility(View.VISIBLE);
		ll_nothing_layout.setVisibility(View.GONE);
	}
	
	private void showNothingLayout(){
		ll_am_layout.setVisibility(View.GONE);
		ll_pm_layout.setVisibility(View.GONE);
		ll_nothing_layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides every layout while a tab's request is pending, so the previous day's state stays
	 * hidden until fillAPMCourses shows one.
	 */
	private void setLayoutGone(){
		ll_am_layout.setVisibility(View.GONE);
		ll_pm_layout.setVisibility(View.GONE);
		ll_nothing_layout.setVisibility(View.GONE);
	}

	private void setClickListeners() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_monDay.setOnClickListener(new DayClickListenerImpl());
		tv_tuesDay.setOnClickListener(new DayClickListenerImpl());
		tv_wednesDay.setOnClickListener(new DayClickListenerImpl());
		tv_thursDay.setOnClickListener(new DayClickListenerImpl());
		tv_friDay.setOnClickListener(new DayClickListenerImpl());
	}

	public class DayClickListenerImpl implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			setLayoutGone();
			
			// Set first so that, if the tab text does not convert to "1" to "5",
			// showCurrentDayStyle keeps the tapped tab highlighted.
			currentTextView = (TextView) view;
			ll_am.removeAllViews();
			ll_pm.removeAllViews();
			currentDay = WeekUtils.week_dayNameToDiagital(currentTextView
					.getText().toString());
			showCurrentDayStyle();
			// 显示上下午课程
			showAPMCourses();
		}

	}

	private void showTitleDate() {
		try {
			ll_am.removeAllViews();
			ll_pm.removeAllViews();
			JSONArray jsonArrayParams = new JSONArray();
			JSONObject jsonObjectParams = new JSONObject();
			jsonObjectParams.put("amount", currentAmount);
			jsonArrayParams.put(jsonObjectParams);
			new AsyncTaskUtils() {

				@Override
				public void getResult(JSONArray jsonArray) {
					showTitleName(jsonArray);
				}
			}.execute("com.telnorix.parent.badaycourse.GetWeekDateService",
					jsonArrayParams.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showTitleName(JSONArray jsonArray) {
		// An empty or missing reply leaves currentDay, year and semeaster unchanged and sends no
		// second course query.
		if (jsonArray == null || jsonArray.length() == 0) {
		} else {
			try {
				currentDay = jsonArray.getJSONObject(0).getString("currentDay");
				showCurrentDayStyle();
				year = jsonArray.getJSONObject(0).getString("year");
				semeaster = jsonArray.getJSONObject(0).getString("semester");
				// Queries again now that year and semester are known, the second of the two
				// startup queries.
				showAPMCourses();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps currentDay to its tab, then colours every child of ll_daylayout, selected or default.
	 * Each child is cast to TextView, so that row must hold only TextViews. For example, "3"
	 * selects tv_wednesDay. Any other value keeps the previous currentTextView, and while that is
	 * still null no tab is highlighted.
	 */
	private void showCurrentDayStyle() {
		if (currentDay.equals("1")) {
			currentTextView = tv_monDay;
		} else if (currentDay.equals("2")) {
			currentTextView = tv_tuesDay;
		} else if (currentDay.equals("3")) {
			currentTextView = tv_wednesDay;
		} else if (currentDay.equals("4")) {
			currentTextView = tv_thursDay;
		} else if (currentDay.equals("5")) {
			currentTextView = tv_friDay;
		}

		for (int i = 0; i < ll_daylayout.getChildCount(); i++) {
			if (currentTextView == ll_daylayout.getChildAt(i)) {
				TextView textView = (TextView) ll_daylayout.getChildAt(i);
				setDaySelectedStyle(textView);
			} else {
				TextView textView = (TextView) ll_daylayout.getChildAt(i);
				setDayDefaultStyle(textView);
			}
		}
	}

	@SuppressLint("InflateParams")
	private void showAPMCourses() {
		JSONArray jsonArrayParams = new JSONArray();
		JSONObject jsonObjectParams = new JSONObject();
		try {
			jsonObjectParams.put("year", year);
			jsonObjectParams.put("semeaster", semeaster);
			jsonObjectParams.put("orgid", userinfo.getOrgid());
			jsonObjectParams.put("classid", userinfo.getClassid());
			jsonObjectParams.put("week", currentDay);
			jsonArrayParams.put(jsonObjectParams);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		new AsyncTaskUtils() {

			@Override
			public void getResult(JSONArray jsonArray) {
				fillAPMCourses(jsonArray);
			}
		}.execute("com.telnorix.parent.badaycourse.QueryBabyCourseService",
				jsonArrayParams.toString());
	}

	private void fillAPMCourses(JSONArray jsonArray) {
		// A null or empty reply shows the empty-state layout. A non-empty reply shows the course
		// layouts even when no row passes the filters below.
		if (jsonArray == null || jsonArray.length() == 0) {
			showNothingLayout();
		} else {
			showCouseLayout();
			// Each reply replaces the rows, so the startup's two queries (or a tab tapped twice)
			// show each course once.
			ll_am.removeAllViews();
			ll_pm.removeAllViews();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					// Keeps only rows for the day current when the reply is handled. get returns
					// the stored JSON value, so a WEEK sent as a number never equals the String
					// code. A missing key throws, and only that row is skipped.
					if (jsonObject.get("WEEK").equals(currentDay)) {
						// Inflated with no parent, so the item root's XML layout params are
						// dropped and addView applies LinearLayout defaults.
						View view = inflater.inflate(
								R.layout.babycourse_item, null);
						TextView courseNode = (TextView) view
								.findViewById(R.id.tv_coursenode);
						courseNode.setText("第" + WeekUtils.week_DiagitalToChinese(jsonObject.getString("NODEBNUM"))
								+ "节");
						TextView courseTitle = (TextView) view
								.findViewById(R.id.tv_coursetitle);
						courseTitle.setText(jsonObject.getString("COURSENAME"));

						// MN "1" goes to the morning list and "2" to the afternoon list; any other
						// value drops the row.
						if (jsonObject.get("MN").equals("1")) {
							ll_am.addView(view);
						} else if (jsonObject.get("MN").equals("2")) {
							ll_pm.addView(view);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void setDaySelectedStyle(TextView textView) {
		textView.setTextColor(getResources().getColor(R.color.babycourse_FF5A34));
	}

	private void setDayDefaultStyle(TextView textView) {
		textView.setTextColor(getResources().getColor(R.color.gray_999999));
	}

}
