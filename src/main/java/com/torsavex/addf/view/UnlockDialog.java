/*
 * Shows a dialog that offers to unlock another user's profile, and runs the unlock request that
 * follows. A caller builds the dialog once, then calls bindAndShow with the target user, an unlock
 * type and a listener; the type picks the coin price and which analytics events are logged. The
 * coin button checks the balance and then calls the server. Cancelling the dialog, or declining to
 * get more coins, may offer a rewarded video, and its reward sends a signed unlock request. Every
 * path that reaches the server ends in listener.onUnlockResult.
 */
package com.torsavex.addf.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.manager.AdController;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.IapPurchaseManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.valbelix.lib.util.signature.Signature;
import com.valbelix.library.rewarded.RewardListener;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;
import com.tool.common.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnlockDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * Profile being unlocked, set by bindAndShow; doUnlock reads it as this.user because a local
     * variable there holds the logged-in user.
     */
    private User user;

    private int position;

    private UnlockDialog.UnlockListener listener;

    private TextView titleView;

    private TextView coinView;

    private Button coinButton;

    private Button vipButton;

    /**
     * Unlock type from bindAndShow; it selects the price in getUnlockCost and, for values 2 and 3
     * only, enables the rewarded-video offer and its analytics events.
     */
    private int type;

    /**
     * Created on the first coin unlock and reused afterwards; it is only shown for non-rewarded
     * requests.
     */
    private KProgressHUD progressHud;

    /**
     * Used by every later step; it must be an Activity for any unlock to run, because
     * unlockOnUiThread does nothing otherwise.
     */
    private Context context;

    private ImageView closeButton;

    public UnlockDialog(Context context) {
        super(context, R.style.dialog);
        View content = LayoutInflater.from(context).inflate(R.layout.dg_unlock_popular, null);
        titleView = (TextView) content.findViewById(R.id.dialog_unlock_title);
        coinView = (TextView) content.findViewById(R.id.dialog_unlock_coin);
        closeButton = (ImageView) content.findViewById(R.id.dialog_unlock_close);
        coinButton = (Button) content.findViewById(R.id.dialog_unlock_coin_btn);
        vipButton = (Button) content.findViewById(R.id.dialog_unlock_vip_btn);
        // Reads resources through getContext() since the context field is assigned only at the end
        // of this constructor.
        updateVipButton(vipButton);

        closeButton.setOnClickListener(this);
        coinButton.setOnClickListener(this);
        vipButton.setOnClickListener(this);
        setOnCancelListener(this);
        setContentView(content);
        Window window = getWindow();
        // A transparent window background lets the inflated layout supply the dialog's visible
        // shape.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Dialog width is 78% of the screen plus 40dp; on a 1080px screen at density 3 that is
        // 1080*78/100 = 842 plus 120, so 962px.
        wlp.width = DensityUtils.getScreenWidth(context) * 78 / 100 + DensityUtils.dp(context, 40.0F);
        window.setAttributes(wlp);
        this.context = context;
    }

    /**
     * Shows the primary rewarded ad; the unlock runs, as a rewarded request, only when the ad
     * reports a reward.
     */
    private void watchRewardedVideo() {
        AdController.getPrimaryInstance().show(context, new RewardListener() {
            @Override
            public void onRewarded() {
                unlockOnUiThread(true);
            }
        });
    }

    /**
     * Changes the VIP button caption only when the configured purchase type counts as a VIP
     * source; otherwise the layout's text stays.
     */
    private void updateVipButton(Button vipButton) {
        if (IapPurchaseManager.isVipSource(GlobalParams.getInstance(getContext()).iapVipType)) {
            vipButton.setText(getContext().getResources().getString(R.string.vip_title_become_vip));
        }
    }

    /**
     * Logs the outcome of a rewarded unlock under an event name picked by type; types other than 2
     * and 3 log nothing.
     */
    private void logResult(String result) {
        Map<String, String> params = new HashMap<>();
        params.put("result", result);
        if (type == 2) {
            EventTracker.logEventWithParams(context, "rewarded_video_unlock_liked_me_result", params);
        } else if (type == 3) {
            EventTracker.logEventWithParams(context, "rewarded_video_unlock_visitor_result", params);
        }
    }

    /**
     * Runs doUnlock through runOnUiThread so the spinner, toasts and listener are touched on the
     * UI thread; if the context is not an Activity the unlock is skipped and the listener is never
     * told.
     */
    private void unlockOnUiThread(final boolean rewarded) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doUnlock(rewarded);
                }
            });
        }
    }

    /**
     * Offers a video only for types 2 and 3 and only when an ad is already loaded; otherwise the
     * flow ends here with no listener call.
     */
    private void offerRewardedVideo() {
        if ((type == 3 || type == 2) && AdController.getPrimaryInstance().isReady()) {
            DialogHelper.showWatchVideoDialog(context, new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm() {
                    watchRewardedVideo();
                }
            });
        }
    }

    private void doUnlock(final boolean rewarded) {
        // Without a logged-in user no request is sent and the listener gets a failure at once.
        if (!UserManager.getInstance(context).isLoggedIn()) {
            if (null != listener) {
                listener.onUnlockResult(false, rewarded);
            }
            return;
        }
        // The blocking spinner is used only for coin unlocks, and is skipped when the Activity is
        // finishing.
        if (!rewarded && context instanceof Activity && !((Activity) context).isFinishing()) {
            if (progressHud == null) {
                progressHud = KProgressHUD.create(context);
                progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false);
            }
            progressHud.show();
        }
        User user = UserManager.getInstance(context).user;
        String sig = null;
        // Only rewarded requests carry a signature, built from the viewer's id, the target's id
        // and the type; coin requests send null.
        if (rewarded) {
            sig = Signature.getSignature(String.valueOf(user.userId), String.valueOf(this.user.userId), String.valueOf(type));
        }
        // Records the rewarded attempt before the request is sent; its outcome is logged
        // separately through logResult.
        if (rewarded) {
            Map<String, String> params = new HashMap<>();
            params.put("result", "coins");
            if (type == 2) {
                EventTracker.logEventWithParams(context, "rewarded_video_unlock_liked_me", params);
            } else if (type == 3) {
                EventTracker.logEventWithParams(context, "rewarded_video_unlock_visitor", params);
            }
        }
        AppApi.getInstance(context).unlockUser(this.user.userId, type, sig, new TaggedJsonCallback() {
            @Override
            public void onError(Exception e) {
                // The spinner was only shown for coin unlocks, so only that path dismisses it.
                if (!rewarded && progressHud != null && progressHud.isShowing()) {
                    progressHud.dismiss();
                }
                ToastUtils.show(context, "Unlock failed");
                if (listener != null) {
                    listener.onUnlockResult(false, rewarded);
                }
                if (rewarded) {
                    logResult("failed");
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (!rewarded && progressHud != null && progressHud.isShowing()) {
                    progressHud.dismiss();
                }
                // Marks the bound User object unlocked in place, so any holder of that same object
                // sees the change, then refreshes the coin balance.
                UnlockDialog.this.user.isLocked = false;
                CoinsManager.getInstance(context).refreshCoins(context);
                if (listener != null) {
                    listener.onUnlockResult(true, rewarded);
                }
                if (rewarded) {
                    logResult("success");
                }
            }

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                if (!rewarded && progressHud != null && progressHud.isShowing()) {
                    progressHud.dismiss();
                }
                ToastUtils.show(context, tag);
                if (listener != null) {
                    listener.onUnlockResult(false, rewarded);
                }
                if (rewarded) {
                    logResult(tag);
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel, such as a back press, leads to the rewarded-video offer, while the button
        // paths call dismiss and do not come here.
        Logger.log("onCancel dialog");
        offerRewardedVideo();
    }

    @Override
    public void onClick(View v) {
        // Every button closes the dialog first; the chosen action then runs with the dialog off
        // screen.
        dismiss();
        int id = v.getId();
        if (id == R.id.dialog_unlock_close) {
            Logger.log("onClose dialog");
        } else if (id == R.id.dialog_unlock_coin_btn) {
            payWithCoins();
        } else if (id == R.id.dialog_unlock_vip_btn) {
            if (listener != null) {
                listener.onVipRequested();
            }
        }
    }

    /**
     * Maps a type to its configured coin price; any unlisted type, for example 4, falls back to
     * unlockCoinsView, the same as type 3.
     */
    public int getUnlockCost(int type) {
        int cost = GlobalParams.getInstance(context).unlockCoinsView;
        switch (type) {
            case 1:
                cost = GlobalParams.getInstance(context).unlockCoinsPopular;
                break;
            case 2:
                cost = GlobalParams.getInstance(context).unlockCoinsLike;
                break;
            case 3:
                cost = GlobalParams.getInstance(context).unlockCoinsView;
                break;
            case 5:
                cost = GlobalParams.getInstance(context).unlockCoinsMatch;
                break;
            default:
                break;
        }
        return cost;
    }

    public void payWithCoins() {
        int unlockCost = getUnlockCost(type);
        // With too few coins nothing is sent: cancelling the prompt may offer a video, while
        // confirming only calls listener.onDismissed.
        if (!CoinsManager.getInstance(context).hasEnoughCoins(unlockCost)) {
            DialogHelper.showConfirmDialog(context, "Coins Not Enough",
                    "You don't have enough coins.\nGet more?",
                    new DialogHelper.TwoButtonListener() {
                        @Override
                        public void onCancel() {
                            offerRewardedVideo();
                        }

                        @Override
                        public void onOk() {
                            if (listener != null) {
                                listener.onDismissed();
                            }
                        }
                    });
            return;
        }
        unlockOnUiThread(false);
    }

    /**
     * Must run before any button is used, because the click and unlock paths read the user, type
     * and listener set here; the title is left unchanged for genders other than 1 and 2.
     */
    public void bindAndShow(User user, int type, int index, UnlockDialog.UnlockListener listener) {
        this.user = user;
        this.position = index;
        this.listener = listener;
        this.type = type;

        int unlockCost = getUnlockCost(type);
        coinView.setText("Pay " + unlockCost + " coins");
        if (user.gender == 1) {
            titleView.setText("Unlock His Profiles");
        } else if (user.gender == 2) {
            titleView.setText("Unlock Her Profiles");
        }

        // Any exception from show() is swallowed, leaving the dialog hidden and the listener
        // uncalled.
        try {
            if (!isShowing()) {
                show();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * onUnlockResult reports success and whether the request came from a rewarded video;
     * onDismissed follows the confirmation to get more coins; onVipRequested follows the VIP
     * button.
     */
    public interface UnlockListener {
        void onUnlockResult(boolean result, boolean rewarded);

        void onDismissed();

        void onVipRequested();
    }
}
