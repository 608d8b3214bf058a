/*
 * Holds one rectification photo's id, server path and file name.
 */
package com.telnorix.risk.activity.hiddendanger;

/**
 * 
 * 存储解析提交后的隐患ID，用于提交图片
 * 
 */
public class HiddenRectifyClass {
	public String rid;// 隐患ID
	public String rpath;// SAFE_RECTRESOURCES文件夹
	public String rfilename;// 图片名称
}
