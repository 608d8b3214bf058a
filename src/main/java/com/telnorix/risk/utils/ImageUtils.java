package com.telnorix.risk.utils;

import java.io.File;

public class ImageUtils {

	/**
	 * 压缩图片：缩小、按拍摄角度摆正并另存（见 PhotoUtils.startPhotoZoom）
	 * 
	 * @param path
	 *            原图路径
	 * @return 压缩后的文件，原图无法读取时为 null
	 */
	public static File compressImage(String path) {
		return PhotoUtils.startPhotoZoom(path);
	}

	/**
	 * 删除文件
	 */
	public static void deleteFile(File file) {
		// A null or already missing file is skipped, and a failed delete is not reported.
		if (file != null && file.exists()) {
			file.delete();
		}
	}
}
