/*
 * Lets a teacher pick a kindergarten, first by network location and then by typed name. onCreate
 * starts AMap location updates, and the first good fix stores the district and city codes, stops
 * location and queries the school service. The search label re-runs the query with the typed text.
 * Refresh and retryLoading clear the codes and restart location. The reply becomes SchoolModel
 * items in the list, or the error layout when none come back, and tapping a school opens
 * BindClassActivity. Back, by icon or key, returns to LoginActivity.
 */
package com.telnorix.risk.activity.login;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.parentreg.BindSchoolAdapter;
import com.telnorix.risk.model.parentreg.SchoolModel;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.LoginActivityManage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择幼儿园
 * 
 */
public class BindSchoolActivity extends BaseActivity implements
		AMapLocationListener {

	// 当前位置所在行政区划代码
	private String prefectureid = "";
	// 当前位置所在城市编码
	private String cityid = "";

	private ListView lv_schoollist;
	private EditText et_searchschool;
	private TextView tv_search;
	private ImageView iv_back;
	private ImageView refresh;
	private LayoutInflater layoutInflater;
	/**
	 * Rebuilt on each non-empty reply.
	 */
	private BindSchoolAdapter bindSchoolAdapter;
	/**
	 * Null once stopLocation has run; locatiunGPS fetches a fresh instance each time it is called.
	 */
	private LocationManagerProxy mLocationManagerProxy;
	private LinearLayout errorLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parentreg_bindschool);

		layoutInflater = LayoutInflater.from(this);
		initView();
		setControlsListeners();
		// Location starts after initView, so lv_schoollist is already set when the first fix
		// triggers the query.
		locatiunGPS();

		LoginActivityManage.getInstance().addActivity(this);
	}

	private void locatiunGPS() {
		// 初始化定位，只采用网络定位
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Asks AMap for updates from the "lbs" provider, at least 1000 ms and 15 m apart, with
		// this activity as the listener.
		mLocationManagerProxy.requestLocationData("lbs", 1000L, 15.0F, this);
		// 禁止使用gps定位
		mLocationManagerProxy.setGpsEnable(false);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_common_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
		// The title bar's share icon is reused here as the refresh button.
		refresh = (ImageView) findViewById(R.id.iv_common_share);
		TextView tv_action = (TextView) findViewById(R.id.tv_common_action);
		et_searchschool = (EditText) findViewById(R.id.et_searchschool);
		tv_search = (TextView) findViewById(R.id.tv_schoolsearch);
		lv_schoollist = (ListView) findViewById(R.id.lv_schoollist);

		refresh.setImageResource(R.drawable.ico_refresh);
		tv_action.setVisibility(View.GONE);
		tv_title.setText("绑定幼儿园");
		
		errorLayout = (LinearLayout) findViewById(R.id.layout_error);
	}
	@Override
	protected void retryLoading() {
		// Retrying restarts location; the ids are cleared as refresh does, so the next fix runs the
		// school query again.
		prefectureid = "";
		cityid = "";
		locatiunGPS();
	}

	private void setControlsListeners() {

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BindSchoolActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});

		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the search text matters, because setListViewData sends the typed text
				// in place of the codes whenever it is non-empty.
				et_searchschool.setText("");
				// An empty prefectureid is what lets the next fix in onLocationChanged run the
				// query again.
				prefectureid = "";
				cityid = "";
				locatiunGPS();
			}
		});

		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The query runs only when the text is non-empty and differs from the hint text.
				// Typing nothing does nothing, and so does typing the hint word for word.
				if (et_searchschool.getText() != null
						&& !"".equals(et_searchschool.getText().toString())
						&& !et_searchschool
								.getText()
								.toString()
								.equals(et_searchschool.getHint().toString())) {
					setListViewData();
				}
			}
		});

		lv_schoollist.setOnItemClickListener(new ListViewItemClickImpl());
	}

	private void toChoiseClass(String id, String name, String address) {
		// The extras schoolid and schoolname are the keys BindClassActivity reads in readParams.
		Intent intent = new Intent(this, BindClassActivity.class);
		intent.putExtra("schoolid", id);
		intent.putExtra("schoolname", name);
		intent.putExtra("schooladdress", address);
		startActivity(intent);
	}

	private void setListViewData() {
		JSONArray jsonArray = new JSONArray();
		try {
			String searchcondition = et_searchschool.getText().toString();
			JSONObject jsonObject = new JSONObject();
			// With no search text the located codes are sent; with text, that same text fills all
			// three fields. E.g. empty text gives {prefectureid: adcode, cityid: citycode,
			// schoolname: ""}, while "Sun" puts "Sun" in each.
			jsonObject.put("prefectureid",
					("".equals(searchcondition) ? prefectureid
							: searchcondition));
			jsonObject.put("cityid", ("".equals(searchcondition) ? cityid
					: searchcondition));
			jsonObject.put("schoolname", searchcondition);
			jsonArray.put(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray result) {
				loadSchoolData(result);
			}
		}.execute("com.telnorix.parent.parentreg.QuerySchoolService",
				jsonArray.toString());

	}

	/**
	 * load幼儿园数据
	 */
	private void loadSchoolData(JSONArray result) {
		ArrayList<SchoolModel> schoolList = JSONArrayToList(result);
		// An empty result shows the error layout instead of the list. This includes a null reply
		// or one whose rows all failed to parse. Any earlier adapter stays set but hidden.
		if(schoolList.size() == 0){
			errorLayout.setVisibility(View.VISIBLE);
			lv_schoollist.setVisibility(View.GONE);
		}else{
			errorLayout.setVisibility(View.GONE);
			lv_schoollist.setVisibility(View.VISIBLE);
			bindSchoolAdapter = new BindSchoolAdapter(layoutInflater, schoolList);
			lv_schoollist.setAdapter(bindSchoolAdapter);
		}
	}

	/**
	 * json array 转 list
	 */
	private ArrayList<SchoolModel> JSONArrayToList(JSONArray result) {
		ArrayList<SchoolModel> schoolList = new ArrayList<SchoolModel>();
		if (result != null && result.length() != 0) {
			// Each row needs ADDRESS, ID and NAME; a row missing any of them is logged and
			// skipped.
			for (int i = 0; i < result.length(); i++) {
				try {
					JSONObject jsonObject = result.getJSONObject(i);
					SchoolModel schoolItem = new SchoolModel();
					schoolItem.address = jsonObject.getString("ADDRESS");
					schoolItem.id = jsonObject.getString("ID");
					schoolItem.name = jsonObject.getString("NAME");
					schoolList.add(schoolItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return schoolList;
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
			// Values are read from the tapped row's views, so the adapter's row layout must fill
			// tv_schoolid, tv_schoolname and tv_schooladdress.
			String schoolid = ((TextView) view.findViewById(R.id.tv_schoolid))
					.getText().toString();
			String schoolname = ((TextView) view
					.findViewById(R.id.tv_schoolname)).getText().toString();
			String schooladdress = ((TextView) view
					.findViewById(R.id.tv_schooladdress)).getText().toString();
			toChoiseClass(schoolid, schoolname, schooladdress);
		}

	}

	/**
	 * Left empty, as are the three methods after it; fixes are handled by the AMapLocation
	 * overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A fix is used only when it is non-null and its error code is 0.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			// Only the first good fix after a start or a clear acts; later ones find prefectureid
			// set and are ignored.
			if ("".equals(prefectureid)) {
				cityid = amapLocation.getCityCode();
				prefectureid = amapLocation.getAdCode();

				if (lv_schoollist != null) {
					// Location stops before the query so no further fixes arrive; a later refresh
					// starts a new proxy.
					stopLocation();
					setListViewData();
				}
			}
		}
	}

	/**
	 * 销毁定位
	 */
	private void stopLocation() {
		// The null check and the reset let this run twice, e.g. after a fix and again in
		// onDestroy, without touching a destroyed proxy.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

	@Override
	public void onDestroy() {
		stopLocation();// 销毁定位
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		//返回登录界面
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Matches the back icon: opens LoginActivity and closes this screen. The method
			// returns false for every key, the back key included.
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}
}
