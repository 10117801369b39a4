// Stand-in for the PullToRefresh fork's header GridView: a GridView whose addHeaderView(View) adds a full-width header row above the adapter's items.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

public class GridViewWithHeader extends GridView {
    private FrameLayout header;
    private int columns;

    public GridViewWithHeader(Context context) {
        super(context);
    }

    public GridViewWithHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Call before setAdapter. */
    public void addHeaderView(View view) {
        // Each call replaces the earlier header, so this stub keeps one header, unlike the
        // library, which keeps every added header.
        header = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int width = GridViewWithHeader.this.getMeasuredWidth() - GridViewWithHeader.this.getPaddingLeft() - GridViewWithHeader.this.getPaddingRight();
                super.onMeasure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : widthSpec, heightSpec);
            }
        };
        header.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private int headerCells() {
        return header == null ? 0 : Math.max(1, columns);
    }

    @Override
    public void setNumColumns(int numColumns) {
        columns = numColumns;
        super.setNumColumns(numColumns);
        if (getAdapter() instanceof BaseAdapter) ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : (parent, view, position, id) -> {
            if (position >= headerCells()) listener.onItemClick(parent, view, position - headerCells(), id);
        });
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(header == null || adapter == null ? adapter : new BaseAdapter() {
            {
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }

            @Override
            public int getCount() {
                return headerCells() + adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return position < headerCells() ? null : adapter.getItem(position - headerCells());
            }

            @Override
            public long getItemId(int position) {
                return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
            }

            @Override
            public boolean hasStableIds() {
                return adapter.hasStableIds();
            }

            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            @Override
            public int getItemViewType(int position) {
                return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - headerCells());
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                return position >= headerCells() && adapter.isEnabled(position - headerCells());
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (position >= headerCells()) return adapter.getView(position - headerCells(), convertView, parent);
                if (position == 0) return header;
                return new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthSpec, int heightSpec) {
                        setMeasuredDimension(MeasureSpec.getSize(widthSpec), header.getMeasuredHeight());
                    }
                };
            }
        });
    }
}
