package com.zallaza.earphonebubble;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ball_bg=0x7f020000;
        public static final int button=0x7f020001;
        public static final int ic_headphones=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int mm_reward_qrcode=0x7f020004;
    }
    public static final class id {
        public static final int TextView01=0x7f07000d;
        public static final int appButtonEnable=0x7f070002;
        public static final int bbcPrev=0x7f070005;
        public static final int clrPkrBtn=0x7f070006;
        public static final int donate=0x7f070013;
        public static final int fwBg=0x7f070015;
        public static final int fwBgCol=0x7f070016;
        public static final int fwButton=0x7f070017;
        public static final int layout_button=0x7f070014;
        public static final int lrSwitch=0x7f070010;
        public static final int menu_kg=0x7f07001a;
        public static final int menu_kw=0x7f07001c;
        public static final int menu_nm=0x7f070019;
        public static final int menu_qm=0x7f070018;
        public static final int menu_xm=0x7f07001b;
        public static final int progressBar1=0x7f070003;
        public static final int scrollView1=0x7f070000;
        public static final int skewLab=0x7f070009;
        public static final int skewSave=0x7f07000e;
        public static final int skewX=0x7f07000a;
        public static final int skewY=0x7f07000b;
        public static final int spinner=0x7f070012;
        public static final int textView1=0x7f070001;
        public static final int textView2=0x7f070004;
        public static final int textView3=0x7f070008;
        public static final int textView4=0x7f070007;
        public static final int textView5=0x7f07000c;
        public static final int textView6=0x7f07000f;
        public static final int textView7=0x7f070011;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int float_window=0x7f030001;
    }
    public static final class menu {
        public static final int launch_menu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int main_button_clrpkr=0x7f040006;
        public static final int main_button_disabled=0x7f040002;
        public static final int main_button_donate=0x7f04000d;
        public static final int main_button_enabled=0x7f040001;
        public static final int main_button_l=0x7f04000b;
        public static final int main_button_r=0x7f04000c;
        public static final int main_button_save=0x7f040009;
        public static final int main_lable_app=0x7f04000f;
        public static final int main_lable_color=0x7f040005;
        public static final int main_lable_hint=0x7f040007;
        public static final int main_lable_pos=0x7f04000a;
        public static final int main_lable_preferences=0x7f040004;
        public static final int main_lable_skew=0x7f040008;
        public static final int main_lable_status=0x7f040003;
        public static final int main_menu_kg=0x7f040012;
        public static final int main_menu_kw=0x7f040014;
        public static final int main_menu_nm=0x7f040011;
        public static final int main_menu_qm=0x7f040010;
        public static final int main_menu_xm=0x7f040013;
        public static final int main_toast_p=0x7f04000e;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
