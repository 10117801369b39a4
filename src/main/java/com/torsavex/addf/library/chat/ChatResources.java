/*
 * Gathers the chat module's view ids, layouts, strings, colours, drawables, styles and one array
 * as int constants copied from the app's R, grouped by resource type in nested classes. Chat code
 * refers to resources through these names rather than through R directly. The lowercase classes
 * id, layout and string extend Id, Layout and Strings, so R-style paths such as id.tv_reported
 * resolve through inherited static fields. Colours, drawables, styles and the array have only the
 * capitalised form.
 */
package com.torsavex.addf.library.chat;

import com.torsavex.addf.R;

/** The chat module's resource names, mapped onto the app's R. */
public final class ChatResources {
    /**
     * Left non-final so the lowercase id class below can extend it; each field takes the value of
     * the R.id field with the same name.
     */
    public static class Id {
        /**
         * All ids share one declaration; a name missing from R stops compilation at this point
         * instead of failing when a view is looked up.
         */
        public static final int btn_match_ok = R.id.btn_match_ok,
            dg_match_close = R.id.dg_match_close,
            dialog_item_report_behavior = R.id.dialog_item_report_behavior,
            dialog_item_report_gender = R.id.dialog_item_report_gender,
            dialog_item_report_language = R.id.dialog_item_report_language,
            dialog_item_report_title = R.id.dialog_item_report_title,
            header_view = R.id.header_view,
            iv_report_close = R.id.iv_report_close,
            randomchat_camera = R.id.randomchat_camera,
            randomchat_camera_local = R.id.randomchat_camera_local,
            randomchat_camera_remote = R.id.randomchat_camera_remote,
            randomchat_camera_remote_blur_btn = R.id.randomchat_camera_remote_blur_btn,
            randomchat_camera_remote_blur_text = R.id.randomchat_camera_remote_blur_text,
            randomchat_camera_remote_blur_view = R.id.randomchat_camera_remote_blur_view,
            randomchat_camera_report = R.id.randomchat_camera_report,
            randomchat_camera_snap = R.id.randomchat_camera_snap,
            randomchat_camera_snap_add = R.id.randomchat_camera_snap_add,
            randomchat_camera_snap_hint = R.id.randomchat_camera_snap_hint,
            randomchat_camera_swipe_to_skip = R.id.randomchat_camera_swipe_to_skip,
            randomchat_close = R.id.randomchat_close,
            randomchat_dialog_content = R.id.randomchat_dialog_content,
            randomchat_drawer_layout = R.id.randomchat_drawer_layout,
            randomchat_filter_coins = R.id.randomchat_filter_coins,
            randomchat_filter_content = R.id.randomchat_filter_content,
            randomchat_filter_get_coins = R.id.randomchat_filter_get_coins,
            randomchat_filter_layout_girls = R.id.randomchat_filter_layout_girls,
            randomchat_filter_layout_girls_coins = R.id.randomchat_filter_layout_girls_coins,
            randomchat_filter_layout_guys = R.id.randomchat_filter_layout_guys,
            randomchat_filter_layout_guys_coins = R.id.randomchat_filter_layout_guys_coins,
            randomchat_filter_layout_guys_girls = R.id.randomchat_filter_layout_guys_girls,
            randomchat_filter_layout_selector = R.id.randomchat_filter_layout_selector,
            randomchat_filter_layout_switch = R.id.randomchat_filter_layout_switch,
            randomchat_filter_state_title_content = R.id.randomchat_filter_state_title_content,
            randomchat_judge_bg_laugh = R.id.randomchat_judge_bg_laugh,
            randomchat_judge_bg_sad = R.id.randomchat_judge_bg_sad,
            randomchat_judge_bg_smile = R.id.randomchat_judge_bg_smile,
            randomchat_judge_layout_laugh = R.id.randomchat_judge_layout_laugh,
            randomchat_judge_layout_sad = R.id.randomchat_judge_layout_sad,
            randomchat_judge_layout_smile = R.id.randomchat_judge_layout_smile,
            randomchat_judge_view = R.id.randomchat_judge_view,
            randomchat_preview_circle = R.id.randomchat_preview_circle,
            randomchat_preview_start = R.id.randomchat_preview_start,
            randomchat_searching_accept = R.id.randomchat_searching_accept,
            randomchat_searching_filter = R.id.randomchat_searching_filter,
            randomchat_searching_filter_text = R.id.randomchat_searching_filter_text,
            randomchat_searching_matched_action = R.id.randomchat_searching_matched_action,
            randomchat_searching_preview = R.id.randomchat_searching_preview,
            randomchat_searching_progress = R.id.randomchat_searching_progress,
            randomchat_searching_skip = R.id.randomchat_searching_skip,
            randomchat_searching_view = R.id.randomchat_searching_view,
            randomchat_snapchat_btn = R.id.randomchat_snapchat_btn,
            randomchat_snapchat_edittext = R.id.randomchat_snapchat_edittext,
            randomchat_tab_local_camera = R.id.randomchat_tab_local_camera,
            randomchat_tab_preview_cover = R.id.randomchat_tab_preview_cover,
            randomchat_text_hint = R.id.randomchat_text_hint,
            randomchat_user_info = R.id.randomchat_user_info,
            randomchat_user_info_age = R.id.randomchat_user_info_age,
            randomchat_user_info_avatar = R.id.randomchat_user_info_avatar,
            randomchat_user_info_bubble = R.id.randomchat_user_info_bubble,
            randomchat_user_info_city = R.id.randomchat_user_info_city,
            randomchat_user_info_gender = R.id.randomchat_user_info_gender,
            randomchat_user_info_username = R.id.randomchat_user_info_username,
            randomchat_user_info_vip = R.id.randomchat_user_info_vip,
            randomchat_video_stub = R.id.randomchat_video_stub,
            rc_msg_matches = R.id.rc_msg_matches,
            tv_reported = R.id.tv_reported;
    }
    /**
     * Field names match R.layout exactly, so switching a reference between R.layout and this class
     * changes only the qualifier.
     */
    public static class Layout {
        public static final int dg_report_items = R.layout.dg_report_items,
            randomchat_ac_random_chat = R.layout.randomchat_ac_random_chat,
            randomchat_dg_random_chat_filter = R.layout.randomchat_dg_random_chat_filter,
            randomchat_dg_random_chat_snapchat = R.layout.randomchat_dg_random_chat_snapchat,
            randomchat_dg_request_permission = R.layout.randomchat_dg_request_permission,
            randomchat_fg_tab_random_chat = R.layout.randomchat_fg_tab_random_chat,
            randomchat_v_blur_cover = R.layout.randomchat_v_blur_cover,
            randomchat_v_judge = R.layout.randomchat_v_judge,
            randomchat_v_matches = R.layout.randomchat_v_matches,
            randomchat_v_random_chat_add_snapchat = R.layout.randomchat_v_random_chat_add_snapchat,
            randomchat_v_random_chat_searching = R.layout.randomchat_v_random_chat_searching,
            randomchat_v_random_chat_searching_filter = R.layout.randomchat_v_random_chat_searching_filter,
            randomchat_v_random_chat_user_info = R.layout.randomchat_v_random_chat_user_info,
            randomchat_v_random_chatting = R.layout.randomchat_v_random_chatting;
    }
    /**
     * A nested class named String would shadow java.lang.String for code inside ChatResources; the
     * lowercase string subclass supplies the R.string-style path instead.
     */
    public static class Strings {
        public static final int btn_be_back = R.string.btn_be_back,
            btn_close = R.string.btn_close,
            btn_retry = R.string.btn_retry,
            randomchat_error_content = R.string.randomchat_error_content,
            randomchat_error_title = R.string.randomchat_error_title,
            randomchat_permission_error_audio = R.string.randomchat_permission_error_audio,
            randomchat_permission_error_camera = R.string.randomchat_permission_error_camera,
            randomchat_permission_error_camera_audio = R.string.randomchat_permission_error_camera_audio,
            randomchat_still_there_content = R.string.randomchat_still_there_content,
            randomchat_still_there_title = R.string.randomchat_still_there_title,
            title_match = R.string.title_match;
    }
    /**
     * Color, Drawable, Style and StringArray are final and have no lowercase alias, so callers
     * must use these capitalised names.
     */
    public static final class Color {
        public static final int randomchat_blur_cover = R.color.randomchat_blur_cover,
            randomchat_judge_bg = R.color.randomchat_judge_bg,
            randomchat_linear_gradient_color_1 = R.color.randomchat_linear_gradient_color_1,
            randomchat_linear_gradient_color_2 = R.color.randomchat_linear_gradient_color_2,
            randomchat_linear_gradient_color_3 = R.color.randomchat_linear_gradient_color_3,
            randomchat_linear_gradient_color_4 = R.color.randomchat_linear_gradient_color_4,
            randomchat_linear_gradient_color_5 = R.color.randomchat_linear_gradient_color_5,
            randomchat_linear_gradient_color_6 = R.color.randomchat_linear_gradient_color_6,
            randomchat_linear_gradient_color_7 = R.color.randomchat_linear_gradient_color_7;
    }
    /**
     * Only drawable ids are stored here; loading the drawables themselves goes through the
     * context's resources.
     */
    public static final class Drawable {
        public static final int randomchat_bg_random_chat_snap = R.drawable.randomchat_bg_random_chat_snap,
            randomchat_ic_random_chat_snap_added = R.drawable.randomchat_ic_random_chat_snap_added,
            randomchat_ic_random_chat_snap_pressed = R.drawable.randomchat_ic_random_chat_snap_pressed,
            randomchat_shape_over_chat_filter = R.drawable.randomchat_shape_over_chat_filter;
    }
    /**
     * Two style ids copied from R.style under their R names.
     */
    public static final class Style {
        public static final int dialog = R.style.dialog,
            dialogTheme = R.style.dialogTheme;
    }
    /**
     * Holds the id of an array resource, not its items; the items are read through Resources at
     * the point of use.
     */
    public static final class StringArray {
        public static final int searching_texts = R.array.searching_texts;
    }
    /**
     * Static fields are inherited, so id.btn_match_ok names the same constant as Id.btn_match_ok;
     * the class adds no members of its own.
     */
    public static final class id extends Id {}
    /**
     * Gives layout.randomchat_v_judge and the other layouts the same R-style path through
     * inheritance from Layout.
     */
    public static final class layout extends Layout {}
    /**
     * Gives string.btn_close and the other strings the R-style path that the Strings class name
     * cannot provide.
     */
    public static final class string extends Strings {}
}
