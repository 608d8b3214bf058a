/*
 * Plays a video from a URL in a SurfaceView, with a play/pause button, a full-screen toggle, a
 * seek bar, a time label and a purchase overlay that pauses playback at a fifth of the duration
 * for a player not marked bought. Views come either from the activity's default layout in the
 * constructor, or from setControls followed by start(url). surfaceCreated builds the single
 * MediaPlayer and loads a first-frame thumbnail on a worker thread. The first play() sets the data
 * source and prepares asynchronously, and onPrepared starts playback and derives the duration text
 * and the paid position. A 300 ms Timer posts to handlers that move the seek bar and hide idle
 * controls, while buffering callbacks refresh the time label and enforce the free limit.
 */
package com.telnorix.risk.widget.videoplay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.risk.R;
import com.telnorix.risk.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own buffering, prepared and surface callback: surfaceCreated registers it with the
 * player, and the constructor or start() registers it with the holder.
 */
public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		SurfaceHolder.Callback {
	/**
	 * Null until the first surface is created; the timer task and several methods check for that.
	 */
	public MediaPlayer mediaPlayer; // 媒体播放器
	private SurfaceHolder surfaceHolder; // SurfaceHolder

	private SurfaceView surfaceView; // SurfaceView
	private ImageView imageView;
	private LinearLayout linearLayout_firstFrameLayout; // 第一段中帧图片布局

	private ImageView btnPlayUrl, btnFull; // 开始播放 暂停播放 、全屏

	private SeekBar skbProgress; // 进度条

	

	private LinearLayout buttonLinearLayout;// 按钮父容器
	private TextView textView;
	private LinearLayout buyLinearLayout;

	private LinearLayout surfaceViewLinearLayout;
	private Timer mTimer = new Timer();
	
	/**
	 * Position in milliseconds where free playback stops, set in onPrepared from the duration; it
	 * stays 0 until then.
	 */
	private int buyNode = 0; // 开始收费播放的节点。 
	private double mideaPlayNode = 0.2;  //免费时长节点
	private boolean isBuy = false;

	/**
	 * Set when the free limit paused playback, so the next buffering update before buyNode can
	 * clear it.
	 */
	private boolean isEnd = false; // 是否播放已经结束
	private boolean isFull = false; // 是否是全屏状态
	private boolean isUseDefault = true; // 是否使用默认控制
	/**
	 * An empty string means no video yet; surfaceCreated then skips the thumbnail and playOneSeek
	 * does nothing.
	 */
	private String url = ""; // 视频网络路径
	/**
	 * Empty means the player has not been prepared: play() and replay() branch on it, onPrepared
	 * fills it and stop() clears it.
	 */
	private String videoDuration = "";// 视频总时长
	private int hideMill = 0; // 当前隐藏布局的计次
	/**
	 * With ticks every 300 ms, 20 ticks hide the controls about 6000 ms after the last touch.
	 */
	private int hideCount = 20;//隐藏布局前的计次   每300毫秒一次
	
	/**
	 * Overwritten in setVideoDefaultParams with the view's measured size; a width of 0 makes
	 * getVideoThumbnail pick its own default.
	 */
	private int _width = 320;//定初始大小   3：4
	private int _height = 0;//定初始大小  3：4
	/**
	 * Starts at 0, which matches neither constant, so the icon and the click handler treat it
	 * separately until the constructor or start() sets it to pause.
	 */
	private int STATUS = 0; // 状态 播放 暂停
	private int STATUS_PLAY = 1; // 状态 播放 
	private int STATUS_PAUSE = 2; // 状态 暂停
	
	private LinearLayout.LayoutParams mediaLayoutParams;// 保存原始  视频播放器大小
	private VideoChangeInterface changeInterface;//父类动态改变界面回调函数
	/**
	 * With isUseDefault false, nothing is looked up, bound or scheduled here; setControls and then
	 * start() must do that work before the player is used.
	 */
	public VideoPlayer(Activity activity, Context context, boolean isBuy,
			boolean isUseDefault,VideoChangeInterface videoChangeInterface,int margin_width) {
		this.activity = activity;
		this.context = context;
		this.isBuy = isBuy;
		this.changeInterface = videoChangeInterface;
		//使用默认布局
		if (isUseDefault) {
			this.getControls();
			// The task starts before any player exists and returns early on each tick while
			// mediaPlayer is null.
			this.mTimer.schedule(mTimerTask, 0, 300);
			buyNode = 0;
			surfaceHolder = surfaceView.getHolder(); // SurfaceHolder
			surfaceHolder.addCallback(this); // 为SurfaceView的Holder添加回调函数
			surfaceHolder
					.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.setFixedSize(surfaceView.getWidth(),
					surfaceView.getHeight());
			// 播放控制绑定事件
			this.setBuy(isBuy);
			// Comes after getControls because it resizes surfaceView, which is null until then.
			this.setVideoDefaultParams(margin_width);
			STATUS = STATUS_PAUSE;
			// 初始化播放器状态
			setPlayPauseImageSource();

		}

	}
	//设置默认大小：宽为屏幕宽减去左右边距，高为屏幕宽的 3/4
	private void setVideoDefaultParams(int margin_width){
		WindowManager wm = (WindowManager) (context
				.getSystemService(Context.WINDOW_SERVICE));
		
		@SuppressWarnings("deprecation")
		int width = wm.getDefaultDisplay().getWidth();
		@SuppressWarnings("deprecation")
		int height = wm.getDefaultDisplay().getHeight();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		// Example: a 1080 px wide screen with margin 40 gives 1040 px wide and 1080*3/4 = 810 px
		// high; the height uses the full width, not the reduced one.
		layoutParams.width = width-margin_width;
		layoutParams.height = width*3/4;
		surfaceView.setLayoutParams(layoutParams);
		// These params are kept so setPortrait can restore the window size after full screen.
		mediaLayoutParams = (LinearLayout.LayoutParams) surfaceView
				.getLayoutParams();
		//获取初始 大小
		_width = surfaceView.getWidth();
		_height = surfaceView.getHeight();
		
	}
	/**
	 * 获取默认布局中的控件
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void getControls() {
		surfaceView = (SurfaceView) activity
				.findViewById(R.id.surfaceView1);
		imageView = (ImageView) activity.findViewById(R.id.ImageView);
		linearLayout_firstFrameLayout = (LinearLayout) activity.findViewById(R.id.LinearLayout_firstFrame);
		btnPlayUrl = (ImageView) activity.findViewById(R.id.btnPlayUrl);
		btnFull = (ImageView) activity.findViewById(R.id.btnFull);
		skbProgress = (SeekBar) activity.findViewById(R.id.skbProgress);
		skbProgress.setAlpha(1f);
		// The seek bar stays disabled until the first play() enables it.
		skbProgress.setEnabled(false);
		buttonLinearLayout = (LinearLayout) activity.findViewById(R.id.buttonLinearLayout);
		buttonLinearLayout.setAlpha(0.7f);
		textView = (TextView) activity.findViewById(R.id.tv_msg);
		textView.setAlpha(1f);
		buyLinearLayout = (LinearLayout) activity.findViewById(R.id.BuyLinearLayout);
		buyLinearLayout.setAlpha(0.5f);
		surfaceViewLinearLayout = (LinearLayout) activity.findViewById(R.id.surfaceViewLinearLayout);
		linearLayout_detail = (LinearLayout) activity.findViewById(R.id.linearLayout_detail);

	}

	/**
	 * 准备方法
	 * 
	 * @param surfaceView
	 * @param imageView
	 * @param linearLayout_firstFrameLayout
	 * @param btnPlayUrl
	 * @param btnFull
	 * @param skbProgress
	 * @param buttonLinearLayout
	 * @param textView
	 * @param buyLinearLayout
	 * @param surfaceViewLinearLayout
	 * @param linearLayout_detail
	 */
	@SuppressLint("NewApi")
	public void setControls(SurfaceView surfaceView, ImageView imageView,LinearLayout linearLayout_firstFrameLayout,
			ImageView btnPlayUrl, ImageView btnFull, SeekBar skbProgress,
			LinearLayout buttonLinearLayout, TextView textView,
			LinearLayout buyLinearLayout,LinearLayout surfaceViewLinearLayout,LinearLayout linearLayout_detail) {
		// Takes the caller's views in place of the default layout; start() reads them, so this
		// must run first.
		this.surfaceView = surfaceView;
		this.imageView = imageView; 
		this.linearLayout_firstFrameLayout = linearLayout_firstFrameLayout;
		this.btnPlayUrl = btnPlayUrl;
		this.btnFull = btnFull;
		this.skbProgress = skbProgress;
		this.skbProgress.setAlpha(1f);
		this.skbProgress.setEnabled(false);
		this.buttonLinearLayout = buttonLinearLayout;
		this.buttonLinearLayout.setAlpha(0.7f);
		this.textView = textView;
		this.textView.setAlpha(1f);
		this.buyLinearLayout = buyLinearLayout;
		this.surfaceViewLinearLayout = surfaceViewLinearLayout;
		this.linearLayout_detail = linearLayout_detail;
		// A player not marked bought shows the purchase overlay right away.
		if (!isBuy) buyLinearLayout.setVisibility(View.VISIBLE); 
		
	}

	/**
	 * 开始初始化 --视频自定义控件(第一次初始化时用到的方法)
	 * 
	 * @param videoUrl
	 *            视频url
	 */
	public void start(String videoUrl) {
		// Repeats the constructor's default setup for views given through setControls, with no
		// margin, then only records the url; nothing plays until play().
		buyNode = 0;
		surfaceHolder = surfaceView.getHolder(); // SurfaceHolder
		surfaceHolder.addCallback(this); // 为SurfaceView的Holder添加回调函数
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setFixedSize(surfaceView.getWidth(),
				surfaceView.getHeight());
		this.mTimer.schedule(mTimerTask, 0, 300);
		
		this.setBuy(isBuy);
		this.setVideoDefaultParams(0);
		STATUS = STATUS_PAUSE;
		// 初始化播放器状态
		setPlayPauseImageSource();
		playUrl(videoUrl);
	}
 
	/**
	 * 设置是否购买标记
	 * 
	 * @param value
	 */
	public void setBuy(boolean value) {
		this.isBuy = value;
		// Only the bought case binds the button and surface clicks; otherwise the buttons stay
		// unbound until setBuy(true) or playOneSeek binds them.
		if (value) {
			buyLinearLayout.setVisibility(View.GONE);
			setALlEvent();
			 
		} else {
			this.skbProgress.setEnabled(false);	
			 
		}
	}
	/**
	 * 给播放器整体控件绑定事件
	 */
	@SuppressLint("ShowToast")
	private void setALlEvent() {
		this.btnPlayUrl.setOnClickListener(new ClickEvent());// 开始播放控件--绑定事件
		this.btnFull.setOnClickListener(new ClickEvent());// 全屏播放控件--绑定事件
		this.surfaceViewLinearLayout.setOnClickListener(new SurfaceViewEvent());// 播放控制显示与隐藏控件--绑定事件
		
	}

	/****
	 * 获取当前activity
	 */
	private Activity activity ; 
	private Context context; //上下文  
	private LinearLayout linearLayout_detail; 
	/**
	 * 隐藏当前按钮的上面和下面部分  title 和 video集合
	 */
	private void setMarginGone() {
		if (activity != null && changeInterface != null)
		changeInterface.setGone();
	}

	/**
	 * 设置按钮上面和下面部分的位置   title 和 video集合
	 */
	private void setMarginVisible() {
		if (activity != null && changeInterface != null)
			changeInterface.setVisible();
		 
	}

	public void play() { 
		// The first call, with no prepared duration, hides the first-frame layout, enables the
		// seek bar, attaches the seek and error listeners and hands preparation to the AsyncTask;
		// later calls only resume the prepared player.
		if ("".equals(videoDuration)) {
			linearLayout_firstFrameLayout.setVisibility(View.GONE);
			this.isBuy = true;
			this.skbProgress.setEnabled(true);
			new fistFrameVisibie().execute();
			skbProgress
					.setOnSeekBarChangeListener(new SeekBarChangeEvent());
			this.mediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@SuppressLint("ShowToast")
						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							Toast.makeText(context, "播放出错，文件可能不存在。", Toast.LENGTH_LONG).show();
							// Returning false leaves the error unhandled from the player's side
							// after the toast.
							return false;
						}
					});
		} else {
			this.mediaPlayer.start();
		}
		// The state flips to playing at once, before asynchronous preparation finishes, so the
		// button shows the pause icon immediately.
		STATUS = STATUS_PLAY;
		setPlayPauseImageSource();
	}

	public void playUrl(String videoUrl) {

		url = videoUrl;

	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} 
		// State and icon change even when no player exists or it was already paused.
		STATUS = STATUS_PAUSE;
		setPlayPauseImageSource();
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(1);
			mediaPlayer.stop();
			// A stopped player takes its source again: the next play() loads it anew. reset() also
			// drops the display, so the holder is bound again.
			mediaPlayer.reset();
			mediaPlayer.setDisplay(surfaceHolder);
			// Clearing the duration sends the next play() through the first-time path, which sets
			// the source and prepares again.
			videoDuration = "";
		}
		STATUS = STATUS_PAUSE;
		setPlayPauseImageSource();
	}

	public void replay() {
		if (mediaPlayer != null) {

			// A loaded player, playing or paused, is stopped: prepareAsync takes only a stopped one.
			if (!"".equals(videoDuration)) {
				mediaPlayer.stop();

			}
			try { 
				// onPrepared starts playback again.
				mediaPlayer.prepareAsync();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onPrepared(MediaPlayer mp) {
		int videoWidth = mediaPlayer.getVideoWidth();
		int videoHeight = mediaPlayer.getVideoHeight();
		// Zero sizes mean no video track or an unknown size; then the rewind and the overlay are
		// skipped, but playback still starts.
		if (videoHeight != 0 && videoWidth != 0) {
			mp.seekTo(1);
			if (!isBuy) {
				buyLinearLayout.setVisibility(View.VISIBLE);
				buyLinearLayout.setAlpha(0.7f);
			} 
		}
		// play() and replay() prepare the source asynchronously; playback starts here.
		mp.start();
		videoDuration = StringUtils.getVideoTimes(mediaPlayer
				.getDuration());
		// Example: a 120000 ms video gives buyNode 120000 * 0.2 = 24000 ms, so free playback ends
		// at 24 s.
		buyNode = (int) (mediaPlayer.getDuration() * mideaPlayNode); //计算开始付费播放的 位置
		// A five-character duration gets a zero start of the same width; any other length gets the
		// eight-character one.
		textView.setText((videoDuration.length() == 5 ? "00:00"
				: "00:00:00")
				+ "/" + videoDuration);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}
	
	@SuppressLint({ "ShowToast", "NewApi" })
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			// The percent goes straight into secondary progress, which fits a bar with the default
			// maximum of 100.
			skbProgress.setSecondaryProgress(percent);
			int currentPosition = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			String currentStr = StringUtils.getVideoTimes(currentPosition);
			textView.setText(currentStr
					+ "/"
					+ (videoDuration.equals("00:00") ? StringUtils
							.getVideoTimes(duration) : videoDuration));
			if (!isBuy) {
				// With buyNode 24000, a position of 24100 ms pauses the player, sets isEnd and
				// shows the overlay; the first update below the node after that pauses again and
				// clears isEnd.
				if (currentPosition >= buyNode) {
					STATUS = STATUS_PAUSE;
					pause();
					this.isEnd = true;
					buyLinearLayout.setVisibility(View.VISIBLE);
					buyLinearLayout.setAlpha(0.8f);

				} else {
					if (this.isEnd) {
						pause();
						this.isEnd = false;
					}
				}
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The player is created with the first surface and kept, with its source and position,
			// when the surface is created again (back from the background); each surface's holder
			// is bound to it for display.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
			mediaPlayer.setDisplay(surfaceHolder); // 将视频画面输出到SurfaceView
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
		} catch (Exception e) {
			Log.e("mediaPlayer", "error", e);
		}
		Log.e("mediaPlayer", "surface created    开始展示画面" + url);
		// 通知主线程显示第一帧画面
		Thread mThread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				// The first frame is read here, off the main thread: for a network URL it is a download.
				msg.obj = "".equals(url) ? null : getVideoThumbnail(url, _width, _height);
				handler.sendMessage(msg);
			}
		};
		mThread.start();
	}

	/**
	 * 显示第一帧画面
	 */
	private void playOneSeek(Bitmap bitmap) {
		if (!"".equals(url)) {
			if (bitmap != null) {
				Canvas canvas = new Canvas();
				surfaceView.draw(canvas);
				// 设置图片
				imageView.setImageBitmap(bitmap);
			}
			// A disabled seek bar means play() has not run yet, so a bought player gets its click
			// listeners here.
			if (isBuy && !skbProgress.isEnabled())
				setALlEvent();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				playOneSeek((Bitmap) msg.obj); 
				break;
			default:
				break;
			}
		}

	};
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The surface goes with a closing screen: the timer thread and the player end here. Going to
		// the background keeps both for the surface that comes back.
		if (activity.isFinishing()) {
			mTimer.cancel();
			if (mediaPlayer != null)
				mediaPlayer.release();
		}
	}

	/**
	 * 结束播放还原画面
	 */
	public void playerClose() {
		// Only a playing player is paused and turned to portrait; a paused one keeps its
		// orientation.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			this.pause();
			this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	/**
	 * 
	 * @param url 地址
	 * @param width  图片显示 宽
	 * @param height 图片显示 高
	 * @return
	 */
	public Bitmap getVideoThumbnail(String url,int width,int height) {
		// Example: on a 1080 px wide screen the thumbnail becomes 1080 × 810; the caller's height
		// is replaced only in this case.
		if (width==0) {                 //传入宽为0   则选择默认大小。
			WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
			width = wm.getDefaultDisplay().getWidth();
			 
			height = width*3/4;
		}
		Bitmap bitmap = createVideoThumbnail(url,width,height);
		// extractThumbnail scales and center-crops to exactly width × height.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Bitmap createVideoThumbnail(String url, int width, int height) {
		Bitmap bitmap = null;
		// 获得一个 MediaMetadataRetriever，这个类可以获得网络或者本地的视频 文件
		// 并可以截取一帧
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int kind = MediaStore.Video.Thumbnails.MINI_KIND;
		try {
			// From API 14, the overload that takes a header map is used, here with an empty map.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				retriever.setDataSource(url, new HashMap<String, String>());
			} else {
				retriever.setDataSource(url);
			}
			// The time is in microseconds, so this asks for a frame near 1 ms; any runtime failure
			// leaves bitmap null.
			bitmap = retriever.getFrameAtTime(1000);
		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			try {
				// The retriever is released on every path, including failures.
				retriever.release();
			} catch (Exception ex) {
				// Ignore failures while cleaning up.
			}
		}
		if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	/**
	 * Sets the source and prepares it with prepareAsync, so the network work stays off the main
	 * thread; onPrepared then starts playback. doInBackground only returns a placeholder.
	 */
	class fistFrameVisibie extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the main thread; a failure here is only printed, onPrepared never runs,
			// and videoDuration stays empty.
			try {
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	/** 视频播放控制 和 视频播放 绑定事件 **/
	class SurfaceViewEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			hideMill = 0;
			// Alpha works as the visibility flag: a hidden bar has alpha 0, and showing it
			// restores 0.7.
			if (buttonLinearLayout.getAlpha() != 0f) {
				buttonLinearLayout.setAlpha(0f);
				buttonLinearLayout.setVisibility(View.GONE);
			} else {
				buttonLinearLayout.setVisibility(View.VISIBLE);
				buttonLinearLayout.setAlpha(0.7f);
			}
		}

	}

	class ClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == btnPlayUrl) {
				hideMill = 0;
				if (STATUS == STATUS_PAUSE) {
					play();			
				} else if (STATUS == STATUS_PLAY) {
					pause();
				} else {
					pause();
				}
			} else if (v == btnFull) {
				hideMill = 0;
				// 判断是否为全屏显示
				if (!isFull) {
					WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
					
					@SuppressWarnings("deprecation")
					int width = wm.getDefaultDisplay().getWidth();
					@SuppressWarnings("deprecation")
					int height = wm.getDefaultDisplay().getHeight();
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							width, height);
					Rect frame = new Rect();
					activity.getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(frame);
					// frame.top is the status bar height, with 50 px used when it reads 0.
					int statusBarHeight = frame.top;
					// Width and height swap for landscape: on a 1080 × 1920 portrait display with
					// a 63 px status bar, the view becomes 1920 wide and 63 + 1080 = 1143 high.
					layoutParams.width = height;
					layoutParams.height = (statusBarHeight == 0 ? 50
							: statusBarHeight)
							+ width;

					surfaceView.setLayoutParams(layoutParams);
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横向显示
					linearLayout_detail.setVisibility(View.GONE);
					// Calls back to the parent to hide the surrounding parts only when an activity
					// and a callback exist.
					setMarginGone();
					isFull = true;
				} else {
					setPortrait();
				}
			}
		}
	}

	public boolean getIsLandscape() {
		// Reports the full-screen flag, which is set only by the full-screen button and cleared by
		// setPortrait.
		return isFull;
	}

	/**
	 * 设置为竖屏模式。
	 */
	public void setPortrait() {
		this.linearLayout_detail.setVisibility(View.VISIBLE);
		setMarginVisible();
		// Restores the params saved in setVideoDefaultParams.
		surfaceView.setLayoutParams(mediaLayoutParams);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		isFull = false;
	}

	// 播放进度条拖动 绑定事件
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		/**
		 * progress is the target in milliseconds, lastProgress is the bar value after the last
		 * small step, and isSeek marks a jump.
		 */
		int progress;
		int lastProgress;
		boolean isSeek = false;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			try {
				// Example: a 120000 ms video with the bar at 25 of 100 gives 120000 * 25 / 100 =
				// 30000 ms.
				this.progress = mediaPlayer.getDuration()
						* progress / seekBar.getMax();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A step of more than 3 (say 40 to 50) counts as a jump and leaves lastProgress
			// unchanged; smaller steps move it forward.
			if (progress - this.lastProgress > 3)
				this.isSeek = true;
			else
				this.lastProgress = progress;

			// With the default maximum, a value of 100 is the end: the player rewinds to 1 ms, the
			// bar resets to 1, the label resets to zero and playback pauses.
			if (progress == 100) {
				
				mediaPlayer.seekTo(1);
				skbProgress.setProgress(1);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				textView.setText((videoDuration.length() == 5 ? "00:00"
						: "00:00:00")
						+ "/" + (videoDuration.equals("00:00") ? StringUtils.getVideoTimes(mediaPlayer.getDuration()) : videoDuration));
				pause();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			hideMill = 0;
			// pause() below stops playback, so whether it was on is read first.
			boolean wasPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
			pause();
			// A player not marked bought seeks to lastProgress; a bought one seeks to the
			// millisecond target from onProgressChanged.
			if (!isBuy) {
				
				mediaPlayer.seekTo(this.lastProgress);
				this.isSeek = false;
			} else {
				mediaPlayer.seekTo(this.progress);
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				// Playback resumes only if it was running before the drag.
				if (wasPlaying) {
					play();
				} else {
					pause();
				}
			} catch (Exception e) {
				// Any failure while resuming leaves the player paused.
				pause();
			}
		}
	}
	// 定时刷新进度条，并在播放控制显示一段时间后将其隐藏
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			// This runs on the Timer thread, so views are changed only through the two handlers.
			if (mediaPlayer == null)
				return;
			try {
				// Progress is not pushed while the seek bar is pressed, so the drag position is
				// not overwritten.
				if (mediaPlayer.isPlaying() && !skbProgress.isPressed()) {
					handleProgress.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				// Any failure stops and releases the player and cancels the timer, so no further
				// ticks run.
				e.printStackTrace();
				try {
					mediaPlayer.stop();
					mediaPlayer.release();
				} catch (IllegalStateException illegalStateException) {

				}
				mTimer.cancel();
			}
			if (isBuy) {
				// Auto-hide counts only while the controls show and the first-frame layout is
				// gone, meaning play() has run.
				if (buttonLinearLayout != null && linearLayout_firstFrameLayout != null
						&& buttonLinearLayout.getVisibility() == View.VISIBLE
						&& mediaPlayer != null
						&& linearLayout_firstFrameLayout.getVisibility() == View.GONE) {
					if (hideMill >= hideCount) {
						handleVideoFoot.sendEmptyMessage(0);
					} else {
						hideMill++;
					}
					Log.e("HideMill", hideMill + "----");
				}

			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handleProgress = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// Example: maximum 100, position 30000 and duration 120000 give 100 * 30000 /
					// 120000 = 25.
					long pos = skbProgress.getMax() * position / duration;
					skbProgress.setProgress((int) pos);
				}
			} catch (Exception e) {
			}
		};
	};

	@SuppressLint("HandlerLeak")
	Handler handleVideoFoot = new Handler() {

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				buttonLinearLayout.setAlpha(0f);
				buttonLinearLayout.setVisibility(View.GONE);
				// Resetting the counter starts the next hide cycle from zero.
				hideMill = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}

		};
	};

	/**
	 * 设置播放和暂停的按钮
	 */
	private void setPlayPauseImageSource() {
		// STATUS 0 leaves the icon as it is.
		if (STATUS == STATUS_PAUSE) {
			this.btnPlayUrl.setImageResource(R.drawable.play);
		} else if (STATUS == STATUS_PLAY) {
			this.btnPlayUrl.setImageResource(R.drawable.stop);
		}
	}
}
