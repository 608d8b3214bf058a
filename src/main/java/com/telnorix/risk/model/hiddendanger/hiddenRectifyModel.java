/*
 * Plain data holder with three public string fields and no behavior.
 */
package com.telnorix.risk.model.hiddendanger;

public class hiddenRectifyModel {
    public String rid;	//整改信息id
    public String rfilename;//整改后文件名
    public String rpath;//整改后文件路径
}
