/*
 * Holds named int identifiers for drawables, one public static final field per drawable, with no
 * methods or instance state. Most fields are compile-time constants, and seven blank finals get
 * their values in the static initializer at the end of the class. Every value starts with 0x7f07
 * and differs only in its low 16 bits. Placing each value at its declaration, the names run in
 * alphabetical order and the values rise strictly with them, so no two fields share a value.
 */
package app.resources.drawable;

/**
 * The class is final, so these identifiers cannot be reached through a subclass. It declares no
 * constructor, so the default public one remains, though the class has nothing to construct.
 */
public final class DrawableIds {

    /**
     * Constants initialized with a literal, like this one, are inlined by javac into every class
     * that reads them. Changing a value here therefore only reaches callers that are recompiled.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070007;
    public static final int abc_action_bar_item_background_material = 0x7f070008;
    public static final int abc_btn_borderless_material = 0x7f070009;
    public static final int abc_btn_check_material = 0x7f07000a;
    public static final int abc_btn_check_material_anim = 0x7f07000b;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000c;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000d;
    public static final int abc_btn_colored_material = 0x7f07000e;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000f;
    public static final int abc_btn_radio_material = 0x7f070010;
    public static final int abc_btn_radio_material_anim = 0x7f070011;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070012;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070013;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070014;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070015;
    public static final int abc_cab_background_internal_bg = 0x7f070016;
    public static final int abc_cab_background_top_material = 0x7f070017;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070018;
    public static final int abc_control_background_material = 0x7f070019;
    public static final int abc_dialog_material_background = 0x7f07001a;
    public static final int abc_edit_text_material = 0x7f07001b;
    public static final int abc_ic_ab_back_material = 0x7f07001c;
    /**
     * The values are not contiguous: 0x7f07001d is skipped between the previous field and this
     * one. A new entry cannot be slotted in by simply taking the next number without checking
     * which values are already taken.
     */
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001e;
    public static final int abc_ic_clear_material = 0x7f07001f;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070020;
    public static final int abc_ic_go_search_api_material = 0x7f070021;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070022;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070023;
    public static final int abc_ic_menu_overflow_material = 0x7f070024;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070025;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070026;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070027;
    public static final int abc_ic_search_api_material = 0x7f070028;
    public static final int abc_ic_voice_search_api_material = 0x7f070029;
    public static final int abc_item_background_holo_dark = 0x7f07002a;
    public static final int abc_item_background_holo_light = 0x7f07002b;
    public static final int abc_list_divider_material = 0x7f07002c;
    public static final int abc_list_divider_mtrl_alpha = 0x7f07002d;
    public static final int abc_list_focused_holo = 0x7f07002e;
    public static final int abc_list_longpressed_holo = 0x7f07002f;
    public static final int abc_list_pressed_holo_dark = 0x7f070030;
    public static final int abc_list_pressed_holo_light = 0x7f070031;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070032;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070033;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070034;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070035;
    public static final int abc_list_selector_holo_dark = 0x7f070036;
    public static final int abc_list_selector_holo_light = 0x7f070037;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070038;
    public static final int abc_popup_background_mtrl_mult = 0x7f070039;
    public static final int abc_ratingbar_indicator_material = 0x7f07003a;
    public static final int abc_ratingbar_material = 0x7f07003b;
    public static final int abc_ratingbar_small_material = 0x7f07003c;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003d;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003e;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003f;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070040;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f070041;
    public static final int abc_seekbar_thumb_material = 0x7f070042;
    public static final int abc_seekbar_tick_mark_material = 0x7f070043;
    public static final int abc_seekbar_track_material = 0x7f070044;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070045;
    public static final int abc_spinner_textfield_background_material = 0x7f070046;
    /**
     * Here the sequence jumps from 0x7f070046 to 0x7f070049, and two lines later from 0x7f07004d
     * to 0x7f070051. These gaps are part of the numbering and are not duplicates or errors to
     * close up.
     */
    public static final int abc_switch_thumb_material = 0x7f070049;
    public static final int abc_switch_track_mtrl_alpha = 0x7f07004a;
    public static final int abc_tab_indicator_material = 0x7f07004b;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004c;
    public static final int abc_text_cursor_material = 0x7f07004d;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070051;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070052;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070053;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070054;
    public static final int abc_textfield_search_material = 0x7f070055;
    public static final int abc_vector_test = 0x7f070056;
    /**
     * The abc_ block ends above at 0x7f070056 and this group starts at 0x7f070061. The file keeps
     * alphabetical name order, and the gap between groups is left as it is.
     */
    public static final int avd_hide_password = 0x7f070061;
    public static final int avd_show_password = 0x7f070062;
    public static final int btn_checkbox_checked_mtrl = 0x7f070076;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070077;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f070078;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070079;
    public static final int btn_radio_off_mtrl = 0x7f07007a;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f07007b;
    public static final int btn_radio_on_mtrl = 0x7f07007c;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f07007d;
    /**
     * The values jump from 0x7f07007d to 0x7f0700f5 at the start of this group. Every field keeps
     * the 0x7f07 upper half regardless of such jumps.
     */
    public static final int design_bottom_navigation_item_background = 0x7f0700f5;
    public static final int design_fab_background = 0x7f0700f6;
    public static final int design_ic_visibility = 0x7f0700f7;
    public static final int design_ic_visibility_off = 0x7f0700f8;
    /**
     * A blank final with no initializer here; the static block must assign it exactly once, or the
     * class does not compile. Its value, 0x7f0700f9, still falls between its neighbours, which
     * keeps the ascending order intact.
     */
    public static final int design_password_eye;
    public static final int design_snackbar_background = 0x7f0700fa;
    public static final int ic_clock_black_24dp = 0x7f070146;
    public static final int ic_keyboard_black_24dp = 0x7f070151;
    public static final int ic_mtrl_checked_circle = 0x7f070159;
    public static final int ic_mtrl_chip_checked_black = 0x7f07015a;
    public static final int ic_mtrl_chip_checked_circle = 0x7f07015b;
    public static final int ic_mtrl_chip_close_circle = 0x7f07015c;
    public static final int material_cursor_drawable = 0x7f070184;
    /**
     * This is one of two blank finals among the material_ fields, the other being
     * material_ic_edit_black_24dp. They get 0x7f070185 and 0x7f070187 in the static block, which
     * fills the two gaps left between 0x7f070184, 0x7f070186 and 0x7f070188.
     */
    public static final int material_ic_calendar_black_24dp;
    public static final int material_ic_clear_black_24dp = 0x7f070186;
    public static final int material_ic_edit_black_24dp;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f070188;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f070189;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f07018a;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f07018b;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f07018c;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f07018d;
    public static final int mtrl_dialog_background = 0x7f070192;
    /**
     * This and mtrl_ic_arrow_drop_down below are assigned 0x7f070193 and 0x7f070194 in the static
     * block. Together with mtrl_ic_cancel (0x7f070196), they complete a run from 0x7f070192 to
     * 0x7f07019a with no gaps.
     */
    public static final int mtrl_dropdown_arrow;
    public static final int mtrl_ic_arrow_drop_down;
    public static final int mtrl_ic_arrow_drop_up = 0x7f070195;
    public static final int mtrl_ic_cancel;
    public static final int mtrl_ic_error = 0x7f070197;
    public static final int mtrl_popupmenu_background = 0x7f070198;
    public static final int mtrl_popupmenu_background_dark = 0x7f070199;
    public static final int mtrl_tabs_default_indicator = 0x7f07019a;
    /**
     * Assigned 0x7f07019b in the static block, directly after mtrl_tabs_default_indicator. The
     * notification fields that follow start at 0x7f0701a4.
     */
    public static final int navigation_empty_icon;
    public static final int notification_action_background = 0x7f0701a4;
    public static final int notification_bg = 0x7f0701a5;
    public static final int notification_bg_low = 0x7f0701a6;
    public static final int notification_bg_low_normal = 0x7f0701a7;
    public static final int notification_bg_low_pressed = 0x7f0701a8;
    public static final int notification_bg_normal = 0x7f0701a9;
    public static final int notification_bg_normal_pressed = 0x7f0701aa;
    /**
     * 0x7f0701ab is skipped between notification_bg_normal_pressed and this field.
     */
    public static final int notification_icon_background = 0x7f0701ac;
    public static final int notification_template_icon_bg = 0x7f0701ad;
    public static final int notification_template_icon_low_bg = 0x7f0701ae;
    public static final int notification_tile_bg = 0x7f0701af;
    public static final int notify_panel_notification_icon_bg = 0x7f0701b0;
    /**
     * The values jump from 0x7f0701b0 to 0x7f070212 here, and again to 0x7f070222 for the tooltip
     * fields.
     */
    public static final int test_custom_background = 0x7f070212;
    public static final int tooltip_frame_dark = 0x7f070222;
    public static final int tooltip_frame_light = 0x7f070223;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // These assignments run once, when the class is initialized. A read of one of these fields
        // from another class is not inlined and triggers that initialization. Because these fields
        // are not constant expressions, they cannot be used as case labels in a switch, unlike the
        // literal-initialized fields above.
        design_password_eye = 0x7f0700f9;
        material_ic_calendar_black_24dp = 0x7f070185;
        material_ic_edit_black_24dp = 0x7f070187;
        mtrl_dropdown_arrow = 0x7f070193;
        mtrl_ic_arrow_drop_down = 0x7f070194;
        mtrl_ic_cancel = 0x7f070196;
        // Each assignment targets a distinct blank final. Each value fills the slot its field's
        // declaration position implies, so the whole class stays strictly ascending.
        navigation_empty_icon = 0x7f07019b;
    }

}
