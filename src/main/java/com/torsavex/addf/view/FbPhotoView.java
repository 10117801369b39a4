/*
 * Grid cell that shows one photo. init inflates the layout, finds the image view and sizes the
 * cell as a square; setModel loads the photo's source URL into it with Glide, showing white while
 * loading or on failure.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsavex.addf.R;
import com.torsavex.addf.model.FbPhoto;
import com.bumptech.glide.Glide;

public class FbPhotoView extends RelativeLayout
{
    private ImageView photoView;
    private Context context;

    public FbPhotoView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.v_photo_album, this);
        this.context = context;
        photoView = (ImageView) findViewById(R.id.iv_fb_photo);

        int width = com.tool.common.utils.DensityUtils.getScreenWidth(context);
        int dp = com.tool.common.utils.DensityUtils.dp2px(this.context, 1);
        // Four cells share the screen width with three 1 dp gaps between them. If 1 dp is 3 px on
        // a 1080 px screen, (1080 - 9) / 4 = 267 px, and that value is used for both width and
        // height.
        int height = (width - dp * 3) / 4;
        AbsListView.LayoutParams layout = new AbsListView.LayoutParams(height, height);
        setLayoutParams(layout);
    }

    public void setModel(FbPhoto fbPhoto) {
        Glide.with(context)
                .load(fbPhoto.sourceUrl)
                .placeholder(R.drawable.white)
                .error(R.drawable.white)
                .into(photoView);
    }
}
