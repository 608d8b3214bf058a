/*
 * Collects the details needed to open a kindergarten account and submits them, by service name,
 * through AsyncTaskUtils. An area picker activity fills the area field and returns the region ids
 * that are sent to the server. A captcha button sends a code to the phone number and starts a
 * 60-second countdown that locks the button. Leaving the phone field looks up an existing invite
 * code for that number. The title bar's right button validates every field in a fixed order and,
 * on success, stores the new user in UserInfo and opens class creation.
 */
package com.telnorix.risk.activity.register.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.login.LoginActivity;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.control.areawheel.activity.AreaWheelActivity;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.StringUtils;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Screen for registering a kindergarten; it is its own click listener, but only the captcha button
 * is registered with it.
 */
@SuppressLint("NewApi")
public class OpenKindergartenActivity extends Activity implements View.OnClickListener {
	/**
	 * userID and userName are reread from the fields in sendMsg and saveAndNext, and the
	 * registration callback uses the values captured then.
	 */
	private String userID, userName, orgName;
	private EditText etKindergarten, etArea, etName, etPhoneNumber, etCaptcha,
			etInviteCode;
	private UserInfo userinfo;
	//验证方法的参数
	private Button btnGetCaptcha;
	/**
	 * One countdown is shared by every captcha request, so a restart or cancel always acts on the
	 * same timer.
	 */
	private TimeCount time;
	
	//地区滚轮部分参数
	private int touch_flag = 0;
	/**
	 * Picker positions are passed to the picker and read back from its result, so reopening it
	 * starts from the last selection.
	 */
	private int proviceindex, cityindex, districtindex;
	/**
	 * Set while the picker is open, so further touches cannot launch a second one.
	 */
	private boolean isShowWheel=false;
	private String provicename = "", cityname = "", districtname = "";
	/**
	 * The region ids are what registration sends, while the names above are used only to build the
	 * text in the area field.
	 */
	private String proviceid = "", cityid = "", districtid = "";
	private TitleView title;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openkindergarten);
		init();
	}

	private void init() {
		userinfo = new UserInfo(this);
		//验证方法的处理部分，计时器
		time = new TimeCount(60000, 1000);
		
		title = (TitleView) findViewById(R.id.open_title);
		btnGetCaptcha = (Button) findViewById(R.id.btnGetCaptcha);
		etKindergarten = (EditText) findViewById(R.id.etKindergarten);
		etArea = (EditText) findViewById(R.id.etArea);
		etName = (EditText) findViewById(R.id.etName);
		etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
		etCaptcha = (EditText) findViewById(R.id.etCaptcha);
		etInviteCode = (EditText) findViewById(R.id.etInviteCode);
		initTitle();
		
		// The area field is read-only: the keyboard is hidden and the input type is set to none,
		// so its text only comes from the picker result.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etArea.getWindowToken(), 0);
		etArea.setInputType(InputType.TYPE_NULL);

		btnGetCaptcha.setOnClickListener(this);
		etArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch event counts, so a down then an up event brings the count to 2 and
				// opens the picker. The count is reset to 0 only when the picker returns result
				// code 300 or 400.
				touch_flag++;
				if (touch_flag == 2 && (!isShowWheel)) {
					Intent intent = new Intent(OpenKindergartenActivity.this, AreaWheelActivity.class);
					intent.putExtra("proviceindex", proviceindex);
					intent.putExtra("cityindex", cityindex);
					intent.putExtra("districtindex", districtindex);
					startActivityForResult(intent, 0);
					isShowWheel=true;
				}
				// Returning false lets the EditText handle the touch as usual.
				return false;
			}
		});
		etPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String phone = etPhoneNumber.getText().toString();
				// The lookup runs only when focus leaves the field and the raw, untrimmed text is
				// exactly 11 characters; the leading "1" is not checked here.
				if ((!hasFocus) && phone.length() == 11) {
					new AsyncTaskUtils(){
						@Override
						public void getResult(JSONArray data) {
							// A null result leaves the invite code field as it is. A non-empty
							// INVITECODE in the first row fills the field and locks it, and any
							// other answer clears and unlocks it.
							if(data!=null){
								if(data.length()>0){
									String inviteCode=data.optJSONObject(0).optString("INVITECODE");
									if(!inviteCode.isEmpty()){
										etInviteCode.setText(inviteCode);
										etInviteCode.setEnabled(false);
									}else{
										etInviteCode.setText("");
										etInviteCode.setEnabled(true);
									}
								}else{
									etInviteCode.setText("");
									etInviteCode.setEnabled(true);
								}
							}
						}
					}.execute("com.telnorix.risk.register.SelectInviteCodeService",new JSONArray().put(phone).toString());
				}

			}
		});
	}

		/**
		 * 设置返回条的按钮动作事件方法
		 */
		private void initTitle(){
			title.setTitle(R.string.openkindergarten_title);
			// The back button is sized from the decoded bitmap's width and height, so the button
			// matches the drawable.
			Bitmap bitmapback=BitmapFactory.decodeResource(getResources(), R.drawable.title_back);
			Drawable drawback=getResources().getDrawable(R.drawable.title_back);
			title.setLeftButton("", bitmapback.getWidth(), bitmapback.getHeight(), drawback, new TitleView.OnLeftButtonClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							OpenKindergartenActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			});
			// The right button has no size or drawable, only a text label, and submits the form.
			title.setRightButton(R.string.openkindergarten_btnNext, 0, 0, null, new TitleView.OnRightButtonClickListener() {
				@Override
				public void onClick(View v) {
					saveAndNext();
				}
			});
			title.setRightButtonBackgroundColor(getResources().getColor(R.color.bgcolor));
		
		}
		

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns to login and finishes this screen; the event is then still passed to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(OpenKindergartenActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 验证码获取按钮调用方法
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGetCaptcha:
			sendMsg();
			break;
		default:
			break;
		}
	}

	/*
	 * 发送验证码和计时器显示部分
	 */
	private void sendMsg() {
		userID = etPhoneNumber.getText().toString().trim();
		if (userID.isEmpty()) {
			Toast.makeText(OpenKindergartenActivity.this,
					"请输入手机号码", Toast.LENGTH_SHORT).show();
		} else {
			// A valid number has 11 characters and starts with "1", for example "13800000000". The
			// same rule is applied again in saveAndNext.
			if ((userID.length() == 11) && (userID.startsWith("1"))) {
				JSONArray jaParams=new JSONArray();
				jaParams.put(userID).put("1");
				// The countdown starts before the request. Results 0 and 2, a null or empty reply,
				// or a JSON error restore the button and cancel it. Result 1, or any other value,
				// leaves it running.
				time.start();
				new AsyncTaskUtils(){

					@Override
					public void getResult(JSONArray data) {
						try {
							if (data!=null&&data.length()>0) {
								int result=data.getInt(0);
								if (result == 0) {
									Toast.makeText(OpenKindergartenActivity.this, "发送验证码失败，请联系客服。", Toast.LENGTH_SHORT).show();
									finishTimer();
									time.cancel();
								} else if (result == 1) {
									Toast.makeText(OpenKindergartenActivity.this, "验证码已发送到您的手机，请您尽快注册。", Toast.LENGTH_SHORT).show();
								} else if (result == 2) {
									Toast.makeText(OpenKindergartenActivity.this, "您输入的手机号码已经是安Q的用户，请核对后再输入。", Toast.LENGTH_SHORT).show();
									finishTimer();
									time.cancel();
								}
							} else {
								Toast.makeText(OpenKindergartenActivity.this, "连接服务器失败，请您稍后重试。", Toast.LENGTH_SHORT).show();
								finishTimer();
								time.cancel();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(OpenKindergartenActivity.this, "访问服务器失败，请您稍后重试。", Toast.LENGTH_SHORT).show();
							finishTimer();
							time.cancel();
						}
					}}.execute("com.telnorix.common.SendCaptchaService",jaParams.toString());
			} else {
				Toast.makeText(OpenKindergartenActivity.this,
						"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode, not requestCode. Code 300 carries a selection, code 400
		// only reopens the picker, and any other code leaves touch_flag and isShowWheel as they
		// were.
		switch (resultCode) {
		case 300:
			touch_flag = 0;
			isShowWheel = false;
			provicename = data.getStringExtra("provicename");
			cityname = data.getStringExtra("cityname");
			districtname = data.getStringExtra("districtname");
			proviceid = data.getStringExtra("proviceid");
			cityid = data.getStringExtra("cityid");
			districtid = data.getStringExtra("districtid");
			proviceindex = data.getIntExtra("proviceindex", 0);
			cityindex = data.getIntExtra("cityindex", 0);
			districtindex = data.getIntExtra("districtindex", 0);
			// The text is built from the names, e.g. "A / B / C", or "A / C" when the city name is
			// null or empty.
			String strAddress = provicename + " / ";
			if (cityname != null && !cityname.equals("")) {
				strAddress += cityname + " / ";
			}
			strAddress += districtname;
			etArea.setText(strAddress);
			break;
		case 400:
			touch_flag = 0;
			isShowWheel = false;
			break;
		}

	}

	
	
	/**
	 * Checks stop at the first failure, in this order: kindergarten name (empty, then illegal
	 * characters), area, your name (empty, then illegal characters), phone number (empty, then
	 * format), captcha (empty, then not exactly 4 characters). Only when all pass is the request
	 * sent.
	 */
	private void saveAndNext() {
		orgName = etKindergarten.getText().toString().trim();
		userID = etPhoneNumber.getText().toString().trim();
		userName = etName.getText().toString().trim();
		String area = etArea.getText().toString().trim();
		String captcha = etCaptcha.getText().toString().trim();
		// The invite code is not trimmed and may be empty; it is sent as typed.
		String invitecode=etInviteCode.getText().toString();
		if (orgName.isEmpty()) {
			Toast.makeText(OpenKindergartenActivity.this, "请输入幼儿园名称", Toast.LENGTH_SHORT)
					.show();
		} else {
			// checkIllegalCharacter returns the offending characters, and an empty string means
			// the name passed.
			String strIllegalCharacter = StringUtils
					.checkIllegalCharacter(orgName);
			if (!strIllegalCharacter.isEmpty()) {
				Toast.makeText(
						OpenKindergartenActivity.this,
						"幼儿园名称包含非法字符" + strIllegalCharacter + "，请您重新输入。",
						Toast.LENGTH_SHORT).show();
			} else if (area.isEmpty()) {
				Toast.makeText(OpenKindergartenActivity.this, "请选择所在地区",
						Toast.LENGTH_SHORT).show();
			} else if (userName.isEmpty()) {
				Toast.makeText(OpenKindergartenActivity.this, "请输入您的名字",
						Toast.LENGTH_SHORT).show();
			} else {
				strIllegalCharacter = StringUtils
						.checkIllegalCharacter(userName);
				if (!strIllegalCharacter.isEmpty()) {
					Toast.makeText(
							OpenKindergartenActivity.this,
							"您的名字包含非法字符" + strIllegalCharacter + "，请您重新输入。",
							Toast.LENGTH_SHORT).show();
				} else {
					if (userID.isEmpty()) {
						Toast.makeText(OpenKindergartenActivity.this, "请输入手机号码",
								Toast.LENGTH_SHORT).show();
					} else {
						if ((userID.length() == 11) && (userID.startsWith("1"))) {
							if (captcha == null || captcha.isEmpty()) {
								Toast.makeText(OpenKindergartenActivity.this,
										"请输入验证码", Toast.LENGTH_SHORT).show();
							} else {
								if (captcha.length() != 4) {
									Toast.makeText(
											OpenKindergartenActivity.this,
											"请输入正确的验证码", Toast.LENGTH_SHORT).show();
								} else {
									// Parameters are sent by position: name, province id, city id,
									// district id, phone, user name, captcha, invite code.
									JSONArray jaParams = new JSONArray();
									jaParams.put(orgName).put(proviceid).put(cityid)
											.put(districtid).put(userID).put(userName)
											.put(captcha).put(invitecode);
									new AsyncTaskUtils(){

										@Override
										public void getResult(JSONArray data) {
											try {
												// A reply with two or more elements means success,
												// and element 1 is the new organization id. A single
												// element is an error code string, and null or empty
												// means the server could not be reached.
												if (data!=null&&data.length()>1) {
													// Old stored user data is cleared before the new
													// user is written. The phone number is used as both
													// pkey and user id.
													userinfo.removeUserInfo();
													String orgid=data.getString(1);
													userinfo.setPkey(userID);
													userinfo.setUserid(userID);
													userinfo.setUsername(userName);
													userinfo.setOrgid(orgid);
													userinfo.setOrgname(orgName);
													userinfo.setUserclass("1");
													userinfo.setPostid("01");
													AlertDialog.Builder builder = new AlertDialog.Builder(
															OpenKindergartenActivity.this);
													builder.setMessage("您已经成功开通了幼儿园，您的帐号:"
															+ userID
															+ "，密码:111111，您现在可以管理班级和添加老师了。");
													builder.setTitle("注册成功");
													builder.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	// The next screen opens only after the dialog is
																	// confirmed, and this screen is then finished.
																	Intent intent = new Intent( OpenKindergartenActivity.this, CreateClassesActivity.class);
																	startActivity(intent);
																	finish();
																}
															});
													builder.create().show();
												} else if (data != null && data.length() == 1){
													// Only the codes "ID REPEAT", "CAPTCHA ERROR" and
													// "INVITE ERROR" have their own messages; any other
													// string gets the generic failure toast.
													String resinfo=data.getString(0);
													if (resinfo!=null&&resinfo.equals("ID REPEAT")) {
														Toast.makeText(
																OpenKindergartenActivity.this,
																"您输入的手机号码已经是安Q的用户，请核对后再输入。", Toast.LENGTH_SHORT).show();
													}else if (resinfo!=null&&resinfo.equals("CAPTCHA ERROR")) {
														Toast.makeText(
																OpenKindergartenActivity.this,
																"验证码错误，请您重新输入。", Toast.LENGTH_SHORT).show();
													}else if (resinfo!=null&&resinfo.equals("INVITE ERROR")) {
														Toast.makeText(
																OpenKindergartenActivity.this,
																"推荐码输入错误，请您重新输入", Toast.LENGTH_SHORT).show();
													}else {
														Toast.makeText(
																OpenKindergartenActivity.this,
																"开通幼儿园失败，请联系管理人员。", Toast.LENGTH_SHORT).show();
													}
												} else {
													Toast.makeText(
															OpenKindergartenActivity.this,
															"访问服务器失败，请您检查网络。", Toast.LENGTH_SHORT).show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
												Toast.makeText(
														OpenKindergartenActivity.this,
														"开通幼儿园失败，请联系管理人员。", Toast.LENGTH_SHORT).show();
											} 
										}}.execute("com.telnorix.risk.register.OpenKindergartenICuai",jaParams.toString());
								}
							}
						} else {
							Toast.makeText(OpenKindergartenActivity.this,
									"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
						}

					}

				}
			}
		}
	}
	
	//验证方法的处理部分，计时器
			class TimeCount extends CountDownTimer {
				public TimeCount(long millisInFuture, long countDownInterval) {
					super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
				}

				@Override
				public void onFinish() {// 计时完毕时触发
					finishTimer();
				}

				@Override
				public void onTick(long millisUntilFinished) {// 计时过程显示
					// Each tick greys out the button, disables it and shows the whole seconds
					// left. Integer division means 59999 ms shows "(59)".
					btnGetCaptcha.setBackgroundResource(R.drawable.roundbutton_999999);
					btnGetCaptcha.setClickable(false);
					btnGetCaptcha.setText("(" + millisUntilFinished / 1000 + ")重新获取");
				}
			}

			/**
			 * Restores the button's normal colour, clickability and label. It is called when the
			 * countdown ends or when a captcha request fails.
			 */
			private void finishTimer(){
				btnGetCaptcha.setBackgroundResource(R.drawable.roundbutton_01b6d3);
				btnGetCaptcha.setClickable(true);
				btnGetCaptcha.setText("获取验证码");
			}
}
