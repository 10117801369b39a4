/*
 * Gives a fragment a header with a back button and a title taken from the "title" extra.
 * Subclasses can reach that header through the protected field.
 */
package com.torsavex.addf.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.torsavex.addf.R;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderView;

public class FragmentContentWithTitleActivity extends BaseSupportActivity {

    protected HeaderView header;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_fg_content_with_title);
        header = (HeaderView)findViewById(R.id.header_view);
        Button backButton = UIUtil.createBackButton(this);
        header.setLeftView(backButton);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Hosts the fragment named in the intent, its arguments being the intent's extras.
        String fragment = getIntent().getStringExtra("fragment");
        // Without a "fragment" extra no title is set and the container stays empty.
        if (fragment != null) {
            header.setTitle(getIntent().getStringExtra("title"));
        }
        // The savedInstanceState check keeps a recreation, such as after rotation, from adding a
        // second copy. In that case the fragment manager restores the earlier fragment into the
        // container.
        if (fragment != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                    Fragment.instantiate(this, fragment, getIntent().getExtras())).commit();
        }
    }
}
