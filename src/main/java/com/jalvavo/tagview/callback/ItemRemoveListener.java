/*
 * Callback that receives the position and the tag item that was removed.
 */
package com.jalvavo.tagview.callback;

import com.jalvavo.tagview.TagItem;

/**
 * 标签删除方法
 *
 **/
public interface ItemRemoveListener {
    void onItemRemoved(int position, TagItem item);
}
