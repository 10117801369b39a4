/*
 * Paints a solid colour over the whole view, then erases a centred circle from it, leaving a round
 * window. The radius is half of the shorter side minus 32 dp of padding, capped at 150 dp.
 */
package com.torsavex.addf.library.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.torsavex.addf.R;
import com.tool.common.utils.DensityUtils;

public class CircleCameraCoverView extends View {
    private int color;
    private Xfermode xfermode;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxRadius;
    private int padding;

    public CircleCameraCoverView(Context context) {
        this(context, null);
    }

    public CircleCameraCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleCameraCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        color = context.getResources().getColor(R.color.contentBgColor);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        maxRadius = DensityUtils.dpToPx(context, 150);
        padding = DensityUtils.dpToPx(context, 32);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Resetting clears the DST_OUT mode set at the end of the previous draw, which would
        // otherwise erase the rectangle as well.
        paint.reset();
        paint.setColor(color);
        int width = getWidth();
        int height = getHeight();
        // Example at density 3 on 1080 by 1920 px: padding is 96 px, (1080 - 96) / 2 = 492, and
        // the 150 dp cap of 450 px is smaller, so the radius is 450.
        int radius = Math.min(width > height ? (height - padding) / 2 : (width - padding) / 2, maxRadius);
        canvas.drawRect(0, 0, width, height, paint);
        // DST_OUT keeps the destination only where the source is transparent, so the opaque circle
        // clears the colour under it.
        paint.setXfermode(xfermode);
        canvas.drawCircle(width / 2, height / 2, radius, paint);
    }
}
