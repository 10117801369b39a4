/*
 * Simple string pair that is reachable through its public fields or the two getters.
 */
package com.torsavex.addf.model;

public class KeyValue {

	public String key;
	public String value;
	
	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return this.key;
	}

	public String getValue() {
		return this.value;
	}

}
