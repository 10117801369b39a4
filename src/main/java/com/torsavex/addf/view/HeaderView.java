/*
 * A title bar built in code: a full-width background view is added first and drawn underneath,
 * then the inflated title layout is placed over it. On KitKat and later the background grows to
 * cover the area above the bar, and the bar is pushed down to match. Callers fill the left, right
 * and ad slots and the title text through setters.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.tool.common.utils.DensityUtils;

public class HeaderView extends RelativeLayout {

    private TextView titleView;
    private RelativeLayout leftView;

    private RelativeLayout rightView;
    private RelativeLayout adButton;
    private View background;


    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.transparent);
        background = new View(context);
        // Below KitKat the background is 48dp, the bar's own height; from KitKat on it is 73dp,
        // which is the 25dp top margin set below plus the 48dp bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            background.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(context, 48.0F)));
        }else{
            background.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(context, 73.0F)));
        }
        background.setBackgroundResource(R.drawable.bg_topbar);
        addView(background);

        // The layout is inflated without attaching, so the LayoutParams built here replace its own
        // before addView.
        View view = LayoutInflater.from(context).inflate(R.layout.v_title, this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(context, 48.0F));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            params.topMargin=DensityUtils.dpToPx(context, 0.0F);
        }else{
            params.topMargin=DensityUtils.dpToPx(context, 25.0F);
        }

        view.setLayoutParams(params);
        rightView = (RelativeLayout) view.findViewById(R.id.title_rightview);
        leftView = (RelativeLayout) view.findViewById(R.id.title_leftview);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        adButton=(RelativeLayout) view.findViewById(R.id.title_adbutton);
        addView(view);
    }

    public TextView getTitleView(){
        return titleView;
    }

    /**
     * Any earlier button is removed first, so the slot holds only the newest one, and the slot is
     * then made visible.
     */
    public void setAdButton(View button){
        if(adButton.getChildAt(0)!=null)
        {
            adButton.removeAllViews();

        }
            adButton.addView(button);
            adButton.setVisibility(VISIBLE);

    }
    public void setBg(int id){
        background.setBackgroundResource(id);
    }
    /**
     * Views are added, not replaced, so each call to setLeftView or setRightView stacks another
     * child in that slot.
     */
    public void setLeftView(View view) {
        leftView.addView(view);

    }

    public void setRightView(View view) {
        rightView.addView(view);

    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);

    }
}
