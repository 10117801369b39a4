/*
 * Holds an in-memory list behind an Android list adapter. Subclasses draw rows in getView, while
 * this class answers counts and bounds-checked lookups. Each change to the list ends in
 * notifyDataSetChanged so that attached views redraw.
 */
package com.torsavex.addf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected LayoutInflater inflater;
	protected Context context;
	protected List<T> items;

	public BaseListAdapter(Context context) {
		items = new ArrayList<T>();

		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		// Positions outside 0..size-1 give null instead of throwing, so callers that shift
		// positions can probe past the end of the list.
		return position < 0 || position >= items.size() ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	public void replaceItems(List<T> items) {
		// Passing the adapter's own list back only refreshes, because clearing it first would
		// empty the source before the copy.
		if (items == this.items) {
			notifyDataSetChanged();
		} else {
			this.items.clear();
			appendItems(items);
		}
	}

	public List<T> getItems() { return items; }

	public void appendItems(List<T> items) {
		if (items == this.items) {
			notifyDataSetChanged();
		} else {
			if (items != null) {
				this.items.addAll(items);
			}
			notifyDataSetChanged();
		}
	}
}
