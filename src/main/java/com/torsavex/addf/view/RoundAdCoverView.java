/*
 * Image view that draws an ad cover card at a 345:195 width-to-height ratio. It first draws a
 * translucent top band, a shadow band and a white bottom block, all scaled from a 345-wide design.
 * If a drawable is set, it is scaled to fit and centered in a width by width*162/312 bitmap. That
 * bitmap is rounded with a mask and drawn against the bottom edge. The rounded bitmap and the mask
 * are cached and rebuilt only when the drawable, the width or the cached bitmap itself no longer
 * matches.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;

/**
 * 磨砂 图标和 阴影效果
 *
 */
public class RoundAdCoverView extends AppCompatImageView {

    /**
     * Opaque round-rect alpha mask, rebuilt only when missing, recycled or of another width.
     */
    private Bitmap maskBitmap;
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // DST_IN keeps the cover only where the round-rect mask is opaque.
    private Xfermode maskMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Weakly held so the cover bitmap can be collected under memory pressure; cachedDrawable
     * records which drawable it was built from.
     */
    private WeakReference<Bitmap> cachedBitmap;
    private Drawable cachedDrawable;

    {
        // The frosted top band is translucent white, the band below it a soft shadow, the bottom
        // block white.
        topPaint.setColor(0x99FFFFFF);
        bandPaint.setColor(0x33000000);
        bottomPaint.setColor(Color.WHITE);
    }

    protected RoundAdCoverView() {
        super(null);
    }

    public RoundAdCoverView(Context context) {
        super(context);
    }

    public RoundAdCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();

        // Corner radius and padding scale from the 345 design width: width 690 gives round 12 and
        // padding 16.
        int round = Math.round(6.0f * width / 345.0f);
        // With width 690 and padding 16, the top band spans x 32 to 658 and y 0 to about 325, and
        // the shadow band spans x 16 to 674 and y 16 to about 342. The bottom block and the cover
        // both start at 390 minus about 358, near 32, so only the tops of the bands show above
        // them.
        int topBottomPadding = Math.round( 8.0f * width / 345.0f);
        //绘制封面 顶部的 磨砂效果
        canvas.drawRoundRect(new RectF(topBottomPadding * 2, 0,
                topBottomPadding * 2 + (width - 4 * topBottomPadding), (width - 4 * topBottomPadding) * 162f / 312f), round, round, topPaint);
        //绘制封面 最下面的 阴影效果
        canvas.drawRoundRect(new RectF(topBottomPadding, topBottomPadding,
                topBottomPadding + width - 2 * topBottomPadding, (width - 2 * topBottomPadding) * 162f / 312f), round, round, bandPaint);
        //绘制的底部矩形
        float top = height - (width * 162f) / 312f;//顶部位置
        // The white block has the same height as the cover bitmap and lies under it.
        canvas.drawRoundRect(new RectF(0, top, width, height), round, round, bottomPaint);

        Drawable drawable = getDrawable();
        // Without a drawable only the three background shapes are drawn.
        if (drawable == null) {
            return;
        }

        // The layer is always restored in the finally block, even when building the cover fails.
        int layer = canvas.saveLayer(0, 0, width, height, null, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        try {
            // The finished cover is held through a WeakReference and rebuilt once it is collected
            // or recycled, or when the drawable or width changes.
            Bitmap tempBitmap = cachedBitmap != null ? cachedBitmap.get() : null;//缓存的图片
            // Rebuild when the bitmap was collected or recycled, the drawable object changed, or
            // the width changed.
            if (tempBitmap == null || tempBitmap.isRecycled() || cachedDrawable != drawable
                    || tempBitmap.getWidth() != width) {
                tempBitmap = Bitmap.createBitmap(width, (int) (width * 162f / 312f),
                        Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(tempBitmap);
                int dWidth = drawable.getIntrinsicWidth();
                int dHeight = drawable.getIntrinsicHeight();

                // Compares aspect ratios. A drawable wider than the target, such as 1000x500
                // against 690x358, is scaled to the full width with height 345 and centered
                // vertically (bounds 6 to 351). A taller one is scaled to the full height and
                // centered horizontally.
                if (dWidth * (width * 162f / 312f) > dHeight * (float) width) {
                    int dh = (int) (dHeight * (float) width / dWidth);
                    drawable.setBounds(0, -(int) ((dh - width * 162f / 312f) / 2.0f), width, (int) (((dh) + width * 162f / 312f) / 2.0f));
                } else {
                    int dw = (int) (dWidth * (width * 162f / 312f) / dHeight);
                    drawable.setBounds(-(int) ((dw - width) / 2.0f), 0, (int) ((dw + width) / 2.0f), (int) (width * 162f / 312f));
                }
                drawable.draw(tempCanvas);

                // The radius depends only on the width, so a mask of the same width still fits.
                if (maskBitmap == null || maskBitmap.isRecycled() || maskBitmap.getWidth() != width) {//遮罩图片
                    //绘制成圆角矩形的 bitmap  大小一样    mask
                    maskBitmap = createMask(width, (int) (width * 162f / 312f), round);
                }

                // reset drops any earlier settings before the mask mode is set; filtering is off.
                maskPaint.reset();
                maskPaint.setFilterBitmap(false);
                maskPaint.setXfermode(maskMode);
                // Applied once per rebuild, so the cached bitmap already has rounded corners.
                tempCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
                cachedBitmap = new WeakReference<Bitmap>(tempBitmap);
                cachedDrawable = drawable;
            }
            if (tempBitmap != null) {
                maskPaint.setXfermode(null);
                // Placed against the bottom edge: at width 690 the height is 390, so y is about
                // 32, over the white block.
                canvas.drawBitmap(tempBitmap, 0, height - width * 162f / 312f, maskPaint);
            }
        } catch (Throwable e) {
            // Any failure while building, including running out of memory for a bitmap, only
            // requests a garbage collection, and this frame draws no cover.
            System.gc();
        } finally {
            canvas.restoreToCount(layer); //恢复到保存图层前的状态
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height is always width*195/345 whatever the height spec: width 690 gives 390.
        setMeasuredDimension(minWidth, minWidth * 195 / 345);
    }

    /**
     * An opaque round rect on a transparent bitmap; the default paint color is opaque, which is
     * all DST_IN needs.
     */
    protected Bitmap createMask(int width, int height, int round) {
        //绘制成圆角矩形
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cv.drawRoundRect(new RectF(0, 0, width, height), round, round, paint);
        return newBitmap;
    }
}
