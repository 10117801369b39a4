/*
 * Search bar with two states: a tappable hint view, and an input view holding an edit field and a
 * clear button. Tapping the hint calls showInput, which swaps the views, focuses the field, opens
 * the keyboard and clears the text. After that, each text change toggles the clear button and is
 * forwarded to the OnSearchListener, and Enter on non-empty text triggers onSearch. While attached
 * to a window, the view listens for a local broadcast that hides the soft keyboard; it registers
 * on attach and unregisters on detach.
 */
package com.torsavex.addf.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.tool.common.utils.ClipboardUtil;
import com.tool.common.utils.Logger;

public class SearchView extends RelativeLayout implements TextWatcher, View.OnClickListener, View.OnKeyListener
{
    /**
     * Callers receive every text change through onSearchTextChanged and a submitted query through
     * onSearch; the listener is optional, and every call site checks it for null.
     */
    public interface OnSearchListener {
        public void onSearchTextChanged(String string);

        public void onSearch(String string);
    }

    private LinearLayout inputView;
    private LinearLayout hintView;
    private TextView hintTextView;
    private EditText editText;
    private ImageView clearButton;

    private OnSearchListener searchListener;
    /**
     * Non-null only while the view is attached to a window.
     */
    private InputMethodReceiver hideInputReceiver;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.v_search_view, this);

        inputView = (LinearLayout) findViewById(R.id.search_input_view);
        hintView = (LinearLayout) findViewById(R.id.search_hint_view);
        editText = (EditText) findViewById(R.id.search_edit_text);
        clearButton = (ImageView) findViewById(R.id.search_clear_all);
        hintTextView = (TextView) findViewById(R.id.search_text_view);

        // The view itself handles hint and clear clicks, text changes and key presses, so onClick
        // tells the click sources apart by view id.
        hintView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnKeyListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String inputContent = s.toString();
        // Runs after every edit, including the programmatic setText calls from the clear button,
        // setSearchText and showInput, so those paths also update the clear button and notify the
        // listener.
        if (TextUtils.isEmpty(inputContent)) {
            clearButton.setVisibility(GONE);
        } else {
            clearButton.setVisibility(VISIBLE);
        }

        if (searchListener != null) {
            searchListener.onSearchTextChanged(inputContent);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter is acted on, so one press searches once. Returning true
        // consumes the key only when the field has text; otherwise false lets the default key
        // handling run.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            String inputContent = editText.getText().toString();
            if (!TextUtils.isEmpty(inputContent)) {
                if (searchListener != null) {
                    searchListener.onSearch(inputContent);
                }

                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_hint_view:
                showInput();
                break;

            case R.id.search_clear_all:
                // Setting empty text goes through afterTextChanged, which hides this button and
                // tells the listener the text is now empty.
                editText.setText("");
                break;
        }
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    public void setHintString(String aString) {
        hintTextView.setText(aString);
        editText.setHint(aString);
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.searchListener = listener;
    }

    public void setSearchText(String txt) {
        Logger.info("SearchView", "set content = " + txt);
        editText.setText(txt);
        // Shows the input state without requesting focus or the keyboard, unlike showInput.
        hintView.setVisibility(View.GONE);
        inputView.setVisibility(View.VISIBLE);
    }

    public void showHintView() {
        hintView.setVisibility(View.VISIBLE);
        inputView.setVisibility(View.GONE);

        // The keyboard helper needs an Activity, so in any other context the views swap but the
        // keyboard is left as it is.
        if (getContext() instanceof Activity) {
            ClipboardUtil.hideSoftInput((Activity) getContext(), editText);
        }
    }

    public void reset() {

    }

    public void showInput() {
        hintView.setVisibility(View.GONE);
        inputView.setVisibility(View.VISIBLE);
        editText.setFocusable(true);
        editText.requestFocus();
        if (getContext() instanceof Activity) {
            ClipboardUtil.showSoftInput((Activity) getContext(), editText);
        }
        // Clearing runs after focus and keyboard setup; the listener then receives the current,
        // now empty text.
        editText.setText("");

        if (searchListener != null) {
            searchListener.onSearchTextChanged(getInputText());
        }
    }

    public void hideInputMethod() {
        Logger.debug("SearchView", "hideInputMethod");
        if (getContext() instanceof Activity) {
            Logger.debug("SearchView", "hideInputMethod excute");
            ClipboardUtil.hideSoftInput((Activity) getContext(), editText);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check stops a second registration if attach is reported again before detach.
        // Detach clears the field, so a later attach registers a fresh receiver.
        if (this.hideInputReceiver == null) {
            hideInputReceiver = new InputMethodReceiver();
            hideInputReceiver.register();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.hideInputReceiver != null) {
            hideInputReceiver.unregister();
            this.hideInputReceiver = null;
        }
    }

    private class InputMethodReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("SearchView", "RefreshBroadcastReceiver onReceive action = " + intent.getAction());
            // Any other action delivered to this receiver is ignored.
            if (TextUtils.equals(intent.getAction(), "com.torsavex.addf.Hide_Input_Method")) {
                hideInputMethod();
            }
        }

        public void register() {
            IntentFilter filter = new IntentFilter("com.torsavex.addf.Hide_Input_Method");
            BaseApplication.getInstance().registerLocalReceiver(this, filter);
        }

        public void unregister() {
            BaseApplication.unregisterLocalReceiver(this);
        }
    }
}
