/*
 * Plain data holder for one checked item's id, name and result, all kept as public strings.
 */
package com.telnorix.risk.model.securitycheck;

public class SecurityCheckModel {
    public String mId; // 隐患ID
    public String mName; // 隐患名称
    public String mResult; // 检查结果
}
