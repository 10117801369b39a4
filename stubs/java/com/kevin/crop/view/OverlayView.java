// Stand-in for uCrop's OverlayView (kevin.crop fork): dims everything outside the crop rectangle (or oval) and draws its frame and grid.
package com.kevin.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

public class OverlayView extends View {
    GestureCropImageView cropImageView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dimmedColor = 0x8C000000;
    private boolean ovalDimmedLayer, showCropGrid = true, showCropFrame = true;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setDimmedColor(int color) {
        dimmedColor = color;
        invalidate();
    }

    public void setOvalDimmedLayer(boolean oval) {
        ovalDimmedLayer = oval;
        invalidate();
    }

    public void setShowCropGrid(boolean show) {
        showCropGrid = show;
        invalidate();
    }

    public void setShowCropFrame(boolean show) {
        showCropFrame = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cropImageView == null) return;
        RectF crop = cropImageView.getCropRect();
        Path hole = new Path();
        if (ovalDimmedLayer) hole.addOval(crop, Path.Direction.CW);
        else hole.addRect(crop, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(hole, Region.Op.DIFFERENCE);
        canvas.drawColor(dimmedColor);
        canvas.restore();
        // Frame and grid lines share one paint here, white and 2dp wide, while uCrop's OverlayView
        // draws the frame and the grid with separate paints.
        if (showCropFrame) canvas.drawRect(crop, paint);
        if (showCropGrid) {
            for (int i = 1; i < 3; i++) {
                float x = crop.left + crop.width() * i / 3, y = crop.top + crop.height() * i / 3;
                canvas.drawLine(x, crop.top, x, crop.bottom, paint);
                canvas.drawLine(crop.left, y, crop.right, y, paint);
            }
        }
    }
}
