/*
 * Screen that toggles which of three social accounts the filter includes, saving each toggle at
 * once to the same preference keys FilterActivity reads. The three flags mirror the list items. A
 * tap flips a flag and checks that at least one account stays on; it then either saves and
 * redraws, or flips the flag back. Back always reports RESULT_OK, so the caller treats every
 * return as a change. The screen registers with ActivityStack on create and removes itself on
 * destroy.
 */
package com.torsavex.addf.ui.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.adapter.BaseListAdapter;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.ui.BaseSupportActivity;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderView;
import com.tool.common.utils.PreferenceHelper;
import com.tool.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterSocialAccountActivity extends BaseSupportActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    AccountAdapter accountAdapter;
    HeaderView headerView;

    /**
     * These flags mirror both the saved preferences and the selected state of the matching items;
     * onItemClick changes them together.
     */
    boolean snapchatEnabled, instagramEnabled, kikEnabled;

    @Override
    public void onBackPressed() {
        // RESULT_OK is returned even when nothing was toggled.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the interest screen's layout, which supplies the list and header views.
        setContentView(R.layout.ac_filter_interest);
        ActivityStack.addActivity(this);
        listView = (ListView) findViewById(R.id.listview);
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setTitle("Social Account");
        Button backBtn = UIUtil.createBackButton(this);
        headerView.setLeftView(backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        accountAdapter = new AccountAdapter(this);
        listView.setAdapter(accountAdapter);
        listView.setOnItemClickListener(this);

        snapchatEnabled = PreferenceHelper.getInstance(this).getBoolean("filter_snapchat", true);
        instagramEnabled = PreferenceHelper.getInstance(this).getBoolean("filter_instagram", true);
        kikEnabled = PreferenceHelper.getInstance(this).getBoolean("filter_kikk_", true);

        // Item ids 0, 1 and 2 select the matching switch cases in onItemClick.
        List<AccountItem> items = new ArrayList<>(3);
        items.add(new AccountItem(0, "Snapchat", snapchatEnabled));
        items.add(new AccountItem(1, "Instagram", instagramEnabled));
        items.add(new AccountItem(2, "Kik", kikEnabled));

        accountAdapter.replaceItems(items);

    }

    @Override
    protected void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AccountItem item = accountAdapter.getItem(position);
        // Toggle the account; the toggle is undone when it would leave no account selected
        switch (item.id) {
            case 0:
                // Example: with only Snapchat on, tapping it turns all three off. The check then
                // fails and shows a toast, and the flag is set back to true with the preference
                // left untouched.
                snapchatEnabled = !snapchatEnabled;
                if (atLeastOneSelected()) {
                    PreferenceHelper.getInstance(FilterSocialAccountActivity.this).setBoolean("filter_snapchat", snapchatEnabled);
                    item.selected = item.selected ? false : true;
                    accountAdapter.notifyDataSetChanged();
                } else {
                    snapchatEnabled = snapchatEnabled ? false : true;
                }

                break;
            case 1:
                instagramEnabled = !instagramEnabled;
                if (atLeastOneSelected()) {
                    PreferenceHelper.getInstance(FilterSocialAccountActivity.this).setBoolean("filter_instagram", instagramEnabled);
                    item.selected = item.selected ? false : true;
                    accountAdapter.notifyDataSetChanged();
                } else {
                    instagramEnabled = instagramEnabled ? false : true;
                }

                break;
            case 2:
                kikEnabled = !kikEnabled;
                if (atLeastOneSelected()) {
                    PreferenceHelper.getInstance(FilterSocialAccountActivity.this).setBoolean("filter_kikk_", kikEnabled);
                    item.selected = item.selected ? false : true;
                    accountAdapter.notifyDataSetChanged();
                } else {
                    kikEnabled = kikEnabled ? false : true;
                }

                break;
        }

    }

    /**
     * Called after the flag is flipped, so it judges the state the tap would produce; it also
     * shows a toast when it returns false.
     */
    boolean atLeastOneSelected() {
        if (!snapchatEnabled && !instagramEnabled && !kikEnabled) {
            ToastUtils.show(this, "Please select at least one.");
            return false;
        }

        return true;
    }

    /**
     * Plain row model; the selected field drives the check icon that AccountAdapter draws.
     */
    static class AccountItem {
        public AccountItem(int id, String label, boolean selected) {
            this.id = id;
            this.label = label;
            this.selected = selected;
        }

        public int id;
        public String label;
        public boolean selected;
    }

    static class AccountAdapter extends BaseListAdapter<AccountItem> {
        public AccountAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their holder, so findViewById runs only when a row is first
            // inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_layout_filter_view, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.filter_item_title);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.filter_item_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AccountItem item = getItem(position);
            holder.title.setText(item.label);
            if (item.selected) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row's layout the same whether or not it is
                // checked.
                holder.selectIcon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    static class ViewHolder {
        private TextView title;
        private ImageView selectIcon;
    }
}
