package com.devspark.progressfragment;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = new int[]{2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763};
        public static final int[] FontFamilyFont = new int[]{2130968756, 2130968764, 2130968765};

        private styleable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755291;
        public static final int TextAppearance_Compat_Notification_Info = 2131755292;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755293;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755294;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755295;
        public static final int TextAppearance_Compat_Notification_Media = 2131755296;
        public static final int TextAppearance_Compat_Notification_Time = 2131755297;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755298;
        public static final int TextAppearance_Compat_Notification_Title = 2131755299;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755300;
        public static final int Widget_Compat_NotificationActionContainer = 2131755441;
        public static final int Widget_Compat_NotificationActionText = 2131755442;

        private style() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131689998;

        private string() {
        }
    }

    public static final class layout {
        public static final int fragment_dialog_progress = 2131492959;
        public static final int fragment_progress = 2131492964;
        public static final int fragment_progress_grid = 2131492965;
        public static final int fragment_progress_list = 2131492966;
        public static final int notification_action = 2131493012;
        public static final int notification_action_tombstone = 2131493013;
        public static final int notification_media_action = 2131493014;
        public static final int notification_media_cancel_action = 2131493015;
        public static final int notification_template_big_media = 2131493016;
        public static final int notification_template_big_media_custom = 2131493017;
        public static final int notification_template_big_media_narrow = 2131493018;
        public static final int notification_template_big_media_narrow_custom = 2131493019;
        public static final int notification_template_custom_big = 2131493020;
        public static final int notification_template_icon_group = 2131493021;
        public static final int notification_template_lines_media = 2131493022;
        public static final int notification_template_media = 2131493023;
        public static final int notification_template_media_custom = 2131493024;
        public static final int notification_template_part_chronometer = 2131493025;
        public static final int notification_template_part_time = 2131493026;

        private layout() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361815;

        private integer() {
        }
    }

    public static final class id {
        public static final int action0 = 2131296289;
        public static final int action_container = 2131296298;
        public static final int action_divider = 2131296300;
        public static final int action_image = 2131296301;
        public static final int action_text = 2131296307;
        public static final int actions = 2131296308;
        public static final int async = 2131296327;
        public static final int blocking = 2131296337;
        public static final int cancel_action = 2131296356;
        public static final int chronometer = 2131296372;
        public static final int content_container = 2131296384;
        public static final int end_padder = 2131296423;
        public static final int forever = 2131296457;
        public static final int grid = 2131296473;
        public static final int grid_container = 2131296474;
        public static final int header_container = 2131296480;
        public static final int icon = 2131296492;
        public static final int icon_group = 2131296494;
        public static final int info = 2131296504;
        public static final int italic = 2131296521;
        public static final int line1 = 2131296569;
        public static final int line3 = 2131296571;
        public static final int list_container = 2131296577;
        public static final int media_actions = 2131296599;
        public static final int normal = 2131296673;
        public static final int notification_background = 2131296674;
        public static final int notification_main_column = 2131296675;
        public static final int notification_main_column_container = 2131296676;
        public static final int progress_container = 2131296712;
        public static final int progress_text = 2131296717;
        public static final int right_icon = 2131296735;
        public static final int right_side = 2131296736;
        public static final int status_bar_latest_event_content = 2131296818;
        public static final int text = 2131296838;
        public static final int text2 = 2131296839;
        public static final int time = 2131296847;
        public static final int title = 2131296849;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231362;
        public static final int notification_bg = 2131231363;
        public static final int notification_bg_low = 2131231364;
        public static final int notification_bg_low_normal = 2131231365;
        public static final int notification_bg_low_pressed = 2131231366;
        public static final int notification_bg_normal = 2131231367;
        public static final int notification_bg_normal_pressed = 2131231368;
        public static final int notification_icon_background = 2131231370;
        public static final int notification_template_icon_bg = 2131231371;
        public static final int notification_template_icon_low_bg = 2131231372;
        public static final int notification_tile_bg = 2131231373;
        public static final int notify_panel_notification_icon_bg = 2131231374;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165269;
        public static final int compat_button_inset_vertical_material = 2131165270;
        public static final int compat_button_padding_horizontal_material = 2131165271;
        public static final int compat_button_padding_vertical_material = 2131165272;
        public static final int compat_control_corner_material = 2131165273;
        public static final int notification_action_icon_size = 2131165388;
        public static final int notification_action_text_size = 2131165389;
        public static final int notification_big_circle_margin = 2131165390;
        public static final int notification_content_margin_start = 2131165391;
        public static final int notification_large_icon_height = 2131165392;
        public static final int notification_large_icon_width = 2131165393;
        public static final int notification_main_column_padding_top = 2131165394;
        public static final int notification_media_narrow_margin = 2131165395;
        public static final int notification_right_icon_size = 2131165396;
        public static final int notification_right_side_padding_top = 2131165397;
        public static final int notification_small_icon_background_padding = 2131165398;
        public static final int notification_small_icon_size_as_large = 2131165399;
        public static final int notification_subtext_size = 2131165400;
        public static final int notification_top_pad = 2131165401;
        public static final int notification_top_pad_large_text = 2131165402;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099800;
        public static final int notification_icon_bg_color = 2131099801;
        public static final int notification_material_background_media_default_color = 2131099802;
        public static final int primary_text_default_material_dark = 2131099825;
        public static final int ripple_material_light = 2131099830;
        public static final int secondary_text_default_material_dark = 2131099832;
        public static final int secondary_text_default_material_light = 2131099833;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class attr {
        public static final int font = 2130968756;
        public static final int fontProviderAuthority = 2130968758;
        public static final int fontProviderCerts = 2130968759;
        public static final int fontProviderFetchStrategy = 2130968760;
        public static final int fontProviderFetchTimeout = 2130968761;
        public static final int fontProviderPackage = 2130968762;
        public static final int fontProviderQuery = 2130968763;
        public static final int fontStyle = 2130968764;
        public static final int fontWeight = 2130968765;

        private attr() {
        }
    }
}
