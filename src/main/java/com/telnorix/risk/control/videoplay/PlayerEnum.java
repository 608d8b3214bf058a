package com.telnorix.risk.control.videoplay;

/**
 * 视频播放器参数
 */
public class PlayerEnum {
	// 重新开始
	public static final String ENUM_REPLAY = "重新开始";
	// 播放完毕
	public static final String ENUM_FINISH = "播放完毕";
	// 正在缓冲
	public static final String ENUM_LOADING = "正在缓冲...";
	// 正在播放
	public static final String ENUM_PLAYING = "正在播放";
	// 播放
	public static final String BUTTON_PLAY = "播放";
	// 暂停
	public static final String BUTTON_PAUSE = "暂停";
}
