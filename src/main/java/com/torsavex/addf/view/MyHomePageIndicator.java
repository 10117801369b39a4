/*
 * Tab strip for a ViewPager. setViewPager makes this view the pager's page-change listener and
 * builds one TitleTab per adapter page. Tab taps change the pager's page, and page selections call
 * setCurrentItem, which moves the pager and marks the matching tab as selected. Page events are
 * then passed on to the listener set with setOnPageChangeListener. The "first_use_home_nearby"
 * preference controls a red dot next to the tab titled title_nearby. The dot is cleared and the
 * flag saved the first time page 1 is selected. setViewPager must run before setCurrentItem or
 * refreshTabs.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.torsavex.addf.R;
import com.torsavex.addf.util.ResourceUtil;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.PreferenceHelper;

public class MyHomePageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * The only child of this scroll view; its child at index i is the tab for page i.
     */
    private final LinearLayout tabContainer;
    /**
     * Set in onMeasure and read by every TitleTab's onMeasure as a width cap; -1 means no cap.
     */
    private int tabWidth;
    /**
     * Reapplied when the measured width changes, and clamped to the page count in refreshTabs.
     */
    private int selectedIndex;
    private ViewPager.OnPageChangeListener pageListener;
    private ViewPager viewPager;
    /**
     * Starts true when the preference has never been written.
     */
    private boolean showHint;
    private Context context;

    public MyHomePageIndicator(Context context) {
        this(context, null);
    }

    public MyHomePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setHorizontalScrollBarEnabled(false);
        tabContainer = new LinearLayout(context);
        // A WRAP_CONTENT width lets the strip grow past the screen and scroll; under an exact
        // width onMeasure makes it fill the viewport instead.
        this.addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showHint = PreferenceHelper.getInstance(this.context).getBoolean("first_use_home_nearby", true);
    }

    /**
     * Each tab has width 0 and weight 1, so tabs split the container's width equally when it is
     * stretched.
     */
    private void addTab(int index, CharSequence text) {
        TitleTab titleTab = new TitleTab(getContext());
        titleTab.position = index;
        titleTab.setFocusable(true);
        titleTab.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The position stored at creation maps the tapped tab straight to its page.
                int position = ((TitleTab) view).getPosition();
                viewPager.setCurrentItem(position);
            }
        });
        titleTab.setText(text);
        // Every tab gets the flag, but onDraw draws the dot only on the tab whose text is the
        // nearby title.
        if (showHint) {
            titleTab.highlighted = true;       // 是否显示提示红点
        } else {
            titleTab.highlighted = false;
        }
        tabContainer.addView(titleTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fill the viewport only under an exact width, so equal-weight tabs span the whole strip.
        boolean lockedExpanded = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);
        int childCount = tabContainer.getChildCount();
        // Width cap per tab, set before super.onMeasure so the tabs see it: at an exact or at-most
        // width of 1080, three or more tabs are capped at 432 and two at 540; one tab or an
        // unspecified width gives -1.
        if (childCount > 1 && (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY || View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                tabWidth = (int) (View.MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                tabWidth = View.MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            tabWidth = -1;
        }

        int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newWidth = getMeasuredWidth();
        // A change in width under an exact spec reapplies the selection so the pager and tab
        // states stay in step.
        if (lockedExpanded && oldWidth != newWidth) {
            setCurrentItem(selectedIndex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (null != pageListener) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (null != pageListener) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tabs are updated before the outside listener hears of the page.
        setCurrentItem(position);
        if (null != pageListener) {
            pageListener.onPageSelected(position);
        }
        // Only reaching page 1 clears the hint; refreshTabs rebuilds the tabs so the new ones are
        // created with highlighted false.
        if (position == 1 && showHint) {
            showHint = false;
            refreshTabs();
            PreferenceHelper.getInstance(context).putBoolean("first_use_home_nearby", false);
        }
    }

    /**
     * Throws until setViewPager has been called. An item outside the tab range leaves no tab
     * selected.
     */
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager null.");
        }
        selectedIndex = item;
        viewPager.setCurrentItem(item);

        int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = tabContainer.getChildAt(i);
            boolean isSelected = (i == item);
            child.setSelected(isSelected);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    /**
     * Calling again with the same pager does nothing; a new pager replaces the old one, whose
     * listener is cleared. The pager must already have an adapter, else this throws before any
     * field changes.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager no adapter instance.");
        }
        viewPager = view;
        viewPager.setOnPageChangeListener(this);
        refreshTabs();
    }

    /**
     * Rebuilds every tab from the adapter, using "" for null titles. selectedIndex is clamped to
     * the last page: a stored 3 with 2 pages becomes 1, and 0 pages gives -1. requestLayout then
     * triggers a new measure, which recomputes the cap.
     */
    public void refreshTabs() {
        tabContainer.removeAllViews();
        final PagerAdapter adapter = viewPager.getAdapter();
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = "";
            }
            addTab(i, title);
        }
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    /**
     * Bold 17dp centered title that draws a 2dp underline while selected and, when highlighted, a
     * red dot at the right edge of the nearby title.
     */
    private class TitleTab extends AppCompatTextView {
        private int position;
        /**
         * 1dp; the stroke is twice this and is drawn along height minus 1dp, so it covers the
         * bottom 2dp.
         */
        private float underlineWidth;
        private Paint underlinePaint;
        public boolean highlighted = true;
        private Context appContext;

        public TitleTab(Context context) {
            super(context, null);
            appContext = context.getApplicationContext();
            underlineWidth = DensityUtils.dpToPx(context, 1.0f);
            underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            underlinePaint.setStrokeWidth(underlineWidth * 2);
            underlinePaint.setColor(getContext().getResources().getColor(R.color.colorHomeTabSelected));
            setGravity(Gravity.CENTER);
            setTextColor(getResources().getColor(R.color.colorHomeTabSelected));
            setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(context, 17f));
            setTypeface(Typeface.DEFAULT_BOLD);
        }

        /**
         * Measured with the same 17dp bold settings as the tab text, so the dot lines up with
         * where that text ends.
         */
        private float measureTitleWidth() {
            int dot_border = DensityUtils.dpToPx(appContext, 1f);
            Paint textPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStrokeWidth(dot_border * 2);
            textPaint.setTextSize(DensityUtils.dpToPx(appContext, 17f));
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            return textPaint.measureText(ResourceUtil.getString2(context, R.string.title_nearby));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (isSelected()) {
                canvas.drawLine(0, getHeight() - underlineWidth, getWidth(), getHeight() - underlineWidth, underlinePaint);
            }
            CharSequence title = getText();
            String titleStr = title.toString();
            // The dot is tied to the tab text matching title_nearby, not to a page index.
            if (context.getResources().getString(R.string.title_nearby).equals(titleStr) && highlighted) {
                int h = getHeight();
                int w = getWidth();
                float textWidth = measureTitleWidth();
                float textHeight = getTextHeight();
                int radius = DensityUtils.dpToPx(appContext, 4f);
                // Horizontal center plus half the text width gives the text's right edge: w 360
                // and text width 100 give cx 230 (w/2 is integer division). cy puts the dot's top
                // at the top of the text block: h 120, text height 40 and radius 8 give 48.
                float cx = w/2 + (textWidth / 2);
                float cy = (h - textHeight) / 2f + radius;

                int waterMelon = appContext.getResources().getColor(R.color.waterMelon);
                Paint paint = new Paint();
                paint.setStrokeWidth(radius);
                paint.setColor(waterMelon);
                canvas.drawCircle(cx,cy, radius, paint);
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A tab wider than the cap is remeasured at exactly the cap: a natural width of 500
            // with a cap of 432 becomes 432, while narrower tabs keep their own width.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (tabWidth > 0) {
                int expectedWidth = getMeasuredWidth();
                if (expectedWidth > tabWidth) {
                    int expectedWidthSpec = MeasureSpec.makeMeasureSpec(tabWidth, MeasureSpec.EXACTLY);
                    super.onMeasure(expectedWidthSpec, heightMeasureSpec);
                }
            }
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            if (selected) {
                setTextColor(getResources().getColor(R.color.colorHomeTabSelected));
            } else {
                setTextColor(getResources().getColor(R.color.colorHomeTabUnselected));
            }
        }

        public int getPosition() {
            return position;
        }

        /**
         * Ascent is negative, so descent minus ascent is the full line height for the 17dp bold
         * font, rounded up.
         */
        public int getTextHeight() {
            float textSize = DensityUtils.dpToPx(appContext, 17f);
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            return (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        }
    }
}
