/*
 * Shows HiddenDangerModel records in three tabs, for types -1, 0 and 5, and pages each tab from
 * the network through HiddenHttpKit. Each tab has its own list and its own mPage slot. A tab click
 * clears that tab's list and asks for page 1. Replies are accepted only when their mReplyHtype
 * matches mCurHDType; an accepted reply is parsed into the current tab's list and that tab's page
 * is advanced. Scrolling to the last row asks for the next page. Tapping a row opens a detail
 * screen chosen by tab, and a result code of 900 from it removes the record with the returned hid.
 */
package com.telnorix.risk.activity.hiddendanger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.hiddendanger.HiddenDangerAdapter;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.model.hiddendanger.HiddenDangerModel;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.widget.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;

public class NewfindingActivity extends BaseActivity{

	private ImageView mImgRedDot;					//红点
	private TextView mTxtNewfind;					//最新发现  TextView
	private LinearLayout mLLNewfind;				//最新发现  背景
	private TextView mTxtRectifing;					//整改中	 TextView
	private LinearLayout mLLRectifing;				//整改中	 背景
	private TextView mTxtRectified;					//已整改	 TextView
	private LinearLayout mLLRectified;				//已整改	 背景
	private LinearLayout mLLRectifyFinish;			//空整改界面
	private ListView mListContent;					//里面内容 ListView
	private TitleView title;
	private HiddenDangerAdapter mFindAdapter;		//已发现适配器
	private HiddenHttpKit mHiddenHttpkit;			//隐患HTTP连接类
	private HiddenDangerModel mHiddenDangerModel;	//隐患模型层
	private UserInfo mUserInfo = null;
	/**
	 * Slots 0, 1 and 2 hold the next page for types -1, 0 and 5; each holds the page to ask for
	 * next, not the last page loaded.
	 */
	private int[] mPage = {1,1,1};	//页数
	private ArrayList<HiddenDangerModel> mFindDatas = null;				//已发现数据
	private ArrayList<?> mArrayList;
	/**
	 * Starts at -1, which is TYPE_UNIDENTIFY, so it matches the first-tab request made in
	 * onCreate.
	 */
	private int mCurHDType = -1;		//当前类型
	private CustomProgressDialog mCustomProgress;
	
	private ArrayList<HiddenDangerModel> mNewfindList = new ArrayList<HiddenDangerModel>();				//已发现数据
	private ArrayList<HiddenDangerModel> mRectifingList = new ArrayList<HiddenDangerModel>();
	private ArrayList<HiddenDangerModel> mRectifiedList = new ArrayList<HiddenDangerModel>();
	/**
	 * These values are sent as the type argument of getHDDatasFromNet and are compared with
	 * mReplyHtype when a reply arrives.
	 */
	private final int TYPE_UNIDENTIFY = -1; 
	private final int TYPE_UNRECTIFY = 0;
	private final int TYPE_RECTIFIED = 5;
	
	/**
	 * onScroll sets this once the last row is on screen; the idle check clears it again so that
	 * one scroll to the bottom sends one request.
	 */
	private boolean isLastRow;		//是不是最后一页
	/**
	 * While this is 0 a bottom scroll fetches the next page; any other value shows the last-page
	 * toast instead.
	 */
	private int isEnd = 0;			//0有数据，1没有数据
	private int mCurrentPage = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_hiddendanger_remove);
		
		mCustomProgress = new CustomProgressDialog(this, getString(R.string.loading));
		// mUserInfo must be set before initView, because initView passes it to the HiddenHttpKit
		// constructor.
		mUserInfo = new UserInfo(this);
		
		mHiddenDangerModel = new HiddenDangerModel();		//隐患模型层数据
		initView();
		initTitle();
		
		// The adapter is bound to this list and is later redrawn with notifyDataSetChanged.
		mFindDatas = mHiddenDangerModel.getDatas(null, null);
		mFindAdapter = new HiddenDangerAdapter(this, mFindDatas);	//适配器
		mListContent.setAdapter(mFindAdapter);
		mCustomProgress.show();
		// mPage[0] is 1 here, so the first tab opens on page 1 with the progress dialog showing.
		mHiddenHttpkit.getHDDatasFromNet(TYPE_UNIDENTIFY, mPage[0]);//请求数据
		
		mListContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				Intent intent = null;
				if(mFindDatas != null){
					HiddenDangerModel findData = (HiddenDangerModel) mListContent.getItemAtPosition(position);
					// The detail screen follows the selected tab; any other mCurHDType leaves
					// intent null, and nothing starts.
					switch(mCurHDType){
					case TYPE_UNIDENTIFY:
						intent =new Intent(NewfindingActivity.this, HiddenIdentifyActivity.class);
						break;
					case TYPE_UNRECTIFY:
						intent =new Intent(NewfindingActivity.this, HiddenRectifingActivity.class);
						break;
					case TYPE_RECTIFIED:
						intent =new Intent(NewfindingActivity.this, HiddenRectifiedActivity.class);
						break;
					}
					
					if(intent != null){
						intent.putExtra("time", findData.mTime);
						intent.putExtra("title", findData.mContent);
						intent.putExtra("hiddenimgs", findData.mHiddenPhoto);
						intent.putExtra("hid", findData.mHid);
						intent.putExtra("gid", findData.mGid);
						intent.putExtra("username", findData.mUserName);
						intent.putExtra("reason", findData.mReason);
						intent.putExtra("htype", findData.mHType);
						// Request code 900 pairs with the 900 that onActivityResult checks, there
						// as the result code.
						startActivityForResult(intent, 900);
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// A dialog still waiting for the reply goes with the screen.
		mCustomProgress.dismiss();
		super.onDestroy();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		mListContent = (ListView) findViewById(R.id.hidden_lv_context);
		
		//标题栏
		title = (TitleView)findViewById(R.id.rectify_title);
		mImgRedDot = (ImageView) findViewById(R.id.imgred);

		mHiddenHttpkit = new HiddenHttpKit(mUserInfo);
		mHiddenHttpkit.setOnListenerHiddenHttpCallback(new HiddenHttpKit.hiddenHttpCallBack() {
			
			@Override
			public void hiddenHttpSucc(JSONArray jsonArray) {
				// The dialog is dismissed before the tab check, so a reply that is dropped still
				// clears it.
				mCustomProgress.dismiss();
				// A late reply for a tab that is no longer selected is dropped.
				if (mHiddenHttpkit.mReplyHtype != mCurHDType) {
					return;
				}
				displayListViewItems(jsonArray);
			}
			
			@Override
			public void hiddenHttpFail(int errcode) {
				showToast(R.string.neterror);
				mCustomProgress.dismiss();
			}
		});
		
		//最新发现
		mTxtNewfind = (TextView) findViewById(R.id.hidden_tv_newfind);
		mTxtNewfind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setNewFindUnderLine();
				mCurHDType = TYPE_UNIDENTIFY;
				// Each tab click restarts that tab at page 1 and empties its list, so the reply
				// replaces the rows instead of adding to them.
				mPage[0] = 1;
				if(mNewfindList.size() >0){
					mNewfindList.clear();
				}
				mHiddenHttpkit.getHDDatasFromNet(TYPE_UNIDENTIFY, mPage[0]);
			}
		});
		mLLNewfind = (LinearLayout) findViewById(R.id.hidden_ll_newfind);
		
		//整改中
		mTxtRectifing = (TextView) findViewById(R.id.classmembers_tv_removing);
		mTxtRectifing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setRectifingUnderLine();
				mCurHDType = TYPE_UNRECTIFY;
				mPage[1] = 1;
				if(mRectifingList.size() >0){
					mRectifingList.clear();
				}
				mHiddenHttpkit.getHDDatasFromNet(TYPE_UNRECTIFY, mPage[1]);
			}
		});
		mLLRectifing = (LinearLayout) findViewById(R.id.hidden_ll_removing);
		
		//已整改
		mTxtRectified = (TextView) findViewById(R.id.hidden_tv_removed);
		mTxtRectified.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setRectifiedUnderLine();
				mCurHDType = TYPE_RECTIFIED;
				mPage[2] = 1;
				if(mRectifiedList.size() > 0){
					mRectifiedList.clear();
				}
				mHiddenHttpkit.getHDDatasFromNet(TYPE_RECTIFIED, mPage[2]);
				
			}
		});
		mLLRectified = (LinearLayout) findViewById(R.id.hidden_ll_removed);


		//已整改上显示的View
		mLLRectifyFinish = (LinearLayout)findViewById(R.id.hidden_ll_finish);
		
		mListContent.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// The dialog is shown on every scroll-state change; when no request is sent the
				// else branch dismisses it, and otherwise the HTTP callback does.
				mCustomProgress.show();		//展示圆圈
				// A fetch needs three things: scrolling has stopped, onScroll has flagged the last
				// row, and the last visible position is the adapter's final index. For example,
				// with 10 rows the position must be 9.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLastRow
						&& mListContent.getLastVisiblePosition() == mFindAdapter.getCount() - 1) {
					isLastRow = !isLastRow;
					//请求网络数据，页数在请求成功后递增
					if(isEnd == 0){
						// Each tab sends its own mPage slot. After a tab click that slot is 2 once
						// page 1 has loaded, so this sends page 2.
						switch(mCurHDType){
						case TYPE_UNIDENTIFY:
							mHiddenHttpkit.getHDDatasFromNet(mCurHDType, mPage[0]);
							break;
						case TYPE_UNRECTIFY:
							mHiddenHttpkit.getHDDatasFromNet(mCurHDType, mPage[1]);
							break;
						case TYPE_RECTIFIED:
							mHiddenHttpkit.getHDDatasFromNet(mCurHDType, mPage[2]);
							break;
						}
					}else{
						showToast("已经到最后一页了");
					}
				} else {
					mCustomProgress.dismiss();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, with first 0, visible 10 and total 10, the end of the list is on
				// screen. The totalItemCount > 0 test keeps an empty list from setting the flag.
				if (firstVisibleItem + visibleItemCount == totalItemCount	&& !isLastRow && totalItemCount > 0) {
					isLastRow = true;
				}
			}

		});
	}
	
	@Override
	protected void retryLoading() {

	}
	
	/**
	 * 将最新发现  设置成选中状态
	 */
	@SuppressLint("ResourceAsColor")
	public void setNewFindUnderLine(){
		// Each selector gives the chosen tab the drawable background and orange text rgb(255, 90,
		// 52), and sets the other two tabs to a white background with black text.
		mLLNewfind.setBackgroundResource(R.drawable.layerlist_buttomff5a34);
		mLLRectifing.setBackgroundColor(Color.WHITE);
		mLLRectified.setBackgroundColor(Color.WHITE);
		mTxtNewfind.setTextColor(Color.rgb(255, 90, 52));
		mTxtRectifing.setTextColor(getResources().getColor(R.color.black));
		mTxtRectified.setTextColor(getResources().getColor(R.color.black));
	}
	
	/**
	 * 将整改中设置成选中状态
	 */
	@SuppressLint("ResourceAsColor")
	public void setRectifingUnderLine(){
		mLLNewfind.setBackgroundColor(Color.WHITE);
		mLLRectifing.setBackgroundResource(R.drawable.layerlist_buttomff5a34);
		mLLRectified.setBackgroundColor(Color.WHITE);
		
		mTxtRectifing.setTextColor(Color.rgb(255, 90, 52));
		mTxtNewfind.setTextColor(getResources().getColor(R.color.black));
		mTxtRectified.setTextColor(getResources().getColor(R.color.black));
	}
	
	@SuppressLint("ResourceAsColor")
	public void setRectifiedUnderLine(){
		mLLNewfind.setBackgroundColor(Color.WHITE);
		mLLRectifing.setBackgroundColor(Color.WHITE);
		mLLRectified.setBackgroundResource(R.drawable.layerlist_buttomff5a34);
		
		mTxtNewfind.setTextColor(getResources().getColor(R.color.black));
		mTxtRectifing.setTextColor(getResources().getColor(R.color.black));
		mTxtRectified.setTextColor(Color.rgb(255, 90, 52));
	}
	
	private void initTitle() {
		title.setTitle(R.string.homeWorld_hiddentroubleRectify);
		//标题左边按钮
		Bitmap mImgBack = BitmapFactory.decodeResource(getResources(),R.drawable.title_back);
		Drawable mResBack = getResources().getDrawable(R.drawable.title_back);
		title.setLeftButton("", mImgBack.getWidth(), mImgBack.getHeight(), mResBack, new 		TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View v) {
			  	NewfindingActivity.this.finish();	
			}
		});
		title.setRightButtonBackgroundColor(getResources().getColor(R.color.bgcolor));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 900 is handled; any other result code leaves the lists as they are.
		switch(resultCode){
		case 900:
			boolean isUpdate = false;
			String hid = data.getStringExtra("hid");
			switch(mCurHDType){
				case TYPE_UNIDENTIFY:
					// A return of 0 from delData sets isUpdate, so the adapter is redrawn once
					// after the switch.
					if (mHiddenDangerModel.delData(hid, mNewfindList) == 0) {
						isUpdate = true;
					}
					// mFindDatas is the list the last load or removal filled (the one mArrayList
					// holds once a response has arrived).
					if (mFindDatas.size()>0) {
						mImgRedDot.setVisibility(View.VISIBLE);
					}else{
						mImgRedDot.setVisibility(View.GONE);
					}
					break;
				case TYPE_UNRECTIFY:
					if (mHiddenDangerModel.delData(hid, mRectifingList) == 0) {
						isUpdate = true;
					}
					break;
				case TYPE_RECTIFIED:
					if (mHiddenDangerModel.delData(hid, mRectifiedList) == 0) {
						isUpdate = true;
					}
					break;
			}
			
			if(isUpdate){
				mFindAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	/**
	 * 隐患框一系列ListView(被点击时改变)
	 * 
	 */
	private void displayListViewItems(JSONArray jsonArray){
		// 获取JSON数据列表
		JSONArray value = HiddenJsonParser.getValue();
		switch(mCurHDType){
		case TYPE_UNIDENTIFY:
			// getDatas is given the current tab's list. Its result becomes mArrayList, whose size
			// decides the red dot and the empty view below.
			mArrayList = mHiddenDangerModel.getDatas(value, mNewfindList);
			if (mArrayList.size()>0) 
			{
				mImgRedDot.setVisibility(View.VISIBLE);
			}
			else
			{
				mImgRedDot.setVisibility(View.GONE);
			}
			// The page goes up only after an accepted reply, so a failed request leaves the same
			// page to be asked for again.
			mPage[0]++;
			break;
		case TYPE_UNRECTIFY:
			mArrayList = mHiddenDangerModel.getDatas(value, mRectifingList);
			mPage[1]++;
			break;
		case TYPE_RECTIFIED:
			mArrayList = mHiddenDangerModel.getDatas(value, mRectifiedList);
			mPage[2]++;
			break;
		}
		mFindAdapter.refresh();
		mFindAdapter.notifyDataSetChanged();
		// An empty result hides the list and shows the hidden_ll_finish layout in its place.
		if(mArrayList.size() == 0 || mArrayList == null){
			mLLRectifyFinish.setVisibility(View.VISIBLE);
			mListContent.setVisibility(View.GONE);
		}else{
			mLLRectifyFinish.setVisibility(View.GONE);
			mListContent.setVisibility(View.VISIBLE);
		}
	}
}
