package com.lanlara.shadhinotawallpaper.service;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int b=0x7f020000;
        public static final int bd_flag=0x7f020001;
        public static final int bg=0x7f020002;
        public static final int c=0x7f020003;
        public static final int e=0x7f020004;
        public static final int exe=0x7f020005;
        public static final int f=0x7f020006;
        public static final int g=0x7f020007;
        public static final int h=0x7f020008;
    }
    public static final class dimen {
        public static final int padding_large=0x7f050000;
        public static final int padding_medium=0x7f050001;
        public static final int padding_small=0x7f050002;
    }
    public static final class id {
        public static final int menu_settings=0x7f090000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class menu {
        public static final int activity_main=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070001;
        public static final int menu_settings=0x7f070002;
        public static final int title_activity_main=0x7f070003;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
    public static final class xml {
        public static final int pref=0x7f040000;
        public static final int valentinewallpaper=0x7f040001;
    }
}
