package com.telnorix.risk.control.videoplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telnorix.risk.R;
import com.telnorix.risk.widget.videoplay.VideoChangeInterface;
import com.telnorix.risk.widget.videoplay.VideoPlayer;

/**
 * 视频播放。Plays the video at the extra "path" with VideoPlayer's own controls (layout testvideo)
 * and shows the page at "detailurl" under it. The extra "buy" ("1" or "true") says the video is
 * bought: VideoPlayer hides its buy layer and binds its buttons; otherwise the layer shows and the
 * play and full-screen buttons do nothing.
 */
public class PlayVideoActivity extends Activity implements VideoChangeInterface {

	private VideoPlayer videoPlayer;
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testvideo);

		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		String detailUrl = intent.getStringExtra("detailurl");
		String buy = intent.getStringExtra("buy");
		// A missing extra is null and counts as not bought; "TRUE" counts as bought, any other
		// text does not.
		boolean isBuy = "1".equals(buy) || "true".equalsIgnoreCase(buy);

		// The default controls are looked up in testvideo by VideoPlayer itself.
		videoPlayer = new VideoPlayer(this, this, isBuy, true, this, 0);
		videoPlayer.playUrl(path);

		webView = (WebView) findViewById(R.id.webView_video);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links open inside the WebView instead of going to a browser.
		webView.setWebViewClient(new WebViewClient());
		// No detail url leaves the WebView empty.
		if (detailUrl != null && !detailUrl.isEmpty()) {
			webView.loadUrl(detailUrl);
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves full screen first, then the screen.
		if (videoPlayer.getIsLandscape()) {
			// Only leaves full screen; the screen stays open.
			videoPlayer.setPortrait();
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback stops whenever the screen leaves the foreground.
		videoPlayer.pause();
	}

	@Override
	protected void onDestroy() {
		// The player exists once the surface was created. VideoPlayer has cancelled its timer (and
		// released the player) when the surface went with the finishing screen.
		if (videoPlayer.mediaPlayer != null) {
			videoPlayer.mediaPlayer.release();
		}
		// Destroyed before super.onDestroy, after the player.
		webView.destroy();
		super.onDestroy();
	}

	/** Full screen: the status bar goes too (VideoPlayer hides the detail part itself). */
	@Override
	public void setGone() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void setVisible() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
