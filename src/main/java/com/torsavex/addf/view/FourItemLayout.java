/*
 * Shows up to four users in four HotFourItemView children and opens UserProfileActivity when one
 * is tapped. The whole list, not just the shown slice, is handed to the profile screen through a
 * static field, with the tapped index in the intent.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.UserProfileActivity;

import java.util.ArrayList;

public class FourItemLayout extends LinearLayout {

    private Context context;

    public FourItemLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FourItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FourItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Needs at least four children, each a HotFourItemView. With 6 users, slots 0 to 3 show users
     * 0 to 3; with 2 users, slots 2 and 3 go INVISIBLE, which keeps their space in the row.
     */
    public void setData(final ArrayList<User> users) {
        final int size = Math.min(users.size(), 4);
        for (int i = 0; i < 4; i++) {
            HotFourItemView userView = (HotFourItemView) getChildAt(i);
            if (i >= size) {
                userView.setVisibility(INVISIBLE);
            } else {
                userView.setVisibility(VISIBLE);
                User user = users.get(i);
                userView.setUserModel(user);
                // A final copy of i is needed so the anonymous listener can capture it.
                final int position = i;
                userView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserProfile(users, position, false, false);
                    }
                });
            }
        }
    }


    protected void openUserProfile(ArrayList<User> users, int position, boolean lock, boolean isFromRecommend) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        // The list travels through this static field rather than the intent extras, so it must be
        // set before the activity reads it.
        UserProfileActivity.pendingUsers = users;
        // An index past the end is pulled back to the last user: 5 with 3 users becomes 2.
        if(position>=users.size())
            position = users.size()-1;
        intent.putExtra("user_position", position);
        intent.putExtra("lock", lock);
        intent.putExtra("recommend", isFromRecommend);
        context.startActivity(intent);
    }

}
