/*
 * Holds one coin-pack purchase offer, built either from a server JSON object or from a Parcel.
 * writeToParcel and readFromParcel handle the same seven fields in the same order, with booleans
 * stored as the ints 1 and 0.
 */
package com.torsavex.addf.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class IAPCoins implements Parcelable {
	public String price, coins, discount;
	public boolean isActivity;
	public String productId;
	public String originalCoins;
	public boolean isBestDeal;

	public IAPCoins() {

	}

	/**
	 * With org.json opt getters, a missing key gives an empty string for the text fields and false
	 * for the two flags, never an exception.
	 */
	public IAPCoins(JSONObject obj) {
		this.price = obj.optString("price");
		this.coins = obj.optString("coins");
		this.discount = obj.optString("discount");
		this.isActivity = obj.optBoolean("is_activity");
		this.productId = obj.optString("product_id");
		this.originalCoins = obj.optString("original_coins");
		this.isBestDeal = obj.optBoolean("is_best_deal");
	}

	public static final Creator<IAPCoins> CREATOR = new Creator() {
		public IAPCoins createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		public IAPCoins readFromParcel(Parcel in) {
			IAPCoins obj = new IAPCoins();

			// This order must match writeToParcel exactly (productId, coins, price, discount,
			// isBestDeal, originalCoins, isActivity); a mismatch would shift every later field.
			obj.productId = in.readString();
			obj.coins = in.readString();
			obj.price = in.readString();
			obj.discount = in.readString();
			obj.isBestDeal = (in.readInt() == 1);
			obj.originalCoins = in.readString();
			obj.isActivity = (in.readInt() == 1);

			return obj;
		}

		public IAPCoins[] newIAPCoinsArray(int size) {
			return new IAPCoins[size];
		}

		public IAPCoins[] newArray(int size) {
			return newIAPCoinsArray(size);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productId);
		dest.writeString(coins);
		dest.writeString(price);
		dest.writeString(discount);
		dest.writeInt(isBestDeal?1:0);
		dest.writeString(originalCoins);
		dest.writeInt(isActivity?1:0);
	}
}
