/*
 * Collects per-grade class counts from a teacher during registration, checks them, and sends them
 * with the stored organisation id through AsyncTaskUtils. onCreate inflates the layout and calls
 * init, which binds the five number fields and sets up the title bar. The right title button runs
 * saveAndNext. The left title button and the hardware back key both open LoginActivity and close
 * this screen. A non-null result moves on to ClassesManagerActivity, tagged as coming from
 * registration; a null result shows a failure toast instead.
 */
package com.telnorix.risk.activity.register.teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.login.LoginActivity;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;

public class CreateClassesActivity extends Activity {
	private TitleView title;
	private EditText etBaby, etLittle, etMiddle, etBig, etPreschool;
	private UserInfo userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_createclasses);
		
		init();
	}
	
	/**
	 * Must run after setContentView, because findViewById looks up views in the inflated layout;
	 * title must be bound before initTitle uses it.
	 */
	private void init(){
		userinfo = new UserInfo(this);
		
		title = (TitleView) findViewById(R.id.create_title);
		
		etBaby = (EditText) findViewById(R.id.etBaby);
		etLittle = (EditText) findViewById(R.id.etLittle);
		etMiddle = (EditText) findViewById(R.id.etMiddle);
		etBig = (EditText) findViewById(R.id.etBig);
		etPreschool = (EditText) findViewById(R.id.etPreschool);
		
		initTitle();
	}
	
	private void initTitle(){
		// 设置标题
		title.setTitle(R.string.createclasses_title);
		
		// 设置左按钮
		Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.title_back);
		Drawable d = getResources().getDrawable(R.drawable.title_back);
		// The back icon is decoded once as a bitmap only to read its width and height, which size
		// the left button that shows the same drawable.
		title.setLeftButton("", bp.getWidth(), bp.getHeight(), 
				d, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CreateClassesActivity.this, LoginActivity.class);
				startActivity(i);
				CreateClassesActivity.this.finish();
			}
		});
		
		title.setRightButton(R.string.createclasses_btnNext, 0, 0, 
				null, new TitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View v) {
				saveAndNext();
			}
		});
		
		title.setRightButtonBackgroundColor(getResources().getColor(R.color.bgcolor));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			Intent i = new Intent(CreateClassesActivity.this, LoginActivity.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void saveAndNext(){
		String babyText = etBaby.getText().toString();
		String littleText = etLittle.getText().toString();
		String middleText = etMiddle.getText().toString();
		String bigText = etBig.getText().toString();
		String preschoolText = etPreschool.getText().toString();
		
		// Blank fields count as zero, so the user can fill in only the grades they need; for
		// example entries "", "3", "", "", "" give counts 0, 3, 0, 0, 0.
		int babyNum = 0;
		int littleNum = 0;
		int middleNum = 0;
		int bigNum = 0;
		int preschoolNum = 0;
		
		if(!babyText.isEmpty()){
			babyNum = Integer.valueOf(babyText);
		}
		
		if(!littleText.isEmpty()){
			littleNum = Integer.valueOf(littleText);
		}
		
		if(!middleText.isEmpty()){
			middleNum = Integer.valueOf(middleText);
		}
		
		if(!bigText.isEmpty()){
			bigNum = Integer.valueOf(bigText);
		}
		
		if(!preschoolText.isEmpty()){
			preschoolNum = Integer.valueOf(preschoolText);
		}
		
		// The all-zero check runs first, then the upper limit; 0,3,0,0,0 passes both, 0,12,0,0,0
		// fails the second, and 10 itself is allowed.
		if(babyNum == 0 && littleNum == 0 && middleNum == 0
			&& bigNum == 0 && preschoolNum == 0){
			Toast.makeText(this, "请至少输入一个大于0的班级数量", Toast.LENGTH_SHORT).show();
		}else if(babyNum > 10 || littleNum > 10 || middleNum > 10
				|| bigNum > 10 || preschoolNum > 10){
			Toast.makeText(this, "请输入小于等于10的数字", Toast.LENGTH_SHORT).show();
		}else{
			String orgId = userinfo.getOrgid();
			// With an empty org id nothing is sent and no message is shown.
			if(!orgId.isEmpty()){
				// The parameter order is fixed: org id first, then the five counts in the same
				// order as the input fields.
				JSONArray jaParams = new JSONArray();
				jaParams.put(orgId);
				jaParams.put(babyNum);
				jaParams.put(littleNum);
				jaParams.put(middleNum);
				jaParams.put(bigNum);
				jaParams.put(preschoolNum);
				new AsyncTaskUtils(){
					@Override
					public void getResult(JSONArray ja) {
						// Only null counts as failure; any non-null array, even an empty one,
						// moves on to class management.
						if(ja != null){
							Intent i = new Intent(CreateClassesActivity.this, ClassesManagerActivity.class);
							i.putExtra("from", "register");
							startActivity(i);
							CreateClassesActivity.this.finish();
						}else{
							Toast.makeText(CreateClassesActivity.this, "创建班级失败，请联系管理人员。", Toast.LENGTH_SHORT).show();
						}
					}
				}.execute("com.telnorix.risk.register.CreateClassesICuai", jaParams.toString());
			}
		}
	}
}
