package com.bravotix.android.common.util;

import android.content.Context;

import com.bravotix.android.common.http.utils.FileUtils;

import java.io.File;

/**
 * 清除本应用缓存数据. Shared preferences, databases and files are left alone.
 * 
 */
public class DataCleanManager {

	/**
	 * Empties the internal and external cache dirs and each given folder. A folder is relative to
	 * the external storage root, the same as FileUtils.getSaveFolder.
	 */
	public static void cleanApplicationData(Context context, String... folders) {
		deleteContents(context.getCacheDir());
		// getExternalCacheDir can return null when external storage is unavailable; deleteContents
		// accepts null.
		deleteContents(context.getExternalCacheDir());
		for (String folder : folders) {
			// getSaveFolder creates a missing folder, so each named folder exists afterwards,
			// empty.
			deleteContents(FileUtils.getSaveFolder(folder));
		}
	}

	/**
	 * Deletes everything inside dir, keeping dir itself.
	 */
	private static void deleteContents(File dir) {
		// listFiles gives null for a non-directory or on an I/O error; both count as nothing to
		// delete.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// The directory is emptied first because delete fails on a non-empty one. Failed
				// deletes are ignored.
				deleteContents(file);
			}
			file.delete();
		}
	}

}
