package com.telnorix.risk.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * 压缩图片：缩小、按拍摄角度摆正，存为临时 jpg
	 * 
	 * @param path
	 *            原图路径
	 * @return 压缩后的临时文件，原图无法读取时为 null
	 */
	public static File compressImage(String path) {
		Bitmap bitmap = CommonUtil.imageZoom(path);
		bitmap = CommonUtil.rotateBitmap(bitmap, CommonUtil.readPictureDegree(path));
		if (bitmap == null) {
			return null;
		}
		FileOutputStream fos = null;
		try {
			File file = File.createTempFile("compress", ".jpg");
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除文件
	 */
	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}
}
