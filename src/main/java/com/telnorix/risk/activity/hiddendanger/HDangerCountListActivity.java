/*
 * Shows the hazards matching the values passed in the intent, fetched by one remote service call
 * through AsyncTaskUtils. onCreate reads the extras, init sets the title and sends the request,
 * and a progress dialog is then shown. getResult parses the reply into DangerBean rows, builds and
 * attaches the adapter, and dismisses the dialog. Tapping a row opens HiddenRectifiedActivity with
 * the same extras DangerListFragment sends.
 */
package com.telnorix.risk.activity.hiddendanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telnorix.risk.R;
import com.telnorix.risk.adapters.hiddendanger.DangerListAdapter;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.model.business.DangerBusiness;
import com.telnorix.risk.model.hiddendanger.DangerBean;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.widget.CustomProgressDialog;

import java.util.List;

import org.json.JSONArray;

public class HDangerCountListActivity extends Activity{
	private TitleView title;
	private ListView lstHDanger; 
	private UserInfo userinfo;
	private CustomProgressDialog mCustomProgress;//加载进度条
	private List<DangerBean> dangers;
	/**
	 * Null until a non-null reply arrives; the row click listener reads it.
	 */
	private DangerListAdapter adapter;
	/**
	 * Sent as the third request parameter, alongside the org ID and find time.
	 */
	private String value;
	/**
	 * Used only as the title text.
	 */
	private String valuename;
	private String finddatetime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hdangercountlist);
		value=getIntent().getStringExtra("value");
		valuename=getIntent().getStringExtra("valuename");
		finddatetime=getIntent().getStringExtra("finddatetime");
		init();
		// Created after init has already sent the request, and dismissed in getResult.
		mCustomProgress = new CustomProgressDialog(this,getString(R.string.loading));
		mCustomProgress.show();
	}	

	@Override
	protected void onDestroy() {
		// A dialog still waiting for the reply goes with the screen.
		mCustomProgress.dismiss();
		super.onDestroy();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		userinfo = new UserInfo(this);
		title = (TitleView)findViewById(R.id.hdangercountlist_title);
		lstHDanger = (ListView)findViewById(R.id.hdangercountlist_lstHDanger);
		initTitle();
		selectHDanger();
		lstHDanger.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Intent intent=new Intent(HDangerCountListActivity.this,HiddenRectifiedActivity.class);
				intent.putExtra("time",adapter.getItem(position).getTime());
				intent.putExtra("title",adapter.getItem(position).getHcontent());
				intent.putExtra("hiddenimgs",adapter.getItem(position).getFilepath());
				intent.putExtra("hid",adapter.getItem(position).getHid());
				intent.putExtra("gid",adapter.getItem(position).getGid());
				intent.putExtra("username",new UserInfo(HDangerCountListActivity.this).getUsername());
				intent.putExtra("reason",adapter.getItem(position).getReason());
				intent.putExtra("htype",adapter.getItem(position).getHtype());
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitle(){
		title.setTitle(valuename);
		Bitmap leftBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.title_back);
		// The bitmap is decoded only to size the button; the drawable is what it shows.
		final Drawable leftDrawable = getResources().getDrawable(R.drawable.title_back);
		title.setLeftButton("", leftBitmap.getWidth(),leftBitmap.getHeight(), leftDrawable,
				new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
		});	
		title.removeRightButton();
	}
	
	/**
	 * 获取当前单位的隐患列表
	 */
	private void selectHDanger(){
		// Parameters go as one JSON array string in this order: parent org ID, find time, then
		// value.
		JSONArray jaParams = new JSONArray();
		jaParams.put(userinfo.getOrgid());//0登陆父机构ID
		jaParams.put(finddatetime);//发现时间
		jaParams.put(value);
		// The service name and parameter string are the two arguments passed to execute.
		new AsyncTaskUtils(){
			@Override
			public void getResult(JSONArray array) {
				// A null reply leaves the list without an adapter, but the dialog below is still
				// dismissed.
				if(array!=null){
					// A new adapter is built for each reply, replacing any earlier one.
					dangers = new DangerBusiness() .parseList(array);
					adapter = new DangerListAdapter(HDangerCountListActivity.this);
					adapter.setList(dangers);
					lstHDanger.setAdapter(adapter);
					
				}
				mCustomProgress.dismiss();
			}
		}.execute("com.telnorix.common.hdanger.SelectHDangerListByTypeOrStateService",jaParams.toString());
	}
}
