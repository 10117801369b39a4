/*
 * Shows the signed-in user's own tile in a grid of user cells. It inflates the boost layout, sizes
 * itself to one grid cell, and fills the tile from the UserManager and BoostManager singletons.
 * Tapping the inner "me" area starts BoostActivity. refresh() does all the binding and runs once
 * at the end of construction. Callers can call it again to pick up a changed login state, profile
 * or boost count, because each call reads them fresh from the managers.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.BoostManager;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.BoostActivity;
import com.torsavex.addf.util.ImageLoader;
import com.torsavex.addf.util.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tool.common.utils.DensityUtils;

public class BoostUserView extends RelativeLayout {
	private TextView ageView;
	private RoundedImageView photoView;
	private ImageView vipView;
	private TextView meTextView;
	private ImageView meIconView;
	private LinearLayout meLayout;
	private RelativeLayout notSignLayout;
	private RelativeLayout signLayout;
	private Context context;

	public BoostUserView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.v_user_boost, this);

		int screenWidth = DensityUtils.getScreenWidth(context);
		int numberOfCell = GlobalParams.getInstance(context).numberOfCell; // 每行显示的个数
		float margin = 1.5F;
		// Cell width is the screen width minus gaps of 1.5 between cells, split evenly; e.g. 1080
		// px and 3 cells give (1080 - 3) / 3 = 359.
		float width = (screenWidth - margin * (numberOfCell - 1)) / numberOfCell;
		// Height keeps a 124:164 width-to-height ratio, truncated: 164 * 359 / 124 = 474.8, so
		// 474.
		int imageViewHeight = (int) (164 * width / 124);
		// AbsListView.LayoutParams suit a view placed as a direct child of a list or grid view.
		view.setLayoutParams(new AbsListView.LayoutParams((int) width, imageViewHeight));

		notSignLayout = (RelativeLayout)view.findViewById(R.id.boost_not_sign);
		signLayout = (RelativeLayout)view.findViewById(R.id.boost_sign);
		ageView = (TextView) view.findViewById(R.id.user_boost_age);
		photoView = (RoundedImageView) view.findViewById(R.id.user_boost_photo);
		meTextView = (TextView) view.findViewById(R.id.user_boost_me_text);
		meLayout = (LinearLayout) view.findViewById(R.id.user_boost_me);
		vipView = (ImageView) view.findViewById(R.id.user_boost_vip);
		meIconView = (ImageView) view.findViewById(R.id.user_boost_me_icon);
		
		meLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the context field at click time; the field is assigned near the end of
				// init, so clicks work once construction has finished.
				BoostUserView.this.context.startActivity(new Intent(BoostUserView.this.context, BoostActivity.class));
			}
		});

		// Must come before refresh(), which reads this.context to reach the managers.
		this.context = context;
		refresh();
	}
	
	public void refresh(){
		// Fetched before the login check but used only in the signed-in branch.
		User user = UserManager.getInstance(this.context).user;
		if(UserManager.getInstance(this.context).isLoggedIn()){
			signLayout.setVisibility(View.VISIBLE);
			notSignLayout.setVisibility(View.GONE);
			// Without a tiny photo URL, a bundled placeholder is shown instead of loading an
			// image.
			if(StringUtil.isEmpty(user.photoTinyUrl)){
				photoView.setImageResource(R.drawable.bg_more_photo_default);
			}else {
				ImageLoader.loadUserAvatarRounded(user, photoView);
			}
			
			// Gender 1 gets the blue age badge and 2 the red one; any other value keeps the
			// layout's default background.
			if (user.gender == 1) {
				ageView.setBackgroundResource(R.drawable.bg_shape_age_blue_color);
			} else if (user.gender == 2) {
				ageView.setBackgroundResource(R.drawable.bg_shape_age_red_color);
			}
			ageView.setText(String.valueOf(user.age));
			
			if(user.isVip){
				vipView.setVisibility(View.VISIBLE);
			}else{
				vipView.setVisibility(View.GONE);
			}
			
			int count = BoostManager.getInstance(this.context).boostCount;
			// With boosts left, the label shows the count, e.g. 3 gives "x3". At zero or below it
			// shows "Boost Me" with the boosted icon.
			if(count > 0){
				meTextView.setText("x" + String.valueOf(count));
				meIconView.setImageResource(R.drawable.ic_home_boost);
			}else{
				meTextView.setText("Boost Me");
				meIconView.setImageResource(R.drawable.icon_boost_boosted);
			}
		}else {
			// Signed out: only the not-signed layout shows, and none of the user's fields are
			// bound.
			signLayout.setVisibility(View.GONE);
			notSignLayout.setVisibility(View.VISIBLE);
		}
		
	}
}
