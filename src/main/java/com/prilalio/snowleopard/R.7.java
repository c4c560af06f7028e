package com.prilalio.snowleopard;

public final class R {

	public static final class string {
		public static final int turn_on = 2131362204;
		public static final int txt_holder = 2131362108;
		public static final int u_need_install_baidumap = 2131362438;
		public static final int umeng_example_home_btn_plus = 2131361892;
		public static final int umeng_socialize_back = 2131361847;
		public static final int umeng_socialize_cancel_btn_str = 2131361895;
		public static final int umeng_socialize_comment = 2131361845;
		public static final int umeng_socialize_comment_detail = 2131361846;
		public static final int umeng_socialize_content_hint = 2131361894;
		public static final int umeng_socialize_friends = 2131361849;
		public static final int umeng_socialize_img_des = 2131361897;
		public static final int umeng_socialize_laiwang_default_content = 2131361832;
		public static final int umeng_socialize_login = 2131361860;
		public static final int umeng_socialize_login_qq = 2131361859;
		public static final int umeng_socialize_msg_hor = 2131361855;
		public static final int umeng_socialize_msg_min = 2131361854;
		public static final int umeng_socialize_msg_sec = 2131361853;
		public static final int umeng_socialize_near_At = 2131361848;
		public static final int umeng_socialize_network_break_alert = 2131361844;
		public static final int umeng_socialize_send = 2131361850;
		public static final int umeng_socialize_send_btn_str = 2131361896;
		public static final int umeng_socialize_share = 2131361898;
		public static final int umeng_socialize_share_content = 2131361858;
		public static final int umeng_socialize_text_add_custom_platform = 2131361891;
		public static final int umeng_socialize_text_authorize = 2131361862;
		public static final int umeng_socialize_text_choose_account = 2131361861;
		public static final int umeng_socialize_text_comment_hint = 2131361866;
		public static final int umeng_socialize_text_douban_key = 2131361888;
		public static final int umeng_socialize_text_friend_list = 2131361867;
		public static final int umeng_socialize_text_laiwang_dynamic_key = 2131361831;
		public static final int umeng_socialize_text_laiwang_key = 2131361830;
		public static final int umeng_socialize_text_loading_message = 2131361882;
		public static final int umeng_socialize_text_login_fail = 2131361865;
		public static final int umeng_socialize_text_qq_key = 2131361885;
		public static final int umeng_socialize_text_qq_zone_key = 2131361886;
		public static final int umeng_socialize_text_renren_key = 2131361887;
		public static final int umeng_socialize_text_sina_key = 2131361884;
		public static final int umeng_socialize_text_tencent_key = 2131361883;
		public static final int umeng_socialize_text_tencent_no_connection = 2131361869;
		public static final int umeng_socialize_text_tencent_no_install = 2131361872;
		public static final int umeng_socialize_text_tencent_oauth_login_fail = 2131361870;
		public static final int umeng_socialize_text_tencent_version_no_match = 2131361871;
		public static final int umeng_socialize_text_ucenter = 2131361864;
		public static final int umeng_socialize_text_unauthorize = 2131361863;
		public static final int umeng_socialize_text_visitor = 2131361868;
		public static final int umeng_socialize_text_waitting = 2131361873;
		public static final int umeng_socialize_text_waitting_message = 2131361881;
		public static final int umeng_socialize_text_waitting_qq = 2131361878;
		public static final int umeng_socialize_text_waitting_qzone = 2131361879;
		public static final int umeng_socialize_text_waitting_redirect = 2131361880;
		public static final int umeng_socialize_text_waitting_share = 2131361893;
		public static final int umeng_socialize_text_waitting_weixin = 2131361874;
		public static final int umeng_socialize_text_waitting_weixin_circle = 2131361875;
		public static final int umeng_socialize_text_waitting_yixin = 2131361876;
		public static final int umeng_socialize_text_waitting_yixin_circle = 2131361877;
		public static final int umeng_socialize_text_weixin_circle_key = 2131361890;
		public static final int umeng_socialize_text_weixin_key = 2131361889;
		public static final int umeng_socialize_tip_blacklist = 2131361851;
		public static final int umeng_socialize_tip_loginfailed = 2131361852;
		public static final int umeng_socialize_ucenter_login_title_guide = 2131361856;
		public static final int umeng_socialize_ucenter_login_title_platform = 2131361857;
		public static final int unbind = 2131362553;
		public static final int unbind_1 = 2131361938;
		public static final int unbind_success = 2131362315;
		public static final int unfinished = 2131361997;
		public static final int unknown = 2131362076;
		public static final int unlocking = 2131362470;
		public static final int update_after_secs = 2131362466;
		public static final int updated_at = 2131362643;
		public static final int updated_just_now = 2131362644;
		public static final int uploading_headPhoto = 2131362090;
		public static final int url_link_error = 2131362215;
		public static final int user_center_account = 2131362310;
		public static final int user_center_idcardno = 2131362309;
		public static final int user_center_name = 2131362304;
		public static final int user_city = 2131362308;
		public static final int user_drive_age = 2131362306;
		public static final int user_drive_age_unit = 2131362077;
		public static final int user_gender = 2131362307;
		public static final int user_info_fill = 2131362018;
		public static final int user_nickname = 2131362305;
		public static final int user_register = 2131362032;
		public static final int valid_remaining_days = 2131362254;
		public static final int verify_codedlock_prompt_forget_warning = 2131362676;
		public static final int verify_codedlock_tv_forget = 2131362677;
		public static final int verify_codedlock_tv_prompt_last_warning = 2131362675;
		public static final int verify_codedlock_tv_prompt_retry = 2131362673;
		public static final int verify_codedlock_tv_prompt_retry_times = 2131362674;
		public static final int verify_device_status_loading = 2131362342;
		public static final int verify_imei_loading = 2131362341;
		public static final int vertical_separator = 2131362026;
		public static final int violation_qenalty = 2131362258;
		public static final int violation_qenalty_private_tips = 2131362269;
		public static final int wait_to_download = 2131361996;
		public static final int waiting = 2131362532;
		public static final int whatsapp_content = 2131361906;
		public static final int whatsapp_no_client = 2131361905;
		public static final int whatsapp_no_content = 2131361907;
		public static final int whatsapp_showword = 2131361904;
		public static final int wrong_coordinate = 2131362527;
		public static final int xlistview_header_hint_loading = 2131362545;
		public static final int ynote_content = 2131361910;
		public static final int ynote_no_client = 2131361909;
		public static final int ynote_no_content = 2131361911;
		public static final int ynote_showword = 2131361908;
		public static final int zb_atm = 2131362588;
		public static final int zb_cesuo = 2131362591;
		public static final int zb_collect_failed = 2131362604;
		public static final int zb_collect_success = 2131362603;
		public static final int zb_cs = 2131362586;
		public static final int zb_ctqcz = 2131362595;
		public static final int zb_dyy = 2131362577;
		public static final int zb_fwq = 2131362559;
		public static final int zb_gjz = 2131362593;
		public static final int zb_hcpdsd = 2131362597;
		public static final int zb_hcz = 2131362596;
		public static final int zb_hg = 2131362575;
		public static final int zb_huog = 2131362568;
		public static final int zb_jb = 2131362580;
		public static final int zb_jd = 2131362570;
		public static final int zb_jt = 2131362592;
		public static final int zb_jyz = 2131362557;
		public static final int zb_kdj = 2131362569;
		public static final int zb_kfg = 2131362579;
		public static final int zb_kjjd = 2131362572;
		public static final int zb_ktv = 2131362578;
		public static final int zb_lr = 2131362583;
		public static final int zb_ms = 2131362563;
		public static final int zb_qcfw = 2131362556;
		public static final int zb_qcmrd = 2131362560;
		public static final int zb_qczl = 2131362561;
		public static final int zb_qnls = 2131362573;
		public static final int zb_result_clear = 2131362605;
		public static final int zb_result_dh = 2131362599;
		public static final int zb_result_nosc = 2131362606;
		public static final int zb_result_sc = 2131362600;
		public static final int zb_result_scsb = 2131362602;
		public static final int zb_result_ysc = 2131362601;
		public static final int zb_sc = 2131362582;
		public static final int zb_shfw = 2131362585;
		public static final int zb_ssd = 2131362562;
		public static final int zb_tcc = 2131362558;
		public static final int zb_tingchec = 2131362594;
		public static final int zb_wb = 2131362581;
		public static final int zb_xc = 2131362574;
		public static final int zb_xckc = 2131362565;
		public static final int zb_xic = 2131362567;
		public static final int zb_xjjd = 2131362571;
		public static final int zb_xxyl = 2131362576;
		public static final int zb_xy = 2131362584;
		public static final int zb_yd = 2131362587;
		public static final int zb_yh = 2131362589;
		public static final int zb_yy = 2131362590;
		public static final int zb_zc = 2131362564;
		public static final int zb_zzc = 2131362566;
	}

	public static final class style {
		public static final int AppTheme = 2131492886;
		public static final int AppTheme_Fullscreen = 2131492890;
		public static final int AppTheme_Fullscreen_Zoom = 2131492892;
		public static final int AppTheme_NoAtionBar = 2131492889;
		public static final int CardView = 2131492864;
		public static final int CardView_Dark = 2131492866;
		public static final int CardView_Light = 2131492865;
		public static final int CodedLockButtonStyle = 2131492910;
		public static final int CodedLockEditTextStyle = 2131492909;
		public static final int CodedLockTextButtonStyle = 2131492911;
		public static final int CustomLoadingProgress = 2131492914;
		public static final int DialogTheme = 2131492894;
		public static final int Dialog_Fullscreen = 2131492871;
		public static final int LeftDialogAnimButtomUp = 2131492898;
		public static final int LeftDialogStyle = 2131492899;
		public static final int Notitle_Fullscreen = 2131492872;
		public static final int RightDialogAnimBottomUp = 2131492900;
		public static final int RightDialogStyle = 2131492901;
		public static final int Theme_AppearBottomTheme = 2131492913;
		public static final int Theme_UMDefault = 2131492882;
		public static final int Theme_UMDialog = 2131492881;
		public static final int Anim_Zoom = 2131492891;
		public static final int Animation_Activity_Bottom = 2131492912;
		public static final int WindowAnimation = 2131492887;
		public static final int WindowAnimation_Translucent = 2131492888;
		public static final int dialogUpdateTheme = 2131492895;
		public static final int dialogWindowAnim = 2131492896;
		public static final int drop_down_list_footer_font_style = 2131492907;
		public static final int drop_down_list_footer_progress_bar_style = 2131492904;
		public static final int drop_down_list_header_font_style = 2131492905;
		public static final int drop_down_list_header_progress_bar_style = 2131492903;
		public static final int drop_down_list_header_second_font_style = 2131492906;
		public static final int lan_DialogWindowAnim = 2131492868;
		public static final int loading_dialog = 2131492893;
		public static final int mapPopview_anim = 2131492897;
		public static final int mytime = 2131492908;
		public static final int notitleDialog = 2131492870;
		public static final int scrshot_dlg_style = 2131492867;
		public static final int snapshotDialogWindowAnim = 2131492869;
		public static final int umeng_socialize_action_bar_item_im = 2131492874;
		public static final int umeng_socialize_action_bar_item_tv = 2131492875;
		public static final int umeng_socialize_action_bar_itemlayout = 2131492873;
		public static final int umeng_socialize_dialog_anim_fade = 2131492879;
		public static final int umeng_socialize_dialog_animations = 2131492878;
		public static final int umeng_socialize_divider = 2131492883;
		public static final int umeng_socialize_edit_padding = 2131492885;
		public static final int umeng_socialize_list_item = 2131492884;
		public static final int umeng_socialize_popup_dialog = 2131492877;
		public static final int umeng_socialize_popup_dialog_anim = 2131492876;
		public static final int umeng_socialize_shareboard_animation = 2131492880;
		public static final int zb_btnStyle = 2131492902;
	}

	public static final class styleable {

		public static final int CardView_cardBackgroundColor = 0;

		public static final int CardView_cardCornerRadius = 1;

		public static final int CardView_cardElevation = 2;

		public static final int CardView_cardMaxElevation = 3;

		public static final int CardView_cardPreventCornerOverlap = 5;

		public static final int CardView_cardUseCompatPadding = 4;

		public static final int CardView_contentPadding = 6;

		public static final int CardView_contentPaddingBottom = 10;

		public static final int CardView_contentPaddingLeft = 7;

		public static final int CardView_contentPaddingRight = 8;

		public static final int CardView_contentPaddingTop = 9;

		public static final int CircleImageView_border_color = 1;

		public static final int CircleImageView_border_width = 0;

		public static final int CirclePageIndicator_android_background = 1;

		public static final int CirclePageIndicator_android_orientation = 0;

		public static final int CirclePageIndicator_centered = 2;

		public static final int CirclePageIndicator_fillColor = 3;

		public static final int CirclePageIndicator_pageColor = 4;

		public static final int CirclePageIndicator_radius = 5;

		public static final int CirclePageIndicator_snap = 6;

		public static final int CirclePageIndicator_strokeColor = 7;

		public static final int CirclePageIndicator_strokeWidth = 8;

		public static final int LockPatternView_aspect = 0;

		public static final int MultiDirectionSlidingDrawer_allowSingleTap = 5;

		public static final int MultiDirectionSlidingDrawer_animateOnClick = 6;

		public static final int MultiDirectionSlidingDrawer_bottomOffset = 3;

		public static final int MultiDirectionSlidingDrawer_content = 1;

		public static final int MultiDirectionSlidingDrawer_direction = 2;

		public static final int MultiDirectionSlidingDrawer_handle = 0;

		public static final int MultiDirectionSlidingDrawer_topOffset = 4;

		public static final int PhasedSeekBar_phased_anchor_height = 9;

		public static final int PhasedSeekBar_phased_anchor_width = 8;

		public static final int PhasedSeekBar_phased_base_background = 5;

		public static final int PhasedSeekBar_phased_base_margin_bottom = 4;

		public static final int PhasedSeekBar_phased_base_margin_left = 1;

		public static final int PhasedSeekBar_phased_base_margin_right = 2;

		public static final int PhasedSeekBar_phased_base_margin_top = 3;

		public static final int PhasedSeekBar_phased_draw_on_off = 10;

		public static final int PhasedSeekBar_phased_fix_point = 11;

		public static final int PhasedSeekBar_phased_item_height = 7;

		public static final int PhasedSeekBar_phased_item_width = 6;

		public static final int PhasedSeekBar_phased_mode = 0;

		public static final int PullToRefresh_ptrAdapterViewBackground = 16;

		public static final int PullToRefresh_ptrAnimationStyle = 12;

		public static final int PullToRefresh_ptrDrawable = 6;

		public static final int PullToRefresh_ptrDrawableBottom = 18;

		public static final int PullToRefresh_ptrDrawableEnd = 8;

		public static final int PullToRefresh_ptrDrawableStart = 7;

		public static final int PullToRefresh_ptrDrawableTop = 17;

		public static final int PullToRefresh_ptrHeaderBackground = 1;

		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;

		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;

		public static final int PullToRefresh_ptrHeaderTextColor = 2;

		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;

		public static final int PullToRefresh_ptrMode = 4;

		public static final int PullToRefresh_ptrOverScroll = 9;

		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;

		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;

		public static final int PullToRefresh_ptrShowIndicator = 5;

		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;

		public static final int RippleButton_alphaFactor = 1;

		public static final int RippleButton_hover = 2;

		public static final int RippleButton_rippleColor = 0;

		public static final int SlidingMenu_behindOffset = 3;

		public static final int SlidingMenu_behindScrollScale = 5;

		public static final int SlidingMenu_behindWidth = 4;

		public static final int SlidingMenu_fadeDegree = 11;

		public static final int SlidingMenu_fadeEnabled = 10;

		public static final int SlidingMenu_mode = 0;

		public static final int SlidingMenu_selectorDrawable = 13;

		public static final int SlidingMenu_selectorEnabled = 12;

		public static final int SlidingMenu_shadowDrawable = 8;

		public static final int SlidingMenu_shadowWidth = 9;

		public static final int SlidingMenu_touchModeAbove = 6;

		public static final int SlidingMenu_touchModeBehind = 7;

		public static final int SlidingMenu_viewAbove = 1;

		public static final int SlidingMenu_viewBehind = 2;

		public static final int StickyListHeadersListView_android_cacheColorHint = 13;

		public static final int StickyListHeadersListView_android_choiceMode = 16;

		public static final int StickyListHeadersListView_android_clipToPadding = 8;

		public static final int StickyListHeadersListView_android_divider = 14;

		public static final int StickyListHeadersListView_android_dividerHeight = 15;

		public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;

		public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;

		public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 19;

		public static final int StickyListHeadersListView_android_fastScrollEnabled = 17;

		public static final int StickyListHeadersListView_android_listSelector = 9;

		public static final int StickyListHeadersListView_android_overScrollMode = 18;

		public static final int StickyListHeadersListView_android_padding = 1;

		public static final int StickyListHeadersListView_android_paddingBottom = 5;

		public static final int StickyListHeadersListView_android_paddingLeft = 2;

		public static final int StickyListHeadersListView_android_paddingRight = 4;

		public static final int StickyListHeadersListView_android_paddingTop = 3;

		public static final int StickyListHeadersListView_android_requiresFadingEdge = 20;

		public static final int StickyListHeadersListView_android_scrollbarStyle = 0;

		public static final int StickyListHeadersListView_android_scrollbars = 6;

		public static final int StickyListHeadersListView_android_scrollingCache = 11;

		public static final int StickyListHeadersListView_android_transcriptMode = 12;

		public static final int StickyListHeadersListView_hasStickyHeaders = 21;

		public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 22;

		public static final int TintableImageButton_tintColorStateList = 0;

		public static final int TintableImageButton_tintUpdateDelay = 1;

		public static final int drop_down_list_attr_isAutoLoadOnBottom = 2;

		public static final int drop_down_list_attr_isDropDownStyle = 0;

		public static final int drop_down_list_attr_isOnBottomStyle = 1;

		public static final int[] CardView = {

		2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006,

		2130772007, 2130772008, 2130772009, 2130772010, 2130772011

		};

		public static final int[] CircleImageView = {

		2130772016, 2130772017

		};

		public static final int[] CirclePageIndicator = {

		16842948, 16842964, 2130772018, 2130772019, 2130772020,

		2130772021, 2130772022, 2130772023, 2130772024

		};

		public static final int[] LockPatternView = {

		2130772012

		};

		public static final int[] MultiDirectionSlidingDrawer = {

		2130772042, 2130772043, 2130772044, 2130772045,

		2130772046, 2130772047, 2130772048

		};

		public static final int[] PhasedSeekBar = {

		2130772030, 2130772031, 2130772032, 2130772033, 2130772034,

		2130772035, 2130772036, 2130772037, 2130772038, 2130772039,

		2130772040, 2130772041

		};

		public static final int[] PullToRefresh = {

		2130771982, 2130771983, 2130771984, 2130771985, 2130771986,

		2130771987, 2130771988, 2130771989, 2130771990, 2130771991,

		2130771992, 2130771993, 2130771994, 2130771995, 2130771996,

		2130771997, 2130771998, 2130771999, 2130772000

		};

		public static final int[] RippleButton = {

		2130772013, 2130772014, 2130772015

		};

		public static final int[] SlidingMenu = {

		2130771968, 2130771969, 2130771970, 2130771971, 2130771972,

		2130771973, 2130771974, 2130771975, 2130771976, 2130771977,

		2130771978, 2130771979, 2130771980, 2130771981

		};

		public static final int[] StickyListHeadersListView = {

		16842879, 16842965, 16842966, 16842967, 16842968,

		16842969, 16842974, 16842976, 16842987, 16843003,

		16843004, 16843006, 16843008, 16843009, 16843049,

		16843050, 16843051, 16843302, 16843457, 16843573,

		16843685, 2130772028, 2130772029

		};

		public static final int[] TintableImageButton = {

		2130772026, 2130772027

		};

		public static final int[] drop_down_list_attr = {

		2130772049, 2130772050, 2130772051

		};
	}

	public static final class xml {
		public static final int appkey_cfg = 2131099648;
	}
}
