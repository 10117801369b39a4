/*
 * The coin count comes from CoinsManager each time: at inflate, on refresh and in the receiver. A
 * single CoinReceiver is made lazily and reused; it is registered through BaseApplication on
 * attach and unregistered on detach, so the view listens only while it is in a window. Visibility
 * follows login only when refresh is called.
 */
package com.torsavex.addf.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.manager.UserManager;

/**
 * Shows the coin balance, hidden when logged out. While attached, it updates on the local
 * broadcast "com.torsavex.addf.Refresh_Coins".
 */
public class HeaderCoinView extends LinearLayout {

    private TextView countView;

    private Context context;

    public HeaderCoinView(Context context) {
        super(context);
        initView(context);
    }

    public HeaderCoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HeaderCoinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        this.context = context;
        View layout = LayoutInflater.from(context).inflate(com.torsavex.addf.R.layout.v_title_coin, this);
        countView = (TextView) layout.findViewById(com.torsavex.addf.R.id.coin_view_count);
        // The count is set before the login check, so the text is filled even when refresh then
        // hides the view.
        countView.setText(String.valueOf(CoinsManager.getInstance(context).getCoins()));
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The receiver exists once the view has been attached; the null check covers a detach with
        // no earlier attach.
        if (receiver != null) {
            BaseApplication.unregisterLocalReceiver(receiver);
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torsavex.addf.Refresh_Coins");
        // Reusing the same instance lets the detach step unregister exactly what was registered.
        if (receiver == null) {
            receiver = new CoinReceiver();
        }
        BaseApplication.registerLocalReceiver(receiver, filter);
    }

    public void setTextColorResource(int resId) {
        // resId is a color resource id, not a color value.
        countView.setTextColor(getResources().getColor(resId));
    }

    private CoinReceiver receiver;

    private class CoinReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive uses the context passed with the broadcast to reach CoinsManager.
            if (countView != null) {
                countView.setText(String.valueOf(CoinsManager.getInstance(context).getCoins()));
            }
        }
    }

    /**
     * Call this again after login or logout; nothing in the view tracks those changes.
     */
    public void refresh() {
            if (UserManager.getInstance(context).isLoggedIn()) {
                this.setVisibility(VISIBLE);
                countView.setText(String.valueOf(CoinsManager.getInstance(context).getCoins()));
            } else {
                this.setVisibility(GONE);
            }
    }
}
