/*
 * Inflates the check-in title layout into itself in every constructor and adds no behavior of its
 * own.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.torsavex.addf.R;

public class HeaderCheckinView extends LinearLayout {


    public HeaderCheckinView(Context context) {
        super(context);
        initView(context);
    }

    public HeaderCheckinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HeaderCheckinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.v_title_checkin, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
