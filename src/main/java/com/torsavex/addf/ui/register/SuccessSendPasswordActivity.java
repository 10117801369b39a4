/*
 * Shows a confirmation screen titled "Check Your Email" whose OK button finishes the activity; all
 * setup happens once, from onCreate.
 */
package com.torsavex.addf.ui.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torsavex.addf.R;
import com.torsavex.addf.ui.BaseSupportActivity;
import com.torsavex.addf.view.HeaderView;

public class SuccessSendPasswordActivity extends BaseSupportActivity {

    private Button okButton;
    private HeaderView headerView;

    /**
     * The layout has to be set first, because findViewById can only return the button and header
     * after that.
     */
    private void onPrepared(){
        setContentView(R.layout.ac_success_send_password);
        okButton = (Button) findViewById(R.id.btn_success_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerView = (HeaderView) findViewById(R.id.success_send_email);

        headerView.setTitle("Check Your Email");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepared();
    }

    @Override
    protected void onDestroy() {
        // Adds nothing beyond what the base class does.
        super.onDestroy();
    }

}
