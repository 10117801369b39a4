/*
 * Renders one user cell in a three-column match grid. It inflates the item layout, sizes itself to
 * a third of the screen width, and binds a User through bindUser or setUserModel. bindUser can
 * hide a locked user behind a cover for viewers who are not VIP, sets the age badge and VIP mark,
 * and decides whether the Snapchat icon shows. The child views are public so an adapter can adjust
 * the cell directly after binding.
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
import com.torsavex.addf.util.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tool.common.utils.DensityUtils;

public class MatchItemView extends RelativeLayout{
	public RoundedImageView avatarView;
	public TextView ageView;
	public View coverView;
	public ImageView lockBlurView;
	public LinearLayout boostLayout;
	public TextView boostCountView;
	public ImageView vipView;
	public ImageView snapchatIconView;
	private Context context;
	private int userId;
	public MatchItemView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.item_layout_match, this);
		vipView = (ImageView) findViewById(R.id.user_vip);
		avatarView = (RoundedImageView)findViewById(R.id.user_avatar);
		ageView = (TextView)findViewById(R.id.user_age);
		lockBlurView = (ImageView) findViewById(R.id.user_lock_blur_view);
		coverView = findViewById(R.id.user_lock_view);
		boostLayout = (LinearLayout) findViewById(R.id.user_boost);
		boostCountView = (TextView) findViewById(R.id.user_boost_count);
		snapchatIconView = (ImageView) findViewById(R.id.icon_snapchat);
		
		
		int screenWidth = DensityUtils.getScreenWidth(context);
		int numberOfCell = 3; // 每行显示的个数
		int margin = DensityUtils.dpToPx(context, 1);
		// The subtraction and division are int arithmetic, truncated before the float cast; e.g.
		// 1080 px with a 2 px margin gives 1076 / 3 = 358.
		float width = (float) ((screenWidth - margin * (numberOfCell - 1)) / numberOfCell);
		// Height is 4/3 of the width: 4 * 358 / 3 = 477.3, truncated to 477.
		int imageViewHeight = (int) (4 * width / 3);
		this.setLayoutParams(new AbsListView.LayoutParams((int) width, imageViewHeight));

		this.context = context;
	}
	
	public void setSnapchatVisiable(boolean visiable){
		// bindUser also sets this icon's visibility, so a call here lasts only until the next
		// bind.
		snapchatIconView.setVisibility(visiable ? View.VISIBLE : View.GONE);
	}
	
	public void setUserModel(User user) {
		bindUser(user, false);
	}
	
	public void bindUser(User user,boolean isLock){
		//设置用户id
		userId = user.userId;
		if(isLock){
			// The current user is read only when the shown user is locked, because &&
			// short-circuits. A VIP viewer sees locked users uncovered.
			if((user.isLocked)&&!UserManager.getInstance(context).user.isVip){
				coverView.setVisibility(View.VISIBLE);
				// The avatar still loads under the cover; the blur image is plain black.
				lockBlurView.setImageResource(R.color.black);
				ImageLoader.loadUserAvatarRounded(user, avatarView);
			}else {
				coverView.setVisibility(View.GONE);
				ImageLoader.loadUserAvatarRounded(user, avatarView);
			}
		}else {
			coverView.setVisibility(View.GONE);
			ImageLoader.loadUserAvatarRounded(user, avatarView);
		}
	
		ageView.setText(String.valueOf(user.age));
		if (user.gender == 1) {
			ageView.setBackgroundResource(R.drawable.bg_shape_age_blue_color);
		} else if (user.gender == 2) {
			ageView.setBackgroundResource(R.drawable.bg_shape_age_red_color);
		}
		
		if (user.isVip){
			vipView.setVisibility(View.VISIBLE);
		}else{
			vipView.setVisibility(View.GONE);
		}
		
		// !(!user.isLocked) is just isLocked. The icon hides only for a locked user who has no
		// username request, and shows in every other case.
		if(!user.requestUsername && !(!user.isLocked)){
			snapchatIconView.setVisibility(View.GONE);
		}else {
			snapchatIconView.setVisibility(View.VISIBLE);
		}
	}

}
