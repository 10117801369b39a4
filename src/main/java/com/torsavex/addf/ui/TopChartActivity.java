/*
 * Shows a three-page chart screen whose header has three title views, each with an underline, kept
 * in step with a ViewPager, and can open a dialog with a cached avatar on entry. onCreate first
 * builds and binds the views through onPrepared, then calls showSuperStarDialog. The selectedTab
 * field is shared by the title click handler and the pager's page-selected callback, and
 * updateTabs repaints the header from it. A title click only moves the pager, while the page
 * callback records the tab, repaints and logs a page-specific event. The avatar comes from a JSON
 * user stored in preferences and is used only when its "mark" equals the server date.
 */
package com.torsavex.addf.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torsavex.addf.R;
import com.torsavex.addf.adapter.TopChartAdapter;
import com.torsavex.addf.manager.BitmapFileCache;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.DateUtil;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TopChartActivity extends BaseSupportActivity {
    private static final String TAG = TopChartActivity.class.getSimpleName();

    @BindView(R.id.chart_viewpager)
    ViewPager mViewPager;
    @BindView(R.id.title_today)
    TextView mTodayTitle;
    @BindView(R.id.title_yesterday)
    TextView mYesterdayTitle;
    @BindView(R.id.title_hall)
    TextView mHallTitle;
    @BindView(R.id.line_today)
    View mTodayLine;
    @BindView(R.id.line_yesterday)
    View mYesterdayLine;
    @BindView(R.id.line_hall)
    View mHallLine;

    private ImageView titleRightView;
    private ImageView titleLeftView;
    private TopChartAdapter adapter;

    /**
     * Header tab to highlight: 0 today, 1 yesterday, any other value hall; it starts at 0 to match
     * the pager's first page.
     */
    private int selectedTab = 0;

    private void initViewPager() {
        // The first page is shown without a page-selected callback, so its show-up event is logged
        // here when the pager is wired.
        EventTracker.logEvent(this, "topcharts_today_showup_v26");
        adapter = new TopChartAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The modulo keeps selectedTab in 0..2 for updateTabs, e.g. position 4 would map
                // to tab 1, while the event below is still chosen from the raw position.
                selectedTab = position % 3;
                updateTabs();
                // Any position other than 1 or 2 logs the today event.
                if(position == 2) {
                    EventTracker.logEvent(TopChartActivity.this, "topcharts_halloffame_showup_v26");
                } else if (position == 1) {
                    EventTracker.logEvent(TopChartActivity.this, "topcharts_yesterday_showup_v26");
                } else {
                    EventTracker.logEvent(TopChartActivity.this, "topcharts_today_showup_v26");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Every branch sets all six views, giving the chosen title the waterMelon color and a visible
     * underline and the other two charcoalGrey with INVISIBLE underlines, which still keep their
     * layout space, so no earlier highlight is left behind.
     */
    private void updateTabs() {
        if(selectedTab == 0) {
            mTodayTitle.setTextColor(getResources().getColor(R.color.waterMelon));
            mTodayLine.setVisibility(View.VISIBLE);
            mYesterdayTitle.setTextColor(getResources().getColor(R.color.charcoalGrey));
            mYesterdayLine.setVisibility(View.INVISIBLE);
            mHallTitle.setTextColor(getResources().getColor(R.color.charcoalGrey));
            mHallLine.setVisibility(View.INVISIBLE);
        } else if (selectedTab == 1) {
            mTodayTitle.setTextColor(getResources().getColor(R.color.charcoalGrey));
            mTodayLine.setVisibility(View.INVISIBLE);
            mYesterdayTitle.setTextColor(getResources().getColor(R.color.waterMelon));
            mYesterdayLine.setVisibility(View.VISIBLE);
            mHallTitle.setTextColor(getResources().getColor(R.color.charcoalGrey));
            mHallLine.setVisibility(View.INVISIBLE);
        } else {
            mTodayTitle.setTextColor(getResources().getColor(R.color.charcoalGrey));
            mTodayLine.setVisibility(View.INVISIBLE);
            mYesterdayTitle.setTextColor(getResources().getColor(R.color.charcoalGrey));
            mYesterdayLine.setVisibility(View.INVISIBLE);
            mHallTitle.setTextColor(getResources().getColor(R.color.waterMelon));
            mHallLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the cached avatar, or null when the preference is empty, the JSON fails to parse,
     * the "mark" differs from the server date or photoUrl is empty; otherwise the result is
     * whatever the bitmap cache returns for the file name.
     */
    private Bitmap loadSuperStarAvatar() {
        Bitmap bitmap = null;
        String serializedUser = PreferenceHelper.getInstance(this).getString("today_super_star_user", "");
        if (!TextUtils.isEmpty(serializedUser)) {
            try {
                JSONObject jsonObject = new JSONObject(serializedUser);
                String d = jsonObject.optString("mark");
                String today = DateUtil.getServerDate();
                // A stored user counts only on the server day it was marked, so a record kept from
                // another day yields no avatar.
                if (TextUtils.equals(today, d)) {
                    User user = new User(jsonObject);
                    if (!TextUtils.isEmpty(user.photoUrl)) {
                        // The cache key is the last path segment, e.g. "a/b/c.png" gives "c.png";
                        // split drops trailing empty strings, so "a/b/" gives "b", and "/" alone
                        // gives an empty array, which the length check skips.
                        String[] segs = user.photoUrl.split("/");
                        if (segs != null && segs.length != 0) {
                            String avatarName = segs[segs.length - 1];
                            bitmap = BitmapFileCache.getInstance().loadBitmap(this, avatarName);
                        }
                    }
                }
            } catch (JSONException jsonException) {
                // A parse failure is only printed, leaving bitmap null so no dialog appears.
                jsonException.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * The dialog opens only when the stored dialog day differs from the server date and an avatar
     * bitmap was found.
     */
    private void showSuperStarDialog() {
        Logger.d(TAG, "1");
        String day = PreferenceHelper.getInstance(this).getString("day_super_start_dialog_pop", "");
        String today = DateUtil.getServerDate();
        if (!today.equals(day)) {
            Logger.d(TAG, "2");
            Bitmap avatarBitmap = loadSuperStarAvatar();
            if (avatarBitmap != null) {
                Logger.d(TAG, "3");
                DialogHelper.showSuperStarDialog(this, avatarBitmap);
            }
        }
    }

    /**
     * setContentView must come before ButterKnife.bind and findViewById, which both look up views
     * in the inflated layout; updateTabs runs last so the header matches the initial selectedTab
     * of 0.
     */
    private void onPrepared() {
        setContentView(R.layout.ac_top_chart);
        ButterKnife.bind(this);

        bindTitleButtons();
        initViewPager();
        updateTabs();
    }

    /**
     * The left icon goes back like the system back key; the right icon logs a click and opens the
     * chart rules dialog.
     */
    private void bindTitleButtons() {
        titleLeftView = (ImageView) findViewById(R.id.title_left);
        titleRightView = (ImageView) findViewById(R.id.title_right);

        titleLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(TopChartActivity.this, "topcharts_info_click");
                DialogHelper.showChartRuleDialog(TopChartActivity.this);
            }
        });
    }

    /**
     * Reached through the generated binding for the three titles; it only moves the pager, and the
     * header repaint and event come from onPageSelected when the page actually changes.
     */
    @OnClick({R.id.title_today, R.id.title_yesterday, R.id.title_hall})
    void onClick(View view) {
        int id = view.getId();
        if(id == R.id.title_today) {
            selectedTab = 0;
        } else if(id == R.id.title_yesterday) {
            selectedTab = 1;
        } else if(id == R.id.title_hall) {
            selectedTab = 2;
        }

        mViewPager.setCurrentItem(selectedTab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onPrepared();
        // Runs after onPrepared, so the dialog check happens with the screen already built.
        showSuperStarDialog();
    }
}
