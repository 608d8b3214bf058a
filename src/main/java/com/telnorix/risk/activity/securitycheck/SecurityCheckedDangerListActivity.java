/*
 * Lists the hidden-danger records for one area, project and date, and opens a detail screen for a
 * tapped record. onCreate shows a loading dialog, reads five intent extras, builds the header and
 * list, then sends one JSON query. The reply is parsed into DangerBean rows for the inner adapter.
 * A tap is guarded by selectView: the row turns gray, and 200 ms later mHandler restores it and
 * starts HiddenRectifiedActivity. A second 200 ms delay then sends the message that clears
 * selectView, so the list accepts taps again.
 */
package com.telnorix.risk.activity.securitycheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.hiddendanger.HiddenRectifiedActivity;
import com.telnorix.risk.model.business.DangerBusiness;
import com.telnorix.risk.model.hiddendanger.DangerBean;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.PhotoUtils;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityCheckedDangerListActivity extends Activity {

	/**
	 * Read once from the intent in getIntentParams; they feed the title and the query, and stay
	 * null when the intent is missing or lacks a key.
	 */
	private String areaId_param;
	private String areaName_param;
	private String projectId_param;
	private String projectName_param;
	private String date_param;
	
	private ListView mListViewDangerList;
	
	/**
	 * Non-null while a tap is being handled; onItemClick ignores taps until mHandler receives a
	 * message whose what is not 1 and resets it.
	 */
	private View selectView = null;
	private String selectId = "";
	private UserInfo mUserInfo;
	private CustomProgressDialog mCustomProgressDialog;
	private SecurityCheckedDangerListAdapter adapter;
	
	/**
	 * Built as a field, so it is bound to the looper of the thread that constructs the activity;
	 * the worker thread and sendClearViewAsync post to it so view changes and navigation happen
	 * there. A what of 1 carries the tapped position in arg1, and any other value ends the tap
	 * cycle.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what ==1) {
				// The gray highlight is undone before leaving, so the row is back to white when
				// this screen is shown again.
				selectView.setBackgroundColor(Color.WHITE);
				toDangerDetailActivity(msg.arg1);
			}else{
				selectView = null;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.securitycheck_checked_project);
		
		mUserInfo = new UserInfo(this);
		
		mCustomProgressDialog = new CustomProgressDialog(this,
				getString(R.string.loading));
		// Dismissed only at the end of the query callback, which runs that line on success and on
		// every failure path.
		mCustomProgressDialog.show();
		
		getIntentParams();
		initView();
		queryListViewData();
	}

	private void getIntentParams() {
		// With no intent only a toast is shown; initView and the query still run with null
		// parameters.
		if (getIntent()!=null) {
			areaId_param = getIntent().getStringExtra("areaid");
			areaName_param = getIntent().getStringExtra("areaname");
			projectId_param = getIntent().getStringExtra("projectid");
			projectName_param = getIntent().getStringExtra("projectname");
			date_param = getIntent().getStringExtra("date");
		}else{
			showToast("获取参数失败，请稍后再试。");
		}
	}

	private void initView() {
		// The title joins area name, project name and a fixed suffix, so a null name appears as
		// the text null; only the back action of the header does anything here.
		InitHeadViews initHeadViews = new InitHeadViews(this, areaName_param+projectName_param+"安全检查", View.GONE, View.GONE, "", 0);
		initHeadViews.setHeadControlClick(new InitHeadViews.HeadControlClickInterface() {
			@Override
			public void textViewAction(View mViewAction) {}
			@Override
			public void imageViewShare(View mViewShare) {}
			@Override
			public void imageViewBack(View mViewBack) {
				finish();
			}
		});
		
		mListViewDangerList = (ListView) findViewById(R.id.lv_security_checked_project_list);
		mListViewDangerList.setOnItemClickListener(new ListViewOnItemClickImpl());
	}

	private void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends a single object with the area, project, date and organisation id wrapped in a JSON
	 * array.
	 */
	private void queryListViewData(){
		JSONArray mJsonArray = new JSONArray();
		// Any exception while filling the object is swallowed, so the request can go out with an
		// empty array.
		try {
			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("areaid", areaId_param);
			mJsonObject.put("projectid", projectId_param);
			mJsonObject.put("date", date_param);
			mJsonObject.put("orgid", mUserInfo.getOrgid());
			mJsonArray.put(mJsonObject);
		} catch (Exception e) {}

		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray mJsonArrayResult) {
				// A null or empty reply counts as a network failure; otherwise only the first
				// element is read.
				if (mJsonArrayResult==null||mJsonArrayResult.length()==0) {
					showToast("查询失败，网络有问题，请稍后再试。");
				}else{
					try {
						JSONObject mJsonObject = mJsonArrayResult.getJSONObject(0);
						// An errcode of "0" means success, and resp holds the rows as a JSON
						// string, so it is parsed a second time into an array.
						if (mJsonObject.getString("errcode").equals("0")) {
							showListViewData(new JSONArray(mJsonObject.getString("resp")));
						}else{
							showToast("查询出错，请稍后再试。");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("查询出错，请稍后再试。");
					}
				}
				mCustomProgressDialog.dismiss();
			}

		}.execute("com.telnorix.teacher.securitycheck.QueryCheckedDangerListService",mJsonArray.toString());
	}

	private void showListViewData(JSONArray mJsonArray) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// The cast holds only if DangerBusiness.parseList also returns an ArrayList; the empty
		// branch of JSONArrayToList always does.
		ArrayList<DangerBean> mArrayList = (ArrayList<DangerBean>) JSONArrayToList(mJsonArray);

		adapter = new SecurityCheckedDangerListAdapter(mArrayList,layoutInflater);
		mListViewDangerList.setAdapter(adapter);
	}

	/**
	 * Returns an empty list for a null or empty array, so the adapter shows no rows, and otherwise
	 * delegates parsing to DangerBusiness.
	 */
	private List<DangerBean> JSONArrayToList(JSONArray mJsonArray) {
		List<DangerBean> mArrayList = new ArrayList<DangerBean>();
		if (mJsonArray==null||mJsonArray.length()==0) {}else{
			mArrayList = new DangerBusiness().parseList(mJsonArray);
		}
		return mArrayList;
	}

	/**
	 * Binds DangerBean rows to list items, reusing each recycled row's ViewHolder from its tag so
	 * findViewById runs only when a row is first inflated.
	 */
	public class SecurityCheckedDangerListAdapter extends BaseAdapter {

		private ArrayList<DangerBean> mArrayList;
		private LayoutInflater mLayoutInflater;

		public SecurityCheckedDangerListAdapter(ArrayList<DangerBean> arrayList,LayoutInflater layoutInflater) {
			mArrayList = arrayList;
			mLayoutInflater = layoutInflater;
		}
		@Override
		public int getCount() {
			return mArrayList.size();
		}
		@Override
		public DangerBean getItem(int position) {
			return mArrayList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The position serves as the id; toDangerDetailActivity also looks rows up by
			// position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;

			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.securitycheck_checkeddangerlist_item,null);
				mViewHolder = new ViewHolder(convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			DangerBean mSecurityCheckedDanger = mArrayList.get(position);
			mViewHolder.mTextViewId.setText(mSecurityCheckedDanger.getHid());
			mViewHolder.mTextViewFindDate.setText(mSecurityCheckedDanger.getTime());
			// The badge colour follows the status name: three known names get their own colour and
			// any other name gets the last one.
			String htypename = mSecurityCheckedDanger.getHtypename();
			mViewHolder.mTextViewType.setText(htypename);
			if (htypename.equals("未辨识")) {
				mViewHolder.mTextViewType.setBackgroundResource(R.color.blue_04c6c8);
			}else if(htypename.equals("整改中")){
				mViewHolder.mTextViewType.setBackgroundResource(R.color.bgcolor);
			}else if(htypename.equals("已整改")){
				mViewHolder.mTextViewType.setBackgroundResource(R.color.color_fe9a4a);
			}else{
				mViewHolder.mTextViewType.setBackgroundResource(R.color.color_35d47d);
			}
			mViewHolder.mTextViewFindDesc.setText(mSecurityCheckedDanger.getHcontent());
			// Only the first path is used for the thumbnail; with no paths or a blank first path
			// the image view is hidden, so a recycled row does not keep showing the previous
			// record's picture.
			String[] filepaths = mSecurityCheckedDanger.getFilepath();
			if (filepaths!=null&&filepaths.length>0&&!StringUtils.isBlank(filepaths[0])) {
				PhotoUtils.onThumbDisplay(filepaths[0], mViewHolder.mImageViewFindImage,R.drawable.pic);
				try {
					mViewHolder.mImageViewFindImage.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				try {
					mViewHolder.mImageViewFindImage.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

		/**
		 * Caches the five child views of one inflated row.
		 */
		public class ViewHolder {
			public TextView mTextViewId;
			public TextView mTextViewFindDate;
			public TextView mTextViewType;
			public TextView mTextViewFindDesc;
			public ImageView mImageViewFindImage;

			public ViewHolder(View view) {
				mTextViewId = (TextView) view.findViewById(R.id.textview_scheckdangerlistitem_did);
				mTextViewFindDate = (TextView) view.findViewById(R.id.textview_scheckeddangerlistitem_finddate);
				mTextViewType = (TextView) view.findViewById(R.id.textview_scheckeddangerlistitem_typename);
				mTextViewFindDesc = (TextView) view.findViewById(R.id.textview_scheckeddangerlistitem_desc);
				mImageViewFindImage = (ImageView) view.findViewById(R.id.imageview_scheckeddangerlistitem_findimg);
			}

		}
	}

	/**
	 * Copies the tapped record's fields into the extras HiddenRectifiedActivity is given, adds the
	 * current user name, then starts the timer that ends the tap cycle. A tap implies rows exist,
	 * and rows exist only after showListViewData has set adapter.
	 */
	private void toDangerDetailActivity(int position) {
		Intent intent = new Intent(this,HiddenRectifiedActivity.class);
		intent.putExtra("time", adapter.getItem(position).getTime());
		intent.putExtra("title", adapter.getItem(position).getHcontent());
		intent.putExtra("hiddenimgs", adapter.getItem(position).getFilepath());
		intent.putExtra("hid", adapter.getItem(position).getHid());
		intent.putExtra("gid", adapter.getItem(position).getGid());
		intent.putExtra("username", new UserInfo(this).getUsername());
		intent.putExtra("reason", adapter.getItem(position).getReason());
		intent.putExtra("htype", adapter.getItem(position).getHtype());
		startActivity(intent);
		new sendClearViewAsync().execute();
	}
	
	/**
	 * Waits 200 ms in the background and then, from onPostExecute, sends a what of 0 so mHandler
	 * clears selectView.
	 */
	public class sendClearViewAsync extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... arg0) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		}

	}

	public class ListViewOnItemClickImpl implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
			// Taps arriving while selectView is set are dropped, which keeps a double tap from
			// opening the detail screen twice.
			if (selectView == null) {
				selectView = view;
				view.setBackgroundColor(Color.GRAY);
				// The pause lets the gray highlight be seen before navigating; position is final
				// so the runnable can place it in arg1.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.what = 1;
						msg.arg1=position;
						mHandler.sendMessage(msg);
					}
				}).start();
				TextView mTextViewDangerId = (TextView) view.findViewById(R.id.textview_scheckdangerlistitem_did);
				selectId = mTextViewDangerId.getText().toString();
			}
		}
	}
}
