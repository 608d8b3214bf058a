/*
 * Shows or edits one student's absence record, held as a JSON object passed in the "info" extra.
 * onCreate parses the record and binds the views. It then fills the date, name, sex and age. If
 * the record has no LREASON yet, the form is filled from the first row that SelectLeaveService
 * returns; otherwise it is filled from the passed record itself. CheckedChange keeps the dependent
 * inputs consistent as the reason and see-doctor choices change, and the shared returnReason field
 * carries the reason prefix. The title's right button checks the inputs, writes them back into the
 * same JSON object and returns it with result code 800; leaving through back sets 700 without
 * data.
 */
package com.telnorix.risk.activity.attendance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.risk.activity.R;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbsentActivity extends Activity {
	private TitleView title; // 标题栏
	private TextView tvDate; // 缺勤日期
	private TextView tvName; // 学生姓名
	private TextView tvSex; // 学生性别
	private TextView tvAge; // 学生年龄
	private RadioGroup rgReason; // 原因单选组
	private RadioButton rbThing; // 事假
	private RadioButton rbSick; // 病假
	private TextView tvSymptom; // 主要症状文字
	private EditText etSymptom; // 主要症状编辑框
	private LinearLayout llSick; // 请假原因为病假时要填写的部分

	private RadioGroup rgIsDoctor; // 是否去看病单选组
	private RadioButton rbIsDoctorYes; // 是
	private RadioButton rbIsDoctorNo; // 否
	private EditText etResult; // 诊断结果
	private LinearLayout llHospital; // 去看病时显示的就诊医院部分
	private EditText etHospital; // 就诊医院

	private RadioGroup rgIsInfection; // 是否传染病单选组
	private RadioButton rbIsInfectionYes; // 是
	private RadioButton rbIsInfectionNo; // 否

	private RadioGroup rgDealmethod; // 处理方式单选组
	private RadioButton rbDoctor; // 医嘱
	private RadioButton rbHospital; // 留院观察
	private RadioButton rbHome; // 回家休息

	private RadioGroup rgCheckMethod; // 检测方式单选组
	private RadioButton rbPhone; // 电话问询
	private RadioButton rbParent; // 当面询问

	private EditText et_stuleave_remark; // EditText备注
	/**
	 * The record parsed from the "info" extra. getLastLeave reads it, confirmAndFinish updates it
	 * in place and returns it, and it stays null when parsing fails.
	 */
	private JSONObject jo;
	private UserInfo userinfo;
	/**
	 * Prefix written into REASON. CheckedChange and initData reset it when the reason type is
	 * chosen, and confirmAndFinish appends the symptom to it.
	 */
	private String returnReason = "因事";
	/**
	 * Null when the "m" extra is absent, so every check of it tests for null first.
	 */
	private String mode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_web);
		userinfo = new UserInfo(AbsentActivity.this);
		String info = getIntent().getStringExtra("info");
		// mode equal to "s" means view-only mode. The title changes, every input is locked, and no
		// result code is set on back.
		mode = getIntent().getStringExtra("m");
		try {
			// A missing or malformed "info" only prints the exception, which leaves jo null so
			// that init skips loading.
			this.jo = new JSONObject(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		init();
	}

	private void init() {
		this.title = (TitleView) findViewById(com.telnorix.risk.R.id.absent_title);
		this.tvDate = (TextView) findViewById(com.telnorix.risk.R.id.absent_tvDate);
		this.tvName = (TextView) findViewById(com.telnorix.risk.R.id.absent_tvName);
		this.tvSex = (TextView) findViewById(com.telnorix.risk.R.id.absent_tvSex);
		this.tvAge = (TextView) findViewById(com.telnorix.risk.R.id.absent_tvAge);
		this.rgReason = (RadioGroup) findViewById(com.telnorix.risk.R.id.absent_rgReason);
		this.rbThing = (RadioButton) findViewById(com.telnorix.risk.R.id.absent_rbThing);
		this.rbSick = (RadioButton) findViewById(com.telnorix.risk.R.id.absent_rbSick);
		this.tvSymptom = (TextView) findViewById(com.telnorix.risk.R.id.absent_tvSymptom);
		this.etSymptom = (EditText) findViewById(com.telnorix.risk.R.id.absent_etSymptom);
		this.llSick = (LinearLayout) findViewById(com.telnorix.risk.R.id.absent_llSick);
		this.rgIsDoctor = (RadioGroup) findViewById(com.telnorix.risk.R.id.absent_rgIsDoctor);
		this.rbIsDoctorYes = (RadioButton) findViewById(com.telnorix.risk.R.id.absent_rbIsDoctorYes);
		this.rbIsDoctorNo = (RadioButton) findViewById(com.telnorix.risk.R.id.absent_rbIsDoctorNo);
		this.etResult = (EditText) findViewById(com.telnorix.risk.R.id.absent_etResult);
		this.llHospital = (LinearLayout) findViewById(com.telnorix.risk.R.id.absent_llHospital);
		this.etHospital = (EditText) findViewById(com.telnorix.risk.R.id.absent_etHospital);
		this.rgIsInfection = (RadioGroup) findViewById(com.telnorix.risk.R.id.absent_rgIsInfection);
		this.rbIsInfectionYes = (RadioButton) findViewById(com.telnorix.risk.R.id.absent_rbIsInfectionYes);
		this.rbIsInfectionNo = (RadioButton) findViewById(com.telnorix.risk.R.id.absent_rbIsInfectionNo);
		this.rgDealmethod = (RadioGroup) findViewById(com.telnorix.risk.R.id.absent_rgDealmethod);
		this.rbDoctor = (RadioButton) findViewById(com.telnorix.risk.R.id.absent_rbDoctor);
		this.rbHospital = (RadioButton) findViewById(com.telnorix.risk.R.id.absent_rbHospital);
		this.rbHome = (RadioButton) findViewById(com.telnorix.risk.R.id.absent_rbHome);
		this.rgCheckMethod = (RadioGroup) findViewById(com.telnorix.risk.R.id.absent_rgCheckMethod);
		this.rbPhone = (RadioButton) findViewById(com.telnorix.risk.R.id.absent_rbPhone);
		this.rbParent = (RadioButton) findViewById(com.telnorix.risk.R.id.absent_rbParent);
		this.et_stuleave_remark = (EditText) findViewById(com.telnorix.risk.R.id.et_stuleave_remark);
		// The listeners are attached after the views are found and before getLastLeave. That way,
		// the checks that initData makes on load also reset the dependent fields.
		this.initTitle();
		// One listener class serves both groups, and the checked button id alone tells which group
		// fired. The infection, deal-method and check-method groups have no listener.
		this.rgReason.setOnCheckedChangeListener(new CheckedChange());
		this.rgIsDoctor.setOnCheckedChangeListener(new CheckedChange());
        // With no record, the header stays empty and the form keeps its layout defaults.
        if(this.jo != null){
            this.getLastLeave();
        }

	}

	private void initTitle() {
		this.title.setTitle("缺勤登记");
		if(mode != null && mode.equals("s")){
			this.title.setTitle("缺勤信息");
		}
		// The bitmap is decoded only to size the left button to the back drawable's width and
		// height.
		Bitmap bm = BitmapFactory.decodeResource(getResources(),com.telnorix.risk.R.drawable.title_back);
		Drawable drawable=getResources().getDrawable(com.telnorix.risk.R.drawable.title_back);
		this.title.setLeftButton("",bm.getWidth(), bm.getHeight(),drawable, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				// In view-only mode no result code is set, so the caller receives the platform
				// default cancelled result.
				if(mode == null || !mode.equals("s")){
					AbsentActivity.this.setResult(700);
				}
				AbsentActivity.this.finish();
			}
		});
		
		this.title.setRightButton("完成", 0, 0, null,
				new TitleView.OnRightButtonClickListener() {
					@Override
					public void onClick(View button) {
						AbsentActivity.this.confirmAndFinish();
					}
				});
		this.title.setRightButtonBackgroundColor(this.getResources().getColor(com.telnorix.risk.R.color.bgcolor));

	}

	/**
	 * Checks run in this order: symptom for sick leave, then diagnosis and then hospital when
	 * seeing a doctor is chosen. The first empty one shows a toast and returns without finishing.
	 * A JSONException while writing only prints the exception, and the record is still returned
	 * with whatever keys were already put.
	 */
	protected void confirmAndFinish() {
		try {
			String symptom = this.etSymptom.getText().toString().trim(); // 用户输入的主要症状
			String result = this.etResult.getText().toString().trim(); // 用户输入的诊断结果
			String hospital = this.etHospital.getText().toString().trim(); // 用户填写的就医地点
			if (this.rgReason.getCheckedRadioButtonId() == this.rbSick.getId()) { // 原因是病假
				if (symptom.equals("")) {
					Toast.makeText(this, "请输入主要症状。", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// 需要看医生
				if (this.rgIsDoctor.getCheckedRadioButtonId() == this.rbIsDoctorYes
						.getId()) {
					if (result.equals("")) {
						Toast.makeText(this, "请输入诊断结果。", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					if (hospital.equals("")) {
						Toast.makeText(this, "请输入就诊医院。", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
			}
			// The symptom is appended for either reason type, because for personal leave this
			// field holds the reason text. For example, the sick prefix with symptom "fever"
			// becomes "<prefix>,fever"; with an empty symptom, REASON is the prefix alone.
			if(!symptom.equals("")){
				this.returnReason = this.returnReason + "," + symptom;
			}
			this.jo.put("REASON", this.returnReason);
			// If neither reason button is checked, LREASON and the sick-leave keys are not
			// written, so the incoming values remain.
			if (this.rgReason.getCheckedRadioButtonId() == this.rbThing.getId()) { // 原因为事假
				this.jo.put("LREASON", 0);
				this.jo.put("ISDOCTOR", "");
				this.jo.put("RESULT", "");
				this.jo.put("HOSPITAL", "");
				this.jo.put("ISINFECTION", "");
				this.jo.put("DEALMETHOD", "");
			} else if (this.rgReason.getCheckedRadioButtonId() == this.rbSick
					.getId()) { // 原因为病假
				this.jo.put("LREASON", 1);
				if (this.rgIsDoctor.getCheckedRadioButtonId() == this.rbIsDoctorNo
						.getId()) { // 不需要看医生
					this.jo.put("ISDOCTOR", 0); // 不需要看医生
				} else if (this.rgIsDoctor.getCheckedRadioButtonId() == this.rbIsDoctorYes.getId()) { // 需要看医生
					this.jo.put("ISDOCTOR", 1); //需要医生
				}
				// When "no doctor" is chosen, etResult holds the placeholder text that
				// CheckedChange puts there, so RESULT receives that text.
				this.jo.put("RESULT", result);
				this.jo.put("HOSPITAL", hospital);
				if (this.rgIsInfection.getCheckedRadioButtonId() == this.rbIsInfectionNo
						.getId()) { // 不是传染病
					this.jo.put("ISINFECTION", 0); // 不是传染病
				} else if (this.rgIsInfection.getCheckedRadioButtonId() == this.rbIsInfectionYes.getId()) {
					this.jo.put("ISINFECTION", 1); // 是传染病
				}
				// The codes 0 (home), 1 (doctor's orders) and 2 (hospital) match what initData
				// reads back. Home is only reachable through the "no doctor" path, where initData
				// checks rbHome directly.
				if (this.rgDealmethod.getCheckedRadioButtonId() == this.rbHome.getId()) {
					this.jo.put("DEALMETHOD", 0); // 回家休息
				} else if (this.rgDealmethod.getCheckedRadioButtonId() == this.rbDoctor.getId()) {
					this.jo.put("DEALMETHOD", 1); // 医嘱
				} else if (this.rgDealmethod.getCheckedRadioButtonId() == this.rbHospital.getId()) {
					this.jo.put("DEALMETHOD", 2); // 留院观察
				}
			}
			this.jo.put("SYMPTOM", symptom);
			// The codes 0 for face-to-face and 1 for phone are the same ones initData maps back to
			// rbParent and rbPhone.
			if (this.rgCheckMethod.getCheckedRadioButtonId() == this.rbParent.getId()) {
				this.jo.put("CHECKMETHOD", 0); // 当面询问
			} else if (this.rgCheckMethod.getCheckedRadioButtonId() == this.rbPhone.getId()) {
				this.jo.put("CHECKMETHOD", 1); // 电话询问
			}
			// The start and end are both the single displayed date, so each saved record covers
			// one day.
			this.jo.put("STARTDATETIME", this.tvDate.getText().toString());
			this.jo.put("ENDDATETIME", this.tvDate.getText().toString());
			this.jo.put("CREATOR", this.userinfo.getUserid());
			this.jo.put("LREMARK", this.et_stuleave_remark.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent data = new Intent();
		data.putExtra("info", this.jo.toString());
		// Result code 800 is the only path that returns data, and it puts the updated record under
		// the same "info" key it was read from.
		this.setResult(800, data);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the title's back button, this sets 700 whatever the mode, then still passes the
		// key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(700);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	}

	/**
	 * Checking a reason button resets other buttons, which fires this listener again for
	 * rgIsDoctor. For example, picking personal leave checks rbIsDoctorYes, and that branch clears
	 * etResult and re-enables the doctor-related choices.
	 */
	class CheckedChange implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Personal leave restores every sick-leave input to its default: see a doctor, not
			// infectious, doctor's orders and face-to-face.
			if (checkedId == rbThing.getId()) { // 选择事假，重置为事假时的状态
				tvSymptom.setText(com.telnorix.risk.R.string.absent_tvSymptomThing);
				etSymptom.setHint(com.telnorix.risk.R.string.absent_etSymptomThing);
				llSick.setVisibility(View.GONE);
				returnReason = "因事";
				etSymptom.setText("");
				rbIsDoctorYes.setChecked(true);
				etResult.setText("");
				etHospital.setText("");
				rbIsInfectionNo.setChecked(true);
				rbDoctor.setChecked(true);
				rbParent.setChecked(true);
				rbParent.setChecked(true);
			} else if (checkedId == rbSick.getId()) { // 选择病假
				tvSymptom.setText(com.telnorix.risk.R.string.absent_tvSymptomSick);
				etSymptom.setHint(com.telnorix.risk.R.string.absent_etSymptomSick);
				llSick.setVisibility(View.VISIBLE);
				returnReason = "因病";
				etSymptom.setText("");
				rbParent.setChecked(true);
			} else if (checkedId == rbIsDoctorYes.getId()) { // 去看医生
				etResult.setEnabled(true);
				etResult.setText("");
				llHospital.setVisibility(View.VISIBLE);
				rbDoctor.setEnabled(true);
				rbHospital.setEnabled(true);
				rbHome.setEnabled(false);
				rbDoctor.setChecked(true);
			} else if (checkedId == rbIsDoctorNo.getId()) { //不去看医生
				etResult.setEnabled(false);
				etResult.setText("待诊");
				llHospital.setVisibility(View.GONE);
				etHospital.setText("");
				rbDoctor.setEnabled(false);
				rbHospital.setEnabled(false);
				rbHome.setEnabled(true);
				rbHome.setChecked(true);
			}
		}

	}

	/**
	 * Fills the form from a record whose codes are read as strings ("0", "1", "2"). getString on a
	 * missing key throws, which skips every later step, including the lock at the end. Each
	 * setChecked here fires CheckedChange, which clears text fields, so the texts are set only
	 * after the matching check.
	 */
	private void initData(JSONObject jo){
		try{
            String leaveid = jo.getString("LEAVEID");
            String reason = jo.getString("LREASON");
            String creator = jo.getString("CREATOR");
            if (reason.equals("0")) { // 事假
                this.rbThing.setChecked(true);
                this.llSick.setVisibility(View.GONE);
                this.returnReason = "因事";
            } else if (reason.equals("1")) { // 病假
                this.rbSick.setChecked(true);
                this.llSick.setVisibility(View.VISIBLE);
                this.returnReason = "因病";
                String isdoctor = jo.getString("ISDOCTOR");
                String result = jo.getString("RESULT");
                String hospital = jo.getString("HOSPITAL");
                String dealmethod = jo.getString("DEALMETHOD");
                if (isdoctor.equals("0")) { // 不需要看医生
                    this.rbIsDoctorNo.setChecked(true);
                    this.etResult.setEnabled(false);
                    this.etResult.setText("待诊");
                    this.llHospital.setVisibility(View.GONE);
                    this.etHospital.setText("");
                    this.rbDoctor.setEnabled(false);
                    this.rbHospital.setEnabled(false);
                    this.rbHome.setEnabled(true);
                    this.rbHome.setChecked(true);
                } else if (isdoctor.equals("1")) { // 需要看医生
                    this.rbIsDoctorYes.setChecked(true);
                    this.etResult.setEnabled(true);
                    // The diagnosis is set after rbIsDoctorYes is checked, because that check's
                    // listener has just cleared etResult.
                    this.etResult.setText(result);
                    this.llHospital.setVisibility(View.VISIBLE); //选择就医医院
                    this.etHospital.setText(hospital);
                    this.rbDoctor.setEnabled(true);
                    this.rbHospital.setEnabled(true);
                    this.rbHome.setEnabled(false);
                    if (dealmethod.equals("1")) { // 医嘱
                        this.rbDoctor.setChecked(true);
                    } else if (dealmethod.equals("2")) { // 留院
                        this.rbHospital.setChecked(true);
                    }
                }
                String isinfection = jo.getString("ISINFECTION");
                if (isinfection.equals("0")) { // 不是传染病
                    this.rbIsInfectionNo.setChecked(true);
                } else if (isinfection.equals("1")) { // 是传染病
                    this.rbIsInfectionYes.setChecked(true);
                }
            }
            // The symptom is set after the reason button is checked, because the listener for that
            // check clears etSymptom.
            String symptom = jo.getString("SYMPTOM");
            this.etSymptom.setText(symptom);
            String checkmethod = jo.getString("CHECKMETHOD");
            if (checkmethod.equals("0")) { // 当面询问
                this.rbParent.setChecked(true);
            } else if (checkmethod.equals("1")) { // 电话询问
                this.rbPhone.setChecked(true);
            }
            String lremark = jo.getString("LREMARK");
            this.et_stuleave_remark.setText(lremark);
            // The form is locked when the record was already saved (non-empty LEAVEID) by another
            // user, or when the mode is view-only. Hiding the right button removes the only path
            // to confirmAndFinish. Empty fields lose their hint so that disabled blanks show
            // nothing.
            if ((leaveid != null &&!leaveid.equals("") && !creator.equals(this.userinfo.getUserid())) || (mode != null && mode.equals("s"))) {
                this.rbThing.setEnabled(false);
                this.rbSick.setEnabled(false);
                this.etSymptom.setEnabled(false);
                if(symptom == null || symptom.equals("")){
                    this.etSymptom.setHint("");
                }
                if(lremark == null || lremark.equals("")){
                    this.et_stuleave_remark.setHint("");
                }
                this.rbIsDoctorYes.setEnabled(false);
                this.rbIsDoctorNo.setEnabled(false);
                this.etResult.setEnabled(false);
                this.etHospital.setEnabled(false);
                this.rbIsInfectionYes.setEnabled(false);
                this.rbIsInfectionNo.setEnabled(false);
                this.rbDoctor.setEnabled(false);
                this.rbHospital.setEnabled(false);
                this.rbHome.setEnabled(false);
                this.rbParent.setEnabled(false);
                this.rbPhone.setEnabled(false);
                this.et_stuleave_remark.setEnabled(false);
                this.title.hiddenRightButton();
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
	
	/**
	 * Fills the header from jo and then the form. A missing, JSON-null or empty LREASON triggers a
	 * service query with the parameters [STUDENTID, DATE]; any other value fills the form from jo
	 * directly.
	 */
	private void getLastLeave(){
		try{
            String date = this.jo.getString("DATE"); // 缺勤时间
            String name = this.jo.getString("STUDENTNAME"); // 学生姓名
            String sex = this.jo.getString("SEX");
            String age = this.jo.getString("AGE");
            this.tvDate.setText(date);
            this.tvName.setText(name);
            this.tvSex.setText(sex);
            this.tvAge.setText(age);
			String lreason = this.jo.isNull("LREASON") ? "" : this.jo.getString("LREASON");
			if(lreason == null || lreason.equals("")){
                String studentid = this.jo.getString("STUDENTID");
                JSONArray jaParams = new JSONArray();
                jaParams.put(studentid);
                jaParams.put(date);
                // The service row is only displayed, and the field jo is not replaced, because the
                // inner jo shadows it. confirmAndFinish therefore writes into the record that was
                // passed in. A null or empty result leaves the form at its defaults.
                new AsyncTaskUtils(){
                    @Override
                    public void getResult(JSONArray result) {
                        try{
                            if(result != null && result.length() > 0){
                                JSONObject jo = result.getJSONObject(0);
                                AbsentActivity.this.initData(jo);
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                }.execute("com.telnorix.teacher.Attendance.SelectLeaveService", jaParams.toString());
            } else{
                AbsentActivity.this.initData(this.jo);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

}
