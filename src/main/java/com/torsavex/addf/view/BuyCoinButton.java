/*
 * Fills one coin purchase row with one of three contents on the same set of child views: a store
 * offer (bindIapCoins), an invite-friends reward (showInviteFriends) or a watch-video reward
 * (showWatchVideo). The last method called decides the texts, background, best badge and icon. The
 * two reward methods leave alone the visibility of the struck-through count, the doubled count and
 * the second badge, so those keep whatever state an earlier bindIapCoins gave them. Reward totals
 * are read from the GlobalParams instance for the view's context.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.model.IAPCoins;
import com.torsavex.addf.util.StringUtil;

public class BuyCoinButton extends RelativeLayout {

    private TextView priceText;
    private TextView countText;
    private TextView descText;
    private TextView doubleCountText;
    private TextView originalCountText;
    private ImageView bestBadge;
    private ImageView ssBadge;
    private ImageView coinIcon;
    /**
     * Assigned only by bindIapCoins. Until then, getIAP returns null, as it does for rows that
     * show only a reward.
     */
    private IAPCoins iapCoins;
    private Context context;

    public BuyCoinButton(Context context) {
        super(context);
        initViews(context);
    }

    public BuyCoinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BuyCoinButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.v_btn_add_coin, this);

        priceText = (TextView) rootView.findViewById(R.id.tv_buy_coins_price);
        countText = (TextView) rootView.findViewById(R.id.tv_buy_coins_count);
        descText = (TextView) rootView.findViewById(R.id.tv_buy_coins_desc);
        doubleCountText = (TextView) rootView.findViewById(R.id.tv_buy_double_coins);
        originalCountText = (TextView) rootView.findViewById(R.id.tv_buy_double_coins_origin);
        bestBadge = (ImageView) rootView.findViewById(R.id.iv_buy_conis_best);
        coinIcon = (ImageView) rootView.findViewById(R.id.buy_coins_icon);
        ssBadge = (ImageView) rootView.findViewById(R.id.iv_buy_conis_ss);


        // Adds the strike-through flag to the paint's existing flags.
        originalCountText.setPaintFlags(originalCountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中线

    }



    public IAPCoins getIAP(){
        return iapCoins;
    }

    /**
     * The coin amount is the sum of the four share totals. For example, 10 + 10 + 5 + 5 shows "30"
     * followed by the coins string.
     */
    public void showInviteFriends(){
        descText.setText(context.getResources().getString(R.string.text_free));
        descText.setTextColor(context.getResources().getColor(R.color.dandelion));

        int coinsShare = GlobalParams.getInstance(context).shareCoinsInstagramTotal +
                GlobalParams.getInstance(context).shareCoinsSnapchatTotal +
                GlobalParams.getInstance(context).shareCoinsMessageTotal +
                GlobalParams.getInstance(context).shareCoinsUrlTotal;
        countText.setText("" + coinsShare + " "+context.getResources().getString(R.string.coins));

        priceText.setText(context.getResources().getString(R.string.text_invite_friends));

        setBackgroundResource(R.drawable.bg_btn_buy_coin_blue);
        bestBadge.setVisibility(View.GONE);
        coinIcon.setImageResource(R.drawable.ic_coins_one);

    }

    /**
     * Offers in an activity show the new coin count plus the old count struck through, and hide
     * the description. Other offers show one count and a description: the discount text when it is
     * non-empty, otherwise the standard-price text in white at half opacity.
     */
    public void bindIapCoins(IAPCoins iapCoins,int index){
        this.iapCoins = iapCoins;
        //判断是否活动
        if (this.iapCoins.isActivity) {
            descText.setVisibility(View.INVISIBLE);
            doubleCountText.setVisibility(View.VISIBLE);

            countText.setVisibility(View.INVISIBLE);
            originalCountText.setVisibility(View.VISIBLE);

            originalCountText.setText(this.iapCoins.originalCoins+" "+context.getResources().getString(R.string.coins));

            doubleCountText.setText(this.iapCoins.coins +" "+context.getResources().getString(R.string.coins));
        } else {
            descText.setVisibility(View.VISIBLE);
            doubleCountText.setVisibility(View.INVISIBLE);
            countText.setVisibility(View.VISIBLE);
            originalCountText.setVisibility(View.INVISIBLE);


            if (!StringUtil.isEmpty(this.iapCoins.discount)) {
                descText.setVisibility(View.VISIBLE);
                descText.setText(this.iapCoins.discount);
            } else {
                descText.setText(context.getResources().getString(R.string.text_standard_price));
                descText.setTextColor(getResources().getColor(R.color.white));
                descText.setAlpha(0.5f);
            }

            countText.setText(this.iapCoins.coins +" "+context.getResources().getString(R.string.coins));


            originalCountText.setVisibility(View.INVISIBLE);
            countText.setVisibility(View.VISIBLE);
            doubleCountText.setVisibility(View.INVISIBLE);
        }

        /*
        *isBestDeal 使用best deal背景并加上best标签
        * 普通的蓝色，无best标签
        * */
        if (this.iapCoins.isBestDeal&& !this.iapCoins.isActivity) {
            // Offers in an activity never get the best-deal background or badge, even when they
            // are flagged as best deal.
            setBackgroundResource(R.drawable.bg_btn_buy_coin_best_deal);
            bestBadge.setVisibility(View.VISIBLE);
        } else {
            setBackgroundResource(R.drawable.bg_btn_buy_coin_blue);
            bestBadge.setVisibility(View.GONE);
        }

        /*
        * isActivity 且 index < 4 时显示ssBadge
        * 否则隐藏
        * */
        if (this.iapCoins.isActivity&& index < 4) {
            // Shown only for offers in an activity at positions 0 to 3.
            ssBadge.setVisibility(View.VISIBLE);
        } else {
            ssBadge.setVisibility(View.INVISIBLE);
        }

        // The icon is chosen by position: 4 gets a single coin, 3 gets the many-coins icon, and 0
        // to 2 as well as any other value, negative or above 4, get the four-coins icon.
        if(index == 4){
            coinIcon.setImageResource(R.drawable.ic_coins_one);
        }else if(index >= 0 && index <=2){
            coinIcon.setImageResource(R.drawable.ic_coins_four);
        }else if(index == 3){
            coinIcon.setImageResource(R.drawable.ic_coins_many);
        }else{
            coinIcon.setImageResource(R.drawable.ic_coins_four);
        }


        // The price string from the offer is shown as it is, with no formatting.
        priceText.setText(this.iapCoins.price);

    }



    /**
     * Same layout as the invite row, except that the amount is the single taskCoinsVungle value
     * rather than a sum.
     */
    public void showWatchVideo(){


        descText.setText(context.getResources().getString(R.string.text_free));
        descText.setTextColor(context.getResources().getColor(R.color.dandelion));

        int coinsShare = GlobalParams.getInstance(context).taskCoinsVungle;
        countText.setText("" + coinsShare + " "+context.getResources().getString(R.string.coins));

        priceText.setText(context.getResources().getString(R.string.text_watch_video_and_download_app));

        setBackgroundResource(R.drawable.bg_btn_buy_coin_blue);
        bestBadge.setVisibility(View.GONE);
        coinIcon.setImageResource(R.drawable.ic_coins_one);

    }

}
