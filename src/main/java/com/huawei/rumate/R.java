package com.huawei.rumate;

// Generated resource identifiers: styleable attribute arrays and their indices, and the xml,
// style and string resources.
public final class R {
	/**
	 * R.java中的xml标签
	 */
	public static final class xml {
		public static final int appinfo = 0x7f050000;
		public static final int national_code = 0x7f050001;
		public static final int usesdk_packagename = 0x7f050002;
	}
	public static final class style {
		public static final int CS_linkTextStyle = 0x7f0b0000;
		public static final int CS_HoloButtonStyle = 0x7f0b0001;
		public static final int CS_EmoutionUI2_EditTextStyle = 0x7f0b0002;
		public static final int CS_Quick_register_Style = 0x7f0b0003;
		public static final int CS_Spinner_Style = 0x7f0b0004;
		public static final int AppBaseTheme = 0x7f0b0005;
		/** 
        Theme applied to the application as a whole.
    */
		public static final int AppTheme = 0x7f0b0006;
		public static final int ButtonStyle = 0x7f0b0007;
		public static final int MyDialog = 0x7f0b0008;
		public static final int SettingLayout = 0x7f0b0009;
		public static final int SettingSubTitle = 0x7f0b000a;
		public static final int SettingsFont = 0x7f0b000b;
		public static final int SettingsFontHint = 0x7f0b000c;
		public static final int ParentControlBottom = 0x7f0b000d;
		public static final int AlertDialogTheme = 0x7f0b000e;
		public static final int DialogWindowTitle = 0x7f0b000f;
		public static final int CustomDialogAnim = 0x7f0b0010;
		public static final int HostDeviceRateFont = 0x7f0b0011;
		public static final int SwipeBackLayout = 0x7f0b0012;
		public static final int CustomCheckboxTheme = 0x7f0b0013;
		public static final int NotBackgroudDialogTheme = 0x7f0b0014;
		public static final int FeedbackInputTextStyle = 0x7f0b0015;
		public static final int tipstext = 0x7f0b0016;
		public static final int white_12sp_65alpha = 0x7f0b0017;
		public static final int black_13sp_80alpha = 0x7f0b0018;
		public static final int black_14sp_40alpha = 0x7f0b0019;
		public static final int black_14sp_65alpha = 0x7f0b001a;
		public static final int black_14sp_85alpha = 0x7f0b001b;
		public static final int red_14sp_96alpha = 0x7f0b001c;
		public static final int white_14sp_65alpha = 0x7f0b001d;
		public static final int white_14sp_85alpha = 0x7f0b001e;
		public static final int black_16sp_30alpha = 0x7f0b001f;
		public static final int black_16sp_65alpha = 0x7f0b0020;
		public static final int black_16sp_85alpha = 0x7f0b0021;
		public static final int black_18sp_30alpha = 0x7f0b0022;
		public static final int black_18sp_65alpha = 0x7f0b0023;
		public static final int black_18sp_85alpha = 0x7f0b0024;
		public static final int white_18sp_30alpha = 0x7f0b0025;
		public static final int white_18sp_50alpha = 0x7f0b0026;
		public static final int white_18sp_80alpha = 0x7f0b0027;
		public static final int white_18sp_85alpha = 0x7f0b0028;
		public static final int white_18sp_100alpha = 0x7f0b0029;
		public static final int white_20sp_100alpha = 0x7f0b002a;
		public static final int plugin_guide_custom_checkbox_theme = 0x7f0b002b;
		/** 进度条样式 */
		public static final int ProgressBar_Custom = 0x7f0b002c;
	}
	public static final class string {
		/** "加入用户体验改进计划"中使用 */
		public static final int IDS_plugin_guide_participate_hint = 0x7f0a0320;
		public static final int IDS_plugin_about_improve_user_message = 0x7f0a0322;
		public static final int IDS_plugin_about_improve_participate_hint = 0x7f0a0324;
		public static final int IDS_plugin_about_improve_policy_link = 0x7f0a0323;
		public static final int about_experience = 0x7f0a0321;
		public static final int CS_app_name = 0x7f0a0063;
		public static final int CS_deny = 0x7f0a0062;
		public static final int CS_allow = 0x7f0a0061;
		public static final int CS_hwid_terms_and_policy = 0x7f0a0096;
		public static final int CS_hwid_terms = 0x7f0a0094;
		public static final int CS_hwid_policy = 0x7f0a0095;
		public static final int CS_hwid_policyConfirm = 0x7f0a0093;
		public static final int CS_base_info_nickname = 0x7f0a0091;
		public static final int CS_hwid_hint = 0x7f0a006c;
		public static final int CS_access_hwid_lable = 0x7f0a0092;
		public static final int CS_quickregister_login = 0x7f0a0074;
		public static final int CS_quickregister_content1 = 0x7f0a0075;
		public static final int CS_quickregister_content2 = 0x7f0a0076;
		public static final int CS_quickregister_regsucc = 0x7f0a0078;
		public static final int CS_quickregister_hwid = 0x7f0a0079;
		public static final int CS_quickregister_initpswd = 0x7f0a007a;
		public static final int CS_quickregister_usenow = 0x7f0a007b;
		public static final int CS_quickregister_login_intro = 0x7f0a0077;
		public static final int CS_quick_login = 0x7f0a007c;
		public static final int CS_quick_registration = 0x7f0a007d;
		public static final int CS_security_email = 0x7f0a0080;
		public static final int CS_security_phone = 0x7f0a007f;
		public static final int CS_security_email_error = 0x7f0a0073;
		public static final int CS_security_phone_error = 0x7f0a0072;
		public static final int CS_base_info_setting = 0x7f0a0088;
		public static final int CS_password_input_hint = 0x7f0a0083;
		public static final int CS_check_password_title = 0x7f0a0084;
		public static final int CS_check_password_hint = 0x7f0a0086;
		public static final int CS_input_password_title = 0x7f0a0087;
		public static final int CS_input_password = 0x7f0a0000;
		public static final int CS_reset_pwd_email = 0x7f0a0085;
		public static final int CS_input_password_is_different = 0x7f0a0010;
		public static final int CS_enter_verification_code = 0x7f0a008a;
		public static final int CS_sim_card_unavailable = 0x7f0a0089;
		public static final int CS_send_verification_error = 0x7f0a008b;
		public static final int CS_choose_another = 0x7f0a008c;
		public static final int CS_register_text = 0x7f0a008d;
		public static final int CS_forget_password = 0x7f0a0003;
		public static final int CS_display_password = 0x7f0a0001;
		public static final int CS_log_in = 0x7f0a0002;
		public static final int CS_username_error = 0x7f0a0005;
		public static final int CS_register_now = 0x7f0a0004;
		public static final int CS_login_username_error = 0x7f0a0006;
		public static final int CS_username_short = 0x7f0a0007;
		public static final int CS_username_not_exist = 0x7f0a0008;
		public static final int CS_account_change = 0x7f0a008e;
		public static final int CS_password_input_invalid = 0x7f0a0009;
		public static final int CS_password_incorrect = 0x7f0a000a;
		public static final int CS_menu_network_setting = 0x7f0a000b;
		public static final int CS_logining_message = 0x7f0a000c;
		public static final int CS_registering_message = 0x7f0a0013;
		public static final int CS_submit = 0x7f0a0012;
		public static final int CS_confirm_password = 0x7f0a000e;
		public static final int CS_username_already_exist = 0x7f0a0011;
		public static final int CS_password_too_short = 0x7f0a000f;
		public static final int CS_bind_devices_excess = 0x7f0a000d;
		public static final int CS_old_pwd = 0x7f0a0022;
		public static final int CS_old_pwd_hint = 0x7f0a0023;
		public static final int CS_new_pwd = 0x7f0a0024;
		public static final int CS_new_pwd_hint = 0x7f0a0025;
		public static final int CS_confirm_pwd_hint = 0x7f0a0026;
		public static final int CS_new_pwd_invalid = 0x7f0a0027;
		public static final int CS_modify_pwd = 0x7f0a0029;
		public static final int CS_error_old_pwd_message = 0x7f0a0028;
		public static final int CS_modify_pwd_succ = 0x7f0a002a;
		public static final int CS_error_login_pwd_message = 0x7f0a002c;
		public static final int CS_verify_waiting_progress_message = 0x7f0a002b;
		public static final int CS_sending_email_waiting_message = 0x7f0a002d;
		public static final int CS_prompt_dialog_title = 0x7f0a002e;
		public static final int CS_email_address_error = 0x7f0a0015;
		public static final int CS_input_email = 0x7f0a0014;
		public static final int CS_next = 0x7f0a0017;
		public static final int CS_waiting_progress_message = 0x7f0a0018;
		public static final int CS_reset_pwd_label = 0x7f0a001a;
		public static final int CS_reset_pwd_succ_message = 0x7f0a001b;
		public static final int CS_edit_name_text = 0x7f0a001c;
		public static final int CS_edit_devicename_text = 0x7f0a001d;
		public static final int CS_choose_hint_message = 0x7f0a001e;
		public static final int CS_base_info_device_name = 0x7f0a001f;
		public static final int CS_modify_pwd_title = 0x7f0a0021;
		public static final int CS_save_button = 0x7f0a0020;
		public static final int CS_devicename_null = 0x7f0a00b5;
		public static final int CS_saving = 0x7f0a0036;
		public static final int CS_area_not_support_service = 0x7f0a0035;
		public static final int CS_cant_bind = 0x7f0a0050;
		public static final int CS_no_network_title = 0x7f0a0033;
		public static final int CS_no_network_content = 0x7f0a0034;
		public static final int CS_network_connect_error = 0x7f0a0038;
		public static final int CS_notification = 0x7f0a0039;
		public static final int CS_retry = 0x7f0a0032;
		public static final int CS_server_unavailable_title = 0x7f0a0030;
		public static final int CS_server_unavailable_message = 0x7f0a0031;
		public static final int CS_overload_message = 0x7f0a002f;
		public static final int CS_error_username_unlogin_message = 0x7f0a00af;
		public static final int CS_input_exist_invalid_blank = 0x7f0a0016;
		public static final int CS_select_country_title = 0x7f0a0046;
		public static final int CS_email_reset_pwd_submit = 0x7f0a0044;
		public static final int CS_email_reset_pwd_message = 0x7f0a0045;
		public static final int CS_findpwdbyphonenumbertitle = 0x7f0a003c;
		public static final int CS_findpwdbyemail = 0x7f0a003d;
		public static final int CS_passward = 0x7f0a0041;
		public static final int CS_phone_number = 0x7f0a0040;
		public static final int CS_country_or_region = 0x7f0a003f;
		public static final int CS_verification_send = 0x7f0a0052;
		public static final int CS_verification_code = 0x7f0a0042;
		public static final int CS_input_right_verifycode = 0x7f0a0051;
		public static final int CS_verification_requesting = 0x7f0a009f;
		public static final int CS_skip_information = 0x7f0a009d;
		public static final int CS_skip = 0x7f0a009e;
		public static final int CS_email_verified = 0x7f0a0047;
		public static final int CS_phonenumber_verified = 0x7f0a0048;
		public static final int CS_verifycode_content = 0x7f0a004b;
		public static final int CS_email_adress = 0x7f0a0049;
		public static final int CS_phonenumber_adress = 0x7f0a004a;
		public static final int CS_email_already_verified = 0x7f0a0019;
		public static final int CS_verified = 0x7f0a004c;
		public static final int CS_not_verified = 0x7f0a004d;
		public static final int CS_email_verifysend_toast = 0x7f0a004e;
		public static final int CS_no_connection = 0x7f0a004f;
		public static final int CS_incorrect_verificode = 0x7f0a0054;
		public static final int CS_enter_phone = 0x7f0a0053;
		public static final int CS_account_exists = 0x7f0a00b6;
		public static final int CS_email_register = 0x7f0a0055;
		public static final int CS_phone_register = 0x7f0a0056;
		public static final int CS_loading = 0x7f0a0057;
		public static final int CS_delete_account = 0x7f0a0058;
		public static final int CS_delete_account_title = 0x7f0a00ab;
		public static final int CS_delete_account_confirm = 0x7f0a00ac;
		public static final int CS_delete_account_ask = 0x7f0a00ad;
		public static final int CS_delete_account_warning = 0x7f0a00ae;
		public static final int CS_logout_account = 0x7f0a00aa;
		public static final int CS_logout_success = 0x7f0a00b0;
		public static final int CS_logout_fail = 0x7f0a00b1;
		public static final int CS_logout_apps = 0x7f0a00b2;
		public static final int CS_nickname_exist = 0x7f0a00b3;
		public static final int CS_nickname_illegal = 0x7f0a00b4;
		public static final int CS_verify_account = 0x7f0a0059;
		public static final int CS_noverify_account_message = 0x7f0a005a;
		public static final int CS_count_down = 0x7f0a005b;
		public static final int CS_check_bind_status_prompt = 0x7f0a005c;
		public static final int CS_phone_register_prompt = 0x7f0a005d;
		public static final int CS_grant_credentials_permission_message_header = 0x7f0a005e;
		public static final int CS_grant_credentials_permission_message_footer = 0x7f0a005f;
		public static final int CS_grant_permissions_header_text = 0x7f0a0060;
		public static final int CS_release_verify_title = 0x7f0a0064;
		public static final int CS_release_verify_title2 = 0x7f0a0065;
		public static final int CS_release_email_notify = 0x7f0a0068;
		public static final int CS_release_phone_notify = 0x7f0a0069;
		public static final int CS_unbind_email = 0x7f0a0066;
		public static final int CS_unbind_phone = 0x7f0a0067;
		public static final int CS_choose_account = 0x7f0a006a;
		public static final int CS_reset_name_hint = 0x7f0a00a6;
		public static final int CS_reset_pwd_step1 = 0x7f0a006b;
		public static final int CS_reset_pwd_email_hint = 0x7f0a006e;
		public static final int CS_reset_pwd_step2 = 0x7f0a006d;
		public static final int CS_bind_reset_phonenumber_verification = 0x7f0a00a1;
		public static final int CS_bind_reset_verify_email = 0x7f0a00a2;
		public static final int CS_huawei_id_hint = 0x7f0a0070;
		public static final int CS_select_phone_number = 0x7f0a00a0;
		public static final int CS_register_success = 0x7f0a0081;
		public static final int CS_welcome_view_msg = 0x7f0a0099;
		public static final int CS_welcome_view_title = 0x7f0a009a;
		public static final int CS_welcome_view_login = 0x7f0a009b;
		public static final int CS_welcome_view_register = 0x7f0a009c;
		public static final int CS_need_verification = 0x7f0a00a3;
		public static final int CS_retrieve_password = 0x7f0a00a4;
		public static final int CS_register_reset_phone_number = 0x7f0a00a5;
		public static final int CS_retrieve = 0x7f0a0043;
		public static final int CS_password_at_least = 0x7f0a00a7;
		public static final int CS_set_password = 0x7f0a00a8;
		public static final int CS_open_cloud_service = 0x7f0a00a9;
		public static final int CS_register_email = 0x7f0a003a;
		public static final int CS_register_email_hint = 0x7f0a003b;
		public static final int CS_register_via_phone_number = 0x7f0a003e;
		public static final int CS_choose_system_account = 0x7f0a00b8;
		public static final int CS_huawei_pay = 0x7f0a00b7;
		public static final int CS_initial_password = 0x7f0a00bb;
		public static final int CS_enter_right_phonenumber = 0x7f0a00b9;
		public static final int CS_choose_system_account_title = 0x7f0a00ba;
		public static final int CS_server_network_error = 0x7f0a0037;
		public static final int CS_sim_unvailable = 0x7f0a0090;
		public static final int CS_cloud_version = 0x7f0a008f;
		public static final int CS_quest_times_overrun = 0x7f0a0097;
		
		public static final int CS_system_error_tip = 0x7f0a0098;

		public static final int CS_welcome_text = 0x7f0a006f;
		public static final int CS_username_already_login = 0x7f0a007e;
		public static final int CS_security_setting = 0x7f0a0082;
		public static final int CS_no_security_Email_Phone = 0x7f0a0071;

		public static final int about_box_devicename = 0x7f0a0226;
		public static final int about_box_sn = 0x7f0a0227;
		public static final int about_box_version = 0x7f0a0228;
		public static final int about_box_ip = 0x7f0a0229;
		public static final int about_box_dns = 0x7f0a022a;
		public static final int about_box_uptime = 0x7f0a022b;
		public static final int back_to_exit = 0x7f0a022c;

		// 认证信息检验
		public static final int auth_failed = 0x7f0a0210;
		public static final int auth_tip = 0x7f0a0211;
		public static final int auth_tip_error = 0x7f0a0212;
		// 待完成绑定提示信息
		public static final int bind_tips = 0x7f0a02ab;
		public static final int bind_msg = 0x7f0a029a;


		public static final int app_manager_install_apps = 0x7f0a0246;
		public static final int app_manager_hicloud = 0x7f0a0247;
		public static final int app_manager_title = 0x7f0a0245;
		public static final int app_manager_allow = 0x7f0a0260;
		public static final int app_install_fail = 0x7f0a0261;
		public static final int app_title = 0x7f0a0248;
		public static final int app_start = 0x7f0a0249;
		
		public static final int app_update = 0x7f0a024a;
		public static final int app_stop = 0x7f0a024b;
		public static final int app_install = 0x7f0a024c;
		public static final int app_uninstall = 0x7f0a024d;
		public static final int app_uninstall_app = 0x7f0a024e;
		public static final int app_data = 0x7f0a024f;
		public static final int app_cache = 0x7f0a0251;
		public static final int app_clear_data = 0x7f0a0250;
		public static final int app_clear_cache = 0x7f0a0252;
		public static final int app_introduction = 0x7f0a0253;
		public static final int app_clear = 0x7f0a0254;
		public static final int app_install_phoneapp = 0x7f0a0256;
		public static final int app_operate_error = 0x7f0a0258;
		public static final int app_version = 0x7f0a0259;
		public static final int app_developer = 0x7f0a025a;
		public static final int app_description = 0x7f0a025b;
		
		public static final int app_screenshot = 0x7f0a025c;
		public static final int app_stop_sure = 0x7f0a025d;
		public static final int app_uninstall_sure = 0x7f0a025e;
		public static final int app_uninstall_success = 0x7f0a025f;
		public static final int app_status_error = 0x7f0a0257;
		public static final int app_not_install = 0x7f0a0293;
		public static final int app_not_support_remote = 0x7f0a02af;

		
		public static final int about_developer = 0x7f0a0126;
		public static final int about_messagePush = 0x7f0a011d;
		public static final int about_feedback = 0x7f0a011e;
		public static final int about_question = 0x7f0a011f;
		public static final int about_update = 0x7f0a0120;
		public static final int about_privacy = 0x7f0a0121;
		public static final int about_foremu = 0x7f0a0122;
		public static final int about_vmall = 0x7f0a0123;
		public static final int about_mend = 0x7f0a0124;
		public static final int about_more = 0x7f0a0125;
		public static final int about_Service = 0x7f0a0127;
		public static final int about_emal = 0x7f0a0128;
		public static final int about_web = 0x7f0a0129;

		public static final int account_login_error = 0x7f0a029f;		

		public static final int auto_login = 0x7f0a0303;
		public static final int app_name = 0x7f0a00c9;
		public static final int app_full_name = 0x7f0a00ca;
		
		public static final int app_download_address = 0x7f0a02fb;
		
		public static final int account_null = 0x7f0a02b4;
		public static final int account_error = 0x7f0a02b5;
	}
	
	public static final class styleable {
		/**
         * title show
         */
        public static final int[] custom_title = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
            0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
            0x7f010018, 0x7f010019, 0x7f01001a
        };
        
		public static final int[] module_view = {
            0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e
        };
		
		/**
		 * show title index
		 */
        /** 背景 */
        public static final int custom_title_background = 0x00000000;
        /** 默认标题字体颜色 */
        public static final int custom_title_titleColor = 0x00000001;
        /** 默认标题内容 */
        public static final int custom_title_titleText = 0x00000002;
        /** 默认标题字体大小 */
        public static final int custom_title_titleSize = 0x00000003;
        /** 默认回退按钮显示图片 */
        public static final int custom_title_backIcon = 0x00000004;
        /** 默认回退按钮背景 */
        public static final int custom_title_backBackground = 0x00000005;
        /** 默认设备图片背景 */
        public static final int custom_title_deviceBackground = 0x00000006;
        /** 默认菜单按钮显示图片 */
        public static final int custom_title_menuIcon = 0x00000007;
        /** 默认菜单按钮背景 */
        public static final int custom_title_menuBackground = 0x00000008;
        /** 默认第二个菜单按钮 */
        public static final int custom_title_secMenuIcon = 0x00000009;
        /** 默认第二个菜单按钮 */
        public static final int custom_title_secMenuBackground = 0x0000000a;
        /** 回退按钮事件  */
        public static final int custom_title_backMethod = 0x0000000b;
        /** 菜单按钮事件  */
        public static final int custom_title_menuMethod = 0x0000000c;
        /** 第二个菜单按钮事件  */
        public static final int custom_title_secMenuMethod = 0x0000000d;
        /** 回退按钮隐藏  */
        public static final int custom_title_backVisible = 0x0000000e;
        /** 菜单按钮隐藏  */
        public static final int custom_title_menuVisible = 0x0000000f;
        /** 第二个菜单按钮隐藏  */
        public static final int custom_title_secMenuVisible = 0x00000010;
        /**
        * title style
        */
        /** 标题的高度    */
        public static final int custom_title_titleHeight = 0x00000011;
        /** 标题的宽度  */
        public static final int custom_title_titleWidth = 0x00000012;
        /** 回退按钮后左边预留空间  */
        public static final int custom_title_backLeftSpace = 0x00000013;
        /** 菜单按钮前预留空间  */
        public static final int custom_title_menuRightSpace = 0x00000014;
        /** 回退按钮标题  */
        public static final int custom_title_backText = 0x00000015;
        /** 菜单按钮标题  */
        public static final int custom_title_menuText = 0x00000016;
        /** 菜单按钮之间的距离  */
        public static final int custom_title_btnmargin = 0x00000017;
        /** 菜单按钮内边距  */
        public static final int custom_title_btnpading = 0x00000019;
        /** 菜单文字大小  */
        public static final int custom_title_menutextSize = 0x00000018;
        /** 按钮高度  */
        public static final int custom_title_btnHeight = 0x0000001a;
        
        /*
         * module_view
         * */
        public static final int module_view_module_icon 	= 0x00000000;
        public static final int module_view_module_name 	= 0x00000001;
        public static final int module_view_module_bg_color = 0x00000002;
        public static final int module_view_module_installed= 0x00000003;
                
        
        /** 下拉刷新 */
        public static final int[] PullToRefresh = {
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
            0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
            0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a,
            0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e,
            0x7f01002f, 0x7f010030, 0x7f010031
        };
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0x00000000;
        public static final int PullToRefresh_ptrHeaderBackground = 0x00000001;
        public static final int PullToRefresh_ptrHeaderTextColor = 0x00000002;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 0x00000003;
        public static final int PullToRefresh_ptrMode = 0x00000004;
        public static final int PullToRefresh_ptrShowIndicator = 0x00000005;
        public static final int PullToRefresh_ptrDrawable = 0x00000006;
        public static final int PullToRefresh_ptrDrawableStart = 0x00000007;
        public static final int PullToRefresh_ptrDrawableEnd = 0x00000008;
        public static final int PullToRefresh_ptrOverScroll = 0x00000009;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 0x0000000a;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 0x0000000b;
        public static final int PullToRefresh_ptrAnimationStyle = 0x0000000c;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 0x0000000d;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 0x0000000e;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 0x0000000f;
        public static final int PullToRefresh_ptrAdapterViewBackground = 0x00000010;
        public static final int PullToRefresh_ptrDrawableTop = 0x00000011;
        public static final int PullToRefresh_ptrDrawableBottom = 0x00000012;
        
        
    
		public static final int[] SwipeBackLayout = {
			0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036
		};
		public static final int SwipeBackLayout_edge_size = 0;
		public static final int SwipeBackLayout_edge_flag = 1;
		public static final int SwipeBackLayout_shadow_left = 2;
		public static final int SwipeBackLayout_shadow_right = 3;
		public static final int SwipeBackLayout_shadow_bottom = 4;
		public static final int[] SwipeListView = {
			0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b,
			0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f,
			0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043
		};
		public static final int SwipeListView_swipeOpenOnLongPress = 0x00000000;
		public static final int SwipeListView_swipeAnimationTime = 0x00000001;
		public static final int SwipeListView_swipeOffsetLeft = 0x00000002;
		public static final int SwipeListView_swipeOffsetRight = 0x00000003;
		public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 0x00000004;
		public static final int SwipeListView_swipeFrontView = 0x00000005;
		public static final int SwipeListView_swipeBackView = 0x00000006;
		public static final int SwipeListView_swipeMode = 0x00000007;
		public static final int SwipeListView_swipeActionLeft = 0x00000008;
		public static final int SwipeListView_swipeActionRight = 0x00000009;
		public static final int SwipeListView_swipeDrawableChecked = 0x0000000a;
		public static final int SwipeListView_swipeDrawableUnchecked = 0x0000000b;
		/** 自定义圆形进度条控件的样式 */
		public static final int[] RoundProgressBar = {
			0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047,
			0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b
		};
		public static final int RoundProgressBar_roundColor = 0;
		public static final int RoundProgressBar_roundProgressColor = 1;
		public static final int RoundProgressBar_roundWidth = 2;
		public static final int RoundProgressBar_textColor = 3;
		public static final int RoundProgressBar_textSize = 4;
		public static final int RoundProgressBar_max = 5;
		public static final int RoundProgressBar_textIsDisplayable = 6;
		public static final int RoundProgressBar_style = 7;
		// scanview
		public static final int[] Scanview = {0x7f01004c, 0x7f01004d, 0x7f01004e,
				0x7f01004f, 0x7f010050, 0x7f010051 };
		public static final int Scanview_backgroudpic = 0;
		public static final int Scanview_scanpic = 1;
		public static final int Scanview_begin = 2;
		public static final int Scanview_numbSize = 3;
		public static final int Scanview_samllnumbSize = 4;
		public static final int Scanview_finish = 5;
		//	rateview 
		public static final int[] Rateview = {0x7f010052, 0x7f010053,0x7f010054
				};
		public static final int Rateview_rateSp = 0;
		public static final int Rateview_unitSp = 1;
		public static final int Rateview_circleRadius = 2;
	}
}
