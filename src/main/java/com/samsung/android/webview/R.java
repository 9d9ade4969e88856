package com.samsung.android.webview;

public final class R {

	public static final class style {
		public static final int AppTheme = 2131361799;
		public static final int RobotoCondensedBold = 2131361792;
		public static final int RobotoCondensedRegular = 2131361793;
	}

	public static final class string {
		public static final int webviewlibrary_action_settings = 2131165687;
		public static final int webviewlibrary_add_shortcut_to_homescreen = 2131165520;
		public static final int webviewlibrary_add_to_bookmark = 2131165521;
		public static final int webviewlibrary_back = 2131165688;
		public static final int webviewlibrary_chooser_title = 2131165689;
		public static final int webviewlibrary_close = 2131165522;
		public static final int webviewlibrary_close_button = 2131165523;
		public static final int webviewlibrary_close_web_view = 2131165524;
		public static final int webviewlibrary_download_manager_disabled = 2131165690;
		public static final int webviewlibrary_loading = 2131165525;
		public static final int webviewlibrary_loading_page = 2131165526;
		public static final int webviewlibrary_more = 2131165527;
		public static final int webviewlibrary_navigate_up = 2131165528;
		public static final int webviewlibrary_no_application_available = 2131165691;
		public static final int webviewlibrary_no_network_connection_data_roaming_disabled = 2131165529;
		public static final int webviewlibrary_no_network_connection_mobile_data_turned_off = 2131165530;
		public static final int webviewlibrary_open_in_browser = 2131165531;
		public static final int webviewlibrary_share = 2131165532;
		public static final int webviewlibrary_starting_download = 2131165533;
		public static final int webviewlibrary_unable_to_connect_to_mobile_networks_while_flight_mode_enabled = 2131165534;
		public static final int webviewlibrary_wifi_connection_required_and_try_again = 2131165535;
	}

	public static final class menu {
		public static final int popup = 2131558405;
	}

	public static final class layout {
		public static final int layout_custom_tabs = 2130968600;
		public static final int webfragment = 2130968623;
		public static final int webfragment_v2 = 2130968624;
		public static final int webfragment_v3 = 2130968625;
	}

	public static final class id {
		public static final int custom_tab_divider_top = 2131624005;
		public static final int custom_tab_urlbar_divider = 2131624006;
		public static final int custom_view_container = 2131624072;
		public static final int customtab_close = 2131624001;
		public static final int customtab_view = 2131623994;
		public static final int fake_content_view = 2131624007;
		public static final int ic_close_x = 2131624065;
		public static final int more_button = 2131624067;
		public static final int option_button = 2131623997;
		public static final int option_menu = 2131623999;
		public static final int option_share = 2131623998;
		public static final int popup_add_shortcut_on_home_screen = 2131624085;
		public static final int popup_add_to_bookmark = 2131624084;
		public static final int popup_open_in_browser = 2131624086;
		public static final int progress = 2131624068;
		public static final int security_icon = 2131624002;
		public static final int separator_bottom = 2131624070;
		public static final int separator_line = 2131624069;
		public static final int separator_top = 2131624063;
		public static final int share_button = 2131624066;
		public static final int title = 2131623969;
		public static final int title_bar_text = 2131624003;
		public static final int titlebar = 2131624064;
		public static final int toolbar = 2131623995;
		public static final int url_bar_container = 2131623996;
		public static final int url_bar_field = 2131624000;
		public static final int url_bar_text = 2131624004;
		public static final int webview_stack = 2131624071;
	}

	public static final class drawable {
		public static final int accessibility_show_button = 2130837504;
		public static final int accessibility_show_more_button = 2130837505;
		public static final int accessibility_show_share_button = 2130837506;
		public static final int crossapp_webview_item_background_borderless_material = 2130837538;
		public static final int crossapp_webview_text_action_btn_background = 2130837539;
		public static final int crossapp_webview_text_action_btn_background_rgb = 2130837540;
		public static final int crossapp_webview_text_action_btn_material_light = 2130837541;
		public static final int custom_tab_showbutton_btn_more = 2130837548;
		public static final int custom_tab_showbutton_btn_share = 2130837549;
		public static final int internet_webview_ic_close = 2130837567;
		public static final int internet_webview_ic_close_grace = 2130837568;
		public static final int ripple = 2130837617;
		public static final int tw_ic_ab_back = 2130837636;
		public static final int tw_ic_ab_back_mtr = 2130837637;
		public static final int webview_progress_bg = 2130837649;
		public static final int webview_progress_bg_v2 = 2130837650;
		public static final int webview_progress_bg_v3 = 2130837651;
		public static final int wp_ic_ab_more_mtrl = 2130837654;
		public static final int wp_ic_clear_search_api_mtrl = 2130837655;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131231244;
		public static final int activity_vertical_margin = 2131231245;
		public static final int crossapp_webview_progressbar_height = 2131231246;
		public static final int crossapp_webview_seperator_top_margin = 2131231247;
		public static final int crossapp_webview_title_close_icon_size = 2131231248;
		public static final int crossapp_webview_title_height = 2131231249;
		public static final int crossapp_webview_title_padding_start = 2131231250;
		public static final int crossapp_webview_title_space_between_items = 2131231251;
		public static final int crossapp_webview_title_text_size = 2131231252;
		public static final int custom_tab_app_icon_margin = 2131231253;
		public static final int custom_tab_back_button_end_margin = 2131231254;
		public static final int custom_tab_back_button_height = 2131231255;
		public static final int custom_tab_back_button_start_margin = 2131231256;
		public static final int custom_tab_back_button_width = 2131231257;
		public static final int custom_tab_multi_title_text_size = 2131231258;
		public static final int custom_tab_multi_title_vertical_top_padding = 2131231259;
		public static final int custom_tab_multi_url_text_size = 2131231260;
		public static final int custom_tab_multi_url_vertical_bottom_padding = 2131231261;
		public static final int custom_tab_option_menu_padding_end = 2131231262;
		public static final int custom_tab_option_menu_padding_start = 2131231263;
		public static final int custom_tab_option_menu_text_size = 2131231264;
		public static final int custom_tab_option_more_padding_end = 2131231265;
		public static final int custom_tab_option_more_padding_start = 2131231266;
		public static final int custom_tab_security_icon_margin_end = 2131231267;
		public static final int custom_tab_showbutton_btn_bottom_padding = 2131231268;
		public static final int custom_tab_showbutton_btn_more_width = 2131231269;
		public static final int custom_tab_showbutton_btn_share_left_padding = 2131231270;
		public static final int custom_tab_showbutton_btn_share_right_padding = 2131231271;
		public static final int custom_tab_showbutton_btn_top_padding = 2131231272;
		public static final int custom_tab_text_size = 2131231273;
		public static final int custom_tab_urlbar_divider_height = 2131231274;
		public static final int custom_tab_urlbar_height = 2131231243;
		public static final int more_button_left_margin = 2131231277;
		public static final int shortcut_gen_icon_font_size_dp = 2131231286;
		public static final int shortcut_gen_icon_round_dp = 2131231287;
		public static final int shortcut_gen_icon_size_dp = 2131231288;
		public static final int shortcut_icon_round_dp = 2131231289;
		public static final int shortcut_icon_size_dp = 2131231290;
		public static final int title_bar_menu_padding_left = 2131231291;
		public static final int title_bar_menu_padding_right = 2131231292;
		public static final int v2_close_button_padding = 2131231293;
		public static final int v2_margin_bottom_for_accessibility_show_button_shapes = 2131231294;
		public static final int v2_margin_top_for_accessibility_show_button_shapes = 2131231295;
		public static final int v2_more_button_margin_right = 2131231296;
		public static final int v2_progressbar_height = 2131231297;
		public static final int v2_progressbar_height_margin_bottom = 2131231298;
		public static final int v2_separator_bottom_height = 2131231299;
		public static final int v2_separator_top_height = 2131231300;
		public static final int v2_seperator_top_margin = 2131231301;
		public static final int v2_share_button_margin_right = 2131231302;
		public static final int v2_share_button_padding_left = 2131231303;
		public static final int v2_share_button_padding_right = 2131231304;
		public static final int v2_share_text_size = 2131231305;
		public static final int v2_title_bar_height = 2131231306;
		public static final int v2_title_bar_margin_top = 2131231307;
		public static final int v2_title_text_size = 2131231308;
		public static final int v3_close_button_padding = 2131231309;
		public static final int v3_margin_bottom_for_accessibility_show_button_shapes = 2131231310;
		public static final int v3_margin_top_for_accessibility_show_button_shapes = 2131231311;
		public static final int v3_more_button_margin_right = 2131231312;
		public static final int v3_progressbar_height = 2131231313;
		public static final int v3_progressbar_height_margin_bottom = 2131231314;
		public static final int v3_separator_bottom_height = 2131231315;
		public static final int v3_separator_top_height = 2131231316;
		public static final int v3_seperator_top_margin = 2131231317;
		public static final int v3_share_button_margin_right = 2131231318;
		public static final int v3_share_button_padding_left = 2131231319;
		public static final int v3_share_button_padding_right = 2131231320;
		public static final int v3_share_text_size = 2131231321;
		public static final int v3_title_bar_height = 2131231322;
		public static final int v3_title_bar_margin_top = 2131231323;
		public static final int v3_title_text_size = 2131231324;
	}

	public static final class color {
		public static final int crossapp_webview_bg_color = 2131492872;
		public static final int crossapp_webview_progress_color = 2131492873;
		public static final int crossapp_webview_title_bg_color = 2131492874;
		public static final int crossapp_webview_title_button_color = 2131492875;
		public static final int crossapp_webview_title_close_icon_tint = 2131492876;
		public static final int crossapp_webview_title_divider_bottom_color = 2131492877;
		public static final int crossapp_webview_title_divider_bottom_dark_color = 2131492878;
		public static final int crossapp_webview_title_divider_top_color = 2131492879;
		public static final int crossapp_webview_title_text_color = 2131492880;
		public static final int custom_tab_button_color = 2131492881;
		public static final int custom_tab_button_showbutton_solid_color = 2131492882;
		public static final int custom_tab_button_showbutton_stroke_color = 2131492883;
		public static final int custom_tab_light_mode = 2131492884;
		public static final int custom_tab_progress_color = 2131492885;
		public static final int custom_tab_text_color = 2131492886;
		public static final int custom_tab_url_text_color = 2131492887;
		public static final int custom_tab_urlbar_bg = 2131492888;
		public static final int custom_tab_urlbar_divider_color = 2131492889;
		public static final int default_custom_tab_primary_color = 2131492894;
		public static final int v2_crossapp_webview_bg_color = 2131492948;
		public static final int v2_crossapp_webview_close_button_color = 2131492949;
		public static final int v2_crossapp_webview_progress_color = 2131492950;
		public static final int v2_crossapp_webview_share_text_color = 2131492951;
		public static final int v2_crossapp_webview_title_bg_color = 2131492952;
		public static final int v2_crossapp_webview_title_divider_bottom_color = 2131492953;
		public static final int v2_crossapp_webview_title_divider_top_color = 2131492954;
		public static final int v2_crossapp_webview_title_more_button_color = 2131492955;
		public static final int v2_crossapp_webview_title_text_color = 2131492956;
		public static final int v3_crossapp_webview_bg_color = 2131492957;
		public static final int v3_crossapp_webview_close_button_color = 2131492958;
		public static final int v3_crossapp_webview_progress_color = 2131492959;
		public static final int v3_crossapp_webview_share_text_color = 2131492960;
		public static final int v3_crossapp_webview_title_bg_color = 2131492961;
		public static final int v3_crossapp_webview_title_divider_bottom_color = 2131492962;
		public static final int v3_crossapp_webview_title_divider_top_color = 2131492963;
		public static final int v3_crossapp_webview_title_more_button_color = 2131492964;
		public static final int v3_crossapp_webview_title_text_color = 2131492965;
	}
}
