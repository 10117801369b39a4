/*
 * Holds the display settings of one tag as public mutable fields. The constructor picks one of
 * three fixed color presets. It fills the fields through one of two private initializers, which
 * differ only in whether they set deletable.
 */
package com.jalvavo.tagview;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * 標籤的數據模型
 */
public class TagItem {

    public String text;
    public int textColor;
    public float textSize;
    public int backgroundColor;
    public int borderColor;
    public boolean selected;
    public int type;
    public float deleteTextSize;
    public int deleteTextColor;
    /**
     * Every preset sets this to 100f and textSize to 12f.
     */
    public float maxLength;
    public String deleteText;
    public int deleteColor;
    public float spacing;
    public Drawable drawable;
    public boolean deletable;

    /**
     * 標籤的數據模型 import 自有的標籤樣式
     */
    public TagItem(boolean iconTag, String txt, boolean isDelete) {
        // Icon tags use the "+" delete text and take deletable from isDelete; the deletable preset
        // is grey, the other orange. Other tags get a black preset with "×" and stay
        // non-deletable.
        if (iconTag) {
            if (isDelete) {
                initWithDeletable(0, txt, Color.parseColor("#FFFFFF"), 12f, Color.parseColor("#c2c1ce"),
                        Color.parseColor("#c2c1ce"), false, Color.parseColor("#FFFFFF"), 12f, 100f, "+", 0,
                        Color.parseColor("#c2c1ce"), isDelete);
            } else {
                initWithDeletable(0, txt, Color.parseColor("#FFFFFF"), 12f, Color.parseColor("#FFA741"), Color.parseColor("#FFA741"),
                        false, Color.parseColor("#FFFFFF"), 12f, 100f, "+", 0, Color.parseColor("#FFA741"),
                        isDelete);
            }
        } else {
            // init leaves deletable at its default false, so isDelete has no effect on this path.
            init(0, txt, Color.parseColor("#FFFFFF"), 12f, Color.parseColor("#000000"), Color.parseColor("#000000"),
                    false, Color.parseColor("#FFFFFF"), 12f, 100f, "×", 0, Color.parseColor("#000000"));
        }
    }

    /**
     * Argument order is borderColor then backgroundColor; callers here pass the same color for
     * both, so a swap would go unnoticed.
     */
    private void init(int type, String text, int textColor, float textSize, int borderColor, int backgroundColor, boolean selected, int deleteTextColor, float deleteTextSize, float maxLength, String deleteText, float spacing, int deleteColor) {
        this.type = type;
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
        this.borderColor = borderColor;
        this.selected = selected;
        this.backgroundColor = backgroundColor;
        this.deleteTextSize = deleteTextSize;
        this.deleteTextColor = deleteTextColor;
        this.maxLength = maxLength;
        this.deleteText = deleteText;
        this.spacing = spacing;
        this.deleteColor = deleteColor;
    }

    /**
     * Same assignments as init plus deletable; a field added to the model must be set in both.
     */
    private void initWithDeletable(int type, String text, int textColor, float textSize, int borderColor, int backgroundColor, boolean selected, int deleteTextColor, float deleteTextSize, float maxLength, String deleteText, float spacing, int deleteColor, boolean isDeletable) {
        this.type = type;
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
        this.borderColor = borderColor;
        this.backgroundColor = backgroundColor;
        this.selected = selected;
        this.deleteTextSize = deleteTextSize;
        this.deleteTextColor = deleteTextColor;
        this.maxLength = maxLength;
        this.deleteText = deleteText;
        this.spacing = spacing;
        this.deleteColor = deleteColor;
        this.deletable = isDeletable;
    }
}
