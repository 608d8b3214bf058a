/*
 * Callback through which the class-members list reports a tapped parent row along with its
 * details.
 */
package com.telnorix.risk.adapters.classmembers;

public interface ClassMemeberInterface {

    public void parentOnClick(int type, String phone, String studentname, String parentname, String parentid,
                              String studentId, String iswhisper, int position);

}
