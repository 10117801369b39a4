/*
 * Header for the profile-visitor list that shows how many new visitors arrived. init inflates the
 * header, hands it to a MessagePresenter of the viewed-me type, and makes a click open the visitor
 * screen. The new count is the remote viewed count minus the value cached in preferences. refresh
 * passes that count to the presenter's red point, while refreshWithHandler passes it along with a
 * handler and a force flag.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.torsavex.addf.R;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.UserVisitorActivity;
import com.torsavex.addf.ui.manager.MessagePresenter;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

public class ViewedItemHeader extends RelativeLayout
{
    private MessagePresenter presenter;
    private Context context;

    public ViewedItemHeader(final Context context) {
        super(context);
        init(context);
    }

    public ViewedItemHeader(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewedItemHeader(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        final LayoutInflater from = LayoutInflater.from(context);
        final View visitorHeader = from.inflate(R.layout.v_viewed_header, this);
        presenter = new MessagePresenter(this.context, visitorHeader, MessagePresenter.MessageType.VIEWEDMETYPE);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("jdoe", "ViewedItemHeader initView");
                UserVisitorActivity.start(context);
            }
        });
    }

    private int computeNewVisitors(User profileFromRemote) {
        // The cached count defaults to 0, so with nothing stored every remote view counts as new;
        // for example, remote 12 and cached 9 give 3. Nothing clamps the result, so a cached value
        // above the remote one yields a negative count. This class never writes the cached value.
        int cachedProfileVisitor = PreferenceHelper.getInstance(context).getInt("number_profile_visitor", 0);
        int addProfileVisitor = profileFromRemote.viewedCount - cachedProfileVisitor;

        Logger.debug("jdoe", "refreshVisitor cachedProfilevisitor = " + cachedProfileVisitor + " addProfilevisitor = " + addProfileVisitor);
        return addProfileVisitor;
    }

    public void updateCount(int newVisitorCount, Handler handler, boolean aForceUpdate) {
        presenter.refresh(newVisitorCount, handler, aForceUpdate);
    }

    public void refresh(User aProfile) {
        final int newVisitorCount = this.computeNewVisitors(aProfile);
        presenter.setRedPoint(newVisitorCount);
    }


    public void refreshWithHandler(User aProfile, Handler aHandler, boolean aIsForce) {
        final int newVisitorCount = this.computeNewVisitors(aProfile);
        updateCount(newVisitorCount, aHandler, aIsForce);
    }
}
