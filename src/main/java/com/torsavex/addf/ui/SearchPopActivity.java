/*
 * Opens a screen titled "Popular" that lists popular users for the tag in the launching intent's
 * "tag" extra, and finishes at once when there is no tag. The tag reaches the nested fragment
 * through its arguments, and the fragment sends it with every AppApi.searchPopularUsers call.
 * Pages are requested by the "last" value of the final loaded user. A loading flag, set when a
 * load-more request is built and cleared by any of its callbacks, keeps a second one from being
 * built while one is pending.
 */
package com.torsavex.addf.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.torsavex.addf.R;
import com.torsavex.addf.adapter.PopularAdapter;
import com.torsavex.addf.adapter.UserListAdapter;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.UIUtil;
import com.android.volley.toolbox.StringRequest;
import com.tool.common.callback.TaggedJsonCallback;

import java.util.List;

import org.json.JSONObject;

public class SearchPopActivity extends FragmentContentWithTitleActivity {

    public static class FragmentSearchPop extends BaseUsersFragment {

        private String tag;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The tag is read in onCreate, before any request is built. This needs arguments,
            // which the enclosing activity sets before committing the fragment.
            tag = getArguments().getString("tag");
        }

        @Override
        protected UserListAdapter createAdapter() {
            return new PopularAdapter(activity);
        }

        private boolean loading = false;

        @Override
        protected StringRequest createLoadMoreRequest() {
            if (loading) {
                // While a page is pending, the existing request is returned so no second request
                // for the same page is built.
                return loadMoreRequest;
            }

            List<User> items = adapter.getItems();
            // The cursor is the last loaded user's "last" value; with no users loaded, a null
            // cursor asks for the first page.
            String last = items.isEmpty() ? null : items.get(items.size() - 1).last;

            // Each of the three callbacks below resets this, so an error also reopens paging.
            loading = true;
            return AppApi.getInstance(activity).searchPopularUsers(tag, last,
                    new TaggedJsonCallback() {

                        @Override
                        public void onError(Exception e) {
                            gridView.onRefreshComplete();
                            loading = false;
                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            appendUsers(result);
                            loading = false;
                        }

                        @Override
                        public void onSuccessWithTag(JSONObject result,
                                                     String tag) {
                            gridView.onRefreshComplete();
                            loading = false;
                        }
                    });
        }

        @Override
        protected StringRequest createRefreshRequest() {
            // A refresh always asks for the first page with a null cursor, and it ignores the
            // loading flag.
            return AppApi.getInstance(activity).searchPopularUsers(tag,
                    null, new TaggedJsonCallback() {

                        @Override
                        public void onError(Exception e) {
                            gridView.onRefreshComplete();
                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            updateUsers(result);
                        }

                        @Override
                        public void onSuccessWithTag(JSONObject result,
                                                     String tag) {
                            gridView.onRefreshComplete();
                        }
                    });
        }

        @Override
        protected void onViewReady() {
            // This fragment gets no preloaded users from its arguments. It schedules a delayed
            // refresh on gridView instead.
            UIUtil.refreshDelayed(gridView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String tag = getIntent().getStringExtra("tag");
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string. The return
        // keeps the fragment transaction and title from running on an activity that is finishing.
        if (TextUtils.isEmpty(tag)) {
            finish();
            return;
        }

        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = new FragmentSearchPop();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        fragment.setArguments(args);

        // replace swaps out any fragment restored into the container, so only this new one stays.
        fm.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();

        header.setTitle("Popular");
    }
}
