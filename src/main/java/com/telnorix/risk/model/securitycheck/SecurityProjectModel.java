/*
 * Plain data holder for a project's id, name and result as public strings, with no behaviour.
 */
package com.telnorix.risk.model.securitycheck;

public class SecurityProjectModel {
    public String id;
    public String projectName;
    public String result;
}
