/*
 * Integer constants that tag results, one per action, such as choosing a contract, adding a
 * teacher, or confirming or cancelling the area picker. All twelve values differ, so a receiver
 * can tell them apart in one switch.
 */
package com.telnorix.risk.common;

public class ResultCode {
    /***************************************
     * 选择合同返回
     ***************************************/
    public static final int CONTRACT_SELECT = 100;
    /***************************************
     * 选择合同返回
     ***************************************/
    public static final int CONTRACT_SELECT_Manager = 101;
    /**
     * ************************************* 新增带班老师返回
     * ***************************************
     */
    public static final int ADD_TEACHER = 200;
    /**
     * ************************************* 新增负责人返回
     * ***************************************
     */
    public static final int ADD_Manager = 201;
    /**
     * ************************************* 打开省市区选择器确定按钮
     * ***************************************
     */
    public static final int AREA_WHEEL_CONFIRM = 300;
    /**
     * ************************************* 打开省市区选择器取消按钮
     * ***************************************
     */
    public static final int AREA_WHEEL_CANCEL = 400;
    /**
     * The attendance codes share the 500 block, as the contract pair (100, 101) and the add-person
     * pair (200, 201) share theirs.
     */
    public static final int ATTENDANCE_SAVE = 500;
    public static final int ABSENT_REMARK_SAVE = 501;

    public static final int ABSENT = 600;
    public static final int ABSENT_CANCEL = 700;
    public static final int ABSENT_SAVE = 800;
    public static final int RECTIFY_SEL = 900;

}
