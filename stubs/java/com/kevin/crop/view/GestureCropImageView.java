// Stand-in for uCrop's GestureCropImageView (kevin.crop fork): drag/pinch the image under a crop rectangle of the target aspect ratio; cropImage() cuts that rectangle out.
package com.kevin.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class GestureCropImageView extends TransformImageView {
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector moveDetector;
    private boolean scaleEnabled = true;
    private float aspectRatio;
    private int maxSizeX, maxSizeY;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // No zoom limit applies here, unlike uCrop, which clamps the scale between a
                // minimum and a maximum multiple of the fitting scale.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                float[] values = new float[9];
                matrix.getValues(values);
                if (listener != null) listener.onScale(values[Matrix.MSCALE_X]);
                return true;
            }
        });
        moveDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                matrix.postTranslate(-dx, -dy);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /**
     * Ignored, so this stub has no rotation gesture, while uCrop's view turns the image with a
     * two-finger twist when rotation is enabled.
     */
    public void setRotateEnabled(boolean enabled) {
    }

    public void setMaxResultImageSizeX(int size) {
        maxSizeX = size;
    }

    public void setMaxResultImageSizeY(int size) {
        maxSizeY = size;
    }

    /** 0 keeps the image's own ratio. */
    public void setTargetAspectRatio(float ratio) {
        aspectRatio = ratio;
        onImageLaidOut();
    }

    public float getTargetAspectRatio() {
        if (aspectRatio > 0) return aspectRatio;
        return bitmap == null ? 1f : (float) bitmap.getWidth() / bitmap.getHeight();
    }

    RectF getCropRect() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight(), height = getHeight() - getPaddingTop() - getPaddingBottom();
        float ratio = getTargetAspectRatio(), cropWidth = Math.min(width, height * ratio), cropHeight = cropWidth / ratio;
        float left = getPaddingLeft() + (width - cropWidth) / 2, top = getPaddingTop() + (height - cropHeight) / 2;
        return new RectF(left, top, left + cropWidth, top + cropHeight);
    }

    private RectF imageRect() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    protected void onImageLaidOut() {
        if (bitmap == null || getWidth() == 0) return;
        RectF crop = getCropRect();
        float scale = Math.max(crop.width() / bitmap.getWidth(), crop.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(crop.centerX() - bitmap.getWidth() * scale / 2, crop.centerY() - bitmap.getHeight() * scale / 2);
        setImageMatrix(matrix);
    }

    /** Scales/moves the image so that it covers the crop rectangle. */
    public void setImageToWrapCropBounds() {
        if (bitmap == null || getWidth() == 0) return;
        RectF crop = getCropRect(), image = imageRect();
        float scale = Math.max(crop.width() / image.width(), crop.height() / image.height());
        if (scale > 1) {
            matrix.postScale(scale, scale, crop.centerX(), crop.centerY());
            image = imageRect();
        }
        float dx = image.left > crop.left ? crop.left - image.left : image.right < crop.right ? crop.right - image.right : 0;
        float dy = image.top > crop.top ? crop.top - image.top : image.bottom < crop.bottom ? crop.bottom - image.bottom : 0;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /** Crops the image to the crop rectangle, scaled down to the max result size. */
    public Bitmap cropImage() {
        if (bitmap == null || getWidth() == 0) return null;
        setImageToWrapCropBounds();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF area = getCropRect();
        inverse.mapRect(area);
        Rect source = new Rect();
        area.round(source);
        if (!source.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) return null;
        Bitmap result = Bitmap.createBitmap(bitmap, source.left, source.top, source.width(), source.height());
        if (result == bitmap) result = bitmap.copy(bitmap.getConfig(), false);
        if (maxSizeX > 0 && maxSizeY > 0 && (result.getWidth() > maxSizeX || result.getHeight() > maxSizeY)) {
            float scale = Math.min((float) maxSizeX / result.getWidth(), (float) maxSizeY / result.getHeight());
            result = Bitmap.createScaledBitmap(result, Math.round(result.getWidth() * scale), Math.round(result.getHeight() * scale), true);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleEnabled) scaleDetector.onTouchEvent(event);
        moveDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The image jumps back to cover the crop rectangle at once, where uCrop animates that
        // correction.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) setImageToWrapCropBounds();
        return true;
    }
}
