/*
 * Shows an overlay that lets the user pick a random-chat filter among three rows (both, girls,
 * guys), shows the coin balance and the per-row prices, and holds a switch that toggles face blur.
 * show() loads the stored choice and prices, snaps the selector into place and then shows the
 * overlay. A click on a priced row first checks the balance against that row's price: it either
 * opens the coin purchase screen, or animates the selector, saves the choice and dismisses once
 * the animation ends. A local broadcast receiver, live between attach and detach, keeps the
 * balance text current.
 */
package com.torsavex.addf.library.chat.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.library.chat.ChatResources;
import com.torsavex.addf.library.chat.detect.FaceDetectionManager;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.ui.iap.AddCoinsActivity;
import com.sevenheaven.iosswitch.ShSwitchView;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.PreferenceHelper;

public class RandomChatFilterView extends OverlayDialog implements
        View.OnClickListener, ShSwitchView.OnSwitchStateChangeListener {
    private TextView coinsText;
    private View selector;
    private Button getCoinsButton;
    private View guysGirlsLayout, girlsLayout, guysLayout;
    private TextView girlsCoinsText, guysCoinsText;
    private ShSwitchView genderSwitch;

    /**
     * Created on each attach and dropped on detach; it is non-null only while the view is
     * attached.
     */
    private CoinsRefreshReceiver receiver;
    /**
     * Last chosen filter as used by selectGender: 0 for the both row, 1 for guys, 2 for girls;
     * mirrored in the "random_chat_filter_gender" preference.
     */
    private int gender;

    public RandomChatFilterView(Context context) {
        super(context);
    }

    /**
     * Guarded because a coins broadcast can arrive before createContentView has bound the text
     * view.
     */
    private void refreshCoins() {
        if (coinsText != null) {
            int coins = CoinsManager.getInstance(context).getCoins();
            coinsText.setText(String.valueOf(coins));
        }
    }

    /**
     * Maps the choice to a selector offset (0 → 0, 1 → 100dp, 2 → 50dp; any other value falls to
     * 0). When the choice equals the current one, the selector jumps there without animating or
     * saving. Otherwise it animates over 400 ms from its current Y, and the new value is stored in
     * the field and in preferences. For example, going from 0 to 2 animates the selector to 50dp
     * and saves 2.
     */
    private void selectGender(int type, boolean dismiss) {
        float dstY = 0;
        switch (type) {
            case 1:
                dstY = DensityUtils.dp2px(context, 100);
                break;

            case 2:
                dstY = DensityUtils.dp2px(context, 50);
                break;
        }

        // show() reads gender and passes it straight back in, so its call always takes this branch
        // and never rewrites the preference.
        if (type == gender) {
            selector.setY(dstY);
            if (dismiss) {
                dismiss();
            }
        } else {
            float srcY = selector.getY();
            ObjectAnimator animator = ObjectAnimator.ofFloat(selector, "translationY", new float[]{srcY, dstY});
            animator.setDuration(400);
            if (dismiss) {
                // Dismissing after the animation ends, instead of at once, lets the user see the
                // selector reach the chosen row.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dismiss();
                    }
                });
            }
            animator.start();
            gender = type;
            PreferenceHelper.getInstance(context).putInt("random_chat_filter_gender", gender);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Drops any receiver left from an earlier attach so that two registrations are never live
        // at once.
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
        receiver = new CoinsRefreshReceiver();
        receiver.register();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ChatResources.Id.randomchat_filter_get_coins) {
            AddCoinsActivity.launch(context);
        } else if (id == ChatResources.Id.randomchat_filter_layout_guys_girls) {
            selectGender(0, true);
        } else if (id == ChatResources.Id.randomchat_filter_layout_girls) {
            // The balance must be at least the price; with 10 coins and a price of 10 the row is
            // selected, but with 9 the purchase screen opens instead.
            if (CoinsManager.getInstance(context).getCoins() < GlobalParams.getInstance(context).videoChatFemalePrice) {
                AddCoinsActivity.launch(context);
            } else {
                selectGender(2, true);
            }

        } else if (id == ChatResources.Id.randomchat_filter_layout_guys) {
            if (CoinsManager.getInstance(context).getCoins() < GlobalParams.getInstance(context).videoChatMalePrice) {
                AddCoinsActivity.launch(context);
            } else {
                selectGender(1, true);
            }

        } else if (id == ChatResources.Id.randomchat_filter_state_title_content) {
            dismiss();

        }
    }

    @Override
    public void onSwitchStateChange(boolean on) {
        // Ignores the switch value and flips the manager's state, so the switch stays correct only
        // because createContentView sets it from isBlurEnabled.
        FaceDetectionManager.getInstance(context).toggleBlur();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (receiver != null) {
            receiver.unregister();
        }
        receiver = null;
    }

    private class CoinsRefreshReceiver extends BroadcastReceiver {
        /**
         * Makes register and unregister idempotent, so extra calls do not register twice or
         * unregister a receiver that isn't registered.
         */
        private boolean registered = false;
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCoins();
        }

        public void register() {
            if (!registered) {
                registered = true;
                IntentFilter intentFilter = new IntentFilter();
                // The broadcast action this view listens on for balance changes; a sender must use
                // the same string.
                intentFilter.addAction("com.torsavex.addf.Refresh_Coins");
                BaseApplication.registerLocalReceiver(this, intentFilter);
            }
        }

        public void unregister() {
            if (registered) {
                registered = false;
                BaseApplication.unregisterLocalReceiver(this);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // The assignment to contentView sets the field inherited from OverlayDialog to the inner
        // content panel, not to the inflated root.
        View v = inflater.inflate(ChatResources.Layout.randomchat_dg_random_chat_filter, null);
        contentView = v.findViewById(ChatResources.Id.randomchat_filter_content);
        selector = v.findViewById(ChatResources.Id.randomchat_filter_layout_selector);
        guysGirlsLayout = v.findViewById(ChatResources.Id.randomchat_filter_layout_guys_girls);
        girlsLayout = v.findViewById(ChatResources.Id.randomchat_filter_layout_girls);
        guysLayout = v.findViewById(ChatResources.Id.randomchat_filter_layout_guys);

        getCoinsButton = (Button) v.findViewById(ChatResources.Id.randomchat_filter_get_coins);
        coinsText = (TextView) v.findViewById(ChatResources.Id.randomchat_filter_coins);
        girlsCoinsText = (TextView) v.findViewById(ChatResources.Id.randomchat_filter_layout_girls_coins);
        guysCoinsText = (TextView) v.findViewById(ChatResources.Id.randomchat_filter_layout_guys_coins);
        genderSwitch = (ShSwitchView) v.findViewById(ChatResources.Id.randomchat_filter_layout_switch);

        genderSwitch.setOn(FaceDetectionManager.getInstance(context).isBlurEnabled());

        v.findViewById(ChatResources.Id.randomchat_filter_state_title_content).setOnClickListener(this);
        genderSwitch.setOnSwitchStateChangeListener(this);
        getCoinsButton.setOnClickListener(this);
        guysGirlsLayout.setOnClickListener(this);
        girlsLayout.setOnClickListener(this);
        guysLayout.setOnClickListener(this);

        // Places the inflated panel at the top of this overlay, centred horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        addView(v, params);

        return v;
    }

    @Override
    public void show(ViewGroup parentView) {
        // Runs before super.show so that the balance, prices and selector are already correct when
        // the overlay appears.
        refreshCoins();

        int girlsPrice = GlobalParams.getInstance(context).videoChatFemalePrice;
        int guysPrice = GlobalParams.getInstance(context).videoChatMalePrice;
        gender = PreferenceHelper.getInstance(context).getInt("random_chat_filter_gender", 0);

        girlsCoinsText.setText(String.valueOf(girlsPrice));
        guysCoinsText.setText(String.valueOf(guysPrice));
        selectGender(gender, false);
        super.show(parentView);
    }
}
