package com.dralatro.famousteachervideo;

public final class R {
    public static final class styleable {
        /** Attributes that can be used with a CycleImage.
    <p>Includes the following attributes:</p>
    <table>
    <colgroup align="left" />
    <colgroup align="left" />
    <tr><th>Attribute</th><th>Description</th></tr>
    <tr><td><code>{@link #CycleImage_count com.dralatro.famousteachervideo:count}</code></td><td></td></tr>
    <tr><td><code>{@link #CycleImage_delayTime com.dralatro.famousteachervideo:delayTime}</code></td><td></td></tr>
    <tr><td><code>{@link #CycleImage_perRotation com.dralatro.famousteachervideo:perRotation}</code></td><td></td></tr>
    </table>
    @see #CycleImage_count
    @see #CycleImage_delayTime
    @see #CycleImage_perRotation
    */
        public static final int[] CycleImage = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
        <p>This symbol is the offset where the {@link com.dralatro.famousteachervideo.R.attr#count}
        attribute's value can be found in the {@link #CycleImage} array.


@attr name com.dralatro.famousteachervideo:count
        */
        public static final int CycleImage_count = 2;
        /**
        <p>This symbol is the offset where the {@link com.dralatro.famousteachervideo.R.attr#delayTime}
        attribute's value can be found in the {@link #CycleImage} array.


@attr name com.dralatro.famousteachervideo:delayTime
        */
        public static final int CycleImage_delayTime = 0;
        /**
        <p>This symbol is the offset where the {@link com.dralatro.famousteachervideo.R.attr#perRotation}
        attribute's value can be found in the {@link #CycleImage} array.


@attr name com.dralatro.famousteachervideo:perRotation
        */
        public static final int CycleImage_perRotation = 1;
        /** Attributes that can be used with a PackageInfo.
    <p>Includes the following attributes:</p>
    <table>
    <colgroup align="left" />
    <colgroup align="left" />
    <tr><th>Attribute</th><th>Description</th></tr>
    <tr><td><code>{@link #PackageInfo_className com.dralatro.famousteachervideo:className}</code></td><td></td></tr>
    <tr><td><code>{@link #PackageInfo_packageName com.dralatro.famousteachervideo:packageName}</code></td><td></td></tr>
    </table>
    @see #PackageInfo_className
    @see #PackageInfo_packageName
    */
        public static final int[] PackageInfo = {
            0x7f010003, 0x7f010004
        };
        /**
        <p>This symbol is the offset where the {@link com.dralatro.famousteachervideo.R.attr#className}
        attribute's value can be found in the {@link #PackageInfo} array.


@attr name com.dralatro.famousteachervideo:className
        */
        public static final int PackageInfo_className = 0;
        /**
        <p>This symbol is the offset where the {@link com.dralatro.famousteachervideo.R.attr#packageName}
        attribute's value can be found in the {@link #PackageInfo} array.


@attr name com.dralatro.famousteachervideo:packageName
        */
        public static final int PackageInfo_packageName = 1;
        /** Attributes that can be used with a UnderLineTextView.
    <p>Includes the following attributes:</p>
    <table>
    <colgroup align="left" />
    <colgroup align="left" />
    <tr><th>Attribute</th><th>Description</th></tr>
    <tr><td><code>{@link #UnderLineTextView_UnderLineColor com.dralatro.famousteachervideo:UnderLineColor}</code></td><td></td></tr>
    </table>
    @see #UnderLineTextView_UnderLineColor
    */
        public static final int[] UnderLineTextView = {
            0x7f010005
        };
        /**
        <p>This symbol is the offset where the {@link com.dralatro.famousteachervideo.R.attr#UnderLineColor}
        attribute's value can be found in the {@link #UnderLineTextView} array.


@attr name com.dralatro.famousteachervideo:UnderLineColor
        */
        public static final int UnderLineTextView_UnderLineColor = 0;
    }
    public static final class xml {
        public static final int default_apps = 0x7f050000;
    }
    public static final class style {
        public static final int AppTheme = 0x7f0b0000;
        public static final int Theme_Transparent = 0x7f0b0001;
        public static final int VideoPlayListTheme = 0x7f0b0002;
        public static final int WaitingTheme = 0x7f0b0003;
        public static final int download_manager_flag_divider = 0x7f0b0004;
        public static final int download_manager_flag_info = 0x7f0b0005;
        public static final int rb_app_update_AppTheme = 0x7f0b0006;
        public static final int rb_app_update_DialogTheme = 0x7f0b0007;
        public static final int rb_app_update_MyDialog = 0x7f0b0008;
        public static final int rb_app_update_MyTextViewStyle = 0x7f0b0009;
        public static final int rb_app_update_dralatro_update_Line2 = 0x7f0b000a;
        public static final int viewBase = 0x7f0b000b;
    }
    public static final class string {
        public static final int all_grade = 0x7f0a0000;
        public static final int all_publisher = 0x7f0a0001;
        public static final int all_subject = 0x7f0a0002;
        public static final int app_name = 0x7f0a0003;
        public static final int download_delete_alert = 0x7f0a0004;
        public static final int download_delete_working = 0x7f0a0005;
        public static final int download_error_noSpace = 0x7f0a0006;
        public static final int download_info_0 = 0x7f0a0007;
        public static final int download_info_1 = 0x7f0a0008;
        public static final int download_info_2 = 0x7f0a0009;
        public static final int download_info_3 = 0x7f0a000a;
        public static final int file_gk = 0x7f0a000b;
        public static final int file_hd = 0x7f0a000c;
        public static final int file_hg = 0x7f0a000d;
        public static final int file_qd = 0x7f0a000e;
        public static final int file_sjz = 0x7f0a000f;
        public static final int file_zk = 0x7f0a0010;
        public static final int listAction = 0x7f0a0011;
        public static final int loading = 0x7f0a0012;
        public static final int loading_db = 0x7f0a0013;
        public static final int loading_more = 0x7f0a0014;
        public static final int local_video = 0x7f0a0015;
        public static final int next_class = 0x7f0a0016;
        public static final int no_prev_next = 0x7f0a0017;
        public static final int no_pub_info = 0x7f0a0018;
        public static final int online_video = 0x7f0a0019;
        public static final int prev_x = 0x7f0a001a;
        public static final int rb_app_update_apUpdate = 0x7f0a001b;
        public static final int rb_app_update_cancel_update = 0x7f0a001c;
        public static final int rb_app_update_check_error_device_unFound = 0x7f0a001d;
        public static final int rb_app_update_check_error_isLasted = 0x7f0a001e;
        public static final int rb_app_update_check_error_net = 0x7f0a001f;
        public static final int rb_app_update_check_error_unFound = 0x7f0a0020;
        public static final int rb_app_update_check_error_unNeed = 0x7f0a0021;
        public static final int rb_app_update_curVersion = 0x7f0a0022;
        public static final int rb_app_update_download_fail = 0x7f0a0023;
        public static final int rb_app_update_download_progress = 0x7f0a0024;
        public static final int rb_app_update_download_success = 0x7f0a0025;
        public static final int rb_app_update_enforce_sure = 0x7f0a0026;
        public static final int rb_app_update_exit = 0x7f0a0027;
        public static final int rb_app_update_next = 0x7f0a0028;
        public static final int rb_app_update_outofspace = 0x7f0a0029;
        public static final int rb_app_update_percent_char = 0x7f0a002a;
        public static final int rb_app_update_processdialog_msg = 0x7f0a002b;
        public static final int rb_app_update_processdialog_title = 0x7f0a002c;
        public static final int rb_app_update_sure = 0x7f0a002d;
        public static final int rb_app_update_updateVersion = 0x7f0a002e;
        public static final int rb_app_update_update_description = 0x7f0a002f;
        public static final int rb_app_update_update_tip = 0x7f0a0030;
        public static final int rb_app_update_updating = 0x7f0a0031;
        public static final int rb_app_update_upgrade = 0x7f0a0032;
        public static final int rb_app_update_version = 0x7f0a0033;
        public static final int start_video_play_fail = 0x7f0a0034;
        public static final int title_activity_download = 0x7f0a0035;
        public static final int title_hgvideo_list = 0x7f0a0036;
        public static final int title_horizontalvideo_list = 0x7f0a0037;
        public static final int title_verticalvideo_list = 0x7f0a0038;
        public static final int title_video_list = 0x7f0a0039;
        public static final int unDownloaded = 0x7f0a003a;
        public static final int update_databases = 0x7f0a003b;
        public static final int utils_crash_exitInfo = 0x7f0a003c;
        public static final int utils_exit_cancel = 0x7f0a003d;
        public static final int utils_exit_doubleclick_tips = 0x7f0a003e;
        public static final int utils_exit_ok = 0x7f0a003f;
        public static final int utils_exit_title = 0x7f0a0040;
        public static final int video_add_download_exist = 0x7f0a0041;
        public static final int video_add_download_fail = 0x7f0a0042;
        public static final int video_add_download_success = 0x7f0a0043;
        public static final int video_error_netClosed = 0x7f0a0044;
        public static final int video_error_netConnectFail = 0x7f0a0045;
        public static final int video_error_playLocalFile = 0x7f0a0046;
        public static final int video_error_playNet = 0x7f0a0047;
        public static final int video_pauseDownload_alert = 0x7f0a0048;
        public static final int video_play = 0x7f0a0049;
        public static final int video_resumeDownload_alert = 0x7f0a004a;
    }
    public static final class layout {
        public static final int activity_download = 0x7f030000;
        public static final int activity_loading = 0x7f030001;
        public static final int activity_main = 0x7f030002;
        public static final int activity_player = 0x7f030003;
        public static final int adapter_download_list_item = 0x7f030004;
        public static final int adapter_video_list_item = 0x7f030005;
        public static final int custom_action_bar = 0x7f030006;
        public static final int download_item_download_controll = 0x7f030007;
        public static final int download_item_download_progress = 0x7f030008;
        public static final int download_item_file_info = 0x7f030009;
        public static final int download_item_publish_info = 0x7f03000a;
        public static final int fragment_main = 0x7f03000b;
        public static final int fragment_viedo_list = 0x7f03000c;
        public static final int fragment_viedolist = 0x7f03001b;
        public static final int item_list_play = 0x7f03000d;
        public static final int loading_layout = 0x7f03000e;
        public static final int mp4_list_item = 0x7f03000f;
        public static final int mp4_list_main = 0x7f030010;
        public static final int popup_preparing = 0x7f030011;
        public static final int rb_app_update_update = 0x7f030012;
        public static final int rb_app_update_update_dialog_view = 0x7f030013;
        public static final int rb_app_update_updating_dialog_view = 0x7f030014;
        public static final int spinner_item = 0x7f030015;
        public static final int table_item = 0x7f030016;
        public static final int video_page_tab_item = 0x7f030017;
        public static final int view_exo_video = 0x7f030018;
        public static final int view_online_media_controller = 0x7f030019;
        public static final int view_playnext = 0x7f03001a;
    }
    public static final class id {
        public static final int DEFAULT_ADDRESS_SET_BACK = 0x7f090000;
        public static final int Local_Check = 0x7f090001;
        public static final int blank = 0x7f09004f;
        public static final int bottom_bar = 0x7f090050;
        public static final int btn_Close = 0x7f09004c;
        public static final int btn_Download = 0x7f09004d;
        public static final int btn_List = 0x7f09004e;
        public static final int btn_fullScreen = 0x7f090057;
        public static final int btn_next = 0x7f090055;
        public static final int btn_pre = 0x7f090054;
        public static final int class_name_x = 0x7f090059;
        public static final int controllerParent = 0x7f090053;
        public static final int customActionBar = 0x7f090016;
        public static final int downloadManager = 0x7f09001e;
        public static final int downloadManager_flag = 0x7f090014;
        public static final int download_btn = 0x7f09001f;
        public static final int download_del = 0x7f090020;
        public static final int filePath = 0x7f090033;
        public static final int gradeSpinner = 0x7f090002;
        public static final int hint = 0x7f090034;
        public static final int icon = 0x7f090022;
        public static final int interpretationImg = 0x7f090029;
        public static final int interpretationLayout = 0x7f090028;
        public static final int listLLayout = 0x7f090030;
        public static final int loadingLayout = 0x7f090015;
        public static final int logo = 0x7f090013;
        public static final int main_fragment = 0x7f090017;
        public static final int mediacontroller_file_name = 0x7f090003;
        public static final int mediacontroller_play_pause = 0x7f090004;
        public static final int mediacontroller_seekbar = 0x7f090005;
        public static final int mediacontroller_time_current = 0x7f090006;
        public static final int mediacontroller_time_total = 0x7f090007;
        public static final int name = 0x7f090023;
        public static final int pager = 0x7f09002f;
        public static final int path = 0x7f090031;
        public static final int playList = 0x7f090051;
        public static final int play_x = 0x7f09005a;
        public static final int prev_x = 0x7f090058;
        public static final int progParent = 0x7f090052;
        public static final int progressInfo = 0x7f090021;
        public static final int publishInfo = 0x7f09001d;
        public static final int publishSpinner = 0x7f090008;
        public static final int publishTime = 0x7f090026;
        public static final int publisher = 0x7f090025;
        public static final int rb_app_update_app_icon = 0x7f090038;
        public static final int rb_app_update_app_name = 0x7f090039;
        public static final int rb_app_update_button_bar = 0x7f09003f;
        public static final int rb_app_update_cancel_btn = 0x7f090048;
        public static final int rb_app_update_content_layout = 0x7f090036;
        public static final int rb_app_update_explain_txt = 0x7f09003b;
        public static final int rb_app_update_negative_btn = 0x7f090040;
        public static final int rb_app_update_positive_btn = 0x7f090041;
        public static final int rb_app_update_progressBar = 0x7f090045;
        public static final int rb_app_update_progress_txt = 0x7f090047;
        public static final int rb_app_update_scroll_updata_detail = 0x7f09003d;
        public static final int rb_app_update_separate_line = 0x7f09003c;
        public static final int rb_app_update_title_layout = 0x7f090037;
        public static final int rb_app_update_updata_detail = 0x7f09003e;
        public static final int rb_app_update_updata_tip = 0x7f090046;
        public static final int rb_app_update_updating_app_name = 0x7f090043;
        public static final int rb_app_update_updating_content_layout = 0x7f090042;
        public static final int rb_app_update_updating_version_name = 0x7f090044;
        public static final int rb_app_update_version_name = 0x7f09003a;
        public static final int dralatro_update_dialog_cancel = 0x7f090009;
        public static final int dralatro_update_dialog_content = 0x7f09000a;
        public static final int dralatro_update_dialog_sure = 0x7f09000b;
        public static final int dralatro_update_notification_icon = 0x7f09000c;
        public static final int dralatro_update_notification_progress = 0x7f09000d;
        public static final int dralatro_update_notification_state = 0x7f09000e;
        public static final int dralatro_update_notification_time = 0x7f09000f;
        public static final int dralatro_update_notification_title = 0x7f090010;
        public static final int dralatro_update_versionName = 0x7f090011;
        public static final int searchResult = 0x7f090035;
        public static final int source = 0x7f090027;
        public static final int subject = 0x7f090024;
        public static final int subjectSpinner = 0x7f090012;
        public static final int surface_view = 0x7f09004a;
        public static final int tabTitle = 0x7f090049;
        public static final int teacher_hd = 0x7f09002b;
        public static final int teacher_hg = 0x7f09002a;
        public static final int teacher_qd = 0x7f09002c;
        public static final int teacher_sjz = 0x7f09002d;
        public static final int title = 0x7f090032;
        public static final int top_bar = 0x7f09004b;
        public static final int txt_ScreenStatus = 0x7f090056;
        public static final int videoIcon = 0x7f090019;
        public static final int videoIndicator = 0x7f09002e;
        public static final int videoName = 0x7f09001a;
        public static final int videoPublish = 0x7f09001c;
        public static final int videoSubject = 0x7f09001b;
        public static final int video_view = 0x7f090018;
    }
    public static final class drawable {
        public static final int download_btn = 0x7f020000;
        public static final int download_del = 0x7f020001;
        public static final int download_del_nor = 0x7f020002;
        public static final int download_del_sel = 0x7f020003;
        public static final int download_logo = 0x7f020004;
        public static final int download_manager_btn = 0x7f020005;
        public static final int download_manager_btn_nor = 0x7f020006;
        public static final int download_manager_btn_sel = 0x7f020007;
        public static final int download_pause = 0x7f020008;
        public static final int download_pause_nor = 0x7f020009;
        public static final int download_pause_sel = 0x7f02000a;
        public static final int download_resume = 0x7f02000b;
        public static final int download_resume_nor = 0x7f02000c;
        public static final int download_resume_sel = 0x7f02000d;
        public static final int download_retry = 0x7f02000e;
        public static final int download_retry_nor = 0x7f02000f;
        public static final int download_retry_sel = 0x7f020010;
        public static final int download_waiting = 0x7f020011;
        public static final int download_waiting_nor = 0x7f020012;
        public static final int download_waiting_sel = 0x7f020013;
        public static final int icon = 0x7f020014;
        public static final int icon_dir = 0x7f020015;
        public static final int icon_mp4 = 0x7f020016;
        public static final int icon_music = 0x7f020017;
        public static final int icon_newdir = 0x7f020018;
        public static final int icon_opendir = 0x7f020019;
        public static final int icon_pic = 0x7f02001a;
        public static final int icon_video = 0x7f02001b;
        public static final int icon_video_play = 0x7f02001c;
        public static final int interpretation_bg = 0x7f02001d;
        public static final int list_item_bg = 0x7f02001e;
        public static final int list_item_nor = 0x7f02001f;
        public static final int list_item_sel = 0x7f020020;
        public static final int loading0001 = 0x7f020021;
        public static final int loading0002 = 0x7f020022;
        public static final int loading0003 = 0x7f020023;
        public static final int loading0004 = 0x7f020024;
        public static final int loading0005 = 0x7f020025;
        public static final int loading0006 = 0x7f020026;
        public static final int loading0007 = 0x7f020027;
        public static final int loading0008 = 0x7f020028;
        public static final int loading0009 = 0x7f020029;
        public static final int loading0010 = 0x7f02002a;
        public static final int loading0011 = 0x7f02002b;
        public static final int loading0012 = 0x7f02002c;
        public static final int loading0013 = 0x7f02002d;
        public static final int loading0014 = 0x7f02002e;
        public static final int loading0015 = 0x7f02002f;
        public static final int loading0016 = 0x7f020030;
        public static final int loading0017 = 0x7f020031;
        public static final int loading0018 = 0x7f020032;
        public static final int loading0019 = 0x7f020033;
        public static final int loading0020 = 0x7f020034;
        public static final int loading0021 = 0x7f020035;
        public static final int loading0022 = 0x7f020036;
        public static final int loading0023 = 0x7f020037;
        public static final int loading0024 = 0x7f020038;
        public static final int loading0025 = 0x7f020039;
        public static final int loading0026 = 0x7f02003a;
        public static final int loading0027 = 0x7f02003b;
        public static final int loading0028 = 0x7f02003c;
        public static final int loading0029 = 0x7f02003d;
        public static final int loading0030 = 0x7f02003e;
        public static final int loading0031 = 0x7f02003f;
        public static final int loading0032 = 0x7f020040;
        public static final int loading0033 = 0x7f020041;
        public static final int logo = 0x7f020042;
        public static final int mediacontroller_pause = 0x7f02008d;
        public static final int mediacontroller_play = 0x7f02008e;
        public static final int mp4_item_hovered = 0x7f020043;
        public static final int mp4_item_normal1 = 0x7f020044;
        public static final int mp4_item_normal2 = 0x7f020045;
        public static final int mp4_item_pressed = 0x7f020046;
        public static final int mp4_list_bg = 0x7f020047;
        public static final int mp4_list_item_selector1 = 0x7f020048;
        public static final int mp4_list_item_selector2 = 0x7f020049;
        public static final int mp4_title = 0x7f02004a;
        public static final int net_conntect_fail = 0x7f02004b;
        public static final int network_tips = 0x7f02004c;
        public static final int nodata_img = 0x7f02004d;
        public static final int play_click = 0x7f02004e;
        public static final int play_normal = 0x7f02004f;
        public static final int play_selecter = 0x7f020050;
        public static final int prev_click = 0x7f020051;
        public static final int prev_normal = 0x7f020052;
        public static final int prev_selecter = 0x7f020053;
        public static final int processdraable = 0x7f020054;
        public static final int rb_app_update_cancel_btn_state = 0x7f020055;
        public static final int rb_app_update_negative_btn_state = 0x7f020056;
        public static final int rb_app_update_notification_template_icon_bg = 0x7f02008f;
        public static final int rb_app_update_positive_btn_state = 0x7f020057;
        public static final int rb_app_update_progress = 0x7f020058;
        public static final int dralatro_app_update_default_icon = 0x7f020059;
        public static final int selector_video_close = 0x7f02005a;
        public static final int selector_video_download = 0x7f02005b;
        public static final int selector_video_full_screen = 0x7f02005c;
        public static final int selector_video_next = 0x7f02005d;
        public static final int selector_video_pause = 0x7f02005e;
        public static final int selector_video_play = 0x7f02005f;
        public static final int selector_video_pre = 0x7f020060;
        public static final int selector_video_timebar = 0x7f020061;
        public static final int shape_bar_item_time = 0x7f020062;
        public static final int spinner_bg = 0x7f020063;
        public static final int spinner_bg_nor = 0x7f020064;
        public static final int spinner_bg_sel = 0x7f020065;
        public static final int spinner_item_bg = 0x7f020066;
        public static final int tab_item_bg = 0x7f020067;
        public static final int teacher_hd = 0x7f020068;
        public static final int teacher_hg = 0x7f020069;
        public static final int teacher_qd = 0x7f02006a;
        public static final int teacher_sjz = 0x7f02006b;
        public static final int teachers_0_hg = 0x7f02006c;
        public static final int teachers_1_hd = 0x7f02006d;
        public static final int teachers_2_qd = 0x7f02006e;
        public static final int teachers_3_sjz = 0x7f02006f;
        public static final int teachers_hd_flag_nor = 0x7f020070;
        public static final int teachers_hd_flag_sel = 0x7f020071;
        public static final int teachers_hg_flag_nor = 0x7f020072;
        public static final int teachers_hg_flag_sel = 0x7f020073;
        public static final int teachers_qd_flag_nor = 0x7f020074;
        public static final int teachers_qd_flag_sel = 0x7f020075;
        public static final int teachers_sjz_flag_nor = 0x7f020076;
        public static final int teachers_sjz_flag_sel = 0x7f020077;
        public static final int video_close = 0x7f020078;
        public static final int video_close_click = 0x7f020079;
        public static final int video_download = 0x7f02007a;
        public static final int video_download_click = 0x7f02007b;
        public static final int video_fullscreen = 0x7f02007c;
        public static final int video_fullscreen_click = 0x7f02007d;
        public static final int video_icon = 0x7f02007e;
        public static final int video_icon_downloaded = 0x7f02007f;
        public static final int video_icon_local = 0x7f020080;
        public static final int video_loading_oneshot = 0x7f020081;
        public static final int video_next = 0x7f020082;
        public static final int video_next_click = 0x7f020083;
        public static final int video_pause = 0x7f020084;
        public static final int video_pause_click = 0x7f020085;
        public static final int video_play = 0x7f020086;
        public static final int video_play_click = 0x7f020087;
        public static final int video_pre = 0x7f020088;
        public static final int video_pre_click = 0x7f020089;
        public static final int video_sound = 0x7f02008a;
        public static final int video_sound_no = 0x7f02008b;
        public static final int win_bg = 0x7f02008c;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060002;
        public static final int activity_vertical_margin = 0x7f060003;
        public static final int rb_app_update_activity_horizontal_margin = 0x7f060004;
        public static final int rb_app_update_activity_vertical_margin = 0x7f060005;
        public static final int rb_app_update_app_name_height = 0x7f060006;
        public static final int rb_app_update_appupdate_dialog_port_width = 0x7f060000;
        public static final int rb_app_update_appupdate_dialog_width = 0x7f060001;
        public static final int rb_app_update_dialog_button_text_size = 0x7f060007;
        public static final int rb_app_update_dialog_padding = 0x7f060008;
        public static final int rb_app_update_dialog_text_size = 0x7f060009;
        public static final int rb_app_update_scroll_update_detail_height = 0x7f06000a;
        public static final int rb_app_update_version_name_txt_height = 0x7f06000b;
        public static final int spinner_grade_width = 0x7f06000c;
        public static final int spinner_publisher_width = 0x7f06000d;
        public static final int spinner_subject_width = 0x7f06000e;
        public static final int textSize_12 = 0x7f06000f;
        public static final int textSize_14 = 0x7f060010;
        public static final int textSize_16 = 0x7f060011;
        public static final int textSize_18 = 0x7f060012;
        public static final int textSize_20 = 0x7f060013;
        public static final int textSize_22 = 0x7f060014;
        public static final int textSize_24 = 0x7f060015;
        public static final int textSize_26 = 0x7f060016;
        public static final int textSize_30 = 0x7f060017;
        public static final int textSize_32 = 0x7f060018;
    }
    public static final class color {
        public static final int download_list_div = 0x7f080000;
        public static final int download_manager_fg_div = 0x7f080001;
        public static final int download_manager_flag_bg = 0x7f080002;
        public static final int loading_bottom_bg = 0x7f080003;
        public static final int mp4_searchresult_bg = 0x7f080004;
        public static final int play_list_text_color = 0x7f080016;
        public static final int rb_app_update_bg = 0x7f080005;
        public static final int rb_app_update_cancel_btn_default = 0x7f080006;
        public static final int rb_app_update_cancel_btn_pressed = 0x7f080007;
        public static final int rb_app_update_deepblack = 0x7f080008;
        public static final int rb_app_update_negative_btn_default = 0x7f080009;
        public static final int rb_app_update_negative_btn_pressed = 0x7f08000a;
        public static final int rb_app_update_positive_btn_default = 0x7f08000b;
        public static final int rb_app_update_positive_btn_pressed = 0x7f08000c;
        public static final int rb_app_update_progress = 0x7f08000d;
        public static final int seekbar_bg = 0x7f08000e;
        public static final int seekbar_progress = 0x7f08000f;
        public static final int seekbar_secondaryprocess = 0x7f080010;
        public static final int spinner_item_nor = 0x7f080011;
        public static final int spinner_item_sel = 0x7f080012;
        public static final int tab_item_color = 0x7f080017;
        public static final int tab_item_nor = 0x7f080013;
        public static final int tab_item_sel = 0x7f080014;
        public static final int video_controller_bg = 0x7f080015;
    }
    public static final class attr {
        public static final int delayTime = 0x7f010000;
        public static final int perRotation = 0x7f010001;
        public static final int count = 0x7f010002;
        public static final int className = 0x7f010003;
        public static final int packageName = 0x7f010004;
        public static final int UnderLineColor = 0x7f010005;
    }
    public static final class array {
        public static final int subject = 0x7f070000;
        public static final int videoFrom = 0x7f070001;
        public static final int videoListType = 0x7f070002;
        public static final int videoLocalPath = 0x7f070003;
    }
    public static final class anim {
        public static final int slide_in_left = 0x7f040000;
        public static final int slide_in_right = 0x7f040001;
        public static final int slide_out_left = 0x7f040002;
        public static final int slide_out_right = 0x7f040003;
    }
}
