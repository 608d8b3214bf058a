/*
 * Plain data holder that pairs a check area's id and name with its check result, all as strings.
 */
package com.telnorix.risk.model.securitycheck;

public class SecurityAreaModel {
    public String areaId; // 检查分区ID
    public String areaName; // 检查分区名称
    public String result; // 检查结果
}
