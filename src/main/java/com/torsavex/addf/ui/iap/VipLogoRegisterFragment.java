/*
 * Shows one VIP page in the register layout, filling a logo, a title and a description from the
 * VipPageModel stored in the arguments under "vip_page_model".
 */
package com.torsavex.addf.ui.iap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.model.VipPageModel;
import com.torsavex.addf.ui.BaseSupportFragment;

public class VipLogoRegisterFragment extends BaseSupportFragment {

    private VipPageModel pageModel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments holding that key must be set before creation; the model read here is used
        // later by createView.
        this.pageModel = (VipPageModel) getArguments().getParcelable("vip_page_model");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_vip_register_logo, container, false);

        ImageView logo = (ImageView) view.findViewById(R.id.vip_page_logo);
        TextView title = (TextView) view.findViewById(R.id.vip_page_title);
        TextView desc = (TextView) view.findViewById(R.id.vip_page_desc);

        // vipLevel is passed to setImageResource, so it must be a drawable resource id.
        logo.setImageResource(pageModel.vipLevel);
        title.setText(pageModel.pageIndex);
        desc.setText(pageModel.pageCount);

        return view;
    }
}
