package com.fenvitra.paysdk.dj;

public final class R {

    public static final class color {
        public static final int TextColorBlack = 2131034112;
        public static final int TextColorGray = 2131034114;
        public static final int TextColorWhite = 2131034113;
        public static final int ToastBgColor = 2131034115;
        public static final int bgColor = 2131034120;
        public static final int bg_title_more_pay_methods = 2131034128;
        public static final int bg_title_pay_view = 2131034127;
        public static final int btnColor = 2131034116;
        public static final int dialog_tiltle_blue = 2131034126;
        public static final int downLoadBackFocus = 2131034124;
        public static final int downLoadBackNomal = 2131034123;
        public static final int downLoadBackPressed = 2131034125;
        public static final int downLoadTextNomal = 2131034121;
        public static final int downLoadTextPressed = 2131034122;
        public static final int secondbtntextColor = 2131034118;
        public static final int textColorforCheckBox = 2131034119;
        public static final int textColorforItemTitle = 2131034117;
    }

    public static final class style {
        public static final int AlertDialog = 2131165186;
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }

    public static final class id {
        public static final int AlipayTitle = 2131296258;
        public static final int RelativeLayout1 = 2131296271;
        public static final int btn_more_methods = 2131296285;
        public static final int btn_refresh = 2131296259;
        public static final int dialog_button_group = 2131296264;
        public static final int dialog_content_view = 2131296263;
        public static final int dialog_divider = 2131296261;
        public static final int dialog_message = 2131296262;
        public static final int dialog_split_v = 2131296266;
        public static final int dialog_title = 2131296260;
        public static final int gv_pay_methods = 2131296268;
        public static final int imageButton1 = 2131296279;
        public static final int imageButton2 = 2131296280;
        public static final int imageButton3 = 2131296281;
        public static final int iv_logo = 2131296274;
        public static final int iv_pay_method = 2131296269;
        public static final int iv_saved_pay_method = 2131296283;
        public static final int left_button = 2131296265;
        public static final int ll_pay_methods = 2131296278;
        public static final int ll_saved_pay_method = 2131296282;
        public static final int mainView = 2131296256;
        public static final int right_button = 2131296267;
        public static final int tv_account_name = 2131296273;
        public static final int tv_account_name_title = 2131296272;
        public static final int tv_amount = 2131296277;
        public static final int tv_consultation_methods = 2131296286;
        public static final int tv_customer_service = 2131296275;
        public static final int tv_pay_method = 2131296270;
        public static final int tv_saved_pay_method = 2131296284;
        public static final int tv_ware_name = 2131296276;
        public static final int webView = 2131296257;
    }

    public static final class drawable {
        public static final int bg_more_methods = 2130837504;
        public static final int bg_more_methods_normal = 2130837505;
        public static final int bg_more_methods_pressed = 2130837506;
        public static final int bg_pay = 2130837507;
        public static final int bg_pay_normal = 2130837508;
        public static final int bg_pay_pressed = 2130837509;
        public static final int dialog_bg_click = 2130837510;
        public static final int dialog_bg_normal = 2130837511;
        public static final int dialog_button_colorlist = 2130837512;
        public static final int dialog_button_submit = 2130837513;
        public static final int dialog_cut_line = 2130837514;
        public static final int dialog_split_h = 2130837515;
        public static final int dialog_split_v = 2130837516;
        public static final int diban = 2130837517;
        public static final int icon = 2130837519;
        public static final int logo_dj = 2130837520;
        public static final int pay_alipay = 2130837521;
        public static final int pay_right_arrow = 2130837522;
        public static final int pay_tenpay = 2130837523;
        public static final int pay_tips = 2130837524;
        public static final int pay_unionpay = 2130837525;
        public static final int popup_bg = 2130837526;
        public static final int refresh = 2130837527;
        public static final int refresh_button = 2130837528;
        public static final int refresh_push = 2130837529;
        public static final int tishikuang = 2130837530;
        public static final int title = 2130837531;
        public static final int title_background = 2130837532;
        public static final int xiaobiaotixian = 2130837611;
    }

    public static final class layout {
        public static final int alipay = 2130903040;
        public static final int alipay_title = 2130903041;
        public static final int dialog_alert = 2130903042;
        public static final int more_pay_methods = 2130903043;
        public static final int pay_method_item = 2130903044;
        public static final int payview = 2130903045;
    }

    public static final class string {
        public static final int account_name = 2131099661;
        public static final int ali_pay = 2131099667;
        public static final int amount_payable = 2131099664;
        public static final int cancel = 2131099650;
        public static final int cancel_install_alipay = 2131099657;
        public static final int cancel_install_msp = 2131099656;
        public static final int choose_pay_method = 2131099671;
        public static final int confirm_title = 2131099648;
        public static final int confirm_to_quit_pay = 2131099672;
        public static final int consultation_methods = 2131099666;
        public static final int content_description_icon = 2131099651;
        public static final int customer_service = 2131099662;
        public static final int download = 2131099654;
        public static final int download_fail = 2131099655;
        public static final int ensure = 2131099649;
        public static final int gold_bag = 2131099663;
        public static final int install_alipay = 2131099660;
        public static final int install_msp = 2131099659;
        public static final int more_methods = 2131099665;
        public static final int pay_methods = 2131099670;
        public static final int processing = 2131099653;
        public static final int redo = 2131099658;
        public static final int refresh = 2131099652;
        public static final int tencent_pay = 2131099668;
        public static final int union_pay = 2131099669;
    }
}
