/*
 * Shows a two-column, pull-to-refresh grid of ranked users from the fame-rank endpoint. Pulling
 * down calls loadHallData, which requests with no cursor and replaces the adapter's items. When
 * scrolling comes to rest near the end, loadMore sends the last user's cursor and appends the
 * result. loadingMore stops a second page request from starting while one is pending. noMore stops
 * paging after an empty page until a successful refresh clears it. createView binds gvChart
 * through ButterKnife before initView uses it.
 */
package com.torsavex.addf.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torsavex.addf.R;
import com.torsavex.addf.adapter.HallOfFameAdapter;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.util.LogUtil;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;
import com.handmark.pulltorefresh.library.GridViewWithHeader;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HallChartFragment extends BaseSupportFragment {


    @BindView(R.id.gv_chart)
    PullToRefreshGridViewWithHeader gvChart;

    private HallOfFameAdapter adapter;
    private GridView gridView;
    /**
     * True from the moment a page request is sent until one of its callbacks runs.
     */
    private boolean loadingMore;
    /**
     * Set when a page returns no users; loadHallData's success resets it.
     */
    private boolean noMore;
    /**
     * The hosting activity, captured in onCreate and used for the adapter and the API singleton.
     */
    private Context context;

    private List<User> parseUsers(JSONObject json) {
        List<User> users = new ArrayList<>();
        try {
            JSONArray jsonArray = json.getJSONArray("data");
            // getJSONArray throws when "data" is missing or not an array, so that case lands in
            // the catch below and yields an empty list.
            if (jsonArray == null || jsonArray.length() == 0) {
                Logger.debug("chart","parseData users= null");
                return users;
            }

            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                User user = new User(jsonObject);
                users.add(user);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return users;
    }


    private void loadMore() {
        Logger.debug("chart","onGetMore noMore= "+noMore+" getMore= "+ loadingMore);
        // Blocks overlapping page requests and paging past the end.
        if (noMore || loadingMore) {
            return;
        }
        loadingMore = true;
        // With an empty adapter the cursor is null, the same value a first-page request sends.
        String last = getLastUserId();
        loadMoreRequest = AppApi.getInstance(context)
                .getFameRank(
                        last,
                        null,
                        new TaggedJsonCallback() {
                            @Override
                            public void onError(Exception e) {
                                loadingMore = false;
                                gvChart.onRefreshComplete();
                            }

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                List<User> result = appendUsers(jsonObject);

                                LogUtil.printLongLog("chart",jsonObject.toString());

                                // An empty page ends paging; noMore stays true until loadHallData
                                // succeeds again.
                                if (result == null || result.size() == 0) {
                                    noMore = true;
                                }
                                loadingMore = false;
                                gvChart.onRefreshComplete();
                            }

                            // The tagged success path only resets the flag and the spinner; it
                            // adds no users.
                            @Override
                            public void onSuccessWithTag(JSONObject jsonObject, String s) {
                                loadingMore = false;
                                gvChart.onRefreshComplete();
                            }
                        });


    }


    /**
     * Replaces rather than appends, then ends the pull animation. The null checks let it run when
     * the adapter or gvChart has not been set.
     */
    private List<User> applyHallData(JSONObject response) {
        List<User> users = parseUsers(response);
        if (adapter != null) {
            adapter.replaceItems(users);
        }
        if (gvChart != null) {
            gvChart.onRefreshComplete();
        }
        return users;
    }

    private void initView() {
        gvChart.setPullToRefreshOverScrollEnabled(false);
        gvChart.setScrollingWhileRefreshingEnabled(true);
        // Only a pull from the top refreshes, so onPullUpToRefresh is not the paging path; more
        // pages come from the scroll listener.
        gvChart.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adapter = new HallOfFameAdapter(context);
        gridView = gvChart.getRefreshableView();
        gridView.setNumColumns(2);
        // The adapter itself handles item clicks.
        gridView.setOnItemClickListener(adapter);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setAdapter(adapter);

        gvChart.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeader>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeader> refreshView) {
                loadHallData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeader> refreshView) {

            }

        });

        gvChart.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Loads more once the visible range reaches the last or next-to-last item.
                    // With 20 items, first visible 10 plus 8 children is 18, short of 19, but 12
                    // plus 8 is 20 and triggers loadMore.
                    if (gridView.getFirstVisiblePosition() + gridView.getChildCount() >= gridView.getAdapter().getCount() - 1) {

                        loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        UIUtil.refreshDelayed(gvChart);
    }


    private String getLastUserId() {
        List<User> users = adapter.getItems();
        if (users.size() > 0) {
            User user = users.get(users.size() - 1);
            if (user != null) {
                return user.last;
            }
        }
        return null;
    }

    private List<User> appendUsers(JSONObject response) {

        List<User> users = parseUsers(response);
        if (adapter != null) {
            adapter.appendItems(users);
        }
        return users;
    }

    /**
     * Sends no cursor, so the first page is fetched. A success clears noMore so paging can resume.
     */
    private void loadHallData() {

        refreshRequest = AppApi.getInstance(context)
                .getFameRank(
                        null,
                        null,
                        new TaggedJsonCallback() {
                            @Override
                            public void onError(Exception e) {
                                gvChart.onRefreshComplete();
                                Logger.error("chart","failed = " + e.getLocalizedMessage());
                            }
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                LogUtil.printLongLog("charthall",jsonObject.toString());
                                // applyHallData both swaps the items and ends the refresh
                                // animation; the list size is only logged.
                                Logger.debug("chart","hall size = " + applyHallData(jsonObject).size());
                                noMore=false;
                            }

                            @Override
                            public void onSuccessWithTag(JSONObject jsonObject, String s) {
                                gvChart.onRefreshComplete();
                                Logger.debug("chart","notice "+jsonObject.toString());
                            }
                        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView builds the adapter with this context, so it must be set before the view is
        // created.
        context=getActivity();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_hall_chart, container, false);
        // Binding must come before initView, which uses gvChart at once.
        ButterKnife.bind(this, view);
        initView();
        return view;
    }
}
