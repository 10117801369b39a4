/*
 * Describes a boost offer as a saving amount, a boost count and a price, built either from direct
 * values or from a JSON object.
 */
package com.torsavex.addf.model;

import org.json.JSONObject;

public class BoostPackage {
	public int saveAmount = 0;
	public int boostCount = 0;
	public int price = 0;
	
	public BoostPackage(int saveAmount, int boostCount, int price) {
		this.saveAmount = saveAmount;
		this.boostCount = boostCount;
		this.price = price;
	}
	
	/**
	 * A key absent from the JSON leaves its field at 0.
	 */
	public BoostPackage(JSONObject json) {
		saveAmount = json.optInt("save");
		boostCount = json.optInt("boost_count");
		price = json.optInt("price");
	}
}
