/*
 * Collects one class member (a child plus one parent) from a form, validates it, and posts it as a
 * one-element JSON array through AsyncTaskUtils. When the server reports a positive save count, it
 * queries a parent service. If that query yields a non-empty class name, it sends a text to the
 * entered phone. Every branch of that second stage, once its callback runs, ends in resetControls,
 * which clears the form and sets isSavedStu. The title back button, the hardware back key and the
 * batch-import button read that flag to return result code 100 with a "savedStu" extra. Parent
 * name and phone can also be filled from a picker activity started for a result.
 */
package com.telnorix.risk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.widget.CustomProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassMembersAddActivity extends BaseActivity {
	
	
	private Button mButtonSave;
	
	private EditText mEditTextBabyName;
	
	private LinearLayout mLinearLayoutBoy;
	
	private ImageView mImageViewSingleSelectBoy;
	
	private LinearLayout mLinearLayoutGirl;
	
	private ImageView mImageViewSingleSelectGirl;
	
	private EditText mEditTextParentName;
	
	private EditText mEditTextParentPhone;
	
	private ImageView mImageViewOpenLinkMans;
	
	private ImageView mImageViewFather;
	
	private ImageView mImageViewMother;
	
	/**
	 * 1 for boy, 2 for girl, written only by BabySexSelectImpl and resetControls; the default 1
	 * matches the boy icon that resetControls marks as selected.
	 */
	private int babySex=1;
	
	/**
	 * 1 for father, 2 for mother, written by ParentSexSelectImpl and resetControls.
	 */
	private int parentSex=1;
	
	private UserInfo userinfo;
	/**
	 * Set to true only in resetControls and never set back to false, so once one member has gone
	 * through the save flow, every exit from this screen reports result 100.
	 */
	private boolean isSavedStu = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.classmembers_add, "添加成员");
		
		showPage();
		userinfo=new UserInfo(this);
		initView();
		initViewListeners();
		
	}
	
	private void initView()
	{
		mButtonSave=(Button)findViewById(R.id.btn_classmemberaddsave);
		
		mEditTextBabyName=(EditText)findViewById(R.id.et_classmemeberadd_childname);
		
		mLinearLayoutBoy=(LinearLayout)findViewById(R.id.ll_classmembers_boy);
		mImageViewSingleSelectBoy=(ImageView)findViewById(R.id.iv_classmembersadd_boy);
		
		mLinearLayoutGirl=(LinearLayout)findViewById(R.id.ll_classmembers_girl);
		mImageViewSingleSelectGirl=(ImageView)findViewById(R.id.iv_classmembersadd_girl);
		
		mEditTextParentName=(EditText)findViewById(R.id.et_classmembers_add_parentname);
		mEditTextParentPhone=(EditText)findViewById(R.id.et_classmembers_add_parentphone);	
		mImageViewOpenLinkMans=(ImageView)findViewById(R.id.btn_classmemeberaddlinkmans);
		
		mImageViewFather=(ImageView)findViewById(R.id.iv_classmembersadd_father);
		mImageViewMother=(ImageView)findViewById(R.id.iv_classmembersadd_mother);
	}

	@Override
	protected void retryLoading() {
	
	}
	
	private void initViewListeners()
	{
		// leftBtn comes from BaseActivity; without a completed save, no result is set before
		// finishing.
		leftBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (isSavedStu) {
					Intent mIntent = new Intent();
					mIntent.putExtra("savedStu", "true");
					ClassMembersAddActivity.this.setResult(100, mIntent);
				}
				finish();	
			}
		});
		
		TextView rightBtn = (TextView) findViewById(R.id.title_text_right);
		rightBtn.setText("批量导入");
		// Unlike OpenLinkMansImpl, this starts the picker with "from" = "add" without waiting for
		// a result and closes this screen, so the saved flag is handed back before finish.
		rightBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0) {
				Intent mIntent = new Intent(ClassMembersAddActivity.this,ClassMemeberSelectParentActivity.class);
				mIntent.putExtra("from", "add");
				startActivity(mIntent);
				if (isSavedStu) {
					Intent mResult = new Intent();
					mResult.putExtra("savedStu", "true");
					ClassMembersAddActivity.this.setResult(100, mResult);
				}
				finish();
			}
		});	
		rightBtn.setVisibility(View.VISIBLE);
		
		
		mLinearLayoutBoy.setOnClickListener(new BabySexSelectImpl());
		mLinearLayoutGirl.setOnClickListener(new BabySexSelectImpl());	
		mButtonSave.setOnClickListener(new SaveClassMemberInfoImpl());
		
		mImageViewOpenLinkMans.setOnClickListener(new OpenLinkMansImpl());
		
		mImageViewFather.setOnClickListener(new ParentSexSelectImpl());
		mImageViewMother.setOnClickListener(new ParentSexSelectImpl());
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null&&data.getExtras()!=null){
			String parentNumber= data.getExtras().getString("parentnumber");
			
			String parentName=  data.getExtras().getString("parentname");
			
			mEditTextParentPhone.setText(parentNumber);
			
			mEditTextParentName.setText(parentName);
		}
	}
	

	
	public class OpenLinkMansImpl implements OnClickListener
	{
		public void onClick(View v)
		{
			Intent mIntent = new Intent(ClassMembersAddActivity.this,ClassMemeberSelectParentActivity.class);
			// Request code 1 is not checked in onActivityResult.
			ClassMembersAddActivity.this.startActivityForResult(mIntent, 1);
		}
	}
	

	public class SaveClassMemberInfoImpl implements OnClickListener
	{
		
		public void onClick(View v)
		{
			// doSaveData only starts the asynchronous request, so the button is enabled again
			// right after it returns, before the server answers.
			mButtonSave.setEnabled(false);
			if(CheckInputData())
			{
				doSaveData();
			}
			mButtonSave.setEnabled(true);			
		}
	}
	
	//验证输入数据
	private boolean CheckInputData()
	{
		boolean bresult=false;
		
		String babyname=mEditTextBabyName.getText().toString();
		
		String parentname=mEditTextParentName.getText().toString();
		
		String parentphone=mEditTextParentPhone.getText().toString();
		
		if((babyname==null) || ("".equals(babyname))||(babyname.trim().equals(mEditTextBabyName.getHint().toString())))
		{
			ShowToast("请输入"+mEditTextBabyName.getHint().toString()+"。");
			mEditTextBabyName.requestFocus();
		}
		else if(babyname.length()>64)
		{
			ShowToast(mEditTextBabyName.getHint().toString()+"字数不能超过64位。");
			mEditTextBabyName.requestFocus();
		}
		else if((parentname==null) || ("".equals(parentname))||(parentname.trim().equals(mEditTextParentName.getHint().toString())))
		{
			ShowToast("请输入家长姓名。");
			mEditTextParentName.requestFocus();
		}
		else if(parentname.length()>64)
		{
			ShowToast("家长姓名字数不能超过64位。");
			mEditTextParentName.requestFocus();
		}
		else if((parentphone==null) ||("".equals(parentphone))||(parentphone.trim().equals(mEditTextParentPhone.getHint().toString())))
		{
			ShowToast("请输入家长电话。");
			mEditTextParentPhone.requestFocus();
		}
        else if(!isMobile(parentphone))
		{
			ShowToast("电话“"+mEditTextParentPhone.getText().toString()+"”不正确,请重新输入。");
			mEditTextParentPhone.requestFocus();
		}
		else
		{
			String sBabyName=CheckIllegalCharacter(babyname);
			String sParentName=CheckIllegalCharacter(parentname);
			if(!"".equals(sBabyName))
			{
				ShowToast(mEditTextBabyName.getHint().toString()+"不能包含非法字符："+sBabyName);
				mEditTextBabyName.requestFocus();
			}
			else if(!"".equals(sParentName))
			{
				ShowToast("家长姓名不能包含非法字符："+sParentName);
				mEditTextParentName.requestFocus();
			}
			else
			{
				bresult=true;
			}
			
		}
		
		return bresult;
		
	}
	
	//保存数据	
	private void doSaveData()
	{
		final CustomProgressDialog mCustomProgressDialog = new CustomProgressDialog(ClassMembersAddActivity.this, getString(R.string.loading));
		mCustomProgressDialog.show();
		
		JSONArray mJSONArray = new JSONArray();	
		
		try
		{
			JSONObject mJSONObject = new JSONObject();
			mJSONObject.put("babyname", mEditTextBabyName.getText().toString().trim());
			mJSONObject.put("babysex", babySex);
			mJSONObject.put("parentsex", parentSex);
			mJSONObject.put("parentname", mEditTextParentName.getText().toString().trim());
			mJSONObject.put("parentphone", mEditTextParentPhone.getText().toString().trim());			
			mJSONObject.put("classid", userinfo.getClassid());		
			mJSONObject.put("userid",userinfo.getPkey());			
			mJSONArray.put(mJSONObject);		
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		
		if (mJSONArray != null && mJSONArray.length() != 0)
		{
			AsyncTaskUtils asyncTaskUtils = new AsyncTaskUtils()
			{
				@Override
				public void getResult(JSONArray json)
				{
					// The progress dialog is dismissed before the response is handled, so every
					// toast from showExecuteResult appears with the dialog already gone.
					mCustomProgressDialog.dismiss();
					showExecuteResult(json);
				}
			};
			
			asyncTaskUtils.execute("com.telnorix.teacher.classmembers.SaveClassMembersService", mJSONArray.toString());
		}
	}

	//显示保存数据结果
	private void showExecuteResult(JSONArray ary)
	{
		if(ary!=null)
		{
		
			int iCount = ary.length();
			if (iCount != 0){
				try
				{
					String sPhone="";
					try{
						sPhone=ary.getJSONObject(0).getString("phone");
					}
					catch(Exception ex){
						sPhone="";
					}
						
					if(sPhone!=null&&(!"".equals(sPhone))&&("repeat".equals(sPhone)))
					{
						ShowToast("手机号码“"+ mEditTextParentPhone.getText().toString().trim()+"”已被注册，请您重新输入。");
						mEditTextParentPhone.requestFocus();
					}
					else{
						String sResult=ary.getString(0);
						// A non-numeric value throws NumberFormatException, which the outer catch
						// reports as a failed add.
						if (Integer.valueOf(sResult) > 0)
						{
							ShowToast("班级成员“" + mEditTextBabyName.getText().toString().trim() + "”添加成功。");			
							CommonUtil.showAqbToast(ClassMembersAddActivity.this, ary.optInt(1));
							sendParentMessage();
						}
						else
						{
							ShowToast("添加失败，请稍候再试。");	
						}
					}
					
				
				}
				catch(Exception ex)
				{
					ShowToast("添加失败，请稍候再试。");				
				}
			}	
		}
	}
	
	/**
	 * Queries the parent service with parentid taken from userinfo.getUserid(). The loop keeps the
	 * CLASSNAME of the last entry with a non-empty CLASSID. JSONObject.get throws for a missing
	 * key, so entries without these keys are skipped by the catch. The class name only decides
	 * whether a text is sent; the sender name comes from userinfo.
	 */
	private void sendParentMessage()
	{
		JSONArray mJsonArray = new JSONArray();
		
		
		try
		{
			JSONObject mjson=new JSONObject();
			mjson.put("parentid", userinfo.getUserid());			
			mJsonArray.put(mjson);
			
		}
		catch(Exception ex)
		{			
		}
		
		AsyncTaskUtils asynctask=new AsyncTaskUtils(){
			@Override
			public void getResult(JSONArray result){
				
				if(result!=null&&result.length()!=0){					
					String sClassname="";
					for (int i = 0; i < result.length(); i++)
					{						
						try
						{
							JSONObject mJson = result.getJSONObject(i);
								
							if (mJson.get("CLASSID") == null || "".equals(mJson.get("CLASSID"))) 
								continue;		
							sClassname=mJson.get("CLASSNAME").toString();						
							mJson.get("USERNAME").toString();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					if(sClassname!=null&&(!"".equals(sClassname)))
					{
						JSONArray data = new JSONArray();
						try {
							JSONObject json = new JSONObject();
							json.put("to", "p");
							// The phone field is still filled here because resetControls runs only
							// inside the callbacks.
							json.put("mobiles", mEditTextParentPhone.getText().toString().trim());
							json.put("name", userinfo.getClassname()+"老师"+userinfo.getUsername()); 
							json.put("principal","");
							json.put("kindgarden","");
							data.put(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						AsyncTaskUtils asyncTask = new AsyncTaskUtils(){
							@Override
							public void getResult(JSONArray result){
								resetControls();
							}
						};
						asyncTask.execute("com.telnorix.common.util.SendTextService", data.toString());
					}
					else
					{
						ShowToast("给家长的短信发送失败，请检查网络。");
						resetControls();
					}
						
				}
				else
				{
					ShowToast("给家长的短信发送失败，请检查网络。");
					resetControls();
				}
			}
		};
		
		asynctask.execute("com.telnorix.parent.parentuser.QueryParentService",mJsonArray.toString());
	}
	
	/**
	 * Restores the same defaults as the field initialisers, with the boy and father icons selected
	 * to match babySex = 1 and parentSex = 1.
	 */
	private void resetControls(){
		isSavedStu = true;
		babySex = 1;
		parentSex = 1;
		mEditTextBabyName.setText("");
		mEditTextParentName.setText("");
		mEditTextParentPhone.setText("");
		mImageViewFather.setImageResource(R.drawable.selected);
		mImageViewMother.setImageResource(R.drawable.select);
		mImageViewSingleSelectBoy.setImageResource(R.drawable.selected);
		mImageViewSingleSelectGirl.setImageResource(R.drawable.select);
	}
	
	private void ShowToast(String value){
		Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
	}
	
	public class ParentSexSelectImpl implements OnClickListener
	{
		public void onClick(View v)
		{
			if(v==mImageViewFather)
			{
				parentSex=1;		
				mImageViewFather.setImageResource(R.drawable.selected);
				mImageViewMother.setImageResource(R.drawable.select);
			}
			else if(v==mImageViewMother)
			{
				parentSex=2;		
				mImageViewFather.setImageResource(R.drawable.select);
				mImageViewMother.setImageResource(R.drawable.selected);
			}
		}
	}
	
	public class BabySexSelectImpl implements OnClickListener
	{
		public void onClick(View v)
		{
			if(v==mLinearLayoutBoy)
			{
				babySex=1;		
				mImageViewSingleSelectBoy.setImageResource(R.drawable.selected);
				mImageViewSingleSelectGirl.setImageResource(R.drawable.select);
			}
			else if(v==mLinearLayoutGirl)
			{
				babySex=2;		
				mImageViewSingleSelectBoy.setImageResource(R.drawable.select);
				mImageViewSingleSelectGirl.setImageResource(R.drawable.selected);
			}
		}
	}
	
	/**
	 * Returns "" when the text has no single quote. Otherwise it returns a label naming that
	 * character, which CheckInputData appends to its toast; no other character is checked.
	 */
	public String CheckIllegalCharacter(String sData)
	{
		String sResult="";
		if(sData.contains("'"))
		{
			sResult="单引号";
			return sResult;
		}
		return sResult;
	}
	
	public boolean isMobile(String str) { 
		// The whole string must match, so it needs exactly 11 characters, starting with 1; for
		// example, "13812345678" matches and "12812345678" does not.
		Pattern p = Pattern.compile("^[1][3,4,5,8,7][0-9]{9}$"); // 验证手机号
		Matcher m = p.matcher(str);
		return m.matches();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key repeats the title back button's result handling, then still passes
		// the event to super after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isSavedStu) {
				Intent mIntent = new Intent();
				mIntent.putExtra("savedStu", "true");
				ClassMembersAddActivity.this.setResult(100, mIntent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
