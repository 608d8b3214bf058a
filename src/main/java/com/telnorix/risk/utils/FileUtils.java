/*
 * Makes sure the directory exists, creates an empty file in it, and returns that File even when
 * creation fails.
 */
package com.telnorix.risk.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	/**
	 * 创建文件（目录不存在时一并创建）
	 * 
	 * @param dirPath
	 *            目录
	 * @param fileName
	 *            文件名
	 */
	public static File createFile(String dirPath, String fileName) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		try {
			// Returns false, not an error, when the file already exists.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
