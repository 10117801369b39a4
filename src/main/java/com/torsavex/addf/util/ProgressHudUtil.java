package com.torsavex.addf.util;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

public class ProgressHudUtil {

    private static KProgressHUD progressHud = null;

    public static void dismiss() {
        // Only one HUD is tracked, so show dismisses any earlier one before replacing the
        // reference.
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
            // Cleared so a repeated dismiss does nothing until show runs again.
            progressHud = null;
        }
    }

    public static void show(Context context) {
        dismiss();
        progressHud = KProgressHUD.create(context);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false);
        progressHud.show();
    }

}
