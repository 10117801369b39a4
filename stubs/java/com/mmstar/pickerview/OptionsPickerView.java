// Stand-in for Android-PickerView's OptionsPickerView: a dialog with one or two NumberPicker columns that reports the chosen indexes.
package com.mmstar.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context context;
    private ArrayList<T> items1;
    private ArrayList<? extends List<T>> items2;
    private boolean linkage, cyclic;
    private String title, submitText = "Confirm";
    private int select1, select2;
    private OnOptionsSelectListener listener;
    private AlertDialog dialog;
    private NumberPicker wheel1, wheel2;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setPicker(ArrayList<T> options1Items) {
        setPicker(options1Items, null, false);
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<? extends List<T>> options2Items, boolean linkage) {
        items1 = options1Items;
        items2 = options2Items;
        this.linkage = linkage;
        dialog = null;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        dialog = null;
    }

    public void setTitleText(String title) {
        this.title = title;
        dialog = null;
    }

    public void setSubmitText(String text) {
        submitText = text;
        dialog = null;
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, select2);
    }

    public void setSelectOptions(int option1, int option2) {
        select1 = option1;
        select2 = option2;
        dialog = null;
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    private void fill(NumberPicker wheel, List<T> items, int selected) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, labels.length - 1));
        wheel.setDisplayedValues(labels);
        wheel.setValue(Math.max(0, Math.min(selected, labels.length - 1)));
        wheel.setWrapSelectorWheel(cyclic);
    }

    public void show() {
        if (dialog == null) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(android.view.Gravity.CENTER);
            wheel1 = new NumberPicker(context);
            fill(wheel1, items1, select1);
            row.addView(wheel1);
            wheel2 = null;
            if (items2 != null && !items2.isEmpty()) {
                wheel2 = new NumberPicker(context);
                fill(wheel2, items2.get(linkage ? wheel1.getValue() : 0), select2);
                if (linkage) wheel1.setOnValueChangedListener((w, old, now) -> fill(wheel2, items2.get(now), 0));
                row.addView(wheel2);
            }
            dialog = new AlertDialog.Builder(context).setTitle(title).setView(row)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(submitText, (d, which) -> {
                        select1 = wheel1.getValue();
                        select2 = wheel2 == null ? 0 : wheel2.getValue();
                        // The third index is always 0, because this stub builds at most two
                        // columns, while the library's picker can also show a third linked column.
                        if (listener != null) listener.onOptionsSelect(select1, select2, 0);
                    }).create();
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) dialog.dismiss();
    }
}
