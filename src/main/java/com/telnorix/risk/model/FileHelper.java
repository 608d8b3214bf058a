/*
 * Holds one picture waiting to be published: the file, the id that upload callbacks find it by,
 * and its upload state, which is 0 until it is set.
 */
package com.telnorix.risk.model;

import java.io.File;

/**
 * 待发布的图片及其上传状态
 */
public class FileHelper {

	// 文件名，上传回调按它找到条目
	private String id;
	private File file;
	// 0 上传中，1 上传成功，2 上传失败
	private int uploadState;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}
}
