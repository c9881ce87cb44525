package com.alsatec.fineadsdk;

/**
 * Holds string resource IDs as compile-time constants. Java copies static final int values into
 * every class that reads them, so a changed value here only takes effect once those callers are
 * rebuilt.
 */
public final class R$string {
  /**
   * Each ID follows the Android 0xPPTTEEEE layout: 0x7f is the app package, 0x0f is the string
   * type, and the low 16 bits are the entry index. For example, 0x7f0f0029 is entry 0x29, which is
   * 41. An ID must match the resource table packaged with the app, or lookups return the wrong
   * string or fail.
   */
  public static final int abc_action_bar_home_description = 0x7f0f0000;
  
  public static final int abc_action_bar_up_description = 0x7f0f0001;
  
  public static final int abc_action_menu_overflow_description = 0x7f0f0002;
  
  public static final int abc_action_mode_done = 0x7f0f0003;
  
  public static final int abc_activity_chooser_view_see_all = 0x7f0f0004;
  
  public static final int abc_activitychooserview_choose_application = 0x7f0f0005;
  
  public static final int abc_capital_off = 0x7f0f0006;
  
  public static final int abc_capital_on = 0x7f0f0007;
  
  public static final int abc_font_family_body_1_material = 0x7f0f0008;
  
  public static final int abc_font_family_body_2_material = 0x7f0f0009;
  
  public static final int abc_font_family_button_material = 0x7f0f000a;
  
  public static final int abc_font_family_caption_material = 0x7f0f000b;
  
  public static final int abc_font_family_display_1_material = 0x7f0f000c;
  
  public static final int abc_font_family_display_2_material = 0x7f0f000d;
  
  public static final int abc_font_family_display_3_material = 0x7f0f000e;
  
  public static final int abc_font_family_display_4_material = 0x7f0f000f;
  
  public static final int abc_font_family_headline_material = 0x7f0f0010;
  
  public static final int abc_font_family_menu_material = 0x7f0f0011;
  
  public static final int abc_font_family_subhead_material = 0x7f0f0012;
  
  public static final int abc_font_family_title_material = 0x7f0f0013;
  
  public static final int abc_menu_alt_shortcut_label = 0x7f0f0014;
  
  public static final int abc_menu_ctrl_shortcut_label = 0x7f0f0015;
  
  public static final int abc_menu_delete_shortcut_label = 0x7f0f0016;
  
  public static final int abc_menu_enter_shortcut_label = 0x7f0f0017;
  
  public static final int abc_menu_function_shortcut_label = 0x7f0f0018;
  
  public static final int abc_menu_meta_shortcut_label = 0x7f0f0019;
  
  public static final int abc_menu_shift_shortcut_label = 0x7f0f001a;
  
  public static final int abc_menu_space_shortcut_label = 0x7f0f001b;
  
  public static final int abc_menu_sym_shortcut_label = 0x7f0f001c;
  
  public static final int abc_prepend_shortcut_label = 0x7f0f001d;
  
  public static final int abc_search_hint = 0x7f0f001e;
  
  public static final int abc_searchview_description_clear = 0x7f0f001f;
  
  public static final int abc_searchview_description_query = 0x7f0f0020;
  
  public static final int abc_searchview_description_search = 0x7f0f0021;
  
  public static final int abc_searchview_description_submit = 0x7f0f0022;
  
  public static final int abc_searchview_description_voice = 0x7f0f0023;
  
  public static final int abc_shareactionprovider_share_with = 0x7f0f0024;
  
  public static final int abc_shareactionprovider_share_with_application = 0x7f0f0025;
  
  public static final int abc_toolbar_collapse_description = 0x7f0f0026;
  
  /**
   * The entry indices jump here, from 0x0026 to 0x0029, and they skip elsewhere too. Never derive
   * one ID by adding to another; always refer to the named field.
   */
  public static final int app_name = 0x7f0f0029;
  
  public static final int appbar_scrolling_view_behavior = 0x7f0f002a;
  
  public static final int bottom_sheet_behavior = 0x7f0f002b;
  
  public static final int character_counter_content_description = 0x7f0f002d;
  
  public static final int character_counter_pattern = 0x7f0f002e;
  
  public static final int common_google_play_services_enable_button = 0x7f0f0050;
  
  public static final int common_google_play_services_enable_text = 0x7f0f0051;
  
  public static final int common_google_play_services_enable_title = 0x7f0f0052;
  
  public static final int common_google_play_services_install_button = 0x7f0f0053;
  
  public static final int common_google_play_services_install_text = 0x7f0f0054;
  
  public static final int common_google_play_services_install_title = 0x7f0f0055;
  
  public static final int common_google_play_services_notification_ticker = 0x7f0f0057;
  
  public static final int common_google_play_services_unknown_issue = 0x7f0f0058;
  
  public static final int common_google_play_services_unsupported_text = 0x7f0f0059;
  
  public static final int common_google_play_services_update_button = 0x7f0f005a;
  
  public static final int common_google_play_services_update_text = 0x7f0f005b;
  
  public static final int common_google_play_services_update_title = 0x7f0f005c;
  
  public static final int common_google_play_services_updating_text = 0x7f0f005d;
  
  public static final int common_google_play_services_wear_update_text = 0x7f0f005e;
  
  public static final int common_open_on_phone = 0x7f0f005f;
  
  public static final int common_signin_button_text = 0x7f0f0060;
  
  public static final int common_signin_button_text_long = 0x7f0f0061;
  
  public static final int fab_transformation_scrim_behavior = 0x7f0f006b;
  
  public static final int fab_transformation_sheet_behavior = 0x7f0f006c;
  
  public static final int fcm_fallback_notification_channel_label = 0x7f0f006e;
  
  public static final int hide_bottom_view_on_scroll_behavior = 0x7f0f007c;
  
  /**
   * These IDs resolve like any other string resource, so a value supplied by the app under the
   * same name takes the same slot at runtime.
   */
  public static final int mintegral_reward_appdesc = 0x7f0f0092;
  
  public static final int mintegral_reward_apptitle = 0x7f0f0093;
  
  public static final int mintegral_reward_clickable_cta_btntext = 0x7f0f0094;
  
  public static final int mintegral_reward_endcard_ad = 0x7f0f0095;
  
  public static final int mintegral_reward_endcard_vast_notice = 0x7f0f0096;
  
  public static final int mintegral_reward_install = 0x7f0f0097;
  
  public static final int mtrl_chip_close_icon_content_description = 0x7f0f0098;
  
  public static final int password_toggle_content_description = 0x7f0f00a1;
  
  public static final int path_password_eye = 0x7f0f00a2;
  
  public static final int path_password_eye_mask_strike_through = 0x7f0f00a3;
  
  public static final int path_password_eye_mask_visible = 0x7f0f00a4;
  
  public static final int path_password_strike_through = 0x7f0f00a5;
  
  public static final int search_menu_title = 0x7f0f00b5;
  
  public static final int sponsored = 0x7f0f00be;
  
  public static final int status_bar_notification_info_overflow = 0x7f0f00c1;
  
  /**
   * The private constructor stops anyone from creating instances, so the class is only used
   * through its static fields.
   */
  private R$string() {}
}
