/*
 * Re-exposes the library's generated R resource ids as constants grouped by kind in nested
 * holders: view ids, layouts, strings, colours, two drawable groups and styleable attributes. Each
 * constant copies its R value, so callers can write AppResources.Id.tv_title instead of using R
 * directly. All values are static finals initialised from R when the holder class loads.
 */
package com.drarinor.applib;

/**
 * The library's resources by kind, read from its R.
 */
public final class AppResources {

    /**
     * Entries are sorted by name, comparing character codes, so lineBetweenCancelAndOk (capital B)
     * comes before line_betweenTopAndBottom.
     */
    public static final class Id {
        /**
         * If R's fields are not compile-time constants, as in Android library modules, these
         * copies are not constants either and cannot be used as switch case labels.
         */
        public static final int badgeView = R.id.badgeView;
        public static final int bt_cancel = R.id.bt_cancel;
        public static final int bt_ok = R.id.bt_ok;
        public static final int btn_extra_ui = R.id.btn_extra_ui;
        public static final int btn_left = R.id.btn_left;
        public static final int btn_right = R.id.btn_right;
        public static final int divideLine = R.id.divideLine;
        public static final int et_input = R.id.et_input;
        public static final int iv_close = R.id.iv_close;
        public static final int iv_extra_ui = R.id.iv_extra_ui;
        public static final int iv_help = R.id.iv_help;
        public static final int iv_line = R.id.iv_line;
        public static final int iv_sort = R.id.iv_sort;
        public static final int layout_back = R.id.layout_back;
        public static final int layout_child = R.id.layout_child;
        public static final int layout_loading = R.id.layout_loading;
        public static final int layout_parent = R.id.layout_parent;
        public static final int lineBetweenCancelAndOk = R.id.lineBetweenCancelAndOk;
        public static final int line_betweenTopAndBottom = R.id.line_betweenTopAndBottom;
        public static final int listView = R.id.listView;
        public static final int ll_bottom = R.id.ll_bottom;
        public static final int pager = R.id.pager;
        public static final int rl_whole = R.id.rl_whole;
        public static final int tabs_scrollView = R.id.tabs_scrollView;
        public static final int tv_extra_ui_msg = R.id.tv_extra_ui_msg;
        public static final int tv_extra_ui_title = R.id.tv_extra_ui_title;
        public static final int tv_message = R.id.tv_message;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_parentLabel = R.id.tv_parentLabel;
        public static final int tv_redDot = R.id.tv_redDot;
        public static final int tv_tabTitle = R.id.tv_tabTitle;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_titleRight = R.id.tv_titleRight;
        public static final int wv = R.id.wv;
    }

    /**
     * Layout ids, grouped by prefix: activity_, fragment_, item_, vg_ and view_alertdialog_.
     */
    public static final class Layout {
        public static final int activity_sort_list = R.layout.activity_sort_list;
        public static final int fragment_common_tab = R.layout.fragment_common_tab;
        public static final int item_common_tab_widget = R.layout.item_common_tab_widget;
        public static final int item_sort_list_activity_adapter = R.layout.item_sort_list_activity_adapter;
        public static final int vg_tipmanager_extra_ui = R.layout.vg_tipmanager_extra_ui;
        public static final int view_alertdialog_center_tip = R.layout.view_alertdialog_center_tip;
        public static final int view_alertdialog_customize_cancel_ok = R.layout.view_alertdialog_customize_cancel_ok;
        public static final int view_alertdialog_info_help = R.layout.view_alertdialog_info_help;
        public static final int view_alertdialog_input = R.layout.view_alertdialog_input;
        public static final int view_alertdialog_save_exit = R.layout.view_alertdialog_save_exit;
        public static final int view_alertdialog_show_string_in_webview = R.layout.view_alertdialog_show_string_in_webview;
    }

    /**
     * A nested class named String would shadow java.lang.String throughout AppResources; the name
     * StringRes avoids that.
     */
    public static final class StringRes {
        public static final int app_name = R.string.app_name;
        public static final int config_network = R.string.config_network;
        public static final int exit = R.string.exit;
        public static final int exit_prompt = R.string.exit_prompt;
        public static final int network_dialog_message = R.string.network_dialog_message;
        public static final int ok = R.string.ok;
        public static final int wait_a_minute = R.string.wait_a_minute;
        public static final int warm_prompt = R.string.warm_prompt;
    }

    /**
     * Colour resource ids; resolve them through the resources before use, since they are ids and
     * not ARGB values.
     */
    public static final class ColorRes {
        public static final int colorAccent = R.color.colorAccent;
        public static final int text_gray = R.color.text_gray;
        public static final int transparent30 = R.color.transparent30;
    }

    /**
     * Drawable ids are split between this holder and Drawable2, so a drawable's constant may be in
     * either one.
     */
    public static final class Drawables {
        public static final int img_et_common_clear = R.drawable.img_et_common_clear;
        public static final int img_et_common_info_help = R.drawable.img_et_common_info_help;
        public static final int img_et_common_right = R.drawable.img_et_common_right;
        public static final int img_et_common_wrong = R.drawable.img_et_common_wrong;
    }

    public static final class Drawable2 {
        public static final int button_tip_close = R.drawable.button_tip_close;
        public static final int icon_close = R.drawable.icon_close;
    }

    /**
     * Each int[] lists the attribute ids of a styleable. Each Name_attr int is the position of
     * that attribute in its array, which is the index passed to the TypedArray getters after
     * obtainStyledAttributes.
     */
    public static final class StyleableRes {
        /**
         * The array is shared with R, not copied, so writing into it also changes R.styleable.
         */
        public static final int[] EditTextCheckable = R.styleable.EditTextCheckable;
        public static final int EditTextCheckable_helpImage = R.styleable.EditTextCheckable_helpImage;
        public static final int EditTextCheckable_iconFlagClear = R.styleable.EditTextCheckable_iconFlagClear;
        public static final int EditTextCheckable_iconFlagError = R.styleable.EditTextCheckable_iconFlagError;
        public static final int EditTextCheckable_iconFlagInfoHelp = R.styleable.EditTextCheckable_iconFlagInfoHelp;
        public static final int EditTextCheckable_iconFlagRight = R.styleable.EditTextCheckable_iconFlagRight;
        public static final int EditTextCheckable_showInfoHelp = R.styleable.EditTextCheckable_showInfoHelp;
        public static final int EditTextCheckable_supportSpace = R.styleable.EditTextCheckable_supportSpace;
        public static final int EditTextCheckable_supportSpecialChar = R.styleable.EditTextCheckable_supportSpecialChar;
        public static final int EditTextCheckable_tagMode = R.styleable.EditTextCheckable_tagMode;
        /**
         * A second styleable with the same layout: the array, then the indexes of its radius and
         * type attributes.
         */
        public static final int[] RoundAngleImageView = R.styleable.RoundAngleImageView;
        public static final int RoundAngleImageView_radius = R.styleable.RoundAngleImageView_radius;
        public static final int RoundAngleImageView_type = R.styleable.RoundAngleImageView_type;
    }

}
