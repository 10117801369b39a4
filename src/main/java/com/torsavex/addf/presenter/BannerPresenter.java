/*
 * Fills three rounded avatar views with the first three users from a JSON response, or with
 * bitmaps saved earlier when the response is null. refreshTopThree is the entry point. With JSON,
 * it parses the "users" array into User objects. When there are at least three, Glide fetches each
 * user's tiny photo, shows it, and saves it to BitmapFileCache under a fixed key for that slot.
 * With null, the same three keys are read back, so the keys in loadAvatar calls and
 * loadCachedBitmaps must stay identical. The constructor binds the views with ButterKnife, so they
 * must exist in the item view passed in.
 */
package com.torsavex.addf.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.BitmapFileCache;
import com.torsavex.addf.model.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tool.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerPresenter {
    private Context context;

    @BindView(R.id.riv_top1) RoundedImageView rivTop1;
    @BindView(R.id.riv_top2) RoundedImageView rivTop2;
    @BindView(R.id.riv_top3) RoundedImageView rivTop3;
    private User topUser1;
    private User topUser2;
    private User topUser3;

    public BannerPresenter(View itemView, Context context) {
        ButterKnife.bind(this, itemView);
        this.context = context;
    }

    /**
     * Each slot changes only when the cache returns a bitmap, so a missing entry leaves whatever
     * image that view already shows.
     */
    private void loadCachedBitmaps() {
        Bitmap topBitmap1 = BitmapFileCache.getInstance().loadBitmap(context, "banner_top1");
        if (topBitmap1 != null) {
            rivTop1.setImageBitmap(topBitmap1);
        }
        Bitmap topBitmap2 = BitmapFileCache.getInstance().loadBitmap(context, "banner_top2");
        if (topBitmap2 != null) {
            rivTop2.setImageBitmap(topBitmap2);
        }
        Bitmap topBitmap3 = BitmapFileCache.getInstance().loadBitmap(context, "banner_top3");
        if (topBitmap3 != null) {
            rivTop3.setImageBitmap(topBitmap3);
        }
        Logger.debug("chart", "setCacheBitmaps");
    }

    /**
     * Only a successful load reaches onResourceReady, so a failed download neither changes the
     * view nor overwrites that slot's cached bitmap. Using the application context keeps the
     * request from being tied to an activity's lifecycle.
     */
    private void loadAvatar(User topUser, final RoundedImageView riv, final String cacheKey) {
        Glide.with(context.getApplicationContext())
                .load(topUser.photoTinyUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        riv.setImageBitmap(resource);
                        BitmapFileCache.getInstance().saveBitmap(context, resource, cacheKey);
                    }
                });
    }

    /**
     * Any exception, such as a missing "users" key or a malformed element, stops the loop and
     * returns the users collected so far. For example, if the third element is bad, the list holds
     * two users and refreshTopThree leaves all three views unchanged.
     */
    private List<User> parseUsers(JSONObject jsonObject) {
        List<User> users = new ArrayList<>();
        try {
            JSONArray usersJson = jsonObject.getJSONArray("users");
            int size = usersJson.length();
            for (int i = 0; i < size; i++) {
                JSONObject userJson = usersJson.getJSONObject(i);
                User user = new User(userJson);
                users.add(user);
            }
        } catch (Exception e) {e.printStackTrace();}
        return users;
    }

    public void refreshTopThree(JSONObject jsonObject) {
        Logger.debug("chart", "refreshTopThree jsonObject = " + jsonObject);
        if (jsonObject == null) {
            loadCachedBitmaps();
        } else {
            List<User> users = parseUsers(jsonObject);
            // Users beyond the third are ignored, and fewer than three means no view or cached
            // bitmap is touched.
            if (users != null && users.size() >= 3) {
                topUser1 = users.get(0);
                topUser2 = users.get(1);
                topUser3 = users.get(2);
                loadAvatar(topUser1, rivTop1, "banner_top1");
                loadAvatar(topUser2, rivTop2, "banner_top2");
                loadAvatar(topUser3, rivTop3, "banner_top3");
            }
        }
    }
}
