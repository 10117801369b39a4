/*
 * Same string pair as KeyValue, adding no fields or behavior.
 */
package com.torsavex.addf.model;

public class KeyValueEntry extends KeyValue {
	
	public KeyValueEntry(String key, String value) {
		super(key, value);
	}
}
