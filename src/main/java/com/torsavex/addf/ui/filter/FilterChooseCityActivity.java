/*
 * Lets the user search cities by name and pick one, either saving it as the filter city or handing
 * it back to the caller. Every change of the search text sends a request through AppApi. A
 * response fills CityFilterAdapter only if its query is still the latest text. A tapped row is
 * handled according to the aim read from the launching intent, and the latest request is kept so
 * onDestroy can cancel it.
 */
package com.torsavex.addf.ui.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.torsavex.addf.R;
import com.torsavex.addf.adapter.CityFilterAdapter;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.model.City;
import com.torsavex.addf.ui.BaseSupportActivity;
import com.torsavex.addf.view.SearchView;
import com.android.volley.toolbox.StringRequest;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterChooseCityActivity extends BaseSupportActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnSearchListener {

    /**
     * Aim value set by createIntent; an intent without the extra gives aim 0, which saves the city
     * instead of returning it.
     */
    private static int AIM_RESULT = 1;
    /**
     * Only the most recent search is held, so onDestroy cancels only that one; earlier responses
     * are dropped by the query check in onSuccess.
     */
    private StringRequest searchRequest;

    private int aim = 0;
    /**
     * Last text sent for searching, used both to skip repeated requests and to discard stale
     * responses.
     */
    String lastQuery;

    ListView listView;
    CityFilterAdapter cityAdapter;
    Button backButton;
    SearchView searchView;


    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FilterChooseCityActivity.class);
        intent.putExtra("aim_for", AIM_RESULT);
        return intent;
    }

    private void initViews() {
        aim = getIntent().getIntExtra("aim_for", 0);
        listView = (ListView) findViewById(R.id.listview);
        cityAdapter = new CityFilterAdapter(this, aim);
        listView.setAdapter(cityAdapter);
        listView.setOnItemClickListener(this);

        backButton = (Button) findViewById(R.id.header_back);
        backButton.setOnClickListener(this);

        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setOnSearchListener(this);
        searchView.setHintString("City");

        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.showInput();
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_filter_city);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchRequest != null) {
            searchRequest.cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header rows, so the header count is subtracted to index the
        // adapter's cities.
        City city = cityAdapter.getCity(position - listView.getHeaderViewsCount());
        // aim 0 saves the city as the filter; AIM_RESULT hands it back to the caller
        if (aim == 0) {
            City.saveCity(this, city);
            setResult(RESULT_OK);
        } else if (aim == AIM_RESULT) {
            Intent data = new Intent();
            // The city travels back to the caller as JSON under the key "result".
            data.putExtra("result", city.toJson());
            setResult(RESULT_OK, data);
        } else {
            Logger.d("jdoe", "FilterActivity onItemClick fatal error");
        }
        finish();
    }

    @Override
    public void onSearch(String query) {

    }

    @Override
    public void onSearchTextChanged(String query) {
        // Clearing the text empties the list and records the empty query, so a reply to an earlier
        // search is ignored when it arrives.
        if (TextUtils.isEmpty(query)) {
            lastQuery = query;
            cityAdapter.replaceItems(null);
        } else if (!query.equals(lastQuery)) {
            lastQuery = query;
            searchCities(query);
        }
    }

    public void searchCities(final String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        searchRequest = AppApi.getInstance(this).searchCities(query, new TaggedJsonCallback() {
            @Override
            public void onSuccessWithTag(JSONObject object, String tag) {

            }

            @Override
            public void onSuccess(JSONObject object) {
                // Ignore results for a query the user has already changed
                if (query.equals(lastQuery)) {
                    try {
                        // Expects the cities in a "data" array; if parsing throws, the current
                        // list stays as it was.
                        JSONArray array = object.getJSONArray("data");
                        int N = array.length();
                        List<City> list = new ArrayList<>(N);
                        for (int i = 0; i < N; i++) {
                            list.add(new City(array.optJSONObject(i)));
                        }
                        cityAdapter.replaceItems(list);
                    } catch (Exception e) {

                    }

                }

            }

            @Override
            public void onError(Exception exception) {

            }
        });

    }

}
