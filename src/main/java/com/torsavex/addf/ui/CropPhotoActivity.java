/*
 * Lets the user crop an image from an input Uri given in the intent, writes the result as JPEG to
 * an output Uri, and reports back through the activity result. onCreate builds the header and crop
 * view, then readIntentExtras loads the image and applies the optional aspect ratio and maximum
 * size. The transform listener fades the view in once loading completes, or sets an error result
 * and closes on failure. Tapping Crop saves and returns RESULT_OK with the Uri and ratio, back
 * returns RESULT_CANCELED, and errors return result code 96 carrying the Throwable.
 */
package com.torsavex.addf.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderView;
import com.kevin.crop.view.GestureCropImageView;
import com.kevin.crop.view.OverlayView;
import com.kevin.crop.view.UCropView;
import com.tool.common.utils.Logger;

import java.io.OutputStream;

public class CropPhotoActivity extends BaseSupportActivity {
    private GestureCropImageView cropImageView;
    private OverlayView overlayView; // 裁剪时覆盖在cropImageView之上的view
    /**
     * Set from the intent; saveCroppedImage writes there and returns it in the result.
     */
    private Uri outputUri;

    private UCropView cropView;
    private HeaderView headerView;
    /**
     * When loading completes, cropView becomes visible as the fade starts and the image is fitted
     * to the crop bounds at that moment; a load failure sets an error result and closes the
     * activity.
     */
    private com.kevin.crop.view.TransformImageView.TransformImageListener transformListener = new com.kevin.crop.view.TransformImageView.TransformImageListener() {
        @Override
        public void onLoadComplete() {
            Animation loadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_crop_image_fade);
            loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    cropView.setVisibility(View.VISIBLE);
                    cropImageView.setImageToWrapCropBounds();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            cropView.startAnimation(loadAnimation);
        }

        @Override
        public void onRotate(float cropRatio) {

        }

        @Override
        public void onLoadFailure(Exception e) {
            setResultError(e);
            finish();
        }

        @Override
        public void onScale(float postScale) {

        }
    };

    /**
     * A missing Uri or a failure to load it sets an error result and calls finish. finish does not
     * return from this method, so the ratio and size extras below are still read.
     */
    private void readIntentExtras(Intent intent) {
        Uri inputUri = intent.getParcelableExtra("com.kevin.crop.InputUri");
        outputUri = intent.getParcelableExtra("com.kevin.crop.OutputUri");
        if (inputUri != null && outputUri != null) {
            try {
                cropImageView.setImageUri(inputUri);
            } catch (Exception e) {
                setResultError(e);
                finish();
            }
        }
        else {
            setResultError(new NullPointerException("Both input and output Uri must be specified"));
            finish();
        }

        if (intent.getBooleanExtra("com.kevin.crop.AspectRatioSet", false)) {
            float xRatio = intent.getFloatExtra("com.kevin.crop.AspectRatioX", 0);
            float yRatio = intent.getFloatExtra("com.kevin.crop.AspectRatioY", 0);
            // The ratio is x divided by y, for example 4 and 3 give 1.333; a zero or negative side
            // passes 0 instead.
            if (xRatio > 0 && yRatio > 0) {
                cropImageView.setTargetAspectRatio(xRatio / yRatio);
            }
            else {
                cropImageView.setTargetAspectRatio(0);
            }
        }

        if (intent.getBooleanExtra("com.kevin.crop.MaxSizeSet", false)) {
            int maxSizeX = intent.getIntExtra("com.kevin.crop.MaxSizeX", 0);
            int maxSizeY = intent.getIntExtra("com.kevin.crop.MaxSizeY", 0);
            // Limits are set only when both are positive; otherwise the crop view keeps whatever
            // limits it already has.
            if (maxSizeX > 0 && maxSizeY > 0) {
                cropImageView.setMaxResultImageSizeX(maxSizeX);
                cropImageView.setMaxResultImageSizeY(maxSizeY);
            }
        }

    }

    /**
     * 处理点下完成后，保存裁剪后的image
     */
    private void saveCroppedImage() {
        // Writes at JPEG quality 100, then reports success and finishes. A null crop sets an error
        // result but leaves the activity open, while an exception sets the error and finishes. The
        // stream goes to close in finally on every path, even when it was never opened and is
        // still null.
        Logger.d("cropdev", "cropAndSaveImage");
        OutputStream out = null;
        try {
            Logger.d("cropdev", "cropAndSaveImage cropImage");
            Bitmap cropBitmap = cropImageView.cropImage();
            if (cropBitmap != null) {
                Logger.d("cropdev", "cropAndSaveImage openOutputStream");
                out = getContentResolver().openOutputStream(outputUri);
                cropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // Recycled right after compressing, so the bitmap must not be used past this line.
                cropBitmap.recycle();
                Logger.d("cropdev", "cropAndSaveImage setResultUri");
                setResultUri(outputUri, cropImageView.getTargetAspectRatio());
                finish();
            }
            else {
                Logger.d("cropdev", "cropAndSaveImage NullPointerException");
                setResultError(new NullPointerException("CropImageView.cropImage() returned null."));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("cropdev", "cropAndSaveImage e = " + e.getLocalizedMessage());
            setResultError(e);
            finish();
        } finally {
            com.kevin.crop.util.BitmapLoadUtils.close(out);
        }
    }

    /**
     * Sends the success result with uri for result file
     */
    private void setResultUri(Uri uri, float resultAspectRatio) {
        // Returns the Uri and the crop view's target aspect ratio under the crop library's extra
        // keys.
        setResult(RESULT_OK,
                new Intent().putExtra("com.kevin.crop.OutputUri", uri).putExtra("com.kevin.crop.CropAspectRatio", resultAspectRatio));
    }

    /**
     * Sends error result
     */
    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    private void setResultError(Throwable throwable) {
        throwable.printStackTrace();
        Logger.d("cropdev", "setResultException throwable = " + throwable.getLocalizedMessage());
        // Result code 96 marks an error; the Throwable is put into the Intent as a Serializable
        // extra.
        setResult(96, new Intent().putExtra("com.kevin.crop.Error", throwable));
    }

    /**
     * Allows scaling only, not rotation, and shows the frame without a grid over a rectangular
     * dimmed layer. readIntentExtras runs last so the intent's ratio and limits apply to the
     * configured view.
     */
    private void setupCropView() {
        cropImageView.setScaleEnabled(true);
        cropImageView.setRotateEnabled(false);

        overlayView.setDimmedColor(Color.parseColor("#AA000000"));
        overlayView.setOvalDimmedLayer(false);
        overlayView.setShowCropGrid(false);
        overlayView.setShowCropFrame(true);

        readIntentExtras(getIntent());
    }

    private void onPrepared() {
        // The layout must be set first because cropImageView and overlayView both come from
        // cropView; the transform listener is attached after readIntentExtras has set the image
        // Uri.
        setContentView(R.layout.ac_crop_image);
        cropView = (UCropView) findViewById(R.id.cropview);

        headerView = (HeaderView) findViewById(R.id.crop_title);
        headerView.setTitle("Crop Photo");
        headerView.setBg(R.color.title_bg_black);

        TextView rightText = UIUtil.createTitleTextView(this, "Crop", R.color.titleMenuColorEdit);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCroppedImage();
            }
        });
        headerView.setRightView(rightText);

        Button backBtn = UIUtil.createBackButton(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headerView.setLeftView(backBtn);

        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();

        setupCropView();

        cropImageView.setTransformImageListener(transformListener);
        Logger.e("cropdev", "maxMemory = " + Long.toString(Runtime.getRuntime().maxMemory() / (1024 * 1024)));
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_CANCELED with no data, so the caller gets no Uri.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepared();
    }
}
