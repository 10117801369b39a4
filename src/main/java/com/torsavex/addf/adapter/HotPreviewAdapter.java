/*
 * Renders each user group as a row with a title, a description and a FourItemLayout filled with
 * the group's users. Taps on the title area are reported to a listener with the group's name. Each
 * row view is inflated once, and its child views are cached in a holder stored as the view's tag.
 */
package com.torsavex.addf.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.model.UserGroup;
import com.torsavex.addf.view.FourItemLayout;
import com.tool.common.utils.Logger;

public class HotPreviewAdapter extends BaseListAdapter<UserGroup> {

	private OnPreviewClickListener listener;

	public HotPreviewAdapter(Context context) {
		super(context);
	}

	private class HotPreviewViewHolder {
		RelativeLayout titleLayout;
		TextView nameView;
		TextView descView;
		FourItemLayout container;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		HotPreviewViewHolder viewHolder;

		if (convertView == null) {
			// The row is inflated with a null parent, so the inflater does not apply the layout
			// params declared on the row layout's root.
			convertView = inflater.inflate(R.layout.item_layout_hot_preview, null);

			viewHolder = new HotPreviewViewHolder();
			viewHolder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.rl_hotpreview_title);
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.tag_name);
			viewHolder.descView = (TextView)convertView.findViewById(R.id.tag_desc);

			viewHolder.container = (FourItemLayout) convertView.findViewById(R.id.ll_hotpreview_container);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HotPreviewViewHolder)convertView.getTag();
		}

		final UserGroup group = getItem(position);
		if (group != null) {
			viewHolder.nameView.setText(group.name);
			viewHolder.descView.setText(group.description);
			viewHolder.container.setData(group.users);

			// A new click listener is attached on every bind, so a recycled row reports the group
			// it shows now rather than the group it was created for.
			viewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Logger.debug("jdoe", "HotPreviewAdapter onClick");
					// The listener field is read at click time, so setListener can be called after
					// rows have been bound.
					if (listener != null) {
						listener.onPreviewClick(group.name);
					}
				}
			});
		}

		return convertView;
	}

	public void setListener(OnPreviewClickListener listener) {
		this.listener = listener;
	}

	public interface OnPreviewClickListener {
		void onPreviewClick(String tag);
	}
}
