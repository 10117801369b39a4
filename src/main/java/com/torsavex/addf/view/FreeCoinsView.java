/*
 * Button-like row offering free coins: every constructor ends in the three-argument one, which
 * inflates the offerwall layout into this view and gives it a blue button background.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavex.addf.R;

public class FreeCoinsView extends LinearLayout
{
    /**
     * Public so the owner can set the coin amount text directly; it is looked up once in the
     * constructor.
     */
    public TextView countView;

    public FreeCoinsView(Context context) {
        this(context, null);
    }

    public FreeCoinsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeCoinsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.v_free_coins_offerwall, this, true);
        countView = (TextView) findViewById(R.id.tv_buy_coins_count);
        setBackgroundResource(R.drawable.bg_btn_buy_coin_blue);
    }

}
