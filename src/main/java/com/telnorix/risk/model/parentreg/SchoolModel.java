/*
 * Plain data holder with public string fields for an address, an id and a name.
 */
package com.telnorix.risk.model.parentreg;

public class SchoolModel {
	public String address;
	public String id;
	public String name;
}
