/*
 * Shows the details of one hidden-danger record: the launching Intent supplies the time, title,
 * finder, type, reason and up to three finding photos, and a HiddenHttpKit request keyed by the
 * gid extra fills in the rectification data. onCreate reads the extras and binds views, whose
 * visibility depends on the htype value; then it shows the finding photos and starts the request.
 * On success the callback parses the reply into fields, then setControlValue copies them into
 * views and loads the rectification thumbnails. Tapping any photo opens MyAlbumActivity at that
 * photo's index within its own set.
 */
package com.telnorix.risk.activity.hiddendanger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.view.DynamicHeightImageView;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.activity.community.MyAlbumActivity;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiddenRectifiedActivity extends BaseActivity {
	private TitleView title;
	private TextView mTxtTime;
	private TextView mTxtTitle;
	private TextView mTxtRectifyType,mTxtHtype,mLableRectifer;
	/**
	 * Fixed three slots each for finding and rectification photos; image loops index into these,
	 * and each slot's click handler passes its slot index to the album.
	 */
	private ImageView[] mImgHidden = new ImageView[3];
	private ImageView[] mImgRectify = new ImageView[3];
	private TextView mTxtUHiddenTime;
	private TextView mTxtRectifer;
	private TextView mTxtRectifyTime;
	private TextView mTxtRectifyRecoder;
	private String mTime;
	private String mTitle;
	private String mReason;
	/**
	 * Parsed from the htype extra: 4 and 0 each hide parts of the layout and change what
	 * setControlValue shows, while any other value shows every section.
	 */
	private int  mHtype;
	private TextView mTxtUserName;
	private String[] mStrHiddenImg;
	private String[] mStrRectifyImg;
	private String mIdentifyTime;
	private String mRectifier;
	private String mRectifyTime;
	private String mRectifyRecoder;
	private String mRectifyType;
	private String mHtid;
	private String mHid;
	private String mGid;
	private String mUserName;
	private HiddenHttpKit mHiddenHttpkit;
	private UserInfo mUserInfo = null;
	private LinearLayout ll_rectifer;
	private LinearLayout mLLRectify;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hiddendanger_rectified);
		intent = getIntent();
		mTime = intent.getStringExtra("time");
		mTitle = intent.getStringExtra("title");
		mStrHiddenImg = intent.getStringArrayExtra("hiddenimgs");
		mHid = intent.getStringExtra("hid");
		mGid = intent.getStringExtra("gid");
		mUserName = intent.getStringExtra("username");
		// The type is read before initView because initView uses it to choose which sections to
		// hide.
		mHtype = Integer.valueOf(intent.getStringExtra("htype"));//htype=4 表示排查去除隐患
		mReason = intent.getStringExtra("reason");
		initView();
		initTitle();
		
		mUserInfo = new UserInfo(this);
		mHiddenHttpkit = new HiddenHttpKit(mUserInfo);
		// The listener is set before the request starts on the last line of onCreate, so a reply
		// cannot arrive with no callback set.
		mHiddenHttpkit.setOnListenerHiddenHttpCallback(new HiddenHttpKit.hiddenHttpCallBack(){

			@Override
			public void hiddenHttpSucc(JSONArray jsonArray) {
				// Parsing runs before setControlValue, which only reads the fields parserNetData
				// fills.
				parserNetData(jsonArray);
				setControlValue();
			}

			@Override
			public void hiddenHttpFail(int errcode) {
				
			}
			
		});
		
		mTxtTime.setText(mTime);
		mTxtTitle.setText(mTitle);
		loadHiddenImage();
		mHiddenHttpkit.getRectifyDatasFromNet(mGid);
	}
	
	private void initView() {
		title = (TitleView) findViewById(R.id.rectifed_title);
		mTxtTime = (TextView) findViewById(R.id.txtime);
		mTxtTitle = (TextView)findViewById(R.id.txtitle);
		mTxtRectifyType = (TextView)findViewById(R.id.txtrectifertype);
		mImgHidden[0] = (DynamicHeightImageView) findViewById(R.id.img1);
		mImgHidden[1] = (DynamicHeightImageView) findViewById(R.id.img2);
		mImgHidden[2] = (DynamicHeightImageView) findViewById(R.id.img3);
		ll_rectifer=(LinearLayout) findViewById(R.id.ll_rectifer);
		mImgHidden[0].setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				openHiddenAlbum(0);
			}});
		mImgHidden[1].setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				openHiddenAlbum(1);
			}});
		mImgHidden[2].setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				openHiddenAlbum(2);
			}});
		mTxtUHiddenTime = (TextView) findViewById(R.id.txtrectifertime);
		mTxtRectifer = (TextView) findViewById(R.id.txtrectifer);
		mTxtRectifyTime = (TextView) findViewById(R.id.txtrectifytime);
		mTxtRectifyRecoder = (TextView) findViewById(R.id.txtrectiferRecoder);
		mTxtUserName = (TextView) findViewById(R.id.txtfindman);
		mImgRectify[0] = (DynamicHeightImageView) findViewById(R.id.rectified_img1);
		mImgRectify[1] = (DynamicHeightImageView) findViewById(R.id.rectified_img2);
		mImgRectify[2] = (DynamicHeightImageView) findViewById(R.id.rectified_img3);
		mImgRectify[0].setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				openRectifyAlbum(0);
			}});
		mImgRectify[1].setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				openRectifyAlbum(1);
			}});
		mImgRectify[2].setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				openRectifyAlbum(2);
			}});
		mLLRectify = (LinearLayout) findViewById(R.id.ll_rectify);
		mTxtHtype = (TextView) findViewById(R.id.txthtype);
		mLableRectifer = (TextView) findViewById(R.id.lablerectifer);
		// For htype 4 the rectification photo row and the rectifier name and label are hidden, and
		// the type label switches to a reason string; for htype 0 only the photo row is hidden.
		if(mHtype==4)
		{
			mLLRectify.setVisibility(View.GONE);
			mTxtRectifer.setVisibility(View.GONE);
			mLableRectifer.setVisibility(View.GONE);
			mTxtHtype.setText(getString(R.string.hiddenrectify_unhidereason2));
		}else if(mHtype == 0)
		{
			mLLRectify.setVisibility(View.GONE);
		}
	}
	
	private void initTitle() {
		title.setTitle("隐患详情");
		// The icon is decoded here only to pass its pixel width and height to setLeftButton.
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.title_back);
		Drawable icon = getResources().getDrawable(R.drawable.title_back);
		title.setLeftButton("", mBitmap.getWidth(),
				mBitmap.getHeight(), icon, new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});
		title.setRightButtonBackgroundColor(getResources().getColor(R.color.bgcolor));
	}
	
	private void loadHiddenImage() {
		int defaultPhoto = R.drawable.pic;
		// The placeholder drawable shows while loading, for an empty URI and on failure; RGB_565
		// uses two bytes per pixel, half of ARGB_8888, at the cost of alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultPhoto).showImageForEmptyUri(defaultPhoto)
				.showImageOnFail(defaultPhoto).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// A null array and an empty array both hide all three slots; otherwise a slot is made
		// visible for each URL.
		if(mStrHiddenImg!=null){
			if(mStrHiddenImg.length == 0){
				mImgHidden[0].setVisibility(View.GONE);
				mImgHidden[1].setVisibility(View.GONE);
				mImgHidden[2].setVisibility(View.GONE);
			}
			for(int i = 0;i < mStrHiddenImg.length;i++){
				mImgHidden[i].setVisibility(View.VISIBLE);
				try{
					ImageLoader.getInstance().displayImage(mStrHiddenImg[i], mImgHidden[i], options);
				}catch(Exception e){
					mImgHidden[i].setVisibility(View.GONE);
					e.printStackTrace();
				}
			}
		}else{
			mImgHidden[0].setVisibility(View.GONE);
			mImgHidden[1].setVisibility(View.GONE);
			mImgHidden[2].setVisibility(View.GONE);
		}
	
	}
	private void loadRectifyImage() {
		int defaultPhoto = R.drawable.pic;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultPhoto).showImageForEmptyUri(defaultPhoto)
				.showImageOnFail(defaultPhoto).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		if(mStrRectifyImg!=null){
			if(mStrRectifyImg.length == 0){
				mImgRectify[0].setVisibility(View.GONE);
				mImgRectify[1].setVisibility(View.GONE);
				mImgRectify[2].setVisibility(View.GONE);
			}
			// Only as many images as there are slots are shown.
			for(int i = 0;i < mStrRectifyImg.length && i < mImgRectify.length;i++){
				mImgRectify[i].setVisibility(View.VISIBLE);
				try{
					// The thumbnail URL, not the full one, is shown here; the album opened from
					// these slots gets the full URLs.
					ImageLoader.getInstance().displayImage(getThumnail(mStrRectifyImg[i]), mImgRectify[i], options);
				}catch(IllegalStateException e){
					mImgRectify[i].setVisibility(View.GONE);
					e.printStackTrace();
				}catch(IllegalArgumentException e){
					mImgRectify[i].setVisibility(View.GONE);
					e.printStackTrace();
				}
			}
		}else{
			mImgRectify[0].setVisibility(View.GONE);
			mImgRectify[1].setVisibility(View.GONE);
			mImgRectify[2].setVisibility(View.GONE);
		}
	
	}
	public void parserNetData(JSONArray jsonArray){
		// A null or empty reply hides the rectifier row and the rectification photo row, and all
		// the text fields stay null.
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Every element overwrites the same fields, so with several elements the last
					// one's values are shown; optString yields an empty string for a missing key.
					mRectifyRecoder = jsonObject.optString("GRECORD");
					mRectifier = jsonObject.optString("RESPONUSERNAME");
					mRectifyTime = jsonObject.optString("GDATETIME");
					mIdentifyTime = jsonObject.optString("IDENDATETIME");
					mRectifyType = jsonObject.optString("HTNAME");
					JSONArray entityArray = jsonObject.optJSONArray("GIDFILES");
					// When an element has no GIDFILES array, the photo list from an earlier
					// element, or null, is kept.
					if (entityArray != null) {
						// The array is sized from GIDFILES; loadRectifyImage() shows the first
						// three in the three-slot view array.
						mStrRectifyImg = new String[entityArray.length()];
						for (int j = 0; j < entityArray.length(); j++) {
							JSONObject entity = entityArray.getJSONObject(j);
							mStrRectifyImg[j] = "http://admin.hazard-portal.example"+entity.optString("RIDFILEPATH");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			ll_rectifer.setVisibility(View.GONE);
			mLLRectify.setVisibility(View.GONE);
		}
	}
	/**
	 * Runs after parserNetData on a successful reply; the finder name comes from the Intent, the
	 * other values from the parsed fields.
	 */
	public void setControlValue(){
		mTxtUserName.setText(mUserName);
		mTxtUHiddenTime.setText(mIdentifyTime);
		if(mHtype==4){//htype=4 表示排查去除隐患
			mTxtUHiddenTime.setText(mIdentifyTime);
			// For htype 4 the type view shows the reason from the Intent instead of the parsed
			// HTNAME, and no rectification photos are loaded.
			mTxtRectifyType.setText(mReason);
		}else{
			mTxtRectifer.setText(mRectifier);
			mTxtRectifyTime.setText(mRectifyTime);
			mTxtRectifyRecoder.setText(mRectifyRecoder);
			mTxtRectifyType.setText(mRectifyType);
			loadRectifyImage();
		}
	}
	/**
	 * Inserts "_thumb" before the last four characters, which assumes a four-character extension
	 * with its dot: "/up/a1.jpg" becomes "/up/a1_thumb.jpg". A path shorter than four characters
	 * makes substring throw.
	 */
	public String getThumnail(String filepath) {
		String name = filepath.substring(0, filepath.length() - 4);// 去掉后四位
		String extension = filepath.substring(filepath.length() - 4);// 后四位
		name = name + "_thumb";
		return name + extension;
	}
	/**
	 * The album gets the whole URL array plus the tapped slot index, so it can open at that photo
	 * and page through the others.
	 */
	private void openHiddenAlbum(int position){
		Bundle bundle = new Bundle();
		bundle.putStringArray("pic", mStrHiddenImg);
		bundle.putInt("position", position);
		openActivity(MyAlbumActivity.class, bundle);
	}	
	private void openRectifyAlbum(int position){
		Bundle bundle = new Bundle();
		// If no rectification photos were parsed this array is null, and that null is what the
		// album receives.
		bundle.putStringArray("pic", mStrRectifyImg);
		bundle.putInt("position", position);
		openActivity(MyAlbumActivity.class, bundle);
	}
}
