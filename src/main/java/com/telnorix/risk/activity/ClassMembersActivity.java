/*
 * Shows a class's members and its pending join applications in two tabs, loading each list from a
 * remote service through AsyncTaskUtils with the class id taken from UserInfo. tabIndex records
 * which tab is active, so the network-error panel retries the matching request. The members list
 * is kept in mArrayList and adapter so that the per-parent dialog can change or remove a row in
 * place after a gag or delete call. Applications are ticked in their adapter's models and sent
 * together for refuse or agree, after which the list is reloaded; parent rows call back through
 * parentOnClick, whose stored fields the dialog's handlers read later.
 */
package com.telnorix.risk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.risk.R;
import com.telnorix.risk.adapters.classmembers.ClassMemeberInterface;
import com.telnorix.risk.adapters.classmembers.ClassMemebersAdapter;
import com.telnorix.risk.adapters.classmembers.ClassMemebersApplyAdapter;
import com.telnorix.risk.model.ClassMembersModel;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.widget.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassMembersActivity extends Activity implements
		ClassMemeberInterface {

	private LinearLayout llNetError;
	private TextView mTextViewMembers;
	private TextView mTextViewApply;
	private LinearLayout mLinearLayoutStudent;
	private LinearLayout mLinearLayoutStudentApply;
	private LinearLayout mLinearLayoutMembers;
	private LinearLayout mLinearLayoutApply;
	private ImageView mImageViewFinish;
	private ListView mListViewMembers;
	private ListView mListViewApply;
	private ImageView mImageViewAdd;
	/**
	 * Active tab: 1 for members, 2 for applications; the retry listener on llNetError picks its
	 * request from this value.
	 */
	private int tabIndex = 1;
	private TextView mTextViewSelectAll;
	private Button mButtonRefuse;
	private Button mButtonAgree;
	private LayoutInflater mLayoutInflater;
	private UserInfo userinfo;
	/**
	 * Members adapter, rebuilt on each members load; the dialog's gag and delete handlers call
	 * notifyDataSetChanged on it after editing mArrayList.
	 */
	ClassMemebersAdapter adapter;
	/**
	 * Rows behind adapter; the index field points into this list when the dialog edits or removes
	 * a row.
	 */
	private ArrayList<ClassMembersModel> mArrayList;
	private AlertDialog mAlertDialog;
	/**
	 * Fields from here to index hold the row last passed to parentOnClick; the dialog's click
	 * handlers read them when clicked rather than when the dialog is built. index stays -1 until a
	 * row is tapped.
	 */
	private String callPhone = "";
	private int parentType = 0;
	private String mStudentName = "";
	private String mParentName = "";
	private String parentid = "";
	private String parentspeak = "";
	private String studentid = "";
	private int index = -1;
	private ClassMemebersApplyAdapter mClassMemebersApplyAdapter;
	/**
	 * Select-all toggle: 1 means the next click ticks every application, 2 means it clears them;
	 * SelectCheckBoxesImpl flips it on each click.
	 */
	private int selectType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classmembers);
		mLayoutInflater = LayoutInflater.from(ClassMembersActivity.this);
		userinfo = new UserInfo(ClassMembersActivity.this);
		initViews();
		initViewListeners();
		// Hides the add button, lists and action views so that only a load result decides what
		// becomes visible.
		mImageViewAdd.setVisibility(View.GONE);
		mListViewMembers.setVisibility(View.GONE);
		mTextViewSelectAll.setVisibility(View.GONE);
		mLinearLayoutApply.setVisibility(View.GONE);
		// An intent carrying a non-empty "messagesend" extra opens straight on the applications
		// tab; a missing extra, an empty one or no extras at all opens the members tab.
		if (getIntent() != null && getIntent().getExtras() != null) {
			String param = getIntent().getStringExtra("messagesend");
			if (param != null && !"".equals(param)) {
				tabIndex = 2;
				// setApplyUnderLine makes select-all and the apply panel visible; getApplyData's
				// callback then sets them again from the result.
				setApplyUnderLine();
				getApplyData();
			} else {
				getClassMemebersData();
			}
		} else {
			getClassMemebersData();
		}

	}

	private void initViews() {
		mImageViewFinish = (ImageView) findViewById(R.id.iv_common_back);
		mTextViewMembers = (TextView) findViewById(R.id.classmembers_tv_title);
		mLinearLayoutStudent = (LinearLayout) findViewById(R.id.classmembers_ll_student);
		mTextViewApply = (TextView) findViewById(R.id.classmembers_tv_apply);
		mLinearLayoutStudentApply = (LinearLayout) findViewById(R.id.classmembers_ll_studentapply);
		mLinearLayoutMembers = (LinearLayout) findViewById(R.id.classmembers_ll_children);
		mListViewMembers = (ListView) findViewById(R.id.classmembers_lv_children);
		mLinearLayoutApply = (LinearLayout) findViewById(R.id.classmembers_ll_apply);
		mListViewApply = (ListView) findViewById(R.id.classmembers_lv_apply);
		mButtonRefuse = (Button) findViewById(R.id.classmembers_btn_refuse);
		mButtonAgree = (Button) findViewById(R.id.classmembers_btn_agree);
		llNetError = (LinearLayout) findViewById(R.id.llNetError);

		TextView mTextViewTitle = ((TextView) findViewById(R.id.tv_common_title));
		mTextViewTitle.setText("班级成员");
		mImageViewAdd = (ImageView) findViewById(R.id.iv_common_share);
		mImageViewAdd.setImageResource(R.drawable.plus);

		mTextViewSelectAll = (TextView) findViewById(R.id.tv_common_action);
		mTextViewSelectAll.setText("全选");
		mTextViewSelectAll.setVisibility(View.GONE);
	}

	private void initViewListeners() {
		mImageViewFinish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClassMembersActivity.this.finish();
			}
		});

		mTextViewMembers.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setChildrenUnderLine shows the add button, so it and the list are hidden again
				// right after, until the reload callback succeeds.
				tabIndex = 1;
				llNetError.setVisibility(View.GONE);
				setChildrenUnderLine();
				mImageViewAdd.setVisibility(View.GONE);
				mListViewMembers.setVisibility(View.GONE);
				getClassMemebersData();
			}
		});

		mTextViewApply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setApplyUnderLine shows select-all and the apply panel, so both are hidden again
				// right after, until getApplyData's callback has a result.
				tabIndex = 2;
				llNetError.setVisibility(View.GONE);
				setApplyUnderLine();
				mTextViewSelectAll.setVisibility(View.GONE);
				mLinearLayoutApply.setVisibility(View.GONE);
				getApplyData();
			}
		});

		// Refuse and agree get separate instances of one listener class, which tells them apart by
		// comparing the clicked view with mButtonAgree.
		mTextViewSelectAll.setOnClickListener(new SelectCheckBoxesImpl());
		mButtonRefuse.setOnClickListener(new RefuseAgreeClickImpl());
		mButtonAgree.setOnClickListener(new RefuseAgreeClickImpl());
		mImageViewAdd.setOnClickListener(new OpenAddClassMemberActivity());
		llNetError.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				llNetError.setVisibility(View.GONE);
				if (tabIndex == 1) {
					getClassMemebersData();
				} else if (tabIndex == 2) {
					getApplyData();
				}
			}
		});

	}

	/**
	 * 班级成员数据
	 */
	private void getClassMemebersData() {
		// Sends a one-element array holding {"classid": ...} to the members service. A null reply
		// is treated as a failed request: the error panel shows and the add button and list stay
		// hidden; any other reply rebuilds the list.
		final CustomProgressDialog mCustomProgressDialog = new CustomProgressDialog(
				ClassMembersActivity.this, getString(R.string.loading));
		mCustomProgressDialog.show();

		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("classid", userinfo.getClassid());
			jsonArray.put(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		new AsyncTaskUtils() {

			@Override
			public void getResult(JSONArray array) {
				mCustomProgressDialog.dismiss();
				if (array == null) {
					llNetError.setVisibility(View.VISIBLE);
					mImageViewAdd.setVisibility(View.GONE);
					mListViewMembers.setVisibility(View.GONE);
				} else {
					llNetError.setVisibility(View.GONE);
					mImageViewAdd.setVisibility(View.VISIBLE);
					mListViewMembers.setVisibility(View.VISIBLE);
					loadClassMemebersData(array);
				}
			}
		}.execute("com.telnorix.teacher.classmembers.ClassMembersService",
				jsonArray.toString());
	}

	/**
	 * 在listview加载班级成员数据
	 * 
	 * @param jsonArray
	 */
	private void loadClassMemebersData(JSONArray jsonArray) {
		// Replaces both mArrayList and adapter on each load, so the dialog handlers always edit
		// the list currently shown.
		mArrayList = JSONArrayToArrayList(jsonArray);

		adapter = new ClassMemebersAdapter(mLayoutInflater, mArrayList, this);
		mListViewMembers.setAdapter(adapter);
	}

	/**
	 * 将jsonarray转成list
	 */
	private ArrayList<ClassMembersModel> JSONArrayToArrayList(JSONArray jsonArray) {
		// Maps each reply element to one model. An element missing any of the keys makes getString
		// throw; the catch skips only that element, so the result can be shorter than the reply. A
		// null or empty array gives an empty list.
		JSONObject jsonObject = null;
		ArrayList<ClassMembersModel> mArrayList = new ArrayList<ClassMembersModel>();
		if (jsonArray == null || jsonArray.length() == 0) {
			return mArrayList;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				jsonObject = jsonArray.getJSONObject(i);
				ClassMembersModel mClassMembersModel = new ClassMembersModel();
				mClassMembersModel.studentId = jsonObject
						.getString("STUDENTID");
				mClassMembersModel.studentName = jsonObject
						.getString("STUDENTNAME");
				mClassMembersModel.studentSex = jsonObject
						.getString("SEX");
				mClassMembersModel.fatherId = jsonObject
						.getString("FATHERID");
				mClassMembersModel.fatherName = jsonObject
						.getString("FATHER");
				mClassMembersModel.fatherPhone = jsonObject
						.getString("FATHERPHONE");
				mClassMembersModel.fatherSpeak = jsonObject
						.getString("FATHERSPEAK");
				mClassMembersModel.motherId = jsonObject
						.getString("MOTHERID");
				mClassMembersModel.motherName = jsonObject
						.getString("MOTHER");
				mClassMembersModel.motherPhone = jsonObject
							.getString("MOTHERPHONE");
				mClassMembersModel.motherSpeak = jsonObject
						.getString("MOTHERSPEAK");

				mArrayList.add(mClassMembersModel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mArrayList;
	}

	/**
	 * 班级申请
	 */
	private void getApplyData() {
		// Same request shape as getClassMemebersData, sent to the applications service; on a null
		// reply the error panel shows and select-all and the apply panel are hidden.
		final CustomProgressDialog mCustomProgressDialog = new CustomProgressDialog(
				ClassMembersActivity.this, getString(R.string.loading));
		mCustomProgressDialog.show();

		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("classid", userinfo.getClassid());
			jsonArray.put(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		new AsyncTaskUtils() {

			@Override
			public void getResult(JSONArray array) {
				mCustomProgressDialog.dismiss();
				if (array == null) {
					llNetError.setVisibility(View.VISIBLE);
					mTextViewSelectAll.setVisibility(View.GONE);
					mLinearLayoutApply.setVisibility(View.GONE);
				} else {
					llNetError.setVisibility(View.GONE);
					mTextViewSelectAll.setVisibility(View.VISIBLE);
					mLinearLayoutApply.setVisibility(View.VISIBLE);
					loadApplyListViewData(array);
				}
			}
		}.execute("com.telnorix.teacher.classmembers.ClassMemebersApplyService",
				jsonArray.toString());
	}

	/**
	 * 加载申请数据
	 * 
	 * @param jsonArray
	 */
	private void loadApplyListViewData(JSONArray jsonArray) {
		// Only the adapter is kept; the tick state lives in the models it returns from getItem,
		// which getSelectStudents and SelectCheckBoxesImpl read and write.
		ArrayList<ClassMembersModel> mArrayList = applyJSONArrayToList(jsonArray);
		mClassMemebersApplyAdapter = new ClassMemebersApplyAdapter(
				mLayoutInflater, mArrayList);
		mListViewApply.setAdapter(mClassMemebersApplyAdapter);
	}

	/**
	 * 将申请的json数组数据转换成数组列表
	 * 
	 * @param array
	 * @return
	 */
	private ArrayList<ClassMembersModel> applyJSONArrayToList(JSONArray array) {

		// Like JSONArrayToArrayList, but keeps the application id (PAID) and parent id each
		// application needs, and skips any element lacking a key.
		JSONObject jsonObject = null;
		ClassMembersModel classMembersModel = null;
		ArrayList<ClassMembersModel> mArrayList = new ArrayList<ClassMembersModel>();
		if (array == null || array.length() == 0) {
			return mArrayList;
		}
		for (int i = 0; i < array.length(); i++) {
			try {
				jsonObject = array.getJSONObject(i);
				classMembersModel = new ClassMembersModel();
				classMembersModel.studentId = jsonObject
						.getString("STUDENTID");
				classMembersModel.applyid = jsonObject
						.getString("PAID");
				classMembersModel.studentName = jsonObject
						.getString("STUDENTNAME");
				classMembersModel.parentName = jsonObject
						.getString("PARENTTYPE");
				classMembersModel.parentId = jsonObject
						.getString("PARENTID");
				mArrayList.add(classMembersModel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mArrayList;
	}

	/**
	 * 获取选择的学生
	 * 
	 */
	private JSONArray getSelectStudents(String action) {
		// Joins the ticked applications into three comma-separated strings by prefixing a comma to
		// each entry, then dropping the first character. Example: ticked students 7 and 9 give
		// ",7,9", then "7,9". All three strings are built in the same loop, so the nth id in each
		// belongs to the same application. With nothing ticked the returned array is empty, which
		// the caller reads as no selection.
		JSONArray array = new JSONArray();
		String studentIds = "";
		String applyIds = "";
		String parentids = "";
		// Before the applications have loaded, the list view has no adapter and reports a count of
		// 0, so the loop is skipped.
		int mLength = mListViewApply.getCount();
		for (int i = 0; i < mLength; i++) {
			ClassMembersModel model = (ClassMembersModel) mClassMemebersApplyAdapter.getItem(i);
			if (model.selected) {
				studentIds += "," + model.studentId;
				applyIds += "," + model.applyid;
				parentids += "," + model.parentId;
			}
		}
		if (!"".equals(studentIds)) {
			try {
				JSONObject jsonObject = new JSONObject();
				// Cutting the leading comma is safe here: a non-empty studentIds means every list
				// received at least one entry.
				applyIds = applyIds.substring(1, applyIds.length());
				studentIds = studentIds.substring(1, studentIds.length());
				parentids = parentids.substring(1);
				jsonObject.put("applyids", applyIds);
				jsonObject.put("studentids",
						studentIds);
				jsonObject.put("classid", userinfo.getClassid());
				jsonObject.put("action", action);
				jsonObject.put("classname", userinfo.getClassname());
				jsonObject.put("parentid", parentids);
				jsonObject.put("teacherid", userinfo.getUserid());
				array.put(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return array;
	}

	/**
	 * 面板的下划线切换到学生成员
	 */
	@SuppressLint("ResourceAsColor")
	private void setChildrenUnderLine() {
		// Marks the members tab with the underline drawable and the highlight colour rgb(255, 90,
		// 52) used by both tab setters, blanks the other tab and swaps which panel is visible.
		mLinearLayoutStudent
				.setBackgroundResource(R.drawable.layerlist_buttomff5a34);
		mLinearLayoutStudentApply.setBackgroundColor(Color.WHITE);
		if (View.VISIBLE == mTextViewSelectAll.getVisibility()) {
			mTextViewSelectAll.setVisibility(View.GONE);
		}
		mLinearLayoutMembers.setVisibility(View.VISIBLE);
		mLinearLayoutApply.setVisibility(View.GONE);
		mTextViewMembers.setTextColor(Color.rgb(255, 90, 52));
		mTextViewApply.setTextColor(getResources().getColor(R.color.black));
		mImageViewAdd.setVisibility(View.VISIBLE);
	}

	/**
	 * 面板的下划线切换到申请
	 */
	@SuppressLint("ResourceAsColor")
	public void setApplyUnderLine() {
		mLinearLayoutStudent.setBackgroundColor(Color.WHITE);
		mLinearLayoutStudentApply
				.setBackgroundResource(R.drawable.layerlist_buttomff5a34);
		if (View.GONE == mTextViewSelectAll.getVisibility()) {
			mTextViewSelectAll.setVisibility(View.VISIBLE);
		}
		mLinearLayoutApply.setVisibility(View.VISIBLE);
		mLinearLayoutMembers.setVisibility(View.GONE);
		mTextViewApply.setTextColor(Color.rgb(255, 90, 52));
		mTextViewMembers.setTextColor(getResources().getColor(R.color.black));
		mImageViewAdd.setVisibility(View.GONE);
	}

	/**
	 * 全选班级成员事件监听
	 * 
	 */
	public class SelectCheckBoxesImpl implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Sets every application's selected flag to true when selectType is 1 and to false
			// otherwise, then flips selectType, so clicks alternate between ticking all and
			// clearing all.
			int mLength = mListViewApply.getCount();
			for (int i = 0; i < mLength; i++) {
				((ClassMembersModel) mClassMemebersApplyAdapter.getItem(i)).selected = selectType == 1;
			}
			if (1 == selectType) {
				selectType = 2;
			} else {
				selectType = 1;
			}
			mClassMemebersApplyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 打开添加成员面板事件
	 * 
	 */
	public class OpenAddClassMemberActivity implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent(ClassMembersActivity.this,
					ClassMembersAddActivity.class);
			// Request code 1; onActivityResult checks neither the request code nor the result
			// code, only the returned extra.
			startActivityForResult(mIntent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads members only when the returned extras carry savedStu as "true" and the members
		// panel is the one showing.
		if (data != null) {
			if (data.getExtras() != null) {
				String mStringExtra = data.getExtras().getString("savedStu");
				if (mStringExtra.equals("true")) {
					if (View.VISIBLE == mLinearLayoutMembers.getVisibility()) {
						getClassMemebersData();
					}
				}
			}
		}
	}

	/**
	 * 同意与拒绝按钮事件
	 * 
	 */
	public class RefuseAgreeClickImpl implements OnClickListener {

		@Override
		public void onClick(View v) {
			final CustomProgressDialog mCustomProgressDialog = new CustomProgressDialog(
					ClassMembersActivity.this, getString(R.string.loading));
			mCustomProgressDialog.show();
			// Both buttons are disabled while a request is pending and re-enabled on each exit
			// path: the empty-selection return and the reply callback.
			mButtonRefuse.setEnabled(false);
			mButtonAgree.setEnabled(false);

			// Action "1" (refuse) is the default for any view other than mButtonAgree; "2" means
			// agree. It is sent as the "action" field and also picks the wording of the prompt.
			String action = "1";
			if (v == mButtonAgree) {
				action = "2";
			}

			String msg = "请选择" + (action.equals("1") ? "拒绝" : "同意") + "项。";

			JSONArray jsonArray = getSelectStudents(action);
			if (jsonArray == null || jsonArray.length() == 0) {
				mCustomProgressDialog.dismiss();
				mButtonRefuse.setEnabled(true);
				mButtonAgree.setEnabled(true);
				Toast.makeText(ClassMembersActivity.this, msg,
						Toast.LENGTH_SHORT).show();
				return;
			}

			new AsyncTaskUtils() {

				@Override
				public void getResult(JSONArray array) {
					mCustomProgressDialog.dismiss();
					mButtonRefuse.setEnabled(true);
					mButtonAgree.setEnabled(true);
					// A null or empty reply counts as failure; otherwise the applications are
					// reloaded so that handled entries drop out of the list.
					if (array == null || array.length() == 0) {
						Toast.makeText(ClassMembersActivity.this, "操作失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					} else {
						getApplyData();
					}
				}
			}.execute(
					"com.telnorix.teacher.classmembers.HandleParentApplyService",
					jsonArray.toString());

		}
	}

	@Override
	public void parentOnClick(int type, String parentPhone,
			String studentName, String parentname, String parentid,
			String studentid, String parentspeak, int i) {
		// Stores the tapped row's details for the dialog handlers, then builds the dialog; a type
		// of 1 is shown as father, any other value as mother.
		callPhone = parentPhone;
		parentType = type;
		mStudentName = studentName;
		mParentName = parentname;
		this.parentid = parentid;
		this.parentspeak = parentspeak;
		this.studentid = studentid;
		index = i;
		showAertDialog();
	}

	@SuppressLint("InflateParams")
	private void showAertDialog() {
		// The custom view is put on the window after show(), since AlertDialog sets up its own
		// content when it is first shown.
		mAlertDialog = new AlertDialog.Builder(ClassMembersActivity.this)
				.create();
		mAlertDialog.show();
		String parentAppellation = "";
		if (parentType == 1) {
			parentAppellation = "爸爸";
		} else {
			parentAppellation = "妈妈";
		}
		// Example: student name, then "的", then 爸爸 or 妈妈 from parentType, then the parent's name.
		String title = mStudentName + "的" + parentAppellation + mParentName;
		View view = mLayoutInflater.inflate(
				R.layout.classmembers_communicatedialog, null);
		mAlertDialog.getWindow().setContentView(view);
		TextView mTextViewTitle = (TextView) view
				.findViewById(R.id.tv_classmemeberdialogcommunmitor);
		mTextViewTitle.setText(title);

		LinearLayout mLinearLayoutAttendReminder = (LinearLayout) view
				.findViewById(R.id.ll_classmemberdialogattendreminder);
		mLinearLayoutAttendReminder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reminder needs a non-empty phone number and a non-zero parentType; the
				// dialog is dismissed whether or not it is sent.
				if (callPhone == null || "".equals(callPhone)
						|| parentType == 0) {
					Toast.makeText(ClassMembersActivity.this,
							"获取家长的手机号码失败，请重试。", Toast.LENGTH_SHORT).show();
				} else {
					AttemdReminderMode();
				}
				mAlertDialog.dismiss();
			}
		});

		LinearLayout mLinearLayoutCallPhone = (LinearLayout) view
				.findViewById(R.id.ll_classmemberdialogcallphone);
		mLinearLayoutCallPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials the number directly instead of opening the dialer, which
				// Android allows only with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + callPhone));
				startActivity(intent);
				mAlertDialog.dismiss();
			}
		});

		// 屏蔽
		LinearLayout llPb = (LinearLayout) view.findViewById(R.id.llPb);
		TextView tvPb = (TextView) view.findViewById(R.id.tvPb);
		// A parentspeak of "0" offers the gag option; any other value offers to lift it.
		if (parentspeak.equals("0")) {
			Drawable drawable = getResources().getDrawable(R.drawable.pbfy);
			tvPb.setText("屏蔽发言");
			tvPb.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
					null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.qxpb);
			tvPb.setText("取消屏蔽");
			tvPb.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
					null);
		}
		llPb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final CustomProgressDialog mCustomProgressDialog = new CustomProgressDialog(
						ClassMembersActivity.this,
						getString(R.string.loading));
				mCustomProgressDialog.show();
				// The gag request is a plain array of two strings, [parentid, parentspeak], not an
				// object; the success toast is chosen by the same parentspeak value.
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(parentid);
				jsonArray.put(parentspeak);

				new AsyncTaskUtils() {

					@Override
					public void getResult(JSONArray array) {
						mCustomProgressDialog.dismiss();
						try {
							// A first reply element above 0 means success. A null reply or a
							// non-numeric first element throws into the catch, which shows the
							// same failure toast. On success parentspeak is written to fatherSpeak
							// or motherSpeak of row index, chosen by parentType.
							int result = array.getInt(0);
							if (result > 0) {
								String toast;
								if (parentspeak.equals("0")) {
									toast = "已屏蔽家长发言。";
								} else {
									toast = "已取消屏蔽家长发言。";
								}
								Toast.makeText(ClassMembersActivity.this, toast,
										Toast.LENGTH_SHORT).show();
								if (parentType == 1) {
									mArrayList.get(index).fatherSpeak = parentspeak;
								} else {
									mArrayList.get(index).motherSpeak = parentspeak;
								}
								adapter.notifyDataSetChanged();
								mAlertDialog.dismiss();
							} else {
								Toast.makeText(ClassMembersActivity.this,
										"访问服务器失败，请您稍后重试。", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ClassMembersActivity.this,
									"访问服务器失败，请您稍后重试。", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}.execute("com.telnorix.teacher.classmembers.GagParentService",
								jsonArray.toString());
			}
		});

		// 删除
		LinearLayout llDelete = (LinearLayout) view.findViewById(R.id.llDelete);
		llDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final CustomProgressDialog mCustomProgressDialog = new CustomProgressDialog(
						ClassMembersActivity.this,
						getString(R.string.loading));
				mCustomProgressDialog.show();
				JSONArray jsonArray = new JSONArray();
				// The delete request carries only the student id of the row last tapped.
				jsonArray.put(studentid);

				new AsyncTaskUtils() {

					@Override
					public void getResult(JSONArray array) {
						mCustomProgressDialog.dismiss();
						try {
							int result = array.getInt(0);
							if (result > 0) {
								Toast.makeText(ClassMembersActivity.this, "已删除该学生。",
										Toast.LENGTH_SHORT).show();
								// Removes the row at index from the list the adapter holds, so the
								// list view drops that student without a reload.
								mArrayList.remove(index);
								adapter.notifyDataSetChanged();
								mAlertDialog.dismiss();
							} else {
								Toast.makeText(ClassMembersActivity.this,
										"访问服务器失败，请您稍后重试。", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ClassMembersActivity.this,
									"访问服务器失败，请您稍后重试。", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}.execute("com.telnorix.teacher.classmembers.DeleteStudentService",
								jsonArray.toString());
			}
		});

		// Stretches the dialog to the display width and sets its y offset to the display height
		// minus the window's layout height.
		WindowManager.LayoutParams params = mAlertDialog.getWindow()
				.getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth();

		int mHeight = getWindowManager().getDefaultDisplay().getHeight();

		params.y = mHeight - params.height;
		mAlertDialog.getWindow().setAttributes(params);
	}

	/**
	 * 点击发送考勤提醒
	 * 
	 */
	private void AttemdReminderMode() {
		final CustomProgressDialog mCustomProgressDialog = new CustomProgressDialog(
				ClassMembersActivity.this, getString(R.string.loading));
		mCustomProgressDialog.show();
		// The catch is empty: if building the object failed, the array stays empty and "[]" is
		// sent.
		JSONArray mJsonArrayParams = new JSONArray();
		try {
			JSONObject mJsonObjectParams = new JSONObject();
			mJsonObjectParams.put("senderuser", userinfo.getUserid());
			mJsonObjectParams.put("receiver", callPhone);
			mJsonArrayParams.put(mJsonObjectParams);
		} catch (Exception e) {
		}

		new AsyncTaskUtils() {

			@Override
			public void getResult(JSONArray array) {
				// The sent toast appears whatever the reply holds, including null.
				mCustomProgressDialog.dismiss();
				Toast.makeText(ClassMembersActivity.this, "考勤提醒已发送。",
						Toast.LENGTH_SHORT).show();
			}
		}.execute("com.telnorix.teacher.classmembers.SendMessageToParentService",
						mJsonArrayParams.toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the dialog is showing, Back only closes it and returns false without calling
		// super, so the activity stays open for that press.
		if (keyCode == KeyEvent.KEYCODE_BACK && mAlertDialog != null
				&& mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
