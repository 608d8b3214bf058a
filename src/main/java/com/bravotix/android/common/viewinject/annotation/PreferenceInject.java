package com.bravotix.android.common.viewinject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入（Preference,CheckBoxPreference）类型控件 <br>
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PreferenceInject {
	/**
	 * @return key必须对应R.xml文件中的key
	 */
	String value() ;
	
}
