package com.dralatro.lee.AppUpdate;

public final class R {
    public static final class attr {
        public static final int className = 0x7f010003;
        public static final int packageName = 0x7f010004;
    }
    public static final class color {
        public static final int rb_app_update_bg=0x7f080005;
        public static final int rb_app_update_cancel_btn_default=0x7f080006;
        public static final int rb_app_update_cancel_btn_pressed=0x7f080007;
        public static final int rb_app_update_deepblack=0x7f080008;
        public static final int rb_app_update_negative_btn_default=0x7f080009;
        public static final int rb_app_update_negative_btn_pressed=0x7f08000a;
        public static final int rb_app_update_positive_btn_default=0x7f08000b;
        public static final int rb_app_update_positive_btn_pressed=0x7f08000c;
        public static final int rb_app_update_progress=0x7f08000d;
    }
    public static final class dimen {
        public static final int rb_app_update_activity_horizontal_margin=0x7f060004;
        public static final int rb_app_update_activity_vertical_margin=0x7f060005;
        public static final int rb_app_update_app_name_height=0x7f060006;
        public static final int rb_app_update_appupdate_dialog_port_width=0x7f060000;
        public static final int rb_app_update_appupdate_dialog_width=0x7f060001;
        public static final int rb_app_update_dialog_button_text_size=0x7f060007;
        public static final int rb_app_update_dialog_padding=0x7f060008;
        public static final int rb_app_update_dialog_text_size=0x7f060009;
        public static final int rb_app_update_scroll_update_detail_height=0x7f06000a;
        public static final int rb_app_update_version_name_txt_height=0x7f06000b;
    }
    public static final class drawable {
        public static final int processdraable=0x7f020054;
        public static final int rb_app_update_cancel_btn_state=0x7f020055;
        public static final int rb_app_update_negative_btn_state=0x7f020056;
        public static final int rb_app_update_notification_template_icon_bg=0x7f02008f;
        public static final int rb_app_update_positive_btn_state=0x7f020057;
        public static final int rb_app_update_progress=0x7f020058;
        public static final int dralatro_app_update_default_icon=0x7f020059;
    }
    public static final class id {
        public static final int rb_app_update_app_icon=0x7f090038;
        public static final int rb_app_update_app_name=0x7f090039;
        public static final int rb_app_update_button_bar=0x7f09003f;
        public static final int rb_app_update_cancel_btn=0x7f090048;
        public static final int rb_app_update_content_layout=0x7f090036;
        public static final int rb_app_update_explain_txt=0x7f09003b;
        public static final int rb_app_update_negative_btn=0x7f090040;
        public static final int rb_app_update_positive_btn=0x7f090041;
        public static final int rb_app_update_progressBar=0x7f090045;
        public static final int rb_app_update_progress_txt=0x7f090047;
        public static final int rb_app_update_scroll_updata_detail=0x7f09003d;
        public static final int rb_app_update_separate_line=0x7f09003c;
        public static final int rb_app_update_title_layout=0x7f090037;
        public static final int rb_app_update_updata_detail=0x7f09003e;
        public static final int rb_app_update_updata_tip=0x7f090046;
        public static final int rb_app_update_updating_app_name=0x7f090043;
        public static final int rb_app_update_updating_content_layout=0x7f090042;
        public static final int rb_app_update_updating_version_name=0x7f090044;
        public static final int rb_app_update_version_name=0x7f09003a;
        public static final int dralatro_update_dialog_cancel=0x7f090009;
        public static final int dralatro_update_dialog_content=0x7f09000a;
        public static final int dralatro_update_dialog_sure=0x7f09000b;
        public static final int dralatro_update_notification_icon=0x7f09000c;
        public static final int dralatro_update_notification_progress=0x7f09000d;
        public static final int dralatro_update_notification_state=0x7f09000e;
        public static final int dralatro_update_notification_time=0x7f09000f;
        public static final int dralatro_update_notification_title=0x7f090010;
        public static final int dralatro_update_versionName=0x7f090011;
    }
    public static final class layout {
        public static final int rb_app_update_update=0x7f030012;
        public static final int rb_app_update_update_dialog_view=0x7f030013;
        public static final int rb_app_update_updating_dialog_view=0x7f030014;
    }
    public static final class string {
        public static final int rb_app_update_apUpdate=0x7f0a001b;
        public static final int rb_app_update_cancel_update=0x7f0a001c;
        public static final int rb_app_update_check_error_device_unFound=0x7f0a001d;
        public static final int rb_app_update_check_error_isLasted=0x7f0a001e;
        public static final int rb_app_update_check_error_net=0x7f0a001f;
        public static final int rb_app_update_check_error_unFound=0x7f0a0020;
        public static final int rb_app_update_check_error_unNeed=0x7f0a0021;
        public static final int rb_app_update_curVersion=0x7f0a0022;
        public static final int rb_app_update_download_fail=0x7f0a0023;
        public static final int rb_app_update_download_progress=0x7f0a0024;
        public static final int rb_app_update_download_success=0x7f0a0025;
        public static final int rb_app_update_enforce_sure=0x7f0a0026;
        public static final int rb_app_update_exit=0x7f0a0027;
        public static final int rb_app_update_next=0x7f0a0028;
        public static final int rb_app_update_outofspace=0x7f0a0029;
        public static final int rb_app_update_percent_char=0x7f0a002a;
        public static final int rb_app_update_processdialog_msg=0x7f0a002b;
        public static final int rb_app_update_processdialog_title=0x7f0a002c;
        public static final int rb_app_update_sure=0x7f0a002d;
        public static final int rb_app_update_updateVersion=0x7f0a002e;
        public static final int rb_app_update_update_description=0x7f0a002f;
        public static final int rb_app_update_update_tip=0x7f0a0030;
        public static final int rb_app_update_updating=0x7f0a0031;
        public static final int rb_app_update_upgrade=0x7f0a0032;
        public static final int rb_app_update_version=0x7f0a0033;
    }
    public static final class style {
        public static final int rb_app_update_AppTheme=0x7f0b0006;
        public static final int rb_app_update_DialogTheme=0x7f0b0007;
        public static final int rb_app_update_MyDialog=0x7f0b0008;
        public static final int rb_app_update_MyTextViewStyle=0x7f0b0009;
        public static final int rb_app_update_dralatro_update_Line2=0x7f0b000a;
    }
    public static final class xml {
        public static final int default_apps=0x7f050000;
    }
    public static final class styleable {
        public static final int[] PackageInfo = {
            0x7f010003, 0x7f010004
        };
        public static final int PackageInfo_className = 0;
        public static final int PackageInfo_packageName = 1;
    };
}
