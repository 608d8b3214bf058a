/*
 * Screen for reporting a new hazard with text and up to three photos. Each picked photo is cropped
 * and uploaded at once by PublishTopicPresenter. The presenter later calls back through the
 * PublishTopicInterface methods here to mark items uploaded or failed, and to report publish
 * success, failure, pending uploads or empty content. An optional crid extra, kept as source,
 * makes leaving the screen set result 100 with result=OK, and a successful publish also sets
 * CommonUtil.isPublishDanger.
 */
package com.telnorix.risk.activity.hiddendanger;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.bravotix.android.common.http.utils.FileUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.view.HorizontalListView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.hiddendanger.PublishImageAdapter;
import com.telnorix.risk.model.FileHelper;
import com.telnorix.risk.model.TopicType;
import com.telnorix.risk.presenter.community.PublishTopicInterface;
import com.telnorix.risk.presenter.community.PublishTopicPresenter;
import com.telnorix.risk.presenter.iml.AddAqbLisenter;
import com.telnorix.risk.utils.CommonUtil;
import com.telnorix.risk.utils.PhotoUtils;
import com.telnorix.risk.utils.UserInfo;

import java.io.File;
import java.util.List;

public class NewDangerActivity extends BaseActivity implements
		PublishTopicInterface, AddAqbLisenter {

	private PublishTopicPresenter presenter;
	private PublishImageAdapter adapter;
	private String source;

	@ViewInject(R.id.iv_add)
	private ImageView addPicIcon;
	@ViewInject(R.id.et_newtopic_content)
	private EditText et_contents;
	@ViewInject(R.id.list_newtopic_pic)
	private HorizontalListView imageListView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_newdanger,
				R.string.homeWorld_hiddentroublefound);
		// Injection must follow setContentViewItem so the annotated fields find their views, and
		// it must precede initView, which uses them.
		ViewUtils.inject(this);
		showPage();
		presenter = new PublishTopicPresenter(this);
		Bundle bundle=getIntent().getExtras();
		presenter.setId(new UserInfo(this).getOrgid(),
				new UserInfo(this).getPkey(),4);
		presenter.setAddAqbLisenter(this);
		if (null!=bundle) {
			// source stays null without extras, which turns off the result 100 handling in
			// setDangerPublish.
			source=bundle.getString("crid");
		}
		initView();
	}

	private void initView() {
		adapter = new PublishImageAdapter(NewDangerActivity.this);
		imageListView.setAdapter(adapter);
		adapter.setBtnClickListener(new PublishImageAdapter.BtnClickListener() {

			@Override
			public void click() {
				if (adapter.getCount() < 3) {
					addPicIcon.setVisibility(View.VISIBLE);
					setListViewWidthBasedOnChildren(imageListView);
				}
			}
		});
		rightBtnClick(R.drawable.sent, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The presenter gets the text, every attached photo and the source; its callbacks
				// decide what happens next.
				presenter.publish(et_contents.getText().toString(),
						adapter.getList(), source);
			}
		});
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				setDangerPublish(false);
			}
		});
	}

	/**
	 * 设置水平推送的listview的长度
	 * 
	 * @param listView
	 */
	private void setListViewWidthBasedOnChildren(HorizontalListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;

		}
		int totalWidth = 0;
		// Each item is measured unconstrained and the widths are summed, so the list is exactly as
		// wide as its photos.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalWidth += listItem.getMeasuredWidth();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.width = totalWidth;
		listView.setLayoutParams(params);
	}

	@OnClick({ R.id.iv_add })
	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			PhotoUtils.doPickPhotoAction(NewDangerActivity.this);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 11 and 21 are the camera and gallery codes, matching
		// HiddenRectifingActivity.
		if (resultCode == RESULT_CANCELED)
			return;
		File tempFile = FileUtils.getSaveFile(
				FileUtils.getSavePath("beian/cache"), "temp");
		String path = null;
		// 拍照
		if (requestCode == 11) {
			if (FileUtils.checkSDcard()) {
				path = tempFile.getAbsolutePath();
			} else {
				showToast("未找到存储卡，无法存储照片！");
			}
		}
		// 读取相册缩放图片
		if (requestCode == 21) {
			path = FileUtils.uri2File(NewDangerActivity.this, data.getData())
					.getAbsolutePath();
		}

		addPic(path);

		try {// 删除临时图片
			tempFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加图片
	 * 
	 * @param path
	 *            文件路径
	 */
	private void addPic(String path) {
		File file = presenter.startPhotoZoom(path);
		if (file != null) {
			FileHelper fileHelper = new FileHelper();
			fileHelper.setId(file.getName());
			fileHelper.setFile(file);
			// States 0, 1 and 2 mean uploading, uploaded and failed; uploadSuccess and
			// uploadFailed update them by file name.
			fileHelper.setUploadState(0);
			adapter.addItem(fileHelper);
			setListViewWidthBasedOnChildren(imageListView);

			presenter.upload(file);

			// Three photos is the limit; the adapter listener shows the add button again when
			// there are fewer.
			if (adapter.getCount() == 3) {
				addPicIcon.setVisibility(View.GONE);
			}
		} else {
			showToast("内存不足，请清理后重试");
		}
	}

	@Override
	public void publishSuccess() {
		showToast("发布成功");
		// setResult(RESULT_OK) below replaces the result 100 set by setDangerPublish, so only the
		// flag remains from that call.
		setDangerPublish(true);
		setResult(RESULT_OK);
		defaultFinish();
	}

	@Override
	public void publishFailed() {
		showToast("发布失败");
	}

	@Override
	public void uploadSuccess(String id) {
		adapter.updateItem(id, 1);
	}

	@Override
	public void uploadFailed(String id) {
		adapter.updateItem(id, 2);
	}

	@Override
	public void waitImageUpload() {
		showToast("图片上传失败或正在上传");
	}

	@Override
	public void pubContentNull() {
		showToast("请输入内容或发布图片");
	}

	@Override
	public void initList(List<TopicType> myTopicList) {

	}
	
	private void setDangerPublish(boolean isPublish) {
		// Only with a non-empty source. A publish also sets the shared flag, while result 100 is
		// set in both cases.
		if (null!=source&&!"".equals(source)) {
			if (isPublish) {
				CommonUtil.isPublishDanger=true;
			}
			Intent result = new Intent();
			result.putExtra("result", "OK");
			setResult(100, result);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key sets the result before the default handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setDangerPublish(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void aqb(int aqb) {
		CommonUtil.showAqbToast(this, aqb);
	}
	
}
