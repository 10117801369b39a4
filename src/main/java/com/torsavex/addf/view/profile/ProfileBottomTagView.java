package com.torsavex.addf.view.profile;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.torsavex.addf.adapter.TagListAdapter;
import com.torsavex.addf.model.User;
import com.torsavex.addf.model.UserTag;

import java.util.ArrayList;
import java.util.List;

/**
 * One scrolling row of the user's tags; a tap searches users by that tag (TagListAdapter).
 */
public class ProfileBottomTagView extends RecyclerView {
    private final TagListAdapter adapter;

    public ProfileBottomTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        adapter = new TagListAdapter(context, new ArrayList<UserTag>());
        setAdapter(adapter);
    }

    /**
     * Skips the null slots that unparsable tag entries leave in user.tags.
     */
    public void setUser(User user) {
        List<UserTag> tags = new ArrayList<>();
        for (UserTag tag : user.tags) {
            if (tag != null) {
                tags.add(tag);
            }
        }
        adapter.replaceTags(tags);
    }
}
