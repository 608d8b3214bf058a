/*
 * Shows one video's detail screen built from the intent's path, title and content extras. onCreate
 * shows a loading dialog, reads the extras, binds the views and starts VideoPlayer on the server
 * host plus the given path. visibleAsync waits about a second, then reveals the detail area and
 * closes the dialog. setGone and setVisible, the VideoChangeInterface callbacks, hide or restore
 * the title bar, side spacers and background. Back first returns from landscape before leaving.
 */
package com.telnorix.risk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.widget.CustomProgressDialog;
import com.telnorix.risk.widget.videoplay.VideoChangeInterface;
import com.telnorix.risk.widget.videoplay.VideoPlayer;

/**
 * 视频 小游戏 详细
 * 
 */
public class VideoGameDetailActivity extends Activity implements VideoChangeInterface {

	private LinearLayout linearLayout_title;// 标题
	private LinearLayout ll_videodetail;
	private ImageView iv_video_back;
	private ImageView iv_video_share;
	private LinearLayout mLinearLayoutVideoDetail;//用于调整无标题下背景色

	private TextView tv_game_title_d;
	private TextView tv_playcount_d;// 播放次数
	private TextView tv_gamecontent_d;

	private CustomProgressDialog mCustomProgressDialog;

	private VideoPlayer videoPlayer;

	private String vpath_param;// 视频路径
	private String vtitle_param;// 标题
	private String vcontent_param;// 内容
	private String vpubdate_param;// 上下架时间跨度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.videogame_detail);

		// Shown before any view is bound and closed only by visibleAsync.
		mCustomProgressDialog = new CustomProgressDialog(this, getString(R.string.loading));
		mCustomProgressDialog.show();

		// Extras must be read first, because loadData sets the texts and the video address from
		// them.
		this.getIntentParams();

		this.getControls();
		this.setControlsListener();
		this.loadData();

	}

	private void getIntentParams() {
		if (this.getIntent() != null) {
			// A missing extra stays null.
			vpath_param = this.getIntent().getStringExtra("path");
			vtitle_param = this.getIntent().getStringExtra("title");
			vcontent_param = this.getIntent().getStringExtra("content");
			vpubdate_param = this.getIntent().getStringExtra("pubdate");
		}
	}

	private void getControls() {
		linearLayout_title = (LinearLayout) this.findViewById(R.id.ll_common_head);
		ll_videodetail = (LinearLayout) this.findViewById(R.id.ll_videodetail);
		iv_video_back = (ImageView) this.findViewById(R.id.iv_common_back);
		iv_video_share = (ImageView) this.findViewById(R.id.iv_common_share);
		// The shared header's action text and share icon are hidden, and the play count too,
		// leaving the fixed title.
		TextView action=(TextView) this.findViewById(R.id.tv_common_action);
		action.setVisibility(View.GONE);
		iv_video_share.setVisibility(View.GONE);

		tv_game_title_d = (TextView) this.findViewById(R.id.tv_game_name_d);
		tv_playcount_d = (TextView) this.findViewById(R.id.tv_playcount_d);
		tv_gamecontent_d = (TextView) this.findViewById(R.id.tv_gamecontent_d);
		mLinearLayoutVideoDetail=(LinearLayout) this.findViewById(R.id.videogamedetail);
		
		TextView tv_title=(TextView) this.findViewById(R.id.tv_common_title);
		tv_title.setText("亲子乐园");
		tv_playcount_d.setVisibility(View.GONE);
	}
	
	private void setControlsListener() {
		iv_video_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The share listener does nothing; the icon is already hidden in getControls.
		iv_video_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void loadData() {
		tv_game_title_d.setText(vtitle_param);
		tv_gamecontent_d.setText(vcontent_param);

		loadVideo();// 加载视频
	}

	@SuppressLint("NewApi")
	private void loadVideo() {
		SurfaceView surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView1_vd);
		ImageView imageView = (ImageView) this.findViewById(R.id.ImageView_vd);
		LinearLayout linearLayout_firstFrameLayout = (LinearLayout) this
				.findViewById(R.id.LinearLayout_firstFrame_vd);

		ImageView btnPlayUrl = (ImageView) this.findViewById(R.id.btnPlayUrl_vd);
		ImageView btnFull = (ImageView) this.findViewById(R.id.btnFull_vd);

		SeekBar skbProgress = (SeekBar) this.findViewById(R.id.skbProgress_vd);

		LinearLayout buttonLinearLayout;
		buttonLinearLayout = (LinearLayout) this
				.findViewById(R.id.buttonLinearLayout_vd);

		TextView textView = (TextView) this.findViewById(R.id.tv_msg_vd);

		LinearLayout buyLinearLayout;
		buyLinearLayout = (LinearLayout) this
				.findViewById(R.id.BuyLinearLayout_vd);

		LinearLayout surfaceViewLinearLayout;
		surfaceViewLinearLayout = (LinearLayout) this
				.findViewById(R.id.surfaceViewLinearLayout_vd);

		LinearLayout linearLayout_detail = (LinearLayout) this.findViewById(R.id.ll_videocontent_vd);

		// 初始化播放器

		videoPlayer = new VideoPlayer(this, this.getBaseContext(), true, false, this,
				16);
		// All playback views found above are handed to the player in one call.
		videoPlayer.setControls(surfaceView, imageView,
				linearLayout_firstFrameLayout, btnPlayUrl, btnFull,
				skbProgress, buttonLinearLayout, textView, buyLinearLayout,
				surfaceViewLinearLayout, linearLayout_detail);
		videoPlayer.start("http://admin.riskportal.example"+vpath_param);

		// Reveals the detail area after a fixed delay rather than waiting on the player.
		new visibleAsync().execute();
	}

	@Override
	public void onBackPressed() {
		// In landscape, back only returns to portrait; otherwise playback is stopped if running
		// and the activity closes.
		if (videoPlayer.getIsLandscape()) {
			videoPlayer.setPortrait();
		} else {
			if (videoPlayer.mediaPlayer.isPlaying()) {
				videoPlayer.stop();
			}
			finish();
		}
	}

	@Override
	public void setGone() {
		View v_left = findViewById(R.id.v_videoleft8);
		View v_right = findViewById(R.id.v_videoright8);
		v_left.setVisibility(View.GONE);
		v_right.setVisibility(View.GONE);	
		linearLayout_title.setVisibility(View.GONE);
		
		//调整无标题栏背景色
		mLinearLayoutVideoDetail.setBackgroundResource(R.color.black);
	}

	@Override
	public void setVisible() {
		View v_left = findViewById(R.id.v_videoleft8);
		View v_right = findViewById(R.id.v_videoright8);
		v_left.setVisibility(View.VISIBLE);
		v_right.setVisibility(View.VISIBLE);	
		linearLayout_title.setVisibility(View.VISIBLE);
		
		//调整无标题栏背景色
		mLinearLayoutVideoDetail.setBackgroundResource(R.color.gray_background);
	}
	
	
	/**
	 * The one-second sleep runs off the UI thread, and onPostExecute then runs on it, where views
	 * may be changed. An interrupted sleep only shortens the wait.
	 */
	public class visibleAsync extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			try { 
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "1";
			
		}
		
		 @Override
		protected void onPostExecute(String result) {
			 ll_videodetail.setVisibility(View.VISIBLE);
			 mCustomProgressDialog.dismiss();
		}
	}
}
