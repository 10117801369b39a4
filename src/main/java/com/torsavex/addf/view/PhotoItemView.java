/*
 * One upload-photo grid item. init inflates a rounded image view, then setItemSize fixes the cell
 * to a quarter of the usable width with a 3:4 shape. setModel loads a URL as a bitmap into that
 * view with a fade animation, using a default head image on error.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.torsavex.addf.R;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

public class PhotoItemView extends RelativeLayout
{
    private RoundedImageView photoView;
    private Context context;

    public PhotoItemView(Context context) {
        super(context);
        init(context);
    }

    private void setItemSize() {
        int width = com.tool.common.utils.DensityUtils.getScreenWidth(context);
        int dp10 = com.tool.common.utils.DensityUtils.dp2px(context, 10);
        int dp30 = com.tool.common.utils.DensityUtils.dp2px(context, 30);
        // Subtracts three 10 dp gaps and 30 dp of outer margin before dividing by four. If 10 dp
        // is 30 px on a 1080 px screen, the item is (1080 - 90 - 90) / 4 = 225 px wide and 225 * 4
        // / 3 = 300 px tall.
        int itemWidth = (width - dp10 * 3 - dp30) / 4;
        AbsListView.LayoutParams layout = new AbsListView.LayoutParams(itemWidth, (int) (itemWidth * 4f / 3f));
        setLayoutParams(layout);
        setBackgroundResource(R.drawable.bg_upload_photos);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.item_layout_photo, this);
        photoView = (RoundedImageView) v.findViewById(R.id.iv_photo);
        setItemSize();
    }

    public void setModel(String url) {
        Glide.with(context)
                .load(url)
                .asBitmap()
                .animate(R.anim.anim_crop_image_fade)
                .error(R.drawable.icon_default_head_gray_white_300)
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(photoView) {

                    @Override
                    protected void setResource(Bitmap resource) {
                        photoView.setImageBitmap(resource);
                    }
                });
    }
}
