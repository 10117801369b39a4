// Stand-in for Android-PickerView: b_2 is OptionsPickerView under the names the obfuscated callers use.
package com.mmstar.pickerview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class b_2<T> extends OptionsPickerView<T> {
    public interface a_2 {
        void ʎ(int options1, int option2, int options3);
    }

    public b_2(Context context) {
        super(context);
    }

    public void ʎ(ArrayList<T> options1Items) {
        setPicker(options1Items);
    }

    public void ʎ(ArrayList<T> options1Items, ArrayList<? extends List<T>> options2Items, boolean linkage) {
        setPicker(options1Items, options2Items, linkage);
    }

    public void ʎ(boolean cyclic) {
        setCyclic(cyclic);
    }

    public void ࢫ(String title) {
        setTitleText(title);
    }

    public void ʎ(String submitText) {
        setSubmitText(submitText);
    }

    public void ʎ(int option1) {
        setSelectOptions(option1);
    }

    public void ʎ(int option1, int option2) {
        setSelectOptions(option1, option2);
    }

    public void ʎ(a_2 listener) {
        setOnOptionsSelectListener(listener == null ? null : listener::ʎ);
    }

    public void Ֆ() {
        show();
    }

    public boolean ӛ() {
        return isShowing();
    }

    public void Ү() {
        dismiss();
    }
}
