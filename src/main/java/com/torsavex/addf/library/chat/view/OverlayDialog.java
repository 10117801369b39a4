/*
 * Shows a full-screen overlay inside a container the caller supplies: a black backdrop fades up to
 * 0.75 alpha while the subclass's content view fades in. Dismissing reverses both fades and
 * removes the overlay once the backdrop fade ends, and a tap on the backdrop dismisses. The shown
 * flag flips at the start of each transition, and an optional listener hears both the start and
 * the end of showing and of dismissing.
 */
package com.torsavex.addf.library.chat.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torsavex.addf.util.AnimatorHelper;
import com.torsavex.addf.util.UIUtil;

public abstract class OverlayDialog extends RelativeLayout {
    protected View contentView;
    protected Context context;
    protected View backdrop;
    private OverlayListener listener;

    /**
     * Flips when show or dismiss begins, not when its fade ends, so isShowing reports the target
     * state during a transition and a repeated call in the same direction is ignored.
     */
    private boolean shown = false;

    public OverlayDialog(Context context) {
        super(context);
        this.context = context;
        backdrop = new View(context);
        backdrop.setBackgroundColor(Color.BLACK);
        backdrop.setAlpha(0);
        addView(backdrop, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        backdrop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LayoutInflater inflater = LayoutInflater.from(context);
        // Runs from this constructor before any subclass field initializers, so implementations
        // must not rely on their own fields.
        contentView = createContentView(inflater);
        // Setting even a null listener makes the view clickable, so taps on the content are
        // consumed there instead of reaching the backdrop and dismissing.
        contentView.setOnClickListener(null);
    }

    public void setOnDialogListener(OverlayListener listener) {
        this.listener = listener;
    }

    protected abstract View createContentView(LayoutInflater inflater);

    public void dismiss() {
        if (shown) {
            if (listener != null) {
                listener.onDismissStart(this);
            }
            shown = false;
            AnimatorHelper.fadeViews(1, 0, 300, null, contentView);
            AnimatorHelper.fadeViews(0.75f, 0.0f, 300, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // If show was called again before this fade finished, the overlay stays in
                    // place and onDismissed is skipped.
                    if (shown) {
                        return;
                    }
                    UIUtil.removeFromParent(OverlayDialog.this);
                    if (listener != null) {
                        listener.onDismissed(OverlayDialog.this);
                    }
                }
            }, backdrop);
        }
    }

    public void show(ViewGroup container) {
        if (!shown) {
            if (listener != null) {
                listener.onShowStart(this);
            }
            shown = true;
            UIUtil.removeFromParent(this);
            container.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            AnimatorHelper.fadeViews(0, 1, 300, null, contentView);
            AnimatorHelper.fadeViews(0, 0.75f, 300, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onShown(OverlayDialog.this);
                    }
                }
            }, backdrop);
        }
    }

    public boolean isShowing() {
        return this.shown;
    }

    public interface OverlayListener {
        void onDismissed(OverlayDialog dialog);

        void onDismissStart(OverlayDialog dialog);

        void onShowStart(OverlayDialog dialog);

        void onShown(OverlayDialog dialog);
    }
}
