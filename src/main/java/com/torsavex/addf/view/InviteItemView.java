/*
 * Inflates a layout into this RelativeLayout and fills its icon, coin amount, description and
 * button label from XML attributes. When the showweek attribute is true, the coin amount is shown
 * as a two-style span with a " /\tWeek" suffix. setCoinCount later replaces the amount with
 * "+count", using the same showWeek choice. setOnClickListener sends taps on the inner button and
 * on the whole view to one listener.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.tool.common.utils.Logger;

/**
 * 邀请好友item的view
 */
public class InviteItemView extends RelativeLayout {
    private ImageView appIcon;
    private TextView coinText;
    private TextView coinDesc;
    private TextView btnText;
    /**
     * Set only from XML in initViews, so it stays false for views built in code; setCoinCount
     * reads it to choose between plain and span text.
     */
    boolean showWeek;
    private View inviteButton;

    public InviteItemView(Context context) {
        super(context);
        initViews(context, null);
    }

    public InviteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public InviteItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * The number gets one text style and the suffix another, split at the number's length: for
     * "+50", len is 3, so characters 0 to 3 use invite_friends_coin and the rest of "+50 /\tWeek"
     * uses the per-week style. The number must be non-null, since its length is read first.
     */
    private SpannableString buildCoinSpan(Context c, String number) {
        int len = number.length();
        String string = number + " /\tWeek";
        SpannableString span = new SpannableString(string);
        span.setSpan(new TextAppearanceSpan(c, R.style.invite_friends_coin), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new TextAppearanceSpan(c, R.style.invite_friends_coin_per_week), len, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout's children to this view, so the lookups
        // below find them inside it.
        View v = LayoutInflater.from(context).inflate(R.layout.v_invite_item, this);
        appIcon = (ImageView) v.findViewById(R.id.invite_app_icon);
        coinText = (TextView) v.findViewById(R.id.invite_coin_text);
        coinDesc = (TextView) v.findViewById(R.id.invite_coin_desc);
        btnText = (TextView) v.findViewById(R.id.invite_btn_text);
        inviteButton = v.findViewById(R.id.ll_invite_btn);

        // Without attributes (a view created in code) the children keep their layout defaults.
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.invite_item_view);
            int icon = attributes.getResourceId(R.styleable.invite_item_view_appicon, R.mipmap.ic_launcher);

            String coin = attributes.getString(R.styleable.invite_item_view_cointext);
            String desc = attributes.getString(R.styleable.invite_item_view_coindesc);
            String btn = attributes.getString(R.styleable.invite_item_view_btntext);
            showWeek = attributes.getBoolean(R.styleable.invite_item_view_showweek, false);
            // Recycled only after every value has been read from it.
            attributes.recycle();

            appIcon.setImageResource(icon);
            coinDesc.setText(desc);
            btnText.setText(btn);

            if (showWeek) {
                coinText.setText(buildCoinSpan(context, coin));
            } else {
                coinText.setText(coin);
            }
        }
    }

    public void setBtnTextSize(int size) {
        btnText.setTextSize(size);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The same listener goes on the inner button and on this view, so a tap on either one
        // triggers it.
        inviteButton.setOnClickListener(listener);
        super.setOnClickListener(listener);
    }

    /**
     * A count of 20 gives "+20", or "+20 /\tWeek" in two styles when showWeek is set; c supplies
     * only the text styles for the span.
     */
    public void setCoinCount(Context c, int count) {
        Logger.d("zhumr", "setCoinCunt count = " + count);
        String coinText = "+" + count;
        if (showWeek) {
            this.coinText.setText(buildCoinSpan(c, coinText));
        } else {
            this.coinText.setText(coinText);
        }
    }

}
