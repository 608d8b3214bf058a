/*
 * The start screen for security checks. On create it binds views, attaches the list click handler
 * and calls initViewData, which sends the user's orgid and gets back a JSON array whose last
 * element carries the current date and a type flag. Type "1" fills the list from the preceding
 * area entries, while any other type, or no areas, shows the finish layout instead. Tapping an
 * area highlights it and waits 200 ms on a worker thread, then mHandler opens
 * SecurityProjectCheckActivity with the area and date. A return carrying extras reloads the data.
 */
package com.telnorix.risk.activity.securitycheck;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.securitycheck.SecurityCheckMainAdapter;
import com.telnorix.risk.model.securitycheck.SecurityCheckModel;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityCheckMainAcitivty extends BaseActivity {
	/**
	 * Non-null from the first tap until onActivityResult, so later taps are ignored and only one
	 * check screen opens.
	 */
	private View selectItemView = null;
	private LayoutInflater mLayoutInflater;
	private UserInfo userInfo;
	
	private String selectAreaId = "";
	private String selectAreaName = "";
	/**
	 * The "currentDate" string from the last reply element, passed on unchanged as the "date"
	 * extra.
	 */
	private String showDate = "";
	
	private TextView mTextViewCurentDate;
	private ListView mListViewClass;
	private LinearLayout mLinearLayoutFinish;
	private TextView mTextViewChecked;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.securitycheck_main, "安全检查");
		
		mLayoutInflater = LayoutInflater.from(this);
		userInfo = new UserInfo(this);
		
		initViews();
		initViewListeners();
		initViewData();
	}
	
	@Override
	protected void retryLoading() {
		initViewData();
	}

	private void initViews(){
		rightText.setText("已检查");
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SecurityCheckMainAcitivty.this,SecurityCheckedListActivity.class);
				 startActivity(intent);
			}
		});
		mTextViewCurentDate = (TextView) findViewById(R.id.tv_security_main_date);
		mListViewClass = (ListView) findViewById(R.id.lv_security_main_classlist);
		mLinearLayoutFinish = (LinearLayout) findViewById(R.id.ll_security_main_checkfinish);
	}
	private void initViewListeners(){
		mListViewClass.setOnItemClickListener(new ListViewItemClickImpl());
	}
	private void initViewData(){
		// The parameters are a one-element array holding {"orgid": ...}. If building the object
		// throws, an empty array is sent.
		JSONArray mJsonArrayParams = new JSONArray();
		try{
			JSONObject mJsonObjectParams = new JSONObject();
			mJsonObjectParams.put("orgid", userInfo.getOrgid());
			mJsonArrayParams.put(mJsonObjectParams);
		}catch(Exception e){
			
		}
		
		new AsyncTaskUtils(this,0){
			@Override
			public void getResult(JSONArray areas) {
				// A null or empty reply only shows a toast, and the views keep their current
				// state.
				if(areas!=null && areas.length()!=0){
					showTitleAndListData(areas);
				}else{
					Toast.makeText(SecurityCheckMainAcitivty.this, "查询失败，网络问题，请稍后再试。", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("com.telnorix.teacher.securitycheck.QueryCheckAreasService",mJsonArrayParams.toString());
	}
	
	private void showTitleAndListData(JSONArray mJsonArray){
		try{
			JSONObject mJsonObject = mJsonArray.getJSONObject(mJsonArray.length()-1);
			String currentDate = mJsonObject.getString("currentDate");
			showDate = currentDate;
			// The date needs at least three parts separated by "-", e.g. "a-b-c" shows as
			// "a年b月c日". Fewer parts throw, which is only logged, leaving both the date and the
			// list unset.
			String[] splitDate = currentDate.split("-");
			String formatDate = splitDate[0]+"年"+splitDate[1]+"月"+splitDate[2]+"日";
			mTextViewCurentDate.setText(formatDate);
			//表示是安全检查
			if(mJsonObject.getString("type").equals("1")){
				ShowListViewLayout(mJsonArray);
					
			}else{
				ShowCheckResultLayout();
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
	}

	private void ShowListViewLayout(JSONArray mJsonArray){
		ArrayList<SecurityCheckModel> mArrayList = new ArrayList<SecurityCheckModel>();
		try{
			// Stops one short of the end to skip the metadata element. A parse failure keeps the
			// entries read before it.
			for(int i=0;i<(mJsonArray.length()-1);i++){
				JSONObject mJsonObjectClass = mJsonArray.getJSONObject(i);
				SecurityCheckModel mClassSecurityRecord = new SecurityCheckModel();
				mClassSecurityRecord.mId = mJsonObjectClass.getString("AREAID");
				mClassSecurityRecord.mName = mJsonObjectClass.getString("AREANAME");
				
				mArrayList.add(mClassSecurityRecord);
				}
		}catch(Exception e){
			e.printStackTrace();
		}
		// An empty list switches to the finish layout, but the empty adapter is still set on the
		// hidden list.
		if(mArrayList==null || mArrayList.size()==0){
			ShowCheckResultLayout();
		}
		SecurityCheckMainAdapter mAdapter = new SecurityCheckMainAdapter(mArrayList, mLayoutInflater);
		mListViewClass.setAdapter(mAdapter);
	}

	private void ShowCheckResultLayout(){
		mLinearLayoutFinish.setVisibility(View.VISIBLE);
		mListViewClass.setVisibility(View.GONE);
	}
	
	public class ListViewItemClickImpl implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(selectItemView==null){
				selectItemView = view;
				view.setBackgroundColor(Color.GRAY);
				// The delay keeps the gray highlight visible. The message goes through mHandler,
				// so the colour reset and activity start run on the thread that created the
				// handler, not on this worker.
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(0);
					}
				}).start();	
				
				TextView mTextViewAreaId = (TextView) view.findViewById(R.id.tv_security_main_listitem_id);
				// The id and name come from the tapped row's text views, not from the adapter's
				// data.
				selectAreaId = mTextViewAreaId.getText().toString();
				TextView mTextViewAreaName = (TextView) view.findViewById(R.id.tv_security_main_listitem_areaname);
				selectAreaName = mTextViewAreaName.getText().toString();
				
			} 
		}
	}
	private void toSelectCheckProject(){
		Intent mIntent = new Intent(SecurityCheckMainAcitivty.this,SecurityProjectCheckActivity.class);
		mIntent.putExtra("areaid", selectAreaId);
		mIntent.putExtra("areaname", selectAreaName);
		mIntent.putExtra("date", showDate);
		startActivityForResult(mIntent, 1);
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			selectItemView.setBackgroundColor(Color.WHITE);
			toSelectCheckProject();
		}
		
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the check screen returned extras. Any return clears selectItemView so
		// that taps work again.
		if(data!=null && data.getExtras()!=null){		
			initViewData();
		}
		selectItemView = null;
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
