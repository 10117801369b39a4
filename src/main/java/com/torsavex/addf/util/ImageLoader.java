/*
 * Wraps Glide requests that load images by URL into views, into caches or into callbacks, all
 * through the context stored by setAppContext. The view loaders add a fade animation plus
 * placeholder and error drawables. fetchBitmap and saveImage use SimpleTarget to pass the decoded
 * bitmap to a callback or to FileUtil.saveBitmap. preloadImage and warmUpImage only fill Glide's
 * caches.
 */
package com.torsavex.addf.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torsavex.addf.R;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tool.common.utils.Logger;

/**
 * Glide 加载相关
 */
public class ImageLoader {
    /**
     * Must be set before any other method runs, since every request starts with Glide.with on it.
     * Requests made with this context follow its lifecycle rather than an activity's.
     */
    private static Context appContext;

    public static void setAppContext(Context appContext) {
        ImageLoader.appContext = appContext;
    }

    /**
     * Avatar loads read the user's tiny photo URL, so the user must be non-null.
     */
    public static void loadUserAvatarRounded(User user, RoundedImageView imageView) {
        Glide.with(appContext).load(user.photoTinyUrl)
                .asBitmap().animate(R.anim.anim_crop_image_fade).placeholder(R.drawable.shape_crop_corner_white)
                .error(R.drawable.icon_default_head_gray_white_300)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        imageView.setImageBitmap(resource);
                    }
                });
    }

    public static void loadUserAvatar(User user, ImageView imageView) {
        Glide.with(appContext).load(user.photoTinyUrl)
                .asBitmap().error(R.drawable.bg_more_photo_default)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        // The decoded bitmap goes through BitmapProcessor.process with false
                        // before display, and the view shows the returned bitmap instead of the
                        // original.
                        Bitmap blurgram = BitmapProcessor.process(bitmap, false);
                        imageView.setImageBitmap(blurgram);
                    }
                });
    }


    public static void loadImage(String url, ImageView into) {
        // Loading straight into the view lets Glide size the decode to the view's measured size.
        Glide.with(appContext).load(url)
                .asBitmap().animate(R.anim.anim_crop_image_fade).placeholder(R.drawable.shape_crop_corner_white)
                .error(R.drawable.icon_default_head_gray_white_300)
                .into(into);
    }

    public static void loadRoundedImage(String url, RoundedImageView into) {
        Glide.with(appContext).load(url)
                .asBitmap().animate(R.anim.anim_crop_image_fade).placeholder(R.drawable.shape_crop_corner_gray_36)
                .error(R.drawable.icon_default_head_white_gray_300)
                .into(new BitmapImageViewTarget(into) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        into.setImageBitmap(resource);
                    }
                });
    }



    public static void loadRoundedImageOrPlaceholder(String url, RoundedImageView into) {
        // An empty or null URL shows the shape directly without starting a request; the same shape
        // also serves as placeholder and error image.
        if (TextUtils.isEmpty(url)){
            into.setImageResource(R.drawable.shape_load_white_corner16);
        }else {
            Glide.with(appContext).load(url)
                    .asBitmap().animate(R.anim.anim_crop_image_fade).placeholder(R.drawable.shape_load_white_corner16)
                    .error(R.drawable.shape_load_white_corner16)
                    .into(new BitmapImageViewTarget(into) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            into.setImageBitmap(resource);
                        }
                    });
        }
    }


    public static void preloadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Integer.MIN_VALUE is Glide's original-size marker, so the image is decoded at full size
        // into the cache with no view attached.
        Glide.with(appContext).load(url).preload(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public static void fetchBitmap(final String url, final BitmapCallback callback) {
        Glide.with(appContext).load(url)
                .asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (callback != null) {
                            callback.onBitmapLoaded(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);

                        Logger.w("devtag", "getBitmapWithUrl onLoadFailed ----- url = " + url);
                        if (callback != null) {
                            // Failure is reported through the same method with a null bitmap, so
                            // callers must null-check.
                            callback.onBitmapLoaded(null);
                        }
                    }
                });
    }

    public static void warmUpImage(String url, boolean loadOnWifi) {
        // Loads when loadOnWifi is false, or when it is true and a user is logged in; in every
        // other case nothing happens.
        if (!loadOnWifi || UserManager.getInstance(appContext).isLoggedIn()) {
            Glide.with(appContext).load(url)
                    .asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        }
                    });
        }
    }

    public static void saveImage(String url, final String filePath, final BoolCallback callback) {
        Glide.with(appContext).load(url)
                .asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Writes a quality 100 JPEG on the main thread. saveBitmap catches and
                        // logs its own write errors, so they do not change the true passed below.
                        FileUtil.saveBitmap(resource, filePath);
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        Logger.w("devtag", "e = " + (e != null ? e.getLocalizedMessage() : null));
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }

                    @Override
                    public void onStop() {
                        Logger.i("devtag", "GlideUtil saveImage onStop");
                    }
                });
    }

    /**
     * Receives the decoded bitmap from fetchBitmap, or null when loading failed.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
