/*
 * A sign-up page fragment that inflates fg_signup and fills its image, title and body from three
 * resource ids in its arguments: "image_res", "title_res" and "body_res". The arguments bundle
 * must be set before the view is created.
 */
package com.torsavex.addf.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavex.addf.R;

public class SignUpFragment extends BaseSupportFragment {

    private ImageView imageView;
    private TextView titleView;
    private TextView bodyView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = LayoutInflater.from(activity)
                .inflate(R.layout.fg_signup, container, false);

        imageView = (ImageView) view.findViewById(R.id.iv_signup);
        titleView = (TextView) view.findViewById(R.id.signup_head_title);
        bodyView = (TextView) view.findViewById(R.id.signup_head_body);
        // getInt returns 0 for a missing key, so every id is expected to be present in the
        // arguments.
        imageView.setImageResource(getArguments().getInt("image_res"));
        titleView.setText(getArguments().getInt("title_res"));
        bodyView.setText(getArguments().getInt("body_res"));
        return view;
    }
}
