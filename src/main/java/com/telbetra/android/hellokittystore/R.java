package com.telbetra.android.hellokittystore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int pref_example_list_titles=0x7f070000;
        public static final int pref_example_list_values=0x7f070001;
        public static final int pref_sync_frequency_titles=0x7f070002;
        public static final int pref_sync_frequency_values=0x7f070003;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int preview_image_detail=0x7f050001;
        public static final int preview_image_listview_size=0x7f050002;
        public static final int preview_image_size=0x7f050000;
    }
    public static final class drawable {
        public static final int b_add_favorite=0x7f020000;
        public static final int b_add_favorite_focus=0x7f020001;
        public static final int b_back=0x7f020002;
        public static final int b_back_focus=0x7f020003;
        public static final int b_close=0x7f020004;
        public static final int b_close_focus=0x7f020005;
        public static final int b_download=0x7f020006;
        public static final int b_download_focus=0x7f020007;
        public static final int b_favorite=0x7f020008;
        public static final int b_favorite_focus=0x7f020009;
        public static final int b_free=0x7f02000a;
        public static final int b_free_focus=0x7f02000b;
        public static final int b_my_sticker=0x7f02000c;
        public static final int b_my_sticker_focus=0x7f02000d;
        public static final int b_new=0x7f02000e;
        public static final int b_new_focus=0x7f02000f;
        public static final int b_next=0x7f020010;
        public static final int b_next_focus=0x7f020011;
        public static final int b_purchase=0x7f020012;
        public static final int b_purchase_focus=0x7f020013;
        public static final int b_search=0x7f020014;
        public static final int b_search_focus=0x7f020015;
        public static final int b_share=0x7f020016;
        public static final int b_share_focus=0x7f020017;
        public static final int b_top=0x7f020018;
        public static final int b_top_focus=0x7f020019;
        public static final int b_un_favorite=0x7f02001a;
        public static final int b_un_favorite_focus=0x7f02001b;
        public static final int banner=0x7f02001c;
        public static final int bg_head=0x7f02001d;
        public static final int bg_menu=0x7f02001e;
        public static final int bg_menu_bm=0x7f02001f;
        public static final int bg_menu_over=0x7f020020;
        public static final int bg_name=0x7f020021;
        public static final int bg_select_menu=0x7f020022;
        public static final int bg_under=0x7f020023;
        public static final int bm_mybox2=0x7f020024;
        public static final int bm_mybox2_focus=0x7f020025;
        public static final int bm_sticker2=0x7f020026;
        public static final int bm_sticker2_focus=0x7f020027;
        public static final int bm_themes2=0x7f020028;
        public static final int bm_themes2_focus=0x7f020029;
        public static final int bt_add_favorite=0x7f02002a;
        public static final int bt_back=0x7f02002b;
        public static final int bt_close=0x7f02002c;
        public static final int bt_download=0x7f02002d;
        public static final int bt_favorite=0x7f02002e;
        public static final int bt_free=0x7f02002f;
        public static final int bt_installed=0x7f020030;
        public static final int bt_new=0x7f020031;
        public static final int bt_purchase=0x7f020032;
        public static final int bt_remove_favorite=0x7f020033;
        public static final int bt_share=0x7f020034;
        public static final int bt_top=0x7f020035;
        public static final int copyright=0x7f020036;
        public static final int frame_pvset=0x7f020037;
        public static final int h_mybox=0x7f020038;
        public static final int h_sticker=0x7f020039;
        public static final int h_themes=0x7f02003a;
        public static final int head=0x7f02003b;
        public static final int ic_launcher=0x7f02003c;
        public static final int kitty=0x7f02003d;
        public static final int list_item_selector=0x7f02003e;
        public static final int loading=0x7f02003f;
        public static final int loading_01=0x7f020040;
        public static final int loading_02=0x7f020041;
        public static final int main_menu_home=0x7f020042;
        public static final int main_menu_mybox=0x7f020043;
        public static final int main_menu_setting=0x7f020044;
        public static final int main_menu_sticker=0x7f020045;
        public static final int main_menu_theme=0x7f020046;
        public static final int menu_home=0x7f020047;
        public static final int menu_home_focus=0x7f020048;
        public static final int menu_mybox=0x7f020049;
        public static final int menu_mybox_focus=0x7f02004a;
        public static final int menu_myboxs=0x7f02004b;
        public static final int menu_setting=0x7f02004c;
        public static final int menu_setting_focus=0x7f02004d;
        public static final int menu_sticker=0x7f02004e;
        public static final int menu_sticker_focus=0x7f02004f;
        public static final int menu_stickers=0x7f020050;
        public static final int menu_theme=0x7f020051;
        public static final int menu_theme_focus=0x7f020052;
        public static final int menu_themes=0x7f020053;
        public static final int name=0x7f020054;
        public static final int preview=0x7f020055;
        public static final int pv_purchase=0x7f020056;
    }
    public static final class id {
        public static final int action_settings=0x7f0a0021;
        public static final int btAddFavorite=0x7f0a0013;
        public static final int btBack=0x7f0a0003;
        public static final int btPurchase=0x7f0a000b;
        public static final int btShare=0x7f0a0014;
        public static final int contentImage=0x7f0a0012;
        public static final int content_price=0x7f0a000a;
        public static final int content_title=0x7f0a0009;
        public static final int gridview=0x7f0a000c;
        public static final int head=0x7f0a000d;
        public static final int imageHead=0x7f0a0001;
        public static final int imageName=0x7f0a000e;
        public static final int imagePreview=0x7f0a0008;
        public static final int imageSticker=0x7f0a0002;
        public static final int layoutHead=0x7f0a0000;
        public static final int layoutText=0x7f0a0007;
        public static final int list_content=0x7f0a0006;
        public static final int m1=0x7f0a001b;
        public static final int m2=0x7f0a001c;
        public static final int m3=0x7f0a001d;
        public static final int m4=0x7f0a001e;
        public static final int m5=0x7f0a001f;
        public static final int menuMybox=0x7f0a0011;
        public static final int menuSticker=0x7f0a000f;
        public static final int menuThemes=0x7f0a0010;
        public static final int menu_scroll_view=0x7f0a0004;
        public static final int menu_settings=0x7f0a0020;
        public static final int status_icon=0x7f0a0015;
        public static final int status_progress=0x7f0a0017;
        public static final int status_text=0x7f0a0016;
        public static final int thumbnail=0x7f0a001a;
        public static final int txtImage=0x7f0a0018;
        public static final int txtName=0x7f0a0019;
        public static final int viewPager=0x7f0a0005;
    }
    public static final class layout {
        public static final int activity_hello_kitty_mybox=0x7f030000;
        public static final int activity_hello_kitty_sticker=0x7f030001;
        public static final int activity_hello_kitty_sticker_detail_page=0x7f030002;
        public static final int activity_hello_kitty_store=0x7f030003;
        public static final int activity_my_sticker_detail_page=0x7f030004;
        public static final int activity_share_dialog=0x7f030005;
        public static final int download_progress=0x7f030006;
        public static final int gridview=0x7f030007;
        public static final int gridview_content_layout=0x7f030008;
        public static final int gridview_themes_layout=0x7f030009;
        public static final int listview=0x7f03000a;
        public static final int listview_content_layout=0x7f03000b;
        public static final int main_menu=0x7f03000c;
        public static final int setting_layout=0x7f03000d;
        public static final int show_themes_layout=0x7f03000e;
    }
    public static final class menu {
        public static final int activity_hello_kitty_store=0x7f090000;
        public static final int hello_kitty_sticker=0x7f090001;
        public static final int hello_kitty_sticker_detail_page=0x7f090002;
        public static final int share_dialog=0x7f090003;
    }
    public static final class string {
        public static final int action_settings=0x7f060002;
        public static final int app_name=0x7f060000;
        public static final int desc_image=0x7f060001;
        public static final int email_account=0x7f060005;
        public static final int hello_world=0x7f060003;
        public static final int key_email=0x7f060004;
        public static final int pref_default_display_name=0x7f06000b;
        public static final int pref_description_social_recommendations=0x7f060009;
        public static final int pref_header_data_sync=0x7f06000d;
        public static final int pref_header_general=0x7f060007;
        public static final int pref_header_notifications=0x7f060010;
        public static final int pref_ringtone_silent=0x7f060013;
        public static final int pref_title_add_friends_to_messages=0x7f06000c;
        public static final int pref_title_display_name=0x7f06000a;
        public static final int pref_title_new_message_notifications=0x7f060011;
        public static final int pref_title_ringtone=0x7f060012;
        public static final int pref_title_social_recommendations=0x7f060008;
        public static final int pref_title_sync_frequency=0x7f06000e;
        public static final int pref_title_system_sync_settings=0x7f06000f;
        public static final int pref_title_vibrate=0x7f060014;
        public static final int title_activity_settings=0x7f060006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int myDialog=0x7f080002;
    }
    public static final class xml {
        public static final int pref_data_sync=0x7f040000;
        public static final int pref_email=0x7f040001;
        public static final int pref_general=0x7f040002;
        public static final int pref_headers=0x7f040003;
        public static final int pref_notification=0x7f040004;
    }
}
