/*
 * Plain holder for one student's family record: the student, father and mother details, the
 * current parent, and a selection flag for the apply list.
 */
package com.telnorix.risk.model;

/**
 * 班级家庭成员
 */
public class ClassMembersModel {
	public String studentId;
	public String applyid;
	public String studentName;
	public String studentSex;
	public String fatherName;
	public String fatherPhone;
	public String fatherSpeak;
	public String fatherId;
	public String motherName;
	public String motherPhone;
	public String motherSpeak;
	public String motherId;
	public String parentId;// 本人家长id
	public String parentName;// 本人家长姓名
	public boolean selected;// 申请是否选中
}
