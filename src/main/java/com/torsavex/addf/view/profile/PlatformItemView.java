/*
 * Shows one platform's name as colored text in a vertically stacked, centered row: the constructor
 * inflates the item layout into this view and keeps its text view, and setPlatform later fills
 * that text from the TypedValue's type code.
 */
package com.torsavex.addf.view.profile;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.model.TypedValue;

public class PlatformItemView extends LinearLayout {

    private TextView platformText;

    public PlatformItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.v_user_profile_bottom_platform_item, this, true);
        this.platformText = (TextView) findViewById(R.id.profile_platform_item_tv);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public void setPlatform(TypedValue platform) {
        // Types 0, 1 and 2 each set a label and a color resource; any other type changes nothing,
        // so the view keeps whatever it showed before.
        switch (platform.type) {
            case 0:
                platformText.setText("SNAPCHAT");
                platformText.setTextColor(getResources().getColor(R.color.dandelion));
                break;
            case 1:
                platformText.setText("KIK");
                platformText.setTextColor(getResources().getColor(R.color.username_kk_color));
                break;
            case 2:
                platformText.setText("INSTAGRAM");
                platformText.setTextColor(getResources().getColor(R.color.igColor));
                break;
        }

    }

}
