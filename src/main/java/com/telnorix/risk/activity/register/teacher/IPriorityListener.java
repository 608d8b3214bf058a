package com.telnorix.risk.activity.register.teacher;

/**
 * Callbacks for refreshing either a whole class or a single member within it.
 */
public interface IPriorityListener {
	/**
	 * 班级级别
	 * @param classid
	 * @param classname
	 * @param op
	 */
	public void refreshGroup(String classid, String classname, String op);
	
	/**
	 * 班级成员级别
	 * @param teacherid
	 * @param teachername
	 */
	public void refreshChild(String teacherid, String teachername);
}
