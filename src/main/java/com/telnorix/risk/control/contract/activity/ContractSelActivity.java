/*
 * Lets the user pick contacts from a phone list and submit them as new teachers or as managers.
 * onCreate resets the shared selection lists, finds the views and starts a background load of
 * contact names and numbers. When the load finishes, the entries are sorted by pinyin letter and
 * shown, and the side letter bar and the filter box start working. The title's finish button reads
 * the index-paired names and numbers in namesCon and numbersCon, checks each pair, and sends them
 * with AsyncTaskUtils. The "type" extra picks which request is sent.
 */
package com.telnorix.risk.control.contract.activity;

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
import android.widget.Toast;

import com.telnorix.risk.R;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.control.contract.adapter.SortAdapter;
import com.telnorix.risk.control.contract.bean.SortModel;
import com.telnorix.risk.control.contract.utils.AsyncTaskBase;
import com.telnorix.risk.control.contract.utils.CharacterParser;
import com.telnorix.risk.control.contract.utils.ConstactUtil;
import com.telnorix.risk.control.contract.utils.PinyinComparator;
import com.telnorix.risk.control.contract.wight.ClearEditText;
import com.telnorix.risk.control.contract.wight.LoadingView;
import com.telnorix.risk.control.contract.wight.SideBar;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.StringUtils;
import com.telnorix.risk.utils.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractSelActivity extends Activity {
	private Context mContext;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	private Intent intent;
	private UserInfo userinfo;
	private ListView sortListView;
	private TitleView title;
	private CharacterParser characterParser;
	/**
	 * Maps each contact name to its number; it is filled by the background task and then read in
	 * its onPostExecute. Because names are map keys, two contacts with the same name give one list
	 * entry.
	 */
	private Map<String, String> callRecords;
	/**
	 * Full sorted contact list; filterData always filters from this list, never from an earlier
	 * filtered result.
	 */
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	private LoadingView mLoadingView;
	/**
	 * Public static picks paired by index: the finish handlers read namesCon.get(i) for each index
	 * of numbersCon, so namesCon must be at least as long.
	 */
	public static ArrayList<String> namesCon = null;
	public static ArrayList<String> numbersCon = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectcontract);
		userinfo = new UserInfo(this);
		mContext = this;
		intent = getIntent();
		// Fresh lists on each create, so picks from an earlier screen are dropped.
		namesCon = new ArrayList<String>();
		numbersCon = new ArrayList<String>();
		// findView must run first because initData uses sideBar, dialog and the list view it sets.
		findView();
		initData();
	}

	private void findView() {
		title = (TitleView) findViewById(R.id.contract_title);
		mLoadingView = (LoadingView) findViewById(R.id.loading);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		initTitle();
	}
	
	private void initTitle() {
		title.setTitle(R.string.selectcontract_tvTitle);

		// The bitmap is decoded only to size the left button to the back image's width and height.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.title_back);

		Drawable drawable = getResources().getDrawable(R.drawable.title_back);

		title.setLeftButton("", bitmap.getWidth(), bitmap.getHeight(), drawable,
				new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		title.setRightButton(R.string.selectcontract_btnFinish, 0, 0, null,
				new TitleView.OnRightButtonClickListener() {
					@Override
					public void onClick(View buttonview) {
						// Only the value "addmanager" sends the manager request; any other value
						// sends the teacher request.
						if (getIntent().getStringExtra("type").equals("addmanager")) {
							addManager();
						} else {
							addTeachers();
						}
					}
				});
		title.setRightButtonBackgroundColor(getResources().getColor(
				R.color.bgcolor));
	}
	
	/*** 新增老师 */
	private void addTeachers() {
		try {
			// With nothing picked the method returns without a message.
			if (numbersCon != null && numbersCon.size() > 0) {
				boolean flag = true;
				String orgid = intent.getStringExtra("orgid");
				String classid = intent.getStringExtra("classid");

				// The first two entries are orgid and classid, followed by one object per contact,
				// so a length above 2 means at least one contact was added.
				JSONArray jaParams = new JSONArray();
				jaParams.put(orgid);
				jaParams.put(classid);

				// Checks stop at the first bad pair with a toast and a return, so nothing is sent
				// unless every pair passes.
				for (int i = 0; i < numbersCon.size(); i++) {
					String id = numbersCon.get(i);
					String name = namesCon.get(i);
					if (name != null && !name.isEmpty()) {
						String illegal = StringUtils.checkIllegalCharacter(name);
						if (!illegal.isEmpty()) {
							Toast.makeText(this,name + "名字包含非法字符"+illegal+"，请您重新选择。",Toast.LENGTH_SHORT).show();
							return;
						}
						if (id != null && !id.isEmpty()) {
							// A number must be exactly 11 characters and start with "1":
							// "13800001111" passes, while "+8613800001111" (14 characters) is
							// rejected.
							if (id.length() == 11 && id.startsWith("1")) {
								JSONObject jo = new JSONObject();
								jo.put("USERID", numbersCon.get(i));
								jo.put("USERNAME", namesCon.get(i));
								jo.put("LEADER", userinfo.getUsername());
								jo.put("ORGNAME", userinfo.getOrgname());
								jaParams.put(jo);
							} else {
								Toast.makeText(this, name + "手机号码不正确，请您重新选择。", Toast.LENGTH_SHORT).show();
								return;
							}
						} else {
							Toast.makeText(this, name + "手机号码不能为空，请您重新选择。", Toast.LENGTH_SHORT).show();
							return;
						}
					} else {
						Toast.makeText(this, "老师名字不能为空，请您重新选择。", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				if (flag || jaParams.length() > 2) {
					new AsyncTaskUtils() {
						@Override
						public void getResult(JSONArray jaJson) {
							try {
								// A reply of 0 or 1 entries counts as success: the names and
								// numbers go back in the intent with result code 100. A null reply
								// shows the server-failure toast. A longer reply carries, at index
								// 1 and 2, the number and name already registered.
								if (jaJson != null && jaJson.length() <= 1) {
									intent.putStringArrayListExtra("names", namesCon);
									intent.putStringArrayListExtra("numbers", numbersCon);
									setResult(100, intent);
									finish();
								} else if (jaJson == null || jaJson.length() <= 1){
									Toast.makeText(ContractSelActivity.this, 
											"访问服务器失败，请您检查网络。", Toast.LENGTH_SHORT).show();
								} else {
									String id = jaJson.getString(1);
									String name = jaJson.getString(2);
									Toast.makeText(ContractSelActivity.this, name+ "手机号" + id+ "已经是安Q的用户，请核对后再输入。", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(ContractSelActivity.this,"添加老师失败，请联系管理人员。", Toast.LENGTH_SHORT).show();
							}
						}
					}.execute("com.telnorix.risk.register.InsertTeacherICuai",jaParams.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 添加管理者 */
	private void addManager() {
		try {
			if (numbersCon != null && numbersCon.size() > 0) {
				boolean flag = true;
				// The request is a one-element array holding an object with the current user's
				// orgid, userid and username, plus a teachers array of phone, username and orgid
				// per contact.
				JSONArray ja = new JSONArray();
				JSONObject jobject = new JSONObject();

				jobject.put("orgid", userinfo.getOrgid());
				jobject.put("teacherid", userinfo.getUserid());
				jobject.put("teachername", userinfo.getUsername());

				JSONArray jaParams = new JSONArray();
				for (int i = 0; i < numbersCon.size(); i++) {
					String id = numbersCon.get(i);
					String name = namesCon.get(i);
					if (name != null && !name.isEmpty()) {
						String illegal = StringUtils.checkIllegalCharacter(name);
						if (!illegal.isEmpty()) {
							Toast.makeText(this,name + "名字包含非法字符"+illegal+"，请您重新选择。",Toast.LENGTH_SHORT).show();
							return;
						}
						if (id != null && !id.isEmpty()) {
							if (id.length() == 11 && id.startsWith("1")) {
								JSONObject jo = new JSONObject();
								jo.put("phone", numbersCon.get(i));
								jo.put("username", namesCon.get(i));
								jo.put("orgid", userinfo.getOrgid());
								jaParams.put(jo);
							} else {
								Toast.makeText(this, name + "手机号码不正确，请您重新选择。",Toast.LENGTH_SHORT).show();
								return;
							}
						} else {
							Toast.makeText(this, name + "手机号码不能为空，请您重新选择。",Toast.LENGTH_SHORT).show();
							return;
						}
					} else {
						Toast.makeText(this, "管理者名字不能为空，请您重新选择。",Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				jobject.put("teachers", jaParams);
				ja.put(jobject);
				
				if (flag || jaParams.length() > 0) {
					new AsyncTaskUtils() {
						@Override
						public void getResult(JSONArray jaJson) {
							try {
								// The first reply entry decides: "SUCCESS" sets result 101 and
								// finishes; "ID REPEAT" reports the number and name at index 1 and
								// 2; an empty or null reply shows the network toast.
								if (jaJson != null && jaJson.length() > 0) {
									String resinfo = jaJson.getString(0);
									if (resinfo != null && !resinfo.equals("")) {
										if (resinfo.equals("SUCCESS")) {
											setResult(101);
											finish();
											return;
										} else if (resinfo.equals("ID REPEAT")) {
											String userid = jaJson.getString(1);
											String username = jaJson.getString(2);
											Toast.makeText(ContractSelActivity.this, username + "手机号" + userid+ "已经是安Q的用户，请核对后再输入。", Toast.LENGTH_SHORT).show();
											return;
										}
									}
								} else{
									Toast.makeText(ContractSelActivity.this, "访问服务器失败，请您检查网络。", Toast.LENGTH_SHORT).show();
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Reached for any other first entry, an empty first entry, or a JSON
							// error, and shows the add-manager failure toast.
							Toast.makeText(ContractSelActivity.this,"添加管理者失败，请联系管理人员。", Toast.LENGTH_SHORT).show();
						}
					}.execute("com.telnorix.teacher.user.AddNewLeaderService",ja.toString());
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// Hands the dialog TextView to the side bar before its touch listener is set.
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			@SuppressLint("NewApi")
			public void onTouchingLetterChanged(final String s) {
				// The adapter is created only after the contacts load, so a touch before that finds
				// no entry; -1 means no entry uses that letter.
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});
		// The argument 0 is not read by doInBackground; the loading view is passed to the base
		// task.
		new AsyncTaskConstact(mLoadingView).execute(0);
	}

	/**
	 * Builds one SortModel per name. Its id is the index in names, its number is looked up in
	 * callRecords, and its sort letter is the upper-cased first pinyin letter. For example, pinyin
	 * "zhangsan" gives "Z", while a first character outside A to Z, such as a digit, gives "#".
	 */
	private List<SortModel> filledData(String[] names) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < names.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(names[i]);
			sortModel.setNumber(callRecords.get(names[i]));
			sortModel.setId(i);
			String pinyin = characterParser.getSelling(names[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}
	
	/**
	 * An empty filter shows the whole list. Otherwise an entry is kept when its name contains the
	 * text or its pinyin starts with it, so "zh" matches pinyin "zhangsan".
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			// This assigns the same list object, so the sort below reorders SourceDateList itself.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for(SortModel sortModel : SourceDateList){
				String name = sortModel.getName();
				if(name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)){
					filterDateList.add(sortModel);
				}
			}
		}
		// The result is re-sorted on every call before the adapter is given it.
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	
	private class AsyncTaskConstact extends AsyncTaskBase {
		public AsyncTaskConstact(LoadingView loadingView) {
			super(loadingView);
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			// Only this step fills callRecords, and it always returns 1, so the branch in
			// onPostExecute always runs.
			callRecords = ConstactUtil.getAllCallRecords(mContext);
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(result == 1){
				List<String> constact = new ArrayList<String>();
				Set<String> keys = callRecords.keySet();

				for (String key : keys) {
					constact.add(key);
				}

				// Names come in map key order; ids follow this order, while the display order
				// comes from the sort below.
				String[] names = constact.toArray(new String[] {});

				SourceDateList = filledData(names);

				Collections.sort(SourceDateList, pinyinComparator);
				// The adapter exists only from here on, which is why the filter watcher is
				// attached after it: filterData calls adapter.updateListView.
				adapter = new SortAdapter(mContext, SourceDateList);
				sortListView.setAdapter(adapter);

				mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
				mClearEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Each text change re-filters and re-sorts the whole source list.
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
