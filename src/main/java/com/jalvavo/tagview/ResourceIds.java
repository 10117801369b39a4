/*
 * Holds fixed integer resource identifiers for the tag view, grouped into nested classes for
 * layouts, views and styleable attributes.
 */
package com.jalvavo.tagview;

/**
* 資源 ID
*/
public final class ResourceIds {


   	/**
   	 * LAYOUT IDS
   	 */
   	public static final class LayoutIds {
   		public static final int item_tv = 2130968747;
   	}


	/**
	 * VIEW IDS
	 */

	public static final class ViewIds {
		public static final int tv_tag_item_contain = 2131887112;
		public static final int tv_tag_item_delete = 2131887113;

	}

	/**
	 * STYLEABLE IDS
	 */
	public static final class StyleableIds {
		 /**
		  * The TagView_* constants below are positions in this array, covering indexes 0 to 5 once
		  * each, so reordering it means updating them.
		  */
		 public static final int[] TagView = {
		 	2130772542, 2130772543, 2130772544, 2130772545, 2130772546, 2130772547
		 };

		public static final int TagView_lineMargin = 0;
		public static final int TagView_tagMargin = 1;
		public static final int TagView_textPaddingBottom = 5;
		public static final int TagView_textPaddingLeft = 2;
		public static final int TagView_textPaddingRight = 3;
		public static final int TagView_textPaddingTop = 4;

	}



}
