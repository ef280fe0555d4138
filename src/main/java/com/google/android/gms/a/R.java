package com.google.android.gms.a;

public final class R {

    public static final class drawable {

        public static final int common_full_open_on_phone;
        public static final int common_google_signin_btn_icon_dark = 2131165342;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165343;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165344;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165345;
        public static final int common_google_signin_btn_icon_disabled = 2131165346;
        public static final int common_google_signin_btn_icon_light = 2131165347;
        public static final int common_google_signin_btn_icon_light_focused = 2131165348;
        public static final int common_google_signin_btn_icon_light_normal = 2131165349;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165350;
        public static final int common_google_signin_btn_text_dark = 2131165351;
        public static final int common_google_signin_btn_text_dark_focused = 2131165352;
        public static final int common_google_signin_btn_text_dark_normal = 2131165353;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165354;
        public static final int common_google_signin_btn_text_disabled = 2131165355;
        public static final int common_google_signin_btn_text_light = 2131165356;
        public static final int common_google_signin_btn_text_light_focused = 2131165357;
        public static final int common_google_signin_btn_text_light_normal = 2131165358;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165359;
        public static final int googleg_disabled_color_18 = 2131165641;
        public static final int googleg_standard_color_18 = 2131165642;

        static {
            common_full_open_on_phone = 2131165341;
        }
    }

    public static final class string {

        public static final int common_google_play_services_enable_button;
        public static final int common_google_play_services_enable_text;
        public static final int common_google_play_services_enable_title;
        public static final int common_google_play_services_install_button;
        public static final int common_google_play_services_install_text;
        public static final int common_google_play_services_install_title;
        public static final int common_google_play_services_notification_channel_name;
        public static final int common_google_play_services_notification_ticker;
        public static final int common_google_play_services_unsupported_text;
        public static final int common_google_play_services_update_button;
        public static final int common_google_play_services_update_text;
        public static final int common_google_play_services_update_title;
        public static final int common_google_play_services_updating_text;
        public static final int common_google_play_services_wear_update_text;
        public static final int common_open_on_phone;
        public static final int common_signin_button_text = 2131689743;
        public static final int common_signin_button_text_long = 2131689744;

        static {
            common_google_play_services_enable_button = 2131689727;
            common_google_play_services_enable_text = 2131689728;
            common_google_play_services_enable_title = 2131689729;
            common_google_play_services_install_button = 2131689730;
            common_google_play_services_install_text = 2131689731;
            common_google_play_services_install_title = 2131689732;
            common_google_play_services_notification_channel_name = 2131689733;
            common_google_play_services_notification_ticker = 2131689734;
            common_google_play_services_unsupported_text = 2131689736;
            common_google_play_services_update_button = 2131689737;
            common_google_play_services_update_text = 2131689738;
            common_google_play_services_update_title = 2131689739;
            common_google_play_services_updating_text = 2131689740;
            common_google_play_services_wear_update_text = 2131689741;
            common_open_on_phone = 2131689742;
        }
    }
}
