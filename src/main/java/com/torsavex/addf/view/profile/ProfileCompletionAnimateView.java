/*
 * Slides two round avatars in from opposite screen edges. loadAvatars clears both images to white
 * and starts Glide loads whose AvatarTarget objects set the bitmaps when ready.
 * playEntranceAnimation resets both off screen, then runs two 400 ms overshoot animations at once
 * and reports completion through the callback.
 */
package com.torsavex.addf.view.profile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torsavex.addf.R;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.model.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tool.common.utils.DensityUtils;

public class ProfileCompletionAnimateView extends LinearLayout {

    private RoundedImageView leftImage, rightImage;
    private AvatarTarget leftTarget, rightTarget;

    public ProfileCompletionAnimateView(Context context) {
        super(context);
        initView(context);
    }

    public ProfileCompletionAnimateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.v_user_profile_completion_animate, this, true);

        leftImage = (RoundedImageView) findViewById(R.id.profile_complete_animate_image_1);
        rightImage = (RoundedImageView) findViewById(R.id.profile_complete_animate_image_2);

        resetPositions();
    }

    /**
     * Puts the left image one image width (120 dp) left of the parent's edge and the right image
     * at the screen width, so both start outside the visible area.
     */
    public void resetPositions() {
        leftImage.setX(-DensityUtils.dp2px(getContext(), 120));
        rightImage.setX(DensityUtils.getScreenWidth(getContext()));
    }

    public void playEntranceAnimation(final BoolCallback callback) {
        resetPositions();

        final float width = DensityUtils.getScreenWidth(getContext());
        final float imageWidth = DensityUtils.dp2px(getContext(), 120);
        final float margin = DensityUtils.dp2px(getContext(), 42);

        // The left image ends one margin left of the centered position: with a 1080 px screen at
        // 3x density, imageWidth is 360 and margin 126, so it moves from -360 to 540 - 180 - 126 =
        // 234.
        ObjectAnimator leftImageAnim = ObjectAnimator.ofFloat(leftImage, "translationX", -imageWidth, width / 2f - imageWidth / 2f - margin);
        leftImageAnim.setInterpolator(new OvershootInterpolator(1.5f));
        leftImageAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the left animation carries the listener, so the callback fires once, with
                // true, when that one ends.
                if (callback != null)
                    callback.onResult(true);
            }
        });
        leftImageAnim.setDuration(400);
        leftImageAnim.start();


        // Here the margin is subtracted inside the parentheses, so with the same numbers the right
        // image ends at 540 - (180 - 126) = 486.
        ObjectAnimator rightImageAnim = ObjectAnimator.ofFloat(rightImage, "translationX", width, width / 2f - (imageWidth / 2f - margin));
        rightImageAnim.setInterpolator(new OvershootInterpolator(1.5f));
        rightImageAnim.setDuration(400);
        rightImageAnim.start();
    }


    public void loadAvatars(User user1, User user2) {
        leftImage.setImageResource(R.color.white);
        rightImage.setImageResource(R.color.white);

        // Each call makes new targets, replacing the ones from the previous call.
        leftTarget = new AvatarTarget(leftImage);
        rightTarget = new AvatarTarget(rightImage);

        Glide.with(getContext()).load(user1.photoTinyUrl).asBitmap().into(leftTarget);
        Glide.with(getContext()).load(user2.photoTinyUrl).asBitmap().into(rightTarget);
    }

    class AvatarTarget extends SimpleTarget<Bitmap> {

        private ImageView imageView;

        public AvatarTarget(ImageView view) {
            this.imageView = view;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
            this.imageView.setImageBitmap(resource);
        }
    }
}
