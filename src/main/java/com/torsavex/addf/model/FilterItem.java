/*
 * Holds one filter option with a name, checked state, sort order and maximum count. Only sortOrder
 * and maxCount pass through a Parcel, written and read in that order, so an item rebuilt from a
 * Parcel has a null name and checked set to false.
 */
package com.torsavex.addf.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterItem implements Parcelable {
    public String name;

    public int sortOrder;
    public int maxCount;

    public boolean checked;

    public FilterItem() {

    }

    public FilterItem(String name, boolean checked, int sortOrder, int maxCount) {
        this.name = name;
        this.checked = checked;

        this.sortOrder = sortOrder;
        this.maxCount = maxCount;
    }

    public static final Creator<FilterItem> CREATOR = new Creator() {
        public FilterItem createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        // The reads must follow the order used by writeToParcel; swapping them would exchange
        // sortOrder and maxCount.
        public FilterItem readFromParcel(Parcel in) {
            FilterItem obj = new FilterItem();

            obj.sortOrder = in.readInt();
            obj.maxCount = in.readInt();

            return obj;
        }

        public FilterItem[] newFilterItemArray(int size) {
            return new FilterItem[size];
        }

        public FilterItem[] newArray(int size) {
            return newFilterItemArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sortOrder);
        dest.writeInt(maxCount);
    }
}
