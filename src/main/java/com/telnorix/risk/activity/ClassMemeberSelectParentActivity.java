/*
 * Lets the user pick parents from the device's call records and either invite them in bulk or
 * return one of them to the caller. The "from" extra picks the mode: "import" or "add" allows many
 * checked entries, which are collected in parentInviteInfos and posted to a service. Any other
 * value allows one checked entry, which is returned with setResult. AsyncTaskConstact loads the
 * records in the background and builds SourceDateList. The list is then sorted by pinyin initial,
 * and the adapter, the filter box and the side letter bar work on it. The adapter calls
 * mRadioButtonClick back through ParentSelectInterface as rows are checked.
 */
package com.telnorix.risk.activity;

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

import com.alibaba.fastjson.JSON;
import com.bravotix.android.common.util.ToastUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.adapters.ClassMemeberParentAdapter;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.control.contract.adapter.ParentSelectInterface;
import com.telnorix.risk.control.contract.bean.SortModel;
import com.telnorix.risk.control.contract.utils.AsyncTaskBase;
import com.telnorix.risk.control.contract.utils.CharacterParser;
import com.telnorix.risk.control.contract.utils.ConstactUtil;
import com.telnorix.risk.control.contract.utils.PinyinComparator;
import com.telnorix.risk.control.contract.wight.ClearEditText;
import com.telnorix.risk.control.contract.wight.LoadingView;
import com.telnorix.risk.control.contract.wight.SideBar;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassMemeberSelectParentActivity extends Activity implements ParentSelectInterface
{
	/**
	 * The full sorted contact list, built once the background load finishes; filterData always
	 * filters from this list, never from the list currently shown.
	 */
	private List<SortModel> SourceDateList;
	private ListView sortListView;
	private ClearEditText mClearEditText;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private TextView dialog;
	private ClassMemeberParentAdapter adapter;

	/**
	 * Maps contact name to number; names become list rows, so two records with the same name show
	 * up as one row with one number.
	 */
	private Map<String, String>	callRecords;
	private Context				mContext;

	/**
	 * Reused as the result intent when a single parent is returned to the caller.
	 */
	private Intent				intent;
	private TitleView			title;
	private LoadingView			mLoadingView;
	/**
	 * Name and number of the last checked row; an empty name means nothing is selected, which
	 * addTeachers tests before returning.
	 */
	private String				parentNumber	= "";
	private String				parentName		= "";
	/**
	 * Created on the first check in multi-select mode and stays null until then; each check
	 * appends one entry.
	 */
	private List<ParentInviteInfo>	parentInviteInfos;
	/** 标记：识别从哪里进入的页面 */
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectcontract);
		mContext = this;
		intent = new Intent();
		if(getIntent() != null){
			// A null or unknown value takes the single-selection path in both title buttons and in
			// mRadioButtonClick.
			tag = getIntent().getStringExtra("from");
		}
		findView();
		// Must run after findView, because initData wires sideBar and dialog, which findView looks
		// up.
		initData();
	}

	private void findView()
	{
		title = (TitleView) findViewById(R.id.contract_title);
		mLoadingView = (LoadingView) findViewById(R.id.loading);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		initTitle();

	}

	private void initTitle()
	{
		// 标题栏
		title.setTitle(R.string.selectcontract_tvTitle);

		// The bitmap is decoded only to give the left button the back icon's width and height.
		Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.title_back);
		Drawable drawable = getResources().getDrawable(R.drawable.title_back);
		title.setLeftButton("", bp.getWidth(), bp.getHeight(), drawable, new TitleView.OnLeftButtonClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// In import mode, back opens MainActivity before this screen closes; in every mode
				// this screen finishes.
				if("import".equals(tag)){
					// 返回主界面
					Intent intent = new Intent(ClassMemeberSelectParentActivity.this, MainActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		
		title.setRightButton(R.string.selectcontract_btnFinish, 0, 0, null, new TitleView.OnRightButtonClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The same tag test as in mRadioButtonClick, so the button's action matches how
				// selections were collected.
				if("import".equals(tag)||"add".equals(tag)){
					// 邀请家长
					inviteParents();
				}else{
					// 添加老师
					addTeachers();
				}
			}
		});
		title.setRightButtonBackgroundColor(getResources().getColor(R.color.bgcolor));
	}
	
	/**
	 * 批量邀请家长
	 * */
	private void inviteParents() {
		// Sends nothing if no parent is checked, including when the list was never created.
		if(parentInviteInfos != null && parentInviteInfos.size() != 0){
			try {
				JSONObject jsonobj = new JSONObject();
				try {
					UserInfo userInfo = new UserInfo(this);
					jsonobj.put("teacherid", userInfo.getPkey());
					jsonobj.put("classid", userInfo.getClassid());
					jsonobj.put("teachername", userInfo.getUsername());
					// fastjson turns each ParentInviteInfo into an object keyed by its getters
					// (inviationname, cellphone), and org.json re-parses that text so it can sit
					// inside jsonobj.
					jsonobj.put("parents", new JSONArray(JSON.toJSONString(parentInviteInfos)));
				} catch (JSONException e) {
					// A failed put is only logged; the request still goes out with whatever fields
					// were set.
					e.printStackTrace();
				}
				final CustomProgressDialog noticeDialog = new CustomProgressDialog(this,
						"请稍后");
				noticeDialog.show();
				// The body is a one-element array wrapping jsonobj, sent to the named service.
				new AsyncTaskUtils() {
					@Override
					public void getResult(JSONArray result) {
						noticeDialog.cancel();
						// Reply layout: index 0 is the status; on "SUCCESS", index 1 is an object
						// whose "anqb" int goes to the toast.
						if (result!= null && "SUCCESS".equals(result.optString(0))) {
							CommonUtil.showAqbToast(ClassMemeberSelectParentActivity.this, result.optJSONObject(1).optInt("anqb"));
							if("import".equals(tag)){
								// 返回主界面
								Intent intent = new Intent(ClassMemeberSelectParentActivity.this, MainActivity.class);
								startActivity(intent);
							}
							
							finish();
						} else if(result!=null&&"ID REPEAT".equals(result.optString(0))){
							ToastUtils.show(ClassMemeberSelectParentActivity.this, result.optString(2)+"已是安Q用户");
						} else{
							ToastUtils.show(ClassMemeberSelectParentActivity.this, "网络异常，请检查网络");
						}
					}
				}.execute("com.telnorix.parent.parentreg.SaveMultInvivationParentService",
						new JSONArray().put(jsonobj).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this, "请选择家长。", Toast.LENGTH_SHORT).show();;
		}
		
	}
	
	/**
	 * 添加老师
	 */
	private void addTeachers()
	{
		if("".equals(parentName)){
			Toast.makeText(this, "请选择家长。", Toast.LENGTH_SHORT).show();;
		}else{
			try
			{
				intent.putExtra("parentname", parentName);
				intent.putExtra("parentnumber", parentNumber);
				// Result code 100 carries the picked name and number as "parentname" and
				// "parentnumber".
				setResult(100, intent);
				finish();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	private void initData()
	{
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		// The side bar shows the touched letter in this TextView while the finger is down.
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{

			@SuppressLint("NewApi")
			public void onTouchingLetterChanged(String s)
			{
				// 该字母首次出现的位置
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if (position != -1)
				{
					sortListView.setSelection(position);
				}

			}
		});

		// doInBackground ignores the argument 0.
		new AsyncTaskConstact(mLoadingView).execute(0);// 同步通信录

	}

	/**
	 * 异步从联系人数据库中获取通信录
	 */
	private class AsyncTaskConstact extends AsyncTaskBase
	{

		public AsyncTaskConstact(LoadingView mLoadingView)
		{
			super(mLoadingView);
		}

		@Override
		protected Integer doInBackground(Integer... arg0)
		{
			// Runs off the main thread; the map it fills is read only in onPostExecute, after this
			// returns.
			callRecords = ConstactUtil.getAllCallRecords(mContext);
			// Always 1, so the branch in onPostExecute always runs.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer integer)
		{
			super.onPostExecute(integer);
			if (integer == 1)
			{
				// Key order comes from the map and does not matter, because the list is sorted
				// right after.
				List<String> constact = new ArrayList<String>();
				Set<String> keys = callRecords.keySet();
				Iterator<String> it = keys.iterator();
				while (it.hasNext())
				{
					String key = it.next();
					constact.add(key);
				}
				String[] names = constact.toArray(new String[] {});

				// Each row's id is its index in this unsorted array, not its final position.
				SourceDateList = filledData(names);
				// 根据名称进行排序
				Collections.sort(SourceDateList, pinyinComparator);
				// 根据数据源获得相应的Adapter数据列表
				adapter = new ClassMemeberParentAdapter(mContext, SourceDateList, ClassMemeberSelectParentActivity.this);
				sortListView.setAdapter(adapter);
				// The filter listener is added only now, so filterData never runs before the
				// adapter and SourceDateList exist.
				mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
				mClearEditText.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						// 更据输入的内容去过滤数据列表
						filterData(s.toString());
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{

					}

					@Override
					public void afterTextChanged(Editable s)
					{

					}
				});
			}
		}
	}

	/**
	 * 根据联系人名称生成带首字母的排序数据
	 * 
	 * @param names
	 * @return
	 */
	private List<SortModel> filledData(String[] names)
	{
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < names.length; i++)
		{
			SortModel sortModel = new SortModel();
			sortModel.setName(names[i]);
			// Number is looked up by name, so it is the one number the map kept for that name.
			sortModel.setNumber(callRecords.get(names[i]));
			sortModel.setId(i);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(names[i]);
			// The first pinyin letter, uppercased, is the section key; for example a name whose
			// pinyin is "zhangsan" gets "Z".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]"))
			{
				sortModel.setSortLetters(sortString.toUpperCase());
			}
			else
			{
				// A name whose pinyin does not start with a Latin letter, such as one starting
				// with a digit, goes under "#".
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr)
	{
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr))
		{
			// With an empty filter the shown list is SourceDateList itself, so the sort below
			// reorders it in place.
			filterDateList = SourceDateList;
		}
		else
		{
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList)
			{
				String name = sortModel.getName();
				// A row matches if the text appears anywhere in the name or starts its pinyin
				// exactly as typed; for example "zh" matches a name whose pinyin is "zhangsan".
				if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr))
				{
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// Hands the filtered list to the adapter for display.
		adapter.updateListView(filterDateList);
	}

	@Override
	public void mRadioButtonClick(int position, boolean isChecked)
	{
		if (isChecked)
		{
			parentName = adapter.getItem(position).getName();
			parentNumber = adapter.getItem(position).getNumber();
			// 如果进入页面标记的是导入必定数据或新增界面标记
			if("import".equals(tag)||"add".equals(tag)){
				if(parentInviteInfos == null){
					parentInviteInfos = new ArrayList<ParentInviteInfo>();
				}
				ParentInviteInfo parentInviteInfo = new ParentInviteInfo();
				parentInviteInfo.setCellphone(parentNumber);
				parentInviteInfo.setInviationname(parentName);
				parentInviteInfos.add(parentInviteInfo);
				title.setRightText("完成（"+parentInviteInfos.size()+")");
			}else{
				// 将未选中的值置为未选中状态
				adapter.clearCheckState(position);
			}
		}
		else
		{
			// Unchecking clears the single-selection fields in both modes.
			parentName = "";
			parentNumber = "";
			if("import".equals(tag)||"add".equals(tag)){
				int currentIndex = -1;
				// Walks every entry and keeps the last index whose cellphone matches the row, then
				// removes just that one entry.
				for (int i = 0; i < parentInviteInfos.size(); i++) {
					if(parentInviteInfos.get(i).getCellphone() == adapter.getItem(position)
							.getNumber()){
						currentIndex = i;
					}
				}
				if(currentIndex!=-1){
					parentInviteInfos.remove(currentIndex);
				}
				title.setRightText("完成（"+parentInviteInfos.size()+")");
			}
		}

	}
	
	/**
	 * Serialized by fastjson in inviteParents; the getter names become the JSON keys the service
	 * receives.
	 */
	public class ParentInviteInfo {

		private String inviationname;
		private String cellphone;
		
		public void setInviationname(String inviationname) {
			this.inviationname = inviationname;
		}
		public void setCellphone(String cellphone) {
			this.cellphone = cellphone;
		}
		public String getInviationname() {
			return inviationname;
		}
		public String getCellphone() {
			return cellphone;
		}
	}
}
