/*
 * Shows a per-student attendance count for one month of a class, fetched from a remote service,
 * with arrows that step to the previous or next month. The first request sends no month. Each
 * response's first row supplies MONTH, which is stored and sent with the offset on the next
 * request, so navigation moves relative to the last month shown. A progress dialog covers the
 * first load and each arrow tap. It is dismissed when the response arrives or when no request is
 * made. Tapping a student opens that student's attendance for the displayed month.
 */
package com.telnorix.risk.activity.attendance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.widget.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceMonthReportListActivity extends Activity implements View.OnClickListener {
	private ImageView imgLast;
	private ImageView imgNext;
	
	private TextView tvMonth;
	private TitleView title;
	private ListView lstReport;
	private LinearLayout llContent;
	private LinearLayout llNetError;
	
	private String orgid;
	private String classid;
	/**
	 * Created in onCreate only after init has already issued the first request; that is why the
	 * no-request path checks it for null, and why onCreate shows it afterwards.
	 */
	private CustomProgressDialog mCustomProgress;
	private UserInfo userinfo;
	
	/**
	 * monthOffset and month start null, so the first request asks the service for its default month.
	 */
	private String monthOffset;
	private String month;
	
	private JSONArray jaResult;
	private AttendanceMonthReportListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendancemonthreport);
		init();
		mCustomProgress = new CustomProgressDialog(this, getString(R.string.loading));
		// Shown only for a request that init has started.
		if (!orgid.isEmpty() && !classid.isEmpty()) {
			mCustomProgress.show();
		}
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		userinfo = new UserInfo(this);
		title = (TitleView) findViewById(R.id.attendancemonthreport_title);
		tvMonth = (TextView) findViewById(R.id.attendancemonthreport_tvMonth);
		imgLast = (ImageView) findViewById(R.id.attendancemonthreport_imgLast);
		imgNext = (ImageView) findViewById(R.id.attendancemonthreport_imgNext);
		lstReport = (ListView) findViewById(R.id.attendancemonthreport_lstReport);
		llContent = (LinearLayout) findViewById(R.id.llContent);
		llNetError = (LinearLayout) findViewById(R.id.llNetError);
		
		classid = getIntent().getStringExtra("classid");
		if (classid == null || classid.isEmpty()) {
			classid = userinfo.getClassid();
		}
		// orgid always comes from the stored user info, while classid prefers the intent extra.
		orgid = userinfo.getOrgid();
		
		imgLast.setOnClickListener(this);
		imgNext.setOnClickListener(this);
		initTitle();
		llContent.setVisibility(View.GONE);
		// The first request runs with month and monthOffset still null.
		selectAttendanceTotal();
		
		lstReport.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// position indexes jaResult directly; the current month goes with the student
					// id so the detail screen opens on the month shown.
					String studentid = jaResult.getJSONObject(position).getString("STUDENTID");
					Intent intent = new Intent(AttendanceMonthReportListActivity.this,StudentAttendanceActivity.class);
					intent.putExtra("studentid", studentid);
					intent.putExtra("month", month);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		llNetError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry resends the last month and offset, so after a failed arrow tap it asks
				// for the same shifted month again.
				llNetError.setVisibility(View.GONE);
				selectAttendanceTotal();
			}
		});
	}
	
	/**
	 * 初始化顶部标题栏
	 */
	private void initTitle() {
		title.setTitle("月统计");
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.title_back);
		Drawable drawable = getResources().getDrawable(R.drawable.title_back);
		title.setLeftButton("", bitmap.getWidth(),bitmap.getHeight(), drawable, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				AttendanceMonthReportListActivity.this.finish();
			}
		});
		title.hiddenRightButton();
	}
	
	/**
	 * 查询出勤统计
	 */
	private void selectAttendanceTotal(){
		// Unlike the date list, this check does not guard against null ids. Without a request the
		// dialog an arrow showed is dismissed here.
		if (orgid.isEmpty() || classid.isEmpty()) {
			if (mCustomProgress != null) {
				mCustomProgress.dismiss();
			}
			return;
		}
		// Example: after a response whose MONTH is M, tapping next sends orgid, classid, M and
		// "1", and the reply's MONTH becomes the new M.
		JSONArray jaParams = new JSONArray();
		jaParams.put(orgid);  //学校ID
		jaParams.put(classid);//班级ID
		jaParams.put(month); //月份
		// The service shifts the sent month by monthOffset: "1" for the next month, "-1" for the previous.
		jaParams.put(monthOffset); //N=1 下个月 N=-1 上个月
		new AsyncTaskUtils(){
			@Override
			public void getResult(JSONArray array) {
				// A null array is treated as a network failure; an empty one leaves month, label
				// and list unchanged.
				jaResult = array;
				try {
					if (jaResult != null) {
						if (jaResult.length() > 0) {
							JSONObject jo = jaResult.getJSONObject(0);
							 //某月统计
							month = jo.getString("MONTH");
							// Turns the first dash into 年 and appends 月, so a MONTH shaped YYYY-MM
							// reads YYYY年MM月.
							tvMonth.setText(month.replaceFirst("-", "年") + "月");
							adapter = new AttendanceMonthReportListAdapter(AttendanceMonthReportListActivity.this, jaResult);
							lstReport.setAdapter(adapter);
							
							llContent.setVisibility(View.VISIBLE);
							llNetError.setVisibility(View.GONE);
						}
					} else {
						llContent.setVisibility(View.GONE);
						llNetError.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					// A first row without MONTH is shown as the network error panel.
					e.printStackTrace();
					llContent.setVisibility(View.GONE);
					llNetError.setVisibility(View.VISIBLE);
				} finally{
					// The dialog is dismissed in finally whether the response succeeded, was empty
					// or failed to parse.
					mCustomProgress.dismiss();
				}
			}
		}.execute("com.telnorix.teacher.Attendance.SelectAttendanceTotalService", jaParams.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attendancemonthreport_imgLast:
			// The dialog is shown before the offset is set and the request sent;
			// selectAttendanceTotal dismisses it itself when it sends nothing.
			mCustomProgress.show();
			monthOffset = "-1";
			selectAttendanceTotal();
			break;
		case R.id.attendancemonthreport_imgNext:
			mCustomProgress.show();
			monthOffset = "1";
			selectAttendanceTotal();
			break;
		}
		
	}
}
