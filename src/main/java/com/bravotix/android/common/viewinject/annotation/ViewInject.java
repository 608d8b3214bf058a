package com.bravotix.android.common.viewinject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * View控件注入<br>
 * <br>
 * 使用此注释注入受上层控件影响的控件时，需要填写parentId.<br>
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/**
	 * View ID
	 */
	int value();

	/**
	 * 父View的ID，为0表示没有父亲View
	 */
	int parentId() default 0;

}
