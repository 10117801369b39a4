/*
 * Header row that inflates its layout, passes it to a MessagePresenter of the LIKEME type and
 * opens WhoLikedMeActivity when tapped. showLikeCount and refreshMessages both count new likes as
 * the user's likedCount minus the "number_liked_me" value cached in preferences. The first call
 * sends that count to the presenter's red point. The second passes it to a presenter refresh.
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
import com.torsavex.addf.ui.WhoLikedMeActivity;
import com.torsavex.addf.ui.manager.MessagePresenter;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

public class LikedItemHeader extends RelativeLayout {

    /**
     * Kept so the click listener and the preference lookup use the context passed in at
     * construction.
     */
    private Context context;
    private MessagePresenter presenter;

    public LikedItemHeader(Context context) {
        super(context);
        initView(context);
    }

    public LikedItemHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LikedItemHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.v_liked_header, this);
        // Built after inflation because the presenter is given the inflated view.
        presenter = new MessagePresenter(this.context, view, MessagePresenter.MessageType.LIKEME_TYPE);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d("zhumr", "LikedItemHeader initView");
                WhoLikedMeActivity.start(LikedItemHeader.this.context);
            }
        });
    }

    /**
     * With likedCount 12 and a cached 9 the result is 3; a missing preference counts as 0, and a
     * cached value above likedCount gives a negative number that is passed on unchanged. meUser
     * must be non-null.
     */
    private int getNewLikeCount(User meUser) {
        int cachedLikeMe = PreferenceHelper.getInstance(context).getInt("number_liked_me", 0);
        int addLikeMe = meUser.likedCount - cachedLikeMe;
        Logger.d("zhumr", "cachedLikeMe = " + cachedLikeMe + " addLikeMe = " + addLikeMe);
        return addLikeMe;
    }

    /**
     * The count is passed to the presenter unchanged.
     */
    public void loadMessages(int count, Handler handler, boolean showAnimation) {
        presenter.refresh(count, handler, showAnimation);
    }

    public void showLikeCount(User meUser) {
        int addLikeMe = getNewLikeCount(meUser);
        presenter.setRedPoint(addLikeMe);
    }

    public void refreshMessages(User myUser, Handler handler, boolean showAnimation) {
        int addLikeMe = getNewLikeCount(myUser);
        loadMessages(addLikeMe, handler, showAnimation);
    }

}
