/*
 * Shows one boost package as a selectable card. The child views are found once when the layout is
 * inflated at construction. setNumberFromServer fills in the price, the boost count, the singular
 * or plural label and the discount text from a BoostPackage. setSelectedState switches the
 * background, the indicator and the text colours between a highlighted look and a plain look. The
 * two setters touch different properties, so they can be called in either order.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.model.BoostPackage;

public class BoostItemView extends RelativeLayout {
    private Context context = null;
    private TextView saveText;
    private ImageView indicator;
    private RelativeLayout contentLayout;
    private TextView boostNumber;
    private TextView coinsNumber;
    private TextView boostLabel;

    public BoostItemView(Context context) {
        super(context);

        initViews(context);
        this.context = context;
    }

    public BoostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        this.context = context;
    }

    public BoostItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        this.context = context;
    }

    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_layout_boost, this);

        saveText = (TextView) rootView.findViewById(R.id.item_tv_boost_save);
        indicator = (ImageView) rootView.findViewById(R.id.item_iv_boost_indicator);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.item_rl_boost_content);
        boostNumber = (TextView) rootView.findViewById(R.id.item_tv_boost_boostnumber);
        coinsNumber = (TextView) rootView.findViewById(R.id.item_tv_boost_coinsnumber);
        boostLabel = (TextView) rootView.findViewById(R.id.item_tv_boost_boost);

    }

    /**
     * A count of exactly 1 hides the discount text and uses the singular label. Any other count,
     * including 0, shows the discount, so a saveAmount of 20 reads "20% OFF" next to "Boosts".
     */
    public void setNumberFromServer(BoostPackage boostPackage) {

        coinsNumber.setText(String.valueOf(boostPackage.price));
        boostNumber.setText(String.valueOf(boostPackage.boostCount));
        //save不显示，boost 无复数
        if (boostPackage.boostCount == 1) {
            saveText.setVisibility(GONE);
            boostLabel.setText("Boost");
        } else {
            String saveContent = String.valueOf(boostPackage.saveAmount) + "% OFF";
            saveText.setText(saveContent);
            saveText.setVisibility(VISIBLE);
            boostLabel.setText("Boosts");
        }

    }


    /**
     * Both branches set every property they touch, so toggling back and forth always leaves the
     * card fully in one look. Selected gives a boosted background, a visible indicator and white
     * text. Unselected gives the plain background, a hidden indicator and red text.
     */
    public void setSelectedState(boolean selectedState) {
        if (selectedState) {
            contentLayout.setBackgroundResource(R.drawable.bg_rl_boosted_item);
            indicator.setVisibility(VISIBLE);
            boostLabel.setTextColor(getResources().getColor(R.color.white));
            coinsNumber.setTextColor(getResources().getColor(R.color.white));
            boostNumber.setTextColor(getResources().getColor(R.color.white));
        } else {
            contentLayout.setBackgroundResource(R.drawable.bg_rl_boost_item);
            indicator.setVisibility(GONE);
            boostLabel.setTextColor(getResources().getColor(R.color.boost_red));
            coinsNumber.setTextColor(getResources().getColor(R.color.boost_red));
            boostNumber.setTextColor(getResources().getColor(R.color.boost_red));
        }

    }
}
