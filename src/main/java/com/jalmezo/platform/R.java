package com.jalmezo.platform;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int dal_pay_popup_enter = 2130771980;
        public static final int dal_pay_popup_exit = 2130771981;
        public static final int dal_qucik_login_pop_down = 2130771982;
        public static final int dal_quick_login_pop_up = 2130771983;
        public static final int dal_slidein_left = 2130771984;
        public static final int dal_slidein_right = 2130771985;
        public static final int dal_slideout_left = 2130771986;
        public static final int dal_slideout_right = 2130771987;
    }

    public static final class array {
        private array() {}

        public static final int pay_value_array = 2130837504;
    }

    public static final class color {
        private color() {}

        public static final int AppBackgroundColor = 2131034112;
        public static final int BgColor = 2131034113;
        public static final int PopViewDividerColor = 2131034114;
        public static final int TextColorBlack = 2131034115;
        public static final int TextColorBlue = 2131034116;
        public static final int TextColorGray = 2131034117;
        public static final int TextColorHint = 2131034118;
        public static final int TextColorRed = 2131034119;
        public static final int TextColorWhite = 2131034120;
        public static final int base_red_color = 2131034152;
        public static final int base_white_color = 2131034153;
        public static final int dal_blue_btn_selector = 2131034194;
        public static final int dal_green_btn_selector = 2131034195;
        public static final int dal_red_btn_selector = 2131034196;
        public static final int dark_gray_color = 2131034197;
        public static final int gray_line_color = 2131034206;
        public static final int light_gray_color = 2131034209;
        public static final int light_red_color = 2131034210;
    }

    public static final class drawable {
        private drawable() {}

        public static final int dal_arrow = 2131165306;
        public static final int dal_back = 2131165307;
        public static final int dal_blue_bt = 2131165308;
        public static final int dal_blue_btn_bg_click = 2131165309;
        public static final int dal_btn_click = 2131165310;
        public static final int dal_btn_normal = 2131165311;
        public static final int dal_button_blue_corner_style = 2131165312;
        public static final int dal_check_box_selector = 2131165313;
        public static final int dal_checked_box = 2131165314;
        public static final int dal_close = 2131165315;
        public static final int dal_customer_login = 2131165316;
        public static final int dal_del_acount = 2131165317;
        public static final int dal_dialog_loading = 2131165318;
        public static final int dal_drop_icon = 2131165319;
        public static final int dal_face_bg = 2131165320;
        public static final int dal_face_icon = 2131165321;
        public static final int dal_facebook_login = 2131165322;
        public static final int dal_google_login = 2131165323;
        public static final int dal_green_bt = 2131165324;
        public static final int dal_green_btn_bg_click = 2131165325;
        public static final int dal_info = 2131165326;
        public static final int dal_input_bg = 2131165327;
        public static final int dal_layout_bg = 2131165328;
        public static final int dal_login_bg = 2131165329;
        public static final int dal_login_bg_2 = 2131165330;
        public static final int dal_login_bg_3 = 2131165331;
        public static final int dal_logo = 2131165332;
        public static final int dal_pop_selected = 2131165333;
        public static final int dal_popview_bg = 2131165334;
        public static final int dal_public_back_click = 2131165335;
        public static final int dal_public_back_normal = 2131165336;
        public static final int dal_public_text_bg = 2131165337;
        public static final int dal_quick_login_bg = 2131165338;
        public static final int dal_quick_switch = 2131165339;
        public static final int dal_red_btn_bg_click = 2131165340;
        public static final int dal_splitline = 2131165341;
        public static final int dal_switch_arrow = 2131165342;
        public static final int dal_table_bg = 2131165343;
        public static final int dal_title_bg = 2131165344;
        public static final int dal_uncheck_box = 2131165345;
        public static final int dal_user_webview_bg = 2131165346;
        public static final int dal_web_close_bt = 2131165347;
        public static final int htp_back = 2131165350;
        public static final int shape_solid_dark_grad_radius5 = 2131165365;
        public static final int shape_solid_grad_radius5 = 2131165366;
        public static final int shape_solid_light_red_radius5 = 2131165367;
        public static final int shape_solid_red_radius5 = 2131165368;
        public static final int shape_solid_red_white_radius5 = 2131165369;
        public static final int shape_solid_white_radius5 = 2131165370;
    }

    public static final class id {
        private id() {}

        public static final int account_et = 2131230726;
        public static final int base_login_view_container = 2131230756;
        public static final int custom_register_back = 2131230793;
        public static final int customer_login_enter = 2131230794;
        public static final int dal_checkBox = 2131230795;
        public static final int dal_drop_icon = 2131230796;
        public static final int dal_drop_icon_image = 2131230797;
        public static final int dal_get_verfy_code = 2131230798;
        public static final int dal_ht_logo = 2131230799;
        public static final int dal_login_account_et = 2131230800;
        public static final int dal_pass_word_input = 2131230801;
        public static final int dal_phone_et = 2131230802;
        public static final int dal_phone_input_et = 2131230803;
        public static final int dal_phone_login_back = 2131230804;
        public static final int dal_phone_login_btn = 2131230805;
        public static final int dal_phone_pwd_et = 2131230806;
        public static final int dal_phone_registe_back = 2131230807;
        public static final int dal_phone_register_btn = 2131230808;
        public static final int dal_phone_register_complete_back = 2131230809;
        public static final int dal_phone_verfy_login_back = 2131230810;
        public static final int dal_phone_verfy_login_btn = 2131230811;
        public static final int dal_policy_linear = 2131230812;
        public static final int dal_pop_delete = 2131230813;
        public static final int dal_pop_selected = 2131230814;
        public static final int dal_pop_textview = 2131230815;
        public static final int dal_quick_switch_bt = 2131230816;
        public static final int dal_quick_title = 2131230817;
        public static final int dal_statement_read = 2131230818;
        public static final int dal_statement_tv = 2131230819;
        public static final int dal_uname_tv = 2131230820;
        public static final int dal_upw_tv = 2131230821;
        public static final int dal_verfy_code_et = 2131230822;
        public static final int dal_verfy_input = 2131230823;
        public static final int dal_verfy_log_get_verfy = 2131230824;
        public static final int dal_verfy_phone_et = 2131230825;
        public static final int dal_web_close = 2131230826;
        public static final int facebookBtnLayout = 2131230837;
        public static final int facebook_login_btn = 2131230838;
        public static final int first_content_layout = 2131230842;
        public static final int forget_back = 2131230844;
        public static final int forget_pwd_btn = 2131230845;
        public static final int googleBtnLayout = 2131230846;
        public static final int google_login_btn = 2131230847;
        public static final int ht_customer_register_bt = 2131230851;
        public static final int ht_fast_login_btn = 2131230852;
        public static final int ht_know_bt = 2131230853;
        public static final int ht_login_account_et = 2131230854;
        public static final int ht_login_back = 2131230855;
        public static final int ht_login_password_et = 2131230856;
        public static final int ht_phone_login_btn = 2131230857;
        public static final int ht_phone_register_btn = 2131230858;
        public static final int ht_platform_forget_pw_bt = 2131230859;
        public static final int ht_platform_login_btn = 2131230860;
        public static final int ht_platform_register_btn = 2131230861;
        public static final int ht_register_account_et = 2131230862;
        public static final int ht_register_back = 2131230863;
        public static final int ht_register_btn = 2131230864;
        public static final int ht_register_password_et = 2131230865;
        public static final int ht_save_photo_tv = 2131230866;
        public static final int login_btn = 2131230882;
        public static final int login_container_layout = 2131230883;
        public static final int other_login_btn = 2131230896;
        public static final int password_et = 2131230899;
        public static final int privacyWeb = 2131230900;
        public static final int privacy_back_btn = 2131230901;
        public static final int privacy_checkBox = 2131230902;
        public static final int progressBar1 = 2131230903;
        public static final int register_account_et = 2131230908;
        public static final int register_btn = 2131230909;
        public static final int register_password_et = 2131230910;
        public static final int statement_read = 2131230941;
        public static final int statement_tv = 2131230942;
        public static final int switchArrow = 2131230946;
        public static final int textView = 2131230955;
        public static final int third_login_layout = 2131230956;
        public static final int tv_contact = 2131230963;
        public static final int unbinded_container = 2131230964;
        public static final int visitor_login_btn = 2131230969;
    }

    public static final class layout {
        private layout() {}

        public static final int dal_activity_platform_login = 2131361827;
        public static final int dal_base_login_view = 2131361828;
        public static final int dal_customer_register_enter_view = 2131361829;
        public static final int dal_customer_register_view = 2131361830;
        public static final int dal_dropdown_item = 2131361831;
        public static final int dal_first_login_view = 2131361832;
        public static final int dal_login_view = 2131361833;
        public static final int dal_phone_login_view = 2131361834;
        public static final int dal_phone_register_and_login_view = 2131361835;
        public static final int dal_phone_register_view = 2131361836;
        public static final int dal_phone_verfy_code_login_view = 2131361837;
        public static final int dal_platform_forgetpwd_view = 2131361838;
        public static final int dal_platform_login_view = 2131361839;
        public static final int dal_platform_register_view = 2131361840;
        public static final int dal_privacy_state_dailog_view = 2131361841;
        public static final int dal_privacy_view = 2131361842;
        public static final int dal_quick_login_view = 2131361843;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int dal_dialog_loading_img = 2131427328;
    }

    public static final class string {
        private string() {}

        public static final int OK = 2131492864;
        public static final int analysis_error = 2131492904;
        public static final int dal_Cancel = 2131492951;
        public static final int dal_account = 2131492952;
        public static final int dal_account_cannot_null = 2131492953;
        public static final int dal_account_length = 2131492954;
        public static final int dal_account_letter_with_number = 2131492955;
        public static final int dal_account_start_with_letter = 2131492956;
        public static final int dal_bind_ing = 2131492957;
        public static final int dal_bind_key = 2131492958;
        public static final int dal_bind_phone = 2131492959;
        public static final int dal_bind_phone_title = 2131492960;
        public static final int dal_bind_success = 2131492961;
        public static final int dal_cancel_bind_phone = 2131492962;
        public static final int dal_customer_login = 2131492963;
        public static final int dal_customer_register_title = 2131492964;
        public static final int dal_del_account_failed = 2131492965;
        public static final int dal_del_account_success = 2131492966;
        public static final int dal_enter_game = 2131492967;
        public static final int dal_facebook_login = 2131492968;
        public static final int dal_forget_account = 2131492969;
        public static final int dal_forget_pwd = 2131492970;
        public static final int dal_forget_pwd_title = 2131492971;
        public static final int dal_get_ing = 2131492972;
        public static final int dal_get_verfy_code = 2131492973;
        public static final int dal_google_login = 2131492974;
        public static final int dal_heitao_login = 2131492975;
        public static final int dal_ht_account_hint = 2131492976;
        public static final int dal_ht_privacy_statement1 = 2131492977;
        public static final int dal_ht_privacy_statement2 = 2131492978;
        public static final int dal_ht_privacy_unagree = 2131492979;
        public static final int dal_ht_pwd_hint = 2131492980;
        public static final int dal_ht_pwd_hint_phone = 2131492981;
        public static final int dal_ht_register_title = 2131492982;
        public static final int dal_is_logining = 2131492983;
        public static final int dal_is_registering = 2131492984;
        public static final int dal_know = 2131492985;
        public static final int dal_loading = 2131492986;
        public static final int dal_login = 2131492987;
        public static final int dal_login_sucess = 2131492988;
        public static final int dal_ok2 = 2131492989;
        public static final int dal_please_input_ht_account = 2131492990;
        public static final int dal_please_input_phone = 2131492991;
        public static final int dal_please_input_pwd = 2131492992;
        public static final int dal_please_input_right_phone = 2131492993;
        public static final int dal_please_input_verfy_code = 2131492994;
        public static final int dal_please_read = 2131492995;
        public static final int dal_please_register_title = 2131492996;
        public static final int dal_pwd = 2131492997;
        public static final int dal_pwd_cannot_null = 2131492998;
        public static final int dal_pwd_length = 2131492999;
        public static final int dal_register = 2131493000;
        public static final int dal_register_new = 2131493001;
        public static final int dal_register_success = 2131493002;
        public static final int dal_save_false = 2131493003;
        public static final int dal_save_photo = 2131493004;
        public static final int dal_send_verfy_success = 2131493005;
        public static final int dal_switch_account = 2131493006;
        public static final int dal_unbinded = 2131493007;
        public static final int dal_verfy_code_login = 2131493008;
        public static final int dal_welcome_back = 2131493009;
        public static final int dal_yours_acpw = 2131493010;
        public static final int game_register_photo = 2131493014;
        public static final int loginGame = 2131493016;
        public static final int login_cancel = 2131493017;
        public static final int not_login = 2131493018;
        public static final int pay_cancel = 2131493019;
        public static final int pay_fail = 2131493020;
        public static final int pay_info_error = 2131493021;
        public static final int pay_info_identifying = 2131493022;
        public static final int please_input_new_pwd = 2131493024;
        public static final int privacy_title = 2131493025;
        public static final int request_fail = 2131493026;
        public static final int tip = 2131493036;
    }

    public static final class style {
        private style() {}

        public static final int AlipayBGCanvas320x480 = 2131558402;
        public static final int AlipayDealQueryContentText320x480 = 2131558403;
        public static final int AlipayEditText320x480 = 2131558404;
        public static final int AlipayInfoText320x480 = 2131558405;
        public static final int AlipayInputCanvas320x480 = 2131558406;
        public static final int AlipayInputContentText320x480 = 2131558407;
        public static final int AlipayInputEditText320x480 = 2131558408;
        public static final int AlipayInputLongNameText320x480 = 2131558409;
        public static final int AlipayListInfoCenterText320x480 = 2131558410;
        public static final int AlipayListInfoLineText320x480 = 2131558411;
        public static final int AlipayListInfoMoneyText320x480 = 2131558412;
        public static final int AlipayLoginPasswordInputEditText320x480 = 2131558413;
        public static final int AlipayMoneyInputEditText320x480 = 2131558414;
        public static final int AlipayMoneyUnit320x480 = 2131558415;
        public static final int AlipayNormalButtonStyle320x480 = 2131558416;
        public static final int AlipayNormalText320x480 = 2131558417;
        public static final int AlipayRadioButtonStyle320x480 = 2131558418;
        public static final int InfoText320x480 = 2131558581;
        public static final int InputLongNameBeforeEditText320x480 = 2131558582;
        public static final int InputLongNameTextBeforeEdit320x480 = 2131558583;
        public static final int MyBgLayoutStyle = 2131558585;
        public static final int MyButtonStyle = 2131558586;
        public static final int MyEditTextStyle = 2131558587;
        public static final int MyFootViewStyle = 2131558588;
        public static final int PopupAnimation = 2131558599;
        public static final int QuickLoginAnimation = 2131558600;
        public static final int WelcomeLoginBtn = 2131558707;
    }
}
