/*
 * Stand-in for the ksoap2-android library (org.ksoap2.serialization.SoapObject), written for this
 * project. A named, namespaced element with properties kept in the order they were added.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<String> propertyNames = new ArrayList<String>();
	private final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	/** The value of the first property with this name: a String, a nested SoapObject, or null. */
	public Object getProperty(String name) {
		// A missing name gives null here, unlike ksoap2, which throws RuntimeException.
		int index = propertyNames.indexOf(name);
		return index == -1 ? null : propertyValues.get(index);
	}

	public Object getProperty(int index) {
		return propertyValues.get(index);
	}

	public String getPropertyName(int index) {
		return propertyNames.get(index);
	}

	public int getPropertyCount() {
		return propertyNames.size();
	}
}
