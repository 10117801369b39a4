/*
 * Shows a light or dark rating star, chosen at random the first time a package name is bound and
 * reused for that name afterward.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torsavex.addf.R;

import java.util.HashMap;

public class RatingStarView extends LinearLayout {

    private ImageView starImage;
    /**
     * Static, so every instance shares the choices; it gains one entry per distinct package name
     * and entries are never removed.
     */
    private static HashMap<String, Boolean> ratingCache = new HashMap<>();

    public RatingStarView(Context context) {
        super(context);
        initView(context);
    }

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.v_rating_app, this);
        starImage = (ImageView) view.findViewById(R.id.ad_star);
    }

    public void bindRating(String pkgName) {
        Boolean cacheRate = ratingCache.get(pkgName);
        if (cacheRate == null) {
            // The value is 0 or 1 with about even odds, and 0 selects the light star.
            int value = (int) (Math.random() * 10000) % 2;
            boolean isRate = value == 0;
            cacheRate = new Boolean(isRate);
            ratingCache.put(pkgName, cacheRate);
        }

        if (cacheRate != null && cacheRate) {
            starImage.setImageResource(R.drawable.ic_interstitial_view_rating_light);
        } else {
            starImage.setImageResource(R.drawable.ic_interstitial_view_rating_dark);
        }
    }
}
