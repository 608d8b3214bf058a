/*
 * Shows one class's students for one day, lets the user mark each one present or absent, and saves
 * the result. init takes the class id from the launching intent or falls back to the user's own
 * class, reads the org and post from UserInfo and the date and weekday from the intent, then loads
 * the list through AsyncTaskUtils. The reply becomes the adapter's JSONArray, which row clicks and
 * returning child screens edit in place. Saving sends that same array back. On a non-empty reply
 * it returns result code 500 with the saved id and a present/absent summary on the launching
 * intent.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.risk.R;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class AttendanceStudentsListActivity extends Activity {
	private TitleView title;
	private TextView tvTime;
	private ListView lstAttendance;
	private AttendanceStudentsListAdapter adapter;
	private String classid;
	private String date;
	private String orgid;
	private String postid;
	/**
	 * Set to the loaded reply, which is also handed to the adapter, and read again from the
	 * adapter just before saving.
	 */
	private JSONArray jaResult;
	private UserInfo userinfo;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);

		init();
	}

	private void init() {
		userinfo=new UserInfo(AttendanceStudentsListActivity.this);

		title = (TitleView) findViewById(R.id.attendance_title);
		lstAttendance = (ListView) findViewById(R.id.attendance_lstAttendance);
		tvTime = (TextView) findViewById(R.id.attendance_tvTime);

		classid = getIntent().getStringExtra("classid");
		// A missing or empty extra falls back to the logged-in user's class.
		if (classid == null || classid.isEmpty()) {
			classid = userinfo.getClassid();
		}
		orgid = userinfo.getOrgid();
		this.postid = userinfo.getPostid();

		Intent i = getIntent();
		date = i.getStringExtra("date");
		String week = i.getStringExtra("week");
		// date must be a yyyy-MM-dd string: substring(5) drops the year and its dash, and the
		// first remaining dash becomes 月, so the label reads MM月dd日 followed by the weekday. A
		// missing date extra would throw here.
		tvTime.setText(date.substring(5).replaceFirst("-", "月") + "日" + "  "
				+ week);

		initTitle();
		selectStudentList();
	}

	private void initTitle() {
		title.setTitle("考勤");

		// The bitmap is decoded only to size the back button to the image's own width and height.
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

		title.setRightButton("保存", 0, 0, null, new TitleView.OnRightButtonClickListener() {
			public void onClick(View button) {
				saveAttendance();
			}
		});
		title.setRightButtonBackgroundColor(getResources().getColor(R.color.bgcolor));
 
		// No save button until a non-empty list has loaded (selectStudentList), and never for post "01".
		title.hiddenRightButton();
	}

	private void saveAttendance() {
		// The adapter's array already holds every toggle, remark and absence detail made on
		// screen. An empty list sends nothing.
		jaResult = adapter.getData();
		if (jaResult != null && jaResult.length() > 0) {
			new AsyncTaskUtils() {

				@Override
				public void getResult(JSONArray result) {
					if (result != null && result.length() > 0) {
						Intent intent = getIntent();
						try {
							// The reply's second element is the saved attendance id, and the third
							// is a code passed to showAqbToast.
							String aid = result.getString(1);
							CommonUtil.showAqbToast(AttendanceStudentsListActivity.this, result.optInt(2));
							int attendanceCount = 0;
							int absentCount = 0;
							for (int i = 0; i < AttendanceStudentsListActivity.this.jaResult.length(); i++) {
								String studentisattendance = AttendanceStudentsListActivity.this.jaResult.getJSONObject(i).getString("ISATTENDANCE");
								// An empty or "1" flag counts as present and "0" as absent; any
								// other value falls in neither count. For example, flags "1", "",
								// "0" give 出勤：2  缺勤：1.
								if (studentisattendance.isEmpty() || studentisattendance.equals("1")) {
									attendanceCount += 1;
								} else if (studentisattendance.equals("0")) {
									absentCount += 1;
								}
								// The extras are rewritten on each pass, so after the loop they
								// carry the final totals.
								intent.putExtra("aid", aid);
								intent.putExtra("total", "出勤：" + attendanceCount+ "  缺勤：" + absentCount);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// getIntent() is the same object the extras were put on, so the caller
						// receives aid and total with result code 500.
						setResult(500, getIntent());
						finish();
					} else {
						Toast.makeText(AttendanceStudentsListActivity.this,"保存考勤失败，请联系管理员。", Toast.LENGTH_SHORT).show();
					}
				}
			}.execute(
					"com.telnorix.teacher.Attendance.SaveAttendanceService",jaResult.toString());
		}
	}

	private void selectStudentList() {
		// No request is made without an org and a class, so the list stays empty and the save
		// button stays hidden.
		if (orgid.isEmpty() || classid.isEmpty()) {
			return;
		}

		// The service receives its parameters in the order org, class, date.
		JSONArray jaParams = new JSONArray();
		jaParams.put(orgid);
		jaParams.put(classid);
		jaParams.put(date);
		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray result) {
				AttendanceStudentsListActivity.this.jaResult = result;
				if (AttendanceStudentsListActivity.this.jaResult != null
						&& AttendanceStudentsListActivity.this.jaResult.length() > 0) {
					// Post "01" only views the list; the adapter also disables the row buttons for
					// that post.
					if (!postid.equals("01")) {
						title.showRightButton();
					} 
					adapter = new AttendanceStudentsListAdapter(
							AttendanceStudentsListActivity.this, AttendanceStudentsListActivity.this.jaResult);
					lstAttendance.setAdapter(adapter);
				} else {
					title.hiddenRightButton();
				}
			}
		}.execute("com.telnorix.teacher.Attendance.SelectStudentsListService",jaParams.toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code picks the action: 501 returns an edited remark, 700 leaves the absence
		// unchanged, and 800 returns the full edited record in "info". After a recreation the list
		// is still loading, and the reload shows the day as saved.
		if (adapter == null) {
			return;
		}
		switch (resultCode) {
		case 501: {
			adapter.saveRemark(data.getStringExtra("data"));
			break;
		}
		case 700: {
			adapter.cancelAbsent();
			break;
		}
		case 800: {
			String info = data.getStringExtra("info");
			adapter.saveAbsent(info);
			break;
		}
		}
	}
}
