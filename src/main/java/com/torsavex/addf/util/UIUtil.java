/*
 * Builds title-bar views, chat tip strings and navigation intents, and routes between the splash,
 * main tab, sign-up and VIP screens. The routing methods read login state from UserManager and the
 * registerEnforced flag from GlobalParams. When the user is logged out and the flag is positive,
 * they lead to splash or sign-up; otherwise they lead to the main tab. Intents target the app's
 * own package and carry extras such as intent_only_goto_mainactivity, isLogout or push_from.
 */
package com.torsavex.addf.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.SplashActivity;
import com.torsavex.addf.ui.iap.BuyVipNewActivity;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;

import java.util.Locale;

public class UIUtil {
    private static final int[] adBackgrounds = {
        R.drawable.bg_ad_1,
        R.drawable.bg_ad_2,
        R.drawable.bg_ad_3
    };

    public static int randomAdResId() {
        // Math.random()*1000 gives 0..999, and mod 3 picks an index 0..2; e.g. 0.4567 gives 456 %
        // 3 = 0, which is bg_ad_1.
        final int index = (int) (Math.random()*1000) % adBackgrounds.length;
        return adBackgrounds[index];
    }

    public static Button createBackButton(Context context) {
        final Button button = new Button(context);
        // 44dp is converted to pixels for this screen's density and used for both sides, so the
        // button is square.
        final int size = DensityUtils.dp2px(context, 44);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        button.setLayoutParams(layoutParams);
        button.setAllCaps(false);
        button.setBackgroundResource(R.drawable.ic_title_back);
        return button;
    }

    public static TextView createTitleTextView(Context context, CharSequence text, int colorId) {
        final TextView textView = new TextView(context);
        final int size = DensityUtils.dp2px(context, 44);
        final RelativeLayout.LayoutParams layoutParams
            = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size);
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.color.transparent);
        textView.setText(text);
        // colorId is a color resource id resolved through the context's resources, not a raw color
        // value.
        textView.setTextColor(context.getResources().getColor(colorId));
        // With no unit given, 17 is read as scaled pixels.
        textView.setTextSize(17);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        return textView;
    }

    public static String buildMatchMessage(User oppo) {
        String message;
        // A null or empty city falls back to "earth", and Locale.US keeps the age digits ASCII;
        // e.g. 25 and "Paris" give "25 years old cool person from Paris matching with you".
        if (!TextUtils.isEmpty(oppo.cityName)) {
            message = String.format(Locale.US,
                "%d years old cool person from %s matching with you",
                    oppo.age, oppo.cityName);
        } else {
            message = String.format(Locale.US,
                "%d years old cool person from earth matching with you", oppo.age);
        }
        return message;
    }

    public static String getLeftTip(User oppo) {
        return String.format("%s left the chat", oppo.name);
    }

    public static String getSkippedTip(User oppo) {
        return String.format("%s skipped the chat", oppo.name);
    }

    public static void gotoBuyVip(Context context, int source) {
        final Intent intent = new Intent(context, BuyVipNewActivity.class);
        intent.putExtra("extra_source", source);
        context.startActivity(intent);
    }

    public static void removeFromParent(View itemView) {
        final ViewParent parent = itemView.getParent();
        // A detached view is left alone; a parent must be a ViewGroup for the cast.
        if (parent != null) {
            ((ViewGroup)parent).removeView(itemView);
        }
    }

    public static void refreshDelayed(final PullToRefreshBase refreshBase) {
        // The refresh starts 300 ms later on the view's UI thread through its message queue, not
        // at once.
        refreshBase.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshBase.setRefreshing();
            }
        }, 300);
    }

    public static Intent getMainTabIntent(Context context) {
        Intent intent = new Intent();
        // The package and explicit component keep the intent inside this app.
        intent.setPackage(context.getPackageName());
        intent.setComponent(new ComponentName(context, MainTabActivity.class));
        intent.putExtra("intent_only_goto_mainactivity", true);
        return intent;
    }

    public static Intent getMainTabIntentByName(Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        // Same target as getMainTabIntent, but named by string and with no extras, so callers add
        // their own, as gotoMainIfLogout and gotoSignup do.
        intent.setComponent(new ComponentName(context.getPackageName(),
                "com.torsavex.addf.ui.MainTabActivity"));
        return intent;
    }

    public static Intent getSplashIntent(Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setComponent(new ComponentName(context, SplashActivity.class));
        return intent;
    }

    public static Intent getPushIntent(Context context) {
        // A splash intent plus push_from = 1, so the push path still passes through splash.
        final Intent splashIntent = getSplashIntent(context);
        splashIntent.putExtra("push_from", 1);
        return splashIntent;
    }

    public static void gotoMainOrSplash(Context context) {
        // if not login and register force, gotoSplash
        boolean needLogin = !UserManager.getInstance(context).isLoggedIn();
        // Splash opens only when the user is logged out and registerEnforced is positive; a
        // logged-in user, or a zero or negative flag, goes to the main tab.
        if (needLogin && GlobalParams.getInstance(context).registerEnforced > 0) {
            context.startActivity(getSplashIntent(context));
        } else {
            context.startActivity(getMainTabIntent(context));
        }
    }

    /* return true if not login */
    public static boolean gotoMainIfLogout(Activity activity, int source) {
        boolean isLogout = false;
        // The result is true whenever the user is logged out, whatever the source; logged-in
        // callers get false and nothing happens.
        if (!UserManager.getInstance(activity).isLoggedIn()) {
            isLogout = true;
            switch(source) {
                // Source 1 goes to splash under forced registration and otherwise to the main tab,
                // then finishes this activity.
                case 1:
                    // if forced register, goto splash activity first
                    if (GlobalParams.getInstance(activity).registerEnforced > 0) {
                        activity.startActivity(getSplashIntent(activity));
                    } else {
                        Intent mainIntent = getMainTabIntentByName(activity);
                        mainIntent.putExtra("intent_only_goto_mainactivity", true);
                        activity.startActivity(mainIntent);                    }
                    activity.finish();
                    break;
                // Source 2 only closes this activity and opens no new screen.
                case 2:
                    activity.finish();
                    break;
                // Any other source only logs, yet still returns true.
                default: Logger.log("devlog", "gotoMainIfLogout fatal error");break;
            }
        }
        return isLogout;
    }

    /* return true if not login */
    public static boolean gotoSignUpActivityIfLogout(Context context) {
        boolean isLogout = false;
        if (!UserManager.getInstance(context).isLoggedIn()) {
            isLogout = true;
            Logger.log("devlog", "gotoSignUpActivityIfLogout Not login");
            // The shared ActivityStack.defaultType is set to TYPE_FIRST before sign-up starts, as
            // gotoSignup also does under forced registration.
            ActivityStack.defaultType = ActivityStack.TYPE_FIRST;
            context.startActivity(new Intent(context, SignUpActivity.class));
        }

        return isLogout;
    }

    public static void gotoSignup(Context context) {
        int forceRegister = GlobalParams.getInstance(context).registerEnforced;
        Logger.log("devlog", "UIUtil gotoSignup forceRegister = "  + forceRegister);
        Intent intent;
        // Forced registration opens sign-up with show_close set to false; otherwise the main tab
        // opens with isLogout set to true.
        if (forceRegister > 0) {
            ActivityStack.defaultType = ActivityStack.TYPE_FIRST;
            intent = new Intent(context, SignUpActivity.class);
            intent.putExtra("show_close", false);
        } else {
            intent = getMainTabIntentByName(context);
            intent.putExtra("isLogout", true);
        }

        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
