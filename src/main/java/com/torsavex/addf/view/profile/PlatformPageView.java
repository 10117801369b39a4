/*
 * Shows one platform account as a full page and turns its buttons into actions. bindPlatform
 * stores the TypedValue and paints the page; clicks then go through onClick, where goto tries to
 * open the matching app, copy puts the account value on the clipboard, and dismiss only calls
 * back. Goto and copy each log an event and then report to the optional OnPlatformActionListener,
 * so bindPlatform must run before any click.
 */
package com.torsavex.addf.view.profile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.model.TypedValue;
import com.torsavex.addf.util.EventTracker;
import com.tool.common.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PlatformPageView extends RelativeLayout implements View.OnClickListener {

    /**
     * Callbacks fired after the view has done its own work; onGoto receives whether the app launch
     * succeeded.
     */
    public interface OnPlatformActionListener {
        void onGoto(TypedValue platform, boolean installed);

        void onCopy(TypedValue platform);

        void onDismiss();
    }

    private Context context;

    private TypedValue platform;

    private OnPlatformActionListener actionListener;

    private ImageView dismissButton;
    private TextView platformText, nameText;

    public PlatformPageView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Builds the profile link from the bound value and pins it to the Snapchat package, so
     * startActivity throws instead of falling back to a browser when the app is absent; the catch
     * shows a toast and returns false.
     */
    private boolean openSnapchat() {
        boolean installed = false;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://snapchat.com/add/" + platform.value));
            intent.setPackage("com.snapchat.android");

            context.startActivity(intent);
            installed = true;
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, "Snapchat not installed");
        }

        return installed;
    }

    /**
     * Unlike the other two, this intent has no package set, so any activity that handles the
     * kik-share scheme counts as success.
     */
    private boolean openKik() {
        boolean installed = false;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kik-share://kik.com/u/" + platform.value));
            context.startActivity(intent);
            installed = true;
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, "Kik Messager not installed");
        }

        return installed;
    }

    private boolean openInstagram() {
        boolean installed = false;
        Uri uri = Uri.parse("http://instagram.com/_u/" + platform.value);

        try {
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
            likeIng.setPackage("com.instagram.android");
            context.startActivity(likeIng);
            installed = true;
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, "Instagram not installed");
        }

        return installed;
    }

    /**
     * Dispatches on the platform type; for a type other than 0, 1 or 2 nothing is opened,
     * installed stays false and the event is logged with an empty map.
     */
    private void performAction() {
        boolean installed = false;
        Map<String, String> params = new HashMap<>();

        switch (platform.type) {
            case 0:
                installed = openSnapchat();
                params.put("type", "snapcaht");
                break;
            case 1:
                installed = openKik();
                params.put("type", "kik");
                break;
            case 2:
                params.put("type", "instagram");
                installed = openInstagram();
                break;
        }
        // Logged whether or not the launch succeeded; the outcome only reaches the listener.
        EventTracker.logEventWithParams(context, "profile_add", params);

        if (actionListener != null) actionListener.onGoto(platform, installed);
    }

    private void initView(Context context) {
        this.context = context;

        // Passing this as the root attaches the inflated layout to this view, and the returned
        // root is this same view, so the lookups below search it.
        View root = LayoutInflater.from(context).inflate(R.layout.v_user_profile_bottom_platform_page, this);
        this.dismissButton = (ImageView) root.findViewById(R.id.profile_platform_page_dismiss);
        this.platformText = (TextView) root.findViewById(R.id.profile_platform_page_platform);
        this.nameText = (TextView) root.findViewById(R.id.profile_platform_page_name);

        dismissButton.setOnClickListener(this);
        root.findViewById(R.id.profile_platform_page_copy).setOnClickListener(this);
        root.findViewById(R.id.profile_platform_page_goto).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.profile_platform_page_goto) {
            performAction();
        } else if (id == R.id.profile_platform_page_copy) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the raw account value; the analytics type is chosen separately below, and an
            // unknown type still copies, toasts and calls onCopy.
            clipboard.setText(platform.value);
            Map<String, String> params = new HashMap<>();
            switch (platform.type) {
                case 0:
                    params.put("type", "snapchat");
                    break;
                case 1:
                    params.put("type", "kik");
                    break;
                case 2:
                    params.put("type", "instagram");
                    break;
            }
            EventTracker.logEventWithParams(context, "profile_copy", params);
            ToastUtils.show(context, "Copied!");

            if (actionListener != null) actionListener.onCopy(platform);
        } else if (id == R.id.profile_platform_page_dismiss && actionListener != null) {
            actionListener.onDismiss();
        }
    }

    public void setOnPlatformActionListener(OnPlatformActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Replaces the platform used by later clicks, shows its value and sets background and label by
     * type; an unknown type keeps the previous background and label.
     */
    public void bindPlatform(TypedValue platform, boolean installed) {
        this.platform = platform;

        nameText.setText(platform.value);

        switch (platform.type) {
            case 0:
                setBackgroundResource(R.color.scColor);
                platformText.setText("SNAPCHAT");
                break;
            case 1:
                setBackgroundResource(R.color.kikColor);
                platformText.setText("KIK");
                break;
            case 2:
                setBackgroundResource(R.color.igColor);
                platformText.setText("INSTAGRAM");
                break;
        }

        // A true installed flag hides the dismiss button, false shows it.
        if (installed) {
            dismissButton.setVisibility(GONE);
        } else {
            dismissButton.setVisibility(VISIBLE);
        }
    }

}
