/*
 * Binds one User into a nearby-people row: avatar, age badge, VIP mark, boost badge, name, bio,
 * markers for the Snapchat, Instagram and Kik usernames, distance in miles and a rough last-seen
 * time. init only finds the child views, and setUserModel fills them from the user's fields.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

public class NearbyUserView extends RelativeLayout{
	private TextView scView;
	private RoundedImageView avatarView;
	private TextView ageView;
	private TextView kikView;
	private TextView igView;
	private TextView lastAppearView;
	private TextView distanceView;
	private TextView nameView;
	private TextView bioView;
	private ImageView vipView;
	private LinearLayout boostLayout;
	private TextView boostCountView;
	public NearbyUserView(final Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.item_layout_nearby_user, this);
		vipView = (ImageView)findViewById(R.id.user_vip);
		avatarView = (RoundedImageView)findViewById(R.id.user_avatar);
		ageView = (TextView)findViewById(R.id.user_age);
		boostLayout = (LinearLayout)findViewById(R.id.user_boost);
		boostCountView = (TextView)findViewById(R.id.user_boost_count);
		bioView = (TextView)findViewById(R.id.tv_nearby_bio);
		distanceView = (TextView)findViewById(R.id.tv_nearby_distance);
		lastAppearView = (TextView)findViewById(R.id.tv_nearby_lastappear);
		scView = (TextView)findViewById(R.id.tv_nearby_sc);
		igView = (TextView)findViewById(R.id.tv_nearby_ig);
		kikView = (TextView)findViewById(R.id.tv_nearby_kik);
		nameView = (TextView)findViewById(R.id.tv_nearby_name);
	}

	public void setUserModel(User user) {
		ImageLoader.loadUserAvatarRounded(user, avatarView);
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
		
		// Boost badge: hidden at 0 or below, shown without a number at exactly 1, with the count
		// from 2 to 999, and as "999+" above that.
		if(user.boostCount > 0){
			boostLayout.setVisibility(View.VISIBLE);
			if(user.boostCount == 1){
				boostCountView.setVisibility(View.GONE);
			}else {
				if(user.boostCount > 999){
					boostCountView.setVisibility(View.VISIBLE);
					boostCountView.setText("999+");
				}else {
					boostCountView.setVisibility(View.VISIBLE);
					boostCountView.setText(String.valueOf(user.boostCount));
				}
			}
		}else {
			boostLayout.setVisibility(View.GONE);
		}
		
		nameView.setText(user.name);
		bioView.setText(user.bio);
		// Each social marker shows only when that username is neither null nor empty.
		if(!TextUtils.isEmpty(user.snapchatUsername)){
			scView.setVisibility(View.VISIBLE);
		}else {
			scView.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(user.instagramUsername)){
			igView.setVisibility(View.VISIBLE);
		}else {
			igView.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(user.kikUsername)){
			kikView.setVisibility(View.VISIBLE);
		}else {
			kikView.setVisibility(View.GONE);
		}
		

			// A distance of 0 shows no distance text.
			if(user.distance != 0) {
				// miles, truncated to two decimals
				float mi = (int)(user.distance / 16.09344F);
				// Dividing by 16.09344 and truncating gives whole hundredths, so this leaves two
				// decimals; e.g. 5000 gives 310.68, then 310, then 3.1 miles.
				mi = mi/100;
				// Small nonzero distances, below 16.09344 here, truncate to 0 and show as 0.01
				// miles rather than 0.
				if(mi < 0.01f) {
					distanceView.setText(String.valueOf(0.01f) + " miles");
				}else {
					distanceView.setText(String.valueOf(mi) + " miles");
				}
			}else {
				distanceView.setText("");
			}

		
		String last = "";
		// Both times are whole seconds, so late is the elapsed time in minutes, truncated.
		int current = (int)(System.currentTimeMillis()/1000);
		// user.last must hold a decimal integer; Integer.parseInt throws NumberFormatException for
		// null or any other text.
		int online = Integer.parseInt(user.last);
		int late = (current-online)/60;
		// An online time of 0 leaves the text empty, even though late was already computed.
		if(online == 0){
			// no last appearance time, leave empty
		}else if(late < 1){
			late = 1;
			last = String.valueOf(late) + " minute ago";
		}else if(late < 60){
			last = String.valueOf(late) + " minutes ago";
		}else if(late < 60*2){
			late = late/60;
			last = String.valueOf(late) + " hour ago";
		}else if(late < 24*60){
			// Whole hours, truncated: 150 minutes shows "2 hours ago".
			late = late/60;
			last = String.valueOf(late) + " hours ago";
		}else if(late < 2*24*60){
			late = 1;
			last = String.valueOf(late) + " day ago";
		}else if(late < 3*24*60){
			late = late/(24*60);
			last = String.valueOf(late) + " days ago";
		}else {
			late = 3;
			last = String.valueOf(late) + " days ago";
		}
		lastAppearView.setText(last);
	}

}
