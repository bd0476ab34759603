package com.huawei.rumate;

/**
 * R文件资源。
 */
public final class R
{

    /**
     * id字段R资源。<br>
     */
    public static final class id
    {

    /**
     * setup_guide id.
     */
    public static final int setup_guide = 2131165214;

    public static final int rumate_version = 2131165204;

    public static final int item_text = 2131165495;
    public static final int item_image = 2131165494;

    public static final int module_layout_top = 2131165488;

    public static final int module_top_one = 2131165489;

    public static final int module_top_two = 2131165490;

    public static final int module_layout_bottom = 2131165491;

    public static final int module_bottom_one = 2131165492;

    public static final int module_bottom_two = 2131165493;

    public static final int home_pager_index_ll = 2131165487;

    public static final int search_layout = 2131165499;

    public static final int module_name = 2131165497;

    public static final int slidingmenu = 2131165498;

    public static final int number_one = 2131165267;
    public static final int number_two = 2131165268;
    public static final int number_three = 2131165269;

    public static final int main_layout = 2131165606;

    public static final int viewpager = 2131165254;
    public static final int flip = 2131165192;

    public static final int inspect_score = 2131165570;

    public static final int login_wait_progress = 2131165602;

    public static final int progress_tx = 2131165603;

    public static final int install_app_list = 2131165579;
    public static final int install_app_icon = 2131165594;
    public static final int install_app_name = 2131165595;
    public static final int install_app_status = 2131165597;
    public static final int install_app_size = 2131165596;

    public static final int top_speed = 2131165478;

    public static final int speed_num = 2131165781;
    public static final int mem_layout = 2131165483;
    public static final int storage_img_layout = 2131165784;
    public static final int storage_waiting_layout = 2131165787;
    public static final int storage_text_layout = 2131165788;
    public static final int speed_start = 2131165782;
    public static final int speed_result = 2131165783;
    public static final int serial_number = 2131165216;
    public static final int online_time = 2131165220;

    public static final int notify_cancle = 2131165651;

    public static final int memory = 2131165484;

    public static final int setup_wifi = 2131165742;

    public static final int setup_about = 2131165760;
    public static final int setup_update = 2131165757;

    public static final int open_cloud_tip = 2131165376;
    public static final int open_cloud = 2131165375;

    public static final int my_select_dialog_listview = 2131165735;

    public static final int myDevice_remount = 2131165633;
    public static final int local_login_need_enter_pw = 2131165637;
    public static final int nodevicetips_remount = 2131165634;
    public static final int listEmptyView_remount = 2131165632;
    public static final int second_linear = 2131165629;

    public static final int market_app_time = 2131165642;
    public static final int market_app_list = 2131165256;

    public static final int progress_layout_r1 = 2131165652;
    public static final int update_done_text = 2131165655;
    public static final int messagelist = 2131165649;
    public static final int my_notifi_icon = 2131165650;

    public static final int mytext = 2131165653;

    public static final int mypro = 2131165654;
    public static final int no_device_layout = 2131165673;
    public static final int on_off = 2131165627;
    public static final int item_time = 2131165701;
    public static final int item_delete = 2131165704;
    public static final int remote_account = 2131165630;

    public static final int listDevice_remount = 2131165636;

    public static final int line = 2131165506;

    public static final int line_down_layout = 2131165382;

    public static final int mode = 2131165676;

    public static final int login = 2131165641;

    public static final int num_layout = 2131165472;

    public static final int line_img = 2131165854;

    public static final int pullUpFromBottom = 2131165190;
    public static final int pull_to_refresh_image = 2131165697;

    public static final int pull_to_refresh_progress = 2131165698;
    public static final int pull_to_refresh_sub_text = 2131165700;
    public static final int pull_to_refresh_text = 2131165699;

    public static final int layout_input_pwd = 2131165387;
    public static final int login_custom_title = 2131165380;

    public static final int feedback_sec_title = 2131165420;

    public static final int feedback_content = 2131165417;

    public static final int tx_num = 2131165418;

    public static final int post_btn = 2131165437;

    public static final int feedback_img1 = 2131165426;
    public static final int feedback_img_space1 = 2131165427;
    public static final int feedback_img2 = 2131165428;
    public static final int feedback_img_space2 = 2131165429;
    public static final int feedback_img3 = 2131165430;
    public static final int feedback_img_space3 = 2131165431;
    public static final int feedback_img4 = 2131165432;
    public static final int feedback_img_space4 = 2131165433;
    public static final int feedback_imgs_layout = 2131165425;
    public static final int feedback_large_image_layout = 2131165438;
    public static final int feedback_img_large = 2131165439;
    public static final int feedback_img_delete = 2131165440;

    public static final int text_item = 2131165449;
    public static final int image_item = 2131165448;

    public static final int layout_list_item = 2131165296;
    public static final int listview_register_reset = 2131165293;

    public static final int user_password = 2131165294;
    public static final int old_pwd_edit = 2131165299;
    public static final int new_pwd_edit = 2131165301;

    public static final int phone_findpwd = 2131165286;

    public static final int mac = 2131165515;

    public static final int input_password = 2131165305;

    public static final int sure = 2131165403;
    public static final int password_edittext = 2131165400;

    public static final int introduce_tv = 2131165322;
    public static final int ok_btn = 2131165323;
    public static final int user_name = 2131165280;
    public static final int findpwd_emial_textview_1 = 2131165282;
    public static final int phone_number = 2131165343;
    public static final int intro_agent_email = 2131165354;

    public static final int intro_agent_phonenumber = 2131165347;
    public static final int intro_agent = 2131165358;
    public static final int jump_email_register = 2131165344;
    public static final int jump_phone_register = 2131165352;
    public static final int register_phone_number_textview = 2131165348;
    public static final int policy_ck = 2131165327;

    public static final int webview = 2131165316;

    public static final int privacy_policy_textview_2 = 2131165318;
    public static final int retry_lay = 2131165317;
    public static final int waiting_lay = 2131165313;

    public static final int policy_view = 2131165345;

    public static final int quick_resetpassword_textview_1 = 2131165338;
    public static final int quick_resetpassword_textview_2 = 2131165339;

    public static final int start_use_btn = 2131165337;
    public static final int quickregister_hwid_tv = 2131165334;
    public static final int quickregister_showpswd_tv = 2131165335;

    public static final int text_layout = 2131165674;

    public static final int password = 2131165463;
    public static final int swipe = 2131165791;

    public static final int rotate = 2131165191;

    public static final int topPanel = 2131165236;

    /**
     * guest id
     */
    public static final int guest_network_onoroff = 2131165453;
    public static final int guest_network_pwonoroff = 2131165459;
    public static final int switchbutton = 2131165460;


    public static final int header = 2131165664;
    public static final int fl_inner = 2131165696;

    public static final int scan = 2131165841;

    public static final int friday = 2131165692;

    public static final int progress = 2131165249;

    public static final int message = 2131165242;

    public static final int privacy_policy_textview_1 = 2131165314;
    public static final int next_btn = 2131165330;
    public static final int guide_checkbox = 2131165476;
    public static final int guide_protocol = 2131165477;

    public static final int pim_settings_textview_1 = 2131165307;
    public static final int pim_settings_textview_5 = 2131165309;
    public static final int reset_pwd_step1_textview_1 = 2131165360;
    public static final int id_txt = 2131165289;
    public static final int icon = 2131165238;

    public static final int img_btn_encrypt_category_wep = 2131165850;
    public static final int img_btn_encrypt_index_wep = 2131165846;


    //wifi
    public static final int wifi_realcontent = 2131165808;
    public static final int wifi_state_rl = 2131165821;
    public static final int wifi_status = 2131165827;
    public static final int wifi_icon_rl = 2131165826;
    public static final int wifi_icon = 2131165828;
    public static final int wifi_mode_rl = 2131165829;
    public static final int wifi_mode_type = 2131165830;
    public static final int wifi_mode_des = 2131165831;
    public static final int wifi5g = 2131165834;
    public static final int pwd_tip = 2131165838;
    public static final int waiting = 2131165832;
    public static final int wifi_next = 2131165839;
    public static final int scaning = 2131165567;
    public static final int resultofall = 2131165572;

    public static final int pwd_line = 2131165853;


    /** qos_chosebutton_id */
    public static final int qos_mode_level_text = 2131165777;
    public static final int qos_mode_img = 2131165778;
    public static final int qos_mode_level_line = 2131165779;
    public static final int qos_mode_label_text = 2131165780;

    public static final int once_heart = 2131165733;

    public static final int update_version_label = 2131165800;
    public static final int update_sv = 2131165798;
    public static final int update_rl = 2131165799;
    public static final int update_version = 2131165801;


    public static final int leftCount = 2131165774;

    public static final int final_failed_layout = 2131165385;
    public static final int findpwd_phone_textview_1 = 2131165285;
    public static final int finish = 2131165272;
    public static final int firewall_statu = 2131165542;
    public static final int firmware_newversion = 2131165758;
    public static final int firmware_statu = 2131165533;
    public static final int firmware_version = 2131165217;
    public static final int format = 2131165790;
    public static final int four = 2131165631;
    public static final int front = 2131165670;
    public static final int game_layout = 2131165715;
    public static final int game_model_layout = 2131165708;
    public static final int go_hilink = 2131165473;
    public static final int guestnet_realcontent = 2131165452;
    public static final int guestnetwork_0 = 2131165470;
    public static final int guestnetwork_1d = 2131165469;
    public static final int guestnetwork_4h = 2131165468;
    public static final int guestnetwork_time_layout = 2131165465;
    public static final int guestnetwork_waiting = 2131165450;
    public static final int guestnetworkswitchbutton = 2131165455;
    public static final int guide_frist_step = 2131165444;
    public static final int guide_second_step = 2131165445;
    public static final int guide_thrid_step = 2131165446;
    public static final int hard_disk_format_info = 2131165789;
    public static final int heart_start = 2131165731;
    public static final int heart_stop = 2131165732;
    public static final int home_fragment_bottom_viewPager = 2131165486;
    public static final int host_custom_title = 2131165522;
    public static final int host_detail_custom_title = 2131165503;
    public static final int host_detail_name = 2131165505;
    public static final int host_detail_pic = 2131165504;
    public static final int host_detail_priority = 2131165518;
    public static final int host_detail_priority_item = 2131165520;
    public static final int host_info_device_name = 2131165524;
    public static final int host_info_device_rate = 2131165526;
    public static final int host_line_below_ip = 2131165513;
    public static final int host_line_below_mac = 2131165517;
    public static final int host_line_below_net = 2131165509;
    public static final int host_line_below_priority = 2131165521;
    public static final int host_offline = 2131165525;
    public static final int host_online = 2131165527;
    public static final int id_country_code = 2131165359;
    public static final int id_image = 2131165297;
    public static final int image = 2131165576;
    public static final int imageView1 = 2131165410;
    public static final int imageView2 = 2131165406;
    public static final int imageView3 = 2131165409;
    public static final int imageView4 = 2131165407;
    public static final int imageView5 = 2131165408;
    public static final int image_line_diagnose = 2131165395;
    public static final int img_btn = 2131165865;
    public static final int inpect_custom_title = 2131165772;
    public static final int inpect_scoreColor = 2131165569;
    public static final int inspect_cache_ok_status = 2131165540;
    public static final int inspect_channal_ok_status = 2131165537;
    public static final int inspect_disk_ok_status = 2131165552;
    public static final int inspect_firewall_ok_status = 2131165543;
    public static final int inspect_firmware_ok_status = 2131165534;
    public static final int inspect_internet_ok_status = 2131165531;
    public static final int inspect_onlinetime_ok_status = 2131165555;
    public static final int inspect_progress = 2131165566;
    public static final int inspect_rate_ok_status = 2131165558;
    public static final int inspect_result_ok_cache = 2131165538;
    public static final int inspect_result_ok_channal = 2131165535;
    public static final int inspect_result_ok_disk = 2131165550;
    public static final int inspect_result_ok_firewall = 2131165541;
    public static final int inspect_result_ok_firmware = 2131165532;
    public static final int inspect_result_ok_internet = 2131165529;
    public static final int inspect_result_ok_onlinetime = 2131165553;
    public static final int inspect_result_ok_rate = 2131165556;
    public static final int inspect_result_ok_routerpw = 2131165547;
    public static final int inspect_result_ok_wifipw = 2131165544;
    public static final int inspect_routerpw_ok_status = 2131165549;
    public static final int inspect_score_unit = 2131165571;
    public static final int inspect_wifipw_ok_status = 2131165546;
    public static final int inspection_description = 2131165574;
    public static final int inspection_result = 2131165575;
    public static final int insperct_cancal = 2131165564;
    public static final int insperct_in_optimize_text = 2131165565;
    public static final int install = 2131165578;
    public static final int intall_txt = 2131165496;
    public static final int internet_layout = 2131165721;
    public static final int internet_model_layout = 2131165710;
    public static final int internet_statu = 2131165530;
    public static final int ip = 2131165511;
    public static final int ipaddress = 2131165512;
    public static final int ipaddress_layout = 2131165510;
    public static final int item_tx = 2131165703;
    public static final int layout_wifi5g = 2131165833;
    public static final int ledSwitch = 2131165750;
    public static final int left = 2131165193;
    public static final int line_belowPw = 2131165461;
    public static final int lv1 = 2131165835;
    public static final int lv2 = 2131165836;
    public static final int lv3 = 2131165837;
    public static final int macaddress = 2131165516;
    public static final int macaddress_layout = 2131165514;
    public static final int manualOnly = 2131165188;
    public static final int market_app_gallery_image = 2131165647;
    public static final int market_app_icon = 2131165257;
    public static final int market_app_name = 2131165258;
    public static final int market_app_size = 2131165260;
    public static final int market_app_version = 2131165259;
    public static final int max_rate_txt = 2131165482;
    public static final int menu_frame = 2131165648;
    public static final int message_delete_bar = 2131165228;
    public static final int message_list = 2131165227;
    public static final int message_list_layout = 2131165225;
    public static final int mode_close_subtitle = 2131165812;
    public static final int mode_close_title = 2131165811;
    public static final int model_list = 2131165666;
    public static final int model_number = 2131165215;
    public static final int modify_password_activity_textview_1 = 2131165298;
    public static final int modify_password_activity_textview_2 = 2131165300;
    public static final int modify_password_activity_textview_3 = 2131165302;
    public static final int monday = 2131165688;
    public static final int netSwitch = 2131165508;
    public static final int net_off = 2131165659;
    public static final int none = 2131165197;
    public static final int off_hour = 2131165683;
    public static final int off_minutes = 2131165684;
    public static final int off_time_txt = 2131165682;
    public static final int offline_state = 2131165657;
    public static final int offlinedevice = 2131165442;
    public static final int offlinedeviceNumber = 2131165443;
    public static final int offlineimageview = 2131165658;
    public static final int onekeyoptimze = 2131165573;
    public static final int online_device = 2131165523;
    public static final int onlinetime = 2131165554;
    public static final int open_cloud_tab = 2131165374;
    public static final int origin = 2131165404;
    public static final int origin2 = 2131165405;
    public static final int other_conn = 2131165860;
    public static final int other_custom_title = 2131165861;
    public static final int out_address = 2131165218;
    public static final int p = 2131165451;
    public static final int p_message = 2131165695;
    public static final int pager = 2131165471;
    public static final int passwordlayout = 2131165462;
    public static final int pcenterPanel = 2131165235;
    public static final int phone_email_list = 2131165356;
    public static final int ppp_namepwd_null_tips = 2131165622;
    public static final int progress_layout = 2131165381;
    public static final int progress_number = 2131165251;
    public static final int progress_percent = 2131165250;
    public static final int pullDownFromTop = 2131165189;
    public static final int pullFromEnd = 2131165186;
    public static final int pullFromStart = 2131165185;
    public static final int pushmessage_all_select = 2131165233;
    public static final int pushmessage_delete = 2131165229;
    public static final int pushmessage_delete_cancel = 2131165231;
    public static final int pushmessage_delete_choose = 2131165230;
    public static final int pushmessage_delete_ok = 2131165232;
    public static final int pwdtip = 2131165454;
    public static final int qos_download_mode = 2131165720;
    public static final int qos_equal_mode = 2131165714;
    public static final int qos_game_mode = 2131165716;
    public static final int qos_internet_mode = 2131165722;
    public static final int qos_video_mode = 2131165718;
    public static final int qosmode_waiting = 2131165705;
    public static final int qr_policy_tv = 2131165328;
    public static final int quick_login_textview_1 = 2131165321;
    public static final int quick_pswd_et = 2131165340;
    public static final int quick_register_confirm_textview_1 = 2131165331;
    public static final int quick_register_confirm_textview_2 = 2131165332;
    public static final int quick_register_confirm_textview_3 = 2131165333;
    public static final int quick_register_textview_1 = 2131165324;
    public static final int quick_register_textview_2 = 2131165325;
    public static final int quick_register_textview_3 = 2131165326;
    public static final int rate_status = 2131165557;
    public static final int refresh_list_header_last_update = 2131165727;
    public static final int refresh_list_header_progressbar = 2131165723;
    public static final int refresh_list_header_pull_down = 2131165724;
    public static final int refresh_list_header_release_up = 2131165725;
    public static final int refresh_list_header_text = 2131165726;
    public static final int remote_control_guide_rl = 2131165728;
    public static final int remote_control_guide_tx = 2131165729;
    public static final int reset_pwd_step1_submit = 2131165362;
    public static final int reset_pwd_type_lostview = 2131165363;
    public static final int resultList = 2131165568;
    public static final int reveal = 2131165198;
    public static final int right = 2131165194;
    public static final int rounterpw_statu = 2131165548;
    public static final int saturday = 2131165693;
    public static final int scorllview = 2131165502;
    public static final int screen = 2131165365;
    public static final int scroll = 2131165605;
    public static final int scrollView = 2131165241;
    public static final int scroll_inner = 2131165740;
    public static final int seletcttime_layout = 2131165467;
    public static final int setNetEnalbe = 2131165507;
    public static final int setting_account_layout = 2131165752;
    public static final int setting_disk_layout = 2131165745;
    public static final int setting_display_layout = 2131165748;
    public static final int setting_net_layout = 2131165741;
    public static final int setting_other_layout = 2131165756;
    public static final int setting_scroll = 2131165739;
    public static final int setup_about_text = 2131165761;
    public static final int setup_account = 2131165753;
    public static final int setup_change_password = 2131165755;
    public static final int setup_disk_manager = 2131165746;
    public static final int setup_exit = 2131165762;
    public static final int setup_exit_text = 2131165763;
    public static final int setup_guest = 2131165743;
    public static final int setup_led = 2131165749;
    public static final int setup_reboot = 2131165764;
    public static final int setup_wps = 2131165744;
    public static final int sharedContent = 2131165773;
    public static final int sharedGrid = 2131165776;
    public static final int showPw = 2131165464;
    public static final int skip_hilink = 2131165474;
    public static final int smalluint = 2131165563;
    public static final int smart_qos_img_layout = 2131165707;
    public static final int smart_qos_text_layout = 2131165712;
    public static final int ssid_layout = 2131165862;
    public static final int start_hour = 2131165680;
    public static final int start_minutes = 2131165681;
    public static final int start_time_txt = 2131165679;
    public static final int status_lable = 2131165795;
    public static final int status_progress = 2131165786;
    public static final int sunday = 2131165687;
    public static final int switching_account = 2131165770;
    public static final int test = 2131165775;
    public static final int test_list = 2131165734;
    public static final int text = 2131165281;
    public static final int textView3 = 2131165585;
    public static final int textView4 = 2131165587;
    public static final int textView6 = 2131165590;
    public static final int textView_forget_password = 2131165288;
    public static final int thunder_button = 2131165793;
    public static final int thunder_cancel = 2131165797;
    public static final int thunder_progressBar = 2131165796;
    public static final int thunder_propress_layout = 2131165794;
    public static final int thunder_tips = 2131165792;
    public static final int thursday = 2131165691;
    public static final int time = 2131165675;
    public static final int time_1d = 2131165737;
    public static final int time_4h = 2131165736;
    public static final int time_circle = 2131165702;
    public static final int time_enable = 2131165677;
    public static final int time_forever = 2131165738;
    public static final int time_line = 2131165226;
    public static final int time_start_set_view = 2131165678;
    public static final int tips_text_view = 2131165364;
    public static final int title_icon = 2131165367;
    public static final int title_logo = 2131165366;
    public static final int title_template = 2131165237;
    public static final int title_text = 2131165368;
    public static final int tuesday = 2131165689;
    public static final int unbind = 2131165771;
    public static final int update_detail_label = 2131165803;
    public static final int update_detail_rl = 2131165802;
    public static final int update_detail_tx1 = 2131165804;
    public static final int update_progress_percent = 2131165806;
    public static final int update_progress_tip = 2131165805;
    public static final int verifycode_edittext = 2131165349;
    public static final int video_layout = 2131165717;
    public static final int video_model_layout = 2131165709;
    public static final int wednesday = 2131165690;
    public static final int welcome_textview_1 = 2131165372;
    public static final int welcome_textview_skip = 2131165379;
    public static final int welcome_textview_value = 2131165373;
    public static final int welcome_view_linearLayout_bottom = 2131165377;
    public static final int welcome_view_linearLayout_top = 2131165371;
    public static final int welcome_view_linearlayout_down = 2131165370;
    public static final int welcome_view_linearlayout_up = 2131165369;
    public static final int wep_encrypt_layout = 2131165867;
    public static final int wep_ency_line = 2131165852;
    public static final int wep_index_line = 2131165848;
    public static final int wifi_list_footer = 2131165859;
    public static final int wifi_mode_1 = 2131165815;
    public static final int wifi_mode_1_layout = 2131165814;
    public static final int wifi_mode_2 = 2131165817;
    public static final int wifi_mode_2_layout = 2131165816;
    public static final int wifi_mode_3 = 2131165819;
    public static final int wifi_mode_3_layout = 2131165818;
    public static final int wifi_mode_close = 2131165813;
    public static final int wifi_mode_close_layout = 2131165810;
    public static final int wifi_mode_context = 2131165820;
    public static final int wifi_mode_layout = 2131165809;
    public static final int wifi_name = 2131165458;
    public static final int wifi_name_lable = 2131165457;
    public static final int wifimode_waiting = 2131165807;
    public static final int wifipw_statu = 2131165545;
    public static final int wlan_chk_pwd = 2131165869;
    public static final int wlan_conn_encrypt = 2131165864;
    public static final int wlan_conn_encrypt_category_wep = 2131165849;
    public static final int wlan_conn_encrypt_index_wep = 2131165845;
    public static final int wlan_conn_info = 2131165857;

}

}
