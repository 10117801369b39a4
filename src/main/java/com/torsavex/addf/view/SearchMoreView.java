/*
 * Inflates the v_user_search_more layout into a grid cell sized like the other user cells so it
 * lines up with them. The avatar and cover views are public so the owner can set them, and
 * setUserModel binds nothing.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.model.User;
import com.tool.common.utils.DensityUtils;

public class SearchMoreView extends RelativeLayout{
	public ImageView avatarView;
	public View coverView;
	private Context context;

	public SearchMoreView(final Context context) {
		super(context);
		init(context);
		
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.v_user_search_more, this);
		avatarView = (ImageView)findViewById(R.id.user_avatar);
		coverView = findViewById(R.id.user_cover_more);
		
		int screenWidth = DensityUtils.getScreenWidth(context);
		int numberOfCell = GlobalParams.getInstance(context).numberOfCell;//每行显示的个数
		float margin = 1.5F;
		// Same sizing as the boost tile: screen width less 1.5 per gap, shared among
		// GlobalParams.numberOfCell cells, with a 124:164 aspect.
		float width = (screenWidth-margin*(numberOfCell-1))/numberOfCell;
		int imageViewHeight = (int)(164*width/124);
		this.setLayoutParams(new AbsListView.LayoutParams((int)width,imageViewHeight));

		this.context = context;
	}
	
	public void setUserModel(User user) {
	}

}
