package com.bravotix.android.common.viewinject;

/**
 * 类型Java代码中<br>
 * View v = (View)findViewById(key);<br>
 * <br>
 * 属性：<br>
 * value 对应R文件中View的ID<br>
 * parentid<br>
 * 对应R文件中 父View的ID 为0，即不存在父View<br>
 * 同级使用时，请保证所有子View的ID都不重复
 * 
 */
public class ViewInjectInfo {

	// 对应R文件中View的ID
	public Object value;
	// 对应R文件中 父View的ID 为0，即不存在父View
	public int parentId;

	@Override
	public boolean equals(Object o) {
		// Two infos match only when both the parent id and the view id match, so the same view id
		// under different parents stays distinct.
		if (this != o) {
			if (!(o instanceof ViewInjectInfo)) {
				return false;
			}
			ViewInjectInfo other = (ViewInjectInfo) o;
			if (parentId == other.parentId) {
				if (value == null) {
					return other.value == null;
				}
				return value.equals(other.value);
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals so infos can act as map or set keys; a null value counts as
		// 0.
		return (value == null ? 0 : value.hashCode()) * 31 + parentId;
	}
}
