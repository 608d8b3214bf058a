/*
 * Lets the user mark each check project of one area and date as yes or problem, and saves those
 * marks through AsyncTaskUtils. On create it reads the intent extras, loads the project list, and
 * shows either the list with a Finish button or a no-project layout. The adapter is given this
 * activity as a SecurityProjectInterface; each selectCheckResult call saves all marks together
 * with that row's project id. A reply of type "1" opens NewDangerActivity for result, and
 * onActivityResult then updates the selected row according to CommonUtil.isPublishDanger. A reply
 * of type "2" closes the screen with result code 100. The back image, the back key, the Finish
 * button and the home key all funnel into doSaveCheckData, each with its own type code.
 */
package com.telnorix.risk.activity.securitycheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.hiddendanger.NewDangerActivity;
import com.telnorix.risk.adapters.securitycheck.SecurityProjectAdapter;
import com.telnorix.risk.adapters.securitycheck.SecurityProjectInterface;
import com.telnorix.risk.model.securitycheck.SecurityCheckModel;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.widget.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityProjectCheckActivity extends Activity implements SecurityProjectInterface{
	private ImageView mImageViewBack;
	private ListView mListViewProjectList;
	private Button mButtonFinish;
	private LinearLayout mLinearLayoutNoProject;

	private String paramAreaid;
	private String paramAreaName;
	private String paramDate;
	private UserInfo userInfo;
	/**
	 * Row view passed to the last selectCheckResult call. onActivityResult rewrites or locks its
	 * radio buttons.
	 */
	private View selectView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.securitycheck_projectcheck);
		userInfo = new UserInfo(this);
		getIntentParams();
		initViews();
		initViewListeners();
		initListViewDatas();
	}

	private void getIntentParams() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			paramAreaid = getIntent().getExtras().getString("areaid");
			paramAreaName = getIntent().getExtras().getString("areaname");
			paramDate = getIntent().getExtras().getString("date");
		} else {
			// finish() does not end onCreate, so the rest of onCreate still runs with null area
			// id, name and date.
			Toast.makeText(SecurityProjectCheckActivity.this,
					"获取参数失败，请稍后再试。", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void initViews() {
		mImageViewBack = (ImageView) findViewById(R.id.iv_common_back);

		TextView mTextViewTitle = (TextView) findViewById(R.id.tv_common_title);
		mTextViewTitle.setText(paramAreaName + "安全检查");

		ImageView mImageViewShare = (ImageView) findViewById(R.id.iv_common_share);
		mImageViewShare.setVisibility(View.GONE);
		TextView mTextViewAction = (TextView) findViewById(R.id.tv_common_action);
		mTextViewAction.setVisibility(View.GONE);

		mListViewProjectList = (ListView) findViewById(R.id.lv_security_areacheck_list);

		mButtonFinish = (Button) findViewById(R.id.btn_security_classcheck_finish);
		// Stays hidden until displayListViewItems receives at least one project.
		mButtonFinish.setVisibility(View.GONE);
		
		mLinearLayoutNoProject = (LinearLayout)findViewById(R.id.ll_nocheckproject_layout);
	}

	private void initViewListeners() {
		mImageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertDialog();
			}
		});
		mButtonFinish.setOnClickListener(new FinishOnClickListenerImpl());
	}

	/**
	 * Type is the caller's code: 1 from the Finish button or dialog confirm, 2 from
	 * selectCheckResult, 3 from the home key. It only picks the message shown when the reply's
	 * type is neither "1" nor "2". selProId travels as a separate trailing array element.
	 */
	private void doSaveCheckData(final int type,String selProId) {
		final CustomProgressDialog mCustomProgressDialog = new CustomProgressDialog(
				SecurityProjectCheckActivity.this,
				getString(R.string.loading));
		mCustomProgressDialog.show();

		JSONArray mJsonArray = new JSONArray();
		try {
			// Every project is visited, on screen or not: the marks are kept in the models.
			for (int i = 0; i < mListViewProjectList.getCount(); i++) {
				SecurityCheckModel mModel = (SecurityCheckModel) mListViewProjectList.getItemAtPosition(i);
				// 1 is yes and 2 is problem.
				if (mModel.mResult != null && !"".equals(mModel.mResult)) {
					// Any non-empty mark other than "1" is sent as "2". A model holding "3"
					// therefore goes out as "2".
					String resultValue = "1".equals(mModel.mResult) ? "1": "2";
					JSONObject mJsonObject = new JSONObject();
					mJsonObject.put("projectid", mModel.mId);
					mJsonObject.put("result", resultValue);
					mJsonObject.put("areaid", paramAreaid);
					mJsonObject.put("date", paramDate);
					mJsonObject.put("checkuserid", userInfo.getPkey());
					mJsonObject.put("orgid", userInfo.getOrgid());
					mJsonArray.put(mJsonObject);
				}
			}
			// With two marked projects and selProId "P7", the array has three elements, the last
			// being {"selproid":"P7"}. A null or empty id adds nothing.
			if(selProId != null && !"".equals(selProId)){
				JSONObject jo_selproject = new JSONObject();
				jo_selproject.put("selproid", selProId);
				mJsonArray.put(jo_selproject);
			}
		} catch (Exception e) {
		}
		
		new AsyncTaskUtils() {

			@Override
			public void getResult(JSONArray array) {
				mCustomProgressDialog.dismiss();
				
				// A null or empty reply counts as failure, whatever the type argument was.
				if(array != null && array.length() != 0){
					
					// If the first object lacks "type", type_result stays "" and the caller's type
					// decides the message.
					String type_result = "";
					try {
						type_result = array.getJSONObject(0).getString("type");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// startActivityForResult returns before NewDangerActivity runs, so the flag is
					// already false when that activity starts. onActivityResult reads it later.
					if(type_result.equals("1")){
						try {
							String uuid = array.getJSONObject(0).getString("resultid");
							Intent mIntent = new Intent(SecurityProjectCheckActivity.this,
								NewDangerActivity.class);
							mIntent.putExtra("crid", uuid);
							startActivityForResult(mIntent, 100);
							CommonUtil.isPublishDanger = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(type_result.equals("2")){
						Toast.makeText(SecurityProjectCheckActivity.this, "保存成功。", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("result", "ok");
						setResult(100, intent);
						finish();
					}else if(type == 2){
						Toast.makeText(SecurityProjectCheckActivity.this, "保存失败，未获取到需要的数据，不能进行隐患发现的信息录入。", Toast.LENGTH_SHORT).show();
					}else if(type == 3){

					} else {
						Toast.makeText(SecurityProjectCheckActivity.this, "保存失败。", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(SecurityProjectCheckActivity.this, "保存失败，请稍后再试。", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("com.telnorix.teacher.securitycheck.SaveCheckProjectService",mJsonArray.toString());
	}

	/**
	 * Unlike doSaveCheckData, this load shows no progress dialog.
	 */
	private void initListViewDatas() {
		JSONArray mJsonArrayParams = new JSONArray();
		try {
			JSONObject mJsonObjectParam = new JSONObject();
			mJsonObjectParam.put("orgid", userInfo.getOrgid());
			mJsonObjectParam.put("areaid", paramAreaid);
			mJsonObjectParam.put("date", paramDate);
			mJsonArrayParams.put(mJsonObjectParam);
		} catch (Exception e) {
		}

		new AsyncTaskUtils() {

			@Override
			public void getResult(JSONArray array) {
				displayListViewItems(array);
			}
		}.execute("com.telnorix.teacher.securitycheck.QueryCheckProjectService",mJsonArrayParams.toString());
	}

	private void displayListViewItems(JSONArray mJsonArray) {
		// The try is inside the loop, so a malformed row is skipped and every other row is kept.
		if(mJsonArray != null && mJsonArray.length() != 0){
			ArrayList<SecurityCheckModel> mArrayList = new ArrayList<SecurityCheckModel>();
			for (int i = 0; i < mJsonArray.length(); i++) {
				try {
					JSONObject mJsonObject = mJsonArray.getJSONObject(i);
					SecurityCheckModel mSecurityProjectModel = new SecurityCheckModel();
					mSecurityProjectModel.mId = mJsonObject.getString("PROJECTID");
					mSecurityProjectModel.mName = mJsonObject.getString("PROJECTNAME");
					mSecurityProjectModel.mResult = mJsonObject.getString("RESULT");
					mArrayList.add(mSecurityProjectModel);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	
			LayoutInflater mLayoutInflater = LayoutInflater.from(this);
			// Passing this lets the adapter call back into selectCheckResult.
			SecurityProjectAdapter mSecurityProjectAdapter = new SecurityProjectAdapter(mLayoutInflater,mArrayList,this);
			mListViewProjectList.setAdapter(mSecurityProjectAdapter);
			
			mButtonFinish.setVisibility(View.VISIBLE);
		}else {
			// An empty or null reply shows the no-project layout and hides both the list and the
			// Finish button.
			mLinearLayoutNoProject.setVisibility(View.VISIBLE);
			mButtonFinish.setVisibility(View.GONE);
			mListViewProjectList.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true if any project, on screen or not, has yes or problem marked, and false for an
	 * empty list.
	 */
	private boolean CheckItemResult() {
		// 校验是否至少有一个检查项已选择结果
		if (mListViewProjectList.getCount() != 0) {
			for (int i = 0; i < mListViewProjectList.getCount(); i++) {
				SecurityCheckModel mModel = (SecurityCheckModel) mListViewProjectList.getItemAtPosition(i);
				if (mModel.mResult != null && !"".equals(mModel.mResult)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A mark on a row saves at once with type 2. The request carries every current mark plus this
	 * row's project id.
	 */
	@Override
	public void selectCheckResult(View mView) {	
		selectView = mView;
		TextView mTextViewProjectId = (TextView) mView.findViewById(R.id.tv_security_project_item_projectid);
		String selProId = mTextViewProjectId.getText().toString();
		doSaveCheckData(2,selProId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed, so the activity closes only through showAlertDialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAlertDialog();
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_HOME) { 
			// Saves with type 3 and finishes without waiting for the reply, but only when at least
			// one project is marked.
			if(CheckItemResult()){
				doSaveCheckData(3,"");
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showAlertDialog() {
		// When nothing is marked, the activity closes without a prompt or a save.
		if (CheckItemResult()) {
			// The positive button carries the "取 消" label and only dismisses. The negative button
			// carries "确 定" and saves with type 1.
			AlertDialog mAlertDialog = new AlertDialog.Builder(
					SecurityProjectCheckActivity.this)
					.setTitle("系统提示")
					.setMessage("确定要保存所有的检查项目信息吗？")
					.setPositiveButton("取 消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setNegativeButton("确 定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									doSaveCheckData(1,"");
								}
							}).create();
			mAlertDialog.show();
		} else {
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the flag is still false, as set right after launching NewDangerActivity, the row is
		// shown as yes and its model gets mResult "1". A later save then sends that project as
		// "1".
		if(CommonUtil.isPublishDanger == false && selectView != null){
			RadioButton mRadioButton_Yes = (RadioButton)selectView.findViewById(R.id.rb_security_projectcheck_item_yes);
			RadioButton mRadioButton_problem = (RadioButton)selectView.findViewById(R.id.rb_security_projectcheck_item_problem);
			mRadioButton_Yes.setButtonDrawable(R.drawable.selected);
			mRadioButton_Yes.setChecked(true);
			mRadioButton_Yes.setSelected(true);
			mRadioButton_problem.setButtonDrawable(R.drawable.select);
			mRadioButton_problem.setChecked(false);
			mRadioButton_problem.setSelected(false);
			((SecurityCheckModel) mListViewProjectList.getItemAtPosition(mListViewProjectList.getPositionForView(selectView))).mResult = "1";
		}else if(selectView != null) {
			for (int i = 0; i < mListViewProjectList.getChildCount(); i++) {
				View mView = mListViewProjectList.getChildAt(i);
				if(mView == selectView){
					RadioButton mRadioButton_Yes = (RadioButton)selectView.findViewById(R.id.rb_security_projectcheck_item_yes);
					RadioButton mRadioButton_problem = (RadioButton)selectView.findViewById(R.id.rb_security_projectcheck_item_problem);
					mRadioButton_Yes.setEnabled(false);
					mRadioButton_problem.setEnabled(false);
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class FinishOnClickListenerImpl implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The button is disabled during the check and re-enabled only in the else branch.
			mButtonFinish.setEnabled(false);
			// getChildCount counts the row views currently attached to the list, not the adapter's
			// items.
			if (mListViewProjectList.getChildCount() == 0) {
				Toast.makeText(SecurityProjectCheckActivity.this,
						"区域“" + paramAreaName + "”下没有检查项目，不能进行检查完成操作。",
						Toast.LENGTH_SHORT).show();
			} else {
				if (CheckItemResult()) {
					doSaveCheckData(1,"");
				} else {
					Toast.makeText(SecurityProjectCheckActivity.this,
							"还没有进行安全检查，不能进行检查完成操作。",
							Toast.LENGTH_SHORT).show();
				}
				mButtonFinish.setEnabled(true);
			}
		}
	}
}
