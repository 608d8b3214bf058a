package com.bravotix.android.common.viewinject.annotation;

import com.bravotix.android.common.viewinject.ResType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入资源 <br>
 * <br>
 * <br>
 * id 对应R文件中的ID<br>
 * type 对应 ResType中的类别<br>
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ResInject {

	/**
	 * Read together with type to pick which Resources getter loads the field.
	 */
	int id();

	ResType type();
}
