/*
 * Lets the user pick a report reason from four rows, or cancel. A pick maps the row to a reason
 * code, starts a non-cancellable spinner, sends the report through AppApi with the reportType
 * given at construction, and dismisses the dialog at once. The request's callbacks later close the
 * spinner and show a toast.
 */
package com.torsavex.addf.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torsavex.addf.R;
import com.torsavex.addf.http.AppApi;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;
import com.tool.common.utils.ToastUtils;

import org.json.JSONObject;

public class ReportProfileDialog extends Dialog {
    @BindView(R.id.dialog_item_image)
    TextView tvImage;
    @BindView(R.id.dialog_item_bio)
    TextView tvBio;
    @BindView(R.id.dialog_item_fake)
    TextView tvFake;
    @BindView(R.id.dialog_item_gender)
    TextView tvGender;
    @BindView(R.id.dialog_item_cancel)
    TextView tvCancel;

    /**
     * Passed through unchanged as the first argument of reportUser.
     */
    private int reportType;
    private Context context;
    public ReportProfileDialog(Context context, int reportType) {
        super(context, R.style.dialog);
        setContentView(R.layout.dg_report);
        ButterKnife.bind(this);
        this.setContext(context);
        this.reportType = reportType;
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        // Integer math, so a 1080-pixel-wide screen gives 1080*7/8 = 945 pixels.
        params.width = DensityUtils.getScreenWidth(context) * 7/8;
        window.setAttributes(params);
    }

    @OnClick({R.id.dialog_item_image, R.id.dialog_item_bio, R.id.dialog_item_fake, R.id.dialog_item_gender, R.id.dialog_item_cancel})
    public void beClicked(View view){
        switch (view.getId()){
            case R.id.dialog_item_cancel:
                dismiss();
                break;
            default:
                // Row to code: image 2, bio 3, fake 4, gender 5; the value stays 0 only if some
                // other id reaches this branch.
                int reason = 0;
                if(view.getId() == R.id.dialog_item_image){
                    reason = 2;
                }else if(view.getId() == R.id.dialog_item_bio){
                    reason = 3;
                }else if(view.getId() == R.id.dialog_item_fake){
                    reason = 4;
                }else if(view.getId() == R.id.dialog_item_gender){
                    reason = 5;
                }
                // The report is started before dismiss(); its callbacks use only the spinner and
                // the saved context, not this dialog's views.
                this.submitReport(reason);
                dismiss();
                break;
        }
    }

    private void submitReport(int reason){
        // The spinner can't be cancelled, so it stays until one of the three callbacks dismisses
        // it, and each of them does.
        final KProgressHUD progressHud = KProgressHUD.create(context);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false).show();
        // The second argument is always 1 here.
        AppApi.getInstance(this.context).reportUser(this.reportType, 1, reason, new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.debug("report", "reportToServer jsonObject = " + jsonObject + " reason = " + reason);
                progressHud.dismiss();
                ToastUtils.show(context, "Thank you for reporting this user.");
            }

            @Override
            public void onError(Exception e) {
                progressHud.dismiss();
                ToastUtils.show(context, "Request failed");
            }

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String msg) {
                progressHud.dismiss();
                ToastUtils.show(context, msg);
            }
        });
    }

    private void setContext(Context context) {
        this.context = context;
    }
}
