package com.dorvinix.printtest;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int button_bg=0x7f040001;
        public static final int button_blue=0x7f040002;
        public static final int menu_btn_green=0x7f040007;
        public static final int menu_btn_green_press=0x7f040008;
        public static final int menu_btn_yellow=0x7f040005;
        public static final int menu_btn_yellow_press=0x7f040006;
        public static final int textcolor_blue=0x7f040000;
        public static final int textcolor_gray=0x7f040009;
        public static final int whilte=0x7f040003;
        public static final int zi=0x7f040004;
    }
    public static final class drawable {
        public static final int btn_back_bg=0x7f020000;
        public static final int btn_bg_whilte=0x7f020001;
        public static final int btn_bg_yellow=0x7f020002;
        public static final int btn_printlist_btn_bg=0x7f020003;
        public static final int ic_back=0x7f020004;
        public static final int ic_back_press=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int view_border_blue=0x7f020007;
        public static final int view_border_whilte=0x7f020008;
        public static final int view_border_yellow=0x7f020009;
        public static final int view_border_yellow_notfill=0x7f02000a;
    }
    public static final class id {
        public static final int btnBackPaper=0x7f070007;
        public static final int btnFeedPaper=0x7f070006;
        public static final int btnPrintExcel=0x7f070005;
        public static final int btnPrintPic=0x7f070004;
        public static final int btnPrintTxt=0x7f070003;
        public static final int btnPrintfile=0x7f070008;
        public static final int btnPrnSetting=0x7f070002;
        public static final int btn_bluetooth_search=0x7f070016;
        public static final int btn_close_con=0x7f070017;
        public static final int btn_close_connect=0x7f070024;
        public static final int btn_connect=0x7f070023;
        public static final int btn_usb_close=0x7f07001f;
        public static final int btn_usb_connect=0x7f07001e;
        public static final int btn_wifi_search=0x7f070022;
        public static final int btn_wifisetting=0x7f070025;
        public static final int buttonClose=0x7f070009;
        public static final int edt_devpath=0x7f07001c;
        public static final int et_ip=0x7f070020;
        public static final int et_port=0x7f070021;
        public static final int fl_fragment_container=0x7f07000c;
        public static final int iv_printsetting_back=0x7f07000a;
        public static final int iv_setting_bluetooth_topline=0x7f070000;
        public static final int iv_setting_usb_topline=0x7f070014;
        public static final int iv_setting_wifi_topline=0x7f07000f;
        public static final int layoutUsb=0x7f07001d;
        public static final int ll_setting_bluetooth=0x7f070011;
        public static final int ll_setting_usb=0x7f070013;
        public static final int ll_setting_wifi=0x7f07000e;
        public static final int ll_trans_bar=0x7f07000d;
        public static final int lv_new_devices=0x7f07001b;
        public static final int lv_paired_devices=0x7f07001a;
        public static final int lv_wifilist=0x7f070027;
        public static final int textView2=0x7f070019;
        public static final int textView3=0x7f070026;
        public static final int textView9=0x7f07000b;
        public static final int tv_bluetooth_name=0x7f070028;
        public static final int tv_connected_dev=0x7f070018;
        public static final int tv_setting_bluetooth_text=0x7f070012;
        public static final int tv_setting_usb_text=0x7f070015;
        public static final int tv_setting_wifi_text=0x7f070010;
        public static final int tv_version=0x7f070001;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_printsetting=0x7f030001;
        public static final int fragment_setting_bluetooth=0x7f030002;
        public static final int fragment_setting_usb=0x7f030003;
        public static final int fragment_setting_wifi=0x7f030004;
        public static final int item_device=0x7f030005;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int bluetooth=0x7f05001d;
        public static final int bt_Search=0x7f050020;
        public static final int bt_Searching=0x7f05001b;
        public static final int bt_no_prepare=0x7f05001c;
        public static final int bt_not_available=0x7f05001a;
        public static final int bt_other=0x7f050023;
        public static final int bt_prepare_device=0x7f050029;
        public static final int bt_return=0x7f050021;
        public static final int bt_selected=0x7f050022;
        public static final int bt_setting=0x7f05001f;
        public static final int close_failed=0x7f05002d;
        public static final int close_successed=0x7f05002c;
        public static final int communication_faile=0x7f05000a;
        public static final int config_null=0x7f050010;
        public static final int connect_exist=0x7f05002f;
        public static final int connect_faile=0x7f05000b;
        public static final int connect_success=0x7f05000c;
        public static final int connectting=0x7f050012;
        public static final int exit=0x7f050009;
        public static final int no_choose=0x7f05000d;
        public static final int no_connect=0x7f05000f;
        public static final int no_device=0x7f05002e;
        public static final int no_found_bt=0x7f050018;
        public static final int open_bt_faile=0x7f050016;
        public static final int open_bt_success=0x7f050015;
        public static final int open_file_faile=0x7f050013;
        public static final int other_error=0x7f05000e;
        public static final int paper_back=0x7f050007;
        public static final int paper_feed=0x7f050006;
        public static final int prepare_bt=0x7f050019;
        public static final int print_excel=0x7f050005;
        public static final int print_pic=0x7f050004;
        public static final int print_text=0x7f050003;
        public static final int printer_setting=0x7f050002;
        public static final int printer_title=0x7f050001;
        public static final int printing=0x7f050030;
        public static final int read_file_faile=0x7f050014;
        public static final int send_failed=0x7f050031;
        public static final int send_instruct_file=0x7f050008;
        public static final int tip=0x7f050011;
        public static final int tip_select_bt=0x7f050017;
        public static final int wifi=0x7f05001e;
        public static final int wifi_IP=0x7f050024;
        public static final int wifi_port=0x7f050025;
        public static final int wifi_return=0x7f050028;
        public static final int wifi_save=0x7f050026;
        public static final int wifi_search=0x7f05002a;
        public static final int wifi_setting=0x7f050027;
        public static final int wifi_list=0x7f05002b;
    }
}
