// Stand-in for ActionSheet: a dialog listing the given titles plus a cancel button; reports the chosen index and the dismissal.
package com.baoyz.actionsheet;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;

public class ActionSheet {
    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    /**
     * The fragment manager is ignored here: this stub shows a plain AlertDialog, while the
     * library's ActionSheet is itself a fragment.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    private boolean cancelled = true;

    public static class Builder {
        private final Context context;
        private String cancelTitle;
        private String[] titles;
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            this.titles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            final ActionSheet sheet = new ActionSheet();
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setItems(titles, (d, which) -> {
                        sheet.cancelled = false;
                        if (listener != null) listener.onOtherButtonClick(sheet, which);
                    })
                    .setNegativeButton(cancelTitle, null)
                    .setOnDismissListener(d -> {
                        if (listener != null) listener.onDismiss(sheet, sheet.cancelled);
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            dialog.show();
            return sheet;
        }
    }
}
