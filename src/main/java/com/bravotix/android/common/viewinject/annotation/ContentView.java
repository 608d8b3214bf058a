/*
 * Runtime annotation on a type that carries the layout resource ID to inject as its content view.
 */
package com.bravotix.android.common.viewinject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入Activity的界面布局，value 对应R文件中layout的ID
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)  
public @interface ContentView {
	int value();

}
