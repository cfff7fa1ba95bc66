/*
 * Holds integer identifiers for dimension resources as public static final int fields. The class
 * has no methods and no instance state. Most fields get their value in the declaration and so are
 * compile-time constants. Fifteen are blank finals that the static block at the end assigns when
 * the class is initialised. Within each name prefix the values rise by one per field in
 * declaration order, across both kinds of field.
 */
package app.res;

/**
 * 尺寸资源
 */
public final class DimenRes {

    /**
     * A value given in the declaration is a constant expression, so javac copies the number into
     * every class that reads it. Changing it here without recompiling those readers leaves them
     * holding the old number. The abc_ run starts here at 2131099649.
     */
    public static final int abc_action_bar_content_inset_material = 2131099649;

    public static final int abc_action_bar_content_inset_with_nav = 2131099650;

    public static final int abc_action_bar_default_height_material = 2131099651;

    public static final int abc_action_bar_default_padding_end_material = 2131099652;

    public static final int abc_action_bar_default_padding_start_material = 2131099653;

    public static final int abc_action_bar_elevation_material = 2131099654;

    public static final int abc_action_bar_icon_vertical_padding_material = 2131099655;

    public static final int abc_action_bar_overflow_padding_end_material = 2131099656;

    public static final int abc_action_bar_overflow_padding_start_material = 2131099657;

    /**
     * Declared without an initialiser, so it is not a constant expression: readers fetch it from
     * this class at run time, and it cannot be a switch case label. The static block gives it
     * 2131099658, one above abc_action_bar_overflow_padding_start_material (2131099657).
     */
    public static final int abc_action_bar_stacked_max_height;

    /**
     * Assigned 2131099659 in the static block, which closes the sequence up to
     * abc_action_bar_subtitle_bottom_margin_material at 2131099660.
     */
    public static final int abc_action_bar_stacked_tab_max_width;

    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131099660;

    public static final int abc_action_bar_subtitle_top_margin_material = 2131099661;

    public static final int abc_action_button_min_height_material = 2131099662;

    public static final int abc_action_button_min_width_material = 2131099663;

    public static final int abc_action_button_min_width_overflow_material = 2131099664;

    public static final int abc_alert_dialog_button_bar_height = 2131099665;

    public static final int abc_alert_dialog_button_dimen = 2131099666;

    public static final int abc_button_inset_horizontal_material = 2131099667;

    public static final int abc_button_inset_vertical_material = 2131099668;

    public static final int abc_button_padding_horizontal_material = 2131099669;

    public static final int abc_button_padding_vertical_material = 2131099670;

    /**
     * Blank final, as are abc_config_prefDialogWidth and the two above. The static block gives
     * these two 2131099671 and 2131099672, between abc_button_padding_vertical_material
     * (2131099670) and abc_control_corner_material (2131099673).
     */
    public static final int abc_cascading_menus_min_smallest_width;

    public static final int abc_config_prefDialogWidth;

    public static final int abc_control_corner_material = 2131099673;

    public static final int abc_control_inset_material = 2131099674;

    public static final int abc_control_padding_material = 2131099675;

    public static final int abc_dialog_corner_radius_material = 2131099676;

    public static final int abc_dialog_fixed_height_major = 2131099677;

    public static final int abc_dialog_fixed_height_minor = 2131099678;

    public static final int abc_dialog_fixed_width_major = 2131099679;

    public static final int abc_dialog_fixed_width_minor = 2131099680;

    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131099681;

    public static final int abc_dialog_list_padding_top_no_title = 2131099682;

    public static final int abc_dialog_min_width_major = 2131099683;

    public static final int abc_dialog_min_width_minor = 2131099684;

    public static final int abc_dialog_padding_material = 2131099685;

    public static final int abc_dialog_padding_top_material = 2131099686;

    public static final int abc_dialog_title_divider_material = 2131099687;

    public static final int abc_disabled_alpha_material_dark = 2131099688;

    public static final int abc_disabled_alpha_material_light = 2131099689;

    /**
     * This and the next field are assigned 2131099690 and 2131099691 in the static block,
     * continuing from abc_disabled_alpha_material_light (2131099689) up to
     * abc_dropdownitem_text_padding_right (2131099692).
     */
    public static final int abc_dropdownitem_icon_width;

    public static final int abc_dropdownitem_text_padding_left;

    public static final int abc_dropdownitem_text_padding_right = 2131099692;

    public static final int abc_edit_text_inset_bottom_material = 2131099693;

    public static final int abc_edit_text_inset_horizontal_material = 2131099694;

    public static final int abc_edit_text_inset_top_material = 2131099695;

    public static final int abc_floating_window_z = 2131099696;

    public static final int abc_list_item_height_large_material = 2131099697;

    public static final int abc_list_item_height_material = 2131099698;

    public static final int abc_list_item_height_small_material = 2131099699;

    public static final int abc_list_item_padding_horizontal_material = 2131099700;

    public static final int abc_panel_menu_list_width = 2131099701;

    public static final int abc_progress_bar_height_material = 2131099702;

    /**
     * The two search view sizes get 2131099703 and 2131099704 from the static block, between
     * abc_progress_bar_height_material (2131099702) and
     * abc_seekbar_track_background_height_material (2131099705).
     */
    public static final int abc_search_view_preferred_height;

    public static final int abc_search_view_preferred_width;

    public static final int abc_seekbar_track_background_height_material = 2131099705;

    public static final int abc_seekbar_track_progress_height_material = 2131099706;

    public static final int abc_select_dialog_padding_start_material = 2131099707;

    /**
     * The three star sizes are blank finals holding 2131099708 to 2131099710, so
     * abc_switch_padding follows at 2131099711.
     */
    public static final int abc_star_big;

    public static final int abc_star_medium;

    public static final int abc_star_small;

    public static final int abc_switch_padding = 2131099711;

    public static final int abc_text_size_body_1_material = 2131099712;

    public static final int abc_text_size_body_2_material = 2131099713;

    public static final int abc_text_size_button_material = 2131099714;

    public static final int abc_text_size_caption_material = 2131099715;

    public static final int abc_text_size_display_1_material = 2131099716;

    public static final int abc_text_size_display_2_material = 2131099717;

    public static final int abc_text_size_display_3_material = 2131099718;

    public static final int abc_text_size_display_4_material = 2131099719;

    public static final int abc_text_size_headline_material = 2131099720;

    public static final int abc_text_size_large_material = 2131099721;

    public static final int abc_text_size_medium_material = 2131099722;

    public static final int abc_text_size_menu_header_material = 2131099723;

    public static final int abc_text_size_menu_material = 2131099724;

    public static final int abc_text_size_small_material = 2131099725;

    public static final int abc_text_size_subhead_material = 2131099726;

    public static final int abc_text_size_subtitle_material_toolbar = 2131099727;

    public static final int abc_text_size_title_material = 2131099728;

    /**
     * Last abc_ field, at 2131099729. From 2131099649 the run counts up by one per field with no
     * skipped value, which gives 81 fields.
     */
    public static final int abc_text_size_title_material_toolbar = 2131099729;

    /**
     * The compat_ group starts at 2131099795, 66 above the last abc_ value, so values are not
     * contiguous across prefixes. One field's value cannot be derived from another's by adding an
     * offset that crosses a prefix boundary.
     */
    public static final int compat_button_inset_horizontal_material = 2131099795;

    public static final int compat_button_inset_vertical_material = 2131099796;

    public static final int compat_button_padding_horizontal_material = 2131099797;

    public static final int compat_button_padding_vertical_material = 2131099798;

    public static final int compat_control_corner_material = 2131099799;

    public static final int compat_notification_large_icon_max_height = 2131099800;

    public static final int compat_notification_large_icon_max_width = 2131099801;

    /**
     * The alpha fields come in pairs or runs: 2131099861–2131099862, then 2131099880–2131099886,
     * each pair counting up by one.
     */
    public static final int disabled_alpha_material_dark = 2131099861;

    public static final int disabled_alpha_material_light = 2131099862;

    public static final int highlight_alpha_material_colored = 2131099880;

    public static final int highlight_alpha_material_dark = 2131099881;

    public static final int highlight_alpha_material_light = 2131099882;

    public static final int hint_alpha_material_dark = 2131099883;

    public static final int hint_alpha_material_light = 2131099884;

    public static final int hint_pressed_alpha_material_dark = 2131099885;

    public static final int hint_pressed_alpha_material_light = 2131099886;

    /**
     * The notification_ fields run from 2131100126 to 2131100140 with no skipped value, one per
     * field in declaration order.
     */
    public static final int notification_action_icon_size = 2131100126;

    public static final int notification_action_text_size = 2131100127;

    public static final int notification_big_circle_margin = 2131100128;

    public static final int notification_content_margin_start = 2131100129;

    public static final int notification_large_icon_height = 2131100130;

    public static final int notification_large_icon_width = 2131100131;

    public static final int notification_main_column_padding_top = 2131100132;

    public static final int notification_media_narrow_margin = 2131100133;

    public static final int notification_right_icon_size = 2131100134;

    public static final int notification_right_side_padding_top = 2131100135;

    public static final int notification_small_icon_background_padding = 2131100136;

    public static final int notification_small_icon_size_as_large = 2131100137;

    public static final int notification_subtext_size = 2131100138;

    public static final int notification_top_pad = 2131100139;

    public static final int notification_top_pad_large_text = 2131100140;

    /**
     * The tooltip_ run spans 2131100215 to 2131100222. Four of its eight fields are blank finals
     * set by the static block, interleaved with the ones set here.
     */
    public static final int tooltip_corner_radius = 2131100215;

    public static final int tooltip_horizontal_padding = 2131100216;

    public static final int tooltip_margin = 2131100217;

    /**
     * Blank final set to 2131100218, and the next field to 2131100219, between tooltip_margin
     * (2131100217) and tooltip_vertical_padding (2131100220).
     */
    public static final int tooltip_precise_anchor_extra_offset;

    public static final int tooltip_precise_anchor_threshold;

    public static final int tooltip_vertical_padding = 2131100220;

    /**
     * Both y-offset fields are blank finals, given 2131100221 and 2131100222 as the last two
     * values of the class.
     */
    public static final int tooltip_y_offset_non_touch;

    public static final int tooltip_y_offset_touch;

    static {
        // Java requires each blank final above to be assigned exactly once here, or the class does
        // not compile. The block runs once, during class initialisation, which the first read of
        // any of these fifteen fields triggers. Reading only in-place constants never triggers it,
        // because those reads are inlined.
        abc_action_bar_stacked_max_height = 2131099658;
        abc_action_bar_stacked_tab_max_width = 2131099659;
        abc_cascading_menus_min_smallest_width = 2131099671;
        abc_config_prefDialogWidth = 2131099672;
        abc_dropdownitem_icon_width = 2131099690;
        abc_dropdownitem_text_padding_left = 2131099691;
        abc_search_view_preferred_height = 2131099703;
        abc_search_view_preferred_width = 2131099704;
        abc_star_big = 2131099708;
        abc_star_medium = 2131099709;
        abc_star_small = 2131099710;
        // The four tooltip assignments keep the same order as their declarations, so the values
        // stay ascending by one.
        tooltip_precise_anchor_extra_offset = 2131100218;
        tooltip_precise_anchor_threshold = 2131100219;
        tooltip_y_offset_non_touch = 2131100221;
        tooltip_y_offset_touch = 2131100222;
    }
}
