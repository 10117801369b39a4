/*
 * Shows one text editor whose title, hint and starting text come from the launching intent, and
 * returns the edited text to the caller. Tapping Done sends the editor's content back under the
 * "text" extra with RESULT_OK and closes the screen. The back button only calls onBackPressed.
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

public class EditDescActivity extends BaseSupportActivity {


    private EditText editText;


    private String hint;
    private String title;
    private String text;

    private HeaderView header;



    private void initView() {
        setContentView(R.layout.ac_edit_desc);
        header=(HeaderView)findViewById(R.id.change_bio_title);
        header.setTitle(title);

        TextView tvDone = UIUtil.createTitleTextView(this, "Done", R.color.titleMenuColorDefault);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                // Whatever is in the editor is returned, including an empty string, under the same
                // "text" key that supplied the starting value.
                intent.putExtra("text",editText.getText().toString());
                setResult(RESULT_OK,intent);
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
        editText=(EditText)findViewById(R.id.change_bio_et);
        editText.setHint(hint);

        // When StringUtil.isEmpty reports the extra as empty, the editor stays blank and the hint
        // shows.
        if (!StringUtil.isEmpty(text)) {
            editText.setText(text);
        }



    }

    private void onPrepared() {
        Intent intent=getIntent();
        hint=intent.getStringExtra("hint");
        title=intent.getStringExtra("title");
        text=intent.getStringExtra("text");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView copies these fields into the header and editor, so the extras
        // must be read first.
        onPrepared();
        initView();
    }
}
