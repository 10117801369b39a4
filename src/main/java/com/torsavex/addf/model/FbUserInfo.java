/*
 * Holds a Facebook user's gender, age and name, with a toString that lists all three.
 */
package com.torsavex.addf.model;

public class FbUserInfo {
	public String gender;
	public int age;
	public String name;

	@Override
	public String toString() {
		return "FbUserInfo: age = " + age + " gender = " + gender + " name = " + name;
	}
}
