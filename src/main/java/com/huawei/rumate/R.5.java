package com.huawei.rumate;

// This file is an excerpt of the R class. It holds the nested resource classes
// dimen, color, attr, array and anim, with their resource identifier constants.
public final class R {

	public static final class color {
		public static final int transparent=0x7f080000;
		public static final int black		=0x7f080001;
		public static final int black_10alpha		=0x7f080002;
		public static final int black_15alpha		=0x7f080003;
		public static final int black_30alpha		=0x7f080004;
		public static final int black_40alpha		=0x7f080005;
		public static final int black_50alpha		=0x7f080006;
		public static final int black_65alpha		=0x7f080007;
		public static final int black_85alpha		=0x7f080008;
		public static final int white       =0x7f08000a;
		public static final int white_10alpha		=0x7f08000b;
		public static final int white_20alpha		=0x7f08000c;
		public static final int white_30alpha		=0x7f08000d;
		public static final int white_50alpha		=0x7f08000e;
		public static final int white_65alpha		=0x7f080009;
		public static final int white_70alpha		=0x7f08000f;
		public static final int white_85alpha		=0x7f080010;
		public static final int normal_backgroud	=0x7f080011;
		public static final int exit_normal			=0x7f080012;
		public static final int dialog_topline_color	=0x7f080014;
		public static final int list_devier			=0x7f080013;
		public static final int menu_bg				=0x7f080015;
		public static final int module_text_color		=0x7f080016;
		public static final int parent_item_delete_bg		=0x7f080017;
		public static final int parent_ctrl_btm_bg			=0x7f080018;
		public static final int parent_ctrl_time_pri_txt_color_1			=0x7f080019;
		public static final int parent_ctrl_time_pri_txt_color_2			=0x7f08001a;
		public static final int parent_ctrl_time_sec_txt_color		=0x7f08001b;
		public static final int parent_ctrl_model_time_txt_sel			=0x7f08001c;
		public static final int feedback_bg_color		=0x7f08001d;
		public static final int push_message_unread_txt_color		=0x7f08001e;
		public static final int host_device_num_txt_color		=0x7f08001f;
		public static final int crusor_circle_normal		=0x7f080020;
		public static final int circle_worning		=0x7f080021;
		public static final int rate_pro_color		=0x7f080022;
		public static final int home_device_num_txt		=0x7f080023;
		public static final int wlan_conn_name_txt		=0x7f080024;
		public static final int black_line		=0x7f080025;
		public static final int guide_hilink_text_1		=0x7f080026;
		public static final int CS_cloud_service_intro_color		=0x7f080027;
		public static final int CS_security_question_color		=0x7f080028;
		public static final int CS_security_setting_text_color		=0x7f080029;
		public static final int CS_basic_setting_title_color		=0x7f08002a;
		public static final int CS_link_color		=0x7f08002b;
		public static final int CS_highlight_color		=0x7f08002c;
		public static final int CS_white		=0x7f08002d;
		public static final int CS_black		=0x7f08002e;
		public static final int CS_answer_encrypt_color		=0x7f08002f;
		public static final int CS_blue		=0x7f080030;
		public static final int CS_skyblue		=0x7f080031;
		public static final int CS_gray		=0x7f080032;
		public static final int CS_perms_dangerous_perm_color		=0x7f080034;
		public static final int CS_transparent_background		=0x7f080033;
		public static final int CS_gray_light		=0x7f080035;
		public static final int CS_quickregister_title_color		=0x7f080036;
		public static final int CS_divider_color		=0x7f080037;
		public static final int CS_line_color		=0x7f080038;
		public static final int CS_gray_text		=0x7f080039;
		public static final int CS_background		=0x7f08003a;
		public static final int CS_email_phone_not_verify		=0x7f08003c;
		public static final int CS_hint_color		=0x7f08003b;
		public static final int CS_password_and_welcome_color		=0x7f08003d;
		public static final int CS_phone_email_login_verify		=0x7f08003e;
		public static final int CS_welcome_text_color		=0x7f08003f;
		public static final int CS_grant_credentials_permission_text_color		=0x7f080040;
		public static final int CS_grant_credentials_permission_background_color		=0x7f080041;
		public static final int cs_button_text_color		=0x7f080042;
		public static final int cs_forgetpwd_textview_color		=0x7f080043;
		public static final int cs_textview_color		=0x7f080044;
		public static final int title_btn_tx		=0x7f080045;
	}

	public static final class dimen {
        public static final int                     fourteen_txt                =   0x7f09028f;
        public static final int                     title_text_size             =   0x7f09029a;
        public static final int                     indicator_right_padding     =   0x7f090293;
        public static final int                     settings_margin             =   0x7f090292;
        public static final int                     indicator_corner_radius     =   0x7f090294;
        public static final int                     indicator_internal_padding  =   0x7f090295;
        public static final int                     header_footer_left_right_padding =   0x7f090296;
        public static final int                     header_footer_top_bottom_padding =   0x7f090297;
        public static final int                     title_height                =   0x7f09029d;
        public static final int                     menu_btn_right_space        =   0x7f09029c;
        public static final int                     title_btn_margin            =   0x7f09029e;
        public static final int                     title_btn_pading            =   0x7f09029f;
        public static final int                     title_btn_height            =   0x7f0902a0;
        public static final int                     middle_menu_padding         =   0x7f0902a3;
        public static final int                     middle_menu_height          =   0x7f0902a4;
        public static final int                     middle_menu_module_space    =   0x7f0902a5;
        public static final int                     up_down_text_width          =   0x7f0902a2;
        public static final int                     up_down_txt_padding         =   0x7f0902a6;
        public static final int                     up_down_txt_size            =   0x7f0902a7;
        public static final int                     up_down_rate_txt_size       =   0x7f0902a8;
        public static final int                     up_down_rate_height         =   0x7f0902a9;
        public static final int                     middle_item_height          =   0x7f0902aa;
        public static final int                     middle_item_top_padding     =   0x7f0902ab;
        public static final int                     middle_item_bottom_padding  =   0x7f0902ac;
        public static final int                     middle_item_text_size       =   0x7f0902ad;
        public static final int                     module_not_install_height   =   0x7f0902ae;
        public static final int                     module_not_install_width    =   0x7f0902af;
        public static final int                     module_height               =   0x7f0902b0;
        public static final int                     module_width                =   0x7f0902b1;
        public static final int                     module_not_install_margin_top =   0x7f0902b2;
        public static final int                     module_icon_padding         =   0x7f0902b4;
        public static final int                     module_name_tx_size         =   0x7f0902b3;
        public static final int                     module_install_tx_size      =   0x7f0902b5;
        public static final int                     shadow_width                =   0x7f0902b6;
        public static final int                     slidingmenu_offset          =   0x7f0902b7;
        public static final int                     slidingmenu_titletext       =   0x7f0902b9;
        public static final int                     slidingmenu_titleHeight     =   0x7f0902b8;
        public static final int                     slidingmenu_marginbottom    =   0x7f0902ba;
        public static final int                     slidingmenu_padingside      =   0x7f0902bb;
        public static final int                     slidingmenu_list_height     =   0x7f0902bd;
        public static final int                     slidingmenu_list_device_name =   0x7f0902be;
        public static final int                     slidingmenu_button_between  =   0x7f0902bc;
        public static final int                     slidingmenu_pw_width        =   0x7f0902bf;
        public static final int                     slidingmenu_pw_height       =   0x7f0902c0;
        public static final int                     slidingmenu_pw_pading       =   0x7f0902c1;
        public static final int                     login_right_padding         =   0x7f0902c2;
		public static final int 					line_space					=	0x7f0902c3;
		public static final int inspect_item_height	=0x7f0902c4;
		public static final int inspect_animation_heigh	=0x7f0902c5;
		public static final int inspect_animation_heigh_for_pic	=0x7f0902c6;
		public static final int inspect_animation_width	=0x7f0902c7;
		public static final int inspect_animation_layoutHeight	=0x7f0902c8;
		public static final int inspect_result_layoutHeight	=0x7f0902c9;
		public static final int inspect_button_margintop 	=0x7f0902ca;
		public static final int inspect_button_marginbottom 	=0x7f0902cb;
		public static final int inspect_animation_score_size 	=0x7f0902cc;
		public static final int inspect_animation_scoreunit_size 	=0x7f0902cd;
		public static final int inspect_animation_scoreunit_pading 	=0x7f0902ce;
		public static final int inspect_result_sharebutton_width 	=0x7f0902cf;
		public static final int inspect_result_up_pading 	=0x7f0902d0;
		public static final int inspect_main_textsize 	=0x7f0902d1;
		public static final int inspect_small_textsize 	=0x7f0902d2;
		public static final int inspect_lower_part_margin 	=0x7f0902d3;
		public static final int inspect_score_part_height 	=0x7f0902d4;
		public static final int inspect_score_margin 	=0x7f0902d5;
		public static final int inspect_result_score_size 	=0x7f0902d7;
		public static final int inspect_result_scoreuinit_size 	=0x7f0902d8;
		public static final int inspect_score_sharebutton_margin 	=0x7f0902d6;
		public static final int inspect_all_margin_left 	=0x7f0902d9;
		public static final int inspect_all_margin_right 	=0x7f0902da;
		public static final int inspect_width_for_alige 	=0x7f0902db;
		public static final int inspect_text_margin 	=0x7f0902dc;
		public static final int share_width 	=0x7f0902dd;
		public static final int share_titile_margintop 	=0x7f0902de;
		public static final int share_titile_height 	=0x7f0902df;
		public static final int share_cancel_height 	=0x7f0902e0;
		public static final int share_cancel_marginbottome 	=0x7f0902e1;
		public static final int share_item_marginbottome 	=0x7f0902e2;
		public static final int share_grid_distance_h 	=0x7f0902e3;
		public static final int share_grid_distance_v 	=0x7f0902e4;
		public static final int inspect_button_width 	=0x7f0902e5;
		public static final int inspect_button_padding 	=0x7f0902e6;
		public static final int inspect_optimize_button_padding 	=0x7f0902e7;
		public static final int inspect_animate_padding 	=0x7f0902e8;
		public static final int inspect_share_text_margin 	=0x7f0902e9;
		public static final int host_device_item_height 	=0x7f090309;
		public static final int list_item_height 	=0x7f090306;
		public static final int list_divider_height 	=0x7f090307;
		public static final int list_item_sub_title_height 	=0x7f09030a;
		public static final int list_item_height_1text 	=0x7f09030b;
		public static final int list_item_height_icon_1text 	=0x7f09030c;
		public static final int list_item_height_icon_2text 	=0x7f09030d;
		public static final int list_item_height_icon_3text 	=0x7f09030e;
		public static final int	host_list_item_height		= 0x7f090308;
		public static final int host_list_nullitem_Height             =   0x7f09030f;
        public static final int parent_control_footer_padding             =   0x7f0902ea;
        public static final int parent_control_item_padding             =   0x7f0902eb;
        public static final int parent_control_detail_height             =   0x7f0902ec;
        public static final int parent_control_divider             =   0x7f0902ed;
        public static final int parent_control_title_divider             =   0x7f0902ee;
        public static final int parent_control_title_divider_detail             =   0x7f0902ef;
        public static final int parent_control_normal_padding             =   0x7f0902f0;
        public static final int parent_control_item_txsize             =   0x7f0902f1;
        public static final int parent_control_txtsize_primary             =   0x7f0902f2;
        public static final int parent_control_txtsize_secondary             =   0x7f0902f3;
        public static final int parent_control_detail_margin_bottom             =   0x7f0902f4;
        public static final int parent_control_no_device_margin_top             =   0x7f0902f5;
        public static final int parent_control_no_device_txt_size             =   0x7f0902f6;
        public static final int parent_control_all_delete             =   0x7f0902f7;
        public static final int parent_control_bottom_height             =   0x7f0902f8;
        public static final int parent_control_bottom_txt_size             =   0x7f0902f9;
        public static final int parent_control_detail_img_size             =   0x7f0902fa;
        public static final int parent_control_detail_name_tx_size             =   0x7f0902fb;
        public static final int parent_control_time_list_item_height             =   0x7f0902fc;
        public static final int parent_control_time_list_txt_size_1             =   0x7f0902fd;
        public static final int parent_control_time_list_txt_size_2             =   0x7f0902fe;
        public static final int parent_control_img_text_margin             =   0x7f0902ff;
        public static final int parent_control_model_item_tx_size             =   0x7f090300;
        public static final int parent_control_model_item_tx_size_sel             =   0x7f090301;
        public static final int parent_control_model_sel_hw             =   0x7f090302;
        public static final int parent_control_model_additional_item_space             =   0x7f090303;
        public static final int parent_control_model_label_offset             =   0x7f090304;
        public static final int parent_control_model_padding             =   0x7f090305;
        
		public static final int wlan_conn_internet_set_item_height		= 0x7f0903b7;

		public static final int hard_disk_space_tips_margin_top		= 0x7f090368;
		public static final int hard_disk_space_info_margin_top		= 0x7f090369;
		public static final int hard_disk_format_margin_top		= 0x7f09036a;
		public static final int hard_disk_format_margin_left		= 0x7f09036b;
		public static final int hard_disk_format_margin_right		= 0x7f09036c;
		public static final int hard_disk_format_margin_bottom		= 0x7f09036d;
		
		public static final int guestnetwork_time_size		= 0x7f090376;
		public static final int guestnetwork_time_margintop		= 0x7f090377;


		public static final int push_title_txt		= 0x7f090310;
		public static final int push_message_txt		= 0x7f090311;
		public static final int push_message_time_txt		= 0x7f090312;
		public static final int push_bottom_button_txt		= 0x7f090313;
		public static final int title		= 0x7f090314;
		public static final int push_bottom_height		= 0x7f090316;
		public static final int push_item_height		= 0x7f090315;
		public static final int push_margin_left		= 0x7f090317;
		public static final int push_margin_right		= 0x7f090318;
		public static final int push_line_height		= 0x7f090319;
		public static final int push_time_interval		= 0x7f09031a;
		public static final int push_bottom_interval_164		= 0x7f09031b;
		public static final int push_bottom_interval_76		= 0x7f09031c;
		public static final int push_bottom_interval_56		= 0x7f09031d;
		public static final int push_item_line_left		= 0x7f09031f;
		public static final int push_item_time_left		= 0x7f090320;
		public static final int push_item_top		= 0x7f09031e;
		
		public static final int	host_device_detail_up_height						= 0x7f090335;
		public static final int	host_device_list_imageWidth							= 0x7f090334;
		public static final int	host_device_list_pading								= 0x7f090333;
		public static final int	host_device_list_item_height						= 0x7f090332;
		public static final int	host_device_list_text_padingTop_bottom				= 0x7f090338;
		public static final int	host_device_detail_pic_padingbottom					= 0x7f090337;
		public static final int	host_device_detail_pic_height						= 0x7f090336;
		public static final int	host_device_list_devider_height						= 0x7f090339;
		public static final int	host_device_list_led_margin							= 0x7f09033a;
		public static final int	host_device_list_pading_pic							= 0x7f09033b;
		public static final int	host_device_list_rate_devider						= 0x7f09033c;
		public static final int	feedback_input_padding								= 0x7f09032b;
		public static final int	feedback_input_txt_size								= 0x7f09032d;
		
		public static final int feedback_margin_top						= 0x7f090324;
		public static final int feedback_margin_top_second						= 0x7f090325;
		public static final int feedback_input_height_second						= 0x7f090326;
		
		public static final int home_fragment_updown_tx_size				= 0x7f090330;
		public static final int home_fragment_updown_unit_size				= 0x7f090331;	
		
		public static final int init_image_top_margin	= 0x7f090321;
		public static final int init_txt_top_margin	= 0x7f090322;

		public static final int  setting_subtitle_tx_size	= 0x7f09033d;
		public static final int  setting_item_tx_size	= 0x7f09033e;
		public static final int  setting_margin_left	= 0x7f09033f;
		public static final int  setting_margin_right	= 0x7f090340;
		public static final int  setting_margin_right_led	= 0x7f090341;
		
		
		public static final int  mywifi_tip_height	= 0x7f090342;
		public static final int  mywifi_item_height	= 0x7f090343;
		public static final int  mywifi_item_pw_height	= 0x7f090344;
		public static final int  mywifi_item_pading	= 0x7f090345;
		
		public static final int  start_margintop	= 0x7f090385;
		public static final int  start_appnamemargintop	= 0x7f090386;
		public static final int  start_appnameheight	= 0x7f090387;
		public static final int  onlinedevice_count_marginright	= 0x7f090388;
		
		public static final int login_title_h    = 0x7f090383;
		public static final int  login_remote_account_text_size    = 0x7f090382;
		public static final int  wps_icon_margin_top    = 0x7f090381;
		public static final int  internet_settings_checkbox_margin    = 0x7f090379;
		public static final int  internet_settings_image_margintop    = 0x7f09037a;
		public static final int  internet_settings_text_margintop    = 0x7f09037b;
		public static final int  internet_settings_text_marginside    = 0x7f09037c;
		public static final int  internet_settings_button_margin    = 0x7f09037d;
		public static final int  internet_settings_button_marginbottom    = 0x7f09037e;
		public static final int  internet_settings_retrymargintop    = 0x7f09037f;
		public static final int  internet_settings_retrymarginbottom    = 0x7f090380;
		public static final int  internet_settings_margin    = 0x7f090378;
		public static final int  harddisk_margin_button_top    = 0x7f09038d;
		public static final int  harddisk_margin_button_bottom    = 0x7f09038e;
		public static final int  harddisk_margin_text_margintop    = 0x7f09038f;
		
		public static final int  harddisk_margin_animate_top    = 0x7f090390;
		public static final int  harddisk_margin_text_distance    = 0x7f090391;
		public static final int  harddisk_margin_info_top    = 0x7f090392;
		public static final int  harddisk_margin_format_bottom    = 0x7f090393;
		public static final int  internetseting_fail_line_down_margin    = 0x7f090394;
		public static final int  internetseting_fail_line_down__text_margin    = 0x7f090395;
		
		public static final int  switch_button_margin    = 0x7f090396;
		public static final int  progress_padding_top    = 0x7f09039c;
		public static final int  progress_padding_right    = 0x7f09039b;
		public static final int  guide_bottom_margin    = 0x7f0903a9;

		public static final int  login_text_margin    = 0x7f0903a6;
		public static final int  login_router_name_height    = 0x7f0903a5;
		public static final int  login_text_drawable_pading    = 0x7f0903a7;
		public static final int  login_bottom_height    = 0x7f0903a8;
		
		public static final int thunder_button_margin    = 0x7f090366;
		public static final int thunder_tips_margin_top    = 0x7f090365;
		public static final int thunder_tips_w    = 0x7f090367;

		public static final int  qos_image_layout_height    = 0x7f09038c;
		public static final int  qos_priority_high_height    = 0x7f090389;
		public static final int  qos_priority_medium_height    = 0x7f09038a;
		public static final int  qos_priority_low_height    = 0x7f09038b;

		public static final int  guide_checkbox_margin    = 0x7f0903b8;

		public static final int  home_cpu_mem_outer_radiu    = 0x7f0903ae;

		public static final int  home_cpu_mem_medium_radiu    = 0x7f0903af;

		public static final int  home_cpu_mem_inner_radiu    = 0x7f0903b0;

		public static final int  home_rpm_outer_radiu    = 0x7f0903ab;

		public static final int  home_rpm_inner_radiu    = 0x7f0903ac;

		public static final int  home_rate_margintop    = 0x7f0903aa;

		public static final int  home_rpm_scale_radiu    = 0x7f0903ad;

		public static final int  home_rate_first_radiu    = 0x7f0903b1;

		public static final int  home_rate_second_radiu    = 0x7f0903b2;

		public static final int  home_rate_third_radiu    = 0x7f0903b3;

		public static final int  home_rate_inner_radiu    = 0x7f0903b4;

		public static final int  home_rate_scale_radiu    = 0x7f0903b5;

		public static final int  home_circle_dist    = 0x7f0903b6;

		public static final int  small_tx_size    = 0x7f0903b9;

		public static final int  guide_text_text_distance    = 0x7f09039f;

		public static final int  guide_text_pic_distance    = 0x7f09039e;

		public static final int guide_text_button_distance    = 0x7f0903a0;

		public static final int  internet_linedown_button_marginbottom    = 0x7f0903a1;

		public static final int  internet_linedown_button_margintop    = 0x7f0903a2;

	}

	public static final class array {
		public static final int clockadd_hour_array              =   0x7f060000;
		public static final int clockadd_12hour_array              =   0x7f060001;
		public static final int clockadd_mins_array              =   0x7f060002;
        public static final int time_array              =   0x7f060003;
        public static final int main_module              =   0x7f060004;
        public static final int model_array              =   0x7f060005;
        public static final int CS_country                   =   0x7f060006;
        public static final int CS_national_code                   =     0x7f060007;
		public static final int CS_EmailSuffix                   =     0x7f060008;

    }

	public static final class attr {
		public static final int background=0x7f010000;
		public static final int titleColor=0x7f010001;
		public static final int titleText=0x7f010002;
		public static final int titleSize=0x7f010003;
		public static final int backIcon=0x7f010004;
		public static final int backBackground=0x7f010005;

		public static final int deviceBackground=0x7f010006;

		public static final int menuIcon=0x7f010007;
		public static final int menuBackground=0x7f010008;

		public static final int secMenuIcon=0x7f010009;
		public static final int secMenuBackground=0x7f01000a;

		public static final int backMethod=0x7f01000b;
		public static final int menuMethod=0x7f01000c;
		public static final int secMenuMethod=0x7f01000d;

		public static final int backVisible=0x7f01000e;
		public static final int menuVisible=0x7f01000f;
		public static final int secMenuVisible=0x7f010010;

		public static final int titleHeight=0x7f010011;
		public static final int titleWidth=0x7f010012;

		public static final int backLeftSpace=0x7f010013;
		public static final int menuRightSpace=0x7f010014;
		public static final int backText=0x7f010015;
		public static final int menuText=0x7f010016;
		public static final int btnmargin=0x7f010017;
		public static final int menutextSize=0x7f010018;
		public static final int btnpading=0x7f010019;
		public static final int btnHeight=0x7f01001a;
		public static final int module_icon=0x7f01001b;
		public static final int module_name=0x7f01001c;
		public static final int module_bg_color=0x7f01001d;
		public static final int module_installed=0x7f01001e;
		public static final int ptrRefreshableViewBackground=0x7f01001f;
	    public static final int ptrHeaderBackground=0x7f010020;

	    public static final int ptrHeaderTextColor=0x7f010021;
	    public static final int ptrHeaderSubTextColor=0x7f010022;

	    public static final int ptrMode=0x7f010023;

	    public static final int ptrShowIndicator=0x7f010024;

	    public static final int ptrDrawable=0x7f010025;

	    public static final int ptrDrawableStart=0x7f010026;

	    public static final int ptrDrawableEnd=0x7f010027;

	    public static final int ptrOverScroll=0x7f010028;

	    public static final int ptrHeaderTextAppearance=0x7f010029;

	    public static final int ptrSubHeaderTextAppearance=0x7f01002a;

	    public static final int ptrAnimationStyle=0x7f01002b;

	    public static final int ptrScrollingWhileRefreshingEnabled=0x7f01002c;

	    public static final int ptrListViewExtrasEnabled=0x7f01002d;

	    public static final int ptrRotateDrawableWhilePulling=0x7f01002e;

	    public static final int ptrAdapterViewBackground=0x7f01002f;

	    public static final int ptrDrawableTop=0x7f010030;

	    public static final int ptrDrawableBottom=0x7f010031;

		public static final int edge_size=0x7f010032;

		public static final int edge_flag=0x7f010033;

		public static final int shadow_left=0x7f010034;

		public static final int shadow_right=0x7f010035;
		public static final int shadow_bottom=0x7f010036;

		public static final int SwipeBackLayoutStyle=0x7f010037;

		public static final int swipeOpenOnLongPress=0x7f010038;

		public static final int swipeAnimationTime=0x7f010039;

		public static final int swipeOffsetLeft=0x7f01003a;

		public static final int swipeOffsetRight=0x7f01003b;

		public static final int swipeCloseAllItemsWhenMoveList=0x7f01003c;

		public static final int swipeFrontView=0x7f01003d;

		public static final int swipeBackView=0x7f01003e;

		public static final int swipeMode=0x7f01003f;

		public static final int swipeActionLeft=0x7f010040;

		public static final int swipeActionRight=0x7f010041;

		public static final int swipeDrawableChecked=0x7f010042;

		public static final int swipeDrawableUnchecked=0x7f010043;

		public static final int roundColor = 0x7f010044; // 控件最中心圆圈颜色

		public static final int roundProgressColor = 0x7f010045; // 控件进度变化圆圈颜色

		public static final int roundWidth = 0x7f010046; // 控件圆圈宽度

		public static final int textColor = 0x7f010047; // 控件内部文字颜色

		public static final int textSize = 0x7f010048; // 控件内部文字大小

		public static final int max = 0x7f010049; // 控件最大值

		public static final int textIsDisplayable = 0x7f01004a; // 控件进度值是否在控件内部显示

		public static final int style = 0x7f01004b; // 控件风格

		public static final int backgroudpic = 0x7f01004c;

		public static final int scanpic = 0x7f01004d;

		public static final int begin = 0x7f01004e;

		public static final int finish = 0x7f010051;

		public static final int numbSize = 0x7f01004f;

		public static final int samllnumbSize = 0x7f010050;

		public static final int rateSp = 0x7f010052;

		public static final int unitSp = 0x7f010053;

		public static final int circleRadius = 0x7f010054;
	}

	public static final class anim {
        public static final int                     slide_in_from_bottom        =   0x7f04000b;
        public static final int                     slide_in_from_top           =   0x7f04000c;
        public static final int                     slide_out_to_bottom         =   0x7f04000d;
        public static final int                     slide_out_to_top            =   0x7f04000e;
        public static final int                     in_from_right               =   0x7f040007;
        public static final int                     in_from_left                =   0x7f040006;
        public static final int                     out_to_right                =   0x7f040009;
        public static final int                     out_to_left                 =   0x7f040008;
        public static final int                     add_device_slide_in_from_bottom =   0x7f040000;
        public static final int                     add_device_slide_in_from_top =   0x7f040001;
        public static final int                     add_device_slide_out_to_bottom =   0x7f040002;
        public static final int                     add_device_slide_out_to_top =   0x7f040003;
        public static final int                     dialog_anim_enter           =   0x7f040004;
        public static final int                     dialog_anim_exit            =   0x7f040005;
        public static final int                     scanning                    =   0x7f04000a;
        public static final int                     wps                         =   0x7f04000f;

    }

}
