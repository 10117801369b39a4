/*
 * Shows a horizontal, paged strip of matched users and keeps it in step with a cached copy and
 * with the server. Construction inflates the layout, works out how many items fit across the
 * screen, and calls refreshMatches. That call shows the cached JSON once, then fetches the first
 * page, whose result replaces the list and is cached again. Reaching the last item during a fling
 * while the adapter reports more pages calls loadMore, which asks for the page after the last
 * user's "last" value and appends it. A local broadcast receiver, registered while the view is
 * attached, re-runs the refresh when the messages tab starts.
 */
package com.torsavex.addf.library.chat.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.adapter.MatchListAdapter;
import com.torsavex.addf.library.chat.ChatResources;
import com.torsavex.addf.library.chat.api.VideoChatApi;
import com.torsavex.addf.model.User;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;
import com.tool.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageView extends LinearLayout {
    private RecyclerView recyclerView;


    private Context context;

    /**
     * Null until the first non-empty page arrives, then handed to the adapter, so later clear and
     * addAll calls on this same list change what the adapter shows.
     */
    private List<User> users;
    private MatchListAdapter adapter;

    /**
     * Set at the start of refreshMatches and cleared by every callback of that request.
     */
    private boolean refreshingMatches;
    /**
     * Guards loadMore against a second page request while one is in flight; every callback of the
     * request clears it.
     */
    private boolean loadingMore;
    /**
     * True until refreshFromCache has run once, so the cached JSON is shown at most once per view.
     */
    private boolean cacheLoadPending = true;

    /**
     * Count of items that fit across the screen, set before the first refresh; a first page with
     * no more users than this ends paging.
     */
    private int lastIndex = 0;
    private Receiver receiver;
    /**
     * Supplied by the caller and sent message 1 once the list is first filled.
     */
    private Handler handler;

    /**
     * The handler is assigned before initView because initView can reach refreshList synchronously
     * through the cache load, and that path posts to the handler.
     */
    public ChatMessageView(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        initView(context);
        Logger.d("chatlog", "ChatMessageView");

    }

    /**
     * Passes the refresh flag to the adapter's setUnreadOnly; it has no effect before the adapter
     * exists.
     */
    private void setAdapterRefreshState(boolean isRefreshing) {
        if (adapter != null) {
            adapter.setUnreadOnly(isRefreshing);
        }
    }

    /**
     * Requires a non-empty list whose first user's "last" is an integer string, since
     * Integer.valueOf throws NumberFormatException otherwise; that value becomes the adapter's
     * read time.
     */
    private void syncLastUserId() {
        int last = Integer.valueOf(users.get(0).last);
        Logger.i("chatlog", "ChatMessageView userList       last = " + last);
        adapter.setReadTime(last);
        adapter.notifyDataSetChanged();
    }

    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(ChatResources.Layout.randomchat_v_matches, this);
        recyclerView = view.findViewById(ChatResources.Id.rc_msg_matches);
        // lastIndex must be computed before initRecyclerView, because the refresh started there
        // may call refreshList, which compares the page size with it.
        calculateLastIndex();
        initRecyclerView();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // A click that finds a tag consumes it, and the tag must be an Integer for the
                // cast. Tag 101 retries the refresh only while the adapter is in its loading
                // state, which the refresh error path sets. A click with no tag syncs the read
                // time instead.
                Object tag = view.getTag();
                if (tag != null) {
                    int msg = (int) tag;
                    Logger.d("chatlog", "ChatMessageView onClick msg = " + msg);
                    if (msg == 101) {
                        if (adapter != null && adapter.isLoading()) {
                            refreshMatches();
                        }
                    }

                    view.setTag(null);
                } else if (adapter != null) {
                    syncLastUserId();
                }

            }
        });

    }

    /**
     * A null or empty page is ignored, so a failed or empty fetch keeps what is shown. The first
     * page builds the list and adapter; later pages replace the list's contents in place. Each
     * time, the adapter's read time comes from the stored value before the new first user's "last"
     * is saved. For example, with 40 stored and a new first user at 55, the adapter compares
     * against 40 and 55 is stored.
     */
    private void refreshList(List<User> userList) {
        if (userList == null || userList.size() == 0) {
            return;
        }
        if (users == null) {
            users = new ArrayList<>();
            users.addAll(userList);
            adapter = new MatchListAdapter(users, context);
            int lastSynced = PreferenceHelper.getInstance(context).get("user_random_chat_last", 0);
            adapter.setReadTime(lastSynced);

            // A first page no longer than lastIndex ends paging.
            if (users.size() <= lastIndex) {
                adapter.setHasMore(false);
            }
            recyclerView.setAdapter(adapter);
            int last = Integer.valueOf(users.get(0).last);
            PreferenceHelper.getInstance(context).put("user_random_chat_last", last);
            // The handler is told only on the first fill, not on later refreshes.
            handler.obtainMessage(1).sendToTarget();
            Logger.d("chatlog", "ChatMessageView refreshList send Message 1");
        } else {
            users.clear();
            users.addAll(userList);

            int lastSynced = PreferenceHelper.getInstance(context).get("user_random_chat_last", 0);
            adapter.setReadTime(lastSynced);

            // A refreshed first page ends paging only when it is short, so a full one turns it
            // back on after an earlier last page.
            adapter.setHasMore(users.size() > lastIndex);

            adapter.notifyDataSetChanged();
            int last = Integer.valueOf(users.get(0).last);
            PreferenceHelper.getInstance(context).put("user_random_chat_last", last);
            Logger.d("chatlog", "ChatMessageView refreshList");
        }
    }

    /**
     * The flag is cleared before parsing, so a cache that fails to parse is only logged and is not
     * retried.
     */
    private void refreshFromCache() {
        if (cacheLoadPending) {
            cacheLoadPending = false;
            String matchMsg = PreferenceHelper.getInstance(context).get("json_message_matchme", null);
            Logger.d("chatlog", "refreshFromCache matchMsg = " + matchMsg);
            if (TextUtils.isEmpty(matchMsg)) {
                return;
            }
            try {
                List<User> userList = parseUsers(new JSONObject(matchMsg));
                if (userList != null && userList.size() != 0) {
                    refreshList(userList);
                    Logger.d("chatlog", "refreshFromCache refreshList");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.d("chatlog", "refreshFromCache return");
        }
    }

    private void calculateLastIndex() {
        int widthPixel = DensityUtils.getScreenWidth(context);
        int widthDpi = DensityUtils.pxToDp(context, widthPixel);
        // Number of 82dp items that fit across the screen after a 15dp margin
        lastIndex = (widthDpi - 15) / 82;
    }

    private void initRecyclerView() {
        SpacingDecoration decoration = new SpacingDecoration();
        recyclerView.addItemDecoration(decoration);
        // The horizontal linear manager is set before refreshMatches so a cached page can be laid
        // out, and the scroll listener relies on this type when it casts.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        refreshMatches();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrollstate = recyclerView.getScrollState();
                Logger.d("chatlog", " onScrolled scrollstate = "+scrollstate);
                // The end check runs only while the list is settling after a fling.
                if (scrollstate == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (adapter == null) {
                        return;
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    int totalCount = adapter.getItemCount();
                    Logger.d("chatlog", "lastPosition = " + lastPosition + " totalCount = " + totalCount + " lastIndex = " + lastIndex);
                    // With 10 items, a last visible position of 9 means the end is showing, and
                    // another page is requested if the adapter still reports more.
                    if (lastPosition == totalCount - 1) {
                        if (adapter.isHasMore()) {
                            Logger.d("chatlog", "onScrolled" + " onGetMore()");
                            loadMore();
                        }
                    }
                }
            }
        });


    }

    /**
     * An empty page turns paging off, and the adapter is redrawn only if that changes its state. A
     * non-empty page is appended and keeps paging on.
     */
    private void addList(List<User> userList) {
        Logger.d("chatlog", "addList size = " + userList.size());
        if (userList == null || userList.size() == 0) {
            if (adapter.isHasMore()) {
                adapter.setHasMore(false);
                adapter.notifyDataSetChanged();
            }
            return;
        }
        // This appends to the list the adapter holds, so notifyDataSetChanged is enough to show the
        // new items.
        users.addAll(userList);
        adapter.setHasMore(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.d("chatlog", "ChatMessageView onAttachedToWindow");
        // The receiver is registered once per attach, and detaching unregisters it and drops it,
        // so a later reattach creates a fresh one.
        if (receiver == null) {
            receiver = new Receiver();
            receiver.register();
        } else {
            Logger.d("chatlog", "ChatMessageView mReceiver == null");
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d("chatlog", "ChatMessageView onDetached");
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        } else {
            Logger.d("chatlog", "ChatMessageView mReceiver != null");
        }
    }

    /**
     * Reads the "data" array into users. Any exception, such as a missing key or a bad item, is
     * logged and the users parsed so far are returned. The result may be partial or empty but is
     * never null.
     */
    protected List<User> parseUsers(JSONObject jsonObject) {
        List<User> userList = new ArrayList<>();
        try {
            JSONArray array = jsonObject.getJSONArray("data");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.getJSONObject(i);
                User item = new User(object);
                userList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userList;
    }

    public void refreshMatches() {

        refreshingMatches = true;
        refreshFromCache();
        setAdapterRefreshState(true);
        Logger.d("chatlog", "onRefreshMatches" + " isRefreshMatches = " + refreshingMatches);
        // A null cursor asks for the first page.
        VideoChatApi.getInstance(context).fetchMatchUsers(null, new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.d("chatlog", "onRefreshMatches" + " jsonObject = " + jsonObject);
                if (adapter != null) {
                    adapter.setLoading(false);
                }
                // The raw response is cached before parsing, so even an empty "data" array
                // replaces the cache read by the next view's cache load.
                PreferenceHelper.getInstance(context).put("json_message_matchme", jsonObject.toString());

                List<User> userList = parseUsers(jsonObject);
                refreshList(userList);
                refreshingMatches = false;
                setAdapterRefreshState(false);
            }

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                refreshingMatches = false;
                setAdapterRefreshState(false);
            }

            @Override
            public void onError(Exception e) {
                refreshingMatches = false;
                setAdapterRefreshState(false);
                Logger.d("chatlog", "ChatMessageView onRefreshMatches failed");
                if (adapter != null) {
                    // The loading state set here is the one the click handler checks before a
                    // tag-101 retry.
                    adapter.setLoading(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Expects the adapter to exist, as the scroll listener checks. The cursor is the "last" value
     * of the adapter's final user, and it stays null for an empty list, which asks for the first
     * page again.
     */
    protected void loadMore() {
        Logger.d("chatlog", "onGetMore start getMore = " + loadingMore);
        if (loadingMore) {
            return;
        }
        Logger.d("chatlog", "onGetMore");
        List<User> results = adapter.getUsers();
        User lastItem;
        String next = null;
        if (results.size() > 0) {
            lastItem = results.get(results.size() - 1);
            if (lastItem != null) {
                next = lastItem.last;
            }

        }
        loadingMore = true;
        Logger.d("chatlog", "onGetMore" + " getMatches");
        VideoChatApi.getInstance(context).fetchMatchUsers(next, new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                if (adapter != null) {
                    // The footer is shown again on success after an earlier failure hid it.
                    adapter.setFooterHidden(false);
                }
                List<User> userList = parseUsers(jsonObject);
                addList(userList);
                loadingMore = false;
            }

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                loadingMore = false;
            }

            @Override
            public void onError(Exception e) {
                loadingMore = false;
                ToastUtils.show(context, "Please check your network!");
                Logger.d("chatlog", "ChatMessageView onGetMore failed");
                if (adapter != null) {
                    adapter.setFooterHidden(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The registered flag makes register and unregister safe to call more than once.
     */
    private class Receiver extends BroadcastReceiver {
        private boolean registered = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("chatlog", "ChatMessageView onReceive action = " + intent.getAction());
            if (intent.getAction().equals("com.torsavex.addf.refresh_match_user")) {
            } else if (intent.getAction().equals("tab_messages_fragment_on_start")) {
                Logger.d("chatlog", "ChatMessageView action = TAB_MESSAGES_FRAGMENT_ON_START");
                // On messages-tab start, the adapter is marked to skip a refresh and its read time
                // is synced from the current first user before a fresh first page is fetched.
                if (adapter != null) {
                    adapter.markSkipRefresh();
                    syncLastUserId();
                }
                refreshMatches();

            } else if (intent.getAction().equals("com.torsavex.addf.Login") || intent.getAction().equals("com.torsavex.addf.Sign_Up")) {
                Logger.d("chatlog", "RandomChat initData");

            } else if (intent.getAction().equals("com.torsavex.addf.Logout")) {


            }
        }

        public void register() {
            if (!registered) {
                registered = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.torsavex.addf.refresh_match_user");
                filter.addAction("tab_messages_fragment_on_start");
                filter.addAction("com.torsavex.addf.Logout");
                filter.addAction("com.torsavex.addf.Login");
                filter.addAction("com.torsavex.addf.Sign_Up");

                BaseApplication.registerLocalReceiver(this, filter);
            }
        }

        public void unregister() {
            if (registered) {
                registered = false;
                BaseApplication.unregisterLocalReceiver(this);
            }
        }
    }

    /**
     * Puts a 10dp left gap before every item except the first and zeroes the other sides.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = 0;
            outRect.bottom = 0;
            outRect.left = 0;
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = 0;
            } else {
                outRect.left = DensityUtils.dip2px(view.getContext(), 10);
            }
        }
    }
}
