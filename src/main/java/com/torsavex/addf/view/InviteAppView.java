/*
 * A centered, small text view with a top drawable that draws a translucent grey wash over itself
 * while a finger is down. Its own touch listener flips a pressed flag and requests a redraw, and
 * onDraw adds the wash after the normal content is drawn.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.torsavex.addf.R;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;

public class InviteAppView extends AppCompatTextView implements View.OnTouchListener {

    private boolean pressed;
    private Context context;

    public InviteAppView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setCompoundDrawablePadding(DensityUtils.dpToPx(context, 9.0F));
        setTextColor(context.getResources().getColor(R.color.app_name_color));
        setTextSize(12);
        setGravity(Gravity.CENTER);
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The wash is drawn after super.onDraw, so the rectangle covers the text and the drawable.
        if (pressed) {
            Paint paint = new Paint();
            paint.setColor(context.getResources().getColor(R.color.alpha70_backgroundColorGrey));
            Rect rect = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.i("jdoe", "onTouch ACTION_DOWN");
            pressed = true;
            postInvalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            Logger.i("jdoe", "onTouch ACTION_UP ACTION_CANCEL");
            pressed = false;
            postInvalidate();
        }
        // Returning false leaves the event unconsumed, so click handling still receives it.
        return false;
    }

    public void setTopDrawable(Context context, int id) {
        Drawable drawable = context.getResources().getDrawable(id);

        // setCompoundDrawables uses the drawable's bounds as they are, so they are set to its
        // minimum size first; with empty bounds the drawable would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        setCompoundDrawables(null, drawable, null, null);
    }
}
