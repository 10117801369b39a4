/*
 * Dialog with a title, a message, a main button and an optional cancel label, shown on a
 * transparent window at 78% of the screen width. The base constructor inflates the layout and
 * wires both buttons. The other two constructors fill texts from resource ids, and the
 * four-argument form hides the cancel label. Each click dismisses the dialog before notifying the
 * listener set with setListener, if one is set.
 */
package com.torsavex.addf.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.util.DialogHelper;
import com.tool.common.utils.DensityUtils;

public class TwoButtonDialog extends Dialog implements View.OnClickListener
{
    private TextView titleView;
    private TextView messageView;
    private DialogHelper.TwoButtonListener listener;
    private Button okButton;
    private TextView cancelView;

    public TwoButtonDialog(Context context) {
        super(context, R.style.dialogTheme);
        setContentView(R.layout.dg_title_message_two_btn);
        titleView = (TextView) findViewById(R.id.dg_tv_title);
        messageView = (TextView) findViewById(R.id.dg_tv_message);
        okButton = (Button) findViewById(R.id.btn_boost_ok);
        cancelView = (TextView) findViewById(R.id.dg_btn_cancel);
        okButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        Window of = getWindow();
        // A transparent window background means only the layout's own background is drawn.
        of.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParam = of.getAttributes();
        // Multiplying before dividing keeps integer precision; a 1080 px screen gives 1080 * 78 /
        // 100 = 842 px.
        layoutParam.width = DensityUtils.getScreenWidth(context) * 78 / 100;
        of.setAttributes(layoutParam);
    }

    public TwoButtonDialog(Context context, int title, int message, int okText) {
        this(context);
        titleView.setText(title);
        messageView.setText(message);
        okButton.setText(okText);
        // With no cancel text given, the cancel label is hidden, leaving a single-button dialog.
        cancelView.setVisibility(View.GONE);
    }

    public TwoButtonDialog(Context context, int title, int message, int okText, int cancelText) {
        this(context);
        titleView.setText(title);
        messageView.setText(message);
        okButton.setText(okText);
        cancelView.setText(cancelText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_boost_ok:
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;

            case R.id.dg_btn_cancel:
                dismiss();
                if (listener != null) {
                    listener.onOk();
                }
                break;
        }
    }

    public void setListener(DialogHelper.TwoButtonListener listener) {
        this.listener = listener;
    }
}
