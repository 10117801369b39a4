/*
 * Stacks a row of platform labels and a ViewPager in one FrameLayout and shows only one of them at
 * a time. setUser rebuilds the row from the user's social accounts and picks the starting state; a
 * label tap opens the matching page; pages report back through
 * PlatformPageView.OnPlatformActionListener. The user stored by the last setUser call is the one
 * the broadcast carries.
 */
package com.torsavex.addf.view.profile;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.adapter.ProfilePlatformAdapter;
import com.torsavex.addf.model.TypedValue;
import com.torsavex.addf.model.User;

import java.util.List;

/**
 * The user's social handles at the bottom of a profile: a row of platform labels, and in its place
 * the page of the tapped one, which a dismiss turns back into the row. A single handle shows its
 * page at once. Opening the platform app sends ProfileAddedSuccess with the user.
 */
public class ProfileBottomPlatformView extends FrameLayout implements PlatformPageView.OnPlatformActionListener {
    private final LinearLayout itemRow;
    private final ViewPager pager;
    private ProfilePlatformAdapter adapter;
    private User user;

    public ProfileBottomPlatformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemRow = new LinearLayout(context);
        addView(itemRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager = new ViewPager(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // As tall as its page, not the whole screen.
                if (getChildCount() > 0) {
                    // Only the first child is measured, so every page is sized to the height of
                    // that child.
                    getChildAt(0).measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    heightSpec = MeasureSpec.makeMeasureSpec(getChildAt(0).getMeasuredHeight(), MeasureSpec.EXACTLY);
                }
                super.onMeasure(widthSpec, heightSpec);
            }
        };
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUser(User user) {
        this.user = user;
        // The adapter is created once and updated on later calls, so the pager keeps the same
        // adapter and listener across users.
        if (adapter == null) {
            adapter = new ProfilePlatformAdapter(getContext(), user);
            adapter.setListener(this);
            pager.setAdapter(adapter);
        } else {
            adapter.setUser(user);
        }
        List<TypedValue> platforms = user.getSocialAccounts();
        itemRow.removeAllViews();
        // The label at index i opens pager page i, so the row order follows the order of
        // getSocialAccounts.
        for (int i = 0; i < platforms.size(); i++) {
            PlatformItemView item = new PlatformItemView(getContext());
            item.setPlatform(platforms.get(i));
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(position);
                }
            });
            // A width of 0 with weight 1 splits the row evenly among the labels.
            itemRow.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // With no accounts the whole view is hidden.
        setVisibility(platforms.isEmpty() ? GONE : VISIBLE);
        if (platforms.size() == 1) {
            showPage(0);
        } else {
            // With several handles the row is shown first; with none, the row state is reset while
            // the view stays hidden.
            onDismiss();
        }
    }

    private void showPage(int position) {
        pager.setCurrentItem(position, false);
        pager.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the row in measurement, so the frame keeps at least the
        // row's height while a page shows.
        itemRow.setVisibility(INVISIBLE);
    }

    @Override
    public void onGoto(TypedValue platform, boolean installed) {
        // The broadcast is sent only when the platform app was installed.
        if (installed) {
            Intent intent = new Intent("com.torsavex.addf.ProfileAddedSuccess");
            intent.putExtra("user", user);
            BaseApplication.sendLocalBroadcast(intent);
        }
    }

    @Override
    public void onCopy(TypedValue platform) {
    }

    @Override
    public void onDismiss() {
        pager.setVisibility(GONE);
        itemRow.setVisibility(VISIBLE);
    }
}
