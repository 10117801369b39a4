/*
 * FrameLayout that inflates a layout holding one ImageView and, through setUrl, passes an image
 * URL to ImageLoader.loadImage for that view.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torsavex.addf.R;
import com.torsavex.addf.util.ImageLoader;

public class RoundCoverImageView extends FrameLayout {
    private ImageView avatarView;

    public RoundCoverImageView(Context context) {
        super(context);
        initView(context);
    }

    public RoundCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        applyAttributes(context, attrs);
        initView(context);
    }

    public RoundCoverImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
        initView(context);
    }

    /**
     * The view is found here, so setUrl relies on a constructor having run initView.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.v_roundcover_iv, this);
        avatarView = (ImageView) view.findViewById(R.id.rc_user_avatar);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
    }

    /**
     * Loading is done by ImageLoader; this view only supplies the target ImageView.
     */
    public void setUrl(String url) {
        ImageLoader.loadImage(url, avatarView);
    }

}
