/*
 * Shows one student's attendance for a month: a header with photo and name, present and absent
 * counts, a calendar marking each day, and a list of absences plus present days that carry a
 * remark. The student id and starting month arrive as intent extras. selectStudentAttendance posts
 * them to the service, and its callback rewrites month, jaAbsent, the labels, the calendar marks
 * and the list adapter. The previous and next arrows set monthOffset before requesting and then
 * move the calendar, and tapping a list row opens AbsentActivity with that row's JSON.
 */
package com.telnorix.risk.activity.attendance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.PhotoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentAttendanceActivity extends Activity implements View.OnClickListener {
	
	private TitleView title;
	private ImageView imgHead,imgLast,imgNext;
	private TextView tvStudentName,tvAttendance,tvAbsent,tvMonth;
	private CalendarView calendar;
	private ListView lvAbsent;
	private StudentAttendanceListAdapter adapter;

	/**
	 * month holds a yyyy-MM value; monthOffset stays null until an arrow is tapped and then keeps
	 * its last value for later requests.
	 */
	private String studentid,month,monthOffset;
	private SimpleDateFormat format;
	
	private JSONArray jaAbsent;//缺勤的数据集合
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studentattendance);
		init();
	}
	
	private void init() {
		Intent intent = getIntent();
		studentid = intent.getStringExtra("studentid");
		month = intent.getStringExtra("month");
		format = new SimpleDateFormat("yyyy-MM-dd");
		
		title = (TitleView) findViewById(R.id.studentattendance_title);
		imgHead = (ImageView) findViewById(R.id.studentattendance_imgHead);
		tvStudentName = (TextView) findViewById(R.id.studentattendance_tvStudentName);
		tvAttendance = (TextView) findViewById(R.id.studentattendance_tvAttendance);
		tvAbsent = (TextView) findViewById(R.id.studentattendance_tvAbsent);
		tvMonth = (TextView) findViewById(R.id.studentattendance_tvMonth);
		imgLast = (ImageView) findViewById(R.id.studentattendance_imgLast);
		imgNext = (ImageView) findViewById(R.id.studentattendance_imgNext);
		calendar = (CalendarView) findViewById(R.id.studentattendance_calendar);
		lvAbsent = (ListView) findViewById(R.id.studentattendance_lvAbsent);
		// The label swaps the first dash for the year marker and appends the month marker, so a
		// yyyy-MM value reads as year then month.
		if(month != null && !month.isEmpty()) {
			tvMonth.setText(month.replaceFirst("-", "年")+"月");
		}
		
		imgLast.setOnClickListener(this);
		imgNext.setOnClickListener(this);
		
		//描绘日历
		try {
			// Day one of the month is parsed to set the calendar; a missing month makes the text
			// start with null, the parse fails and the calendar stays unset.
			Date date = format.parse(month+"-01");
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		initTitle();
		selectStudentAttendance();
		
		lvAbsent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Positions line up with jaAbsent because the adapter is built from that same
					// array in the response callback.
					JSONObject obj = jaAbsent.getJSONObject(position);
					Intent intent = new Intent(StudentAttendanceActivity.this,AbsentActivity.class);
					intent.putExtra("info", obj.toString());
					intent.putExtra("m", "s");//从学生点进去补缺勤
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initTitle() {
		title.setTitle("考勤");
		Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.title_back);
		Drawable img_back = getResources().getDrawable(R.drawable.title_back);
		title.setLeftButton("", pic.getWidth(), pic.getHeight(), img_back, new TitleView.OnLeftButtonClickListener() {
			// 返回按钮点击事件
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.hiddenRightButton();
	}
	
	//请求当月的考勤数据
	private void selectStudentAttendance() {
		// Without a student id nothing is requested and the screen keeps its initial labels.
		if(null != studentid && !studentid.isEmpty()) {
			
			JSONArray jaParams = new JSONArray();
			jaParams.put(studentid);
			// monthOffset is null on the first load; after a click it is "-1" or "1", relative to
			// the month the calendar shows before it moves, so each of several quick clicks moves
			// one month.
			jaParams.put(monthOffset == null ? month : format.format(calendar.getCalendarData()).substring(0, 7));
			jaParams.put(monthOffset);
			
			new AsyncTaskUtils()
			{
				@Override
				@SuppressLint("UseSparseArrays")
				public void getResult(JSONArray value) {
					try {
						// Element 0 carries the student fields and the month; every later element
						// is one day's record.
						if(value != null && value.length() > 0) {
							JSONObject jo = value.getJSONObject(0);
							//学生信息
							String studentName = jo.getString("STUDENTNAME");
							String photopath = jo.getString("PHOTOPATH");
							String sex = jo.getString("SEX");
							
							// The boy picture is the default unless SEX matches the girl value,
							// and it is handed to the image loader's display options.
							int photo = R.drawable.baby_nan;
							if(!sex.isEmpty()) {
								if(sex.equals("男")) {
									photo = R.drawable.baby_nan;
								} else if(sex.equals("女")) {
									photo = R.drawable.baby_nv;
								}
							}
							
							//刷新界面
							ImageLoader.getInstance().displayImage(photopath, imgHead, PhotoUtils.initDisplayImageOptions(photo));
							// The month is taken from the response, so the label names the month
							// whose days are marked.
							month = jo.getString("MONTH");
							int att = 0,abs = 0;
							
							Map<Integer,String> map = new HashMap<Integer,String>();
							jaAbsent = new JSONArray();
							// ISATTENDANCE "1" counts as present and joins the list only with a
							// non-blank remark; "0" counts as absent and always joins; any other
							// value is counted nowhere but still marks the calendar.
							for(int i=1;i<value.length();i++) {
								jo = value.getJSONObject(i);
								String isattendance = jo.getString("ISATTENDANCE");
								String attdatetime = jo.getString("ATTDATETIME");
								if(isattendance.equals("1")) {//出勤
									att ++;
									//出勤但有备注的也显示在列表中
									String remark = jo.getString("REMARK");
									if(!StringUtils.isBlank(remark)) {
										jaAbsent.put(jo);
									}
									
								} else if(isattendance.equals("0")){//缺勤
									abs ++;
									jaAbsent.put(jo);
								}
								// The calendar key is the day of month from the third
								// dash-separated part of ATTDATETIME, so a day part of "07"
								// becomes key 7; a later record for the same day overwrites the
								// earlier one.
								map.put(Integer.valueOf(attdatetime.split("-")[2]), isattendance);
							}
							tvStudentName.setText(studentName);
							tvMonth.setText(month.replaceFirst("-", "年")+"月");
							tvAttendance.setText(String.valueOf(att));
							tvAbsent.setText(String.valueOf(abs));
							//设置显示日历数据
							calendar.setSpDate(map);
					        // A new adapter is set on each response rather than refreshing the old
					        // one, so the list and jaAbsent always hold the same array.
					        adapter = new StudentAttendanceListAdapter(StudentAttendanceActivity.this,jaAbsent);
							lvAbsent.setAdapter(adapter);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.execute("com.telnorix.teacher.Attendance.SelectStudentAttendanceService",jaParams.toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.studentattendance_imgLast:
			// The calendar moves right away, while the response arrives later and then replaces
			// the counts, list and day marks.
			monthOffset = "-1";
			selectStudentAttendance();
			calendar.clickLeftMonth();
			break;
		case R.id.studentattendance_imgNext:
			monthOffset = "1";
			selectStudentAttendance();
			calendar.clickRightMonth();
			break;
		default:
			break;
		}
	}
	
}
