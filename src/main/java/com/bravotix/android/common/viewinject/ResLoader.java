/*
 * Loads one Android resource by ID and returns it as Object for the caller to cast. The ResType
 * case picks the Resources getter, or AnimationUtils for animations. Primitive results are boxed:
 * Dimension gives a Float; DimensionPixelOffset, DimensionPixelSize, Color and Integer give an
 * Integer; and Boolean gives a Boolean.
 */
package com.bravotix.android.common.viewinject;

import android.content.Context;
import android.view.animation.AnimationUtils;

/**
 * 加载R文件资源
 * 
 */
public class ResLoader {
	
	public static Object loadRes(ResType resType,Context context,int res){
		Object result = null;
		// A null context or an ID below 1, such as an unset 0, returns null without touching
		// Resources. An ID that passes this check but names no resource still makes the getter
		// throw Resources.NotFoundException.
		if(context!=null&&res>=1){
			switch (resType) {
			case Drawable:
				result = context.getResources().getDrawable(res);
				break;
			case Movie:
				result = context.getResources().getMovie(res);
				break;
			case ColorStateList:
				result = context.getResources().getColorStateList(res);
				break;
			case Text:
				result = context.getResources().getText(res);
				break;
			case String:
				result = context.getResources().getString(res);
				break;
			case StringArray:
				result = context.getResources().getStringArray(res);
				break;
			case TextArray:
				result = context.getResources().getTextArray(res);
				break;
			case IntArray:
				result = context.getResources().getIntArray(res);
				break;
			case Dimension:
				result = context.getResources().getDimension(res);
				break;
			case DimensionPixelOffset:
				result = context.getResources().getDimensionPixelOffset(res);
				break;
			case DimensionPixelSize:
				result = context.getResources().getDimensionPixelSize(res);
				break;
			case Color:
				result = context.getResources().getColor(res);
				break;
			case Boolean:
				result = context.getResources().getBoolean(res);
				break;
			case Integer:
				result = context.getResources().getInteger(res);
				break;
			case Animation:
				result = AnimationUtils.loadAnimation(context,res);
				break;
			case Xml:
				result = context.getResources().getXml(res);
				break;
			}
		}
		return result;
	}

}
