/*
 * Loads the list of attendance days for a class from a remote service and shows them under a year
 * header, with a title-bar button that opens the monthly statistics for the same class. Tapping a
 * day opens the student list for that date. When that screen returns result code 500, its TOTAL
 * and AID values are written into the same JSON row the adapter displays, and the list is
 * refreshed. The row index is remembered before the student list starts. The class id and name
 * come from the intent, falling back to the stored user info.
 */
package com.telnorix.risk.activity.attendance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceDateListActivity extends BaseActivity {
	
	private TitleView title;
	private ListView lstDate;
	private TextView tvYear;
	private LinearLayout llContent;
	private LinearLayout llNetError;
	
	private String orgid;
	private String classid;
	private String classname;
	
	/**
	 * Rows from the service, shared by reference with the adapter; each entry is read for O_DATE,
	 * O_WEEK, AID and TOTAL, and onActivityResult edits entries in place.
	 */
	private JSONArray jaResult;
	private AttendanceDateListAdapter adapter;
	
	/**
	 * Index of the row last opened; set just before the student list starts so onActivityResult
	 * knows which jaResult entry to update.
	 */
	private int currentposition;
	
	private UserInfo userinfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendancedatelist);
		init();
		// The right button and content stay hidden until a non-empty response arrives; the load
		// callback shows them.
		title.hiddenRightButton();
		llContent.setVisibility(View.GONE);
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		userinfo = new UserInfo(this);
		title = (TitleView) findViewById(R.id.attendancedatelist_title);
		lstDate = (ListView) findViewById(R.id.attendancedatelist_lstDate);
		tvYear = (TextView) findViewById(R.id.attendancedatelist_tvYear);
		llContent = (LinearLayout) findViewById(R.id.llContent);
		llNetError = (LinearLayout) findViewById(R.id.llNetError);
		// Intent extras win; an absent or empty classid or classname falls back to the logged-in
		// user's stored values.
		classid = getIntent().getStringExtra("classid");
		if (classid == null || classid.isEmpty()) {
			classid = userinfo.getClassid();
		}
		classname = getIntent().getStringExtra("classname");
		if (classname == null || classname.isEmpty()) {
			classname = userinfo.getClassname();
		}
		orgid = userinfo.getOrgid();
		initTitle();
		
		selectAttendanceDateList();
		
		lstDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					JSONObject jo = jaResult.getJSONObject(position);
					String date = jo.getString("O_DATE");
					String week = jo.getString("O_WEEK");
					Intent intent = new Intent(AttendanceDateListActivity.this,AttendanceStudentsListActivity.class);
					intent.putExtra("date", date);
					intent.putExtra("week", week);
					intent.putExtra("classid", classid);
					currentposition = position;
					// Request code 500; the reply is handled in onActivityResult, which reacts to
					// result code 500.
					startActivityForResult(intent, 500);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		llNetError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the error panel first means it reappears only if the retry again returns
				// null.
				llNetError.setVisibility(View.GONE);
				selectAttendanceDateList();
			}
		});
	}
	
	/**
	 * 初始化顶部标题栏
	 */
	private void initTitle() {
		// The literal text "null" counts as no class, the same as null or empty: the generic title
		// is used and the month statistics button is removed.
		if (classid == null || classid.isEmpty() || classid.equals("null")) {
			title.setTitle("考勤");
			title.removeRightButton();
		} else{
			if (classname !=null && !classname.isEmpty()) {
				title.setTitle(classname + "考勤");
			}
			title.setRightButton("月统计", 0, 0, null, new TitleView.OnRightButtonClickListener() {
				@Override
				public void onClick(View button) {
					Intent intent = new Intent(AttendanceDateListActivity.this,AttendanceMonthReportListActivity.class);
					intent.putExtra("classid", classid);
					startActivity(intent);
				}
			});
			title.setRightButtonBackgroundColor(getResources().getColor(R.color.bgcolor));
		}
		// The back icon is decoded only to size the left button to the drawable's pixel width and
		// height.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.title_back);
		Drawable drawable = getResources().getDrawable(R.drawable.title_back);
		title.setLeftButton("", bitmap.getWidth(),
				bitmap.getHeight(), drawable, new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});
	}

	/**
	 * 查询日期列表
	 */
	private void selectAttendanceDateList(){
		// Without a usable school and class id nothing is requested, so the screen keeps its
		// content hidden and shows no error panel.
		if (orgid == null || orgid.isEmpty() || orgid.equals("null") || classid == null || classid.isEmpty() || classid.equals("null")) {
			return;
		}
		JSONArray jaParams = new JSONArray();
		jaParams.put(orgid);  //学校ID
		jaParams.put(classid);//班级ID
		jaParams.put("");
		jaParams.put("");
		new AsyncTaskUtils(this, 1){
			@Override
			public void getResult(JSONArray array) {
				try {
					jaResult = array;
					
					// A null array is treated as a network failure; an empty array changes nothing
					// on screen.
					if (jaResult != null) {
						if (jaResult.length() > 0) {
							// The header year comes from the first row only: splitting O_DATE on
							// "-" keeps the part before the first dash, so a value shaped
							// YYYY-MM-DD gives YYYY.
							String year = jaResult.getJSONObject(0).getString("O_DATE").split("-")[0]; //日期
							tvYear.setText(year + "年考勤");
							// A fresh adapter per load wraps the new array, so later in-place
							// edits to jaResult reach the list.
							adapter = new AttendanceDateListAdapter(AttendanceDateListActivity.this, jaResult);
							lstDate.setAdapter(adapter);
							
							title.showRightButton();
							llContent.setVisibility(View.VISIBLE);
							llNetError.setVisibility(View.GONE);
						}
					} else {
						title.hiddenRightButton();
						llContent.setVisibility(View.GONE);
						llNetError.setVisibility(View.VISIBLE);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}.execute("com.telnorix.teacher.Attendance.SelectAttendanceDateListService", jaParams.toString());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode){
		case 500:
			// After a recreation the list is still loading (and currentposition is 0); the reload
			// brings the saved day from the server.
			if (jaResult == null) {
				break;
			}
			// The student screen returns its total and record id; writing them into the stored row
			// makes the adapter draw that day as attended on refresh, because a non-empty AID
			// selects the attended look.
			String total = data.getStringExtra("total");
			String aid = data.getStringExtra("aid");
			try {
				JSONObject obj = jaResult.getJSONObject(currentposition);
				obj.put("TOTAL", total);
				obj.put("AID", aid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
			
			break;
		}
	}

	@Override
	protected void retryLoading() {}
}
