package com.qf365.Enterprise_qy00011;

public final class R {
	public static final class attr {
	}

	public static final class color {
		public static final int mainbody_font_content_color = 0x7f050001;
		public static final int mainbody_font_title_color = 0x7f050000;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f060000;
		public static final int activity_vertical_margin = 0x7f060001;
	}

	public static final class drawable {
		public static final int banner = 0x7f020000;
		public static final int bbgx = 0x7f020001;
		public static final int bg = 0x7f020002;
		public static final int bj_x = 0x7f020003;
		public static final int bj_x_menu = 0x7f020004;
		public static final int bjk = 0x7f020005;
		public static final int bottombutton1 = 0x7f020006;
		public static final int bottombutton2 = 0x7f020007;
		public static final int bottombutton3 = 0x7f020008;
		public static final int bottombutton4 = 0x7f020009;
		public static final int bottombutton5 = 0x7f02000a;
		public static final int cpzs = 0x7f02000b;
		public static final int ewm_1 = 0x7f02000c;
		public static final int ewm_2 = 0x7f02000d;
		public static final int ewmtg = 0x7f02000e;
		public static final int fdj = 0x7f02000f;
		public static final int feature_point = 0x7f020010;
		public static final int feature_point_cur = 0x7f020011;
		public static final int fh = 0x7f020012;
		public static final int fsdx_1 = 0x7f020013;
		public static final int fsdx_2 = 0x7f020014;
		public static final int gd_1 = 0x7f020015;
		public static final int gd_2 = 0x7f020016;
		public static final int hyzx = 0x7f020017;
		public static final int ic_launcher = 0x7f020018;
		public static final int load = 0x7f020019;
		public static final int loading_01 = 0x7f02001a;
		public static final int loading_02 = 0x7f02001b;
		public static final int loading_03 = 0x7f02001c;
		public static final int loading_04 = 0x7f02001d;
		public static final int loading_05 = 0x7f02001e;
		public static final int loading_06 = 0x7f02001f;
		public static final int loading_07 = 0x7f020020;
		public static final int loading_08 = 0x7f020021;
		public static final int loading_09 = 0x7f020022;
		public static final int loading_10 = 0x7f020023;
		public static final int loading_11 = 0x7f020024;
		public static final int loading_12 = 0x7f020025;
		public static final int lxwm = 0x7f020026;
		public static final int menu_guanggao = 0x7f020027;
		public static final int menubutton1 = 0x7f020028;
		public static final int menubutton2 = 0x7f020029;
		public static final int menubutton3 = 0x7f02002a;
		public static final int menubutton4 = 0x7f02002b;
		public static final int menubutton5 = 0x7f02002c;
		public static final int menubutton6 = 0x7f02002d;
		public static final int menubutton7 = 0x7f02002e;
		public static final int menubutton8 = 0x7f02002f;
		public static final int mrt = 0x7f020030;
		public static final int qrfsdx = 0x7f020031;
		public static final int qrfsdx_1 = 0x7f020032;
		public static final int qrfsdx_2 = 0x7f020033;
		public static final int qrhj = 0x7f020034;
		public static final int qrhj_1 = 0x7f020035;
		public static final int qrhj_2 = 0x7f020036;
		public static final int qx = 0x7f020037;
		public static final int qx_1 = 0x7f020038;
		public static final int qx_2 = 0x7f020039;
		public static final int qydt = 0x7f02003a;
		public static final int qyjs = 0x7f02003b;
		public static final int qyry = 0x7f02003c;
		public static final int refresh_list_pull_down = 0x7f02003d;
		public static final int splash = 0x7f02003e;
		public static final int sy_1 = 0x7f02003f;
		public static final int sy_2 = 0x7f020040;
		public static final int sylb_0 = 0x7f020041;
		public static final int sylb_1 = 0x7f020042;
		public static final int sylb_2 = 0x7f020043;
		public static final int sylb_3 = 0x7f020044;
		public static final int yhfk = 0x7f020045;
		public static final int yjbj = 0x7f020046;
		public static final int yjhj_1 = 0x7f020047;
		public static final int yjhj_2 = 0x7f020048;
		public static final int yjt = 0x7f020049;
		public static final int ymbj = 0x7f02004a;
		public static final int zxlbbj = 0x7f02004b;
		public static final int zxxxy_hx = 0x7f02004c;
	}

	public static final class id {
		public static final int action_settings = 0x7f0a0045;
		public static final int bott = 0x7f0a0028;
		public static final int btn_back = 0x7f0a001a;
		public static final int button_updata_message = 0x7f0a003b;
		public static final int company_news_refresh_list = 0x7f0a002c;
		public static final int edit_text_user_updata_message = 0x7f0a003a;
		public static final int gallery_image = 0x7f0a0038;
		public static final int gallery_point_linear = 0x7f0a000e;
		public static final int head = 0x7f0a0027;
		public static final int head_arrowImageView = 0x7f0a0034;
		public static final int head_contentLayout = 0x7f0a0033;
		public static final int head_lastUpdatedTextView = 0x7f0a0037;
		public static final int head_progressBar = 0x7f0a0035;
		public static final int head_tipsTextView = 0x7f0a0036;
		public static final int image_myewm_content = 0x7f0a0023;
		public static final int image_wall_gallery = 0x7f0a000d;
		public static final int img_cancel = 0x7f0a0032;
		public static final int img_content = 0x7f0a003c;
		public static final int img_industry_item = 0x7f0a001d;
		public static final int img_load_1 = 0x7f0a000a;
		public static final int img_load_2 = 0x7f0a0002;
		public static final int img_load_3 = 0x7f0a0022;
		public static final int img_load_5 = 0x7f0a002b;
		public static final int img_load_6 = 0x7f0a002d;
		public static final int img_load_8 = 0x7f0a001c;
		public static final int img_load_9 = 0x7f0a0015;
		public static final int img_load_search = 0x7f0a0024;
		public static final int img_logo = 0x7f0a0001;
		public static final int img_ok = 0x7f0a0031;
		public static final int img_searchbutton = 0x7f0a000c;
		public static final int info = 0x7f0a003e;
		public static final int loadMoreButton = 0x7f0a0039;
		public static final int loadMoreproductButton = 0x7f0a0029;
		public static final int menubtn1 = 0x7f0a000f;
		public static final int menubtn2 = 0x7f0a0010;
		public static final int menubtn3 = 0x7f0a0011;
		public static final int menubtn4 = 0x7f0a0012;
		public static final int menubtn5 = 0x7f0a0013;
		public static final int mokuai_title = 0x7f0a001b;
		public static final int product_grid = 0x7f0a002a;
		public static final int product_mokuai_title = 0x7f0a0026;
		public static final int right_sanjiao = 0x7f0a0041;
		public static final int rl_bottom = 0x7f0a0003;
		public static final int rl_layout = 0x7f0a0000;
		public static final int search_result_list = 0x7f0a0025;
		public static final int supper_img = 0x7f0a0040;
		public static final int supper_info = 0x7f0a0043;
		public static final int supper_tel = 0x7f0a0044;
		public static final int supper_title = 0x7f0a0042;
		public static final int text_company_profile_content = 0x7f0a000b;
		public static final int text_contact_us_content = 0x7f0a0009;
		public static final int text_enterpriseInfo = 0x7f0a0014;
		public static final int text_industry_item_content = 0x7f0a001f;
		public static final int text_industry_item_tel = 0x7f0a0020;
		public static final int text_industry_item_title = 0x7f0a001e;
		public static final int text_qydt_item_content = 0x7f0a0030;
		public static final int text_qydt_item_time = 0x7f0a002f;
		public static final int text_qydt_item_title = 0x7f0a002e;
		public static final int title = 0x7f0a003d;
		public static final int tool_callout = 0x7f0a0006;
		public static final int tool_contactus = 0x7f0a0016;
		public static final int tool_ewm = 0x7f0a0005;
		public static final int tool_message_board = 0x7f0a0018;
		public static final int tool_more = 0x7f0a0008;
		public static final int tool_quick_mark = 0x7f0a0019;
		public static final int tool_shouye = 0x7f0a0004;
		public static final int tool_smsout = 0x7f0a0007;
		public static final int tool_version_updating = 0x7f0a0017;
		public static final int wv = 0x7f0a0021;
		public static final int zixunlist_img = 0x7f0a003f;
	}

	public static final class layout {
		public static final int activity_contact_us = 0x7f030000;
		public static final int activity_enterprise_profile = 0x7f030001;
		public static final int activity_menu = 0x7f030002;
		public static final int activity_more_tool = 0x7f030003;
		public static final int activity_onedocument = 0x7f030004;
		public static final int activity_quick_mark = 0x7f030005;
		public static final int activity_search = 0x7f030006;
		public static final int activity_splash = 0x7f030007;
		public static final int activity_tupian = 0x7f030008;
		public static final int activity_tupian_items = 0x7f030009;
		public static final int activity_zixun = 0x7f03000a;
		public static final int activity_zixun_items = 0x7f03000b;
		public static final int custom_dialog_sms = 0x7f03000c;
		public static final int custom_dialog_tel = 0x7f03000d;
		public static final int head = 0x7f03000e;
		public static final int item = 0x7f03000f;
		public static final int loadmore = 0x7f030010;
		public static final int message_board = 0x7f030011;
		public static final int model = 0x7f030012;
		public static final int tupian_list_item = 0x7f030013;
		public static final int zixun_list_item = 0x7f030014;
		public static final int zixun_list_item_addimg = 0x7f030015;
		public static final int zixun_supper_list_item = 0x7f030016;
	}

	public static final class menu {
		public static final int company_profile = 0x7f090000;
		public static final int custom_dialog = 0x7f090001;
		public static final int menu = 0x7f090002;
		public static final int more_tool = 0x7f090003;
		public static final int quick_mark = 0x7f090004;
		public static final int splash = 0x7f090005;
	}

	public static final class string {
		public static final int action_settings = 0x7f070000;
		public static final int app_clientid = 0x7f070004;
		public static final int app_name = 0x7f070005;
		public static final int cnzzid = 0x7f070003;
		public static final int menubutton1_title = 0x7f070006;
		public static final int menubutton2_mokuai = 0x7f07000b;
		public static final int menubutton2_title = 0x7f070007;
		public static final int menubutton2_type = 0x7f07000f;
		public static final int menubutton3_mokuai = 0x7f07000c;
		public static final int menubutton3_title = 0x7f070008;
		public static final int menubutton3_type = 0x7f070010;
		public static final int menubutton4_mokuai = 0x7f07000d;
		public static final int menubutton4_title = 0x7f070009;
		public static final int menubutton4_type = 0x7f070011;
		public static final int menubutton5_mokuai = 0x7f07000e;
		public static final int menubutton5_title = 0x7f07000a;
		public static final int menubutton5_type = 0x7f070012;
		public static final int searchHint = 0x7f070002;
		public static final int searchLabel = 0x7f070001;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080002;
		public static final int AppTheme = 0x7f080003;
		public static final int AudioFileInfoOverlayText = 0x7f080001;
		public static final int CustomDialog = 0x7f080000;
	}

	public static final class xml {
		public static final int searchable = 0x7f040000;
	}
}
