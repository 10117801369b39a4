/*
 * Shows a non-cancelable promotion dialog, 7/8 of the screen wide, whose image comes from the file
 * cache. show() displays it only when the image named by the last path segment of
 * ActivityManager's activityInfo.picUrl is already cached, and then stores DateUtil.getDate()
 * under "day_activity_dialog_pop". Tapping the image opens a screen chosen by activityInfo.router
 * and dismisses; the close icon logs an event and dismisses.
 */
package com.torsavex.addf.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.ActivityManager;
import com.torsavex.addf.manager.BitmapFileCache;
import com.torsavex.addf.model.Banner;
import com.torsavex.addf.ui.iap.AddCoinsActivity;
import com.torsavex.addf.ui.iap.FreeBoostActivity;
import com.torsavex.addf.util.DateUtil;
import com.torsavex.addf.util.EventTracker;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

public class SAMDialog extends Dialog {
    @BindView(R.id.rv_chart_sam)
    RoundedImageView rvChartSam;

    @BindView(R.id.iv_chart_close)
    ImageView ivChartClose;

    private Context context;

    public SAMDialog(Context context) {
        super(context, R.style.dialogTheme);
        setContentView(R.layout.dg_sam);
        ButterKnife.bind(this);
        this.context = context;
        // Logged at construction, so it is recorded even when show() later declines to display.
        EventTracker.logEvent(this.context,"activity_popup_v26");

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.getScreenWidth(context) * 7/8;
        window.setAttributes(params);
        // The back key can't cancel it; only the close icon, an image tap or an outside dismiss()
        // closes it.
        setCancelable(false);
    }


    // Shows the cached activity image; returns false if it is not available yet
    private boolean showPreloadImage(){
        // Returns false for a null url, a url with fewer than four slash-separated parts, or a
        // cache miss.
        boolean big = false;
        String url = ActivityManager.getInstance().activityInfo.picUrl;
        if(url != null){
            String[] re = url.split("/");
            if(re != null && re.length>=4){
                // Example: "a/b/c/d.png" splits into four parts, so the cache is asked for
                // "d.png".
                String name = re[re.length - 1];
                Bitmap temp = BitmapFileCache.getInstance().loadBitmap(context, name);
                if(temp != null){
                    this.rvChartSam.setImageBitmap(temp);
                    Logger.debug("chart", "setPreloadBitmap url= "+ url);
                    big = true;
                }else{
                    Logger.debug("chart", "setPreloadBitmap bitmap == null");
                }
            }
        }
        return big;
    }

    @OnClick({R.id.iv_chart_close})
    void close(View v){
        EventTracker.logEvent(this.context,"activity_shutdown_v26");
        this.dismiss();
    }

    @OnClick({R.id.rv_chart_sam})
    void gotoActivity(View view){
        EventTracker.logEvent(this.context,"activity_click_v26");
        Banner info = ActivityManager.getInstance().activityInfo;
        // Without activity info the tap only dismisses.
        if(info == null){
            Logger.debug("chart","click noticeActivity error");
            this.dismiss();
            return;
        }
        // The router is matched exactly: "//coins" opens AddCoinsActivity, "//activity" starts
        // FreeBoostActivity, and anything else is only logged; the dialog is dismissed in all
        // three cases.
        if("//coins".equals(info.router)){
            AddCoinsActivity.launch(this.context);
        }else if("//activity".equals((info.router))){
            this.context.startActivity(new Intent(this.context,FreeBoostActivity.class));
        }else{
            Logger.debug("chart","click router error");
        }
        this.dismiss();
    }

    @Override
    public void show() {
        // On a cache miss nothing is shown and the date is not stored.
        if(this.showPreloadImage()){
            PreferenceHelper.getInstance(context).putString("day_activity_dialog_pop", DateUtil.getDate());
            super.show();
        }

    }

}
