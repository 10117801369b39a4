/*
 * Lets the user edit one profile text field: the title, hint and starting text come from intent
 * extras, and Done returns the edited text under "text". It uses the same extras-then-layout order
 * in onCreate as the description editor. It differs in the result code it finishes with.
 */
package com.torsavex.addf.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.util.StringUtil;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderView;

public class EditProfileContentActivity extends BaseSupportActivity {

    /**
     * The result code sent with the edited text instead of RESULT_OK. The caller's
     * onActivityResult receives 100 unless this public, non-final field has been reassigned.
     */
    public static int resultCode=100;
    private EditText editText;


    private String title;
    private String hint;
    private String text;
    private HeaderView header;
    private void initView() {

        setContentView(R.layout.ac_edit_profile_content);
        header=(HeaderView)findViewById(R.id.change_profile_title);
        editText=(EditText)findViewById(R.id.change_profile_et);
        header.setTitle(title);

        TextView tvDone = UIUtil.createTitleTextView(this, "Done", R.color.titleMenuColorDefault);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.putExtra("text",editText.getText().toString());
                // Because the code is resultCode rather than RESULT_OK, a caller must compare
                // against EditProfileContentActivity.resultCode to recognise a finished edit.
                setResult(resultCode,intent);
                finish();
            }
        });
        header.setRightView(tvDone);


        Button backButton=UIUtil.createBackButton(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        header.setLeftView(backButton);
        editText.setHint(hint);

        // A null or empty "text" extra leaves the editor empty so the hint is visible.
        if (!StringUtil.isEmpty(text)) {
            editText.setText(text);
        }
    }

    private void onPrepared() {
        Intent intent=getIntent();
        title=intent.getStringExtra("title");
        hint=intent.getStringExtra("hint");
        text=intent.getStringExtra("text");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fields must be filled before initView applies them to the views.
        onPrepared();

        initView();

    }
}
