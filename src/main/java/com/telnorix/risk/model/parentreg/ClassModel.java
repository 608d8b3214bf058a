/*
 * Plain data holder with two public string fields, an id and a name, and no behaviour.
 */
package com.telnorix.risk.model.parentreg;

public class ClassModel {
	public String id;
	public String name;
}
