/*
 * Offers nine fixed filter choices, each a label with a checked flag and two numbers, and draws
 * each as a row showing its title and a check icon. The constructor loads the choices from the
 * static getFilterItems, so the adapter starts with all nine unchecked. getView reads checked each
 * time a row is bound, so a changed flag shows once the list redraws.
 */
package com.torsavex.addf.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.model.FilterItem;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseListAdapter<FilterItem> {

    public FilterAdapter(Context context) {
        super(context);

        replaceItems(getFilterItems());
    }

    /**
     * Builds a new list on every call, so callers may change it freely. Each label's wording
     * follows its last two numbers: girls is 2, guys is 1, and everyone or all is 0. The third
     * number is for the group named first and the fourth for whom they like.
     */
    public static List<FilterItem> getFilterItems() {
        List<FilterItem> list = new ArrayList<>();
        list.add(new FilterItem("Everyone", false, 0, 0));
        list.add(new FilterItem("Everyone who like girls", false, 0, 2));
        list.add(new FilterItem("Everyone who like guys", false, 0, 1));
        list.add(new FilterItem("All girls", false, 2, 0));
        list.add(new FilterItem("Girls who like girls", false, 2, 2));
        list.add(new FilterItem("Girls who like guys", false, 2, 1));
        list.add(new FilterItem("All guys", false, 1, 0));
        list.add(new FilterItem("Guys who like girls", false, 1, 2));
        list.add(new FilterItem("Guys who like guys", false, 1, 1));

        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterViewHolder holder;
        // A reused row already carries its holder in its tag, so the view lookups run only when a
        // row is first inflated.
        if (convertView == null) {
            convertView =  inflater.inflate(R.layout.item_layout_filter_view,parent, false);
            holder = new FilterViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.filter_item_title);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.filter_item_select);
            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }

        FilterItem item = getItem(position);

        holder.titleText.setText(item.name);
        // INVISIBLE rather than GONE keeps the icon's space in the row when it is unchecked.
        if (item.checked) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class FilterViewHolder {
        private TextView titleText;
        private ImageView checkIcon;
    }
}
