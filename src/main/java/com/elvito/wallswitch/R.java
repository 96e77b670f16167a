package com.elvito.wallswitch;

public final class R {
    public static final class array {
        public static final int prefTimeDay_Entries = 0x7f050003;
        public static final int prefTimeHour_Entries = 0x7f050002;
        public static final int prefTimeMin_Entries = 0x7f050001;
        public static final int processingOptions = 0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_dialog_time = 0x7f020000;
        public static final int icon = 0x7f020001;
        public static final int slider_progress_horizontal = 0x7f020002;
        public static final int solid_black = 0x7f020019;
        public static final int solid_blue = 0x7f020017;
        public static final int solid_green = 0x7f020018;
        public static final int solid_red = 0x7f020016;
        public static final int solid_white = 0x7f02001a;
        public static final int timepicker_down_btn = 0x7f020003;
        public static final int timepicker_down_disabled = 0x7f020004;
        public static final int timepicker_down_disabled_focused = 0x7f020005;
        public static final int timepicker_down_normal = 0x7f020006;
        public static final int timepicker_down_pressed = 0x7f020007;
        public static final int timepicker_down_selected = 0x7f020008;
        public static final int timepicker_input = 0x7f020009;
        public static final int timepicker_input_disabled = 0x7f02000a;
        public static final int timepicker_input_normal = 0x7f02000b;
        public static final int timepicker_input_pressed = 0x7f02000c;
        public static final int timepicker_input_selected = 0x7f02000d;
        public static final int timepicker_up_btn = 0x7f02000e;
        public static final int timepicker_up_disabled = 0x7f02000f;
        public static final int timepicker_up_disabled_focused = 0x7f020010;
        public static final int timepicker_up_normal = 0x7f020011;
        public static final int timepicker_up_pressed = 0x7f020012;
        public static final int timepicker_up_selected = 0x7f020013;
        public static final int widget_frame_landscape = 0x7f020014;
        public static final int widget_frame_portrait = 0x7f020015;
    }
    public static final class id {
        public static final int day = 0x7f070000;
        public static final int decrement = 0x7f07000a;
        public static final int hour = 0x7f070001;
        public static final int increment = 0x7f070008;
        public static final int main_btnSettings = 0x7f070006;
        public static final int main_btnSwitchNow = 0x7f070005;
        public static final int main_layout = 0x7f070004;
        public static final int main_txtCurrentlyShowing = 0x7f070007;
        public static final int minute = 0x7f070002;
        public static final int seek = 0x7f07000d;
        public static final int timePicker = 0x7f070003;
        public static final int timepicker_input = 0x7f070009;
        public static final int txtImgRevPct = 0x7f07000c;
        public static final int txtSDPct = 0x7f07000b;
        public static final int widget_btnSwitchNow = 0x7f07000e;
    }
    public static final class layout {
        public static final int interval_picker = 0x7f030000;
        public static final int interval_picker_dialog = 0x7f030001;
        public static final int main = 0x7f030002;
        public static final int number_picker = 0x7f030003;
        public static final int release_notes_item = 0x7f030004;
        public static final int slider = 0x7f030005;
        public static final int switchwidget_landscape = 0x7f030006;
        public static final int switchwidget_landscape_busy = 0x7f030007;
        public static final int switchwidget_portrait = 0x7f030008;
        public static final int switchwidget_portrait_busy = 0x7f030009;
    }
    public static final class string {
        public static final int about_Close = 0x7f060007;
        public static final int about_Message = 0x7f060006;
        public static final int about_Title = 0x7f060005;
        public static final int all_imagerevolver = 0x7f060043;
        public static final int all_sdcard = 0x7f060042;
        public static final int app_name = 0x7f060000;
        public static final int app_version = 0x7f060001;
        public static final int app_version_formain = 0x7f060002;
        public static final int cancel = 0x7f060035;
        public static final int date_time_set = 0x7f060033;
        public static final int eula_Close = 0x7f060004;
        public static final int eula_Title = 0x7f060003;
        public static final int exception_ask_btnNo = 0x7f060055;
        public static final int exception_ask_btnYes = 0x7f060054;
        public static final int exception_ask_dialogtext = 0x7f060053;
        public static final int exception_ask_dialogtitle = 0x7f060052;
        public static final int exception_email_address = 0x7f060050;
        public static final int exception_email_subject = 0x7f060051;
        public static final int main_currentlyshowing = 0x7f06004b;
        public static final int main_currentlyshowing_imgrevlvr = 0x7f06004c;
        public static final int main_performinginstall = 0x7f06004f;
        public static final int main_performingupgrade = 0x7f06004e;
        public static final int main_settings = 0x7f06004a;
        public static final int main_switchedtoast = 0x7f06004d;
        public static final int main_switchnow = 0x7f060049;
        public static final int never_switch = 0x7f060045;
        public static final int no_folders = 0x7f060046;
        public static final int no_galleries = 0x7f060047;
        public static final int no_sources = 0x7f060041;
        public static final int ok = 0x7f060034;
        public static final int prefAbout_Key = 0x7f06002a;
        public static final int prefAbout_Summary = 0x7f06002c;
        public static final int prefAbout_Title = 0x7f06002b;
        public static final int prefBucket_DialogTitle = 0x7f060013;
        public static final int prefBucket_ErrMsg = 0x7f060014;
        public static final int prefBucket_ErrMsg_Title = 0x7f060015;
        public static final int prefBucket_Key = 0x7f06000f;
        public static final int prefBucket_Summary = 0x7f060011;
        public static final int prefBucket_SummaryNoSd = 0x7f060012;
        public static final int prefBucket_Title = 0x7f060010;
        public static final int prefEula_Key = 0x7f060027;
        public static final int prefEula_Summary = 0x7f060029;
        public static final int prefEula_Title = 0x7f060028;
        public static final int prefFileSystemEnabled_Key = 0x7f06000c;
        public static final int prefFileSystemEnabled_Summary = 0x7f06000e;
        public static final int prefFileSystemEnabled_Title = 0x7f06000d;
        public static final int prefImageRevolverEnabled_Key = 0x7f060016;
        public static final int prefImageRevolverEnabled_Summary = 0x7f060018;
        public static final int prefImageRevolverEnabled_Title = 0x7f060017;
        public static final int prefImageRevolverGalleries_ErrMsg = 0x7f06001d;
        public static final int prefImageRevolverGalleries_ErrMsg_Title = 0x7f06001c;
        public static final int prefImageRevolverGalleries_Key = 0x7f060019;
        public static final int prefImageRevolverGalleries_Summary = 0x7f06001b;
        public static final int prefImageRevolverGalleries_Title = 0x7f06001a;
        public static final int prefImageSourceBalance_Key = 0x7f06001e;
        public static final int prefImageSourceBalance_Summary = 0x7f060020;
        public static final int prefImageSourceBalance_Title = 0x7f06001f;
        public static final int prefInterval_Key = 0x7f060024;
        public static final int prefInterval_Summary = 0x7f060026;
        public static final int prefInterval_Title = 0x7f060025;
        public static final int prefLowPriority_Key = 0x7f060030;
        public static final int prefLowPriority_Summary = 0x7f060032;
        public static final int prefLowPriority_Title = 0x7f060031;
        public static final int prefProcessing_Key = 0x7f060021;
        public static final int prefProcessing_Summary = 0x7f060023;
        public static final int prefProcessing_Title = 0x7f060022;
        public static final int prefReleaseNotes_Key = 0x7f06002d;
        public static final int prefReleaseNotes_Summary = 0x7f06002f;
        public static final int prefReleaseNotes_Title = 0x7f06002e;
        public static final int prefService_Key = 0x7f060008;
        public static final int prefService_Off = 0x7f06000a;
        public static final int prefService_On = 0x7f060009;
        public static final int prefService_Title = 0x7f06000b;
        public static final int release_notes_title = 0x7f060036;
        public static final int slider_left_text = 0x7f060038;
        public static final int slider_right_text = 0x7f060039;
        public static final int slider_title = 0x7f060037;
        public static final int source_balance_fmtstr = 0x7f060044;
        public static final int switch_progressbar_text = 0x7f060048;
        public static final int widget_btnText = 0x7f06003a;
        public static final int widget_btnText_busy = 0x7f06003b;
        public static final int widget_toast_inprogress = 0x7f06003f;
        public static final int widget_toast_needs_upgrade = 0x7f06003e;
        public static final int widget_toast_nofolders = 0x7f06003d;
        public static final int widget_toast_start = 0x7f06003c;
        public static final int widget_toast_stop = 0x7f060040;
    }
    public static final class xml {
        public static final int preferences = 0x7f040000;
        public static final int switchwidget_provider = 0x7f040001;
    }
}
