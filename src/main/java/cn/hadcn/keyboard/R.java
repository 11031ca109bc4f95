package cn.hadcn.keyboard;

public final class R {

    public static final class anim {
        public static final int up_in=0x7f04002c;
        public static final int down_out=0x7f040029;
    }

    public static final class attr {
        public static final int sendBtnBg=0x7f010123;
    }

    public static final class color {
        public static final int white=0x7f0b00e9;
        public static final int spilt_line=0x7f0b0103;
        public static final int common_bg=0x7f0b0102;
        public static final int btn_select=0x7f0b0100;
        public static final int toolbar_btn_nomal=0x7f0b0104;
        public static final int toolbar_btn_select=0x7f0b0105;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050008;
        public static final int bar_height=0x7f050107;
        public static final int horizontalspit_view_height=0x7f05010c;
        public static final int verticalspit_view_width=0x7f05010e;
        public static final int indicator_margin=0x7f05010d;
        public static final int indicator_size=0x7f05010f;
        public static final int media_item_size=0x7f050110;
    }

    public static final class drawable {
        public static final int btn_input_bg=0x7f0201b9;
        public static final int btn_voice_press=0x7f0201c2;
        public static final int ic_launcher=0x7f0200c5;
        public static final int icon_del=0x7f0201d7;
        public static final int icon_face_nomal=0x7f0201d8;
        public static final int icon_face_pop=0x7f0201d9;
        public static final int indicator_point_normal=0x7f020242;
        public static final int indicator_point_select=0x7f0201e5;
        public static final int input_bar_flat=0x7f0201e6;
        public static final int input_bg=0x7f0201e7;
        public static final int input_bg_gray=0x7f0201e8;
        public static final int input_bg_green=0x7f0201e9;
        public static final int circle_button_bg=0x7f0201ee;
        public static final int cross_icon=0x7f0201ef;
        public static final int emoji_0x1f319=0x7f0201f0;
        public static final int emoji_0x1f31f=0x7f0201f1;
        public static final int emoji_0x1f339=0x7f0201f2;
        public static final int emoji_0x1f33b=0x7f0201f3;
        public static final int emoji_0x1f341=0x7f0201f4;
        public static final int emoji_0x1f343=0x7f0201f5;
        public static final int emoji_0x1f37a=0x7f0201f6;
        public static final int emoji_0x1f380=0x7f0201f7;
        public static final int emoji_0x1f381=0x7f0201f8;
        public static final int emoji_0x1f382=0x7f0201f9;
        public static final int emoji_0x1f385=0x7f0201fa;
        public static final int emoji_0x1f3e0=0x7f0201fb;
        public static final int emoji_0x1f431=0x7f0201fc;
        public static final int emoji_0x1f436=0x7f0201fd;
        public static final int emoji_0x1f444=0x7f0201fe;
        public static final int emoji_0x1f446=0x7f0201ff;
        public static final int emoji_0x1f447=0x7f020200;
        public static final int emoji_0x1f448=0x7f020201;
        public static final int emoji_0x1f449=0x7f020202;
        public static final int emoji_0x1f44a=0x7f020203;
        public static final int emoji_0x1f44c=0x7f020204;
        public static final int emoji_0x1f44d=0x7f020205;
        public static final int emoji_0x1f44e=0x7f020206;
        public static final int emoji_0x1f44f=0x7f020207;
        public static final int emoji_0x1f457=0x7f020208;
        public static final int emoji_0x1f466=0x7f020209;
        public static final int emoji_0x1f467=0x7f02020a;
        public static final int emoji_0x1f468=0x7f02020b;
        public static final int emoji_0x1f469=0x7f02020c;
        public static final int emoji_0x1f47b=0x7f02020d;
        public static final int emoji_0x1f47f=0x7f02020e;
        public static final int emoji_0x1f48e=0x7f02020f;
        public static final int emoji_0x1f494=0x7f020210;
        public static final int emoji_0x1f4a3=0x7f020211;
        public static final int emoji_0x1f4aa=0x7f020212;
        public static final int emoji_0x1f4f1=0x7f020213;
        public static final int emoji_0x1f50d=0x7f020214;
        public static final int emoji_0x1f559=0x7f020215;
        public static final int emoji_0x1f601=0x7f020216;
        public static final int emoji_0x1f602=0x7f020217;
        public static final int emoji_0x1f603=0x7f020218;
        public static final int emoji_0x1f604=0x7f020219;
        public static final int emoji_0x1f609=0x7f02021a;
        public static final int emoji_0x1f60a=0x7f02021b;
        public static final int emoji_0x1f60c=0x7f02021c;
        public static final int emoji_0x1f60d=0x7f02021d;
        public static final int emoji_0x1f60f=0x7f02021e;
        public static final int emoji_0x1f612=0x7f02021f;
        public static final int emoji_0x1f613=0x7f020220;
        public static final int emoji_0x1f614=0x7f020221;
        public static final int emoji_0x1f616=0x7f020222;
        public static final int emoji_0x1f618=0x7f020223;
        public static final int emoji_0x1f61a=0x7f020224;
        public static final int emoji_0x1f61c=0x7f020225;
        public static final int emoji_0x1f61d=0x7f020226;
        public static final int emoji_0x1f61e=0x7f020227;
        public static final int emoji_0x1f620=0x7f020228;
        public static final int emoji_0x1f621=0x7f020229;
        public static final int emoji_0x1f622=0x7f02022a;
        public static final int emoji_0x1f623=0x7f02022b;
        public static final int emoji_0x1f625=0x7f02022c;
        public static final int emoji_0x1f628=0x7f02022d;
        public static final int emoji_0x1f62a=0x7f02022e;
        public static final int emoji_0x1f62d=0x7f02022f;
        public static final int emoji_0x1f630=0x7f020230;
        public static final int emoji_0x1f631=0x7f020231;
        public static final int emoji_0x1f632=0x7f020232;
        public static final int emoji_0x1f633=0x7f020233;
        public static final int emoji_0x1f637=0x7f020234;
        public static final int emoji_0x1f64f=0x7f020235;
        public static final int emoji_0x1f697=0x7f020236;
        public static final int emoji_0x2600=0x7f020237;
        public static final int emoji_0x2601=0x7f020238;
        public static final int emoji_0x2614=0x7f020239;
        public static final int emoji_0x2615=0x7f02023a;
        public static final int emoji_0x26a1=0x7f02023b;
        public static final int emoji_0x26bd=0x7f02023c;
        public static final int emoji_0x270a=0x7f02023d;
        public static final int emoji_0x270c=0x7f02023e;
        public static final int emoji_0x2764=0x7f02023f;
        public static final int emoticon_bg =0x7f020240;;
        public static final int keyboard_icon=0x7f020243;
        public static final int icon_emoji=0x7f020241;
        public static final int media_image_bg=0x7f020244;
        public static final int transparent_bg=0x7f020254;
        public static final int recording_bg=0x7f020245;
        public static final int recording_cancel=0x7f020246;
        public static final int recording_p=0x7f020251;
        public static final int recording_text_bg=0x7f020252;
        public static final int recording_n=0x7f020250;
        public static final int recording_icon=0x7f020247;
        public static final int recording_level_1=0x7f020248;
        public static final int recording_level_2=0x7f020249;
        public static final int recording_level_3=0x7f02024a;
        public static final int recording_level_4=0x7f02024b;
        public static final int recording_level_5=0x7f02024c;
        public static final int recording_level_6=0x7f02024d;
        public static final int recording_level_7=0x7f02024e;
        public static final int recording_mic=0x7f02024f;
        public static final int send_button_bg=0x7f020253;
    }

    public static final class id {
        public static final int rl_multi_and_send=0x7f0c01df;
        public static final int view=0x7f0c01d2;
        public static final int et_chat=0x7f0c01e1;

        public static final int view_spit1=0x7f0c01e6;
        public static final int view_spit2=0x7f0c01e9;
        public static final int vp_face=0x7f0c01d9;
        public static final int ei_indicator =0x7f0c01da;;
        public static final int ly_autoheight =0x7f0c01d8;;
        public static final int  emoticon_view_id =0x7f0c01ed;;
        public static final int  media_view_id=0x7f0c01ef;;
        public static final int main_view_id=0x7f0c01ee;;

        public static final int btn_send=0x7f0c0076;
        public static final int btn_multimedia = 0x7f0c01e3;
        public static final int hsv_toolbar = 0x7f0c01db;
        public static final int ly_tool = 0x7f0c01dc;
        public static final int btn_voice_or_text  = 0x7f0c01dd;
        public static final int rl_input  = 0x7f0c01e0;
        public static final int btn_face=0x7f0c01e2;
        public static final int ly_foot_func=0x7f0c01e4;

        public static final int  tv_icon=0x7f0c0200;
        public static final int  rl_icon=0x7f0c0201;
        public static final int  iv_icon=0x7f0c01d6;

        public static final int emoticon_page_view=0x7f0c01f9;
        public static final int emoticon_page_toolbar=0x7f0c01f7;
        public static final int emoticon_indicator_view=0x7f0c01f8;

        public static final int emoticon_item_image=0x7f0c01f0;
        public static final int emoticon_item_text=0x7f0c01f1;

        public static final int popup_media_pager=0x7f0c01fa;
        public static final int popup_media_indicator=0x7f0c01fb;

        public static final int media_item_image=0x7f0c01fc;
        public static final int media_item_text=0x7f0c01fd;

        public static final int media_grid=0x7f0c01fe;
        public static final int  bar_recording=0x7f0c01ff;

        public static final int had_recording_start=0x7f0c01f2;
        public static final int had_recording_level=0x7f0c01f3;
        public static final int had_recording_cancel=0x7f0c01f4;
        public static final int had_recording_loading=0x7f0c01f5;
        public static final int had_recording_notify=0x7f0c01f6;
    }

    public static final class layout {
        public static final int view_autoheight = 0x7f0300a2;
        public static final int  emoticons_page=0x7f0300a9;
        public static final int  media_page=0x7f0300b0;


        public static final int view_keyboardbar=0x7f0300a5;
        public static final int keyboard_bottom_media=0x7f0300ae;
        public static final int keyboard_bottom_emoticons=0x7f0300ad;

        public static final int emoticons_item=0x7f0300a8;
        public static final int emoticonstoolbar_item=0x7f0300aa;
        public static final int emoticonstoolbar_view=0x7f0300ab;

        public static final int had_recording_view=0x7f0300ac;
        public static final int media_item=0x7f0300af;
    }

    public static final class string {
        public static final int app_name=0x7f060032;
        public static final int btn_text_send=0x7f0600e5;
        public static final int recording_cancel=0x7f0600e6;
        public static final int recording_cancel_notice=0x7f0600e7;
        public static final int recording_end=0x7f0600e8;
        public static final int recording_start=0x7f0600e9;
    }

    public static final class styleable {
        public static final int[]ChatKeyboardLayout={0x7f010123 };
        public static final int ChatKeyboardLayout_sendBtnBg=0;
    }

    public static final class style {
        public static final int keyboard_dialog=0x7f070183;
        public static final int divider_line=0x7f070184;
        public static final int PopupAnimation=0x7f07017f;
    }

}
