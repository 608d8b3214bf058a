/*
 * Shows the classes of one school and passes the chosen class on to teacher registration. onCreate
 * reads the school id and name from the launching intent and wires the views. It then sends the
 * school id to the class query service, and the reply is turned into ClassModel items that are
 * bound to the list. A tap on a row reads the class id and name back out of that row's text views
 * and starts TeacherRegActivity with them and the stored school values.
 */
package com.telnorix.risk.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.risk.R;
import com.telnorix.risk.adapters.parentreg.BindClassAdapter;
import com.telnorix.risk.model.parentreg.ClassModel;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.LoginActivityManage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择班级
 */
public class BindClassActivity extends Activity {

	/**
	 * Filled from the intent extras "schoolid" and "schoolname". They keep the empty default only
	 * when readParams takes the toast branch, and they are sent both to the query and to the next
	 * screen.
	 */
	private String schoolID = "";
	private String schoolName = "";

	private ListView lv_classlist;
	private ImageView iv_back;
	private LayoutInflater layoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parentreg_bindclass);

		layoutInflater = LayoutInflater.from(this);
		// The query sends schoolID, so readParams must run before setListViewData. initView must
		// run before the listeners are attached, since both use the views it finds.
		readParams();
		initView();
		setControlsListeners();
		setListViewData();

		// Registered with the shared LoginActivityManage instance, as BindSchoolActivity also
		// does.
		LoginActivityManage.getInstance().addActivity(this);
	}

	/**
	 * 取参数
	 */
	private void readParams() {
		if (getIntent() != null) {
			schoolID = getIntent().getExtras().getString("schoolid");
			schoolName = getIntent().getExtras().getString("schoolname");
		} else {
			ShowToast("获取参数失败。");
		}
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_common_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
		ImageView share = (ImageView) findViewById(R.id.iv_common_share);
		TextView tv_action = (TextView) findViewById(R.id.tv_common_action);
		lv_classlist = (ListView) findViewById(R.id.lv_classlist);

		share.setVisibility(View.GONE);
		tv_action.setVisibility(View.GONE);
		tv_title.setText("选择班级");
	}

	private void setControlsListeners() {

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_classlist.setOnItemClickListener(new ListViewItemClickImpl());
	}

	private void setListViewData() {
		// The request body is a one-element array, e.g. [{"schoolid":"12"}] for school id 12.
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("schoolid", schoolID);
			jsonArray.put(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The reply comes back through getResult and goes straight to loadClassData; the list
		// stays empty until then.
		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray result) {
				loadClassData(result);
			}
		}.execute("com.telnorix.parent.parentreg.QueryClassService",
				jsonArray.toString());

	}

	/**
	 * load班级数据
	 */
	private void loadClassData(JSONArray result) {
		ArrayList<ClassModel> classList = JSONArrayToList(result);
		BindClassAdapter bindClassAdapter = new BindClassAdapter(
				layoutInflater, classList);
		// Each call builds a new adapter over the fresh list, replacing any earlier one.
		lv_classlist.setAdapter(bindClassAdapter);
	}

	/**
	 * json array 转 list
	 */
	private ArrayList<ClassModel> JSONArrayToList(JSONArray result) {
		ArrayList<ClassModel> classList = new ArrayList<ClassModel>();
		// A null or empty reply yields an empty list, so the list view is left blank.
		if (result != null && result.length() != 0) {
			for (int i = 0; i < result.length(); i++) {
				try {
					// A row lacking ID or NAME throws, is logged and skipped; e.g.
					// [{"ID":"7","NAME":"A"},{"ID":"8"}] gives one class.
					JSONObject jsonObject = result.getJSONObject(i);
					ClassModel classItem = new ClassModel();
					classItem.id = jsonObject.getString("ID");
					classItem.name = jsonObject.getString("NAME");
					classList.add(classItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return classList;
	}

	private void ShowToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * listview item 点击事件
	 * 
	 */
	public class ListViewItemClickImpl implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The values come from the tapped row's views rather than from the adapter's list, so
			// the row layout must hold tv_reg_classid and tv_reg_classname with these values.
			String classid = ((TextView) view.findViewById(R.id.tv_reg_classid))
					.getText().toString();
			String classname = ((TextView) view
					.findViewById(R.id.tv_reg_classname)).getText().toString();

			Intent intent = new Intent(BindClassActivity.this,
					TeacherRegActivity.class);
			// The school is forwarded under new keys: schoolid becomes orgid and schoolname
			// becomes orgname.
			intent.putExtra("orgid", schoolID);
			intent.putExtra("classid", classid);
			intent.putExtra("orgname", schoolName);
			intent.putExtra("classname", classname);
			startActivity(intent);
		}

	}

}
