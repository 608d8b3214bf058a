/*
 * Screen for recording how a reported hazard was rectified. It shows the hazard's time, title and
 * up to three photos passed in the launch intent, then asks HiddenHttpKit for the rectification
 * record by gid and fills the labels when that call succeeds. The user writes a note and attaches
 * up to three photos. Each photo is cropped through PhotoUtils, added to PublishImageAdapter and
 * uploaded at once as Base64, and the upload result changes that item's state. Submitting needs a
 * non-blank note and every photo marked uploaded; it then sends the note with one path record per
 * photo, returns result 900 with the hid and closes.
 */
package com.telnorix.risk.activity.hiddendanger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.http.utils.FileUtils;
import com.bravotix.android.common.util.Base64;
import com.bravotix.android.common.view.DynamicHeightImageView;
import com.bravotix.android.common.view.HorizontalListView;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.activity.community.MyAlbumActivity;
import com.telnorix.risk.adapters.hiddendanger.PublishImageAdapter;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.model.FileHelper;
import com.telnorix.risk.model.hiddendanger.hiddenRectifyModel;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.PhotoUtils;
import com.telnorix.risk.utils.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiddenRectifingActivity extends BaseActivity {

	/**
	 * Upload states kept in each FileHelper: 0 while the upload runs, 1 after the service confirms
	 * it, 2 when it fails. The submit handler requires 1 on every item.
	 */
	private static final int UPLOAD_POST = 0;
	private static final int UPLOAD_SUCC = 1;
	private static final int UPLOAD_FAILED = 2;

	/**
	 * Number of hazard photo slots in the layout. loadImage indexes these slots directly by URL
	 * position, so the hazard image array must not hold more URLs than this.
	 */
	private static final int DEFAULT_COUNT = 3;
	private Intent intent;
	private TextView mTxtHtype, mLableRectifer;
	private LinearLayout ll_rectifer;
	private HorizontalListView mImgListView;// 需要上传的零时图片展示列表
	/**
	 * Equal to Activity.RESULT_CANCELED (0), so onActivityResult ignores cancelled camera or
	 * gallery results.
	 */
	private static final int NONE = 0;
	/** 调用照相机返回图片文件 */
	private static final int PHOTOHRAPH = 11;
	/** 用来标识请求裁剪图片后的result */
	private static final int PHOTORESOULT = 31;
	/** 从相册选择文件 */
	private static final int PHOTOZOOM = 21;

	/**
	 * Issues the network requests; the callback set in onCreate passes its replies to
	 * parserNetData.
	 */
	private HiddenHttpKit mHiddenHttpkit;
	private TextView mTxtTime;
	private TextView mTxtTitle;
	private TextView mTxtRectifyType;
	private ImageView mImgHidden[] = new ImageView[DEFAULT_COUNT];
	private TextView mTxtUserName;
	private TextView mTxtUHiddenTime;
	private TextView mTxtRectifer;
	private EditText mEtContent;
	private TitleView title;
	private String mTime;
	private String mTitle;
	private String[] mStrHiddenImg;
	private String[] mStrRectifyImg;
	private String mUserName;
	private String mIdentifyTime;
	private String mRectifyTime;
	private String mRectifier;
	private String mRectifyType;
	private String mRectifyRecoder;// 整改记录
	private String mHid;// 隐患ID
	private String mHtid;
	private String mGid;
	private int mHtype;// 隐患类型
	private UserInfo mUserInfo = null;
	private PublishImageAdapter mPublishAdapter;
	private ImageView mImgAdd;
	private String mReason;// 驳回理由

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hiddendanger_rectifing);
		mUserInfo = new UserInfo(this);
		// initView must run before initTitle, because initTitle uses the title view that initView
		// looks up.
		initView();
		initTitle();
		mHiddenHttpkit = new HiddenHttpKit(mUserInfo);
		// The callback is registered before getRectifyDatasFromNet is called at the end of
		// onCreate, so the reply has a handler. On failure nothing is shown.
		mHiddenHttpkit
				.setOnListenerHiddenHttpCallback(new HiddenHttpKit.hiddenHttpCallBack() {

					@Override
					public void hiddenHttpSucc(JSONArray jsonArray) {
						// Parse first, so setControlValue reads the fields that were just filled.
						parserNetData(jsonArray);
						setControlValue();
					}

					@Override
					public void hiddenHttpFail(int errcode) {

					}
				});
		// The launch intent is kept because the submit handler reuses it as the result intent.
		intent = this.getIntent();
		mTime = intent.getStringExtra("time");
		mTitle = intent.getStringExtra("title");
		mStrHiddenImg = intent.getStringArrayExtra("hiddenimgs");
		mHid = intent.getStringExtra("hid");
		mGid = intent.getStringExtra("gid");
		mUserName = intent.getStringExtra("username");
		mTxtTime.setText(mTime);
		mTxtTitle.setText(mTitle);
		// loadImage reads mStrHiddenImg, so the hiddenimgs extra must be read before this call and
		// must be present.
		loadImage();
		mHiddenHttpkit.getRectifyDatasFromNet(mGid);
	}

	private void initView() {
		title = (TitleView) findViewById(R.id.rectifing_title);
		mTxtTime = (TextView) findViewById(R.id.txtime);
		mTxtTitle = (TextView) findViewById(R.id.txtitle);
		mTxtRectifyType = (TextView) findViewById(R.id.txtrectifertype);
		// The three hazard thumbnails; tapping one opens the album at that index.
		mImgHidden[0] = (DynamicHeightImageView) findViewById(R.id.img1);
		mImgHidden[1] = (DynamicHeightImageView) findViewById(R.id.img2);
		mImgHidden[2] = (DynamicHeightImageView) findViewById(R.id.img3);
		ll_rectifer = (LinearLayout) findViewById(R.id.ll_rectifer);
		mImgHidden[0].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAlbum(0);
			}
		});
		mImgHidden[1].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAlbum(1);
			}
		});
		mImgHidden[2].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAlbum(2);
			}
		});
		mTxtUHiddenTime = (TextView) findViewById(R.id.txtrectifertime);
		mTxtRectifer = (TextView) findViewById(R.id.txtrectifer);
		mTxtUserName = (TextView) findViewById(R.id.txtfindman);
		mEtContent = (EditText) findViewById(R.id.etcontent);
		// 获取照片附件用imageview
		mImgAdd = (ImageView) findViewById(R.id.iv_add);
		mTxtHtype = (TextView) findViewById(R.id.txthtype);
		mLableRectifer = (TextView) findViewById(R.id.lablerectifer);
		// 隐患提交需上传的图片列表
		mImgListView = (HorizontalListView) findViewById(R.id.list_rectifing_pic);
		mImgAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoUtils.doPickPhotoAction(HiddenRectifingActivity.this);
			}
		});
		mPublishAdapter = new PublishImageAdapter(HiddenRectifingActivity.this);
		mImgListView.setAdapter(mPublishAdapter);

		// Restores the add button and recomputes the strip width whenever the adapter reports a
		// click while it holds fewer than three photos.
		mPublishAdapter.setBtnClickListener(new PublishImageAdapter.BtnClickListener() {

			@Override
			public void click() {
				if (mPublishAdapter.getCount() < 3) {
					mImgAdd.setVisibility(View.VISIBLE);
					setListViewWidthBasedOnChildren(mImgListView);
				}
			}
		});
	}

	@Override
	protected void retryLoading() {

	}

	/**
	 * 解析网络请求到的数据
	 * 
	 * @param jsonArray
	 */
	public void parserNetData(JSONArray jsonArray) {
		JSONObject jsonObject;
		// Every object overwrites the same fields, so with several records the last one wins. The
		// image list is replaced only when that record carries GIDFILES. An empty or null reply
		// hides the rectifier section instead.
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					jsonObject = jsonArray.getJSONObject(i);
					mRectifyRecoder = jsonObject.optString("GRECORD");
					mRectifier = jsonObject.optString("RESPONUSERNAME");
					mRectifyTime = jsonObject.optString("GDATETIME");
					mIdentifyTime = jsonObject.optString("IDENDATETIME");
					mRectifyType = jsonObject.optString("HTNAME");
					JSONArray entityArray = jsonObject
							.optJSONArray("GIDFILES");
					if (entityArray != null) {
						mStrRectifyImg = new String[entityArray.length()];
						for (int j = 0; j < entityArray.length(); j++) {
							JSONObject entity = entityArray.getJSONObject(j);
							// Each server file path gets a fixed host prefix to form a full image
							// URL.
							mStrRectifyImg[j] = "http://host.example"
									+ entity.optString("RIDFILEPATH");
						}
					}
				} catch (JSONException e) {
					// A malformed record is skipped, and the loop continues with the next one.
					e.printStackTrace();
				}
			}
		} else {
			ll_rectifer.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置网络数据绑定在控件上
	 */
	public void setControlValue() {
		mTxtUserName.setText(mUserName);
		mTxtUHiddenTime.setText(mIdentifyTime);
		// Type 4 marks a rejected record. In that case the type field shows the rejection reason
		// instead of the hazard type name, and the rectifier label is left unset.
		if (mHtype == 4) {// 被驳回
			mTxtUHiddenTime.setText(mIdentifyTime);
			mTxtRectifyType.setText(mReason);
		} else {// 被同意
			mTxtRectifer.setText(mRectifier);
			mTxtRectifyType.setText(mRectifyType);
		}
	}

	/**
	 * 设置水平推送的listview的长度
	 * 
	 * @param listView
	 */
	private void setListViewWidthBasedOnChildren(HorizontalListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter there is nothing to measure, and the width stays unchanged.
		if (listAdapter == null) {
			// pre-condition
			return;

		}
		int totalWidth = 0;
		// measure(0, 0) passes UNSPECIFIED specs, so each freshly built item reports the width it
		// wants. For example, three 80 px items give a list width of 240 px, so the horizontal
		// list wraps exactly its photos.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalWidth += listItem.getMeasuredWidth();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.width = totalWidth;
		listView.setLayoutParams(params);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		title.setTitle(R.string.homeWorld_hiddentroubleRectify);

		// The bitmap is decoded only so the back button can be sized from the image's own width
		// and height.
		Bitmap backImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.title_back);

		Drawable d = getResources().getDrawable(R.drawable.title_back);

		title.setLeftButton("", backImg.getWidth(), backImg.getHeight(), d,
				new TitleView.OnLeftButtonClickListener() {

					@Override
					public void onClick(View button) {
						finish();
					}
				});
		title.setRightButton(R.string.deleteclass_btnOK, 0, 0, null,
				new TitleView.OnRightButtonClickListener() {

					@Override
					public void onClick(View button) {
						// 保存提交隐患
						String record = mEtContent.getText().toString();
						// Whitespace-only notes are rejected as well as empty ones.
						if (!"".equals(record) && record.trim().length() != 0) {
							ArrayList<hiddenRectifyModel> rids = new ArrayList<hiddenRectifyModel>();
							hiddenRectifyModel rc;
							for (FileHelper entry : mPublishAdapter.getList()) {
								rc = new hiddenRectifyModel();
								// Any photo still uploading (0) or failed (2) blocks the whole
								// submit, and nothing is sent.
								if (entry.getUploadState() != UPLOAD_SUCC) {
									showToast("有图片上传失败或正在上传，请稍后");
									return;
								} else {
									// 将生成的待提交图片的名称去掉后缀作为rid
									rc.rid = entry.getId().substring(
											0,
											entry.getId().length() - 4);
									// The id is the file name, so dropping four characters removes
									// an extension such as .jpg. For example, abc.jpg gives rid
									// abc and, with / as separator, rpath
									// /files/SAFE_RECTRESOURCES/abc/rpath/abc.jpg. That is the
									// folder addPic uploaded into, plus the file name.
									rc.rpath = File.separator
											+ "files"
											+ File.separator
											+ "SAFE_RECTRESOURCES"
											+ File.separator
											+ rc.rid
											+ File.separator
											+ "rpath"
											+ File.separator
											+ entry.getFile().getName();
									rc.rfilename = entry.getFile().getName();
									rids.add(rc);
								}
							}
							// Result 900 with the hid is set and the screen closes right after
							// this call returns, without waiting for any callback.
							mHiddenHttpkit.SendHiddenRectify(mHid, mGid,
									record, rids);
							intent.putExtra("hid", mHid);
							setResult(900, intent);
							finish();
						} else {
							showToast(R.string.hiddenrectify_rectifyRecoder);
						}
					}
				});
		title.setRightButtonBackgroundColor(getResources().getColor(
				R.color.bgcolor));
	}

	/**
	 * 加载隐患图片
	 */
	private void loadImage() {
		int defaultPhoto = R.drawable.pic;
		// The placeholder is shown while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk, EXIF orientation is applied, and RGB_565 uses two bytes
		// per pixel instead of four.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultPhoto)
				.showImageForEmptyUri(defaultPhoto)
				.showImageOnFail(defaultPhoto).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// With no URLs, all three slots are hidden. Otherwise each URL shows in the slot of the
		// same index, and unused slots keep their layout visibility.
		if (mStrHiddenImg.length == 0) {
			mImgHidden[0].setVisibility(View.GONE);
			mImgHidden[1].setVisibility(View.GONE);
			mImgHidden[2].setVisibility(View.GONE);
		}
		for (int i = 0; i < mStrHiddenImg.length; i++) {
			mImgHidden[i].setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mStrHiddenImg[i],
					mImgHidden[i], options);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE)
			return;
		// For a camera result the picture is read from this fixed cache file, so the path is
		// simply its absolute path.
		File tempFile = FileUtils.getSaveFile(
				FileUtils.getSavePath("beian/cache"), "temp");
		String path = null;
		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// Without external storage the path stays null, and addPic receives null.
			if (FileUtils.checkSDcard()) {
				path = tempFile.getAbsolutePath();
			} else {
				showToast("未找到存储卡，无法存储照片！");
			}
		}
		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			// Gallery results come back as a content URI, which is resolved here to a file.
			path = FileUtils.uri2File(HiddenRectifingActivity.this,
					data.getData()).getAbsolutePath();
		}

		addPic(path);

		try {// 删除临时图片
			// The temp file is removed after addPic has run; the list keeps the File that
			// startPhotoZoom returned.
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
		File file = PhotoUtils.startPhotoZoom(path);
		// A null crop result is reported as low memory, and nothing is added.
		if (file != null) {
			FileHelper fileHelper = new FileHelper();
			fileHelper.setId(file.getName());
			fileHelper.setFile(file);
			// The item starts in the uploading state until upload's callback updates it by file
			// name.
			fileHelper.setUploadState(UPLOAD_POST);
			mPublishAdapter.addItem(fileHelper);
			setListViewWidthBasedOnChildren(mImgListView);
			// 将上传路径及文件名去掉后四位，刚好去掉图片的后缀.pnb.img.jpg
			String filepath = "SAFE_RECTRESOURCES" + File.separator
					+ fileHelper.getId().substring(0, fileHelper.getId().length() - 4)
					+ File.separator + "rpath";
			// The upload folder is SAFE_RECTRESOURCES/<name without its 4-character
			// extension>/rpath, which matches the rpath built on submit.
			upload(file,filepath);
			// The add button is hidden at three photos; the adapter listener shows it again when
			// there are fewer.
			if (mPublishAdapter.getCount() == 3) {
				mImgAdd.setVisibility(View.GONE);
			}
		} else {
			showToast("内存不足，请清理后重试");
		}
	}

	private void upload(final File file,String filePath) {
		// The request array is [folder path, file name, Base64 content], sent as a JSON string to
		// the named service.
		JSONArray array = new JSONArray();
		array.put(filePath);
		array.put(file.getName());
		array.put(tobase64(file));
		new AsyncTaskUtils(HiddenRectifingActivity.this, 2) {
			public void getResult(JSONArray array) {
				// Success only when the reply's first element is true; null or anything else marks
				// the item failed. The file name equals the FileHelper id set in addPic, which is
				// how updateItem finds the item.
				if (null != array && array.optBoolean(0)) {
					uploadSuccess(file.getName());
				} else {
					uploadFailed(file.getName());
				}
			};
		}.execute("com.telnorix.common.UploadTopicPicService",
				array.toString());
	}
	
	public String tobase64(File file) {
		// Reads the whole file into memory in 1 KB chunks and Base64-encodes it. On any exception
		// the empty string is returned.
		String uploadBuffer = "";
		try {
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];

			int count = 0;

			// read returns -1 at end of file, which ends the loop.
			while ((count = fis.read(buffer)) >= 0) {
				baos.write(buffer, 0, count);
			}

			uploadBuffer = Base64.encode(baos.toByteArray());

			fis.close();
			return uploadBuffer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uploadBuffer;
	}

	/**
	 * The id is the uploaded file's name.
	 */
	public void uploadSuccess(String id) {
		mPublishAdapter.updateItem(id, UPLOAD_SUCC);
	}

	public void uploadFailed(String id) {
		mPublishAdapter.updateItem(id, UPLOAD_FAILED);
	}

	/**
	 * 打开相册
	 * 
	 * @param position
	 */
	private void openAlbum(int position) {
		// The album receives every hazard image URL plus the tapped index, so it can open at that
		// picture.
		Bundle bundle = new Bundle();
		bundle.putStringArray("pic", mStrHiddenImg);
		bundle.putInt("position", position);
		openActivity(MyAlbumActivity.class, bundle);
	}

}
