/*
 * Runs the invite-friends screen: a header image, today's and total coins earned from shares,
 * reward share targets (SMS, Snapchat, Instagram), and a link item that reveals a grid of share
 * apps. onCreate builds the views, then initData shows share info cached in preferences before
 * asking the server for fresh data; both paths build the ShareHelper that share clicks need, and a
 * click while it is null only shows a network toast. SMS, Snapchat and Instagram clicks record a
 * task id that onResume turns into a delayed coin credit, allowed once per week, after which share
 * info is reloaded. A scroll listener shrinks or fades the header image and toggles a floating
 * copy of the coin totals.
 */
package com.torsavex.addf.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavex.addf.R;
import com.torsavex.addf.listener.ScrollListener;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.LauncherPackageCache;
import com.torsavex.addf.manager.ShareHelper;
import com.torsavex.addf.util.DateUtil;
import com.torsavex.addf.util.RxUtil;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.ui.iap.AddCoinsActivity;
import com.torsavex.addf.view.HeaderCoinView;
import com.torsavex.addf.view.InviteAppView;
import com.torsavex.addf.view.InviteItemView;
import com.torsavex.addf.view.MyGridView;
import com.torsavex.addf.view.MyScrollView;
import com.android.volley.toolbox.StringRequest;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.ClipboardUtils;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;
import com.tool.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the back button and the header coin view; every other view
 * gets its own lambda.
 */
public class InviteFriendsActivity extends BaseSupportActivity implements View.OnClickListener {

    private Button backButton;
    private HeaderCoinView coinView;
    private TextView titleText;
    private TextView totalReceivedText;
    private MyScrollView scrollView;
    private ImageView headerImage;
    private LinearLayout floatReceivedLayout;
    private TextView todayReceivedFloatText;

    static final String TAG = InviteFriendsActivity.class.getSimpleName();
    // Share task whose coins are credited when the user comes back to this screen
    int pendingTaskId;
    /**
     * Kept so onDestroy can cancel the in-flight share info request; each loadShareInfo call
     * replaces it.
     */
    private StringRequest shareRequest;
    /**
     * Null until cached or fetched share info is parsed; isShareDataMissing checks it before each
     * share action.
     */
    ShareHelper shareModel = null;
    /**
     * Screen Y of the floating today-coins text, captured on the first scroll event; 0 means it
     * has not been measured yet.
     */
    private int scrollThreshold;
    /**
     * Counts consecutive scroll events in which y decreased; reset to 0 when y increases or the
     * scroll is past headerOffset.
     */
    private int pullDownCount;
    /**
     * Full height of the header image, read from the view the first time it is needed (0 means
     * unread); all resize math is relative to it.
     */
    private int imageHeight;
    private TextView todayReceivedText;
    private TextView totalReceivedTextTop;
    /**
     * Created once by isShareDataMissing and reused on later taps.
     */
    private Toast toast = null;
    private MyGridView appGrid;
    /**
     * descView and gridContainer are swapped by the link item: only one of them is visible at a
     * time.
     */
    View descView;
    View gridContainer;
    private InviteItemView linkItem;
    private InviteItemView instagramItem;
    private InviteItemView snapchatItem;
    private InviteItemView messageItem;

    /**
     * One grid cell: label, icon drawable resource and the action run when the cell is tapped.
     */
    private class AppItem {
        String label;
        int iconRes;
        View.OnClickListener clickListener;

        AppItem(String label, int iconRes, View.OnClickListener clickListener) {
            this.label = label;
            this.iconRes = iconRes;
            this.clickListener = clickListener;
        }
    }

    /**
     * Adapter over a fixed list; getView reuses convertView as an InviteAppView, which holds
     * because every cell it creates is one.
     */
    private class AppAdapter extends BaseAdapter {
        private List<AppItem> items;
        private Context context;

        public AppAdapter(Context context, List<AppItem> list) {
            this.items = list;
            Logger.d("invitelog", "list.size = " + list.size());
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because the list never changes after construction.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InviteAppView view = null;
            if (convertView != null) {
                view = (InviteAppView) convertView;
            } else {
                view = new InviteAppView(context);
            }
            AppItem item = items.get(position);
            view.setText(item.label);
            view.setTopDrawable(context, item.iconRes);
            // The listener is set on every bind, so a reused cell never keeps the action of its
            // previous position.
            view.setOnClickListener(item.clickListener);
            return view;
        }
    }

    /**
     * Builds the grid in a fixed order: Facebook, Messenger, WhatsApp, Twitter and Kik only when
     * LauncherPackageCache reports their package, then Copy and More always. With only WhatsApp
     * reported, the grid holds WhatsApp, Copy, More.
     */
    private List<AppItem> buildAppList() {
        long start = System.nanoTime();
        List<AppItem> appItems = new ArrayList<>();
        LauncherPackageCache cache = LauncherPackageCache.getInstance(this);
        // Packages are loaded here; initViews calls initAppGrid before initInviteItems, which
        // queries the same cache without loading it.
        cache.loadLauncherPackages(this);
        if (cache.containsPackage(R.string.facebook_app)) {
            appItems.add(new AppItem("Facebook", R.drawable.icon_app_facebook, view -> {
                if (!isShareDataMissing()) {
                    shareModel.shareFacebook(getActivity());
                }
            }));
        }
        if (cache.containsPackage(R.string.messenger_app)) {
            appItems.add(new AppItem("Messenger", R.drawable.icon_app_messenger, view -> {
                if (!isShareDataMissing()) {
                    shareModel.shareMessenger(this);
                }
            }));
        }
        if (cache.containsPackage(R.string.whatsapp_app)) {
            appItems.add(new AppItem("WhatsApp", R.drawable.icon_app_whatsapp, view -> {
                if (!isShareDataMissing()) {
                    shareModel.shareWhatsapp(getActivity());
                }
            }));
        }
        if (cache.containsPackage(R.string.twitter_app)) {
            appItems.add(new AppItem("Twitter", R.drawable.icon_app_twitter, view -> {
                if (!isShareDataMissing()) {
                    shareModel.shareTwitter(getActivity());
                }
            }));
        }
        if (cache.containsPackage(R.string.kik_app)) {
            appItems.add(new AppItem("Kik", R.drawable.icon_app_kik, view -> {
                if (!isShareDataMissing()) {
                    shareModel.shareKik(getActivity());
                }
            }));
        }
        appItems.add(new AppItem("Copy", R.drawable.icon_app_copy, view -> {
            if (!isShareDataMissing()) {
                // The copy section may be absent from the share data; then only a warning is
                // logged and nothing is copied or tracked.
                if (shareModel.copy == null) {
                    Logger.w("invitelog", "copyModel null fatal error");
                } else {
                    // Clipboard text is the share text and the URL on separate lines.
                    String text = shareModel.copy.text + "\n" + shareModel.copy.url;
                    ClipboardUtils.copyToClipboard(getActivity(), text, false);
                    shareModel.trackShareClick(getActivity(), "copy");
                    ToastUtils.showToast(this, "The share link has been copied to your clipboard");
                }
            }
        }));
        appItems.add(new AppItem("More", R.drawable.icon_app_more, view -> {
            if (!isShareDataMissing()) {
                shareModel.shareMore(getActivity());
            }
        }));
        // The timing is only logged; the returned list does not depend on it.
        long end = System.nanoTime();
        Logger.d("nanoTime", "start = " + start + " end = " + end +
                " duration = " + (end - start));
        return appItems;
    }

    private void initAppGrid() {
        appGrid = (MyGridView) findViewById(R.id.invite_gridview);
        appGrid.setAdapter(new AppAdapter(this, buildAppList()));
        gridContainer = findViewById(R.id.gridview_containner);
    }
    /**
     * Collapse distance in pixels (100dp, set in initScrollView); scroll positions up to this
     * value resize the header image.
     */
    private int headerOffset;
    /**
     * Last header height applied or measured; the pull-down branch of the scroll listener compares
     * new heights against it.
     */
    private int lastImageHeight;
    /**
     * Screen Y of todayReceivedText at the last scroll event inside the collapse range; the fade
     * beyond that range starts from it.
     */
    private int lastMoveY;

    /**
     * Puts the header into its fully collapsed state: height shrinks by headerOffset and top
     * margin grows by the same amount. With imageHeight 600 px and headerOffset 300 px this gives
     * height 300 and margin 300.
     */
    private void scaleImageFocusDown() {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) headerImage.getLayoutParams();

        if (imageHeight == 0) {
            imageHeight = headerImage.getHeight();
        }
        int newHeight = imageHeight - headerOffset;
        layoutParams.height = newHeight;
        layoutParams.topMargin = headerOffset;
        Logger.d("invitelog", "scale setImageViewFocusDown height = " + newHeight +
                " margin = " + headerOffset);
        lastImageHeight = imageHeight;
        // The params are applied through a post on the view's message queue, so the change lands
        // after the current handler returns.
        headerImage.post(new Runnable() {
            @Override
            public void run() {
                headerImage.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Returns this, so lambdas and anonymous callbacks can name the activity.
     */
    final Activity getActivity() {
        return this;
    }

    /**
     * Collapses the header, then scrolls to the bottom so the newly shown grid is in view; the 20
     * ms delay queues the scroll after the posted layout change.
     */
    final void showAppGrid() {
        scaleImageFocusDown();

        headerImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 20);
    }

    /**
     * Each reward target shows its coin total from GlobalParams, shares through shareModel and
     * then stores a task id (4 SMS, 3 Snapchat, 2 Instagram) for onResume to credit.
     */
    private void initInviteItems() {
        messageItem = (InviteItemView) findViewById(R.id.invite_item_message);
        snapchatItem = (InviteItemView) findViewById(R.id.invite_item_snapchat);
        instagramItem = (InviteItemView) findViewById(R.id.invite_item_instagram);
        linkItem = (InviteItemView) findViewById(R.id.invite_item_link);

        messageItem.setCoinCount(this, GlobalParams.getInstance(this).shareCoinsMessageTotal);
        messageItem.setOnClickListener(view -> {
            if (!isShareDataMissing()) {
                shareModel.shareSms(getActivity());
                // Set after the share call, so the id is waiting when the user returns and
                // onResume runs.
                pendingTaskId = 4;
            }
        });
        snapchatItem.setCoinCount(this, GlobalParams.getInstance(this).shareCoinsSnapchatTotal);
        snapchatItem.setOnClickListener(view -> {
            if (!isShareDataMissing()) {
                Logger.d(TAG, "onClick invite_item_snapchat start");
                shareModel.shareSnapchat(getActivity());
                pendingTaskId = 3;
                Logger.d(TAG, "onClick invite_item_snapchat end");
            }
        });
        instagramItem.setCoinCount(this, GlobalParams.getInstance(this).shareCoinsInstagramTotal);
        instagramItem.setOnClickListener(view -> {
            if (!isShareDataMissing()) {
                shareModel.shareInstagram(getActivity());
                pendingTaskId = 2;
            }
        });
        linkItem.setCoinCount(this, GlobalParams.getInstance(this).shareCoinsUrlTotal);
        // The link item needs no share data: it toggles between description and app grid,
        // collapsing the header for the grid and restoring it when the grid hides.
        linkItem.setOnClickListener(view -> {
            Logger.d(TAG, "onClick invite_item_link");
            if (gridContainer.getVisibility() == View.GONE) {
                descView.setVisibility(View.GONE);
                Logger.d("invitelog", "scale removeView");
                gridContainer.setVisibility(View.VISIBLE);
                Logger.d("invitelog", "scale addView");
                showAppGrid();
            } else {
                gridContainer.setVisibility(View.GONE);
                descView.setVisibility(View.VISIBLE);
                scrollToTop();
            }
        });

        // Snapchat and Instagram hide when their package is not reported; SMS and link stay
        // visible.
        LauncherPackageCache cache = LauncherPackageCache.getInstance(this);
        if (!cache.containsPackage(R.string.snapchat_app)) {
            snapchatItem.setVisibility(View.GONE);
        }
        if (!cache.containsPackage(R.string.instagram_app)) {
            instagramItem.setVisibility(View.GONE);
        }
    }

    /**
     * Back button and coin view both route to onClick, which tells them apart by id.
     */
    private void initHeader() {
        titleText = (TextView) findViewById(R.id.invite_title);
        coinView = (HeaderCoinView) findViewById(R.id.invite_coin_view);
        backButton = (Button) findViewById(R.id.invite_back);

        titleText.setText(getResources().getString(R.string.text_invite_friends));
        backButton.setOnClickListener(this);
        coinView.setOnClickListener(this);
        coinView.setTextColorResource(R.color.white);
    }

    /**
     * setContentView has to come first, because every following init step looks up views in that
     * layout.
     */
    private void initViews() {
        setContentView(R.layout.ac_invite_friends);
        initTextViews();
        initHeader();
        initAppGrid();
        initInviteItems();
        initFloatViews();
        initScrollView();
        initDesc();
    }

    /**
     * Floating copies of the totals: totalReceivedText is the floating total, totalReceivedTextTop
     * the inline one.
     */
    private void initFloatViews() {
        floatReceivedLayout = (LinearLayout) findViewById(R.id.ll_received_float);
        todayReceivedFloatText = (TextView) findViewById(R.id.tv_today_received_float);
        totalReceivedText = (TextView) findViewById(R.id.tv_total_received_float);

    }

    /**
     * On success, shareModel is rebuilt from the response's "data" object, labels are refreshed,
     * and the whole response is cached under json_share_info for initData's next run. Errors are
     * only logged, leaving any existing shareModel in place.
     */
    private void loadShareInfo() {
        shareRequest = AppApi.getInstance(this).getMyShares(new TaggedJsonCallback() {
            @Override
            public void onError(Exception e) {
                Logger.d("invitelog", "share failed e = " + e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.d("invitelog", "share info = " + jsonObject.toString());
                shareModel = new ShareHelper(getActivity(), jsonObject.optJSONObject("data"));
                refreshView();
                PreferenceHelper.getInstance(getActivity()).putString("json_share_info",
                        jsonObject.toString());
            }

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                Logger.d("invitelog", "share notice = " + jsonObject.toString());
            }
        });
    }

    /**
     * Returns the absolute Y on screen, so the value changes as the content scrolls.
     */
    private int getViewScreenY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Maps a task id to its per-week preference key; any other id is only logged.
     */
    private void executeTask(int taskId) {
        switch (taskId) {
            case 2:
                delayAddCoin(2, "instagram_add_coin_week");
                break;
            case 3:
                delayAddCoin(3, "snapchat_add_coin_week");
                break;
            case 4:
                delayAddCoin(4, "message_add_coin_week");
                break;
            default:
                Logger.w("invitelog", "excuteTask taskTypeId = " + taskId);
        }
    }

    // Credits the share coins at most once per week, 10 seconds after returning to this screen
    private void delayAddCoin(final int type, final String configuration) {
        Logger.d("invitelog", "delayAddCoin type = " + type + " configuration = " + configuration);
        // The key holds the week of the last credit, read as -1 when never stored. The credit is
        // scheduled only when that differs from the current week: stored 12 and current 12 skips,
        // current 13 proceeds.
        int lastWeek = PreferenceHelper.getInstance(this).getInt(configuration, -1);
        final int weekOfYear = DateUtil.getWeekOfYear();
        Logger.d("invitelog", "lastWeek = " + lastWeek + " weekOfYear = " + weekOfYear);
        if (weekOfYear != lastWeek) {
            Logger.d("invitelog", "delay 10s addShareCoins");
            // The week is written when the 10 s timer fires, before addShareCoins is called and
            // independent of its result.
            RxUtil.runAfterDelay(10000, new RxUtil.OnSuccessListener() {
                @Override
                public void onSuccess() {
                    PreferenceHelper.getInstance(getActivity())
                            .putInt(configuration, weekOfYear);
                    CoinsManager.getInstance(getActivity())
                            .addShareCoins(type, getActivity(), new BoolCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    if (success) {
                                        Logger.d("invitelog", "delayAddCoin addShareCoins refreshFromServer");
                                        // A successful credit reloads share info so the coin
                                        // labels catch up.
                                        loadShareInfo();
                                    }
                                }
                            });
                }
            });
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, InviteFriendsActivity.class));
    }

    private boolean isFromAddCoin;

    /**
     * The flag makes the header coin view go back instead of opening AddCoinsActivity.
     */
    public static void startFromAddCoin(Context context, boolean from) {
        Intent intent = new Intent(context, InviteFriendsActivity.class);
        intent.putExtra("isFromAddCoin", from);
        context.startActivity(intent);
    }

    /**
     * INVISIBLE rather than GONE, so the floating layout keeps its space in the layout.
     */
    private void setFloatVisible(boolean visible) {
        if (visible) {
            floatReceivedLayout.setVisibility(View.VISIBLE);
        } else {
            floatReceivedLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void initTextViews() {
        todayReceivedText = (TextView) findViewById(R.id.tv_today_received);
        totalReceivedTextTop = (TextView) findViewById(R.id.tv_total_received);
        headerImage = (ImageView) findViewById(R.id.iv_invite_main);
    }

    /**
     * Refreshes the coin balance, shows cached share info right away when present and parseable,
     * then always fetches fresh data; a malformed cache is skipped.
     */
    private void initData() {
        Logger.d("invitelog", "InviteFriendsActivity initData");
        CoinsManager.getInstance(this).refreshCoins(this);
        final String cache = PreferenceHelper.getInstance(getActivity())
                .getString("json_share_info", null);
        if (!TextUtils.isEmpty(cache)) {
            try {
                JSONObject object = new JSONObject(cache);
                shareModel = new ShareHelper(getActivity(), object.optJSONObject("data"));
                refreshView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        loadShareInfo();
    }

    /**
     * Writes the same text to the inline and floating labels; does nothing while shareModel is
     * null. A count of 0 reads "0 Coins", 1 reads "1 Coin".
     */
    private void refreshView() {
        Logger.d("invitelog", "refreshView");
        if (shareModel != null) {
            // Any value other than 1 is labelled "Coins"; only a value of 1 gets "Coin".
            if (shareModel.todayCoins != 1) {
                todayReceivedText.setText(shareModel.todayCoins + " Coins");
                todayReceivedFloatText.setText(shareModel.todayCoins + " Coins");
            } else {
                todayReceivedText.setText(shareModel.todayCoins + " Coin");
                todayReceivedFloatText.setText(shareModel.todayCoins + " Coin");
            }
            if (shareModel.totalCoins != 1) {
                totalReceivedTextTop.setText(shareModel.totalCoins + " Coins");
                totalReceivedText.setText(shareModel.totalCoins + " Coins");
            } else {
                totalReceivedTextTop.setText(shareModel.totalCoins + " Coin");
                totalReceivedText.setText(shareModel.totalCoins + " Coin");
            }
        }
    }

    /**
     * Restores full height and zero margin; lastImageHeight is updated only when the posted change
     * runs.
     */
    private void setImageViewFocusUp() {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) headerImage.getLayoutParams();

        final int newHeight = imageHeight;
        layoutParams.height = newHeight;
        layoutParams.topMargin = 0;
        Logger.d("invitelog", "scale setImageViewFocusUp newHeight = " + newHeight);
        headerImage.post(new Runnable() {
            @Override
            public void run() {
                Logger.d("invitelog", "scale setImageViewFocusUp setLayoutParams");
                headerImage.setLayoutParams(layoutParams);
                lastImageHeight = newHeight;
            }
        });
    }

    /**
     * Counterpart of showAppGrid: expands the header, then scrolls to the top after the same 20 ms
     * delay.
     */
    final void scrollToTop() {
        setImageViewFocusUp();

        headerImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }, 20);
    }

    /**
     * Returns true and shows the network toast when shareModel is null; the single Toast is
     * reused, so repeated taps re-show it.
     */
    final boolean isShareDataMissing() {
        boolean missing = false;
        if (shareModel == null) {
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), R.string.please_check_network, Toast.LENGTH_SHORT);
            }
            toast.show();
            missing = true;
        }
        return missing;
    }

    private void initDesc() {
        descView = findViewById(R.id.ll_desc);
    }

    private void initScrollView() {
        scrollView = (MyScrollView) findViewById(R.id.invite_scrollview);
        headerOffset = DensityUtils.dpToPx(getActivity(), 100.0F);

        // Starts at the top, matching the uncollapsed header.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        // On each scroll change: measure the threshold once, toggle the floating totals by scroll
        // direction, then resize the header while y is within headerOffset, or fade it beyond.
        scrollView.setScrollViewListener(new ScrollListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY) {
                // The first event records the floating text's screen Y as the threshold for the
                // inline text, and reads imageHeight if still 0.
                if (scrollThreshold == 0) {
                    scrollThreshold = getViewScreenY(todayReceivedFloatText);
                    if (imageHeight == 0) {
                        imageHeight = headerImage.getHeight();
                    }
                    Logger.d("invitelog", "scale fatal error");
                }
                int moveY = getViewScreenY(todayReceivedText);
                Logger.d("invitelog", "scale currentHeight = " + headerImage.getHeight());

                // y decreased: once the inline text is at or below the threshold, the floating
                // copy is hidden.
                if (y < oldY) {
                    if (moveY > scrollThreshold - 1) {
                        setFloatVisible(false);
                    }
                    Logger.w("invitelog", "initScrollView y = " + y + " oldy = " + oldY + " 向下滑");
                    if (pullDownCount == 0) {
                        Logger.d("invitelog", "mLastHeight = " + lastImageHeight +
                                " currentHeight = " + headerImage.getHeight());
                    }
                    pullDownCount++;
                }
                // y increased: once the inline text is at or above the threshold, the floating
                // copy is shown.
                if (y > oldY) {
                    if (moveY < scrollThreshold + 1) {
                        setFloatVisible(true);
                    }
                    Logger.w("invitelog", "initScrollView y = " + y + " oldy = " + oldY + " 向上滑");
                    pullDownCount = 0;
                }

                // Inside the collapse range the image shrinks by y and its top margin grows by y
                // at full opacity. With imageHeight 600 and y 40 this gives height 560 and margin
                // 40.
                if (y <= headerOffset) {
                    if (headerImage.getAlpha() != 1) {
                        headerImage.setAlpha(1f);
                    }
                    int newHeight = imageHeight - y;
                    float scale = (float) newHeight / imageHeight;
                    Logger.d("invitelog", "scale newHeight = " + newHeight + " mImageHeight = " + imageHeight + " currentHeight = " + headerImage.getHeight());
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) headerImage.getLayoutParams();
                    layoutParams.height = newHeight;
                    final int visibleHeight = imageHeight - newHeight;
                    layoutParams.topMargin = visibleHeight;
                    // During a pull-down, the new params are not applied when the new height is
                    // below both lastImageHeight and the view's current height.
                    if (pullDownCount > 0 && newHeight < lastImageHeight &&
                            headerImage.getHeight() > newHeight) {
                        Logger.w("invitelog", "scale mPullDownScaleTimes = " + pullDownCount +
                                " newHeight = " + newHeight + " mLastHeight = " + lastImageHeight);
                    } else {
                        Logger.w("invitelog", "scale setLayoutParams height = " + layoutParams.height +
                                " mLastHeight = " + lastImageHeight);
                        headerImage.post(new Runnable() {
                            @Override
                            public void run() {
                                headerImage.setLayoutParams(layoutParams);
                            }
                        });

                    }
                    Logger.d("invitelog", "scale marginTop = " + visibleHeight + " scale = " + scale
                            + " currentHeight = " + headerImage.getHeight() + " mPullDownScaleTimes = " + pullDownCount);
                    lastMoveY = moveY;
                } else {
                    // Alpha is the inline text's remaining distance to the threshold over the
                    // distance it had at lastMoveY. With lastMoveY 500, threshold 200 and moveY
                    // 350: 150 / 300 = 0.5. Results of zero or less leave alpha unchanged.
                    float sum = lastMoveY - scrollThreshold;
                    float add = moveY - scrollThreshold;
                    float alpha = add / sum;

                    if (alpha > 0) {
                        headerImage.setAlpha(alpha);
                    }
                    int currentHeight = headerImage.getHeight();
                    Logger.d("invitelog", "scale sum = " + sum + " add = " + add + " alpha = " + alpha + " currentHeight = " + currentHeight);
                    pullDownCount = 0;
                    // Records the actual height so the next pull-down comparison starts from it.
                    lastImageHeight = currentHeight;
                }
                Logger.w("invitelog", "scale ========================== moveY = " + moveY + "\n++");
            }
        });
    }


    @Override
    public void onClick(View v) {
        Logger.d(TAG, "onClick");
        int id = v.getId();
        if (id == R.id.invite_back) {
            onBackPressed();
        } else if (id == R.id.invite_coin_view) {
            // Opened from the add-coins screen, the coin view goes back to it instead of launching
            // another one.
            if (isFromAddCoin) {
                onBackPressed();
            } else {
                AddCoinsActivity.launch(this, true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        // Read after initData; the flag is used only in onClick.
        isFromAddCoin = getIntent().getBooleanExtra("isFromAddCoin", false);
    }

    @Override
    protected void onDestroy() {
        // Volley does not deliver a response for a cancelled request, so the share callback cannot
        // touch this destroyed activity.
        if (shareRequest != null) {
            shareRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the header balance on every return, including after a share.
        coinView.refresh();

        // Non-zero means a reward share was started before leaving; it is cleared after running,
        // so each share schedules at most one credit.
        if (pendingTaskId != 0) {
            executeTask(pendingTaskId);
            pendingTaskId = 0;
        }
    }

}
