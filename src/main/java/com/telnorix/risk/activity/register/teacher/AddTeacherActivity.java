/*
 * Form for adding a teacher to a class. The class id comes from the launching Intent's "classid"
 * extra. The name and phone are validated in the same order as the manager form. A flat JSON array
 * of org id, class id and a teacher object is sent through AsyncTaskUtils. getResult decides the
 * outcome by the length of the returned array. On success the activity finishes with result code
 * 200, carrying the entered id and name as extras.
 */
package com.telnorix.risk.activity.register.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telnorix.risk.R;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.StringUtils;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddTeacherActivity extends Activity {
	private TitleView title;
	private UserInfo userinfo;
	private EditText etPhone, etName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addteacher);
		init();
	}

	private void init() {
		userinfo = new UserInfo(this);
		title = (TitleView) findViewById(R.id.addteacher_title);
		etName = (EditText) findViewById(R.id.addteacher_etName);
		etPhone = (EditText) findViewById(R.id.addteacher_etPhone);
		initTitle();
	}

	private void initTitle() {
		title.setTitle(R.string.classesmanager_titleAddTeacher);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.title_back);
		Drawable backImage = getResources().getDrawable(R.drawable.title_back);
		title.setLeftButton("", bm.getWidth(), bm.getHeight(), backImage, new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View v) {
				AddTeacherActivity.this.finish();
			}
		});
		title.setRightButton(R.string.addteacher_btnOK, 0, 0, null, new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View v) {
				inserTeacher();
			}
		});
		title.setRightButtonBackgroundColor(getResources().getColor(R.color.bgcolor));
	}

	private void inserTeacher() {
		final String orgid = userinfo.getOrgid();
		// Read once per submit from the launching Intent and sent as the second array element.
		String classid = getIntent().getStringExtra("classid");
		final String userid = etPhone.getText().toString().trim();
		final String username = etName.getText().toString().trim();
		// Validation order: empty name, illegal characters, empty phone, then phone format; the
		// first failure shows a toast and nothing is sent.
		if (username.isEmpty()) {
			Toast.makeText(this, "请输入老师名字。", Toast.LENGTH_SHORT).show();
		} else {
			String error = StringUtils.checkIllegalCharacter(username);
			if (!error.isEmpty()) {
				Toast.makeText(this, "老师名字包含非法字符" + error + "，请您重新输入。", Toast.LENGTH_SHORT).show();
			} else {
				if (userid.isEmpty()) {
					Toast.makeText(this, "请输入老师手机号码。", Toast.LENGTH_SHORT).show();
				} else {
					// Only length 11 and a leading "1" are checked; other characters are not.
					if (userid.length() == 11 && userid.startsWith("1")) {
						try {
							JSONArray jaParams = new JSONArray();
							// Payload shape: [orgid, classid, {USERID, USERNAME, LEADER,
							// ORGNAME}], where LEADER and ORGNAME come from the signed-in user.
							jaParams.put(orgid);
							jaParams.put(classid);
							JSONObject jo = new JSONObject();
							jo.put("USERID", userid);
							jo.put("USERNAME", username);
							jo.put("LEADER", userinfo.getUsername());
							jo.put("ORGNAME", userinfo.getOrgname());
							jaParams.put(jo);
							new AsyncTaskUtils() {

								@Override
								public void getResult(JSONArray jaResult) {
									try {
										// Outcome by length: a result of 0 or 1 elements counts as
										// success. More than 1 means the number is taken, with the
										// existing id at index 1 and the name at index 2. A null
										// result gets the network toast. A 2-element result makes
										// getString(2) throw, which lands in the catch with the
										// generic failure toast.
										if (null != jaResult && jaResult.length() <= 1) {
											Intent intent = new Intent();
											intent.putExtra("teacherid", userid);
											intent.putExtra("teachername", username);
											// Returns the entered phone as teacherid and the name
											// as teachername, with code 200.
											AddTeacherActivity.this.setResult(200, intent);
											AddTeacherActivity.this.finish();
										} else if (null != jaResult && jaResult.length() > 1) {
											String id = jaResult.getString(1);
											String name = jaResult.getString(2);
											Toast.makeText(AddTeacherActivity.this, name + "手机号" + id + "已经是安Q的用户，请核对后再输入。",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(AddTeacherActivity.this, "访问服务器失败，请您检查网络。", Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(AddTeacherActivity.this, "添加老师失败，请联系管理人员。", Toast.LENGTH_SHORT).show();
									}
								}
							}.execute("com.telnorix.risk.register.InsertTeacherICuai", jaParams.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(this, "请输入正确的手机号码。", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
