package com.telnorix.risk.control.areawheel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravotix.android.common.http.utils.FileUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.control.areawheel.widget.OnWheelChangedListener;
import com.telnorix.risk.control.areawheel.widget.WheelView;
import com.telnorix.risk.control.areawheel.widget.adapters.WheelViewAdapter;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Province / city / district picker: three wheels over the areas in the asset area.json
 * ([{id, name, cities: [{id, name, districts: [{id, name}]}]}]; a municipality's city has the
 * name ""). It opens on the int extras proviceindex, cityindex and districtindex. 确定 returns
 * 300 with the names, ids and indexes of the chosen areas; 取消, the back key and a tap outside
 * the wheels return 400.
 */
public class AreaWheelActivity extends Activity implements OnWheelChangedListener, View.OnClickListener {

	private static final String AREA_FILE = "area.json";

	private WheelView mViewProvince, mViewCity, mViewDistrict;

	private JSONArray provinces;
	private JSONArray cities;
	private JSONArray districts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_areawheel);
		// Every way out except 确定 reports a dismissed wheel, so the caller can open it again.
		setResult(400);

		// The result is already 400 here, so a missing or malformed area.json closes the picker as
		// if it were dismissed.
		try {
			provinces = new JSONArray(FileUtils.readString(getAssets().open(AREA_FILE)));
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		} catch (JSONException e) {
			e.printStackTrace();
			finish();
			return;
		}

		mViewProvince = (WheelView) findViewById(R.id.id_province);
		mViewCity = (WheelView) findViewById(R.id.id_city);
		mViewDistrict = (WheelView) findViewById(R.id.id_district);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnConfirm).setOnClickListener(this);

		Intent intent = getIntent();
		mViewProvince.setViewAdapter(new AreaAdapter(this, provinces));
		// setCurrentItem ignores an index outside the wheel, so a stale or missing extra leaves
		// the first item.
		mViewProvince.setCurrentItem(intent.getIntExtra("proviceindex", 0));
		// The order matters. Each update calls setViewAdapter, which resets that wheel to item 0,
		// so the city and district indexes can only be applied after their lists are built.
		updateCities();
		mViewCity.setCurrentItem(intent.getIntExtra("cityindex", 0));
		updateDistricts();
		mViewDistrict.setCurrentItem(intent.getIntExtra("districtindex", 0));

		// Listeners are added only after the saved indexes are restored. Otherwise restoring the
		// province would rebuild the city and district wheels and undo their saved indexes.
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
	}

	/** Cities of the current province, starting at the first one. */
	private void updateCities() {
		// cities and districts always hold the lists currently shown, and confirm() reads the
		// chosen entries from them.
		cities = provinces.optJSONObject(mViewProvince.getCurrentItem()).optJSONArray("cities");
		mViewCity.setViewAdapter(new AreaAdapter(this, cities));
	}

	/** Districts of the current city, starting at the first one. */
	private void updateDistricts() {
		districts = cities.optJSONObject(mViewCity.getCurrentItem()).optJSONArray("districts");
		mViewDistrict.setViewAdapter(new AreaAdapter(this, districts));
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A new province resets the city wheel to 0, so the districts must be rebuilt for that
		// first city as well.
		if (wheel == mViewProvince) {
			updateCities();
			updateDistricts();
		} else if (wheel == mViewCity) {
			updateDistricts();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnConfirm:
			confirm();
			break;
		case R.id.btnCancel:
			finish();
			break;
		default:
			break;
		}
	}

	private void confirm() {
		int proviceindex = mViewProvince.getCurrentItem();
		int cityindex = mViewCity.getCurrentItem();
		int districtindex = mViewDistrict.getCurrentItem();
		JSONObject province = provinces.optJSONObject(proviceindex);
		JSONObject city = cities.optJSONObject(cityindex);
		JSONObject district = districts.optJSONObject(districtindex);

		Intent data = new Intent();
		data.putExtra("provicename", province.optString("name"));
		data.putExtra("cityname", city.optString("name"));
		data.putExtra("districtname", district.optString("name"));
		data.putExtra("proviceid", province.optString("id"));
		data.putExtra("cityid", city.optString("id"));
		data.putExtra("districtid", district.optString("id"));
		data.putExtra("proviceindex", proviceindex);
		data.putExtra("cityindex", cityindex);
		data.putExtra("districtindex", districtindex);
		// Indexes are returned with the names and ids so that the caller can reopen the picker on
		// the same choice.
		setResult(300, data);
		finish();
	}

	/**
	 * A tap on the screen outside the wheel panel (llWheel) closes the picker.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The Activity only receives touches that no view consumed. WheelView consumes all of its
		// own, so drags on the wheels never reach this point.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Rect panel = new Rect();
			findViewById(R.id.llWheel).getGlobalVisibleRect(panel);
			if (!panel.contains((int) event.getX(), (int) event.getY())) {
				finish();
			}
		}
		return true;
	}

	/**
	 * The names of a JSON array of areas ({id, name} objects) as wheel items.
	 */
	private static class AreaAdapter implements WheelViewAdapter {

		private Context context;
		private JSONArray areas;
		private DataSetObservable observable = new DataSetObservable();

		AreaAdapter(Context context, JSONArray areas) {
			this.context = context;
			this.areas = areas;
		}

		@Override
		public int getItemsCount() {
			return areas.length();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			TextView view = textView(cachedView);
			view.setText(areas.optJSONObject(index).optString("name"));
			return view;
		}

		@Override
		public View getEmptyItem(View cachedView, ViewGroup parent) {
			TextView view = textView(cachedView);
			view.setText("");
			return view;
		}

		private TextView textView(View cachedView) {
			// Items and empty items share one TextView style, so any cached TextView can be reused
			// for either kind.
			if (cachedView instanceof TextView) {
				return (TextView) cachedView;
			}
			TextView view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setSingleLine(true);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			view.setTextColor(context.getResources().getColor(R.color.color_444444));
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
					context.getResources().getDisplayMetrics());
			view.setPadding(0, padding, 0, padding);
			return view;
		}

		/**
		 * The wheel registers through these and reloads its item height when notified.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			observable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
		}
	}
}
