/*
 * Pairs an integer type code with a string value, as User.getSocialAccounts builds.
 */
package com.torsavex.addf.model;

public class TypedValue {
	public int type;
	public String value;
	
	public TypedValue(int type, String value) {
		this.type = type;
		this.value = value;
	}
}
