/*
 * Renders one user cell in a grid whose column count is given at construction, 4 by default. It
 * sizes itself from that count, then bindUser fills the avatar, age badge, VIP mark and boost
 * badge, optionally covering locked users. The user's boost count is kept after binding, and
 * setRank reads it to decide whether a rank badge appears, so setRank must follow bindUser for the
 * same user. Most child views are public so an adapter can adjust them after binding.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.tool.common.utils.DensityUtils;

public class UserItemView extends RelativeLayout {
    public RoundCoverImageView avatarView;
    private TextView rankIdView;
    private RelativeLayout rankLayout;
    public TextView ageView;
    public TextView boostCountView;
    public LinearLayout boostLayout;
    public View lockView;
    public ImageView vipView;
    public ImageView lockBlurView;
    /**
     * Read by init for sizing; the two-argument constructor overwrites it before init runs.
     */
    private int columnCount = 4;
    private Context context;
    private int userId;
    private int boostCount = 0;
    public UserItemView(Context context) {
        super(context);
        init(context);
    }

    public UserItemView(Context context,int columnCount) {
        super(context);
        // Set before init, which uses columnCount to compute the cell width.
        this.columnCount = columnCount;

        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_layout_user, this);
        vipView = (ImageView) findViewById(R.id.user_vip);
        avatarView = (RoundCoverImageView) findViewById(R.id.user_avatar);
        ageView = (TextView) findViewById(R.id.user_age);

        lockBlurView = (ImageView) findViewById(R.id.user_lock_blur_view);
        lockView = findViewById(R.id.user_lock_view);
        boostLayout = (LinearLayout) findViewById(R.id.user_boost);
        boostCountView = (TextView) findViewById(R.id.user_boost_count);
        rankIdView = (TextView) findViewById(R.id.tv_rankId);
        rankLayout = (RelativeLayout) findViewById(R.id.rl_rankId);

        int screenWidth = DensityUtils.getScreenWidth(context);
        // Only the last decimal digit counts, so 13 behaves like 3. A multiple of 10 gives 0, and
        // the int division below then throws ArithmeticException.
        int numberOfCell = this.columnCount % 10; // 每行显示的个数
        int margin = DensityUtils.dpToPx(context, 1);
        // int arithmetic, truncated before the cast: 1080 px, 4 cells and a 3 px margin give 1071
        // / 4 = 267.
        float width = (float) ((screenWidth - margin * (numberOfCell - 1)) / numberOfCell);
        // Height keeps a 124:164 aspect: 164 * 267 / 124 = 353.1, so 353.
        int imageViewHeight = (int) (164 * width / 124);
        this.setLayoutParams(new AbsListView.LayoutParams((int) width, imageViewHeight));

        this.context = context;
    }

    private void loadAvatar(String imgUrl) {
        avatarView.setUrl(imgUrl);
    }

    public void setUserModel(User user) {
        bindUser(user, false);
    }

    public void bindUser(User user, boolean isLock) {
        //设置用户id
        userId = user.userId;
        if (isLock) {
            // The viewer's own user is read only for a locked user; a VIP viewer sees that user
            // uncovered.
            if ((user.isLocked) && !UserManager.getInstance(context).user.isVip) {
                lockView.setVisibility(View.VISIBLE);
                // In this branch the avatar is not loaded, so avatarView keeps its previous
                // content beneath the lock view.
                lockBlurView.setImageResource(R.drawable.shape_crop_corner_black);
            } else {
                lockView.setVisibility(View.GONE);
                loadAvatar(user.photoTinyUrl);
            }
        } else {
            lockView.setVisibility(View.GONE);
            loadAvatar(user.photoTinyUrl);
        }

        ageView.setText(String.valueOf(user.age));
        if (user.gender == 1) {
            ageView.setBackgroundResource(R.drawable.bg_shape_age_blue_color);
        } else if (user.gender == 2) {
            ageView.setBackgroundResource(R.drawable.bg_shape_age_red_color);
        }

        if (user.isVip) {
            vipView.setVisibility(View.VISIBLE);
        } else {
            vipView.setVisibility(View.GONE);
        }

        // Same badge rule as the nearby row: hidden at 0 or less, no number at 1, the count up to
        // 999, then "999+".
        if (user.boostCount > 0) {
            boostLayout.setVisibility(View.VISIBLE);
            if (user.boostCount == 1) {
                boostCountView.setVisibility(View.GONE);
            } else {
                if (user.boostCount > 999) {
                    boostCountView.setVisibility(View.VISIBLE);
                    boostCountView.setText("999+");
                } else {
                    boostCountView.setVisibility(View.VISIBLE);
                    boostCountView.setText(String.valueOf(user.boostCount));
                }
            }
        } else {
            boostLayout.setVisibility(View.GONE);
        }
        // Stored last so setRank sees the count of the user just bound; before any bind it is 0
        // and setRank hides the badge.
        boostCount = user.boostCount;
    }

    public void setRank(boolean isOpen,int rank){
        // The rank badge needs both the caller's flag and a positive boost count from the last
        // bindUser; otherwise it hides.
        if(isOpen && boostCount > 0){
            rankLayout.setVisibility(View.VISIBLE);
            rankIdView.setText(String.valueOf(rank));
        }else {
            rankLayout.setVisibility(View.GONE);
        }
    }
}
