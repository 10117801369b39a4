/*
 * Shows the messages tab: a title header plus either a login prompt or a pull-to-refresh scroll
 * view that hosts the chat head view built by MessageHeadManager. createView picks the layout for
 * the current login state and registers a local broadcast receiver. onStart then compares the
 * current user with lastUserId, rebuilds the chat view after an account switch, and refreshes
 * messages and the tab red point. The receiver only sets flags (needRefreshChatMsg and the static
 * shouldCancelRedPoint) that the next onStart uses. A pull gesture starts the manager's refreshes,
 * and RefreshHandler ends the pull animation once it has received two messages with what == 1.
 */
package com.torsavex.addf.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.listener.ActionListener;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.ui.iap.AddCoinsActivity;
import com.torsavex.addf.ui.iap.BuyVipNewActivity;
import com.torsavex.addf.ui.manager.MessageHeadManager;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tool.common.utils.Logger;

import java.lang.ref.WeakReference;

/**
 * 消息首页，展示消息[聊天]页面
 */
public class TabMessagesFragment extends BaseSupportFragment implements View.OnClickListener, ActionListener{

    private static final String TAG = TabMessagesFragment.class.getSimpleName();

    private HeaderView headerView;
    private PullToRefreshScrollView pullToRefreshView;

    /**
     * Static, so the receiver can set it and its value outlives a single instance. It starts true,
     * so the first onStart clears the tab red point. onStart sets it false after every run, so
     * only a later Login or Sign_Up broadcast turns it back on.
     */
    public static boolean  shouldCancelRedPoint = true;

    /**
     * Set by the receiver on a refresh_match_user broadcast and cleared by refreshChatMsg once the
     * chat view has been refreshed or initialized.
     */
    private boolean needRefreshChatMsg;
    private ScrollView scrollView;
    private View chatView;
    private MessageHeadManager chatHeadManager;
    private RefreshHandler refreshHandler;
    private RefreshReceiver refreshReceiver;

    private Button loginButton;
    private TextView loginTipView;
    /**
     * User id seen at an earlier logged-in onStart. 0 means none has been recorded yet, so the
     * first logged-in start only records the id instead of treating it as an account switch.
     */
    private int lastUserId;
    /**
     * Tells onStart which layout is on screen, so it can decide whether to switch layouts or only
     * refresh.
     */
    private boolean isLoggedInViewShown;

    private void updateTitle() {
        headerView.setTitle(activity.getResources().getString(R.string.text_messages));
    }

    /**
     * Does nothing unless a refresh was requested. If the manager already shows chat messages, it
     * asks listeners to refresh through the tab_messages_fragment_on_start local broadcast;
     * otherwise it builds the chat message view. Both paths end by clearing the request flag.
     */
    private void refreshChatMsg() {
        Logger.d("jdoe", "refreshChatMsg needRefreshChatMsg = " + needRefreshChatMsg);
        if (needRefreshChatMsg) {
            if (chatHeadManager != null && chatHeadManager.isChatMsgShown()) {
                BaseApplication.getInstance().sendLocalBroadcast(new Intent("tab_messages_fragment_on_start"));
            } else {
                Logger.d("jdoe", "refreshChatMsg initChatMsgView");
                if (chatHeadManager != null) {
                    chatHeadManager.initChatMsgView();
                } else {
                    Logger.e("jdoe", "refreshChatMsg initChatMsgView fatal error");
                }
            }
            Logger.d("jdoe", "refreshChatMsg setFalse needRefreshChatMsg = " + needRefreshChatMsg);
            needRefreshChatMsg = false;
        }
    }

    /**
     * Detects a switch to a different logged-in user. On a switch it drops the manager, empties
     * the scroll view and marks the list as not shown, so onStart then calls showLoggedInView,
     * which creates a new manager and reruns initPullRefreshView. Example: lastUserId 5 and
     * current user 7 resets the state and stores 7; lastUserId 0 just stores 7. While logged out
     * nothing changes.
     */
    private void onAccountChanged() {
        if (UserManager.getInstance(activity).isLoggedIn()) {
            int userId = UserManager.getInstance(activity).user.userId;
            Logger.d("jdoe", "onLoginStart lastUserid = " + lastUserId + " userId = " + userId);
            if (lastUserId == 0) {
                lastUserId = userId;
            } else if (lastUserId != userId) {
                Logger.d("jdoe", "doOnChangeAccountAlreadyRefresh reset all view to null");
                lastUserId = userId;
                if (chatHeadManager != null) {
                    chatHeadManager = null;
                    Logger.d("jdoe", "mHeadManager = null;");
                }
                if (scrollView != null) {
                    scrollView.removeAllViews();
                    scrollView = null;
                    chatView = null;
                    Logger.d("jdoe", "mScrollView = null;");
                }
                isLoggedInViewShown = false;
            }
        }
    }

    /**
     * The first call to checkMsgHeader is skipped, as its log text describes for the refresh
     * started during initialization; later pulls build the chat view if it is not shown yet. The
     * flag belongs to the fragment instance and is not reset when onAccountChanged rebuilds the
     * view.
     */
    private boolean isFirstCheck = true;
    private void checkMsgHeader() {
        Logger.d(TAG, "checkMsgHeader 在界面初始化的时候通过setRefreshing方法调用, " +
                "不刷新, 手动下拉的时候刷新" );
        if (isFirstCheck) {
            isFirstCheck = false;
        } else {
            if (chatHeadManager != null && !chatHeadManager.isChatMsgShown()) {
                Logger.d(TAG, "checkMsgHeader");
                chatHeadManager.initChatMsgView();
            }
        }
    }

    /**
     * The empty message is sent only when no chat refresh is pending, and it is checked before
     * refreshChatMsg clears needRefreshChatMsg. The red point is cleared only while
     * shouldCancelRedPoint is still true, because onStart resets it after this runs.
     */
    private void refreshOnStart() {
        Logger.d("jdoe", "TabMessagesFragment onStart shouldCancelRedPoint = " + shouldCancelRedPoint);
        if (shouldCancelRedPoint && chatHeadManager != null && !needRefreshChatMsg) {
            chatHeadManager.sendNullMsgToView();
        } else {
            Logger.e("jdoe", "TabMessagesFragment onStart mAdapter = null");
        }

        refreshChatMsg();
        removeTabRedPoint();
    }

    /**
     * Asks the main activity, through a local broadcast, to clear the messages tab red point.
     */
    private void removeTabRedPoint() {
        Logger.d("jdoe", "removeTabRedPoint shouldCancelRedPoint = " + shouldCancelRedPoint);
        if (shouldCancelRedPoint)
        {
            BaseApplication.getInstance().sendLocalBroadcast(new Intent("notify_main_activity_cancel_redpoint"));
        }
    }

    /**
     * Hides the list and shows the login prompt; the button sends logged-out users to sign-up
     * through UIUtil. Clearing isLoggedInViewShown lets a later logged-in onStart show the list
     * again.
     */
    private void showLoggedOutView() {
        pullToRefreshView.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
        loginTipView.setVisibility(View.VISIBLE);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UIUtil.gotoSignUpActivityIfLogout(activity)) {
                    return;
                }
            }
        });

        isLoggedInViewShown = false;
    }

    /**
     * The manager must exist before initPullRefreshView, because that method reads its head view.
     * The scroll view check stops the chat view being added a second time when the list is shown
     * again without an account switch.
     */
    private void showLoggedInView() {
        Logger.d("jdoe", "initLoginView ====");
        pullToRefreshView.setVisibility(View.VISIBLE);
        loginTipView.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);

        if (chatHeadManager == null) {
            chatHeadManager = new MessageHeadManager(activity);
        }
        if (scrollView == null) {
            Logger.d("jdoe", "initLoginView ==== initPullRefreshView");
            initPullRefreshView();
        }

        isLoggedInViewShown = true;
    }

    /**
     * Pulls are allowed only from the top, and scrolling stays enabled during a refresh. The
     * manager's head view becomes the content of the ScrollView. The refresh listener is attached
     * before UIUtil.refreshDelayed runs.
     */
    private void initPullRefreshView() {
        Logger.d(TAG, "initPullRefreshView");

        pullToRefreshView.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshView.setScrollingWhileRefreshingEnabled(true);

        pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView =  pullToRefreshView.getRefreshableView();

        chatView = chatHeadManager.getHeadView();
        scrollView.addView(chatView);

        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                onPullRefresh();
            }
        });
        UIUtil.refreshDelayed(pullToRefreshView);
    }

    /**
     * Called on every resume; the manager is null while the user is logged out, so the header
     * refresh is skipped then.
     */
    private void initHeader() {
        Logger.d("jdoe", "initHeader");
        if (chatHeadManager != null) {
            chatHeadManager.onResumeRefresh();
        }
    }

    /**
     * One handler is reused per fragment, and its counter is reset, so a message left over from an
     * earlier pull cannot end the new pull early. The handler is passed only to
     * refreshUserViewedAndLiked.
     */
    private void onPullRefresh() {
        checkMsgHeader();
        //这个地方只刷新两种指标要同时返回, 才调用onRefreshComplete
        if (refreshHandler == null) {
            refreshHandler = new RefreshHandler(this);
        } else {
            Logger.d("jdoe", "initHeader onRefreshComplete");
            refreshHandler.refreshCallbackTimes = 0;
        }
        chatHeadManager.refreshUserViewedAndLiked(refreshHandler);
        chatHeadManager.refreshChatMessage();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The receiver is registered in createView and removed only here, so broadcasts that arrive
     * while the tab is stopped still set flags for the next onStart.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            refreshReceiver.unregister();
            refreshReceiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        initHeader();
    }

    /**
     * There are four cases. The list is shown and the user is still logged in: refresh. The list
     * is shown but the user has logged out: show the login prompt. The list is not shown and the
     * user is logged in (first login or an account switch): build the list, then refresh. Not
     * shown and logged out: nothing happens. shouldCancelRedPoint is cleared last, so each Login
     * or Sign_Up broadcast clears the red point at most once.
     */
    @Override
    public void onStart() {
        super.onStart();

        onAccountChanged();
        if (isLoggedInViewShown) {
            if (UserManager.getInstance(activity).isLoggedIn()) {
                refreshOnStart();
            } else {
                showLoggedOutView();
            }
        } else {
            if (UserManager.getInstance(activity).isLoggedIn()) {
                showLoggedInView();
                refreshOnStart();
            }
        }

        Logger.d(TAG, "onStart setFalse shouldCancelRedPoint " + shouldCancelRedPoint);
        shouldCancelRedPoint = false;
    }

    /**
     * Finds the views, sets the title and picks the layout for the current login state. The null
     * check registers the receiver only once, even if the view is created again.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fg_tab_messages, container, false);
        headerView = (HeaderView) rootView.findViewById(R.id.header_view);
        pullToRefreshView = (PullToRefreshScrollView)rootView.findViewById(R.id.lv_msg_messages);
        loginButton = (Button) rootView.findViewById(R.id.btn_msg_login);
        loginTipView = (TextView) rootView.findViewById(R.id.tv_msg_login_tip);

        updateTitle();

        if (UserManager.getInstance(activity).isLoggedIn()) {
            showLoggedInView();
        } else {
            showLoggedOutView();
        }

        if (refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
            refreshReceiver.register();
        }

        return rootView;
    }

    /**
     * Static, with only a weak reference to the fragment, so queued messages do not keep a
     * destroyed fragment reachable; messages for a collected fragment are ignored.
     */
    static class RefreshHandler extends Handler {

        WeakReference<TabMessagesFragment> fragmentRef;
        /**
         * Number of what == 1 messages counted so far for the current pull.
         */
        int refreshCallbackTimes;

        RefreshHandler(TabMessagesFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TabMessagesFragment fragment = fragmentRef.get();
            if (fragment != null) {
                Logger.d("jdoe", "TabMessagesFragment MyHandler handleMessage msg.what = " + msg.what);
                switch (msg.what) {
                    case 1:
                        // The first message only raises the count to 1. The second ends the pull
                        // animation and resets the count to 0, so each pull completes after two
                        // reports.
                        if (refreshCallbackTimes == 1) {
                            Logger.d("jdoe", "handleMessage onRefreshComplete refreshCallbackTimes = "
                                    + refreshCallbackTimes);
                            fragment.pullToRefreshView.onRefreshComplete();
                            refreshCallbackTimes = 0;
                        } else {
                            refreshCallbackTimes++;
                        }

                        break;

                    default:
                        break;

                }
            }
        }
    }

    /**
     * Non-static, so it can set the fragment's needRefreshChatMsg. The registered flag makes
     * repeated register or unregister calls do nothing.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        private boolean registered = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("jdoe", "RefreshListReceiver onReceive action = " + intent.getAction());
            // Only flags change here; the actual refresh and red point clearing happen in the next
            // onStart. The action is non-null because the filter matches only the four named
            // actions.
            if (intent.getAction().equals("com.torsavex.addf.refresh_match_user")) {
                needRefreshChatMsg = true;
            } else if (intent.getAction().equals("com.torsavex.addf.Login")
                    || intent.getAction().equals("com.torsavex.addf.Sign_Up")) {
                Logger.d("jdoe", "RefreshListReceiver initData");
                shouldCancelRedPoint = true;
            } else if (intent.getAction().equals("com.torsavex.addf.Logout")) {

            }

        }

        public void register() {
            if (!registered) {
                registered = true;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.torsavex.addf.refresh_match_user");
                intentFilter.addAction("com.torsavex.addf.Logout");
                intentFilter.addAction("com.torsavex.addf.Login");
                intentFilter.addAction("com.torsavex.addf.Sign_Up");
                BaseApplication.registerLocalReceiver(this, intentFilter);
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
     * Confirm opens the VIP purchase screen with extra_source 6. Cancel opens the coin store with
     * push_from 2. Each one uses its own request code.
     */
    @Override
    public void onConfirmed() {
        Intent intent = new Intent(activity, BuyVipNewActivity.class);
        intent.putExtra("extra_source", 6);
        startActivityForResult(intent, 10001);
    }

    @Override
    public void onCancelled() {
        Intent intent = new Intent(activity, AddCoinsActivity.class);
        intent.putExtra("push_from", 2);
        startActivityForResult(intent, 10002);
    }
}
