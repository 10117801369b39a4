/*
 * Home list of all users on the shared users grid, with a banner header showing today's top ranks.
 * A refresh also reloads the banner, caches the first page under "list_cache_home_all" and
 * replaces the items. Load-more sends the last user's cursor and appends the result. When the
 * cache is not empty, onViewReady shows it first, before the network answers. Tapping the banner
 * opens TopChartActivity.
 */
package com.torsavex.addf.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.adapter.HeaderUserAdapter;
import com.torsavex.addf.adapter.UserListAdapter;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.LogUtil;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.model.User;
import com.torsavex.addf.presenter.BannerPresenter;
import com.android.volley.toolbox.StringRequest;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

public class HomeAllFragment extends BaseUsersFragment implements View.OnClickListener {


    private RelativeLayout bannerContainer;
    private BannerPresenter bannerPresenter;
    private View bannerView;

    private StringRequest firstPageRequest;
    private StringRequest moreRequest;
    /**
     * Set after a page comes back empty; for guests it turns further paging into a sign-up prompt.
     */
    private boolean noMore=false;
    /**
     * Keeps createLoadMoreRequest from starting a second page while one is pending.
     */
    private boolean loadingMore=false;

    private void loadBanner() {
        AppApi.getInstance(activity).getRank("today",null, String.valueOf(3),new TaggedJsonCallback() {
            @Override
            public void onError(Exception e) {
                Logger.error("chart","failed = " + e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject !=null) {
                    Logger.debug("chart","refreshBanner jsonObject = "+jsonObject);
                    LogUtil.printLongLog("chart"+"today",jsonObject.toString());
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Only a response with a "data" object updates the banner. The adapter and
                    // grid are then redrawn so the header's new content is laid out.
                    if (data != null) {
                        bannerPresenter.refreshTopThree(data);
                        adapter.notifyDataSetChanged();
                        refreshableGrid.requestLayout();
                    }

                }
            }

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String s) {
                Logger.debug("chart","notice "+jsonObject.toString());
            }
        });
    }

    @Override
    protected UserListAdapter createAdapter() {
        return new HeaderUserAdapter(activity);
    }

    @Override
    protected StringRequest createRefreshRequest() {
        // Every refresh reloads the banner alongside the first page; the two requests complete
        // independently.
        loadBanner();

        return AppApi.getInstance(activity).getAllUsers(null,
                new TaggedJsonCallback() {
                    @Override
                    public void onError(Exception e) {
                        gridView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The raw first page is cached under the same key onViewReady reads back
                        // before it is applied.
                        cacheUsers("list_cache_home_all", jsonObject);
                        updateUsers(jsonObject);
                        // A successful refresh re-enables paging after an earlier empty page.
                        noMore=false;

                    }

                    @Override
                    public void onSuccessWithTag(JSONObject jsonObject, String s) {
                        gridView.onRefreshComplete();
                    }
                });
    }



    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        // The message is filter_no_result when isCacheable is true and no_result otherwise.
        String noResultReminder = isCacheable() ? activity.getResources().getString(R.string.filter_no_result)
                : activity.getResources().getString(R.string.no_result);
        emptyTextView.setText(noResultReminder);
    }


    @Override
    protected void onInitViews() {
        // The banner is inflated with no parent and added as a grid header, so it scrolls with the
        // users. refreshTopThree is first called with null, before any rank data exists.
        bannerView= LayoutInflater.from(getContext()).inflate(R.layout.v_all_banner,null);
        bannerContainer=(RelativeLayout)bannerView.findViewById(R.id.banner_container);
        bannerContainer.setOnClickListener(this);
        bannerPresenter=new BannerPresenter(bannerContainer,activity);
        bannerPresenter.refreshTopThree(null);
        refreshableGrid.addHeaderView(bannerView);

    }

    @Override
    protected void onViewReady() {
        List<User> cachedUsers = loadCachedUsers("list_cache_home_all");
        // A missing or empty cache leaves the adapter as it is.
        if (cachedUsers != null && cachedUsers.size() > 0) {
            adapter.replaceItems(cachedUsers);
        }
        UIUtil.refreshDelayed(gridView);
    }

    @Override
    public void onClick(View v) {

        if (v==bannerContainer) {
            EventTracker.logEvent(activity,"topcharts_click_v26");

            Intent intent=new Intent(activity, TopChartActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected StringRequest createLoadMoreRequest() {
        // While a page request is pending, no second request is built and the stored moreRequest
        // is returned.
        if (loadingMore) {
            return moreRequest;
        }

        // Guests who have reached the end get a sign-up prompt instead of a request. Signed-in
        // users keep requesting even after an empty page.
        if (!UserManager.getInstance(activity).isLoggedIn() && noMore) {
            ToastUtils.show(activity,"Sign up to see more friends");

            return moreRequest;
        }

        // The cursor is the last shown user's last field, or null when the list is empty.
        String lastId = null;
        List<User> users = adapter.getItems();
        if (users.size() > 0) {
            User user = users.get(users.size() - 1);
            if (user != null) {
                lastId = user.last;
            }
        }
        loadingMore=true;

        return AppApi.getInstance(activity).getAllUsers(lastId,
                    new TaggedJsonCallback() {
                        @Override
                        public void onError(Exception e) {
                            gridView.onRefreshComplete();
                            loadingMore=false;
                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            List<User> result = appendUsers(jsonObject);
                            // Only an empty page sets noMore.
                            if (result != null && result.size() == 0) {
                                noMore=true;
                            }

                            loadingMore=false;
                        }

                        @Override
                        public void onSuccessWithTag(JSONObject jsonObject, String s) {
                            gridView.onRefreshComplete();
                            loadingMore=false;
                        }
                    });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows each time the fragment resumes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (firstPageRequest != null) {
            firstPageRequest.cancel();
        }

        if (moreRequest != null) {
            moreRequest.cancel();
        }

    }
}
