/*
 * Holds a tag's id and name, read from the JSON keys id and name, and passed through parcels as an
 * int followed by a string.
 */
package com.torsavex.addf.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserTag implements Parcelable {
	public int tagId;
	public String tagName;

	public UserTag() {
	}

	public UserTag(JSONObject json) {
		tagId = json.optInt("id");
		tagName = json.optString("name");
	}
	
	 @Override
	 public int describeContents() {
	 return 0;
	 }

	 /**
	  * readUserTag must read tagId and then tagName, in this same order.
	  */
	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
		 dest.writeInt(tagId);
		 dest.writeString(tagName);
	 }
	
	 /**
	  * User reads its tag arrays with this class's loader, and this CREATOR rebuilds each entry
	  * through readUserTag.
	  */
	 public static final Parcelable.Creator<UserTag> CREATOR = new Parcelable.Creator<UserTag>() {
		
		@Override
		public UserTag createFromParcel(Parcel source) {
			return readUserTag(source);
		}
		
		@Override
		public UserTag[] newArray(int size) {
			return newUserTagArray(size);
		}

		public UserTag readUserTag(Parcel source) {
			UserTag tag = new UserTag();
			 tag.tagId = source.readInt();
			 tag.tagName = source.readString();
			return tag;
		}

		public UserTag[] newUserTagArray(int size) {
			return new UserTag[size];
		}
	 };

}
