package com.torsavex.addf.library.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.library.chat.ChatResources;
import com.tool.common.utils.PreferenceHelper;

/**
 * Shows the gender filter stored in preferences as a short label; the label is read on
 * construction and again whenever refreshLabel is called.
 */
public class SearchingFilterView extends RelativeLayout {
    private TextView label;

    public SearchingFilterView(Context context) {
        super(context);
        init(context);
    }

    public SearchingFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchingFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void refreshLabel() {
        // Default 0 shows "Guys & Girls"; any value outside 0 to 2 leaves the previous text in
        // place.
        int checkedGender = PreferenceHelper.getInstance(getContext()).getInt("random_chat_filter_gender", 0);
         switch (checkedGender) {
             case 0:
                 label.setText("Guys & Girls");
                 break;
             case 1:
                 label.setText("Guys");
                 break;
             case 2:
                 label.setText("Girls");
                 break;
         }
    }

    void init(Context context) {
        LayoutInflater.from(context).inflate(ChatResources.Layout.randomchat_v_random_chat_searching_filter, this, true);
        setBackgroundResource(ChatResources.Drawable.randomchat_shape_over_chat_filter);
        label = findViewById(ChatResources.Id.randomchat_searching_filter_text);
        // Runs after the label is looked up, since refreshLabel uses it.
        refreshLabel();
    }

}
