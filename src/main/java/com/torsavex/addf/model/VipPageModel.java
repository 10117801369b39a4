/*
 * Carries a page index, a page count and a VIP level between components as a Parcelable.
 */
package com.torsavex.addf.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VipPageModel implements Parcelable {
	public int pageIndex;
	public int pageCount;
	public int vipLevel;
	
	public VipPageModel() {
		
	}
	
	public VipPageModel(int pageIndex, int pageCount, int vipLevel) {
		this.pageIndex = pageIndex;
		this.pageCount = pageCount;
		this.vipLevel = vipLevel;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The parcel order is vipLevel, pageIndex, pageCount, which differs from the constructor's
	 * argument order. readVipPageModel must follow the parcel order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(vipLevel);
		dest.writeInt(pageIndex);
		dest.writeInt(pageCount);
	}
	
	public static final Parcelable.Creator<VipPageModel> CREATOR = new Parcelable.Creator<VipPageModel>() {
		
		@Override
		public VipPageModel createFromParcel(Parcel source) {
			return readVipPageModel(source);
		}
		
		@Override
		public VipPageModel[] newArray(int size) {
			return newVipPageModelArray(size);
		}

		// Example: a model built as (2, 5, 1), meaning pageIndex 2, pageCount 5 and vipLevel 1, is
		// written as 1, 2, 5 and read back into the same fields.
		public VipPageModel readVipPageModel(Parcel source) {
			VipPageModel vm = new VipPageModel();
			vm.vipLevel = source.readInt();
			vm.pageIndex = source.readInt();
			vm.pageCount = source.readInt();
			return vm;
		}

		public VipPageModel[] newVipPageModelArray(int size) {
			return new VipPageModel[size];
		}
	 };
}
