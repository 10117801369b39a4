/*
 * Lets the user pick up to six tags, each a "#"-prefixed word, by tapping server-recommended tags
 * or by typing one and pressing Enter. It returns them as one space-separated string. onCreate
 * first runs onPrepared, which starts the recommendation request and splits the incoming "tags"
 * extra into selectedTags. It then runs initView, which builds the header, the two TagViews and
 * the input. selectedTags is the one list every handler changes, and after each change refreshTags
 * redraws both views and the remaining-count tip from it. The pending request is cancelled in
 * onDestroy.
 */
package com.torsavex.addf.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavex.addf.R;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.StringUtil;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderView;
import com.android.volley.toolbox.StringRequest;
import com.jalvavo.tagview.TagItem;
import com.jalvavo.tagview.TagView;
import com.jalvavo.tagview.callback.ItemChangeListener;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTagActivity extends BaseSupportActivity implements TextWatcher, View.OnKeyListener {

    private TagView recommendTagView;
    private TagView selectedTagView;
    private EditText tagInput;

    /**
     * The chosen tags in order, with their leading "#". Both add paths check contains first, so
     * they never add a duplicate.
     */
    private ArrayList<String> selectedTags;
    /**
     * Names from the latest recommendation response, each prefixed with "#". The field is null
     * until that response arrives, which is why refreshTags checks it.
     */
    private ArrayList<String> recommendedNames;

    private HeaderView header;
    private TextView tipView;
    private void submitTags() {
        Intent intent=new Intent();

        // Joins with single spaces and no trailing separator: ["#a", "#b"] becomes "#a #b", and an
        // empty list yields "".
        String tags="";
        for (int i=0;i<selectedTags.size();i++) {
            if (i==0) {
                tags=tags+selectedTags.get(i);
            }else{
                tags=tags+" "+ selectedTags.get(i);
            }

        }

        intent.putExtra("text",tags);
        setResult(RESULT_OK,intent);
        finish();

    }

    //刷新推荐标签和已选标签
    private void refreshTags() {

        if (recommendedNames !=null) {

            // An empty list clears the view with removeAll instead of being passed to setTags; the
            // selected view below follows the same rule.
            if (toRecommendTagViews(recommendedNames).size()==0) {
                recommendTagView.removeAll();

            }else{
                recommendTagView.setTags(toRecommendTagViews(recommendedNames));
            }

        }

        if (toTagViews(selectedTags).size()==0) {
            selectedTagView.removeAll();
        }else{
            selectedTagView.setTags(toTagViews(selectedTags));
        }

        // Six is the same cap both add paths enforce; for example, two selected tags give "You can
        // add 4 more tags".
        int canAddNum=6-selectedTags.size();
        tipView.setText("You can add " + canAddNum +" more tags");

    }

    private void initView() {
        setContentView(R.layout.ac_edit_tag);
        recommendTagView=(TagView)findViewById(R.id.tagview);
        selectedTagView=(TagView)findViewById(R.id.tagview2);

        header=(HeaderView)findViewById(R.id.change_tag_title);
        tipView=(TextView)findViewById(R.id.change_tag_tv);
        tagInput=(EditText)findViewById(R.id.change_tag_ev);
        header.setTitle("Tags");

        TextView tvDone = UIUtil.createTitleTextView(this, "Done", R.color.titleMenuColorDefault);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitTags();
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


        selectedTagView.setOnTagClickListener(new ItemChangeListener() {
            @Override
            public void onItemChanged(int index, TagItem item) {
                // index is a position in selectedTagView, which toTagViews builds from
                // selectedTags in the same order, so it also indexes the list.
                selectedTags.remove(index);
                refreshTags();
            }
        });

        recommendTagView.setOnTagClickListener(new ItemChangeListener() {
            @Override
            public void onItemChanged(int index, TagItem item) {


                // At six tags a tap only shows the toast. A tag that is already selected is
                // ignored, so tapping a highlighted recommendation does not unselect it.
                if (selectedTags.size()>=6) {
                    showLimitToast();
                }else{
                    if (!selectedTags.contains(item.text)) {

                        EventTracker.logEvent(EditTagActivity.this,"click_recommend_tag");
                        selectedTags.add(item.text);
                        refreshTags();
                    }
                }


            }
        });

        // The watcher strips spaces and "#" as the user types, and the key listener turns Enter
        // into a new tag.
        tagInput.addTextChangedListener(this);
        tagInput.setOnKeyListener(this);
        // Draws the incoming selection and the tip; recommendations are drawn later, when their
        // response reaches addRecommendedTags.
        refreshTags();
    }


    private ArrayList<TagItem> toTagViews(ArrayList<String>  tags) {
        ArrayList<TagItem> tagItems=new ArrayList<>();
        for (String tag:tags) {

            TagItem tagItem=new TagItem(false,tag,false);
            tagItems.add(tagItem);
        }
        return tagItems;
    }

    private void addRecommendedTags(JSONArray tags) {
        recommendedNames=new ArrayList<>();

        for (int i=0;i<tags.length();i++) {
            try {
                JSONObject tag=tags.getJSONObject(i);
                // The "#" prefix gives recommendations the same form as typed and incoming tags,
                // so selectedTags.contains can match them.
                String name="#"+tag.optString("name");
                recommendedNames.add(name);
                // refreshTags runs after each parsed entry, so both views are redrawn as the list
                // grows.
                refreshTags();

            } catch (JSONException e) {
                e.printStackTrace();

            }

        }

    }

    private StringRequest recommendRequest;

    private void loadRecommendedTags() {

        recommendRequest=AppApi.getInstance(EditTagActivity.this)
                .getRecommendedTags(new TaggedJsonCallback() {
                    @Override
                    public void onSuccessWithTag(JSONObject jsonObject, String tag) {


                    }

                    @Override
                    public void onError(Exception exception) {

                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Logger.debug("jdoe", "loadRecommendedTag = " + jsonObject.toString());
                        JSONArray tags = jsonObject.optJSONArray("data");

                        // An absent or empty "data" array leaves recommendedNames untouched and
                        // writes nothing under "recommended" in preferences.
                        if (tags != null && tags.length() > 0) {
                            addRecommendedTags(tags);
                            PreferenceHelper.getInstance(EditTagActivity.this).put("recommended", tags.toString());
                        }
                    }
                });


    }

    private void onPrepared() {

        loadRecommendedTags();
        Intent intent=getIntent();
        String tag=intent.getStringExtra("tags");
        if(StringUtil.isEmpty(tag)) {
            selectedTags=new ArrayList<>();
        }else{
            // Splits on single spaces: "#a #b" gives ["#a", "#b"], while two spaces in a row would
            // produce an empty entry between them.
            selectedTags=new ArrayList<>(Arrays.asList(tag.split(" ")));
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onPrepared();
        initView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


        // Rewriting the text from inside the watcher fires onTextChanged again, but the new text
        // has no space or "#", so it runs only one more time. setSelection(start) puts the cursor
        // where the edit began; for example, typing a space after "ab" gives start 2 and the text
        // "ab".
        if (s.toString().contains(" ") || s.toString().contains("#")) {
            String newInput=s.toString();
            newInput=newInput.replace("#","").replace(" ","");
            tagInput.setText(newInput);
            tagInput.setSelection(start);

        }


    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recommendRequest !=null) {
            recommendRequest.cancel();
        }
    }

    private void showLimitToast() {

        Toast toast = Toast.makeText(EditTagActivity.this, "You can add 0 more tags", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isHandled=false;
        // Only the key-down of Enter counts, so the matching key-up does not submit a second time.
        if (keyCode== KeyEvent.KEYCODE_ENTER && event.getAction()== KeyEvent.ACTION_DOWN) {
            // Typed tags are lowercased and prefixed, so "Music" becomes "#music". Recommended
            // names are not lowercased, so they are compared in the case the server sent.
            String name="#"+tagInput.getText().toString().toLowerCase();

            // The input is cleared and the key consumed even when nothing is added.
            tagInput.setText("");
            isHandled=true;
            // A length of 1 means only the "#" prefix is there, that is, the input was empty.
            if (name.length()==1) {
                return isHandled;
            }
            if (selectedTags.size()>=6) {
                showLimitToast();
            }else{
                if (!selectedTags.contains(name)) {
                    selectedTags.add(name);
                    refreshTags();
                }
            }

        }

        return isHandled;
    }


    private ArrayList<TagItem> toRecommendTagViews(ArrayList<String>  tags) {
        ArrayList<TagItem> tagItems=new ArrayList<>();
        for (String tag:tags) {
            if (selectedTags.contains(tag)) {
                // The third TagItem argument is true only for recommendations already in
                // selectedTags.
                TagItem tagItem=new TagItem(true,tag,true);
                tagItems.add(tagItem);
            }else{
                TagItem tagItem=new TagItem(true,tag,false);
                tagItems.add(tagItem);
            }

        }
        return tagItems;
    }
}
