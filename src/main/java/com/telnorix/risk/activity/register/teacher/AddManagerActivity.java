/*
 * Form for adding a manager. The name and phone are validated in a fixed order, and the first
 * failure shows a toast and stops before anything is sent. A valid entry is wrapped with the
 * current user's org id, id and name into a one-element JSON array. It is sent through
 * AsyncTaskUtils under a service name. getResult reads the first returned string: on "SUCCESS" the
 * activity finishes with result code 201, on "ID REPEAT" it warns about the number, and on
 * anything else it shows a generic failure.
 */
package com.telnorix.risk.activity.register.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telnorix.risk.activity.R;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.StringUtils;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddManagerActivity extends Activity {
	private UserInfo userinfo;
	private TitleView title;
	private EditText etPhone, etName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		init();
	}

	private void init() {
		userinfo = new UserInfo(this);
		// Views come from com.telnorix.risk.R while the layout comes from the imported
		// com.telnorix.risk.activity.R.
		title = (TitleView) findViewById(com.telnorix.risk.R.id.addmanager_title);
		etName = (EditText) findViewById(com.telnorix.risk.R.id.addmanager_etName);
		etPhone = (EditText) findViewById(com.telnorix.risk.R.id.addmanager_etPhone);
		initTitle();
	}

	private void initTitle() {
		title.setTitle(com.telnorix.risk.R.string.classesmanager_titleAddManager);
		// The decoded bitmap only supplies the width and height of the back button; the Drawable
		// supplies the image shown.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), com.telnorix.risk.R.drawable.title_back);
		Drawable backImage = getResources().getDrawable(com.telnorix.risk.R.drawable.title_back);
		title.setLeftButton("", bm.getWidth(), bm.getHeight(), backImage, new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View v) {
				AddManagerActivity.this.finish();
			}
		});
		// The right button has text only, with zero size and no image, and submits the form.
		title.setRightButton(com.telnorix.risk.R.string.addteacher_btnOK, 0, 0, null, new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View v) {
				inserManager();
			}
		});
		title.setRightButtonBackgroundColor(getResources().getColor(com.telnorix.risk.R.color.bgcolor));
	}

	private void inserManager() {
		// Both fields are trimmed, so input made only of spaces counts as empty.
		final String userid = etPhone.getText().toString().trim();
		final String username = etName.getText().toString().trim();
		if (username.isEmpty()) {
			Toast.makeText(this, "请输入管理者名字。", Toast.LENGTH_SHORT).show();
		} else {
			// An empty string means the name passed; otherwise the returned characters are put
			// into the error toast.
			String error = StringUtils.checkIllegalCharacter(username);
			if (!error.isEmpty()) {
				Toast.makeText(this, "管理者名字包含非法字符" + error + "，请您重新输入。", Toast.LENGTH_SHORT).show();
			} else {
				if (userid.isEmpty()) {
					Toast.makeText(this, "请输入管理者手机号码。", Toast.LENGTH_SHORT).show();
				} else {
					// Only length and the first character are checked: an 11-character value
					// starting with "1" passes, while a 10-character value or one starting with
					// "2" gets the format toast.
					if (userid.length() == 11 && userid.startsWith("1")) {
						try {
							// Payload shape: [{orgid, teacherid, teachername, teachers:[{phone,
							// username}]}], with the new manager nested as the single entry of
							// teachers.
							JSONArray jaParams = new JSONArray();
							JSONObject jobject = new JSONObject();
							jobject.put("orgid", userinfo.getOrgid());
							jobject.put("teacherid", userinfo.getUserid());
							jobject.put("teachername", userinfo.getUsername());
							JSONArray jaTeacher = new JSONArray();
							JSONObject jo = new JSONObject();
							jo.put("phone", userid);
							jo.put("username", username);
							jaTeacher.put(jo);
							jobject.put("teachers", jaTeacher);
							jaParams.put(jobject);
							new AsyncTaskUtils() {

								@Override
								public void getResult(JSONArray jaResult) {
									try {
										if (null != jaResult && jaResult.length() > 0) {
											String resinfo = jaResult.getString(0);
											if (resinfo != null && !resinfo.equals("")) {
												if (resinfo.equals("SUCCESS")) {
													AddManagerActivity.this.setResult(201);
													AddManagerActivity.this.finish();
													return;
												} else if (resinfo.equals("ID REPEAT")) {
													Toast.makeText(AddManagerActivity.this, username + "手机号" + userid + "已经是安Q的用户，请核对后再输入。",
															Toast.LENGTH_SHORT).show();
													return;
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Toast.makeText(AddManagerActivity.this, "添加管理者失败，请联系管理人员。", Toast.LENGTH_SHORT).show();
								}
							}.execute("com.telnorix.teacher.user.AddNewLeaderService", jaParams.toString());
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
