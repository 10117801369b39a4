/*
 * Shows one ranking list: the today list when the position argument is 0, and the yesterday list
 * otherwise. It sits inside a pull-to-refresh list with a header of ranked users and, for today
 * only, a bottom panel bound to a presenter. createView finds the views, picks dateType and wires
 * the list. A pull-down refresh calls loadData, which replaces the adapter items and bumps
 * loadGeneration; scrolling to the end calls loadMore to append the next page, keyed by the last
 * user's cursor. loadingMore, noMore and loadGeneration together stop duplicate page requests and
 * drop page replies that arrive after a refresh, while scroll callbacks move a rotating sunshine
 * background and fade a top bar.
 */
package com.torsavex.addf.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torsavex.addf.R;
import com.torsavex.addf.adapter.ChartListAdapter;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.model.User;
import com.torsavex.addf.presenter.ChartMePresenter;
import com.torsavex.addf.util.LogUtil;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.ChartHeaderView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartFragment extends BaseSupportFragment {
    /**
     * Tab index read from the "position" argument in createView; 0 selects the today chart with
     * its bottom panel, and any other value selects the yesterday chart.
     */
    private int position = 0;
    private ChartListAdapter chartAdapter;
    // header
    private ChartHeaderView headerView;
    // all views
    private PullToRefreshListView refreshListView;
    private View bottomView;
    private TextView emptyView;
    private RelativeLayout sunshineBg;
    private ImageView sunshineImage;
    private View usersNotNullView;
    private View topAlphaView;
    // bottom view
    private ChartMePresenter presenter;
    /**
     * Base top margin of sunshineBg in pixels; every scroll handler adds an offset to it or
     * subtracts one from it.
     */
    private int marginTop;
    /**
     * Screen y of the header when the list is not scrolled, the chart top height plus the status
     * bar height; refreshSunshine subtracts the header's current y from it to get the scroll
     * distance.
     */
    private int topHeight = 0;
    /**
     * Scroll distance in pixels past which the top bar turns opaque.
     */
    private int headerPadding;

    private String dateType;
    /**
     * True while a page request is in flight, so loadMore sends at most one at a time.
     */
    private boolean loadingMore;
    private boolean noMore; // 后面没有更多了
    /**
     * Incremented on each successful refresh. A page callback captures the value when it is sent
     * and ignores its reply if a refresh has happened since, so an old page is not appended to new
     * data.
     */
    private int loadGeneration;

    private ListView listView;
    private Context activity2;

    /**
     * For the yesterday chart the bottom view is collapsed to zero height rather than hidden, and
     * no presenter is created, so presenter stays null; bindPresenter checks position before using
     * it.
     */
    private void setupBottomView() {
        if (position == 0) {
            // today chart
            bottomView.setVisibility(View.VISIBLE);
            presenter = new ChartMePresenter(bottomView, activity2);
            dateType = "today";
        }
        else {
            // remove bottom view
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
            layoutParams.height = 0;
            bottomView.setLayoutParams(layoutParams);
            dateType = "yesterday";
        }
    }

    private void findViews(View view) {

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_chart);
        bottomView = view.findViewById(R.id.chart_bottom);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        sunshineBg = (RelativeLayout) view.findViewById(R.id.rl_sunshine_bg);
        sunshineImage = (ImageView) view.findViewById(R.id.iv_sunshine);
        usersNotNullView = view.findViewById(R.id.v_users_not_null);
        topAlphaView = view.findViewById(R.id.v_chart_top_alpha);

        // Dimensions are read once, in pixels; activity2 must already be set by onCreate.
        marginTop = activity2.getResources().getDimensionPixelSize(R.dimen.nav_margin_top);
        topHeight = activity2.getResources().getDimensionPixelSize(R.dimen.fg_chart_top_height) + activity2.getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        headerPadding = activity2.getResources().getDimensionPixelSize(R.dimen.fg_chart_header_padding);
    }

    /**
     * Called after each successful refresh with the first page, so the header follows the latest
     * list and is hidden again when a refresh returns no users.
     */
    private void showHeader(List<User> users) {
        // A null or empty list hides the header.
        if (users == null || users.size() == 0) {
            // no header
            headerView.setVisibility(View.GONE);
        }
        else {
            headerView.setVisibility(View.VISIBLE);
            headerView.setRankUsers(users, position);
        }
    }

    private void setTopAlpha(boolean transparent) {
        // 0 makes topAlphaView fully transparent and 1 fully opaque; refreshSunshine picks the
        // value from the scroll distance.
        float alpha = transparent ? 0 : 1;
        topAlphaView.setAlpha(alpha);
    }

    /**
     * Reads the adapter rather than the last response, so after a failed refresh the previous
     * items decide which view shows. startSunshineAnimation only starts the rotation while
     * sunshineBg is not yet visible.
     */
    private void updateEmptyState() {
        List<User> users = chartAdapter.getItems();
        if (users == null || users.size() == 0) {
            // empty
            emptyView.setVisibility(View.VISIBLE);
            usersNotNullView.setVisibility(View.GONE);
        }
        else {
            // show not null 太阳动画
            startSunshineAnimation();
            usersNotNullView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE); // emptyView이 보이지 않게 되여도 여백이 남아있다
        }
    }

    /**
     * Moves sunshineBg with the list's pull offset t through three branches: offset shrinking,
     * refreshing, and everything else. In each branch the offset is added to marginTop.
     */
    private void setupScrollListener() {
        refreshListView.setOnScrollValueListener(new com.handmark.pulltorefresh.library.e.OnScrollValueListener() {
            @Override
            public void onScrollValueChanged(int l, int t, int oldl, int oldt, PullToRefreshBase.State state) {
                Logger.d("chart" + dateType, "onScrollValueChanged l= " + l + " t= " + t + " oldl= " + oldl + " oldt= " + oldt + " state= " + state);

                // Offset decreasing: for example t = -40 and oldt = -30 give pullY 40 and a top
                // margin of marginTop + 40.
                if (t < oldt) {
                    // t < oldt header显示
                    int pullY = Math.abs(t);
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sunshineBg.getLayoutParams();
                    Logger.d("chart" + dateType, "pullY= " + pullY + " marginTop= " + marginTop + " layoutParams.topMargin= " + layoutParams.topMargin);
                    layoutParams.topMargin = pullY + marginTop;
                    // The new params are applied in a posted Runnable, so the layout change runs
                    // on a later pass of the UI thread's queue instead of inside the scroll
                    // callback.
                    sunshineBg.post(new Runnable() {
                        @Override
                        public void run() {
                            sunshineBg.setLayoutParams(layoutParams);
                        }
                    });

                }
                else if (state == PullToRefreshBase.State.REFRESHING) {
                    // refreshing
                    final int pullY = DensityUtils.dp2px(activity2, 56) - t;
                    // While refreshing, the margin is measured from a 56 dp offset: on a screen
                    // where 56 dp is 168 px, t = -20 gives pullY 188 and a margin of marginTop +
                    // 188.
                    Logger.e("chart", "pullY= " + pullY + " lastY= " + lastY + " t= " + t);
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sunshineBg.getLayoutParams();
                    Logger.d("chart" + dateType, "pullY= " + pullY + " marginTop= " + marginTop + " layoutParams.topMargin= " + layoutParams.topMargin);
                    layoutParams.topMargin = pullY + marginTop;
                    sunshineBg.post(new Runnable() {
                        @Override
                        public void run() {
                            sunshineBg.setLayoutParams(layoutParams);
                        }
                    });
                }
                else {
                    // t > oldt header隐藏
                    lastY = t;
                    // lastY keeps the last offset seen in this branch; the refreshing branch only
                    // logs it.
                    int pullY = Math.abs(t);
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sunshineBg.getLayoutParams();
                    Logger.d("chart" + dateType, "pullY= " + pullY + " marginTop= " + marginTop + " layoutParams.topMargin= " + layoutParams.topMargin);
                    layoutParams.topMargin = pullY + marginTop;
                    sunshineBg.post(new Runnable() {
                        @Override
                        public void run() {
                            sunshineBg.setLayoutParams(layoutParams);
                        }
                    });
                }
            }
        });
    }

    /**
     * Last offset seen in the non-pulling scroll branch; it is read only for logging.
     */
    private int lastY;

    /**
     * Returns null when "data" or "me" is missing, because getJSONObject throws JSONException and
     * the catch leaves user null.
     */
    private User parseMe(JSONObject jsonObject) {
        User user = null;
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            if (data != null) {
                JSONObject userJson = data.getJSONObject("me");
                user = new User(userJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Only acts while sunshineBg is not visible and then shows it, so repeated calls from
     * updateEmptyState do not restart the spin. The 6000 ms linear turn around the image centre
     * repeats Integer.MAX_VALUE times.
     */
    private void startSunshineAnimation() {
        if (sunshineBg.getVisibility() != View.VISIBLE) {
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(6000);
            rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            sunshineImage.startAnimation(rotateAnimation);
            sunshineBg.setVisibility(View.VISIBLE);
            Logger.d("chart" + dateType, "startAnimate");
        }
    }

    /**
     * Measures how far the header has moved up from its resting screen y and shifts the sunshine
     * up by the same amount. Example: topHeight 300 and header y 200 give scrollY 100 and a margin
     * of marginTop - 100, and the top bar turns opaque if 100 exceeds headerPadding. Past 240 dp
     * nothing is updated, so the last margin stays in place. The local array shadows the field,
     * hence this.position in the logs.
     */
    private void refreshSunshine() {
        int[] position = new int[2];
        headerView.getLocationOnScreen(position);
        int y = position[1];
        Logger.d("refreshSunshine" + this.position, "y= " + y);
        int scrollY = topHeight -y;
        if (DensityUtils.px2dp(activity2, scrollY) <= 240) {
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sunshineBg.getLayoutParams();
            Logger.d("refreshSunshine" + this.position, "scrollY= " + scrollY + " layoutParams.topMargin= " + layoutParams.topMargin);
            layoutParams.topMargin = marginTop - scrollY;
            if (scrollY > headerPadding) {
                setTopAlpha(false);
            }
            else {
                setTopAlpha(true);
            }
            sunshineBg.post(new Runnable() {
                @Override
                public void run() {
                    sunshineBg.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Only pull-from-start is enabled, so more pages come from the scroll listener rather than
     * from a pull-up. The header is added as GONE and still takes an adapter position.
     */
    private void setupListView() {
        refreshListView.setPullToRefreshOverScrollEnabled(false);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        refreshListView.setEmptyView(emptyView);

        // set adapter
        chartAdapter = new ChartListAdapter(activity2, position);
        listView = refreshListView.getRefreshableView();
        listView.setAdapter(chartAdapter);
        listView.setOnItemClickListener(chartAdapter);
        listView.setVerticalScrollBarEnabled(false);

        headerView = new ChartHeaderView(activity2);
        headerView.setVisibility(View.GONE);
        listView.addHeaderView(headerView);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 刷新后加载数据
                loadData();
            }
        });

        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Logger.d("chart" + dateType, "onScrollStateChanged");
                // 滚动时刷新太阳
                refreshSunshine();
                // 滚动状态改变时判断是否加载更多
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // After addHeaderView, the list's adapter count includes the header. With 1
                    // header and 20 users totalCount is 21, so loadMore fires once lastPosition
                    // reaches 20, meaning the final row is on screen.
                    int firstPosition = listView.getFirstVisiblePosition();
                    int lastPosition = listView.getLastVisiblePosition();
                    int visibleCount = listView.getChildCount();
                    int totalCount = listView.getAdapter().getCount();
                    Logger.d("chart" + dateType, "onScrollStateChanged firstPosition= " + firstPosition + " visibleCount= " + visibleCount + " totalCount= " + totalCount + " lastPosition= " + lastPosition);

                    if (lastPosition >= totalCount - 1) {
                        loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshSunshine();
            }
        });

        // Starts hidden so no empty message shows before the first response; updateEmptyState
        // decides after loading.
        emptyView.setVisibility(View.GONE);
        UIUtil.refreshDelayed(refreshListView);
    }

    /**
     * Cursor for the next page: the last field of the final adapter item, or null when the list is
     * empty or that item is null. Null is also the value loadData sends.
     */
    private String getLastUserId() {
        List<User> users = chartAdapter.getItems();
        int size = users.size();
        String lastId = null;
        if (size > 0) {
            User user = users.get(size - 1);
            if (user != null) {
                lastId = user.last;
            }
        }
        return lastId;
    }

    private void loadMore() {
        Logger.d("chart" + dateType, "onGetMore noMore= " + noMore + " getMore= " + loadingMore);
        // Skipped when the end has already been reached or a request is pending; the generation is
        // captured before sending.
        if (!noMore && !loadingMore) {
            loadingMore = true;
            final int generation = loadGeneration;
            String last = getLastUserId();
            loadMoreRequest = AppApi.getInstance(activity2).getRank(dateType, last, null, new TaggedJsonCallback() {
                @Override
                public void onError(Exception e) {
                    // A reply to a page sent before the latest successful refresh returns early
                    // and leaves loadingMore alone, since that refresh already reset it.
                    if (generation != loadGeneration) return;
                    // 更多错误
                    loadingMore = false;
                    refreshListView.onRefreshComplete();
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (generation != loadGeneration) return;
                    List<User> users = parseAndAppendUsers(jsonObject);
                    LogUtil.printLongLog("chart" + position, jsonObject.toString());
                    // An empty page marks the end, and later loadMore calls do nothing until the
                    // next successful refresh clears noMore.
                    if (users == null || users.size() == 0) {
                        // 没有更多啦 ～
                        noMore = true;
                    }
                    loadingMore = false;
                    refreshListView.onRefreshComplete();
                }

                @Override
                public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                    // A tagged reply appends nothing and does not set noMore, so the next scroll
                    // to the end may ask again.
                    if (generation != loadGeneration) return;
                    loadingMore = false;
                    refreshListView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * Fetches the first page with no cursor. Only onSuccess replaces the items; errors and tagged
     * replies keep the current items, end the refresh and re-check the empty view.
     */
    private void loadData() {
        emptyView.setVisibility(View.GONE);
        refreshRequest = AppApi.getInstance(activity2).getRank(dateType, null, null, new TaggedJsonCallback() {
            @Override
            public void onError(Exception e) {
                refreshListView.onRefreshComplete();
                Logger.e("chart", "failed = " + e.getLocalizedMessage());
                updateEmptyState();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtil.printLongLog("chart" + dateType, jsonObject.toString());
                // Bumping the generation before replacing items makes any page request still in
                // flight discard its reply.
                loadGeneration++;
                loadingMore = false;
                // parseAndShowUsers also ends the pull-to-refresh animation.
                List<User> users = parseAndShowUsers(jsonObject);
                showHeader(users);
                bindPresenter(jsonObject);
                noMore = false;
                updateEmptyState();
            }

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                refreshListView.onRefreshComplete();
                Logger.d("chart" + dateType, "notice " + jsonObject.toString());
                updateEmptyState();
            }
        });
    }

    /**
     * Only the today chart has a presenter; it receives the user parsed from data.me, or null if
     * that key is absent.
     */
    private void bindPresenter(JSONObject jsonObject) {
        if (position == 0) {
            // today
            User me = parseMe(jsonObject);
            presenter.showUser(me);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because view setup and every callback use activity2 as their Context.
        activity2 = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // For today, replaces any running rotation with a fresh one when the sunshine is already
        // shown; the yesterday chart is left as is.
        if (position == 0 && sunshineBg.getVisibility() == View.VISIBLE) {
            sunshineImage.clearAnimation();
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(6000);
            rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            sunshineImage.startAnimation(rotateAnimation);
        }
    }

    /**
     * 从 json 中解析 users
     */
    protected List<User> parseUsers(JSONObject jsonObject) {
        // Never returns null. A missing key or bad entry is caught and logged, and the users
        // parsed before the failure are returned, possibly none.
        List<User> users = new ArrayList<User>();
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            if (data != null) {
                JSONArray userArray = data.getJSONArray("users");
                if (userArray != null && userArray.length() != 0) {
                    int userCount = userArray.length();
                    for (int i = 0; i < userCount; i++) {
                        JSONObject userJson = userArray.getJSONObject(i);
                        users.add(new User(userJson));
                    }
                }
                else {
                    // users = null
                    Logger.d("chart" + dateType, "parseData users= null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return users;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fg_today_chart, container, false);
        // Read before setupBottomView and setupListView, which branch on position and pass it to
        // the adapter.
        position = getArguments().getInt("position", 0);
        ButterKnife.bind(this, root);

        // findViews must run first because every later step uses the fields it sets; setupListView
        // creates headerView and chartAdapter, which the scroll handlers use.
        findViews(root);
        setupBottomView();

        setupListView();
        setupScrollListener();

        return root;
    }

    /**
     * Replaces the adapter contents and ends the refresh, returning the parsed list for the header
     * and empty checks.
     */
    protected List<User> parseAndShowUsers(JSONObject jsonObject) {
        List<User> users = parseUsers(jsonObject);

        // 解析完数据后，更新列表数据
        if (chartAdapter != null) {
            chartAdapter.replaceItems(users);
        }

        if (refreshListView != null) {
            refreshListView.onRefreshComplete();
        }
        return users;
    }

    /**
     * Appends without ending the refresh, which the loadMore callback does. Returns only the new
     * page so the caller can detect an empty one.
     */
    protected List<User> parseAndAppendUsers(JSONObject jsonObject) {
        List<User> users = parseUsers(jsonObject);
        if (chartAdapter != null) {
            chartAdapter.appendItems(users);
        }
        return users;
    }
}
