package com.alrario;

/**
 * Holds one int constant per view id name, all in one shared number space. Every value starts with
 * 0x7f08: the top byte 0x7f is the package byte and the next byte 0x08 is the type byte, both the
 * same on every line. Only the low 16 bits (the entry index) differ between names. Each name maps
 * to exactly one value and no two names share a value.
 */
public final class R$id {
  /**
   * This is the first entry, at index 0. The full value 0x7f080000 is 2131230720 in decimal, which
   * is still below 0x80000000, so every value in this class is a positive int. Sign checks and
   * comparisons on them behave normally. None of the values is 0 or -1, so both stay free to mean
   * "no id" in callers that test for them.
   */
  public static final int ALT=0x7f080000;
  public static final int CTRL=0x7f080001;
  /**
   * FILL and the lowercase fill further down are two separate names with two separate values
   * (0x7f080002 and 0x7f0800d4). Names are case sensitive, so switching the case of a name in a
   * layout or a call site picks a different id.
   */
  public static final int FILL=0x7f080002;
  public static final int FUNCTION=0x7f080003;
  public static final int META=0x7f080004;
  public static final int NO_DEBUG=0x7f080005;
  public static final int SHIFT=0x7f080006;
  public static final int SHOW_ALL=0x7f080007;
  public static final int SHOW_PATH=0x7f080008;
  public static final int SHOW_PROGRESS=0x7f080009;
  public static final int STROKE=0x7f08000a;
  public static final int SYM=0x7f08000b;
  /**
   * Lowercase names start here at index 0x0c, right after the last uppercase name SYM at 0x0b. The
   * order follows character codes, where every uppercase letter sorts before every lowercase one.
   * The same rule puts names such as actionMode-style camelCase entries next to their
   * all-lowercase neighbours purely by their first differing character.
   */
  public static final int accelerate=0x7f08000c;
  public static final int action0=0x7f08000d;
  public static final int action_bar=0x7f08000e;
  public static final int action_bar_activity_content=0x7f08000f;
  public static final int action_bar_container=0x7f080010;
  public static final int action_bar_root=0x7f080011;
  public static final int action_bar_spinner=0x7f080012;
  public static final int action_bar_subtitle=0x7f080013;
  public static final int action_bar_title=0x7f080014;
  public static final int action_container=0x7f080015;
  public static final int action_context_bar=0x7f080016;
  public static final int action_divider=0x7f080017;
  public static final int action_image=0x7f080018;
  public static final int action_menu_divider=0x7f080019;
  public static final int action_menu_presenter=0x7f08001a;
  public static final int action_mode_bar=0x7f08001b;
  public static final int action_mode_bar_stub=0x7f08001c;
  public static final int action_mode_close_button=0x7f08001d;
  public static final int action_text=0x7f08001e;
  public static final int actions=0x7f08001f;
  public static final int activity_chooser_view_content=0x7f080020;
  /**
   * The ad_ names that share a stem and differ only in their suffix (such as ad_action_fb,
   * ad_action_gp, ad_action_inmobi and ad_action_mintegral) are distinct values. A lookup only
   * finds its view when the suffix matches an id actually present in the inflated layout.
   * Otherwise the lookup finds nothing.
   */
  public static final int ad_action_fb=0x7f080021;
  public static final int ad_action_gp=0x7f080022;
  public static final int ad_action_inmobi=0x7f080023;
  public static final int ad_action_mintegral=0x7f080024;
  public static final int ad_body_fb=0x7f080025;
  public static final int ad_body_gp=0x7f080026;
  public static final int ad_body_inmobi=0x7f080027;
  public static final int ad_body_mintegral=0x7f080028;
  public static final int ad_choice_fb=0x7f080029;
  public static final int ad_choice_mintegral=0x7f08002a;
  public static final int ad_icon=0x7f08002b;
  public static final int ad_icon_fb=0x7f08002c;
  public static final int ad_icon_gp=0x7f08002d;
  public static final int ad_icon_inmobi=0x7f08002e;
  public static final int ad_icon_mintegral=0x7f08002f;
  public static final int ad_layout=0x7f080030;
  public static final int ad_media_fb=0x7f080031;
  public static final int ad_media_gp=0x7f080032;
  public static final int ad_media_group_fb=0x7f080033;
  public static final int ad_media_group_mintegral=0x7f080034;
  public static final int ad_media_layout=0x7f080035;
  public static final int ad_media_mintegral=0x7f080036;
  public static final int ad_primaryview_inmobi=0x7f080037;
  public static final int ad_sponsored_fb=0x7f080038;
  public static final int ad_sponsored_inmobi=0x7f080039;
  public static final int ad_sponsored_mintegral=0x7f08003a;
  public static final int ad_sub_title_gp=0x7f08003b;
  public static final int ad_title_fb=0x7f08003c;
  public static final int ad_title_gp=0x7f08003d;
  public static final int ad_title_group_fb=0x7f08003e;
  public static final int ad_title_group_inmobi=0x7f08003f;
  public static final int ad_title_group_mintegral=0x7f080040;
  public static final int ad_title_inmobi=0x7f080041;
  public static final int ad_title_mintegral=0x7f080042;
  public static final int ad_top_cover=0x7f080043;
  public static final int add=0x7f080044;
  public static final int adjust_height=0x7f080045;
  public static final int adjust_width=0x7f080046;
  public static final int alertTitle=0x7f080047;
  public static final int aligned=0x7f080048;
  public static final int all=0x7f080049;
  public static final int always=0x7f08004a;
  public static final int animateToEnd=0x7f08004b;
  public static final int animateToStart=0x7f08004c;
  public static final int app_appbarLayout=0x7f08004d;
  public static final int app_toolbar=0x7f08004e;
  public static final int asConfigured=0x7f08004f;
  public static final int async=0x7f080050;
  public static final int auto=0x7f080051;
  public static final int autoComplete=0x7f080052;
  public static final int autoCompleteToEnd=0x7f080053;
  public static final int autoCompleteToStart=0x7f080054;
  public static final int automatic=0x7f080055;
  public static final int banner_card=0x7f080056;
  public static final int banner_container=0x7f080057;
  public static final int banner_indicator=0x7f080058;
  public static final int banner_item_image=0x7f080059;
  public static final int banner_item_text=0x7f08005a;
  public static final int banner_pager=0x7f08005b;
  public static final int barrier=0x7f08005c;
  public static final int baseline=0x7f08005d;
  public static final int battery_level=0x7f08005e;
  public static final int battery_time_layout=0x7f08005f;
  public static final int beginOnFirstDraw=0x7f080060;
  public static final int beginning=0x7f080061;
  public static final int blocking=0x7f080062;
  public static final int bottom=0x7f080063;
  public static final int bottom_progress=0x7f080064;
  public static final int bottom_seek_progress=0x7f080065;
  public static final int bounce=0x7f080066;
  public static final int box_count=0x7f080067;
  public static final int brightness_progressbar=0x7f080068;
  public static final int btn_close=0x7f080069;
  public static final int btn_earn_action=0x7f08006a;
  public static final int btn_faq=0x7f08006b;
  public static final int btn_login_action=0x7f08006c;
  public static final int btn_main_action=0x7f08006d;
  public static final int btn_retry=0x7f08006e;
  public static final int btn_tip_action=0x7f08006f;
  public static final int button=0x7f080070;
  public static final int buttonPanel=0x7f080071;
  public static final int cancel_action=0x7f080072;
  public static final int cancel_button=0x7f080073;
  public static final int center=0x7f080074;
  public static final int center_horizontal=0x7f080075;
  public static final int center_vertical=0x7f080076;
  public static final int chain=0x7f080077;
  public static final int chains=0x7f080078;
  public static final int check_in_action=0x7f080079;
  public static final int check_in_empty=0x7f08007a;
  public static final int check_in_recycler_view=0x7f08007b;
  public static final int checkbox=0x7f08007c;
  public static final int chronometer=0x7f08007d;
  public static final int circle=0x7f08007e;
  public static final int clip_horizontal=0x7f08007f;
  public static final int clip_vertical=0x7f080080;
  public static final int collapseActionView=0x7f080081;
  /**
   * Names with the com_facebook_ prefix are not given a block of their own. They are sorted in
   * with every other name, so their indices sit between collapseActionView and confirmation_code.
   * Their numbers move whenever a name sorting before them is added.
   */
  public static final int com_facebook_body_frame=0x7f080082;
  public static final int com_facebook_button_xout=0x7f080083;
  public static final int com_facebook_device_auth_instructions=0x7f080084;
  public static final int com_facebook_fragment_container=0x7f080085;
  public static final int com_facebook_login_fragment_progress_bar=0x7f080086;
  public static final int com_facebook_smart_instructions_0=0x7f080087;
  public static final int com_facebook_smart_instructions_or=0x7f080088;
  public static final int com_facebook_tooltip_bubble_view_bottom_pointer=0x7f080089;
  public static final int com_facebook_tooltip_bubble_view_text_body=0x7f08008a;
  public static final int com_facebook_tooltip_bubble_view_top_pointer=0x7f08008b;
  public static final int confirmation_code=0x7f08008c;
  public static final int container=0x7f08008d;
  public static final int content=0x7f08008e;
  public static final int contentPanel=0x7f08008f;
  public static final int content_card=0x7f080090;
  public static final int content_layout=0x7f080091;
  public static final int coordinator=0x7f080092;
  public static final int cos=0x7f080093;
  public static final int current=0x7f080094;
  public static final int current_progress=0x7f080095;
  public static final int custom=0x7f080096;
  public static final int customPanel=0x7f080097;
  public static final int custom_coins=0x7f080098;
  public static final int custom_icon=0x7f080099;
  public static final int custom_summary=0x7f08009a;
  public static final int custom_title=0x7f08009b;
  public static final int dark=0x7f08009c;
  public static final int decelerate=0x7f08009d;
  public static final int decelerateAndComplete=0x7f08009e;
  public static final int decor_content_parent=0x7f08009f;
  public static final int default_activity_button=0x7f0800a0;
  public static final int deltaRelative=0x7f0800a1;
  public static final int design_bottom_sheet=0x7f0800a2;
  public static final int design_menu_item_action_area=0x7f0800a3;
  public static final int design_menu_item_action_area_stub=0x7f0800a4;
  public static final int design_menu_item_text=0x7f0800a5;
  public static final int design_navigation_view=0x7f0800a6;
  public static final int dialog_action=0x7f0800a7;
  public static final int dialog_ad_close=0x7f0800a8;
  public static final int dialog_ad_close_text=0x7f0800a9;
  public static final int dialog_ad_image=0x7f0800aa;
  public static final int dialog_ad_summary=0x7f0800ab;
  public static final int dialog_ad_title=0x7f0800ac;
  public static final int dialog_btn_close=0x7f0800ad;
  public static final int dialog_btn_negtive=0x7f0800ae;
  public static final int dialog_btn_positive=0x7f0800af;
  public static final int dialog_close=0x7f0800b0;
  public static final int dialog_content=0x7f0800b1;
  public static final int dialog_content_layout=0x7f0800b2;
  public static final int dialog_detail=0x7f0800b3;
  public static final int dialog_icon=0x7f0800b4;
  public static final int dialog_line=0x7f0800b5;
  public static final int dialog_loading=0x7f0800b6;
  public static final int dialog_title=0x7f0800b7;
  public static final int dialog_title_icon=0x7f0800b8;
  public static final int dimensions=0x7f0800b9;
  public static final int direct=0x7f0800ba;
  public static final int disableHome=0x7f0800bb;
  public static final int disablePostScroll=0x7f0800bc;
  public static final int disableScroll=0x7f0800bd;
  public static final int display_always=0x7f0800be;
  public static final int dragDown=0x7f0800bf;
  public static final int dragEnd=0x7f0800c0;
  public static final int dragLeft=0x7f0800c1;
  public static final int dragRight=0x7f0800c2;
  public static final int dragStart=0x7f0800c3;
  public static final int dragUp=0x7f0800c4;
  public static final int duration_image_tip=0x7f0800c5;
  public static final int duration_progressbar=0x7f0800c6;
  public static final int earn_layout=0x7f0800c7;
  public static final int earn_tip_layout=0x7f0800c8;
  public static final int easeIn=0x7f0800c9;
  public static final int easeInOut=0x7f0800ca;
  public static final int easeOut=0x7f0800cb;
  public static final int edit_query=0x7f0800cc;
  public static final int end=0x7f0800cd;
  public static final int end_padder=0x7f0800ce;
  public static final int enterAlways=0x7f0800cf;
  public static final int enterAlwaysCollapsed=0x7f0800d0;
  public static final int exitUntilCollapsed=0x7f0800d1;
  public static final int expand_activities_button=0x7f0800d2;
  public static final int expanded_menu=0x7f0800d3;
  /**
   * Lowercase fill, at index 0xd4, is distinct from the uppercase FILL at index 0x02. A mix-up
   * between the two compiles without complaint because both are plain ints.
   */
  public static final int fill=0x7f0800d4;
  public static final int fill_horizontal=0x7f0800d5;
  public static final int fill_vertical=0x7f0800d6;
  public static final int filled=0x7f0800d7;
  public static final int fine_icon_image=0x7f0800d8;
  public static final int fine_icon_text=0x7f0800d9;
  public static final int fixed=0x7f0800da;
  public static final int flip=0x7f0800db;
  public static final int forever=0x7f0800dc;
  public static final int fragment_container=0x7f0800dd;
  public static final int fullscreen=0x7f0800de;
  public static final int ghost_view=0x7f0800df;
  public static final int gone=0x7f0800e0;
  public static final int graph=0x7f0800e1;
  public static final int graph_wrap=0x7f0800e2;
  public static final int group_divider=0x7f0800e3;
  public static final int groups=0x7f0800e4;
  public static final int guide_detail_btn=0x7f0800e5;
  public static final int guide_detail_image=0x7f0800e6;
  public static final int guide_detail_tips=0x7f0800e7;
  public static final int home=0x7f0800e8;
  public static final int homeAsUp=0x7f0800e9;
  public static final int honorRequest=0x7f0800ea;
  public static final int icon=0x7f0800eb;
  public static final int icon_group=0x7f0800ec;
  public static final int icon_only=0x7f0800ed;
  public static final int ifRoom=0x7f0800ee;
  public static final int ignore=0x7f0800ef;
  public static final int ignoreRequest=0x7f0800f0;
  public static final int image=0x7f0800f1;
  public static final int info=0x7f0800f2;
  public static final int inline=0x7f0800f3;
  public static final int invisible=0x7f0800f4;
  public static final int invite_friends=0x7f0800f5;
  public static final int italic=0x7f0800f6;
  public static final int item_touch_helper_previous_elevation=0x7f0800f7;
  public static final int item_viewstub_image=0x7f0800f8;
  public static final int item_viewstub_video=0x7f0800f9;
  public static final int jc_video_player=0x7f0800fa;
  public static final int jumpToEnd=0x7f0800fb;
  public static final int jumpToStart=0x7f0800fc;
  public static final int labeled=0x7f0800fd;
  public static final int large=0x7f0800fe;
  public static final int largeLabel=0x7f0800ff;
  public static final int layout=0x7f080100;
  public static final int layout_bottom=0x7f080101;
  public static final int layout_container=0x7f080102;
  public static final int layout_root=0x7f080103;
  public static final int layout_top=0x7f080104;
  public static final int left=0x7f080105;
  public static final int light=0x7f080106;
  /**
   * line1 and line3 are adjacent entries (0x107 and 0x108). The index only reflects sorted
   * position among the names that exist, not the digit in the name.
   */
  public static final int line1=0x7f080107;
  public static final int line3=0x7f080108;
  public static final int linear=0x7f080109;
  public static final int linescroll=0x7f08010a;
  public static final int listMode=0x7f08010b;
  public static final int list_item=0x7f08010c;
  public static final int loading=0x7f08010d;
  public static final int loading_progress=0x7f08010e;
  public static final int main_ads=0x7f08010f;
  public static final int main_cos_button=0x7f080110;
  public static final int main_cos_card=0x7f080111;
  public static final int main_cos_icon=0x7f080112;
  public static final int masked=0x7f080113;
  public static final int media_actions=0x7f080114;
  public static final int media_group=0x7f080115;
  public static final int media_preview_view=0x7f080116;
  public static final int menu_browser=0x7f080117;
  public static final int message=0x7f080118;
  public static final int messenger_send_button=0x7f080119;
  public static final int middle=0x7f08011a;
  public static final int mini=0x7f08011b;
  /**
   * The mintegral_ names also share the single sorted sequence. They run from 0x11c to 0x16b,
   * which is 80 consecutive entries. Nothing in the numbering marks them as a group apart from the
   * shared prefix.
   */
  public static final int mintegral_bt_container=0x7f08011c;
  public static final int mintegral_bt_container_root=0x7f08011d;
  public static final int mintegral_center_view=0x7f08011e;
  public static final int mintegral_cta_layout=0x7f08011f;
  public static final int mintegral_fb_mediaview_layout=0x7f080120;
  public static final int mintegral_full_animation_content=0x7f080121;
  public static final int mintegral_full_animation_player=0x7f080122;
  public static final int mintegral_full_iv_close=0x7f080123;
  public static final int mintegral_full_pb_loading=0x7f080124;
  public static final int mintegral_full_player_parent=0x7f080125;
  public static final int mintegral_full_rl_close=0x7f080126;
  public static final int mintegral_full_rl_playcontainer=0x7f080127;
  public static final int mintegral_full_tv_display_content=0x7f080128;
  public static final int mintegral_full_tv_display_description=0x7f080129;
  public static final int mintegral_full_tv_display_icon=0x7f08012a;
  public static final int mintegral_full_tv_display_title=0x7f08012b;
  public static final int mintegral_full_tv_feeds_star=0x7f08012c;
  public static final int mintegral_full_tv_install=0x7f08012d;
  public static final int mintegral_iv_adbanner=0x7f08012e;
  public static final int mintegral_iv_adbanner_bg=0x7f08012f;
  public static final int mintegral_iv_appicon=0x7f080130;
  public static final int mintegral_iv_close=0x7f080131;
  public static final int mintegral_iv_flag=0x7f080132;
  public static final int mintegral_iv_icon=0x7f080133;
  public static final int mintegral_iv_iconbg=0x7f080134;
  public static final int mintegral_iv_link=0x7f080135;
  public static final int mintegral_iv_logo=0x7f080136;
  public static final int mintegral_iv_pause=0x7f080137;
  public static final int mintegral_iv_play=0x7f080138;
  public static final int mintegral_iv_playend_pic=0x7f080139;
  public static final int mintegral_iv_sound=0x7f08013a;
  public static final int mintegral_iv_sound_animation=0x7f08013b;
  public static final int mintegral_iv_vastclose=0x7f08013c;
  public static final int mintegral_iv_vastok=0x7f08013d;
  public static final int mintegral_jscommon_checkBox=0x7f08013e;
  public static final int mintegral_jscommon_okbutton=0x7f08013f;
  public static final int mintegral_jscommon_webcontent=0x7f080140;
  public static final int mintegral_ll_loading=0x7f080141;
  public static final int mintegral_ll_playerview_container=0x7f080142;
  public static final int mintegral_my_big_img=0x7f080143;
  public static final int mintegral_native_ec_layout=0x7f080144;
  public static final int mintegral_native_pb=0x7f080145;
  public static final int mintegral_native_rl_root=0x7f080146;
  public static final int mintegral_nativex_webview_layout=0x7f080147;
  public static final int mintegral_nativex_webview_layout_webview=0x7f080148;
  public static final int mintegral_playercommon_ll_loading=0x7f080149;
  public static final int mintegral_playercommon_ll_sur_container=0x7f08014a;
  public static final int mintegral_playercommon_rl_root=0x7f08014b;
  public static final int mintegral_progress=0x7f08014c;
  public static final int mintegral_rl_content=0x7f08014d;
  public static final int mintegral_rl_mediaview_root=0x7f08014e;
  public static final int mintegral_rl_playing_close=0x7f08014f;
  public static final int mintegral_sound_switch=0x7f080150;
  public static final int mintegral_sv_starlevel=0x7f080151;
  public static final int mintegral_temp_container=0x7f080152;
  public static final int mintegral_textureview=0x7f080153;
  public static final int mintegral_title_layout=0x7f080154;
  public static final int mintegral_tv_appdesc=0x7f080155;
  public static final int mintegral_tv_apptitle=0x7f080156;
  public static final int mintegral_tv_cta=0x7f080157;
  public static final int mintegral_tv_desc=0x7f080158;
  public static final int mintegral_tv_install=0x7f080159;
  public static final int mintegral_tv_number=0x7f08015a;
  public static final int mintegral_tv_number_layout=0x7f08015b;
  public static final int mintegral_tv_sound=0x7f08015c;
  public static final int mintegral_tv_vasttag=0x7f08015d;
  public static final int mintegral_tv_vasttitle=0x7f08015e;
  public static final int mintegral_vfpv=0x7f08015f;
  public static final int mintegral_video_common_alertview_cancel_button=0x7f080160;
  public static final int mintegral_video_common_alertview_confirm_button=0x7f080161;
  public static final int mintegral_video_common_alertview_contentview=0x7f080162;
  public static final int mintegral_video_common_alertview_titleview=0x7f080163;
  public static final int mintegral_video_templete_container=0x7f080164;
  public static final int mintegral_video_templete_progressbar=0x7f080165;
  public static final int mintegral_video_templete_videoview=0x7f080166;
  public static final int mintegral_video_templete_webview_parent=0x7f080167;
  public static final int mintegral_view_cover=0x7f080168;
  public static final int mintegral_viewgroup_ctaroot=0x7f080169;
  public static final int mintegral_windwv_close=0x7f08016a;
  public static final int mintegral_windwv_content_rl=0x7f08016b;
  public static final int motion_base=0x7f08016c;
  public static final int mtrl_child_content_container=0x7f08016d;
  public static final int mtrl_internal_children_alpha_tag=0x7f08016e;
  public static final int multiply=0x7f08016f;
  public static final int my_coins=0x7f080170;
  public static final int my_coins_des=0x7f080171;
  public static final int native_ad_view=0x7f080172;
  public static final int navigation_header_container=0x7f080173;
  public static final int never=0x7f080174;
  public static final int never_display=0x7f080175;
  public static final int new_page=0x7f080176;
  public static final int new_page_layout=0x7f080177;
  public static final int no_tips=0x7f080178;
  public static final int none=0x7f080179;
  public static final int normal=0x7f08017a;
  public static final int notification_background=0x7f08017b;
  public static final int notification_main_column=0x7f08017c;
  public static final int notification_main_column_container=0x7f08017d;
  public static final int open_graph=0x7f08017e;
  public static final int outline=0x7f08017f;
  public static final int packed=0x7f080180;
  public static final int page=0x7f080181;
  public static final int parallax=0x7f080182;
  public static final int parent=0x7f080183;
  public static final int parentPanel=0x7f080184;
  public static final int parentRelative=0x7f080185;
  public static final int parent_matrix=0x7f080186;
  public static final int path=0x7f080187;
  public static final int pathRelative=0x7f080188;
  public static final int percent=0x7f080189;
  public static final int pin=0x7f08018a;
  public static final int player_item=0x7f08018b;
  public static final int position=0x7f08018c;
  public static final int postLayout=0x7f08018d;
  public static final int progressBar=0x7f08018e;
  public static final int progressBar1=0x7f08018f;
  public static final int progress_bar=0x7f080190;
  public static final int progress_circular=0x7f080191;
  public static final int progress_horizontal=0x7f080192;
  public static final int quiz_ad=0x7f080193;
  public static final int quiz_back=0x7f080194;
  public static final int quiz_layout=0x7f080195;
  public static final int quiz_pager=0x7f080196;
  public static final int radio=0x7f080197;
  public static final int ratio=0x7f080198;
  public static final int recommend_item=0x7f080199;
  public static final int rectangle_icon=0x7f08019a;
  public static final int rectangles=0x7f08019b;
  public static final int reverseSawtooth=0x7f08019c;
  public static final int reward_layout=0x7f08019d;
  public static final int right=0x7f08019e;
  public static final int right_icon=0x7f08019f;
  public static final int right_side=0x7f0801a0;
  public static final int round=0x7f0801a1;
  public static final int round_progress=0x7f0801a2;
  public static final int save_image_matrix=0x7f0801a3;
  public static final int save_non_transition_alpha=0x7f0801a4;
  public static final int save_scale_type=0x7f0801a5;
  public static final int sawtooth=0x7f0801a6;
  public static final int screen=0x7f0801a7;
  public static final int scroll=0x7f0801a8;
  public static final int scrollIndicatorDown=0x7f0801a9;
  public static final int scrollIndicatorUp=0x7f0801aa;
  public static final int scrollView=0x7f0801ab;
  public static final int scrollable=0x7f0801ac;
  public static final int search_badge=0x7f0801ad;
  public static final int search_bar=0x7f0801ae;
  public static final int search_button=0x7f0801af;
  public static final int search_close_btn=0x7f0801b0;
  public static final int search_edit_frame=0x7f0801b1;
  public static final int search_go_btn=0x7f0801b2;
  public static final int search_mag_icon=0x7f0801b3;
  public static final int search_plate=0x7f0801b4;
  public static final int search_src_text=0x7f0801b5;
  public static final int search_voice_btn=0x7f0801b6;
  public static final int select_dialog_listview=0x7f0801b7;
  public static final int selected=0x7f0801b8;
  public static final int shortcut=0x7f0801b9;
  public static final int showCustom=0x7f0801ba;
  public static final int showHome=0x7f0801bb;
  public static final int showTitle=0x7f0801bc;
  public static final int show_ad_layout=0x7f0801bd;
  public static final int sin=0x7f0801be;
  public static final int small=0x7f0801bf;
  public static final int smallLabel=0x7f0801c0;
  public static final int snackbar_action=0x7f0801c1;
  public static final int snackbar_text=0x7f0801c2;
  public static final int snap=0x7f0801c3;
  public static final int snapMargins=0x7f0801c4;
  public static final int spacer=0x7f0801c5;
  public static final int spline=0x7f0801c6;
  public static final int split_action_bar=0x7f0801c7;
  public static final int spread=0x7f0801c8;
  public static final int spread_inside=0x7f0801c9;
  public static final int square=0x7f0801ca;
  public static final int src_atop=0x7f0801cb;
  public static final int src_in=0x7f0801cc;
  public static final int src_over=0x7f0801cd;
  public static final int standard=0x7f0801ce;
  public static final int start=0x7f0801cf;
  public static final int startHorizontal=0x7f0801d0;
  public static final int startVertical=0x7f0801d1;
  public static final int staticLayout=0x7f0801d2;
  public static final int staticPostLayout=0x7f0801d3;
  public static final int status_bar_latest_event_content=0x7f0801d4;
  public static final int stop=0x7f0801d5;
  public static final int stretch=0x7f0801d6;
  public static final int submenuarrow=0x7f0801d7;
  public static final int submit_area=0x7f0801d8;
  public static final int surface_container=0x7f0801d9;
  public static final int tabMode=0x7f0801da;
  public static final int tag_transition_group=0x7f0801db;
  public static final int tag_unhandled_key_event_manager=0x7f0801dc;
  public static final int tag_unhandled_key_listeners=0x7f0801dd;
  /**
   * text at 0x1de and text2 at 0x1df follow the same sorted order as every other name. The digit
   * suffix has no effect on the value beyond its position in that sort.
   */
  public static final int text=0x7f0801de;
  public static final int text2=0x7f0801df;
  public static final int textSpacerNoButtons=0x7f0801e0;
  public static final int textSpacerNoTitle=0x7f0801e1;
  public static final int textStart=0x7f0801e2;
  public static final int textView=0x7f0801e3;
  public static final int text_input_password_toggle=0x7f0801e4;
  public static final int textinput_counter=0x7f0801e5;
  public static final int textinput_error=0x7f0801e6;
  public static final int textinput_helper_text=0x7f0801e7;
  public static final int thumb=0x7f0801e8;
  public static final int time=0x7f0801e9;
  public static final int tip_des=0x7f0801ea;
  public static final int tip_title=0x7f0801eb;
  public static final int tips_layout=0x7f0801ec;
  public static final int title=0x7f0801ed;
  public static final int titleDividerNoCustom=0x7f0801ee;
  public static final int title_template=0x7f0801ef;
  public static final int toast_info=0x7f0801f0;
  public static final int today_coin=0x7f0801f1;
  public static final int today_coin_des=0x7f0801f2;
  public static final int today_views=0x7f0801f3;
  public static final int today_views_des=0x7f0801f4;
  public static final int toggle=0x7f0801f5;
  public static final int toolbar_share=0x7f0801f6;
  public static final int top=0x7f0801f7;
  public static final int topPanel=0x7f0801f8;
  public static final int total=0x7f0801f9;
  public static final int touch_outside=0x7f0801fa;
  public static final int transitionToEnd=0x7f0801fb;
  public static final int transitionToStart=0x7f0801fc;
  public static final int transition_current_scene=0x7f0801fd;
  public static final int transition_layout_save=0x7f0801fe;
  public static final int transition_position=0x7f0801ff;
  public static final int transition_scene_layoutid_cache=0x7f080200;
  public static final int transition_transform=0x7f080201;
  public static final int triangle=0x7f080202;
  public static final int tv_brightness=0x7f080203;
  public static final int tv_current=0x7f080204;
  public static final int tv_custom_content=0x7f080205;
  public static final int tv_custom_time=0x7f080206;
  public static final int tv_custom_title=0x7f080207;
  public static final int tv_duration=0x7f080208;
  public static final int tv_volume=0x7f080209;
  public static final int uniform=0x7f08020a;
  public static final int unknown=0x7f08020b;
  public static final int unlabeled=0x7f08020c;
  public static final int up=0x7f08020d;
  public static final int useLogo=0x7f08020e;
  public static final int user_coin=0x7f08020f;
  public static final int user_coin_fresh=0x7f080210;
  public static final int user_image=0x7f080211;
  public static final int video_ad_container=0x7f080212;
  public static final int video_ad_layout=0x7f080213;
  public static final int video_ad_play=0x7f080214;
  public static final int video_current_time=0x7f080215;
  public static final int video_end_layout=0x7f080216;
  public static final int video_item=0x7f080217;
  public static final int video_quality_wrapper_area=0x7f080218;
  public static final int video_replay=0x7f080219;
  public static final int video_share_fb=0x7f08021a;
  public static final int video_share_ins=0x7f08021b;
  public static final int video_share_messenger=0x7f08021c;
  public static final int video_share_more=0x7f08021d;
  public static final int video_share_whatsapp=0x7f08021e;
  public static final int view_offset_helper=0x7f08021f;
  public static final int view_result=0x7f080220;
  public static final int visible=0x7f080221;
  public static final int volume_image_tip=0x7f080222;
  public static final int volume_progressbar=0x7f080223;
  public static final int web_view=0x7f080224;
  public static final int wide=0x7f080225;
  public static final int withText=0x7f080226;
  public static final int wrap=0x7f080227;
  /**
   * This is the last entry. Its index is 0x228, which is 552 in decimal. Counting index 0 through
   * 552 gives 553 constants in total. Any new name that sorts after this one takes index 0x229. A
   * new name that sorts earlier pushes this one up by one instead.
   */
  public static final int wrap_content=0x7f080228;
  /**
   * The constructor is private and never called from inside the class, so no instance of this
   * holder can exist. The class is used only through its static fields.
   */
  private R$id() {}
}
