/*
 * Carries a user's profile, counters and flags, built from server JSON and passed between Android
 * components as a Parcelable. The JSON constructor fills fields key by key: missing keys give 0,
 * false or empty strings, and nested arrays become UserTag and String arrays. writeToParcel and
 * the CREATOR's readUser must keep the same field order, since a Parcel stores no names.
 * getSocialAccounts and getTagsText build display data from the loaded fields.
 */
package com.torsavex.addf.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class User implements Parcelable {
	public int userId;
	public String name;
	public String photoUrl;
	public String photoTinyUrl;
	public String lat;
	public String lng;
	public int age;
	public int gender;
	public String kikUsername;
	public String snapchatUsername;
	public String instagramUsername;
	public String bio;
	public int interestedIn;
	public int featureTime;
	public int boostTime;
	public int boostCount;
	public int freeUnlockTime;
	public int dailyBoostCount;
	public int boostRank;
	public int coins;

	public String last;
	public long lastSeconds;
	public String fameDay;

	public int showToAgeMin;
	public int showToAgeMax;
	public int showToGender;

	public int viewedCount;
	public int likedCount;

	public boolean isLike;
	public boolean isLocked;
	public boolean isVip;
	public boolean isFeatured;
	public boolean isPopular;

	public int distance;
	public int cityId;
	public String cityName;

	public UserTag[] tags = null;
	public boolean requestUsername;

	public int rank;

	public String[] photos = null;

	public transient boolean selected;
	public JSONObject rawJson = null;

	public boolean isConnectFacebook;
	public boolean isConnectPhone;

	public User() {
	}

	/**
	 * Each field comes from its snake_case key, and last_seconds is read as a long.
	 */
	public User(JSONObject json) {
		age = json.optInt("age");
		name = json.optString("name");
		gender = json.optInt("gender");
		kikUsername = json.optString("kik_username");
		snapchatUsername = json.optString("snapchat_username");
		instagramUsername = json.optString("instagram_username");
		userId = json.optInt("id");
		bio = json.optString("bio");
		photoTinyUrl = json.optString("photo_tiny_url");
		showToAgeMax = json.optInt("show_to_age_max");
		likedCount = json.optInt("liked_count");
		viewedCount = json.optInt("viewed_count");
		photoUrl = json.optString("photo_url");
		interestedIn = json.optInt("interested_in");
		showToAgeMin = json.optInt("show_to_age_min");
		coins = json.optInt("coins");
		showToGender = json.optInt("show_to_gender");
		isLike = json.optBoolean("is_like");
		isLocked = json.optBoolean("is_locked");
		isVip = json.optBoolean("is_vip");
		isFeatured = json.optBoolean("is_featured");
		isPopular = json.optBoolean("is_popular");

		last = json.optString("last");
		featureTime = json.optInt("feature_time");
		boostTime = json.optInt("boost_time");
		boostCount = json.optInt("boost_count");
		freeUnlockTime = json.optInt("free_unlock_time");
		dailyBoostCount = json.optInt("daily_boost_count");
		boostRank = json.optInt("boost_rank");
		lastSeconds = json.optLong("last_seconds");
		fameDay = json.optString("fame_day");

		// Tags stay null when the key is missing or the array is empty. An entry that is not a
		// JSON object leaves a null slot at its index.
		final JSONArray tagsJ = json.optJSONArray("tags");
		if (tagsJ != null) {
			final int tagsNum = tagsJ.length();
			if (tagsNum > 0) {
				tags = new UserTag[tagsNum];
				JSONObject tagJ;
				for (int i = 0; i < tagsNum; i++) {
					tagJ = tagsJ.optJSONObject(i);
					if (tagJ != null) {
						tags[i] = new UserTag(tagJ);
					}
				}
			}
		}

		// Photos follow the same rule: null for a missing or empty array, and otherwise one string
		// per entry at the same index.
		final JSONArray photosJ = json.optJSONArray("photos");
		if (photosJ != null) {
			final int photosNum = photosJ.length();
			if (photosNum > 0) {
				photos = new String[photosNum];
				String photoUrl;
				for (int i = 0; i < photosNum; i++) {
					photoUrl = photosJ.optString(i);
					if (photoUrl != null) {
						photos[i] = new String(photoUrl);
					}
				}
			}
		}

		cityName = json.optString("city_name");
		// The server sends this as a number, and any nonzero value counts as true.
		requestUsername = json.optInt("request_username") != 0;

		isConnectFacebook = json.optBoolean("is_connect_facebook");
		isConnectPhone = json.optBoolean("is_connect_phone");
		
		rank = json.optInt("rank");
		distance = json.optInt("distance");
		cityId = json.optInt("city_id");
		lat = json.optString("lat");
		lng = json.optString("lng");
	}

	 @Override
	 public int describeContents() {
	 return 0;
	 }

	 /**
	  * Writes a fixed sequence of ints and strings. Only the fields listed here travel through the
	  * parcel, and readUser must read them in exactly this order.
	  */
	 @Override
	 public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(gender);
		dest.writeInt(userId);
		dest.writeInt(age);
		dest.writeInt(viewedCount);
		dest.writeInt(likedCount);
		dest.writeInt(interestedIn);
		dest.writeInt(showToGender);
		dest.writeInt(showToAgeMin);
		dest.writeInt(showToAgeMax);
		dest.writeInt(coins);
		dest.writeString(name);
		dest.writeString(photoUrl);
		dest.writeString(photoTinyUrl);
		dest.writeString(bio);

		dest.writeString(snapchatUsername);
		dest.writeString(instagramUsername);
		dest.writeString(kikUsername);

		// Booleans are written as 1 or 0 because the reader turns them back by comparing with 1.
		dest.writeInt(isLike ? 1 : 0);
		dest.writeInt(isLocked ? 1 : 0);
		dest.writeInt(isVip ? 1 : 0);
		dest.writeInt(isFeatured ? 1 : 0);
		dest.writeInt(isPopular ? 1 : 0);

		dest.writeInt(featureTime);
		dest.writeString(last);

		dest.writeInt(boostCount);
		dest.writeInt(freeUnlockTime);
		dest.writeInt(rank);

		// A null tags array is written so that readParcelableArray on the other side returns null.
		dest.writeParcelableArray(tags, 0);
		dest.writeString(cityName);
		dest.writeInt(requestUsername ? 1 : 0);

		dest.writeInt(isConnectFacebook ? 1 : 0);
		dest.writeInt(isConnectPhone ? 1 : 0);

		// The length goes first so that the reader can allocate the array that readStringArray
		// fills. A length of 0 stands for no photos.
		if (photos == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(photos.length);
			dest.writeStringArray(photos);
		}
	 }

	 /**
	  * Rebuilds User objects through readUser and creates correctly sized arrays for the
	  * framework.
	  */
	 public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		
		@Override
		public User createFromParcel(Parcel source) {
			return readUser(source);
		}
		
		@Override
		public User[] newArray(int size) {
			return newUserArray(size);
		}

		// Mirrors writeToParcel step by step, so any change to one side must be made to the other
		// in the same position.
		public User readUser(Parcel source) {
			User user = new User();
			 user.gender = source.readInt();
			 user.userId = source.readInt();
			 user.age = source.readInt();
			 user.viewedCount = source.readInt();
			 user.likedCount = source.readInt();
			 user.interestedIn = source.readInt();
			 user.showToGender = source.readInt();
			 user.showToAgeMin = source.readInt();
			 user.showToAgeMax = source.readInt();
			 user.coins = source.readInt();
			
			 user.name = source.readString();
			 user.photoUrl = source.readString();
			 user.photoTinyUrl = source.readString();
			 user.bio = source.readString();
			
			 user.snapchatUsername = source.readString();
			 user.instagramUsername = source.readString();
			 user.kikUsername = source.readString();
			

			 user.isLike = source.readInt() == 1;
			 user.isLocked = source.readInt() == 1;
			 user.isVip = source.readInt() == 1;
			 user.isFeatured = source.readInt() == 1;
			 user.isPopular = source.readInt() == 1;

			 user.featureTime = source.readInt();
			 user.last = source.readString();

			 user.boostCount = source.readInt();
			 user.freeUnlockTime = source.readInt();
			 user.rank = source.readInt();

			// The UserTag class loader is needed to rebuild the tag objects. The call returns a
			// Parcelable array, so each entry is cast into a new UserTag array.
			final Parcelable[] tagsP = source.readParcelableArray(UserTag.class.getClassLoader());
			if (tagsP == null) {
				user.tags = null;
			} else {
				final int length = tagsP.length;
				user.tags = new UserTag[length];
				for (int i = 0; i < length; i++) {
					user.tags[i] = (UserTag) tagsP[i];
				}
			}
			 user.cityName = source.readString();
			 user.requestUsername = source.readInt() == 1;

			user.isConnectFacebook = source.readInt() == 1;
			user.isConnectPhone = source.readInt() == 1;

			// A count of zero leaves photos null. A positive count allocates the array before
			// readStringArray fills it in place.
			final int photosSize = source.readInt();
			if (photosSize > 0) {
				user.photos = new String[photosSize];
				source.readStringArray(user.photos);
			}

			return user;
		}

		public User[] newUserArray(int size) {
			return new User[size];
		}
	 };

	/**
	 * The order is snapchat, kik, then instagram. Empty names are skipped, so a user with none of
	 * them gets an empty list.
	 */
	public List<TypedValue> getSocialAccounts() {
		final List<TypedValue> accounts = new ArrayList<TypedValue>(3);
		// types: 0 = snapchat, 1 = kik, 2 = instagram
		if (!TextUtils.isEmpty(snapchatUsername)) {
			accounts.add(new TypedValue(0, snapchatUsername));
		}
		if (!TextUtils.isEmpty(kikUsername)) {
			accounts.add(new TypedValue(1, kikUsername));
		}
		if (!TextUtils.isEmpty(instagramUsername)) {
			accounts.add(new TypedValue(2, instagramUsername));
		}
		return accounts;
	}

	/**
	 * Example: tags named a and b give "#a #b". A null or zero-length tags array gives null.
	 */
	public String getTagsText() {
		String tagsText = null;
		if (tags != null) {
			int length = tags.length;
			for (int i = 0; i < length; i++) {
				if (i == 0) {
					tagsText = "#" + tags[0].tagName;
				} else {
					tagsText = tagsText + " #" + tags[i].tagName;
				}
			}
		}
		return tagsText;
	}

}
