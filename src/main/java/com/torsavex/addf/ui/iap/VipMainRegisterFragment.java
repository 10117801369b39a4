/*
 * Shows a registration VIP image whose address comes from GlobalParams.registerImageUrl and is
 * loaded with Glide. A local broadcast receiver stays registered from onCreate to onDestroy for
 * the sign-up, login and refresh-me actions.
 */
package com.torsavex.addf.ui.iap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.ui.BaseSupportFragment;
import com.bumptech.glide.Glide;
import com.tool.common.utils.Logger;

public class VipMainRegisterFragment extends BaseSupportFragment {
    private Context context;
    private ImageView logoView;
    private AuthReceiver authReceiver;

    private void refresh() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        // The receiver lives with the fragment rather than its view, so it is registered once here
        // and removed in onDestroy.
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
        View view = inflater.inflate(R.layout.fg_vip_main_register, container, false);

        logoView = (ImageView) view.findViewById(R.id.iv_vip_main_logo_register);
        // With an empty or null URL no load starts, and the image view keeps whatever the layout
        // gives it. Otherwise the bundled register drawable shows while the image loads and again
        // if the load fails.
        String logoUrl = GlobalParams.getInstance(context).registerImageUrl ;
        Logger.log("zhumr", "logoUrl = "+logoUrl);
        if(!TextUtils.isEmpty(logoUrl)){
            Glide.with(context)
                    .load(logoUrl)
                    .placeholder(R.drawable.ic_register_vip_main)
                    .error(R.drawable.ic_register_vip_main)
                    .into(logoView);
        }
        return view;
    }

    /**
     * The registered flag turns repeated register or unregister calls into no-ops, so onDestroy
     * never unregisters twice.
     */
    private class AuthReceiver extends BroadcastReceiver {
        private boolean registered = false;

        @Override
        public void onReceive(Context context, Intent intent) {
           refresh();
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
