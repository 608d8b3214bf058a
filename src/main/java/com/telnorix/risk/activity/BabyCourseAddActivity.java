/*
 * Shows one weekday's morning and afternoon course lists as editable rows, lets the user add rows,
 * then validates and submits them. On start it reads year, semester and weekday from the Intent
 * and queries the course service, filling the two lists with rows from the response. If the
 * response is empty, one blank row is placed in each list. The save action checks every row name,
 * builds a JSON array (a query header, then one object per row) and posts it to the add service.
 * On success it returns RESULT_OK with a "save" extra and closes.
 */
package com.telnorix.risk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.risk.R;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.utils.WeekUtils;
import com.telnorix.risk.widget.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加课程
 * 
 */
public class BabyCourseAddActivity extends Activity { 

	private ImageView iv_back;// 返回
	private TextView tv_finish;// 保存
	private TextView tv_title;// 标题
	private LinearLayout ll_am_course;// 上午课程布局
	private LinearLayout ll_pm_course;// 下午课程布局
	private LinearLayout ll_am_addcourse;// 上午添加课程布局
	private LinearLayout ll_pm_addcourse;// 下午添加课程布局
	private LayoutInflater inflater;// 样式加载
	private UserInfo userinfo;// 用户信息处理类
	private String year_param;// 年份
	private String semeaster_param;// 学期
	private String week_param;// 星期

	/**
	 * Row counts for each list, shared by addAMCourse, addPMCourse and shwoData; each count sets
	 * the next row's number label and is checked against WeekUtils.NUMBER when rows are added by
	 * hand.
	 */
	private int AMNumber = 0;// 上午课程数量
	private int PMNumber = 0;// 下午课程数量

	/**
	 * Steps run in a fixed order: params feed the title and request, and controls must exist
	 * before getData's callback adds rows to the lists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.babycourse_add);

		inflater = LayoutInflater.from(getBaseContext());// 获取一个加载器
		userinfo = new UserInfo(BabyCourseAddActivity.this);

		// 获取Intent传递过来的参数
		getIntentParams();

		// 获取页面中的控件
		getControls();

		// 为页面中的控件添加监听器
		setControlsListeners();

		// 请求数据
		getData();
	}

	/**
	 * 从Intent中获取参数
	 * 
	 */
	private void getIntentParams() {

		year_param = this.getIntent().getStringExtra("year");
		semeaster_param = this.getIntent().getStringExtra("semeaster");
		week_param = this.getIntent().getStringExtra("week");
	}

	/**
	 * 
	 * 获取页面中的控件
	 * 
	 */
	private void getControls() {

		iv_back = (ImageView) findViewById(R.id.iv_common_back);
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_finish = (TextView) findViewById(R.id.tv_common_action);
		tv_finish.setText("完成");

		ll_am_course = (LinearLayout) findViewById(R.id.ll_courseaddam);
		ll_pm_course = (LinearLayout) findViewById(R.id.ll_courseaddpm);
		ll_am_addcourse = (LinearLayout) findViewById(R.id.ll_addcourseam);
		ll_pm_addcourse = (LinearLayout) findViewById(R.id.ll_addcoursepm);

		ImageView iv_share = (ImageView) findViewById(R.id.iv_common_share);
		iv_share.setVisibility(View.GONE);

		// The title reads week_param, so getIntentParams must run before getControls.
		tv_title.setText("周" + WeekUtils.week_DiagitalToChinese(week_param) + "课程表");

	}

	/**
	 * 
	 * 为页面中的控件添加监听器
	 * 
	 */
	private void setControlsListeners() {

		// 返回
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes without saving and sets no result.
				finish();
			}
		});

		// 保存数据
		tv_finish.setOnClickListener(new finishClickListenerImpl());

		// 添加上午课程
		ll_am_addcourse.setOnClickListener(new AddCourseListenerImpl());

		// 添加下午课程
		ll_pm_addcourse.setOnClickListener(new AddCourseListenerImpl());
	}

	/**
	 * 为保存按钮添加单击监听事件内部类
	 * 
	 */
	public class finishClickListenerImpl implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The button is disabled only while validation runs and the request is built;
			// addCourses starts the request and returns at once, so the button is enabled again
			// before any reply arrives.
			tv_finish.setEnabled(false);
			// 验证输入的数据是否正确
			if (CheckAPMCourses()) {
				// 提交用户输入的课程表数据
				addCourses(v);
			}
			tv_finish.setEnabled(true);
		}

	}

	/**
	 * 
	 * 添加上下午的课程内部类
	 * 
	 */
	public class AddCourseListenerImpl implements OnClickListener {

		@Override
		public void onClick(View v) {

			// The same listener class serves both add layouts, so the clicked view's identity
			// chooses which list gets the new row.
			if (v == ll_am_addcourse) {
				addAMCourse();
			} else if (v == ll_pm_addcourse) {
				addPMCourse();
			}

		}
	}

	/**
	 * 添加孩子课程的请求
	 * 
	 * @param v
	 */
	private void addCourses(final View v) {

		final CustomProgressDialog mCustomProgressDialog = new CustomProgressDialog(
				this, getString(R.string.loading));
		mCustomProgressDialog.show();

		// Element 0 is the header (org, class, year, semester); every later element is one course
		// row, morning rows before afternoon rows.
		JSONArray babycourse_add_params = new JSONArray();

		try {

			JSONObject course_query = new JSONObject();
			course_query.put("orgid", userinfo.getOrgid());
			course_query.put("classid", userinfo.getClassid());
			course_query.put("year", year_param);
			course_query.put("semeaster", semeaster_param);
			babycourse_add_params.put(course_query);

		} catch (Exception e2) {
			e2.printStackTrace();
		}

		try {

			// Rows are read in display order; a row's period number comes from parsing its label
			// text back through WeekUtils, not from its position in the list.
			for (int i = 0; i < ll_am_course.getChildCount(); i++) {

				View view = ll_am_course.getChildAt(i);
				String nobe = ((TextView) view
						.findViewById(R.id.tv_couseadditem_nobe)).getText()
						.toString();
				String courseName = ((EditText) view
						.findViewById(R.id.et_couseadditem_name)).getText()
						.toString(); // 课程名称

				JSONObject course_content = new JSONObject();
				course_content.put("week", week_param);
				// "1" marks morning and "2" marks afternoon, the same codes shwoData reads back
				// from the MN field.
				course_content.put("mn", "1");
				course_content.put("nobenum",
						WeekUtils.week_NobeNumberToDiagital(nobe));
				course_content.put("cname", courseName);
				course_content.put("ccontent", "");
				babycourse_add_params.put(course_content);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Each list is built in its own try, so an exception stops only that list's loop and the
		// other list's rows are still added.
		try {
			for (int i = 0; i < ll_pm_course.getChildCount(); i++) {

				View view = ll_pm_course.getChildAt(i);
				String pm_nobe = ((TextView) view
						.findViewById(R.id.tv_couseadditem_nobe)).getText()
						.toString();
				String pm_courseName = ((EditText) view
						.findViewById(R.id.et_couseadditem_name)).getText()
						.toString();

				JSONObject course_pm_content = new JSONObject();
				course_pm_content.put("week", week_param);
				course_pm_content.put("mn", "2");
				course_pm_content.put("nobenum",
						WeekUtils.week_NobeNumberToDiagital(pm_nobe));
				course_pm_content.put("cname", pm_courseName);
				course_pm_content.put("ccontent", "");
				babycourse_add_params.put(course_pm_content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		@SuppressWarnings("all")
		AsyncTaskUtils asyncTaskUtils = new AsyncTaskUtils() {

			@Override
			public void getResult(JSONArray result) {

				mCustomProgressDialog.dismiss();
				try {

					if (result == null || result.length() == 0) {
						ShowToastText("保存课程失败，网络问题，请稍后再试");
					}

					// The first element of the reply is read as an integer status code; a negative
					// value is a failure and keeps the screen open.
					String codeResult = result.getString(0);

					if (Integer.valueOf(codeResult) < 0) {

						ShowToastText("保存课程失败，请稍后再试。");

					} else {
						// v is the view passed in from the save listener; the extra tells the
						// caller which path closed the screen.
						if (v == tv_finish) {
							Intent data = new Intent();
							data.putExtra("save", "ok");
							setResult(RESULT_OK, data);
						} else {
							Intent data = new Intent();
							data.putExtra("save", "other");
							setResult(RESULT_OK, data);
						}
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		asyncTaskUtils.execute("com.telnorix.parent.badaycourse.AddBabyCourseService",
				babycourse_add_params.toString());

	}

	/**
	 * 添加上午课程
	 * 
	 */
	@SuppressLint("InflateParams")
	private void addAMCourse() {
		// Rows are added only while the count is below WeekUtils.NUMBER; further clicks do
		// nothing.
		if (AMNumber < WeekUtils.NUMBER) {
			AMNumber++;// 添加上午课程数量
			// 获取布局样式
			View view = inflater.inflate(R.layout.babycourse_add_item, null);
			TextView tv_nobe = (TextView) view
					.findViewById(R.id.tv_couseadditem_nobe);
			// The count is raised first, so the new row's label uses its 1-based number: with
			// AMNumber at 0 it becomes 1, and "1" is converted by WeekUtils into the 第…节 label.
			tv_nobe.setText("第" + WeekUtils.week_DiagitalToChinese(AMNumber + "")
					+ "节");
			ll_am_course.addView(view);
		}
	}

	/**
	 * 添加下午课程
	 * 
	 */
	@SuppressLint("InflateParams")
	private void addPMCourse() {
		if (PMNumber < WeekUtils.NUMBER) {
			PMNumber++;// 添加下午课程数量
			// 获取布局样式
			View view = inflater.inflate(R.layout.babycourse_add_item, null);
			TextView tv_nobe = (TextView) view
					.findViewById(R.id.tv_couseadditem_nobe);
			tv_nobe.setText("第" + WeekUtils.week_DiagitalToChinese(PMNumber + "")
					+ "节");
			ll_pm_course.addView(view);
		}
	}

	/**
	 * 
	 * 检查课程表中的数据
	 * 
	 */
	private boolean CheckAPMCourses() {

		// Checks the rows top to bottom and stops at the first bad name, so at most one toast is
		// shown.
		boolean isAMPase = true;
		for (int am = 0; am < ll_am_course.getChildCount(); am++) {

			View view = ll_am_course.getChildAt(am);
			String courseName = ((EditText) view
					.findViewById(R.id.et_couseadditem_name))// 课程名称
					.getText().toString();

			// The placeholder text counts as empty, and names longer than 20 characters are
			// rejected; the message uses the row's position (am + 1), not its label.
			if (courseName.equals("请输入课程名称") || "".equals(courseName)) {
				ShowToastText("请输入上午第" + WeekUtils.week_DiagitalToChinese((am + 1) + "")
						+ "节课的课程名称。");
				isAMPase = false;
				break;
			} else if (courseName.length() > 20) {
				ShowToastText("上午第" + WeekUtils.week_DiagitalToChinese((am + 1) + "") + "节课的课程名称长度不能超过20位。");
				isAMPase = false;
				break;
			}
		}

		boolean isPMPase = true;
		// Afternoon rows are checked only when all morning rows pass.
		if (isAMPase) {
			for (int pm = 0; pm < ll_pm_course.getChildCount(); pm++) {

				View view = ll_pm_course.getChildAt(pm);
				String courseName = ((EditText) view
						.findViewById(R.id.et_couseadditem_name))// 课程名称
						.getText().toString();

				if (courseName.equals("请输入课程名称") || "".equals(courseName)) {
					ShowToastText("请输入下午第" + WeekUtils.week_DiagitalToChinese((pm + 1) + "")
							+ "节课的课程名称。");
					isPMPase = false;
					break;
				} else if (courseName.length() > 20) {
					ShowToastText("下午第" + WeekUtils.week_DiagitalToChinese((pm + 1) + "") + "节课的课程名称长度不能超过20位。");
					isPMPase = false;
					break;
				}
			}
		}

		if (isAMPase && isPMPase) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 显示Toast
	 * 
	 * @param title
	 *            文本信息
	 */
	@SuppressLint("ShowToast")
	private void ShowToastText(String title) {
		Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 查询课程
	 * 
	 */
	@SuppressWarnings("all")
	private void getData() {

		// The dialog is dismissed only inside the callback.
		final CustomProgressDialog mCustomProgressDialog = new CustomProgressDialog(
				this, getString(R.string.loading));
		mCustomProgressDialog.show();

		JSONArray jsonArrayParams = new JSONArray();// 请求参数数组
		JSONObject jsonObjectParams = new JSONObject();// 请求参数
		try {
			jsonObjectParams.put("year", year_param);// 年份
			jsonObjectParams.put("semeaster", semeaster_param);// 学期
			jsonObjectParams.put("orgid", userinfo.getOrgid());
			jsonObjectParams.put("classid", userinfo.getClassid());
			jsonObjectParams.put("week", week_param);// 周，从周一开始，用数字表示
			jsonArrayParams.put(jsonObjectParams);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		/*
		 * 开始请求
		 */
		AsyncTaskUtils asyncTaskUtils = new AsyncTaskUtils() {

			@Override
			public void getResult(JSONArray result) {

				mCustomProgressDialog.dismiss();

				// An empty or missing reply is treated as "no courses yet", so one blank row is
				// added to each list.
				if (result == null || result.length() == 0) {
					addAMCourse();
					addPMCourse();
				} else {
					shwoData(result);
				}
			}

		};

		asyncTaskUtils.execute("com.telnorix.parent.badaycourse.QueryBabyCourseService",
				jsonArrayParams.toString());

	}

	/**
	 * 
	 * 展示数据
	 * 
	 */
	private void shwoData(final JSONArray jsonArray) {

		// Each object is parsed in its own try; a missing field skips only that row and the loop
		// moves on.
		for (int k = 0; k < jsonArray.length(); k++) {

			try {
				JSONObject courseObject = jsonArray.getJSONObject(k);

				// 课程名称
				String COURSENAME = courseObject.getString("COURSENAME");
				// 课程内容（缺少时跳过该条）
				courseObject.getString("COURSECONTENT");
				// 课程ID
				String CCID = courseObject.getString("CCID");
				// 上下午 1 代表上午 2 代表下午
				String MN = courseObject.getString("MN");
				// 节课
				String NODEBNUM = courseObject.getString("NODEBNUM");

				// 获取布局样式
				View view = inflater.inflate(R.layout.babycourse_add_item, null);

				TextView tv_nobe = (TextView) view
						.findViewById(R.id.tv_couseadditem_nobe);
				tv_nobe.setText("第"
						+ WeekUtils.week_DiagitalToChinese(NODEBNUM + "") + "节");

				TextView tv_ccid = (TextView) view
						.findViewById(R.id.tv_babyaddccid);
				tv_ccid.setText(CCID);

				EditText et_name = (EditText) view
						.findViewById(R.id.et_couseadditem_name);// 课程名称
				et_name.setText(COURSENAME);

				// Rows whose MN is neither "1" nor "2" are inflated but never added. Loaded rows
				// raise the counts without checking WeekUtils.NUMBER, so later manual rows
				// continue numbering from the loaded count.
				if (MN.equals("1")) {
					AMNumber++;// 添加上午课程数量
					ll_am_course.addView(view);
				} else if (MN.equals("2")) {
					PMNumber++;// 添加下午课程数量
					ll_pm_course.addView(view);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Makes sure each list shows at least one row even when the reply held only rows for the
		// other list.
		if (AMNumber == 0) {
			addAMCourse();
		}

		if (PMNumber == 0) {
			addPMCourse();
		}

	}
}
