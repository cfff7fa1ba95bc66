/*
 * Holds integer identifiers for drawable resources as public static final int fields, with no
 * methods or instance state. Fields with a value in the declaration are compile-time constants
 * that readers inline. The 45 others are blank finals that the static block at the end assigns
 * during class initialisation, so readers fetch those from this class at run time. Values rise in
 * declaration order within each name prefix.
 */
package app.res;

/**
 * 图片资源
 */
public final class DrawableRes {

    /**
     * Blank final set to 2131165191 by the static block. That makes it the lowest value in the
     * class, one below abc_action_bar_item_background_material.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;

    public static final int abc_action_bar_item_background_material = 2131165192;

    /**
     * The next three fields are blank finals holding 2131165193 to 2131165195, ahead of the two
     * check animation frames at 2131165196 and 2131165197.
     */
    public static final int abc_btn_borderless_material;

    public static final int abc_btn_check_material;

    public static final int abc_btn_check_material_anim;

    public static final int abc_btn_check_to_on_mtrl_000 = 2131165196;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131165197;

    /**
     * Four blank finals follow here, with values 2131165198 to 2131165201. The radio and switch
     * frame fields then continue in place from 2131165202 to 2131165205.
     */
    public static final int abc_btn_colored_material;

    public static final int abc_btn_default_mtrl_shape;

    public static final int abc_btn_radio_material;

    public static final int abc_btn_radio_material_anim;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165202;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165203;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165204;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165205;

    /**
     * The three cab background fields take 2131165206 to 2131165208 from the static block, and
     * abc_control_background_material sits at 2131165209.
     */
    public static final int abc_cab_background_internal_bg;

    public static final int abc_cab_background_top_material;

    public static final int abc_cab_background_top_mtrl_alpha;

    public static final int abc_control_background_material = 2131165209;

    /**
     * Three blank finals hold 2131165210 to 2131165212. The next value, in
     * abc_ic_arrow_drop_right_black_24dp, is 2131165214, so the abc_ run skips 2131165213, the
     * only skipped value between 2131165191 and 2131165270.
     */
    public static final int abc_dialog_material_background;

    public static final int abc_edit_text_material;

    public static final int abc_ic_ab_back_material;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165214;

    public static final int abc_ic_clear_material = 2131165215;

    /**
     * The menu and search icons mix both kinds of field: 2131165216, 2131165218 and 2131165219,
     * and 2131165221 to 2131165223 come from the static block. The rest are set in place, so the
     * run stays unbroken up to 2131165224.
     */
    public static final int abc_ic_commit_search_api_mtrl_alpha;

    public static final int abc_ic_go_search_api_material = 2131165217;

    public static final int abc_ic_menu_copy_mtrl_am_alpha;

    public static final int abc_ic_menu_cut_mtrl_alpha;

    public static final int abc_ic_menu_overflow_material = 2131165220;

    public static final int abc_ic_menu_paste_mtrl_am_alpha;

    public static final int abc_ic_menu_selectall_mtrl_alpha;

    public static final int abc_ic_menu_share_mtrl_alpha;

    public static final int abc_ic_search_api_material = 2131165224;

    public static final int abc_ic_voice_search_api_material = 2131165225;

    public static final int abc_item_background_holo_dark = 2131165226;

    public static final int abc_item_background_holo_light = 2131165227;

    public static final int abc_list_divider_material = 2131165228;

    /**
     * Assigned 2131165229 in the static block, between abc_list_divider_material (2131165228) and
     * abc_list_focused_holo (2131165230).
     */
    public static final int abc_list_divider_mtrl_alpha;

    public static final int abc_list_focused_holo = 2131165230;

    public static final int abc_list_longpressed_holo = 2131165231;

    public static final int abc_list_pressed_holo_dark = 2131165232;

    public static final int abc_list_pressed_holo_light = 2131165233;

    public static final int abc_list_selector_background_transition_holo_dark = 2131165234;

    public static final int abc_list_selector_background_transition_holo_light = 2131165235;

    public static final int abc_list_selector_disabled_holo_dark = 2131165236;

    public static final int abc_list_selector_disabled_holo_light = 2131165237;

    public static final int abc_list_selector_holo_dark = 2131165238;

    public static final int abc_list_selector_holo_light = 2131165239;

    /**
     * This field starts five blank finals, 2131165240 to 2131165244, which end before the scrubber
     * frames at 2131165245.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult;

    public static final int abc_popup_background_mtrl_mult;

    public static final int abc_ratingbar_indicator_material;

    public static final int abc_ratingbar_material;

    public static final int abc_ratingbar_small_material;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165245;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165246;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165247;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131165248;

    public static final int abc_scrubber_track_mtrl_alpha = 2131165249;

    /**
     * A block of ten blank finals starts here, holding 2131165250 to 2131165259. It stops just
     * before abc_tab_indicator_mtrl_alpha at 2131165260.
     */
    public static final int abc_seekbar_thumb_material;

    public static final int abc_seekbar_tick_mark_material;

    public static final int abc_seekbar_track_material;

    public static final int abc_spinner_mtrl_am_alpha;

    public static final int abc_spinner_textfield_background_material;

    public static final int abc_star_black_48dp;

    public static final int abc_star_half_black_48dp;

    public static final int abc_switch_thumb_material;

    public static final int abc_switch_track_mtrl_alpha;

    public static final int abc_tab_indicator_material;

    public static final int abc_tab_indicator_mtrl_alpha = 2131165260;

    /**
     * Nine further blank finals take 2131165261 to 2131165269, right before abc_vector_test.
     */
    public static final int abc_text_cursor_material;

    public static final int abc_text_select_handle_left_mtrl;

    public static final int abc_text_select_handle_middle_mtrl;

    public static final int abc_text_select_handle_right_mtrl;

    public static final int abc_textfield_activated_mtrl_alpha;

    public static final int abc_textfield_default_mtrl_alpha;

    public static final int abc_textfield_search_activated_mtrl_alpha;

    public static final int abc_textfield_search_default_mtrl_alpha;

    public static final int abc_textfield_search_material;

    /**
     * At 2131165270 this closes the abc_ run, which has 79 fields.
     */
    public static final int abc_vector_test = 2131165270;

    /**
     * The checkbox and radio fields form their own run, 2131165302 to 2131165309, one per field.
     * It starts 32 above the end of the abc_ run.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165302;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165303;

    public static final int btn_checkbox_unchecked_mtrl = 2131165304;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165305;

    public static final int btn_radio_off_mtrl = 2131165306;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131165307;

    public static final int btn_radio_on_mtrl = 2131165308;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131165309;

    /**
     * The notification fields count up from 2131165604 to 2131165610, then resume at 2131165612 in
     * notification_icon_background and continue to 2131165616.
     */
    public static final int notification_action_background = 2131165604;

    public static final int notification_bg = 2131165605;

    public static final int notification_bg_low = 2131165606;

    public static final int notification_bg_low_normal = 2131165607;

    public static final int notification_bg_low_pressed = 2131165608;

    public static final int notification_bg_normal = 2131165609;

    public static final int notification_bg_normal_pressed = 2131165610;

    public static final int notification_icon_background = 2131165612;

    public static final int notification_template_icon_bg = 2131165613;

    public static final int notification_template_icon_low_bg = 2131165614;

    public static final int notification_tile_bg = 2131165615;

    public static final int notify_panel_notification_icon_bg = 2131165616;

    /**
     * The two tooltip frames are consecutive, at 2131165730 and 2131165731.
     */
    public static final int tooltip_frame_dark = 2131165730;

    public static final int tooltip_frame_light = 2131165731;

    static {
        // Assigns every blank final once, in the order they are declared, and runs on the first
        // read of any of them. Each value fills the slot left between its in-place neighbours, as
        // with abc_btn_borderless_material taking 2131165193 between 2131165192 and
        // abc_btn_check_material's 2131165194.
        abc_ab_share_pack_mtrl_alpha = 2131165191;
        abc_btn_borderless_material = 2131165193;
        abc_btn_check_material = 2131165194;
        abc_btn_check_material_anim = 2131165195;
        abc_btn_colored_material = 2131165198;
        abc_btn_default_mtrl_shape = 2131165199;
        abc_btn_radio_material = 2131165200;
        abc_btn_radio_material_anim = 2131165201;
        abc_cab_background_internal_bg = 2131165206;
        abc_cab_background_top_material = 2131165207;
        abc_cab_background_top_mtrl_alpha = 2131165208;
        abc_dialog_material_background = 2131165210;
        abc_edit_text_material = 2131165211;
        abc_ic_ab_back_material = 2131165212;
        abc_ic_commit_search_api_mtrl_alpha = 2131165216;
        abc_ic_menu_copy_mtrl_am_alpha = 2131165218;
        abc_ic_menu_cut_mtrl_alpha = 2131165219;
        abc_ic_menu_paste_mtrl_am_alpha = 2131165221;
        abc_ic_menu_selectall_mtrl_alpha = 2131165222;
        abc_ic_menu_share_mtrl_alpha = 2131165223;
        abc_list_divider_mtrl_alpha = 2131165229;
        abc_menu_hardkey_panel_mtrl_mult = 2131165240;
        abc_popup_background_mtrl_mult = 2131165241;
        abc_ratingbar_indicator_material = 2131165242;
        abc_ratingbar_material = 2131165243;
        abc_ratingbar_small_material = 2131165244;
        abc_seekbar_thumb_material = 2131165250;
        abc_seekbar_tick_mark_material = 2131165251;
        abc_seekbar_track_material = 2131165252;
        abc_spinner_mtrl_am_alpha = 2131165253;
        abc_spinner_textfield_background_material = 2131165254;
        abc_star_black_48dp = 2131165255;
        abc_star_half_black_48dp = 2131165256;
        abc_switch_thumb_material = 2131165257;
        abc_switch_track_mtrl_alpha = 2131165258;
        abc_tab_indicator_material = 2131165259;
        abc_text_cursor_material = 2131165261;
        abc_text_select_handle_left_mtrl = 2131165262;
        abc_text_select_handle_middle_mtrl = 2131165263;
        abc_text_select_handle_right_mtrl = 2131165264;
        abc_textfield_activated_mtrl_alpha = 2131165265;
        abc_textfield_default_mtrl_alpha = 2131165266;
        abc_textfield_search_activated_mtrl_alpha = 2131165267;
        abc_textfield_search_default_mtrl_alpha = 2131165268;
        abc_textfield_search_material = 2131165269;
    }
}
