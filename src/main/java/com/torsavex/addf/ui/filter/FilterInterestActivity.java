/*
 * Lists the looking-for choices from FilterAdapter and checks the one matching the saved gender
 * and interest preferences. Tapping a row writes that item's sortOrder as the gender and its
 * maxCount as the interest, then returns RESULT_OK with the item. Leaving through back gives the
 * default canceled result, which FilterActivity does not count as a change.
 */
package com.torsavex.addf.ui.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.torsavex.addf.R;
import com.torsavex.addf.adapter.FilterAdapter;
import com.torsavex.addf.model.FilterItem;
import com.torsavex.addf.ui.BaseSupportActivity;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderView;
import com.tool.common.utils.PreferenceHelper;

import java.util.List;

public class FilterInterestActivity extends BaseSupportActivity implements AdapterView.OnItemClickListener {

    HeaderView headerView;
    ListView listView;
    FilterAdapter interestAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_filter_interest);
        listView = (ListView) findViewById(R.id.listview);
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setTitle("Looking for");
        Button backBtn = UIUtil.createBackButton(this);
        headerView.setLeftView(backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        interestAdapter = new FilterAdapter(this);
        listView.setAdapter(interestAdapter);
        listView.setOnItemClickListener(this);

        // Same keys and defaults as FilterActivity, so both screens agree on the current choice.
        int lastInterestIn = PreferenceHelper.getInstance(this).getInt("filter_interest_in", 0);
        int defaultGendertype = getResources().getInteger(R.integer.default_filter_gender);
        int lastGender = PreferenceHelper.getInstance(this).getInt("filter_gender", defaultGendertype);

        markSelected(lastGender, lastInterestIn);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FilterItem item = interestAdapter.getItem(position);
        // Preferences are written before finishing, because FilterActivity re-reads them in
        // onActivityResult rather than using the returned item.
        PreferenceHelper.getInstance(this).setInt("filter_interest_in", item.maxCount);
        PreferenceHelper.getInstance(this).setInt("filter_gender", item.sortOrder);
        markSelected(item.sortOrder, item.maxCount);
        Intent intent = new Intent();
        intent.putExtra("filter_item", item);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Checks every item matching the pair and unchecks the rest, so none is checked when the saved
     * pair fits no item. The same list is then handed back to the adapter through replaceItems.
     */
    public void markSelected(int gender, int count) {
        List<FilterItem> list = interestAdapter.getItems();
        for (FilterItem item : list) {
            if (item.sortOrder == gender && item.maxCount == count) {
                item.checked = true;
            } else {
                item.checked = false;
            }
        }
        interestAdapter.replaceItems(list);
    }

}
