/*
 * Shows matched users as avatar cells with an optional trailing footer cell, and tracks which of
 * them are unread. A user counts as unread when its last value is above readTime, readTime is
 * non-zero and the user is not selected. updateUnreadState turns that count into a stored flag and
 * a red-point broadcast. Tapping an avatar marks the user selected and recomputes the flag before
 * the login and lock checks. hasMore, loading and footerHidden decide only whether the footer is
 * counted.
 */
package com.torsavex.addf.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.RedPointNotifier;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.UserProfileActivity;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.ImageLoader;
import com.torsavex.addf.http.BoolCallback;
import com.tool.common.utils.PreferenceHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

// 立即匹配 视频列表
public class MatchListAdapter extends RecyclerView.Adapter {
    /**
     * Holds the caller's list itself, not a copy. getUsers hands the same list back, so edits from
     * either side show up here after a notify.
     */
    private List<User> users;
    private Context context;
    private int itemCount;

    /**
     * Zero means no read time yet: then no user counts as unread, both for the stored flag and for
     * the row marks.
     */
    private int readTime;
    private boolean hasMore = true;
    /**
     * One-shot: markSkipRefresh makes the next setReadTime store the time without recomputing the
     * flag, then the field resets itself.
     */
    private boolean skipRefresh = false;
    private boolean unreadOnly;
    private boolean footerHidden = false;
    private boolean loading = false;

    public MatchListAdapter(List<User> users, Context context) {
        this.users = users;
        this.context = context;
    }

    private void onMatchClick(final int position, final View view) {
        final User user = users.get(position);
        // Selection is set before the login check, so even a guest's tap clears this user's unread
        // mark and may clear the stored flag.
        user.selected = true;
        updateUnreadState();
        notifyDataSetChanged();

        if (UserManager.getInstance(context).isLoggedIn()) {
            // Only a locked user without requestUsername needs the dialog. On confirmation the
            // passed-in snapchat icon is revealed and the profile opens; a declined dialog leaves
            // both unchanged.
            if (user.isLocked && !user.requestUsername) {
                DialogHelper.showUserDialog(context, user, 5, new BoolCallback() {
                    @Override
                    public void onResult(boolean confirmed) {
                        if (confirmed) {
                            view.setVisibility(View.VISIBLE);
                            openProfile(user);
                        }
                    }
                });
            } else {
                openProfile(user);
            }
        } else {
            ActivityStack.defaultType = ActivityStack.TYPE_FIRST;
            context.startActivity(new Intent(context, SignUpActivity.class));
        }
    }

    public void markSkipRefresh() {
        skipRefresh = true;
    }

    public void setReadTime(int time) {
        this.readTime = time;

        if (skipRefresh) {
            skipRefresh = false;
        } else {
            updateUnreadState();
        }
    }

    public void setUnreadOnly(boolean unreadOnly) {
        this.unreadOnly = unreadOnly;
    }

    public void updateUnreadState() {
        // With no read time and unread-only mode on, the stored flag is left as it was rather than
        // cleared.
        if (readTime == 0 && unreadOnly) {
            return;
        }

        if (users == null) {
            return;
        }

        int unreadNum = 0;
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);
            // Example: readTime 100 and last 150 make the user unread unless selected. readTime 0
            // makes no one unread, so the flag is written false.
            boolean unread = Integer.valueOf(user.last) > readTime && readTime != 0;
            boolean selected = user.selected;
            unread = selected ? false : unread;

            if (unread) {
                unreadNum++;
            }
        }

        // Both branches broadcast, so the red point is told to update even when the flag did not
        // change.
        if (unreadNum > 0) {
            PreferenceHelper.getInstance(context).putBoolean("user_matchme_unread", true);
            RedPointNotifier.getInstance(context).sendBroadcastToTab();
        } else {
            PreferenceHelper.getInstance(context).putBoolean("user_matchme_unread", false);
            RedPointNotifier.getInstance(context).sendBroadcastToTab();
        }
    }

    public List<User> getUsers() {
        return users;
    }

    @Override
    public int getItemCount() {
        // Example: 10 users with hasMore true, not loading and the footer shown give 11 items, and
        // position 10 is the footer. If any of these conditions fails, the count is 10.
        if (hasMore && !loading && !footerHidden) {
            itemCount = users.size() + 1;
        } else {
            itemCount = users.size();
        }

        return itemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MatchViewHolder holder = (MatchViewHolder) viewHolder;

        // Each branch sets the visibility of all four views, because a holder may show the footer
        // after showing a user, or the reverse.
        if (position == users.size()) {
            // footer
            holder.container.setVisibility(View.VISIBLE);

            holder.markIcon.setVisibility(View.GONE);
            holder.snapchatIcon.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.GONE);
        } else {
            holder.container.setVisibility(View.GONE);

            holder.markIcon.setVisibility(View.VISIBLE);
            holder.snapchatIcon.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.VISIBLE);

            User user = users.get(position);

            ImageLoader.loadRoundedImage(user.photoTinyUrl, holder.avatar);

            boolean unread = Integer.valueOf(user.last) > readTime && readTime != 0;
            if (unread) {
                holder.markIcon.setVisibility(View.VISIBLE);
            } else {
                holder.markIcon.setVisibility(View.GONE);
            }

            boolean selected = user.selected;
            if (selected) {
                holder.markIcon.setVisibility(View.GONE);
            }

            if (user.requestUsername || !user.isLocked) {
                holder.snapchatIcon.setVisibility(View.VISIBLE);
            } else {
                holder.snapchatIcon.setVisibility(View.INVISIBLE);
            }

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMatchClick(position, holder.snapchatIcon);
                }
            });
        }
    }

    protected void openProfile(User user) {
        ArrayList<User> items = new ArrayList<>(1);
        items.add(user);

        Intent intent = new Intent(context, UserProfileActivity.class);
        // The user is handed over through a static field on the profile screen, not through the
        // intent, so it must be set before startActivity. The extras point at index 0 of that
        // single-user list.
        UserProfileActivity.pendingUsers = items;
        intent.putExtra("user_position", 0);
        intent.putExtra("lock", true);
        context.startActivity(intent);
    }

    /**
     * The paging setters do not notify; the footer appears or disappears the next time the list is
     * refreshed.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean more) {
        hasMore = more;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_match, null);

        MatchViewHolder viewHolder = new MatchViewHolder(view);

        return viewHolder;
    }

    public void setFooterHidden(boolean hide) {
        footerHidden = hide;
    }

    public boolean isLoading() {
        return loading;
    }

    class MatchViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView avatar;
        public ImageView snapchatIcon;
        public ImageView markIcon;
        public RelativeLayout container;

        public MatchViewHolder(View view) {
            super(view);

            avatar = (RoundedImageView) view.findViewById(R.id.rv_msg_match_avatar);
            snapchatIcon = (ImageView) view.findViewById(R.id.iv_msg_match_snapchat);
            markIcon = (ImageView) view.findViewById(R.id.iv_msg_match_mark);
            container = (RelativeLayout) view.findViewById(R.id.fl_msg_match_container);
        }
    }
}
