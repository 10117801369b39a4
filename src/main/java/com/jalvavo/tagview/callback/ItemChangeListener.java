/*
 * Callback that receives the position and the tag item after a change.
 */
package com.jalvavo.tagview.callback;

import com.jalvavo.tagview.TagItem;

/**
 * 标签文本变化方法
 *
 **/
public interface ItemChangeListener {
    void onItemChanged(int position, TagItem item);
}
