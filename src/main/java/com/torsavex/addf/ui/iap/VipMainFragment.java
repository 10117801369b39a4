/*
 * Heads the VIP screen with the user's photo and a title that depends on VIP status. The photo
 * falls back to a default drawable when nobody is logged in, when the user has no tiny photo URL,
 * or when Glide fails. A local broadcast receiver stays registered for the fragment's whole life.
 * It re-runs updateTitle on sign-up, login and refresh-me actions, so the title follows account
 * changes without rebuilding the view.
 */
package com.torsavex.addf.ui.iap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.IapPurchaseManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.BaseSupportFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.makeramen.roundedimageview.RoundedImageView;

public class VipMainFragment extends BaseSupportFragment {
    /**
     * The host activity, captured in onCreate and used for the managers, the resources and Glide.
     */
    private Context context;
    private RoundedImageView logoView;
    private TextView titleView;
    private AuthReceiver authReceiver;

    /**
     * Picks one of three titles. A VIP user gets the already-VIP text in bright yellow. Anyone
     * else gets white text: the become-VIP text when GlobalParams.iapVipType is a VIP source, and
     * the try-VIP text otherwise. The null check matters because a broadcast can arrive before
     * createView has found the title view.
     */
    private void updateTitle() {
        if (titleView != null) {
            if (UserManager.getInstance(context).isVipUser()) {
                titleView.setText(R.string.vip_title_already_vip);
                titleView.setTextColor(context.getResources().getColor(R.color.vip_bright_yellow));
            } else {
                titleView.setTextColor(context.getResources().getColor(R.color.white));
                if (IapPurchaseManager.isVipSource(GlobalParams.getInstance(context).iapVipType)) {
                    titleView.setText(R.string.vip_title_become_vip);
                } else {
                    titleView.setText(R.string.vip_title_try_vip);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        // Registering in onCreate and unregistering in onDestroy ties the receiver to the fragment
        // rather than its view, so it outlives view recreation.
        authReceiver = new AuthReceiver();
        authReceiver.register();
    }

    @Override
    public void onDestroy() {
        if (authReceiver != null) {
            authReceiver.unregister();
        }
        super.onDestroy();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_vip_main, container, false);

        logoView = (RoundedImageView) view.findViewById(R.id.vip_page_logo);
        titleView = (TextView) view.findViewById(R.id.tv_vip_title);

        // The default image is set before the login check, so the logo is never empty while Glide
        // loads.
        logoView.setImageResource(R.drawable.bg_vip_default);
        if (UserManager.getInstance(context).isLoggedIn()) {
            User user = UserManager.getInstance(context).user;
            if (!TextUtils.isEmpty(user.photoTinyUrl)) {
                // Loads as a bitmap into a SimpleTarget that only swaps the image in. The
                // placeholder and the error image are both the default, so a failed download
                // leaves the default showing.
                Glide.with(context)
                        .load(user.photoTinyUrl)
                        .asBitmap()
                        .placeholder(R.drawable.bg_vip_default)
                        .error(R.drawable.bg_vip_default)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                logoView.setImageBitmap(resource);
                            }
                        });
            } else {
                logoView.setImageResource(R.drawable.bg_vip_default);
            }
        } else {
            logoView.setImageResource(R.drawable.bg_vip_default);
        }

        // Sets the title here as well, because broadcasts cover only changes made after this
        // point.
        updateTitle();
        return view;
    }

    /**
     * Listens for the sign-up, login and refresh-me actions; the registered flag turns repeated
     * register or unregister calls into no-ops.
     */
    private class AuthReceiver extends BroadcastReceiver {
        private boolean registered = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            updateTitle();
        }

        public void register() {
            if (registered == false) {
                registered = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.torsavex.addf.Sign_Up");
                filter.addAction("com.torsavex.addf.Login");
                filter.addAction("com.torsavex.addf.RefreshMe");
                BaseApplication.registerLocalReceiver(this, filter);
            }
        }

        public void unregister() {
            if (registered == true) {
                registered = false;
                BaseApplication.unregisterLocalReceiver(this);
            }
        }
    }
}
