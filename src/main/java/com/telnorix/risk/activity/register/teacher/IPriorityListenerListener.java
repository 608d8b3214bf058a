package com.telnorix.risk.activity.register.teacher;

/**
 * Callbacks for refreshing either a whole class or a single member within it.
 */
public interface IPriorityListenerListener {
	/**
	 * 班级级别
	 * @param groupid
	 * @param gradename
	 * @param groupname
	 */
	public void refreshGroup(String groupid, String gradename, String groupname);
	
	/**
	 * 班级成员级别
	 * @param groupid
	 * @param userid
	 */
	public void refreshChild(String groupid, String userid);
}
