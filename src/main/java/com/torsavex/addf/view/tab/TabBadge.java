/*
 * Builds one bottom tab: an icon above an 11sp label whose color follows the selected state, plus
 * a dot drawn on top while setVisible(true) holds.
 */
package com.torsavex.addf.view.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.tool.common.utils.DensityUtils;

/**
 * One bottom tab: icon over label, both following the selected state, and a red dot for news.
 */
public class TabBadge extends LinearLayout {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dotVisible;

    public TabBadge(Context context, int iconRes, int textRes) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        addView(icon);
        TextView text = new TextView(context);
        text.setText(textRes);
        text.setTextSize(11);
        // The first matching state set wins, so selected comes first and the empty set catches
        // every other state.
        text.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{getResources().getColor(R.color.colorHomeTabSelected),
                        getResources().getColor(R.color.colorHomeTabUnselected)}));
        addView(text);
        dotPaint.setColor(getResources().getColor(R.color.waterMelon));
    }

    /**
     * Shows or hides the red dot.
     */
    public void setVisible(boolean visible) {
        dotVisible = visible;
        // Invalidating makes dispatchDraw run again, so the dot appears or vanishes on the next
        // frame.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the dot sits over the icon; with an 8 px radius its center
        // lands at width/2 + 32, 16.
        if (dotVisible) {
            float radius = DensityUtils.dp2px(getContext(), 4);
            canvas.drawCircle(getWidth() / 2f + 4 * radius, 2 * radius, radius, dotPaint);
        }
    }
}
