/*
 * Decorative container that only inflates the VIP star layout into itself; both constructors take
 * the same path, and it has no other behavior.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.torsavex.addf.R;

public class StarBgView extends RelativeLayout
{
    public StarBgView(Context context) {
        super(context);
        init(context, null);
    }

    public StarBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.v_vip_star, this);
    }
}
