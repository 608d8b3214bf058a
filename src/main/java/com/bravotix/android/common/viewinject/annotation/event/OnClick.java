package com.bravotix.android.common.viewinject.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击事件注入<br>
 * <br>
 * 被注释的方法须为 public void xxx(View v)，value 为要监听点击的View ID.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	/**
	 * View IDs
	 */
	int[] value();

}
