/*
 * Debug dialog that switches the app's resource locale. It lists nine locales, each shown in its
 * own language. Tapping one writes that locale into the host context's resource configuration and
 * shows a toast. If the host is the sign-up screen, that screen is recreated so its strings
 * reload, and then the dialog closes.
 */
package com.torsavex.addf.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.tool.common.utils.ToastUtils;

import java.util.Locale;

public class DebugLocaleDialog extends Dialog implements View.OnClickListener {

    protected Context hostContext;
    /**
     * Index order must match the ids array in the constructor and the positions in onClick, e.g.
     * tv_debug_8 maps to the Spanish locale.
     */
    private Locale[] locales = {Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.JAPANESE,
            Locale.KOREAN, Locale.FRENCH, Locale.GERMAN, Locale.ITALIAN, new Locale("es")};

    public DebugLocaleDialog(Context context) {
        super(context, R.style.dialogTheme);
        setContentView(R.layout.dg_debug_locale);
        hostContext = context;
        // The loop indexes locales by the position of each id, so both arrays need the same
        // length.
        int[] ids = {R.id.tv_debug_0, R.id.tv_debug_1, R.id.tv_debug_2, R.id.tv_debug_3, R.id.tv_debug_4,
                R.id.tv_debug_5, R.id.tv_debug_6, R.id.tv_debug_7, R.id.tv_debug_8};
        for (int i = 0; i < ids.length; i++) {
            TextView item = (TextView) findViewById(ids[i]);
            // getDisplayName with the locale itself gives the name in that language, e.g.
            // Locale.GERMAN shows as "Deutsch".
            item.setText(locales[i].getDisplayName(locales[i]));
            item.setOnClickListener(this);
        }
    }

    private void setLocale(int pos) {
        Resources resources = hostContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Changes the shared Configuration object of the host's resources and then applies it
        // through updateConfiguration.
        config.locale = locales[pos];
        Log.d("jdoe", "set local = " + config.locale + " defaultLocal = " + Locale.getDefault());
        resources.updateConfiguration(config, dm);
        ToastUtils.show(hostContext, "Please restart app to make it work, now local is " + resources.getConfiguration().locale);
    }

    @Override
    public void onClick(View view) {
        // Defaults to 0, so tv_debug_0 and any unmatched id both select English.
        int pos = 0;
        switch (view.getId()) {
            case R.id.tv_debug_0:
                break;
            case R.id.tv_debug_1:
                pos = 1;
                break;
            case R.id.tv_debug_2:
                pos = 2;
                break;
            case R.id.tv_debug_3:
                pos = 3;
                break;
            case R.id.tv_debug_4:
                pos = 4;
                break;
            case R.id.tv_debug_5:
                pos = 5;
                break;
            case R.id.tv_debug_6:
                pos = 6;
                break;
            case R.id.tv_debug_7:
                pos = 7;
                break;
            case R.id.tv_debug_8:
                pos = 8;
                break;
            default:
                break;
        }
        // The locale must be set before recreate, so the rebuilt activity loads strings for the
        // new locale.
        setLocale(pos);
        if (hostContext instanceof SignUpActivity) {
            ((SignUpActivity) hostContext).recreate();
        }
        dismiss();
    }
}
