/*
 * Key and value pair whose toString yields only the value; the key is read through getKey and has
 * no setter.
 */
package com.fenlazo.javabean;

public class NamedItem {
	private String key = "";
	private String value = "";

	
	public NamedItem() {
		key = "";
		value = "";
	}

	public NamedItem(String k, String v) {
		key = k;
		value = v;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return value;
	}
	
}
