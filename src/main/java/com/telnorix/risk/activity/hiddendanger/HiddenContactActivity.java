/*
 * Lets the user pick responsible people for a hidden-danger record and returns the picks to the
 * calling screen. On creation it clears the static selection lists, binds the views, sets up the
 * title buttons and starts a background load of the organisation's users. A successful load fills
 * a name-to-user-id map, turns it into pinyin-sorted list rows and only then attaches the search
 * box. The Finish button joins the selected names and numbers into comma strings and returns them
 * as the result.
 */
package com.telnorix.risk.activity.hiddendanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.adapters.hiddendanger.HiddenContactAdapter;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.control.contract.bean.SortModel;
import com.telnorix.risk.control.contract.utils.AsyncTaskBase;
import com.telnorix.risk.control.contract.utils.CharacterParser;
import com.telnorix.risk.control.contract.utils.PinyinComparator;
import com.telnorix.risk.control.contract.wight.ClearEditText;
import com.telnorix.risk.control.contract.wight.LoadingView;
import com.telnorix.risk.control.contract.wight.SideBar;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.webservices.WebServicesTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiddenContactActivity extends Activity {
	private ClearEditText mClearEditText;
	private UserInfo userinfo;
	private Context mContext;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private HiddenContactAdapter adapter;
	private LoadingView mLoadingView;

	private CharacterParser characterParser;

	private PinyinComparator pinyinComparator;
	private List<SortModel> SourceDateList;

	private TitleView title;

	private Intent intent;

	/**
	 * Keyed by USERNAME with USERID as the value, so two users with the same name keep only the id
	 * read last; filledData later uses these ids as each row's number.
	 */
	private Map<String, String> userIdsByName = new HashMap<String, String>();

	/**
	 * Static, so the lists outlive this instance; onCreate replaces both with empty lists each
	 * time the screen opens, dropping any earlier selection.
	 */
	public static ArrayList<String> namesCon = null;
	public static ArrayList<String> numbersCon = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题

		super.setContentView(R.layout.selectcontract);
		userinfo = new UserInfo(this);
		mContext = this;
		intent = getIntent();

		namesCon = new ArrayList<String>();
		numbersCon = new ArrayList<String>();

		findView();

		initData();

	}

	/**
	 * 绑定所有组件
	 */
	private void findView() {
		title = (TitleView) findViewById(R.id.contract_title);
		mLoadingView = (LoadingView) findViewById(R.id.loading);

		sideBar = (SideBar) this.findViewById(R.id.sidrbar);
		dialog = (TextView) this.findViewById(R.id.dialog);
		sortListView = (ListView) this.findViewById(R.id.country_lvcountry);

		initTitle();
	}

	private void initTitle() {
		title.setTitle(R.string.hiddenrectify_rectifer);
		Bitmap bitmapBack = BitmapFactory.decodeResource(getResources(),
				R.drawable.title_back);
		Drawable drawBack = getResources()
				.getDrawable(R.drawable.title_back);
		title.setLeftButton("", bitmapBack.getWidth(),
				bitmapBack.getHeight(), drawBack,
				new TitleView.OnLeftButtonClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// The Finish button joins namesCon and numbersCon in parallel by index, so numbersCon must
		// hold at least as many entries as namesCon; for names ["A","B"] it produces "A,B" with no
		// trailing comma, and empty lists produce two empty strings.
		title.setRightButton(R.string.selectcontract_btnFinish, 0, 0,
				null, new TitleView.OnRightButtonClickListener() {

					@Override
					public void onClick(View v) {
						String names = "";
						String numbers = "";

						for (int i = 0; i < namesCon.size(); i++) {
							names += namesCon.get(i);
							numbers += numbersCon.get(i);
							if (i != namesCon.size() - 1) {
								names += ",";
								numbers += ",";
							}
						}

						intent.putExtra("names", names);
						intent.putExtra("numbers", numbers);
						// The result code 100 and the extras "names" and "numbers" are what the
						// caller reads back; the activity's own launch intent is reused to carry
						// them.
						setResult(100, intent);
						finish();
					}
				});
		title.setRightButtonBackgroundColor(getResources().getColor(
				R.color.bgcolor));
	}

	private void initData() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@SuppressLint("NewApi")
			@Override
			public void onTouchingLetterChanged(String s) {
				// 列表尚未加载
				if (adapter == null) {
					return;
				}
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		// The loading view is handed to the task, which shows progress while the user list is
		// fetched.
		new AsyncTaskContact(mLoadingView).execute(0);

	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(String[] names) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < names.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(names[i]);
			sortModel.setNumber(userIdsByName.get(names[i]));
			// The id is the index in the input array, so when blank names are skipped the ids of
			// the kept rows can have gaps.
			sortModel.setId(i);

			if (names[i].equals("") || names[i] == null) {

			} else {
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(names[i]);
				// The first pinyin character, upper-cased, is the section letter; if getSelling
				// returned "zhang" the letter is "Z", while a name whose pinyin starts with a
				// digit or symbol falls into "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}
				mSortList.add(sortModel);
			}

		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// With an empty filter the full source list itself is sorted and shown, rather than a
			// copy of it.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A row matches when its name contains the typed text or its pinyin starts with
				// it; both checks are case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	private class AsyncTaskContact extends AsyncTaskBase {

		private String ServerParam = "com.telnorix.risk.register.ClassesManagerSelectAll";
		
		public AsyncTaskContact(LoadingView loadingview) {
			super(loadingview);
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			// Stays 0 unless the reply parses to SUCCESS, in which case onPostExecute builds the
			// list; any other result leaves the screen empty.
			int flag = 0;
			JSONArray jparams = new JSONArray();

			try {
				JSONObject jsonObjectParam = new JSONObject();
				jsonObjectParam.put("orgid",userinfo.getOrgid());
				jparams.put(jsonObjectParam);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONArray jsonArray = WebServicesTools.connectWebService(
					ServerParam, jparams);
			int errcode = HiddenJsonParser.JsonParser(jsonArray);
			if (errcode == HiddenHttpKit.SUCCESS) {
				jsonArray = HiddenJsonParser.getValue();
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// An entry missing USERNAME or USERID throws, is logged and skipped, so
						// the remaining users still load.
						userIdsByName.put(jsonObject.getString("USERNAME"),jsonObject.getString("USERID"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				flag = 1;
			}

			return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (result == 1) {
				List<String> nameList = new ArrayList<String>();
				Iterator<String> keys = userIdsByName.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					nameList.add(key);
				}

				// The map keys are in no set order; the sort that follows fixes the display order.
				String[] names = new String[] {};
				names = nameList.toArray(names);
				SourceDateList = filledData(names);

				Collections.sort(SourceDateList, pinyinComparator);// 排序
				adapter = new HiddenContactAdapter(mContext, SourceDateList);
				sortListView.setAdapter(adapter);

				// The search box listener is attached only after a successful load, so filterData
				// always has SourceDateList and the adapter to work with.
				mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

				// 检索输入框监听
				mClearEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						filterData(s.toString());
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

			}
		}

	}
}
