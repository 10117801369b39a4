/*
 * Shows a user's tags as "#name" chips and turns a tap into a tag search. Binding stores each
 * UserTag on its row view under the tag_view key. The adapter is set as the click listener on
 * every row and reads that tag back in onClick. A guest is sent to sign-up instead, with the
 * second activity-stack type rather than the first.
 */
package com.torsavex.addf.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.UserTag;
import com.torsavex.addf.ui.SearchUserActivity;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.util.EventTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Holds the list passed to the constructor, not a copy; replaceTags clears and refills it, so
     * the caller's list changes too.
     */
    private List<UserTag> tags;
    private Context context;
    private LayoutInflater inflater;

    public TagListAdapter(Context context, List<UserTag> tags) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tags = tags;
    }

    @Override
    public void onClick(View v) {
        UserTag tag = (UserTag) v.getTag(R.id.tag_view);
        // A row that was never bound has no stored tag, so a click on it does nothing.
        if (tag != null) {
            if (!UserManager.getInstance(context).isLoggedIn()) {
                ActivityStack.defaultType = ActivityStack.TYPE_SECOND;
                context.startActivity(new Intent(context, SignUpActivity.class));
            } else {
                // Logs the click with the tag name as a parameter, then opens the search screen
                // for the same name.
                final Map<String, String> params = new HashMap<>();
                params.put("tag", tag.tagName);
                EventTracker.logEventWithParams(context, "profile_click_tag", params);
                Intent intent = new Intent(context, SearchUserActivity.class);
                intent.putExtra("tag", tag.tagName);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        // The view type is passed along but createTagHolder ignores it, so every row uses the same
        // layout.
        return createTagHolder(group, i);
    }

    public TagViewHolder createTagHolder(ViewGroup parent, int type) {
        View itemView = inflater.inflate(R.layout.v_profie_tag, parent, false);
        TagViewHolder holder = new TagViewHolder(itemView);
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTagHolder((TagViewHolder) holder, position);
    }

    public void bindTagHolder(TagViewHolder holder, int position) {
        holder.bind(tags.get(position));
    }

    public void replaceTags(List<UserTag> newTags) {
        tags.clear();
        // A null argument leaves the list empty rather than failing.
        if (newTags != null)
            tags.addAll(newTags);
        notifyDataSetChanged();
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tagText;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView.findViewById(R.id.tv_profile_tag);
        }

        public void bind(UserTag tag) {
            // Example: the tag name travel is shown as #travel.
            tagText.setText("#" + tag.tagName);
            itemView.setTag(R.id.tag_view, tag);
        }
    }
}
