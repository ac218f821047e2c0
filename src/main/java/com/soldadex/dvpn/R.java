package com.soldadex.dvpn;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int black = 2131099683;
        public static final int black_pearl_blue = 2131099684;
        public static final int black_rock_gray = 2131099685;
        public static final int black_russian_gray = 2131099686;
        public static final int blue = 2131099687;
        public static final int bright_turquoise_blue = 2131099694;
        public static final int crimson = 2131099717;
        public static final int darkBlue = 2131099718;
        public static final int dark_green = 2131099719;
        public static final int east_bay_gray = 2131099764;
        public static final int gray = 2131099770;
        public static final int green = 2131099771;
        public static final int purple = 2131100259;
        public static final int purple_500 = 2131100260;
        public static final int purple_700 = 2131100261;
        public static final int regent_st_blue = 2131100263;
        public static final int swamp_green = 2131100271;
        public static final int teal_200 = 2131100280;
        public static final int white = 2131100286;
        public static final int yellow = 2131100287;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bg_apps_logo = 2131230809;
        public static final int bg_box_process_dialog = 2131230810;
        public static final int bg_btn_cold = 2131230811;
        public static final int bg_btn_info = 2131230812;
        public static final int bg_btn_iplocation = 2131230813;
        public static final int bg_btn_servers = 2131230814;
        public static final int bg_btn_success = 2131230815;
        public static final int bg_connecting_ring = 2131230816;
        public static final int bg_item_server = 2131230817;
        public static final int bg_item_server_selected = 2131230818;
        public static final int bg_main = 2131230819;
        public static final int bg_servers_search_box = 2131230820;
        public static final int bg_slide_menu = 2131230821;
        public static final int bg_splash_effect = 2131230822;
        public static final int btn_connect = 2131230827;
        public static final int btn_connected = 2131230828;
        public static final int btn_connecting = 2131230829;
        public static final int ic_close = 2131230861;
        public static final int ic_contact_us = 2131230862;
        public static final int ic_launcher = 2131230864;
        public static final int ic_logo_effected = 2131230865;
        public static final int ic_menu = 2131230869;
        public static final int ic_privacy_policy = 2131230881;
        public static final int ic_rate_us = 2131230883;
        public static final int ic_ring_gray = 2131230884;
        public static final int ic_settings = 2131230885;
        public static final int ic_share = 2131230886;
        public static final int ic_signal_full = 2131230887;
        public static final int ic_signal_low = 2131230888;
        public static final int ic_signal_normal = 2131230889;
        public static final int ic_split = 2131230890;
        public static final int ic_thunder = 2131230895;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ad_advertiser = 2131296326;
        public static final int ad_app_icon = 2131296327;
        public static final int ad_body = 2131296328;
        public static final int ad_call_to_action = 2131296329;
        public static final int ad_headline = 2131296330;
        public static final int ad_media = 2131296331;
        public static final int ad_price = 2131296332;
        public static final int ad_stars = 2131296333;
        public static final int ad_store = 2131296334;
        public static final int am_fragment_container = 2131296343;
        public static final int am_nav_view_left = 2131296344;
        public static final int am_splash_container = 2131296345;
        public static final int arrow_back = 2131296351;
        public static final int av_connection = 2131296360;
        public static final int cnl_iv_close = 2131296406;
        public static final int cnl_ll_about_us = 2131296407;
        public static final int cnl_ll_contact_us = 2131296408;
        public static final int cnl_ll_privacy_policies = 2131296409;
        public static final int cnl_ll_rate_us = 2131296410;
        public static final int cnl_ll_setting = 2131296411;
        public static final int cnl_ll_share = 2131296412;
        public static final int cs_iv_app_icon = 2131296425;
        public static final int dc_btn_click = 2131296432;
        public static final int dc_cancel = 2131296433;
        public static final int dc_description = 2131296434;
        public static final int dc_title = 2131296435;
        public static final int dc_tv_click = 2131296436;
        public static final int dp_iv_process = 2131296456;
        public static final int drawer_layout = 2131296465;
        public static final int du_update_description = 2131296469;
        public static final int du_update_later = 2131296470;
        public static final int du_update_now = 2131296471;
        public static final int du_update_size = 2131296472;
        public static final int du_update_title = 2131296473;
        public static final int du_update_version = 2131296474;
        public static final int dyn_btn_no = 2131296475;
        public static final int dyn_btn_yes = 2131296476;
        public static final int dyn_native_ads_holder = 2131296477;
        public static final int dyn_tv_description = 2131296478;
        public static final int fau_telegram_channel = 2131296495;
        public static final int fau_telegram_support = 2131296496;
        public static final int fau_website = 2131296497;
        public static final int fc_btn_boost = 2131296498;
        public static final int fc_native_ads_holder = 2131296499;
        public static final int fc_tv_connection_status = 2131296500;
        public static final int fc_tv_connection_timer = 2131296501;
        public static final int fc_tv_download = 2131296502;
        public static final int fc_tv_ip = 2131296503;
        public static final int fc_tv_location = 2131296504;
        public static final int fc_tv_state = 2131296505;
        public static final int fc_tv_upload = 2131296506;
        public static final int fcu_btn_send = 2131296507;
        public static final int fcu_ch_ads = 2131296508;
        public static final int fcu_ch_connection = 2131296509;
        public static final int fcu_ch_crash = 2131296510;
        public static final int fcu_ch_servers = 2131296511;
        public static final int fcu_ch_speed = 2131296512;
        public static final int fcu_et_email = 2131296513;
        public static final int fcu_et_suggestion = 2131296514;
        public static final int fh_custom_banner_ads = 2131296515;
        public static final int fh_ib_drawer = 2131296516;
        public static final int fh_iv_connecting_ring = 2131296517;
        public static final int fh_iv_connection = 2131296518;
        public static final int fh_iv_server_flag = 2131296519;
        public static final int fh_ll_connection_status = 2131296520;
        public static final int fh_ll_servers_list = 2131296521;
        public static final int fh_native_ads_holder = 2131296522;
        public static final int fh_tv_connection_duration = 2131296523;
        public static final int fh_tv_download = 2131296524;
        public static final int fh_tv_server_name = 2131296525;
        public static final int fh_tv_upload = 2131296526;
        public static final int fn_tv_boost_speed = 2131296539;
        public static final int fn_tv_share = 2131296540;
        public static final int fs_et_fist_custom_dns = 2131296544;
        public static final int fs_et_seconds_custom_dns = 2131296545;
        public static final int fs_kill_switch = 2131296546;
        public static final int fs_save_dns_btn = 2131296547;
        public static final int fsu_lan_rocket = 2131296548;
        public static final int fsu_lan_speedometer = 2131296549;
        public static final int fsu_tv_status = 2131296550;
        public static final int is_server_desc = 2131296580;
        public static final int is_server_holder = 2131296581;
        public static final int is_server_image = 2131296582;
        public static final int is_server_name = 2131296583;
        public static final int is_server_ping = 2131296584;
        public static final int is_server_signal = 2131296585;
        public static final int ln_iv_privacy = 2131296601;
        public static final int ln_tv_privacy = 2131296602;
        public static final int ls_iv_icon = 2131296604;
        public static final int reset_dns = 2131296708;
        public static final int server_recycler_view = 2131296742;
        public static final int servers_et_search = 2131296743;
        public static final int servers_iv_back = 2131296744;
        public static final int servers_iv_search = 2131296745;
        public static final int slideMenuMainLinear = 2131296757;
        public static final int tv_connection_toggle = 2131296837;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131492892;
        public static final int container_admob_native_ads = 2131492896;
        public static final int container_navigation_left = 2131492897;
        public static final int container_splash = 2131492898;
        public static final int dialog_custom = 2131492915;
        public static final int dialog_process = 2131492916;
        public static final int dialog_update = 2131492917;
        public static final int dialog_yes_or_no = 2131492918;
        public static final int fragment_about_us = 2131492919;
        public static final int fragment_connection = 2131492920;
        public static final int fragment_contact_us = 2131492921;
        public static final int fragment_home = 2131492922;
        public static final int fragment_servers = 2131492923;
        public static final int fragment_settings = 2131492924;
        public static final int fragment_speed_up = 2131492925;
        public static final int item_server = 2131492927;

        private layout() {
        }
    }

    public static final class raw {
        public static final int connected = 2131689472;
        public static final int connecting = 2131689473;
        public static final int disconnected = 2131689474;
        public static final int lan_rocket = 2131689476;
        public static final int lan_speedometer = 2131689477;
        public static final int loading = 2131689478;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755072;
        public static final int default_web_client_id = 2131755205;
        public static final int gcm_defaultSenderId = 2131755288;
        public static final int google_api_key = 2131755293;
        public static final int google_app_id = 2131755294;
        public static final int google_crash_reporting_api_key = 2131755295;
        public static final int google_storage_bucket = 2131755296;
        public static final int left_navigation_drawer_close = 2131755348;
        public static final int left_navigation_drawer_open = 2131755349;
        public static final int project_id = 2131755516;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_dvpn = 2131821151;
        public static final int Theme_dvpn_AdAttribution = 2131821152;
        public static final int Theme_dvpn_Dialogs = 2131821153;
        public static final int Theme_dvpn_ProcessDialog = 2131821154;
        public static final int Theme_dvpn_SwitchCompat = 2131821155;

        private style() {
        }
    }
}
