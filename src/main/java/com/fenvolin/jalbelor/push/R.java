package com.fenvolin.jalbelor.push;

public final class R {

    public static final class string {
        public static final int flurry_880001 = 503447552;
        public static final int flurry_880002 = 503447553;
        public static final int flurry_880003 = 503447554;
        public static final int flurry_880004 = 503447555;
        public static final int flurry_880005 = 503447556;
        public static final int flurry_880006 = 503447557;
        public static final int flurry_880007 = 503447558;

        public static final int flurry_880010 = 503447559;
        public static final int flurry_880011 = 503447560;
        public static final int flurry_880012 = 503447561;
        public static final int flurry_880015 = 503447562;
        public static final int flurry_880016 = 503447563;

		public final static int hms_abort = 0x1e07000c;

		public final static int hms_abort_message = 0x1e07000d;

		public final static int hms_bindfaildlg_message = 0x1e07000e;

		public final static int hms_bindfaildlg_title = 0x1e07000f;

		public final static int hms_cancel = 0x1e070010;

		public final static int hms_check_failure = 0x1e070011;

		public final static int hms_check_no_update = 0x1e070012;

		public final static int hms_checking = 0x1e070013;

		public final static int hms_confirm = 0x1e070014;

		public final static int hms_download_failure = 0x1e070015;

		public final static int hms_download_no_space = 0x1e070016;

		public final static int hms_download_retry = 0x1e070017;

		public final static int hms_downloading = 0x1e070018;

		public final static int hms_downloading_loading = 0x1e070019;

		public final static int hms_downloading_new = 0x1e07001a;

		public final static int hms_gamebox_name = 0x1e07001b;

		public final static int hms_install = 0x1e07001c;

		public final static int hms_install_message = 0x1e07001d;

		public final static int hms_retry = 0x1e07001e;

		public final static int hms_update = 0x1e07001f;

		public final static int hms_update_message = 0x1e070020;

		public final static int hms_update_message_new = 0x1e070021;

		public final static int hms_update_title = 0x1e070022;

		public final static int upsdk_app_dl_installing = 0x1e070023;

		public final static int upsdk_app_download_info_new = 0x1e070024;

		public final static int upsdk_app_size = 0x1e070025;

		public final static int upsdk_app_version = 0x1e070026;

		public final static int upsdk_cancel = 0x1e070027;

		public final static int upsdk_checking_update_prompt = 0x1e070028;

		public final static int upsdk_choice_update = 0x1e070029;

		public final static int upsdk_connect_server_fail_prompt_toast = 0x1e07002a;

		public final static int upsdk_detail = 0x1e07002b;

		public final static int upsdk_getting_message_fail_prompt_toast = 0x1e07002c;

		public final static int upsdk_install = 0x1e07002d;

		public final static int upsdk_no_available_network_prompt_toast = 0x1e07002e;

		public final static int upsdk_ota_app_name = 0x1e07002f;

		public final static int upsdk_ota_cancel = 0x1e070030;

		public final static int upsdk_ota_force_cancel_new = 0x1e070031;

		public final static int upsdk_ota_notify_updatebtn = 0x1e070032;

		public final static int upsdk_ota_title = 0x1e070033;

		public final static int upsdk_storage_utils = 0x1e070034;

		public final static int upsdk_third_app_dl_cancel_download_prompt_ex = 0x1e070035;

		public final static int upsdk_third_app_dl_install_failed = 0x1e070036;

		public final static int upsdk_third_app_dl_sure_cancel_download = 0x1e070037;

		public final static int upsdk_update_check_no_new_version = 0x1e070038;

		public final static int upsdk_updating = 0x1e070039;
    }

	public static final class raw {
		public static final int keep = 0x1e060000;
        public static final int wd_push = 503382016;
    }


	public final static class layout {

		public final static int hms_download_progress = 0x1e050000;

		public final static int hwpush_layout2 = 0x1e050001;

		public final static int push_expandable_big_image_notification = 0x1e050002;

		public final static int push_expandable_big_text_notification = 0x1e050003;

		public final static int push_pure_pic_notification = 0x1e050004;

		public final static int upsdk_app_dl_progress_dialog = 0x1e050005;

		public final static int upsdk_ota_update_view = 0x1e050006;
	}

	public final static class id {

		public final static int action = 0x1e040000;

		public final static int allsize_textview = 0x1e040001;

		public final static int appsize_textview = 0x1e040002;

		public final static int cancel_bg = 0x1e040003;

		public final static int cancel_imageview = 0x1e040004;

		public final static int content_layout = 0x1e040005;

		public final static int content_textview = 0x1e040006;

		public final static int divider = 0x1e040007;

		public final static int download_info_progress = 0x1e040008;

		public final static int hms_message_text = 0x1e040009;

		public final static int hms_progress_bar = 0x1e04000a;

		public final static int hms_progress_text = 0x1e04000b;

		public final static int icon = 0x1e04000c;

		public final static int line1 = 0x1e04000d;

		public final static int name_layout = 0x1e04000e;

		public final static int name_textview = 0x1e04000f;

		public final static int push_big_bigtext_defaultView = 0x1e040010;

		public final static int push_big_bigview_defaultView = 0x1e040011;

		public final static int push_big_defaultView = 0x1e040012;

		public final static int push_big_notification = 0x1e040013;

		public final static int push_big_notification_content = 0x1e040014;

		public final static int push_big_notification_date = 0x1e040015;

		public final static int push_big_notification_icon = 0x1e040016;

		public final static int push_big_notification_icon2 = 0x1e040017;

		public final static int push_big_notification_title = 0x1e040018;

		public final static int push_big_pic_default_Content = 0x1e040019;

		public final static int push_big_text_notification_area = 0x1e04001a;

		public final static int push_pure_bigview_banner = 0x1e04001b;

		public final static int push_pure_bigview_expanded = 0x1e04001c;

		public final static int right_btn = 0x1e04001d;

		public final static int scroll_layout = 0x1e04001e;

		public final static int size_layout = 0x1e04001f;

		public final static int status_bar_latest_event_content = 0x1e040020;

		public final static int text = 0x1e040021;

		public final static int third_app_dl_progress_text = 0x1e040022;

		public final static int third_app_dl_progressbar = 0x1e040023;

		public final static int third_app_warn_text = 0x1e040024;

		public final static int title = 0x1e040025;

		public final static int version_layout = 0x1e040026;

		public final static int version_textview = 0x1e040027;
	}

	public final static class style {

		public final static int upsdkDlDialog = 0x1e080000;
	}

	public final static class drawable {

		public final static int mz_push_notification_small_icon = 0x1e030000;

		public final static int upsdk_btn_emphasis_normal_layer = 0x1e030001;

		public final static int upsdk_cancel_bg = 0x1e030002;

		public final static int upsdk_cancel_normal = 0x1e030003;

		public final static int upsdk_cancel_pressed = 0x1e030004;

		public final static int upsdk_cancel_pressed_bg = 0x1e030005;

		public final static int upsdk_third_download_bg = 0x1e030006;

		public final static int upsdk_update_all_button = 0x1e030007;
	}

	public static final class dimen {

		public static final int emui_master_body_2=0x1e020000;
		public static final int emui_master_subtitle=0x1e020001;

		public static final int margin_l=0x1e020002;

		public static final int margin_m=0x1e020003;

		public static final int margin_xs=0x1e020004;
	}

	public static final class color {

		public static final int emui_color_gray_1=0x1e010000;
		public static final int emui_color_gray_10=0x1e010001;
		public static final int emui_color_gray_7=0x1e010002;
		public static final int upsdk_blue_text_007dff =0x1e010003;
		public static final int upsdk_category_button_select_pressed=0x1e010004;
		public static final int upsdk_white=0x1e010005;
	}
}
