/*
 * A header that shows the sum of four share-coin totals from GlobalParams as "+N" and opens
 * InviteFriendsActivity on tap for a logged-in user. The total is read once while inflating, so it
 * does not follow later changes to those totals.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.ui.InviteFriendsActivity;
import com.tool.common.utils.Logger;

public class FreeCoinsHeader extends RelativeLayout {

    public FreeCoinsHeader(Context context) {
        super(context);
        initView(context);
    }

    public FreeCoinsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FreeCoinsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.v_free_coins_header, this);
        // The login check runs at tap time, so a tap while logged out does nothing.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             if( UserManager.getInstance(context).isLoggedIn()) {
                 InviteFriendsActivity.start(context);
             }
            }
        });
        TextView tv =(TextView) root.findViewById(R.id.tv_coins_number);
        // For example, totals of 10, 5, 0 and 20 give 35, shown as "+35".
        int total = GlobalParams.getInstance(context).shareCoinsInstagramTotal+
        GlobalParams.getInstance(context).shareCoinsSnapchatTotal+
        GlobalParams.getInstance(context).shareCoinsMessageTotal+
        GlobalParams.getInstance(context).shareCoinsUrlTotal;
        Logger.d("jdoe", "FreeCoinsHeader sumCoins = "+total);
        tv.setText("+"+total);
    }


}
