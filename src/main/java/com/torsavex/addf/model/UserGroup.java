/*
 * Represents a named user group from JSON, keeping at most four users along with the original JSON
 * object.
 */
package com.torsavex.addf.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGroup {
	private int maxUsers = 4;
	public String name;
	public String description;
	public String sortOrder;
	public ArrayList<User> users;
	public JSONObject json;

	public UserGroup(JSONObject json) {
		name = json.optString("name");
		description = json.optString("desc");
		sortOrder = json.optString("sort");
		users = parseUsers(json.optJSONArray("users"));

		this.json = json;
	}
	
	/**
	 * Example: 6 entries yield the first 4 users, while 2 entries yield 2. Entries are read in
	 * array order.
	 */
	private ArrayList<User> parseUsers(JSONArray usersJson) {
		final int userCount = usersJson.length() > maxUsers ? maxUsers : usersJson.length();
		ArrayList<User> usersList = new ArrayList<User>();
		for (int i = 0; i < userCount; i++) {
			usersList.add(new User(usersJson.optJSONObject(i)));
		}
		return usersList;
	}
}
