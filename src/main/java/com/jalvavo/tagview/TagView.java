/*
 * Shows a list of TagItem entries as chips laid out left to right, starting a new row whenever the
 * next chip would pass the available width. setTags rebuilds one inflated chip per item, styling
 * its label, optional delete text and background, and routing clicks to the listener set through
 * setOnTagClickListener. onMeasure and onLayout share one row walk, flow. onMeasure runs it
 * without placing anything to get the content height and widest row, and onLayout runs it again to
 * position the children. The widest field is written by flow and read by onMeasure right after
 * that call.
 */
package com.jalvavo.tagview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvavo.tagview.callback.ItemChangeListener;
import com.jalvavo.tagview.log.TagLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 標籤雲: lays tag chips out in rows, wrapping at the view's width.
 */
public class TagView extends ViewGroup {

    /**
     * Copy of the items last passed to setTags, kept in the same order as the child chips.
     */
    private final List<TagItem> tags = new ArrayList<>();
    /**
     * Read when a chip is clicked, not when it is built, so a listener set after setTags still
     * reaches chips that already exist.
     */
    private ItemChangeListener clickListener;
    /**
     * The spacing and padding fields below are pixel values, fixed when the view is constructed.
     */
    private final int lineMargin;
    private final int tagMargin;
    private final int textPaddingLeft;
    private final int textPaddingRight;
    private final int textPaddingTop;
    private final int textPaddingBottom;
    /**
     * Right edge of the furthest-reaching chip from the latest flow run, measured from the left
     * content edge without padding or a trailing tagMargin.
     */
    private int widest;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Density converts the dp defaults to pixels and truncates: at density 1.5, 5dp gives
        // (int) 7.5 = 7px, and 8dp gives 12px.
        float dp = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.TagView, defStyleAttr, 0);
        lineMargin = a.getDimensionPixelSize(ResourceIds.StyleableIds.TagView_lineMargin, (int) (5 * dp));
        tagMargin = a.getDimensionPixelSize(ResourceIds.StyleableIds.TagView_tagMargin, (int) (5 * dp));
        textPaddingLeft = a.getDimensionPixelSize(ResourceIds.StyleableIds.TagView_textPaddingLeft, (int) (8 * dp));
        textPaddingRight = a.getDimensionPixelSize(ResourceIds.StyleableIds.TagView_textPaddingRight, (int) (8 * dp));
        textPaddingTop = a.getDimensionPixelSize(ResourceIds.StyleableIds.TagView_textPaddingTop, (int) (5 * dp));
        textPaddingBottom = a.getDimensionPixelSize(ResourceIds.StyleableIds.TagView_textPaddingBottom, (int) (5 * dp));
        // The styled attribute array is released only after all six dimensions have been read from
        // it.
        a.recycle();
    }

    /**
     * Replaces every tag: the old list and all child views are dropped before one chip per new
     * item is added, in list order.
     */
    public void setTags(List<TagItem> items) {
        tags.clear();
        tags.addAll(items);
        TagLog.logVerbose("TagView", "setTags " + tags.size());
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        float dp = getResources().getDisplayMetrics().density;
        for (int i = 0; i < tags.size(); i++) {
            // Captured per iteration so each click listener reports its own index in the items
            // list together with the item.
            final int position = i;
            final TagItem item = tags.get(i);
            // Passing this as the root lets the inflated layout get this ViewGroup's layout
            // params, while attachToRoot is false because addView attaches the chip at the end of
            // the loop.
            View chip = inflater.inflate(ResourceIds.LayoutIds.item_tv, this, false);
            TextView text = (TextView) chip.findViewById(ResourceIds.ViewIds.tv_tag_item_contain);
            String label = item.text;
            // Labels longer than maxLength are cut and given an ellipsis, so with maxLength 5 the
            // label "Android" becomes "Andro...".
            if (label.length() > item.maxLength) {
                label = label.substring(0, (int) item.maxLength) + "...";
            }
            text.setText(label);
            text.setTextColor(item.textColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
            // The view-level padding values apply to every chip; the TagItem cannot override them.
            text.setPadding(textPaddingLeft, textPaddingTop, textPaddingRight, textPaddingBottom);
            TextView delete = (TextView) chip.findViewById(ResourceIds.ViewIds.tv_tag_item_delete);
            // The delete text is GONE rather than INVISIBLE when not deletable, so it takes no
            // width inside the chip.
            if (item.deletable) {
                delete.setVisibility(VISIBLE);
                delete.setText(item.deleteText);
                delete.setTextColor(item.deleteTextColor);
                delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.deleteTextSize);
            } else {
                delete.setVisibility(GONE);
            }
            // A drawable supplied by the item replaces the generated one, so backgroundColor and
            // borderColor are then not used.
            if (item.drawable != null) {
                chip.setBackground(item.drawable);
            } else {
                GradientDrawable background = new GradientDrawable();
                background.setColor(item.backgroundColor);
                // Stroke width is one dp truncated, but never below 1px: at density 0.75, (int)
                // 0.75 = 0, so 1 is used.
                background.setStroke(Math.max(1, (int) dp), item.borderColor);
                // A 100dp radius is far larger than a chip's half-height, which rounds both ends
                // fully into a pill shape.
                background.setCornerRadius(100 * dp);
                chip.setBackground(background);
            }
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemChanged(position, item);
                    }
                }
            });
            addView(chip);
        }
    }

    public void removeAll() {
        tags.clear();
        removeAllViews();
    }

    public void setOnTagClickListener(ItemChangeListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children must be measured before flow runs, because flow reads only their measured
        // sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so the wrap test in flow never fires and
        // all chips sit on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = flow(maxWidth, false) + getPaddingTop() + getPaddingBottom();
        // resolveSize reconciles the wanted size with the spec: under EXACTLY the spec size wins,
        // and under AT_MOST the smaller of the two is used.
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row width comes from the actual bounds. Rows therefore match what onMeasure computed
        // only when the final width equals the measured one.
        flow(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Walks the chips row by row; places them when place is set. Returns the content height.
     */
    private int flow(int maxWidth, boolean place) {
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        // Reset on every run, so widest always reflects only the latest pass.
        widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space and add no tagMargin.
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A chip moves to a new row only if it is not first on its row. For example, with
            // maxWidth 300 and tagMargin 10, two 120px chips sit at x=0 and x=130, and a third at
            // 260 + 120 = 380 wraps. A chip wider than maxWidth stays first on its own row.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + lineMargin;
                lineHeight = 0;
            }
            if (place) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            // Counts the chip's right edge, not the margin after it, so a single 120px chip gives
            // widest 120.
            widest = Math.max(widest, x + w);
            x += w + tagMargin;
            lineHeight = Math.max(lineHeight, h);
        }
        // No lineMargin follows the last row, and with no visible children the height is 0.
        return y + lineHeight;
    }
}
