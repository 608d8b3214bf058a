/*
 * Shows the projects already checked in one area on one date, and opens the danger list for any
 * project whose situation is not normal. onCreate reads the area id, area name and date from the
 * intent extras first, because the title and the query both use them. It then asks AsyncTaskUtils
 * for the rows and binds them to a SecurityCheckedListAdapter. A tap on a row claims selectView as
 * a one-row lock, greys the row, and about 200 ms later the handler resets it and starts
 * SecurityCheckedDangerListActivity. About 200 ms after that, a what=0 message releases the lock.
 * Leaving by the back image or the back key sets result code 100 with "result" = "ok".
 */
package com.telnorix.risk.activity.securitycheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.adapters.securitycheck.SecurityCheckedListAdapter;
import com.telnorix.risk.model.securitycheck.SecurityCheckModel;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.widget.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityCheckedProjectListActivity extends Activity {
	private ImageView mImageViewBack;
	private ListView mListViewProject;
	private String paramAreaId;
	private String paramAreaName;
	private String paramDate;
	private UserInfo userInfo;

	/**
	 * Row currently being opened. While it is non-null, onItemClick ignores every tap, so one row
	 * can't launch the detail screen twice.
	 */
	private View selectView=null;
	/**
	 * Project id and name copied from the tapped row's text views; toDangerDetailActivity sends
	 * them as extras.
	 */
	private String selectId="";
	private String selectName="";
	
	// what==1: 高亮结束后跳转详情；其他：清除选中项，允许再次点击
	Handler mHandler = new Handler(){
		// The Handler is built without a Looper while the activity is constructed, so these
		// messages run on that thread and may touch views.
		public void handleMessage(Message msg){
			if(msg.what==1){
				// Resets the grey highlight before navigating, so the row looks normal on return.
				selectView.setBackgroundColor(Color.WHITE);
				toDangerDetailActivity();
			}else{
				selectView = null;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.securitycheck_checked_project);
		userInfo = new UserInfo(this);
		// With no extras the three params stay null, and the title then reads "null安全检查", because
		// Java string concatenation turns null into "null".
		getIntentParams();
		initView();
		initViewListener();
		queryListViewData();
	}

	private void getIntentParams() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			paramAreaId = getIntent().getExtras().getString("areaid");
			paramAreaName = getIntent().getExtras().getString("areaname");
			paramDate = getIntent().getExtras().getString("date");
		}
	}

	private void initView() {
		mImageViewBack = (ImageView) findViewById(R.id.iv_common_back);
		TextView mTextView = (TextView) findViewById(R.id.tv_common_title);
		mTextView.setText(paramAreaName + "安全检查");

		ImageView mImageViewShare = (ImageView) findViewById(R.id.iv_common_share);
		mImageViewShare.setVisibility(View.GONE);
		TextView mTextViewAction = (TextView) findViewById(R.id.tv_common_action);
		mTextViewAction.setVisibility(View.GONE);
		
		mListViewProject = (ListView)findViewById(R.id.lv_security_checked_project_list);
		mListViewProject.setOnItemClickListener(new ListViewOnItemClickImpl());
	}

	private void initViewListener() {
		
		
		mImageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("result", "ok");
				// Same result code and extra as the back-key path in onKeyDown.
				setResult(100, intent);
				finish();
			}
		});
	}

	private void queryListViewData() {
		// The dialog is dismissed only inside getResult.
		final CustomProgressDialog mCustomProgressDialog = new CustomProgressDialog(
				SecurityCheckedProjectListActivity.this,
				getString(R.string.loading));
		mCustomProgressDialog.show();

		// The request is a one-element array holding a single object with orgid, date and areaid.
		JSONArray mJsonArray = new JSONArray();
		try {
			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("orgid", userInfo.getOrgid());
			mJsonObject.put("date", paramDate);
			mJsonObject.put("areaid",paramAreaId);
			mJsonArray.put(mJsonObject);
		} catch (Exception e) {
		}

		new AsyncTaskUtils() {

			@Override
			public void getResult(JSONArray array) {
				mCustomProgressDialog.dismiss();
				setListViewItems(array);
			}
		}.execute(
				"com.telnorix.teacher.securitycheck.QueryCheckedProjectsService",
				mJsonArray.toString());
	}

	private void setListViewItems(JSONArray array) {
		ArrayList<SecurityCheckModel> mArrayList = new ArrayList<SecurityCheckModel>();
		// A null or empty reply still binds an empty adapter. The try wraps the whole loop, so if
		// row 3 lacks "RESULT", rows 0 to 2 are kept and rows 3 onward are dropped.
		if (array != null && array.length() != 0) {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject mJsonObject = array.getJSONObject(i);
					SecurityCheckModel mSecurityProjectModel = new SecurityCheckModel();
					mSecurityProjectModel.mId = mJsonObject.getString("PROJECTID");
					mSecurityProjectModel.mName = mJsonObject.getString("PROJECTNAME");
					mSecurityProjectModel.mResult = mJsonObject.getString("RESULT");
					mArrayList.add(mSecurityProjectModel);
				}
			} catch (Exception e) {
			}
		}

		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		SecurityCheckedListAdapter mAdapter = new SecurityCheckedListAdapter(
				mLayoutInflater, mArrayList);
		mListViewProject.setAdapter(mAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the result is set here; super.onKeyDown still handles the back key and closes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("result", "ok");
			setResult(100, intent);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	public class ListViewOnItemClickImpl implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Taps that arrive while a row is still claimed are dropped.
			if(selectView==null){
				selectView=view;
				TextView mTextViewSituation = (TextView)view.findViewById(R.id.tv_security_checked_item_situation);
				// A row whose situation text contains "正常" has nothing to open, so the lock is
				// released at once. "检查正常" is ignored; any other text proceeds.
				if(mTextViewSituation.getText().toString().trim().contains("正常")){
					selectView=null;
				}else{
					view.setBackgroundColor(Color.GRAY);
					// The background thread waits 200 ms and then posts what=1, so the grey
					// highlight is visible before navigation.
					new Thread((new Runnable() {
						public void run() {
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					})).start();
					
					// The id and name are read at once, well before the delayed what=1 message
					// reaches toDangerDetailActivity.
					TextView mTextViewProjectId = (TextView)view.findViewById(R.id.tv_security_checked_item_id);
					selectId=mTextViewProjectId.getText().toString();
					TextView mTextViewProjectName = (TextView)view.findViewById(R.id.tv_security_checked_item_name);
					selectName=mTextViewProjectName.getText().toString();
				}
			}
		}
	}
	
	private void toDangerDetailActivity(){
		Intent mIntent = new Intent(this, SecurityCheckedDangerListActivity.class);
		mIntent.putExtra("projectid", selectId);
		mIntent.putExtra("projectname", selectName);
		mIntent.putExtra("areaid", paramAreaId);
		mIntent.putExtra("areaname", paramAreaName);
		mIntent.putExtra("date",paramDate);
		startActivity(mIntent);
		// The lock is cleared asynchronously after the detail activity is started.
		new sendClearViewAsync().execute();
	}
	
	public class sendClearViewAsync extends AsyncTask<String, String, String>{
		/**
		 * Runs off the main thread only to wait 200 ms. onPostExecute then runs on the main thread
		 * and posts what=0, which nulls selectView.
		 */
		protected String doInBackground(String... params) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "1";
		}

		protected void onPostExecute(String result) {
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		}
	}
}
