/*
 * Edits the user's postal address. The form is first filled with the stored user name and id, then
 * overwritten by the record that SelectAddressService returns for that user id. The region is
 * picked in AreaWheelActivity; its result fills the province, city and district names and ids,
 * plus wheel indexes that are passed back on the next launch. Saving validates the fields and
 * posts them, with the address id from the load, to AddOrModifyAddress, and finishes only when the
 * reply's first value is positive.
 */
package com.telnorix.risk.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.control.areawheel.activity.AreaWheelActivity;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity {

	@ViewInject(R.id.title_text_right)
	private TextView tv_right_ok;
	@ViewInject(R.id.address_address)
	private EditText etAddress;
	@ViewInject(R.id.address_area)
	private TextView tvAddressArea;
	@ViewInject(R.id.address_phone)
	private EditText etAddressPhone;
	@ViewInject(R.id.address_name)
	private EditText etAddressName;

	/**
	 * Address id from the load. It stays null when the load returns nothing, and JSONObject.put
	 * with a null value then leaves the aid key out of the save body.
	 */
	private String aid;

	/**
	 * Set when the wheel is launched and cleared by result code 300 or 400, so repeated taps
	 * meanwhile cannot open a second wheel.
	 */
	private boolean isShowWheel = false;
	private int proviceindex, cityindex, districtindex;
	/**
	 * These start empty, so the district check in confirmAndFinish fails until a region is loaded
	 * or picked.
	 */
	private String provicename = "", cityname = "", districtname = "";
	private String proviceid = "", cityid = "", districtid = "";

	private UserInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewItem(com.telnorix.risk.activity.R.layout.splashscreen, "我的地址");
		showPage();
		initData();

	}

	@Override
	protected void retryLoading() {
	}

	private void initData() {
		info = new UserInfo(this);

		etAddressName.setText(info.getUsername());
		// The phone field starts out as the user id and is overwritten by the loaded PHONE value
		// when the load returns a record.
		etAddressPhone.setText(info.getUserid());

		tvAddressArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isShowWheel) {
					Intent intent = new Intent(AddressActivity.this,
							AreaWheelActivity.class);

					intent.putExtra("proviceindex", proviceindex);
					intent.putExtra("cityindex", cityindex);
					intent.putExtra("districtindex", districtindex);

					startActivityForResult(intent, 0);
					isShowWheel = true;
				}
			}
		});

		tv_right_ok.setText("保存");
		tv_right_ok.setVisibility(View.VISIBLE);
		tv_right_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmAndFinish();
			}
		});

		AsyncTaskUtils async = new AsyncTaskUtils(this, 1) {

			@Override
			public void getResult(JSONArray jsonArray) {
				if (jsonArray != null && jsonArray.length() > 0) {
					JSONObject result = jsonArray.optJSONObject(0);

					// optString gives an empty string for an absent key, so a record missing a
					// field clears that input instead of keeping its earlier value.
					aid = result.optString("AID");
					etAddressPhone.setText(result.optString("PHONE"));
					etAddressName.setText(result.optString("NAME"));
					etAddress.setText(result.optString("ADRESS"));

					proviceid = result.optString("PROVINCEID");
					cityid = result.optString("CITYID");
					districtid = result.optString("PREFECTUREID");
					provicename = result.optString("PROVINCENAME");
					cityname = result.optString("CITYNAME");
					districtname = result.optString("PREFECTURENAME");

					// Builds "province / city / district" and drops the city part when it is
					// empty; for example, names P, empty and D give "P / D".
					String area = provicename + " / ";
					if (cityname != null && !cityname.equals("")) {
						area += cityname + " / ";
					}
					area += districtname;
					tvAddressArea.setText(area);
				}
			}
		};

		JSONArray array = new JSONArray();
		array.put(info.getUserid());

		async.execute("com.telnorix.teacher.personcenter.SelectAddressService",
				array.toString());

	}

	protected void confirmAndFinish() {
		JSONArray array = new JSONArray();
		String name = etAddressName.getText().toString();
		String phone = etAddressPhone.getText().toString();
		String adress = etAddress.getText().toString();

		// The checks run in this order and only the first failure is shown; the region counts as
		// chosen once a district name is present.
		if (StringUtils.isBlank(name)) {
			showToast("请输入姓名");
		} else if (StringUtils.isBlank(phone)) {
			showToast("请输入手机号");
		} else if (!CommonUtil.matchPhone(phone)) {
			showToast("请输入正确格式的手机号");
		} else if (StringUtils.isBlank(adress)) {
			showToast("请输入详细地址");
		} else if (StringUtils.isBlank(districtname)) {
			showToast("请选择地区");
		} else {
			try {
				JSONObject jobj = new JSONObject();
				jobj.put("pkey", info.getPkey());
				jobj.put("aid", aid);
				jobj.put("name", name);
				jobj.put("phone", phone);
				jobj.put("provinceid", proviceid);
				jobj.put("cityid", cityid);
				jobj.put("prefectureid", districtid);
				jobj.put("adress", adress);
				array.put(jobj);
			} catch (JSONException e) {
			}

			AsyncTaskUtils async = new AsyncTaskUtils(this, 1) {

				@Override
				public void getResult(JSONArray jsonArray) {
					if (jsonArray != null && jsonArray.length() > 0
							&& jsonArray.optInt(0) > 0) {
						showToast("保存成功");
						finish();
					} else {
						showToast("保存失败，请重试");
					}
				}
			};
			async.execute("com.telnorix.teacher.personcenter.AddOrModifyAddress",
					array.toString());

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code, not on requestCode; 300 carries a region choice, while 400
		// only clears the flag so the wheel can be opened again.
		switch (resultCode) {
		case 300:
			isShowWheel = false;

			provicename = data.getStringExtra("provicename");
			cityname = data.getStringExtra("cityname");
			districtname = data.getStringExtra("districtname");
			proviceid = data.getStringExtra("proviceid");
			cityid = data.getStringExtra("cityid");
			districtid = data.getStringExtra("districtid");

			// Indexes default to 0 when absent, and they are sent back to the wheel the next time
			// it is launched.
			proviceindex = data.getIntExtra("proviceindex", 0);
			cityindex = data.getIntExtra("cityindex", 0);
			districtindex = data.getIntExtra("districtindex", 0);

			String area = provicename + " / ";
			if (cityname != null && !cityname.equals("")) {
				area += cityname + " / ";
			}
			area += districtname;
			tvAddressArea.setText(area);

			break;
		case 400:
			isShowWheel = false;
			break;

		default:
			break;
		}
	}

}
