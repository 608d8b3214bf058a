/*
 * Shows the signed-in user's name, id and avatar from UserInfo and lets them rename themselves or
 * replace the avatar. The OK button either sends the new name through TeacherInfoPresenter or
 * calls success directly, and the presenter reports back through the SubmitInterface callbacks.
 * Tapping the avatar starts photo picking via PhotoUtils. The camera result (11) and the gallery
 * result (21) both go to startPhotoZoom, whose crop result (31) hands a bitmap to the presenter.
 * userinfo must exist before initView and before presenter.setId, which both read it.
 */
package com.telnorix.risk.activity.personcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.http.utils.FileUtils;
import com.bravotix.android.common.view.customshapimageview.CircleImageView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.presenter.personcenter.SubmitInterface;
import com.telnorix.risk.presenter.personcenter.TeacherInfoPresenter;
import com.telnorix.risk.utils.PhotoUtils;
import com.telnorix.risk.utils.UserInfo;

import java.io.File;

public class TeacherInfoActivity extends BaseActivity implements SubmitInterface{
	
	private UserInfo userinfo;
	
	@ViewInject(R.id.et_parentphone) private TextView et_parentphone;
	@ViewInject(R.id.et_parentname) private EditText et_parentname;
	@ViewInject(R.id.btn_ok) private Button btnOk;
	@ViewInject(R.id.image_parent) private CircleImageView imageView_parent;
	
	private TeacherInfoPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_parentinfo,R.string.title_teacherinfo);
		showPage();
		// Created before initView and before the presenter because both read the stored user
		// values.
		userinfo = new UserInfo(this);
		initView();
		presenter = new TeacherInfoPresenter(TeacherInfoActivity.this);
		presenter.setId(userinfo.getPkey());
	}
	
	private void initView() {
		int photo;
		// A sex value of "1" picks one default drawable and anything else, null included, picks
		// the other; it is passed to the display options as the placeholder.
		if("1".equals(userinfo.getSex())){
			photo=R.drawable.nan;
		}else{
			photo=R.drawable.nv;
		}
		ImageLoader.getInstance().displayImage(userinfo.getPhotopath(), imageView_parent,PhotoUtils.initDisplayImageOptions(photo));
		et_parentname.setText(userinfo.getUsername());
		// The phone field is filled with the user id, the same value later sent as the id in
		// saveTeacherInfo.
		et_parentphone.setText(userinfo.getUserid());
	}

	@OnClick({R.id.image_parent,R.id.btn_ok})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.image_parent:
			PhotoUtils.doPickPhotoAction(TeacherInfoActivity.this);
			break;
		case R.id.btn_ok:
			//提交信息到服务器修改
			String teachername = et_parentname.getText().toString();
			// An unchanged name skips the server request but still calls success, so the toast,
			// the stored-name update and finish happen either way.
			if(!teachername.equals(userinfo.getUsername())){
				presenter.saveTeacherInfo(userinfo.getUserid(),et_parentname.getText().toString());
			}else{
				success(teachername);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result except a cancel is handled; the camera, gallery and crop branches are told
		// apart only by request code.
		if (resultCode != RESULT_CANCELED){
			// The camera result is read from this fixed temp file, and the crop branch deletes the
			// same file afterwards.
			File mCurrentPhotoFile = FileUtils.getSaveFile(FileUtils.getSavePath("beian/cache"), "temp");
			// 11: camera result
			if (requestCode == 11){
				if(FileUtils.checkSDcard()){
					startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
					mCurrentPhotoFile.getAbsolutePath();
				}else{
					showToast("未找到存储卡，无法存储照片！");
				}
			}
			// Gallery and crop results carry their payload in the Intent, so they need data; the
			// camera branch above does not.
			if (data != null) {
				// 21: picked from gallery
				if (requestCode == 21) {
					startPhotoZoom(data.getData());
					FileUtils.uri2File(TeacherInfoActivity.this, data.getData()).getAbsolutePath();
				}
				// 31: cropped image
				if (requestCode == 31) {
					if (data != null) {
						// The crop intent asks for return-data, so the cropped bitmap comes back
						// under the "data" extra.
						Bitmap photo = data.getParcelableExtra("data");
						presenter.startPhotoZoom(photo);
					}
					try {
						mCurrentPhotoFile.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void startPhotoZoom(Uri uri) {
		// Requests a 1:1 crop scaled to 200 by 200 and returned inline, and uses request code 31
		// so onActivityResult routes it to the presenter.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		this.startActivityForResult(intent, 31);
	}

	@Override
	public void success(String username) {
		showToast("修改成功");
		// Stores the new name locally so later screens reading UserInfo show it.
		userinfo.setUsername(username);
		finish();
	}

	@Override
	public void failed() {
		showToast("访问服务器失败，请您稍后再试。");
	}

	@Override
	public void illegalParameter() {
		showToast("请输入姓名");
	}

	@Override
	protected void retryLoading() {
	}

	@Override
	public void uploadSuccess(String filepath) {
		showToast("上传成功");
		ImageLoader.getInstance().displayImage("file://" + filepath, imageView_parent);
	}

	@Override
	public void uploadFailed() {
		showToast("上传失败");
	}

	@Override
	public void nicknameRepeat() {
		showToast("这个昵称已被注册");
	}

}
