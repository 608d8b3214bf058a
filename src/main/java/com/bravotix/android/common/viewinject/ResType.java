package com.bravotix.android.common.viewinject;

/**
 * 资源类型, one per Resources getter that ResLoader uses.
 * 
 */
public enum ResType {
	/**
	 * Adding a getter to ResLoader means adding its constant here.
	 */
	Drawable, Movie, ColorStateList, Text, String, StringArray, TextArray, IntArray, Dimension,
	DimensionPixelOffset, DimensionPixelSize, Color, Boolean, Integer, Animation, Xml
}
