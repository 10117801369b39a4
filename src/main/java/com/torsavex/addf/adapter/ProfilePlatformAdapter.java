/*
 * Pages through a user's social accounts, with one PlatformPageView per account. Each page's
 * dismiss, copy and goto actions are forwarded to a single outside listener. The adapter registers
 * itself as every page's listener, so setListener can change the target without touching pages
 * already built. setUser refills the account list in place and forces every page to be rebuilt.
 */
package com.torsavex.addf.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torsavex.addf.model.TypedValue;
import com.torsavex.addf.model.User;
import com.torsavex.addf.view.profile.PlatformPageView;

import java.util.List;

public class ProfilePlatformAdapter extends PagerAdapter implements PlatformPageView.OnPlatformActionListener {

    private Context context;
    private List<TypedValue> platforms;
    private PlatformPageView.OnPlatformActionListener listener;

    public ProfilePlatformAdapter(Context context, User user) {
        this.context = context;
        // setUser later clears and refills this same list object, so the list returned here must
        // be modifiable.
        platforms = user.getSocialAccounts();
    }

    @Override
    public int getCount() {
        return platforms.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PlatformPageView pageView = new PlatformPageView(context);
        pageView.setOnPlatformActionListener(this);
        // The second argument tells the page whether it is the only account.
        pageView.bindPlatform(platforms.get(position), getCount() == 1);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own view, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PlatformPageView pageView = (PlatformPageView) object;
        container.removeView(pageView);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes the pager destroy and recreate all pages
        // after setUser notifies.
        return POSITION_NONE;
    }

    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void setUser(User user) {
        platforms.clear();
        platforms.addAll(user.getSocialAccounts());
        notifyDataSetChanged();
    }

    @Override
    public void onCopy(TypedValue platform) {
        if (listener != null) {
            listener.onCopy(platform);
        }
    }

    @Override
    public void onGoto(TypedValue platform, boolean hasMore) {
        if (listener != null) {
            listener.onGoto(platform, hasMore);
        }
    }

    public void setListener(PlatformPageView.OnPlatformActionListener listener) {
        this.listener = listener;
    }
}
