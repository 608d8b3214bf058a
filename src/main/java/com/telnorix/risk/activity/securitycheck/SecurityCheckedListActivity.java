/*
 * Shows the areas checked on one day, fetched from a service with the organisation id and a day
 * offset, and opens a project list for a tapped area. currentCount is that offset. Zero is the day
 * the service returns for offset 0, kept in currentDate. The back arrow subtracts one, the forward
 * arrow adds one, and the date picker can jump to any day not after currentDate. Every change goes
 * through setEnableDateAndQuery, which reloads the list and keeps the forward arrow disabled at
 * offset 0. Taps are guarded by selectView, which stays set until the opened activity returns.
 */
package com.telnorix.risk.activity.securitycheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.adapters.securitycheck.SecurityCheckedListAdapter;
import com.telnorix.risk.model.securitycheck.SecurityCheckModel;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.DateTimePickDialogUtil;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.widget.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityCheckedListActivity extends Activity {

	private ImageView mImageViewBack;
	private ImageView mImageViewLastDate;
	private ImageView mImageViewNextDate;
	private TextView mTextViewDateTitle;
	private ListView mListViewAreaSituation;
	private LinearLayout mLinearLayoutNoChecked;

	private UserInfo mUserInfo;
	/**
	 * Day offset sent as currentcount. It never rises above 0, because the forward arrow is
	 * disabled at 0 and the picker only accepts offsets below 1.
	 */
	private int currentCount = 0;
	/**
	 * DATE of the latest reply, passed to the project list as its date extra.
	 */
	private String mDate = "";// 日期
	/**
	 * Set by a tap and cleared only in onActivityResult, so only one tap at a time can open the
	 * project list.
	 */
	private View selectView = null;
	private String selectId = "";
	private String selectName = "";
	
	/**
	 * The date returned while currentCount was 0; the picker measures offsets from it and opens on
	 * it. It stays empty until that reply arrives.
	 */
	private String currentDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.securitycheck_checkedlist);

		mUserInfo = new UserInfo(this);

		initViews();
		initViewListeners();
		queryListViewData();
	}

	private void initViews() {
		/** 标题开始 */
		mImageViewBack = (ImageView) findViewById(R.id.iv_common_back);
		TextView mTextViewTitle = (TextView) findViewById(R.id.tv_common_title);
		mTextViewTitle.setText("已检查");
		ImageView mImageViewShare = (ImageView) findViewById(R.id.iv_common_share);
		mImageViewShare.setVisibility(View.GONE);
		TextView mTextViewAction = (TextView) findViewById(R.id.tv_common_action);
		mTextViewAction.setVisibility(View.GONE);
		/** 标题结束 */

		mImageViewLastDate = (ImageView) findViewById(R.id.iv_security_checked_lastdate);
		mImageViewNextDate = (ImageView) findViewById(R.id.iv_security_checked_nextdate);
		mTextViewDateTitle = (TextView) findViewById(R.id.tv_security_checked_datetitle);
		mListViewAreaSituation = (ListView) findViewById(R.id.lv_security_checked_areaituation_list);
		mLinearLayoutNoChecked = (LinearLayout) findViewById(R.id.ll_nochecked_layout);

		// The screen starts at offset 0, where moving forward is not allowed.
		mImageViewNextDate.setAlpha(0.3f);
		mImageViewNextDate.setEnabled(false);
	}

	private void initViewListeners() {
		mImageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 上下一天
		mImageViewLastDate.setOnClickListener(new ChangeDateOnClickListenerImpl());
		mImageViewNextDate.setOnClickListener(new ChangeDateOnClickListenerImpl());

		// 列表点击事件
		mListViewAreaSituation.setOnItemClickListener(new ListViewAreaOnItemClickImpl());
	}
	
	/**
	 * Disables the arrows and the title while the query is started, then re-enables them. The
	 * forward arrow comes back only when currentCount is not 0, so the user cannot step past the
	 * reference day.
	 */
	private void setEnableDateAndQuery(){
		mImageViewLastDate.setEnabled(false);
		mImageViewNextDate.setEnabled(false);
		mTextViewDateTitle.setEnabled(false);
		mImageViewLastDate.setAlpha(0.3f);
		mTextViewDateTitle.setAlpha(0.3f);
				
		queryListViewData();
		
		mTextViewDateTitle.setEnabled(true);
		if (currentCount == 0){
			mImageViewNextDate.setAlpha(0.3f);
			mImageViewNextDate.setEnabled(false);
		}else{
			mImageViewNextDate.setEnabled(true);
			mImageViewNextDate.setAlpha(1.0f);
		}
		mImageViewLastDate.setEnabled(true);
		mImageViewLastDate.setAlpha(1.0f);
		mTextViewDateTitle.setAlpha(1.0f);
	}

	public class ChangeDateOnClickListenerImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both arrows share this listener and are told apart by view identity.
			if (v == mImageViewLastDate) {
				currentCount -= 1;
			} else if (v == mImageViewNextDate) {
				currentCount += 1;
			}
			setEnableDateAndQuery();
		}
	}

	public class ListViewAreaOnItemClickImpl implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Ignored while an earlier tap is pending; the 200 ms pause keeps the gray highlight
			// visible before mHandler navigates.
			if (selectView == null) {
				selectView = view;
				view.setBackgroundColor(Color.GRAY);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(1);
					}
				}).start();
				// The area id and name are read from the row's text views rather than the adapter,
				// then passed on as extras.
				TextView mTextViewAreaId = (TextView) view
						.findViewById(R.id.tv_security_checked_item_id);
				selectId = mTextViewAreaId.getText().toString();
				TextView mTextViewAreaName = (TextView) view
						.findViewById(R.id.tv_security_checked_item_name);
				selectName = mTextViewAreaName.getText().toString();
			}
		}

	}

	/**
	 * Any message restores the row colour and opens the project list; selectView itself stays set
	 * until onActivityResult.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			selectView.setBackgroundColor(Color.WHITE);
			toCheckedProject();
		}

	};

	private void toCheckedProject() {
		Intent mIntent = new Intent(this, SecurityCheckedProjectListActivity.class);
		mIntent.putExtra("areaid", selectId);
		mIntent.putExtra("areaname", selectName);
		mIntent.putExtra("date", mDate);
		// Started for a result with request code 1, so onActivityResult runs when the project list
		// finishes and clears selectView.
		startActivityForResult(mIntent, 1);
	}

	/**  获取数据  */
	private void queryListViewData() {

		// Each query creates its own dialog, which the callback dismisses first.
		final CustomProgressDialog mCustomProgressDialog = new CustomProgressDialog(this,getString(R.string.loading));
		mCustomProgressDialog.show();
		JSONArray mJsonArray = new JSONArray();
		try {
			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("orgid", mUserInfo.getOrgid());
			// The offset is sent as a string, for example "-2" for two days back.
			mJsonObject.put("currentcount", currentCount + "");
			mJsonArray.put(mJsonObject);
		} catch (Exception e) {}

		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray mJsonArrayResult) {
				mCustomProgressDialog.dismiss();
				// Visibility is reset to the list first; setListViewData switches to the empty
				// layout when the reply has no areas or cannot be read.
				mListViewAreaSituation.setVisibility(View.VISIBLE);
				mLinearLayoutNoChecked.setVisibility(View.GONE);
				setListViewData(mJsonArrayResult);
			}
		}.execute("com.telnorix.teacher.securitycheck.QueryCheckedAreasSrevice",mJsonArray.toString());
	}

	private void setListViewData(JSONArray mJSONArray) {
		ArrayList<SecurityCheckModel> mArrayList = new ArrayList<SecurityCheckModel>();

		try {
			// The first object must carry DATE and AREAID. A null reply, a missing key or a date
			// without three dash-separated parts throws, and the catch shows the empty layout with
			// the title left unchanged.
			mDate = mJSONArray.getJSONObject(0).getString("DATE"); // 日期
			if (currentCount == 0) {
				currentDate = mDate;
			} 
			// Rewrites the dash-separated date into the 年/月/日 form shown in the title.
			String mDateString = mDate.split("-")[0] + "年"+ mDate.split("-")[1] + "月" + mDate.split("-")[2]+ "日";
			mTextViewDateTitle.setText(mDateString);
			// The picker listener is attached only after a reply has set the title, so tapping the
			// title before then does nothing.
			mTextViewDateTitle.setOnClickListener(new ShowDateSelectDialog());

			// An AREAID of -1 in the first object marks a day with no checks.
			if (mJSONArray.getJSONObject(0).getString("AREAID") == null|| mJSONArray.getJSONObject(0).getString("AREAID").equals("-1")) {
				mListViewAreaSituation.setVisibility(View.GONE);
				mLinearLayoutNoChecked.setVisibility(View.VISIBLE);
			} else {
				for (int i = 0; i < mJSONArray.length(); i++) {
					JSONObject mJsonObject = mJSONArray.getJSONObject(i);

					SecurityCheckModel mSecurityAreaModel = new SecurityCheckModel();
					mSecurityAreaModel.mId = mJsonObject.getString("AREAID");
					mSecurityAreaModel.mName = mJsonObject.getString("AREANAME");
					mSecurityAreaModel.mResult = mJsonObject.getString("RESULT");

					mArrayList.add(mSecurityAreaModel);
				}
			}
		} catch (Exception e) {
			mListViewAreaSituation.setVisibility(View.GONE);
			mLinearLayoutNoChecked.setVisibility(View.VISIBLE);
		}

		// A new adapter is set even when the list is empty, so the previous day's rows do not
		// remain.
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		SecurityCheckedListAdapter mSecurityCheckedListAdapter = new SecurityCheckedListAdapter(mLayoutInflater, mArrayList);
		mListViewAreaSituation.setAdapter(mSecurityCheckedListAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		selectView = null;
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public class ShowDateSelectDialog implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mTextViewDateTitle.setEnabled(false);
			long longDate = 0;
			// With no reference date yet, the picker receives 0 as its start time.
			if (currentDate!=null&&!"".equals(currentDate)) {
				longDate = getStrToDate(currentDate).getTime();
			}
			DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(SecurityCheckedListActivity.this, 0);
			dateTimePickDialogUtil.dateTimePickDialog( mTextViewDateTitle,longDate,new DateTimePickDialogUtil.DialogListenerInterface() {
				@Override
				public void afterSetTime() {
					// This undoes the 年/月/日 display format back to yyyy-MM-dd for
					// getDaysOfTwoDates.
					String showDate = mTextViewDateTitle.getText().toString().replace("年", "-").replace("月", "-").replace("日", "");
					// Offset from the reference day to the picked day; for example, picking three
					// days earlier gives -3. An offset equal to currentCount skips the reload, and
					// a later day (1 or more) is ignored.
					int days = getDaysOfTwoDates(currentDate, showDate);
					if (currentCount==days) {}else{
						if (days < 1) {
							currentCount = days;
							setEnableDateAndQuery();
						}
					} 
				}
				@Override
				public void afterDialogShow() {
					mTextViewDateTitle.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Parses both dates at midnight and divides the millisecond gap by 86,400,000, truncating
	 * toward zero; the result is negative when endDate is earlier than startDate.
	 */
	public int getDaysOfTwoDates(String startDate, String endDate) {
		Date date1 = getStrToDate(startDate);
		Date date2 = getStrToDate(endDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date1);
		long time1 = cal.getTimeInMillis();
		cal.setTime(date2);
		long time2 = cal.getTimeInMillis();
		long between_days = (time2 - time1) / (1000 * 3600 * 24);
		return Integer.parseInt(String.valueOf(between_days));
	}

	/***
	 * strToDate将String类型转为Date，strDate参数就是String类型的参数
	 */
	private static Date getStrToDate(String strDate) {
		// Midnight is appended so a yyyy-MM-dd string matches the full pattern; parsing uses the
		// default time zone, and a parse failure leaves the result null.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date strtodate = null;
		try {
			strtodate = formatter.parse(strDate+" 00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strtodate;
	}
	
}
