/*
 * Pay-to-unlock dialog for a user profile. showUnlock stores the user, unlock type and callback,
 * sets the his/her title and the coin cost, then shows the dialog. It must run before the unlock
 * button is tapped, because unlock reads those fields. unlock checks the coin balance and offers
 * the coin store if it is short. Otherwise it shows a spinner and calls the unlock API; each of
 * the three outcomes dismisses the spinner and reports to the callback.
 */
package com.torsavex.addf.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.iap.AddCoinsActivity;
import com.torsavex.addf.util.DialogHelper;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.ToastUtils;

import org.json.JSONObject;

public class UnlockProfileDialog extends Dialog implements View.OnClickListener
{

    private TextView messageView;
    private TextView titleView;
    private Button unlockButton;
    private User user;
    private BoolCallback callback;
    private KProgressHUD progressHud;
    private ImageView closeView;
    private int unlockType;
    private Context context;

    public UnlockProfileDialog(Context context) {
        super(context, R.style.dialogTheme);
        setContentView(R.layout.dg_pay_unlock);
        bindViews();

        Window of = getWindow();
        of.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParam = of.getAttributes();
        // 78% of the screen plus 40 dp. On a 1080 px screen where 40 dp is 120 px, that is 842 +
        // 120 = 962 px.
        layoutParam.width = DensityUtils.getScreenWidth(context) * 78 / 100 + DensityUtils.dp2px(context, 40);
        of.setAttributes(layoutParam);
        // Assigned last, but nothing in the constructor reads it; the cost lookup, coin checks and
        // toasts use it later.
        this.context = context;
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.dg_tv_title);
        messageView = (TextView) findViewById(R.id.dg_tv_message);
        unlockButton = (Button) findViewById(R.id.btn_unlock_ok);
        closeView = (ImageView) findViewById(R.id.iv_unlock_close);
        unlockButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap on either the close icon or the unlock button closes the dialog before its action
        // runs, so the coin prompt or spinner appears over the screen beneath.
        dismiss();
        switch (v.getId()) {
            case R.id.iv_unlock_close:
                dismiss();
                break;

            case R.id.btn_unlock_ok:
                unlock();
                break;
        }
    }

    public int getUnlockCost(int type) {
        // Types 1, 2, 3 and 5 map to the popular, like, view and match prices; any other type,
        // such as 4, keeps the view price set here.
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
        }

        return cost;
    }

    public void unlock() {
        // A short balance opens a confirm dialog whose OK launches the coin purchase screen;
        // cancel does nothing, and no callback is sent on this path.
        boolean ret = CoinsManager.getInstance(context).hasEnoughCoins(getUnlockCost(unlockType));
        if (!ret) {
            DialogHelper.showConfirmDialog(context, "Coins Not Enough",
                    "You don't have enough coins.\nGet more?",
                    new DialogHelper.TwoButtonListener() {
                        @Override
                        public void onOk() {
                            AddCoinsActivity.launch(context);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            return;
        }
        // The spinner is built once and reused across unlock attempts; it cannot be cancelled, so
        // it stays until a response arrives.
        if (progressHud == null) {
            progressHud = KProgressHUD.create(context);
            progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false);
        }
        progressHud.show();
        AppApi.getInstance(context).unlockUser(user.userId, unlockType, null, new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (progressHud != null)
                    progressHud.dismiss();

                // The local user object is marked unlocked and the coin balance is refreshed
                // before the callback receives true.
                user.isLocked = false;
                CoinsManager.getInstance(context).refreshCoins(context);
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onSuccessWithTag(JSONObject response, String statusTag) {
                if (progressHud != null)
                    progressHud.dismiss();
                ToastUtils.show(context, statusTag);

                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onError(Exception e) {
                if (progressHud != null)
                    progressHud.dismiss();
                ToastUtils.show(context, "Unlock failed");
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    public void showUnlock(User user, int unlockType, BoolCallback callback) {
        this.user = user;
        this.callback = callback;
        this.unlockType = unlockType;
        int cost = getUnlockCost(unlockType);
        messageView.setText("Pay " + cost + " coins\nto unlock His Profile?");
        // Gender 1 sets the His title, and 2 switches both title and message to Her. Any other
        // value keeps the His message and leaves the title as the layout or an earlier call set
        // it.
        if (user.gender == 1) {
            titleView.setText("Unlock His Profile");
        } else if (user.gender == 2) {
            titleView.setText("Unlock Her Profile");
            messageView.setText("Pay " + cost + " coins\nto unlock Her Profile?");
        }

        try {
            // show() is skipped when the dialog is already visible, and any exception from show()
            // is swallowed.
            if (!isShowing())
                show();
        } catch (Exception e) {
        }
    }
}
