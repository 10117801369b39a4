/*
 * Shows search results as user cells in one of two modes. In mode 2 every user is listed and a tap
 * opens the profiles directly. In any other mode at most twelve cells are shown, and the twelfth
 * is a more entry that opens a full search screen for the stored tag. Taps on ordinary cells in
 * the capped mode first need a login. A non-VIP who taps a locked popular user must also get
 * through an unlock dialog.
 */
package com.torsavex.addf.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.SearchPopActivity;
import com.torsavex.addf.ui.iap.AddCoinsActivity;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.SearchMoreView;
import com.torsavex.addf.view.UnlockDialog;
import com.torsavex.addf.view.UserItemView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends UserListAdapter{
    protected SearchMoreView moreView;
    protected String tag;
    /**
     * Set by the constructor; only the value 2 is treated specially, and every other value acts as
     * the capped mode.
     */
    protected int mode = 2;

    public SearchResultAdapter(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // In mode 2 all users are shown, otherwise at most 12 items
        int count = 12;
        // Example: 20 users in mode 1 give 12 cells, with position 11 drawn as the more entry
        // bound to the twelfth user. 5 users give 5 cells and no more entry.
        if (mode == 2)
            count = items.size();
        else if (items.size() < 12)
            count = items.size();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (mode == 2) {
            return 0;
        }else {
            // the twelfth item is the "more" entry
            if (position == 11) return 1;
            else return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            UserItemView itemView = (UserItemView) convertView;
            if (itemView == null) {
                itemView = new UserItemView(context);
            }
            User user = getItem(position);
            if (user != null) {
                itemView.bindUser(user, false);
            }
            return itemView;
        }else {
            // One view is cached for the more entry, since position 11 is the only position of
            // that type.
            if (moreView == null) {
                moreView = new SearchMoreView(context);
            }
            User user = getItem(position);
            if (user != null) {
                moreView.setUserModel(user);
            }
            return moreView;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every type getItemViewType returns, and mode 2 uses only type 0.
        return mode == 2 ? 1 : 2;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The cast needs the backing list to be an ArrayList and throws ClassCastException
        // otherwise. The full list is passed on, so positions below 11 index it directly.
        final ArrayList<User> users = (ArrayList<User>) getItems();
        final User user = getItem(position);

        if (mode == 2) {
            // Mode 2 opens profiles without the login check or the unlock dialog.
            openProfiles(users, position, false);
        } else {
            if (position == 11) {
                EventTracker.logEvent(context, "search_click_more");
                Intent intent = new Intent(context, SearchPopActivity.class);
                intent.putExtra("tag", tag);
                context.startActivity(intent);
            } else {
                if (UserManager.getInstance(context).isLoggedIn()) {
                    if (!UserManager.getInstance(context).user.isVip && user.isLocked && user.isPopular) { //解锁
                        EventTracker.logEvent(context, "show_popular_unlock_free");

                        DialogHelper.showUserReportDialog(context, user, 1, 5, new UnlockDialog.UnlockListener() {
                            @Override
                            public void onVipRequested() {
                                UIUtil.gotoBuyVip(context, 1);
                            }

                            @Override
                            public void onUnlockResult(boolean selected, boolean unlockVisible) {
                                if (selected) {
                                    // The profile opens after any accepted unlock; only the event
                                    // log depends on unlockVisible.
                                    if (!unlockVisible) {
                                        EventTracker.logEvent(context, "unlock_popular");
                                    }

                                    openProfiles(users, position, true);
                                }
                            }

                            @Override
                            public void onDismissed() {
                                AddCoinsActivity.launch(context);
                            }
                        });
                    } else {
                        openProfiles(users, position, true);
                    }
                } else {
                    ActivityStack.defaultType = ActivityStack.TYPE_FIRST;
                    context.startActivity(new Intent(context, SignUpActivity.class));
                }
            }
        }
    }

    /**
     * The tag is kept for the search screen that the more entry opens.
     */
    public void setUsers(List<User> source, String tag) {
        this.tag = tag;
        super.replaceItems(source);
    }
}
