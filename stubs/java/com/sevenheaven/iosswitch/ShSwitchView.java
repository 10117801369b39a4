// Stand-in for ShSwitchView (iOS-style switch): a platform Switch that toggles on click and reports the new state.
package com.sevenheaven.iosswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class ShSwitchView extends Switch {
    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    public ShSwitchView(Context context) {
        super(context);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOn(boolean on) {
        setChecked(on);
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        setOnCheckedChangeListener(listener == null ? null : (button, on) -> listener.onSwitchStateChange(on));
    }
}
