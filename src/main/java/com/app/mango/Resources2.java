/*
 * Maps resource names to fixed int identifiers, with one static nested class per kind of resource,
 * plus a Styleable class that pairs attribute-id arrays with positions into them. No code runs
 * here; callers elsewhere read the constants by name. Every int field is a static final primitive
 * set from a literal, so javac treats it as a constant variable and copies the number into each
 * class that reads it. A changed value therefore reaches a caller only once that caller is
 * recompiled. Within each nested class the values share one upper half and differ in the low half,
 * and no two classes share an upper half, so no identifier outside Styleable repeats a value,
 * whether within a class or across classes.
 */
package com.app.mango;

/**
 * Acts only as a namespace: the class is final and holds nothing but static nested classes, so
 * every value is reached as Resources2.Kind.name without creating an object.
 */
public final class Resources2 {
    /**
     * All four values start with 0x7f02 and run from 0x7f020000 to 0x7f020003 in declaration
     * order. A new entry has to take a low half not yet used here, or it could not be told apart
     * from an existing one.
     */
    public static final class Anim{
        public static final int slide_in_left = 0x7f020000;
        public static final int slide_in_right = 0x7f020001;
        public static final int slide_out_left = 0x7f020002;
        public static final int slide_out_right = 0x7f020003;
    }

    /**
     * All color values start with 0x7f06 and rise strictly from 0x7f060000 to 0x7f060047 down the
     * list, so no two color names share an id and the list can be scanned in value order.
     */
    public static final class Color2{
        public static final int aleart_red = 0x7f060000;
        public static final int aleart_red_press = 0x7f060001;
        public static final int black = 0x7f060002;
        public static final int black_text = 0x7f060003;
        public static final int button_color_selector = 0x7f060004;
        public static final int check_box_color = 0x7f060006;
        public static final int common_select = 0x7f06000a;
        public static final int green_14 = 0x7f06000d;
        public static final int grey_15 = 0x7f06000e;
        public static final int grey_25 = 0x7f06000f;
        public static final int grey_2C = 0x7f060010;
        public static final int grey_35 = 0x7f060011;
        public static final int grey_63 = 0x7f060012;
        public static final int grey_C5 = 0x7f060013;
        public static final int grey_E7 = 0x7f060014;
        public static final int grey_EF = 0x7f060015;
        public static final int grey_text = 0x7f060016;
        public static final int item_header_color_trans = 0x7f060018;
        /**
         * The eight ksw_md_ colors take the consecutive ids 0x7f060019 through 0x7f060020. The
         * same prefix names the thumb sizes in Dimen and Drawable2.ksw_md_thumb, and
         * Styleable.SwitchButton uses the shorter ksw prefix for its attribute positions.
         */
        public static final int ksw_md_back_color = 0x7f060019;
        public static final int ksw_md_ripple_checked = 0x7f06001a;
        public static final int ksw_md_ripple_normal = 0x7f06001b;
        public static final int ksw_md_solid_checked = 0x7f06001c;
        public static final int ksw_md_solid_checked_disable = 0x7f06001d;
        public static final int ksw_md_solid_disable = 0x7f06001e;
        public static final int ksw_md_solid_normal = 0x7f06001f;
        public static final int ksw_md_solid_shadow = 0x7f060020;
        public static final int layer_bg = 0x7f060021;
        public static final int light_grey_text = 0x7f060022;
        public static final int line_color = 0x7f060023;
        public static final int literary_color = 0x7f060024;
        /**
         * main_color and its two _trans variants are consecutive, 0x7f060026 to 0x7f060028.
         */
        public static final int main_color = 0x7f060026;
        public static final int main_color_trans = 0x7f060027;
        public static final int main_color_trans_a = 0x7f060028;
        /**
         * The four night_mode_ colors are consecutive, 0x7f060029 to 0x7f06002c. Drawable2 carries
         * its own _night_mode names, but those are separate ids under 0x7f08.
         */
        public static final int night_mode_alert_bg = 0x7f060029;
        public static final int night_mode_alert_text_bg = 0x7f06002a;
        public static final int night_mode_item_bg = 0x7f06002b;
        public static final int night_mode_item_bg_press = 0x7f06002c;
        public static final int notification_action_color_filter = 0x7f06002d;
        public static final int notification_icon_bg_color = 0x7f06002e;
        public static final int progress_button_bg = 0x7f060030;
        public static final int progress_button_progress = 0x7f060031;
        public static final int ripple_color = 0x7f060036;
        public static final int ripple_material_light = 0x7f060037;
        public static final int secondary_text_default_material_light = 0x7f060038;
        public static final int theme_color = 0x7f06003a;
        public static final int trans_black = 0x7f06003b;
        public static final int trans_dblack = 0x7f06003c;
        public static final int trans_little = 0x7f06003d;
        public static final int trans_white = 0x7f06003e;
        public static final int transparent = 0x7f06003f;
        public static final int webicon_pressed = 0x7f060042;
        public static final int white = 0x7f060043;
        public static final int whiteCommon = 0x7f060044;
        public static final int white_text = 0x7f060045;
        public static final int yellow_66FE = 0x7f060046;
        public static final int yellow_FE = 0x7f060047;
    }

    /**
     * Dimension ids all start with 0x7f07 and rise strictly from 0x7f070002 to 0x7f070023 down the
     * list.
     */
    public static final class Dimen{
        /**
         * The five compat_ entries are consecutive, 0x7f070002 to 0x7f070006, in the same order as
         * their names sort by character: button_inset before button_padding before control.
         */
        public static final int compat_button_inset_horizontal_material = 0x7f070002;
        public static final int compat_button_inset_vertical_material = 0x7f070003;
        public static final int compat_button_padding_horizontal_material = 0x7f070004;
        public static final int compat_button_padding_vertical_material = 0x7f070005;
        public static final int compat_control_corner_material = 0x7f070006;
        public static final int header_footer_left_right_padding = 0x7f070008;
        public static final int header_footer_top_bottom_padding = 0x7f070009;
        public static final int indicator_corner_radius = 0x7f07000a;
        public static final int indicator_internal_padding = 0x7f07000b;
        public static final int indicator_right_padding = 0x7f07000c;
        /**
         * The eight ksw_md_thumb_ sizes run from 0x7f07000d through 0x7f070014. Each id is one
         * above the last, so the run checks by counting: 0x0d plus 7 gives 0x14.
         */
        public static final int ksw_md_thumb_ripple_size = 0x7f07000d;
        public static final int ksw_md_thumb_shadow_inset = 0x7f07000e;
        public static final int ksw_md_thumb_shadow_inset_bottom = 0x7f07000f;
        public static final int ksw_md_thumb_shadow_inset_top = 0x7f070010;
        public static final int ksw_md_thumb_shadow_offset = 0x7f070011;
        public static final int ksw_md_thumb_shadow_size = 0x7f070012;
        public static final int ksw_md_thumb_solid_inset = 0x7f070013;
        public static final int ksw_md_thumb_solid_size = 0x7f070014;
        /**
         * Fifteen notification_ dimensions follow with consecutive ids 0x7f070015 to 0x7f070023.
         * 0x23 minus 0x15 is 14, and adding one for the first entry gives the fifteen names
         * declared.
         */
        public static final int notification_action_icon_size = 0x7f070015;
        public static final int notification_action_text_size = 0x7f070016;
        public static final int notification_big_circle_margin = 0x7f070017;
        public static final int notification_content_margin_start = 0x7f070018;
        public static final int notification_large_icon_height = 0x7f070019;
        public static final int notification_large_icon_width = 0x7f07001a;
        public static final int notification_main_column_padding_top = 0x7f07001b;
        public static final int notification_media_narrow_margin = 0x7f07001c;
        public static final int notification_right_icon_size = 0x7f07001d;
        public static final int notification_right_side_padding_top = 0x7f07001e;
        public static final int notification_small_icon_background_padding = 0x7f07001f;
        public static final int notification_small_icon_size_as_large = 0x7f070020;
        public static final int notification_subtext_size = 0x7f070021;
        public static final int notification_top_pad = 0x7f070022;
        public static final int notification_top_pad_large_text = 0x7f070023;
    }

    /**
     * Drawable ids all start with 0x7f08 and rise strictly from 0x7f080003 to 0x7f080060 down the
     * list, so none repeats.
     */
    public static final class Drawable2{
        public static final int bg_alert = 0x7f080003;
        public static final int bg_alert_night_mode = 0x7f080004;
        public static final int bg_common_edit = 0x7f080006;
        public static final int bg_common_selector = 0x7f080007;
        public static final int bg_common_selector_night_mode = 0x7f080008;
        public static final int bg_common_trans_selector = 0x7f080009;
        public static final int bg_scrollbar = 0x7f080010;
        public static final int bg_toast = 0x7f080012;
        public static final int bg_trans_a_selector = 0x7f080013;
        public static final int bg_trans_selector = 0x7f080014;
        public static final int bg_white_color_for_nv = 0x7f08001d;
        public static final int bg_white_color_for_status_bar = 0x7f08001e;
        public static final int button_aleart_press_sh = 0x7f08001f;
        public static final int button_aleart_selector = 0x7f080020;
        public static final int button_aleart_sh = 0x7f080021;
        /**
         * Three families, button_, left_button_ and right_button_, each hold six consecutive ids
         * in one fixed order: normal_sh, its _night_mode form, press_sh, its _night_mode form,
         * selector, its _night_mode form. For button_ that is 0x7f080022 to 0x7f080027, for
         * left_button_ 0x7f080039 to 0x7f08003e and for right_button_ 0x7f080053 to 0x7f080058.
         */
        public static final int button_normal_sh = 0x7f080022;
        public static final int button_normal_sh_night_mode = 0x7f080023;
        public static final int button_press_sh = 0x7f080024;
        public static final int button_press_sh_night_mode = 0x7f080025;
        public static final int button_selector = 0x7f080026;
        public static final int button_selector_night_mode = 0x7f080027;
        public static final int button_share_icon_bg = 0x7f080028;
        public static final int common_ripple = 0x7f08002a;
        public static final int double_button_bg = 0x7f08002c;
        public static final int double_button_bg_night_mode = 0x7f08002d;
        public static final int error_icon = 0x7f08002f;
        public static final int icon_upgrade = 0x7f080032;
        public static final int image_loding = 0x7f080034;
        public static final int indicator_bg_bottom = 0x7f080035;
        public static final int indicator_bg_top = 0x7f080036;
        public static final int ksw_md_thumb = 0x7f080037;
        public static final int left_button_normal_sh = 0x7f080039;
        public static final int left_button_normal_sh_night_mode = 0x7f08003a;
        public static final int left_button_press_sh = 0x7f08003b;
        public static final int left_button_press_sh_night_mode = 0x7f08003c;
        public static final int left_button_selector = 0x7f08003d;
        public static final int left_button_selector_night_mode = 0x7f08003e;
        /**
         * The eleven notification_ drawables take consecutive ids 0x7f08003f to 0x7f080049.
         * notify_panel_notification_icon_bg follows at 0x7f08004a, matching the order in which the
         * names sort.
         */
        public static final int notification_action_background = 0x7f08003f;
        public static final int notification_bg = 0x7f080040;
        public static final int notification_bg_low = 0x7f080041;
        public static final int notification_bg_low_normal = 0x7f080042;
        public static final int notification_bg_low_pressed = 0x7f080043;
        public static final int notification_bg_normal = 0x7f080044;
        public static final int notification_bg_normal_pressed = 0x7f080045;
        public static final int notification_icon_background = 0x7f080046;
        public static final int notification_template_icon_bg = 0x7f080047;
        public static final int notification_template_icon_low_bg = 0x7f080048;
        public static final int notification_tile_bg = 0x7f080049;
        public static final int notify_panel_notification_icon_bg = 0x7f08004a;
        public static final int progressbar_button = 0x7f08004b;
        public static final int progressbar_tittle = 0x7f08004d;
        public static final int progressbar_tittle_dark = 0x7f08004e;
        public static final int reddot = 0x7f080051;
        public static final int refresh_icon = 0x7f080052;
        public static final int right_button_normal_sh = 0x7f080053;
        public static final int right_button_normal_sh_night_mode = 0x7f080054;
        public static final int right_button_press_sh = 0x7f080055;
        public static final int right_button_press_sh_night_mode = 0x7f080056;
        public static final int right_button_selector = 0x7f080057;
        public static final int right_button_selector_night_mode = 0x7f080058;
        public static final int round_solid = 0x7f080059;
        public static final int search = 0x7f08005a;
        public static final int shadow_bg = 0x7f08005b;
        public static final int shadow_left = 0x7f08005c;
        public static final int shadow_night_bg = 0x7f08005d;
        public static final int title_shadow = 0x7f080060;
    }

    /**
     * View ids all start with 0x7f09 and rise strictly from 0x7f090000 to 0x7f090135 down the
     * list. The values follow the names in character-code order, capitals before lower case, so
     * CategoryTabView_tabViewId comes first. A space before a semicolon on some lines has no
     * effect.
     */
    public static final class Id{
        public static final int CategoryTabView_tabViewId = 0x7f090000 ;
        public static final int action_bar_shadow = 0x7f090001 ;
        public static final int action_container = 0x7f090002;
        public static final int action_divider = 0x7f090003;
        public static final int action_image = 0x7f090004;
        public static final int action_text = 0x7f090005;
        public static final int actions = 0x7f090006;
        public static final int activity_root_view = 0x7f090007 ;
        public static final int async = 0x7f09000d;
        public static final int blocking = 0x7f09000e;
        public static final int bottom = 0x7f090010;
        public static final int chronometer = 0x7f090014;
        /**
         * Names that begin with a layout name, such as these dialog_alert_ ids and
         * Layout.dialog_alert, share only that prefix. The values are independent: 0x7f09001b
         * onward here against 0x7f0b0003 there.
         */
        public static final int dialog_alert_Button_left = 0x7f09001b;
        public static final int dialog_alert_Button_right = 0x7f09001c;
        public static final int dialog_alert_LinearLayout_bg = 0x7f09001d;
        public static final int dialog_alert_TextView_content = 0x7f09001e;
        public static final int dialog_alert_TextView_title = 0x7f09001f;
        public static final int dialog_alert_custom_LinearLayout = 0x7f090020;
        public static final int dialog_check_alert_CheckBox_check = 0x7f090021;
        public static final int dialog_check_alert_LinearLayout_checkbox = 0x7f090022;
        public static final int dialog_check_alert_TextView_checkbox = 0x7f090023;
        public static final int dialog_choose_list_LinearLayout_list = 0x7f090024;
        public static final int dialog_choose_list_RelativeLayout_bar = 0x7f090025;
        public static final int dialog_choose_list_TextView_title = 0x7f090026;
        public static final int dialog_logo_LinearLayout_list = 0x7f090032;
        public static final int dialog_logo_LinearLayout_logo = 0x7f090033;
        public static final int dialog_logo_top_space = 0x7f090034;
        public static final int end = 0x7f090036;
        public static final int fl_inner = 0x7f09003a;
        public static final int forever = 0x7f09003c;
        public static final int fragment_containner = 0x7f090045 ;
        public static final int fragment_upgrade_button = 0x7f090072;
        public static final int gridview = 0x7f090073;
        public static final int icon = 0x7f090074;
        public static final int icon_group = 0x7f090075;
        public static final int info = 0x7f090078;
        public static final int io_toast_panel = 0x7f090079;
        public static final int italic = 0x7f09007a;
        public static final int left = 0x7f09007c;
        public static final int line1 = 0x7f09007d;
        public static final int line3 = 0x7f09007e;
        public static final int none = 0x7f090080;
        public static final int normal = 0x7f090081;
        public static final int notification_background = 0x7f090086;
        public static final int notification_main_column = 0x7f090087;
        public static final int notification_main_column_container = 0x7f090088;
        /**
         * The four pull_to_refresh_ ids are consecutive, 0x7f090092 to 0x7f090095. The same prefix
         * names two header layouts in Layout, six label strings in Strings and the PullToRefresh
         * attribute set in Styleable.
         */
        public static final int pull_to_refresh_image = 0x7f090092;
        public static final int pull_to_refresh_progress = 0x7f090093;
        public static final int pull_to_refresh_sub_text = 0x7f090094;
        public static final int pull_to_refresh_text = 0x7f090095;
        public static final int right = 0x7f090099;
        public static final int right_icon = 0x7f09009a;
        public static final int right_side = 0x7f09009b;
        public static final int rootView = 0x7f09009c ;
        public static final int scrollview = 0x7f09009f;
        public static final int start = 0x7f0900a2;
        public static final int switch_action_bar = 0x7f0900a4 ;
        public static final int tag_transition_group = 0x7f0900a5;
        public static final int text = 0x7f0900a6;
        public static final int text2 = 0x7f0900a7;
        public static final int time = 0x7f0900a8;
        public static final int title = 0x7f0900a9;
        public static final int top = 0x7f0900aa;
        public static final int view_actionbar_ImageView_RightIcon = 0x7f0900ac ;
        public static final int view_actionbar_ImageView_back = 0x7f0900ad ;
        public static final int view_actionbar_ProgressBar = 0x7f0900ae ;
        public static final int view_actionbar_TextView_title = 0x7f0900af ;
        public static final int view_blank_setting_title = 0x7f0900b3 ;
        public static final int view_confirm_toast_button = 0x7f0900b4;
        public static final int view_confirm_toast_line = 0x7f0900b5;
        public static final int view_confirm_toast_text = 0x7f0900b6;
        public static final int view_fileinfo_ImageView_icon = 0x7f0900c0;
        public static final int view_fileinfo_ImageView_rightIcon = 0x7f0900c1;
        public static final int view_fileinfo_TextView_info = 0x7f0900c2;
        public static final int view_fileinfo_TextView_title = 0x7f0900c3;
        /**
         * The ten view_listview_common_item_ ids take consecutive values from 0x7f0900d1 to
         * 0x7f0900da, in name order. Capitalised widget parts such as CheckBox therefore sort
         * ahead of custom_view and left.
         */
        public static final int view_listview_common_item_CheckBox = 0x7f0900d1 ;
        public static final int view_listview_common_item_ImageView_icon = 0x7f0900d2;
        public static final int view_listview_common_item_ImageView_img = 0x7f0900d3;
        public static final int view_listview_common_item_ImageView_rightIcon = 0x7f0900d4 ;
        public static final int view_listview_common_item_LinearLayout_right = 0x7f0900d5 ;
        public static final int view_listview_common_item_LinearLayout_text = 0x7f0900d6 ;
        public static final int view_listview_common_item_TextView_info = 0x7f0900d7;
        public static final int view_listview_common_item_TextView_title = 0x7f0900d8;
        public static final int view_listview_common_item_custom_view = 0x7f0900d9 ;
        public static final int view_listview_common_item_left = 0x7f0900da ;
        /**
         * The eight view_setting_icontext_ ids run from 0x7f090101 to 0x7f090108. The SwitchButton
         * one at 0x7f090105 shares its word with Styleable.SwitchButton, but that Styleable name
         * is an attribute array, not a view id.
         */
        public static final int view_setting_icontext_ImageView_check = 0x7f090101;
        public static final int view_setting_icontext_ImageView_icon = 0x7f090102;
        public static final int view_setting_icontext_ImageView_reddot = 0x7f090103;
        public static final int view_setting_icontext_ImageView_rightIcon = 0x7f090104;
        public static final int view_setting_icontext_SwitchButton_rightSwitchButton = 0x7f090105;
        public static final int view_setting_icontext_TextView_info = 0x7f090106;
        public static final int view_setting_icontext_TextView_title = 0x7f090107;
        public static final int view_setting_icontext_View_line = 0x7f090108;
        public static final int view_setting_item_View_bootomLine = 0x7f090109;
        public static final int view_share_item_ImageView = 0x7f09010a;
        public static final int view_share_item_TextView = 0x7f09010b;
        public static final int view_share_more_item_ImageView = 0x7f09010c;
        public static final int view_share_more_item_TextView = 0x7f09010d;
        public static final int webview = 0x7f090135;
    }

    /**
     * Layout ids start with 0x7f0b, but unlike the other classes they are not declared in value
     * order. view_setting_icontext_item (0x7f0b0037) comes before view_setting_icontext_check_item
     * (0x7f0b0036), and the last four entries drop back to 0x7f0b0017, 0x7f0b001a, 0x7f0b001c and
     * 0x7f0b001b. Declaration order has no effect on any value, so only the numbers themselves
     * must stay distinct, and all of them are.
     */
    public static final class Layout{
        public static final int activity_switch_actionbar = 0x7f0b0002 ;
        public static final int dialog_alert = 0x7f0b0003;
        public static final int dialog_choose_list = 0x7f0b0004;
        public static final int dialog_logo = 0x7f0b0005;
        public static final int fragment_upgrade = 0x7f0b0012 ;
        public static final int main = 0x7f0b0013 ;
        public static final int notification_action = 0x7f0b0014 ;
        public static final int notification_action_tombstone = 0x7f0b0015 ;
        public static final int notification_template_custom_big = 0x7f0b0016 ;
        public static final int notification_template_part_chronometer = 0x7f0b0018 ;
        public static final int notification_template_part_time = 0x7f0b0019 ;
        public static final int view_actionbar = 0x7f0b001f ;
        public static final int view_blank_setting_item = 0x7f0b0021 ;
        public static final int view_confirm_toast = 0x7f0b0022;
        public static final int view_listview_common_item = 0x7f0b002e ;
        public static final int view_setting_icontext_item = 0x7f0b0037 ;
        public static final int view_setting_icontext_check_item = 0x7f0b0036;
        public static final int view_setting_icontext_switch_item = 0x7f0b0038 ;
        public static final int view_setting_item = 0x7f0b0039 ;
        public static final int view_share_item = 0x7f0b003a ;
        public static final int view_share_more_item = 0x7f0b003b;
        /**
         * 0x7f0b0017 falls between notification_template_custom_big at 0x7f0b0016 and
         * notification_template_part_chronometer at 0x7f0b0018, so it fills the value between
         * those two rather than continuing after view_share_more_item.
         */
        public static final int notification_template_icon_group = 0x7f0b0017;
        public static final int notify_progress = 0x7f0b001a;
    	/**
    	 * The two pull_to_refresh_header_ layouts are listed vertical first, yet horizontal has
    	 * the lower id: 0x7f0b001b against 0x7f0b001c.
    	 */
    	public static final int pull_to_refresh_header_vertical = 0x7f0b001c;
    	public static final int pull_to_refresh_header_horizontal = 0x7f0b001b;
    }

    /**
     * String ids start with 0x7f0d and rise strictly from 0x7f0d0015 to 0x7f0d0269. Their order
     * follows the names by character code, so every capitalised name from Alipay through Weibo
     * comes before app_name. MMdd, MONDAY and Menu_Done fall in that order because 'M' precedes
     * 'O', which precedes 'e'.
     */
    public static final class Strings {
        public static final int Alipay = 0x7f0d0015;
        public static final int ApkFileSize = 0x7f0d0018 ;
        public static final int CheckUpgradeTipsNewest = 0x7f0d0021 ;//更新
        public static final int ClickToUpgrade = 0x7f0d0030 ;
        public static final int Copy = 0x7f0d0033 ;
        public static final int Delete = 0x7f0d003b ;
        public static final int Detail = 0x7f0d003c ;
        public static final int Edit = 0x7f0d0050 ;
        /**
         * The weekday names are spread across that ordering rather than grouped in week order:
         * FRIDAY is at 0x7f0d005c and MONDAY at 0x7f0d0082, on through WEDNESDAY at 0x7f0d0124.
         */
        public static final int FRIDAY = 0x7f0d005c ;
        public static final int ForeUpgradeTips = 0x7f0d0069 ;
        public static final int InstallNow = 0x7f0d0079 ;
        public static final int MMdd = 0x7f0d0081 ;
        public static final int MONDAY = 0x7f0d0082 ;
        public static final int Menu_Done = 0x7f0d008a ;
        public static final int More = 0x7f0d008c ;
        public static final int NetworkTips = 0x7f0d0090 ;
        public static final int New = 0x7f0d0091;
        public static final int NewVersionName = 0x7f0d0097 ;
        public static final int NoLongerPrompt = 0x7f0d009c ;
        public static final int NoMarket = 0x7f0d009d ;
        public static final int OpenAppForbidden = 0x7f0d00a8;
        public static final int OperationFailure = 0x7f0d00af;//app操作失败
        public static final int Others = 0x7f0d00b2;
        public static final int QQ = 0x7f0d00c4 ;
        public static final int QZone = 0x7f0d00c5 ;
        public static final int Quit = 0x7f0d00c6 ;
        public static final int SATURDAY = 0x7f0d00dc ;
        public static final int SUNDAY = 0x7f0d00de ;
        public static final int Share = 0x7f0d00eb ;
        public static final int ShareError = 0x7f0d00ec ;
        public static final int SlideRightToOpenMenu = 0x7f0d00f8 ;
        public static final int Sms = 0x7f0d00f9 ;
        public static final int THURSDAY = 0x7f0d0104 ;
        public static final int TUESDAY = 0x7f0d0105 ;
        public static final int TextCopyed = 0x7f0d0109 ;
        public static final int Tips = 0x7f0d010c ;
        public static final int UnInstallTips = 0x7f0d0114 ;
        public static final int UpgradeApkDownloaded = 0x7f0d0116 ;
        public static final int UpgradeDownloaded = 0x7f0d0117 ;
        public static final int UpgradeDownloading = 0x7f0d0118 ;
        public static final int UpgradeFailed = 0x7f0d0119 ;
        public static final int UpgradeNotifyTitle = 0x7f0d011a ;
        public static final int UpgradeStarted = 0x7f0d011b ;
        public static final int WEDNESDAY = 0x7f0d0124 ;
        public static final int WechatFriend = 0x7f0d0127 ;
        public static final int WechatTimeLine = 0x7f0d0128 ;
        public static final int Weibo = 0x7f0d0129 ;
        public static final int app_name = 0x7f0d0133 ;
        public static final int canNotOpenFile = 0x7f0d0152 ;
        public static final int cancel = 0x7f0d0153; //取消
        public static final int copy_link = 0x7f0d015e;// 复制连接
        public static final int fileprovider_auth = 0x7f0d0177;
        /**
         * The icon_ strings form one unbroken run from icon_anchor at 0x7f0d0187 to icon_zoom_out
         * at 0x7f0d01c0, each id one above the previous. 0x1c0 minus 0x187 is 0x39, or 57, and
         * adding one gives the 58 names declared.
         */
        public static final int icon_anchor = 0x7f0d0187 ;//锚
        public static final int icon_arrow_down = 0x7f0d0188 ;//下箭头
        public static final int icon_arrow_left = 0x7f0d0189 ;//左箭头
        public static final int icon_arrow_up_left = 0x7f0d018a ;//左上箭头
        public static final int icon_book_open = 0x7f0d018b ;//打开书本
        public static final int icon_bookmark = 0x7f0d018c ;//书签
        public static final int icon_check = 0x7f0d018d ;//复选框
        public static final int icon_chevron_down = 0x7f0d018e ;//下箭头
        public static final int icon_chevron_left = 0x7f0d018f ;//左箭头
        public static final int icon_chevron_right = 0x7f0d0190 ;//右箭头>
        public static final int icon_chevron_up = 0x7f0d0191 ;//上箭头
        public static final int icon_clipboard = 0x7f0d0192 ;//剪贴板
        public static final int icon_clock = 0x7f0d0193 ;//时钟
        public static final int icon_cloud = 0x7f0d0194 ;//云
        public static final int icon_code = 0x7f0d0195 ;//代码
        public static final int icon_corner_up_left = 0x7f0d0196 ;
        public static final int icon_disc = 0x7f0d0197 ;//音乐碟片
        public static final int icon_download = 0x7f0d0198 ;//下载
        public static final int icon_edit = 0x7f0d0199 ;//编辑
        public static final int icon_feather = 0x7f0d019a ;//钢笔(编辑)
        public static final int icon_folder = 0x7f0d019b ;//文件夹
        public static final int icon_folder_plus = 0x7f0d019c ;//文件夹添加
        public static final int icon_github = 0x7f0d019d ;//github
        public static final int icon_globe = 0x7f0d019e ;//地球
        public static final int icon_grid = 0x7f0d019f ;//网格
        public static final int icon_huangguan = 0x7f0d01a0 ;//皇冠
        public static final int icon_image = 0x7f0d01a1 ;//图片
        public static final int icon_image_no = 0x7f0d01a2 ;//图片禁示
        public static final int icon_inbox = 0x7f0d01a3 ;//收件箱
        public static final int icon_layers = 0x7f0d01a4 ;//分层
        public static final int icon_lock = 0x7f0d01a5 ;//锁
        public static final int icon_maximize = 0x7f0d01a6 ;//最大化
        public static final int icon_menu = 0x7f0d01a7 ;//菜单三横杠
        public static final int icon_minus_square = 0x7f0d01a8 ;//减号
        public static final int icon_monitor = 0x7f0d01a9 ;//显示器
        public static final int icon_moon = 0x7f0d01aa ;//月亮
        public static final int icon_more_vertical = 0x7f0d01ab ;//更多(竖三点)
        public static final int icon_pause = 0x7f0d01ac ;//暂停
        public static final int icon_play = 0x7f0d01ad ;//播放>
        public static final int icon_plus_circle = 0x7f0d01ae ;//加号
        public static final int icon_power = 0x7f0d01af ;//电源
        public static final int icon_refresh = 0x7f0d01b0 ;//刷新
        public static final int icon_repeat = 0x7f0d01b1 ;//重复两个箭头
        public static final int icon_save = 0x7f0d01b2 ;//保存
        public static final int icon_search = 0x7f0d01b3 ;//搜索
        public static final int icon_settings = 0x7f0d01b4 ;//设置
        public static final int icon_share_2 = 0x7f0d01b5 ;//分享
        public static final int icon_shield = 0x7f0d01b6 ;//盾
        public static final int icon_slack = 0x7f0d01b7 ;//slack
        public static final int icon_square = 0x7f0d01b8 ;//方框
        public static final int icon_star = 0x7f0d01b9 ;//星
        public static final int icon_sun = 0x7f0d01ba ;//太阳
        public static final int icon_tag = 0x7f0d01bb ;//标签
        public static final int icon_trash_2 = 0x7f0d01bc ;//垃圾桶
        public static final int icon_type = 0x7f0d01bd ;//类型(T)
        public static final int icon_x = 0x7f0d01be ;//关闭
        public static final int icon_zoom_in = 0x7f0d01bf ;//放大镜+
        public static final int icon_zoom_out = 0x7f0d01c0 ;//放大镜-
        public static final int link = 0x7f0d01cc ;//链接
        public static final int no = 0x7f0d01f5;
        public static final int no_permission_tips = 0x7f0d01f6;
        public static final int ok = 0x7f0d01f7;
        public static final int operation_failure = 0x7f0d01fb;
        public static final int permission_tips = 0x7f0d01fd;
        /**
         * The six pull_to_refresh_ labels are consecutive, 0x7f0d0229 to 0x7f0d022e. The
         * from_bottom_ trio comes first because its name sorts before pull_label, and each trio
         * runs pull, refreshing, release.
         */
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0d0229;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0d022a;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f0d022b;
        public static final int pull_to_refresh_pull_label = 0x7f0d022c;
        public static final int pull_to_refresh_refreshing_label = 0x7f0d022d;
        public static final int pull_to_refresh_release_label = 0x7f0d022e;
        public static final int qrcode = 0x7f0d022f;
        public static final int select_all = 0x7f0d024a;
        public static final int share_from = 0x7f0d0256;
        public static final int status_bar_notification_info_overflow = 0x7f0d0259 ;
        public static final int today = 0x7f0d025e ;
        public static final int yes = 0x7f0d0269;
    }

    /**
     * Style ids start with 0x7f0e and rise strictly from 0x7f0e0000 to 0x7f0e0011. The capitalised
     * names precede the lower-case activity_switch, dialogWindowAnim, fade and
     * windowTitleBackgroundStyle.
     */
    public static final class Style{
        public static final int AppBaseTheme = 0x7f0e0000;
        public static final int BaseAlertDialog = 0x7f0e0001;
        public static final int BaseDialog = 0x7f0e0002;
        public static final int SwitchbuttonMD = 0x7f0e0005;
        public static final int TextAppearance_Compat_Notification = 0x7f0e0006;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0e0007;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e0008;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0e0009;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0e000a;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0e000b;
        public static final int Widget_Compat_NotificationActionText = 0x7f0e000c;
        public static final int Widget_Support_CoordinatorLayout = 0x7f0e000d;
        public static final int activity_switch = 0x7f0e000e;
        public static final int dialogWindowAnim = 0x7f0e000f;
        public static final int fade = 0x7f0e0010;
        public static final int windowTitleBackgroundStyle = 0x7f0e0011;
    }

    /**
     * Each int[] holds attribute ids, and each int constant named ArrayName_attribute is a
     * position in the array of that name, so ArrayName[ArrayName_attribute] yields that
     * attribute's id. Every array is in ascending order, and the positions follow that order, not
     * the order of the names. Inserting an id anywhere but the end shifts every later position, so
     * all index constants after it must move up by one. No attribute id appears in more than one
     * array.
     */
    public final static class Styleable{
    	/**
    	 * There are two entries: CoordinatorLayout_keylines (0) reads 0x7f040015 and
    	 * CoordinatorLayout_statusBarBackground (1) reads 0x7f040040.
    	 */
    	public static final int[] CoordinatorLayout = {
    		 0x7f040015, 0x7f040040};
    	/**
    	 * There are seven entries, and the first has the 0x0101 upper half instead of 0x7f04. Its
    	 * position constant is the one with android_ in its name. The same holds in FontFamilyFont
    	 * and GridViewPager: the 0x0101 entries come first because they are numerically lower, and
    	 * their android_ position constants start at 0.
    	 */
    	public static final int[] CoordinatorLayout_Layout = {
    		 0x010100b3, 0x7f040027, 0x7f040028, 0x7f040029,
    		 0x7f04002a, 0x7f04002b, 0x7f04002c};
    	/**
    	 * A position is only meaningful against its own array.
    	 * CoordinatorLayout_Layout_layout_anchor is 1 and selects 0x7f040027 from
    	 * CoordinatorLayout_Layout, but used on the two-element CoordinatorLayout array it would
    	 * select 0x7f040040. CoordinatorLayout_Layout_layout_keyline, which is 6, would run past
    	 * that array's end and throw ArrayIndexOutOfBoundsException.
    	 */
    	public final static int CoordinatorLayout_keylines = 0;
    	public final static int CoordinatorLayout_statusBarBackground = 1;
    	public final static int CoordinatorLayout_Layout_android_layout_gravity = 0;
    	public final static int CoordinatorLayout_Layout_layout_anchor = 1;
    	public final static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
    	public final static int CoordinatorLayout_Layout_layout_behavior = 3;
    	public final static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
    	public final static int CoordinatorLayout_Layout_layout_insetEdge = 5;
    	public final static int CoordinatorLayout_Layout_layout_keyline = 6;
    	/**
    	 * Six consecutive ids, 0x7f040007 to 0x7f04000c, are matched to positions 0 to 5 in the
    	 * same order, so FontFamily_fontProviderQuery (5) reads 0x7f04000c.
    	 */
    	public static final int[] FontFamily = {
    	    0x7f040007, 0x7f040008, 0x7f040009,
    	    0x7f04000a, 0x7f04000b, 0x7f04000c};
    	/**
    	 * The three 0x0101 entries take positions 0 to 2 and the 0x7f04 entries take 3 to 5. Style
    	 * and weight come in a different order in each group: FontFamilyFont_android_fontWeight is
    	 * 1 and android_fontStyle is 2, while FontFamilyFont_fontStyle is 4 and fontWeight is 5.
    	 * Taking a position by analogy with the other group therefore reads the wrong attribute.
    	 */
    	public static final int[] FontFamilyFont = {
    	    0x01010532, 0x01010533, 0x0101053f,
    	    0x7f040006, 0x7f04000d, 0x7f04000e};
    	public final static int FontFamily_fontProviderAuthority = 0;
    	public final static int FontFamily_fontProviderCerts = 1;
    	public final static int FontFamily_fontProviderFetchStrategy = 2;
    	public final static int FontFamily_fontProviderFetchTimeout = 3;
    	public final static int FontFamily_fontProviderPackage = 4;
    	public final static int FontFamily_fontProviderQuery = 5;
    	public final static int FontFamilyFont_android_font = 0;
    	public final static int FontFamilyFont_android_fontWeight = 1;
    	public final static int FontFamilyFont_android_fontStyle = 2;
    	public final static int FontFamilyFont_font = 3;
    	public final static int FontFamilyFont_fontStyle = 4;
    	public final static int FontFamilyFont_fontWeight = 5;
    	/**
    	 * There are nine entries. Three 0x0101 ids sit at positions 0 to 2 for the android_
    	 * padding constants, then six consecutive 0x7f04 ids, 0x7f04000f to 0x7f040014, sit at
    	 * positions 3 to 8. GridViewPager_gvpRowNumber (8) therefore reads the last one,
    	 * 0x7f040014.
    	 */
    	public final static int[] GridViewPager = {
    	    0x010100d5, 0x010100d6, 0x010100d8, 0x7f04000f,
    	    0x7f040010, 0x7f040011, 0x7f040012, 0x7f040013, 0x7f040014};
    	public final static int GridViewPager_android_padding = 0;
    	public final static int GridViewPager_android_paddingLeft = 1;
    	public final static int GridViewPager_android_paddingRight = 2;
    	public final static int GridViewPager_gvpColumnMargin = 3;
    	public final static int GridViewPager_gvpColumnNumber = 4;
    	public final static int GridViewPager_gvpMinCellHeight = 5;
    	public final static int GridViewPager_gvpMinCellWidth = 6;
    	public final static int GridViewPager_gvpRowMargin = 7;
    	public final static int GridViewPager_gvpRowNumber = 8;
    	/**
    	 * Nineteen consecutive ids run from 0x7f04002d to 0x7f04003f, so position k reads
    	 * 0x7f04002d plus k. PullToRefresh_ptrMode at 12 reads 0x7f040039, and the last,
    	 * ptrSubHeaderTextAppearance at 18, reads 0x7f04003f.
    	 */
    	public static final int[] PullToRefresh = {
    	    0x7f04002d, 0x7f04002e, 0x7f04002f, 0x7f040030, 0x7f040031,
    	    0x7f040032, 0x7f040033, 0x7f040034, 0x7f040035, 0x7f040036,
    	    0x7f040037, 0x7f040038, 0x7f040039, 0x7f04003a, 0x7f04003b,
    	    0x7f04003c, 0x7f04003d, 0x7f04003e, 0x7f04003f};
    	public final static int PullToRefresh_ptrAdapterViewBackground = 0;
    	public final static int PullToRefresh_ptrAnimationStyle = 1;
    	public final static int PullToRefresh_ptrDrawable = 2;
    	public final static int PullToRefresh_ptrDrawableBottom = 3;
    	public final static int PullToRefresh_ptrDrawableEnd = 4;
    	public final static int PullToRefresh_ptrDrawableStart = 5;
    	public final static int PullToRefresh_ptrDrawableTop = 6;
    	public final static int PullToRefresh_ptrHeaderBackground = 7;
    	public final static int PullToRefresh_ptrHeaderSubTextColor = 8;
    	public final static int PullToRefresh_ptrHeaderTextAppearance = 9;
    	public final static int PullToRefresh_ptrHeaderTextColor = 10;
    	public final static int PullToRefresh_ptrListViewExtrasEnabled = 11;
    	public final static int  PullToRefresh_ptrMode = 12;
    	public final static int PullToRefresh_ptrOverScroll = 13;
    	public final static int PullToRefresh_ptrRefreshableViewBackground = 14;
    	public final static int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
    	public final static int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
    	public final static int PullToRefresh_ptrShowIndicator = 17;
    	public final static int PullToRefresh_ptrSubHeaderTextAppearance = 18;
    	/**
    	 * Here the ids are not consecutive, so a position cannot be derived from the low digits.
    	 * Positions 0 to 3 read 0x7f040000 to 0x7f040003, but SmoothCheckBox_duration at 4 reads
    	 * 0x7f040005 and SmoothCheckBox_stroke_width at 5 reads 0x7f040041.
    	 */
    	public final static int[] SmoothCheckBox = {
    	    0x7f040000, 0x7f040001,
    	    0x7f040002, 0x7f040003,
    	    0x7f040005, 0x7f040041};
    	public static final int SmoothCheckBox_color_checked	= 0;
    	public static final int SmoothCheckBox_color_tick	= 1;
    	public static final int SmoothCheckBox_color_unchecked = 2;
    	public static final int SmoothCheckBox_color_unchecked_stroke = 3;
    	public static final int SmoothCheckBox_duration = 4;
    	public static final int SmoothCheckBox_stroke_width = 5;
    	/**
    	 * Seventeen consecutive ids, 0x7f040016 to 0x7f040026, are read at positions 0 to 16 in
    	 * the same order; 0x26 minus 0x16 is 16, plus one for the first entry.
    	 */
    	public static final int[] SwitchButton = {
        	0x7f040016, 0x7f040017, 0x7f040018, 0x7f040019, 0x7f04001a, 0x7f04001b,
        	0x7f04001c, 0x7f04001d, 0x7f04001e, 0x7f04001f, 0x7f040020, 0x7f040021,
        	0x7f040022, 0x7f040023, 0x7f040024, 0x7f040025, 0x7f040026
        };
        /**
         * Positions match the attribute names in character order. kswThumbMargin (9) therefore
         * precedes its Bottom, Left, Right and Top variants at 10 to 13, and kswTintColor ends the
         * list at 16.
         */
        public static final int SwitchButton_kswAnimationDuration = 0;
        public static final int SwitchButton_kswBackColor = 1;
        public static final int SwitchButton_kswBackDrawable = 2;
        public static final int SwitchButton_kswBackMeasureRatio = 3;
        public static final int SwitchButton_kswBackRadius = 4;
        public static final int SwitchButton_kswFadeBack = 5;
        public static final int SwitchButton_kswThumbColor = 6;
        public static final int SwitchButton_kswThumbDrawable = 7;
        public static final int SwitchButton_kswThumbHeight = 8;
        public static final int SwitchButton_kswThumbMargin = 9;
        public static final int SwitchButton_kswThumbMarginBottom = 10;
        public static final int SwitchButton_kswThumbMarginLeft = 11;
        public static final int SwitchButton_kswThumbMarginRight = 12;
        public static final int SwitchButton_kswThumbMarginTop = 13;
        public static final int SwitchButton_kswThumbRadius = 14;
        public static final int SwitchButton_kswThumbWidth = 15;
        public static final int SwitchButton_kswTintColor = 16;
	}

	/**
	 * Transition ids start with 0x7f01, unlike every other class here, and rise strictly from
	 * 0x7f010000 to 0x7f010013. The slide_ names in Anim use 0x7f02 and so never collide with the
	 * slide_ entries here.
	 */
	public static final class Transition{
		public final static int activity_close_in = 0x7f010000;
		public final static int activity_close_out = 0x7f010001;
		public final static int activity_open_in = 0x7f010002;
		public final static int activity_open_out = 0x7f010003;
		public final static int dialog_close_out = 0x7f01000a;
		public final static int dialog_exit = 0x7f01000b;
		public final static int dialog_open_in = 0x7f01000c;
		public final static int fade_in = 0x7f01000d;
		public final static int fade_out = 0x7f01000e;
		public final static int slide_in_from_bottom = 0x7f010010;
		public final static int slide_in_from_top = 0x7f010011;
		public final static int slide_out_to_bottom = 0x7f010012;
		public final static int slide_out_to_top = 0x7f010013;
	}	

}
