/*
 * Pairs a task id with whether it is complete, read from the JSON keys id and complete.
 */
package com.torsavex.addf.model;

import org.json.JSONObject;

public class Completion {
	public int taskId;
	public boolean isComplete;
	
	public Completion() {
		
	}
	
	public Completion(JSONObject json) {
		taskId = json.optInt("id");
		isComplete = json.optBoolean("complete");
	}
}
